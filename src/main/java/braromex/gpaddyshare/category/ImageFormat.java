/*
 * Image formats keyed by upper-case extension and matched against the end of the upper-cased file
 * name. JPEG matches only "JPG", so "photo.jpeg" yields NONE, as do null and unmatched names.
 */
package braromex.gpaddyshare.category;

/**
 * enumeration of image formats
 */
public enum ImageFormat {

  NONE("-"),
  GIF("GIF"),
  PNG("PNG"),
  JPEG("JPG");

  private String extension;

  ImageFormat(String extension) {
    this.extension = extension;
  }

  public static ImageFormat fromFileName(String fileName) {
    if(fileName != null) {
      ImageFormat defaultFormat = NONE;
      for(ImageFormat format : ImageFormat.values()) {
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
