/*
 * Document formats keyed by upper-case extension. fromFileName returns the first constant whose
 * extension ends the upper-cased name, so "plan.docx" gives WORDX, because it does not end in DOC.
 * Null or unmatched names give NONE.
 */
package braromex.gpaddyshare.category;

/**
 * enumeration of document formats
 */
public enum DocumentFormat {

  NONE("-"),
  WORD("DOC"),
  WORDX("DOCX"),
  EXCEL("XLS"),
  EXCELX("XLSX"),
  PPT("PPT"),
  PPTX("PPTX"),
  PDF("PDF"),
  TXT("TXT");

  private String extension;

  DocumentFormat(String extension) {
    this.extension = extension;
  }

  public static DocumentFormat fromFileName(String fileName) {
    if(fileName != null) {
      DocumentFormat defaultFormat = NONE;
      for(DocumentFormat format : DocumentFormat.values()) {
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
