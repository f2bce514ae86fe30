/*
 * Archive formats keyed by upper-case extension. fromFileName upper-cases the name and returns the
 * first constant, in declaration order, whose extension ends it, so "data.tar" gives TAR. A null
 * name or no match gives NONE.
 */
package braromex.gpaddyshare.category;

/**
 * enumeration of archive formats
 */
public enum ArchiveFormat {

  NONE("-"),
  ZIP("ZIP"),
  RAR("RAR"),
  TAR("TAR");

  private String extension;

  ArchiveFormat(String extension) {
    this.extension = extension;
  }

  public static ArchiveFormat fromFileName(String fileName) {
    if(fileName != null) {
      ArchiveFormat defaultFormat = NONE;
      for(ArchiveFormat format : ArchiveFormat.values()) {
        if(fileName.toUpperCase().endsWith(format.getExtension())) {
          return format;
        }
      }
      return defaultFormat;
    } else {
      return NONE;
    }
  }

  public String getExtension() {
    return this.extension;
  }
}
