package braromex.gpaddyshare.model;

/**
 * The Class TransferRecord.
 */
public class TransferRecord {

    private long id;

    /**
     * The no-argument constructor leaves type at 1 and simId, read, errorCode and timestamp at 0.
     * The full constructor sets everything except read and active.
     */
    private int type = 1;

    private int simId = 0;

    /**
     * An int flag, not a boolean; the setter stores any value it is given.
     */
    private int read = 0;

    private int errorCode = 0;

    /**
     * An int, so sizes above 2147483647 do not fit.
     */
    private int size;

    private long timestamp = 0;

    private String body;

    /**
     * Starts false in both constructors; only setActive changes it.
     */
    private boolean active = false;

    private String address;

    /**
     * Instantiates a new transfer record.
     */
    public TransferRecord() {
    }

    /**
     * Instantiates a new transfer record.
     *
     * @param id        the id
     * @param size      the size
     * @param address   the address
     * @param body      the body
     * @param timestamp the timestamp
     * @param type      the type
     * @param simId     the SIM id
     * @param errorCode the error code
     */
    public TransferRecord(long id, int size, String address, String body,
                          long timestamp, int type, int simId, int errorCode) {
        super();
        this.id = id;
        this.size = size;
        this.address = address;
        this.body = body;
        this.timestamp = timestamp;
        this.type = type;
        this.simId = simId;
        this.errorCode = errorCode;
    }

    /**
     * Gets the SIM id.
     *
     * @return the SIM id
     */
    public int getSimId() {
        return simId;
    }

    /**
     * Sets the read flag.
     *
     * @param read the new read flag
     */
    public void setRead(int read) {
        this.read = read;
    }

    /**
     * Sets the timestamp.
     *
     * @param timestamp the new timestamp
     */
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Sets the address.
     *
     * @param address the new address
     */
    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Sets the active.
     *
     * @param active the new active
     */
    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Gets the read flag.
     *
     * @return the read flag
     */
    public int getRead() {
        return read;
    }

    /**
     * Sets the type.
     *
     * @param type the new type
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * Sets the body.
     *
     * @param body the new body
     */
    public void setBody(String body) {
        this.body = body;
    }

    /**
     * Gets the type.
     *
     * @return the type
     */
    public int getType() {
        return type;
    }

    /**
     * Sets the error code.
     *
     * @param errorCode the new error code
     */
    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * Gets the address.
     *
     * @return the address
     */
    public String getAddress() {
        return address;
    }

    /**
     * Gets the body.
     *
     * @return the body
     */
    public String getBody() {
        return body;
    }

    /**
     * Gets the timestamp.
     *
     * @return the timestamp
     */
    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Gets the error code.
     *
     * @return the error code
     */
    public int getErrorCode() {
        return errorCode;
    }
}
