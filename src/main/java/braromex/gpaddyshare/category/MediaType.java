/*
 * Media kinds, each holding a fixed integer code set at construction.
 */
package braromex.gpaddyshare.category;

/**
 * enumeration of media types
 */
public enum MediaType {
  OTHER(0), MUSIC(1), VIDEO(2), APP(3), IMAGE(4);

  private int code;

  MediaType(int code) {
    this.code = code;
  }
}
