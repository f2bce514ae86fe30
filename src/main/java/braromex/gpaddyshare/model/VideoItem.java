package braromex.gpaddyshare.model;

import android.content.Context;

/**
 * The Class VideoItem.
 */
public class VideoItem extends FileItem {

    private Context context;
    private int duration;

    /**
     * Instantiates a new video item.
     *
     * @param c the c
     */
    public VideoItem(Context c) {
        this.context = c;
    }

    /**
     * Format duration.
     *
     * @return the string
     */
    public String formatDuration() {

        int ihours = 0;
        int imins = 0;
        int isecs = 0;

        // Milliseconds in. Example: 125000 ms is 125 s, which is 2 min 5 s, shown as "2:5" without
        // zero padding.
        isecs = duration / 1000;

        if (isecs > 60) {
            imins = isecs / 60;
            isecs = isecs % 60;

            if (imins > 60) {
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

    /**
     * Sets the duration.
     *
     * @param duration the new duration
     */
    public void setDuration(int duration) {
        this.duration = duration;
    }
}
