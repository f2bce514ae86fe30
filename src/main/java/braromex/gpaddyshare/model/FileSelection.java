package braromex.gpaddyshare.model;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * The Class FileSelection.
 */
public class FileSelection {

    String path;
    String name;
    List<String> phones;
    List<String> emails;
    boolean selectAll = false;

    /**
     * Instantiates a new file selection.
     */
    public FileSelection() {
        phones = new ArrayList<String>();
        emails = new ArrayList<String>();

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
     * Sets the select all.
     *
     * @param selectAll the new select all
     */
    public void setSelectAll(boolean selectAll) {
        this.selectAll = selectAll;
    }

    /**
     * Checks if is select all.
     *
     * @return true, if is select all
     */
    public boolean isSelectAll() {
        return selectAll;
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
     * Sets the name.
     *
     * @param name the new name
     */
    public void setName(String name) {
        this.name = name;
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
     * Adds a phone number.
     *
     * @param phone the phone number
     */
    public void addPhone(String phone) {
        phones.add(phone);
    }

    /**
     * Gets the phone numbers.
     *
     * @return the phone numbers
     */
    public List<String> getPhones() {
        return phones;
    }

    /**
     * Adds an e-mail address.
     *
     * @param email the e-mail address
     */
    public void addEmail(String email) {
        emails.add(email);
    }

    /**
     * Gets the e-mail addresses.
     *
     * @return the e-mail addresses
     */
    public List<String> getEmails() {
        return emails;
    }

    /**
     * Sets the phone numbers.
     *
     * @param paths the new phone numbers
     */
    public void setPhones(String paths) {
        List<String> phones = new ArrayList<String>();
        StringTokenizer parser = new StringTokenizer(paths, ",");
        while (parser.hasMoreElements()) {
            String token = parser.nextToken();
            phones.add(token);
        }
        this.phones = phones;
    }

    /**
     * Sets the e-mail addresses.
     *
     * @param paths the new e-mail addresses
     */
    public void setEmails(String paths) {
        List<String> emails = new ArrayList<String>();
        StringTokenizer parser = new StringTokenizer(paths, ",");
        while (parser.hasMoreElements()) {
            String token = parser.nextToken();
            emails.add(token);
        }
        this.emails = emails;
    }
}
