/*
 * Transfer directions, each holding an integer code: 0, 1 or 2.
 */
package braromex.gpaddyshare.category;

public enum TransferDirection {
  NONE(0),
  IMPORT(1),
  EXPORT(2);
  private int code;

  TransferDirection(int code) {
    this.code = code;
  }
}
