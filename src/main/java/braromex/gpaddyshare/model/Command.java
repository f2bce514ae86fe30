package braromex.gpaddyshare.model;

/**
 * The Class Command.
 */
public class Command {

    /**
     * Every field starts as an empty string, so the getters return null only if a setter was given
     * null. equals relies on this when it calls length().
     */
    private String command = "";
    private String label = "";
    private String phoneName = "";
    private String ip = "";
    private String name = "";
    private boolean active = false;

    /**
     * Gets the name.
     *
     * @return the name
     */
    public String getName() {
        return name;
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
     * Gets the phone name.
     *
     * @return the phone name
     */
    public String getPhoneName() {
        return phoneName;
    }

    /**
     * Sets the label.
     *
     * @param label the new label
     */
    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Gets the ip.
     *
     * @return the ip
     */
    public String getIp() {
        return ip;
    }

    /**
     * Sets the phone name.
     *
     * @param phoneName the new phone name
     */
    public void setPhoneName(String phoneName) {
        this.phoneName = phoneName;
    }

    /**
     * Gets the command.
     *
     * @return the command
     */
    public String getCommand() {
        return command;
    }

    /**
     * Sets the ip.
     *
     * @param ip the new ip
     */
    public void setIp(String ip) {
        this.ip = ip;
    }

    /**
     * Sets the command.
     *
     * @param command the new command
     */
    public void setCommand(String command) {
        this.command = command;
    }

    @Override
    public boolean equals(Object o) {
        // equal when either the name or the ip matches
        if (o instanceof Command) {
            Command other = (Command) o;
            // An empty name or ip never counts as a match. Two commands with both fields blank are
            // therefore unequal, even to each other.
            if (other.getName().length() != 0 && other.getName().equalsIgnoreCase(name)
                    || other.getIp().length() != 0 && other.getIp().equalsIgnoreCase(ip)) {
                return true;
            }
        }
        return false;
    }

}
