package braromex.gpaddyshare.model;

/**
 * The Class TransferRecord.
 */
public class TransferRecord {

    private long id;

    private int direction = 1;

    private int state = 0;

    private int progress = 0;

    private int port = 0;

    private int size;

    private long timestamp = 0;

    private String path;

    private boolean active = false;

    private String name;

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
     * @param name      the name
     * @param path      the path
     * @param timestamp the timestamp
     * @param direction the direction
     * @param state     the state
     * @param port      the port
     */
    public TransferRecord(long id, int size, String name, String path,
                          long timestamp, int direction, int state, int port) {
        super();
        this.id = id;
        this.size = size;
        this.name = name;
        this.path = path;
        this.timestamp = timestamp;
        this.direction = direction;
        this.state = state;
        this.port = port;
    }

    /**
     * Gets the state.
     *
     * @return the state
     */
    public int getState() {
        return state;
    }

    /**
     * Sets the progress.
     *
     * @param progress the new progress
     */
    public void setProgress(int progress) {
        this.progress = progress;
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
     * Sets the name.
     *
     * @param name the new name
     */
    public void setName(String name) {
        this.name = name;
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
     * Gets the progress.
     *
     * @return the progress
     */
    public int getProgress() {
        return progress;
    }

    /**
     * Sets the direction.
     *
     * @param direction the new direction
     */
    public void setDirection(int direction) {
        this.direction = direction;
    }

    /**
     * Sets the path.
     *
     * @param path the new path
     */
    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Gets the direction.
     *
     * @return the direction
     */
    public int getDirection() {
        return direction;
    }

    /**
     * Sets the port.
     *
     * @param port the new port
     */
    public void setPort(int port) {
        this.port = port;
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
     * Gets the path.
     *
     * @return the path
     */
    public String getPath() {
        return path;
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
     * Gets the port.
     *
     * @return the port
     */
    public int getPort() {
        return port;
    }
}
