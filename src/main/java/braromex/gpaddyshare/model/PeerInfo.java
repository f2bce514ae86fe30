package braromex.gpaddyshare.model;

/**
 * The Class PeerInfo.
 */
public class PeerInfo {

    private String name;

    private String address;

    private int id;

    /**
     * @param id
     * @param name
     * @param address
     */
    public PeerInfo(int id, String name, String address) {
        this.id = id;
        this.name = name;
        this.address = address;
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

    public String getAddress() {
        return address;
    }

}
