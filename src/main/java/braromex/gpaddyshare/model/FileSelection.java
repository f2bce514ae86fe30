package braromex.gpaddyshare.model;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * The Class FileSelection.
 */
public class FileSelection {

    /**
     * Holds one contact's id and name, its phone numbers and e-mail addresses, and a checked flag.
     */
    String id;
    String name;
    List<String> phones;
    List<String> emails;
    boolean checked = false;

    /**
     * Instantiates a new file selection.
     */
    public FileSelection() {
        // Both lists start empty rather than null.
        phones = new ArrayList<String>();
        emails = new ArrayList<String>();

    }

    /**
     * Sets the contact id.
     *
     * @param id the new contact id
     */
    public void setId(String id) {
        this.id = id;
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
     * Checks if the contact is checked.
     *
     * @return true, if is checked
     */
    public boolean isChecked() {
        return checked;
    }

    /**
     * Gets the contact id.
     *
     * @return the contact id
     */
    public String getId() {
        return id;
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
        // Returns the live list, so changes made by the caller change this object too.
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
        // Replaces the whole list; it does not append. StringTokenizer skips empty tokens and
        // keeps spaces, so "a,,b" gives [a, b], "a, b" gives [a, " b"], and "" gives an empty
        // list.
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
        // Same splitting rules as setPhones: commas only, empty tokens dropped, whitespace kept.
        List<String> emails = new ArrayList<String>();
        StringTokenizer parser = new StringTokenizer(paths, ",");
        while (parser.hasMoreElements()) {
            String token = parser.nextToken();
            emails.add(token);
        }
        this.emails = emails;
    }
}
