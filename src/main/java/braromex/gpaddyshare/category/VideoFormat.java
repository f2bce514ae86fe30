/*
 * Video formats keyed by upper-case extension. fromFileName upper-cases the name and returns the
 * first constant whose extension ends it, so "clip.mp4" gives MP4. A null name or no match gives
 * NONE.
 */
package braromex.gpaddyshare.category;

/**
 * enumeration of video formats
 */
public enum VideoFormat {

  NONE("-"),
  AVI("AVI"),
  FLV("FLV"),
  MP4("MP4");

  private String extension;

  VideoFormat(String extension) {
    this.extension = extension;
  }

  public static VideoFormat fromFileName(String fileName) {
    if(fileName != null) {
      VideoFormat defaultFormat = NONE;
      for(VideoFormat format : VideoFormat.values()) {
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
