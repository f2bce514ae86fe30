package braromex.gpaddyshare.model;

/**
 * The Class MediaItem.
 */
public class MediaItem extends FileItem {

    /**
     * Adds album, image id and thumbnail URI to a file item. Each stays null or 0 until its setter
     * runs.
     */
    private String album;

    private int imageId;

    private String thumbnailUri;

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
     * Sets the image id.
     *
     * @param imageId the new image id
     */
    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    /**
     * Gets the album.
     *
     * @return the album
     */
    public String getAlbum() {
        return album;
    }

    /**
     * Gets the image id.
     *
     * @return the image id
     */
    public int getImageId() {
        return imageId;
    }

    /**
     * Sets the album.
     *
     * @param album the new album
     */
    public void setAlbum(String album) {
        this.album = album;
    }

}
