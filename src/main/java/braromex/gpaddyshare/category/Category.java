/*
 * Content categories with lower-case labels. fromName compares each label with the given name
 * ignoring case, so "Music" gives MUSIC and an unknown name gives NONE. A null name throws
 * NullPointerException from toLowerCase.
 */
package braromex.gpaddyshare.category;

/**
 * enumeration of categories
 */
public enum Category {

  NONE("-"),
  CONTACT("contact"),
  SMS("sms"),
  HISTORY("history"),
  IMAGE("image"),
  APP("app"),
  VIDEO("video"),
  DOCUMENT("document"),
  MUSIC("music"),
  COMPRESS("compress");

  private String label;

  Category(String label) {
    this.label = label;
  }

  public static Category fromName(String name) {
    Category defaultCategory = Category.NONE;
    for(Category category : Category.values()) {
      if(category.getLabel().toLowerCase().equalsIgnoreCase(name.toLowerCase())) {
        return category;
      }
    }
    return defaultCategory;
  }

  public String getLabel() {
    return this.label;
  }
}
