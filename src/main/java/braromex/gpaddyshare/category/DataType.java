/*
 * Transferable data kinds; each constant holds a lower-case label that getLabel returns unchanged.
 */
package braromex.gpaddyshare.category;

/**
 * enumeration of data types
 */
public enum DataType {
  NONE("-"), CONTACT("contact"), SMS("sms"), HISTORY("history");

  private String label;

  DataType(String label) {
    this.label = label;
  }

  public String getLabel() {
    return label;
  }
}
