package braromex.gpaddyshare.model;

/**
 * The Class MediaItem.
 */
public class MediaItem extends FileItem {

    private String artist;

    private int duration;

    private String title;

    /**
     * Gets the title.
     *
     * @return the title
     */
    public String getTitle() {
        return title;
    }

    /**
     * Sets the title.
     *
     * @param name the name
     */
    public void setTitle(String name) {
        this.title = name;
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
     * Gets the artist.
     *
     * @return the artist
     */
    public String getArtist() {
        return artist;
    }

    /**
     * Gets the duration.
     *
     * @return the duration
     */
    public int getDuration() {
        return duration;
    }

    /**
     * Sets the artist.
     *
     * @param artist the new artist
     */
    public void setArtist(String artist) {
        this.artist = artist;
    }

}
