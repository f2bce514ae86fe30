package braromex.gpaddyshare.model;

import java.text.SimpleDateFormat;
import java.util.Comparator;

/**
 * The Class FileInfo.
 */
public class FileInfo {

    private String name;

    /**
     * New entries start unselected.
     */
    private boolean selected = false;

    private String number;

    private long id;

    /**
     * Epoch milliseconds; getFormattedDate and the comparator both read it that way.
     */
    private long date;

    private int type;

    /**
     * Compares by call date.
     */
    public Comparator<FileInfo> comparator = new Comparator<FileInfo>() {
        // Ascending, so the oldest entry sorts first. Long.compare cannot overflow the way
        // subtracting two longs can.
        public int compareByDate(FileInfo f1, FileInfo f2) {
            return Long.compare(f1.getDate(), f2.getDate());
        }

        @Override
        public int compare(FileInfo o1, FileInfo o2) {
            return compareByDate(o1, o2);
        }
    };

    /**
     * Gets the name.
     *
     * @return the name
     */
    public String getName() {
        return name;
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
     * Sets the date.
     *
     * @param date the new date
     */
    public void setDate(long date) {
        this.date = date;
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
     * Sets the selected.
     *
     * @param selected the new selected
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Gets the number.
     *
     * @return the number
     */
    public String getNumber() {
        return number;
    }

    /**
     * Sets the number.
     *
     * @param number the new number
     */
    public void setNumber(String number) {
        this.number = number;
    }

    /**
     * Sets the id.
     *
     * @param id the new id
     */
    public void setId(long id) {
        this.id = id;
    }

    /**
     * Gets the date.
     *
     * @return the date
     */
    public long getDate() {
        return date;
    }

    /**
     * Gets the format date.
     *
     * @return the format date
     */
    public String getFormattedDate() {
        // Built on each call because SimpleDateFormat is not thread-safe. The pattern uses a
        // 24-hour clock, then day-month-year, in the device's default time zone.
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss dd-MM-yyyy");

        return format.format(date);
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
     * Gets the id.
     *
     * @return the id
     */
    public long getId() {
        return id;
    }

    /**
     * Checks if is selected.
     *
     * @return true, if is selected
     */
    public boolean isSelected() {
        return selected;
    }

}
