package braromex.gpaddyshare.model;

/**
 * The Class ServerConfig.
 */

public class ServerConfig {

    /**
     * total, count and checked default to 0 and false. total can be set here but has no getter.
     */
    private int total;

    private int count;

    /**
     * An Android resource id. It stays 0 until set, and Android treats 0 as no resource.
     */
    private int iconRes;

    private String label;

    private boolean checked;

    /**
     * Gets the label.
     *
     * @return the label
     */
    public String getLabel() {
        return label;
    }

    /**
     * Sets the total.
     *
     * @param total the new total
     */
    public void setTotal(int total) {
        this.total = total;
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
     * Sets the checked flag.
     *
     * @param checked the new checked flag
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * Gets the icon resource.
     *
     * @return the icon resource
     */
    public int getIconRes() {
        return iconRes;
    }

    /**
     * Sets the icon resource.
     *
     * @param iconRes the new icon resource
     */
    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    /**
     * Gets the count.
     *
     * @return the count
     */
    public int getCount() {
        return count;
    }

    /**
     * Sets the count.
     *
     * @param count the new count
     */
    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Checks if the category is checked.
     *
     * @return true, if is checked
     */
    public boolean isChecked() {
        return checked;
    }
}
