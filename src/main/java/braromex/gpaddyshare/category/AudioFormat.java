/*
 * Audio formats keyed by upper-case extension. fromFileName upper-cases the name and scans the
 * constants in declaration order for one whose extension ends it, so "song.mp3" gives MP3. A null
 * name or no match gives NONE.
 */
package braromex.gpaddyshare.category;

/**
 * enumeration of audio formats
 */
public enum AudioFormat {

  NONE("-"),
  MP3("MP3"),
  WAV("WAV"),
  OGG("OGG"),
  RAW("RAW");

  private String extension;

  AudioFormat(String extension) {
    this.extension = extension;
  }

  public static AudioFormat fromFileName(String fileName) {
    if(fileName != null) {
      AudioFormat defaultFormat = NONE;
      for(AudioFormat format : AudioFormat.values()) {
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
