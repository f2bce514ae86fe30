package braromex.gpaddyshare.model;

/**
 * The Class PeerInfo.
 */
public class PeerInfo {

    private String name;

    private String coverUri;

    private int id;

    /**
     * @param id
     * @param name
     * @param coverUri
     */
    public PeerInfo(int id, String name, String coverUri) {
        // All three values are fixed here. There are no setters, so a PeerInfo never changes after
        // construction.
        this.id = id;
        this.name = name;
        this.coverUri = coverUri;
    }

    /**
     * Gets the name.
     *
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * Gets the id.
     *
     * @return the id
     */
    public int getId() {
        return id;
    }

    public String getCoverUri() {
        return coverUri;
    }

}
