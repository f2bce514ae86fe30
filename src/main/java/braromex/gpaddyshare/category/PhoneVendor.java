/*
 * Phone makers, each holding an integer code, counting up from 0 for NONE.
 */
package braromex.gpaddyshare.category;

/**
 * enumeration of phone vendors
 */
public enum PhoneVendor {
  NONE(0), HTC(1), SAMSUNG(2), SONY(3), HUAWEI(4), MOTOROLA(5), LG(6);

  private int code;

  PhoneVendor(int code) {
    this.code = code;
  }
}
