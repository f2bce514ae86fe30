package braromex.gpaddyshare.model;

import android.content.Context;

/**
 * The Class AudioItem.
 */
public class AudioItem extends FileItem {

    private Context context;
    private String thumbnailUri;
    private int duration;

    /**
     * Instantiates a new music item.
     *
     * @param c the c
     */
    public AudioItem(Context c) {
        this.context = c;
    }

    /**
     * Gets the thumbnail URI.
     *
     * @return the thumbnail URI
     */
    public String getThumbnailUri() {
        return thumbnailUri;
    }

    /**
     * Sets the thumbnail URI.
     *
     * @param thumbnailUri the thumbnail URI
     */
    public void setThumbnailUri(String thumbnailUri) {
        this.thumbnailUri = thumbnailUri;
    }

    /**
     * Sets the duration.
     *
     * @param duration the new duration
     */
    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * Format duration.
     *
     * @return the string
     */
    public String formatDuration() {

        // duration is in milliseconds. Example: 3725000 ms is 3725 s, which is 62 min 5 s, shown
        // as "1:2:5".
        int ihours = 0;
        int imins = 0;
        int isecs = 0;

        isecs = duration / 1000;

        // The >= rolls exactly 60 s over to "1:0". Parts are not zero-padded, so 65000 ms gives
        // "1:5".
        if (isecs >= 60) {
            imins = isecs / 60;
            isecs = isecs % 60;

            if (imins >= 60) {
                ihours = imins / 60;
                imins = imins % 60;
            }
        }

        if (ihours == 0) {
            return imins + ":" + isecs;
        } else {
            return ihours + ":" + imins + ":" + isecs;
        }
    }

}
