package braromex.gpaddyshare.category;

/**
 * enumeration of connection channels
 */
public enum Channel {
  /**
   * Channel has no fields, so only the constant names identify a channel.
   */
  WIFI_DIRECT, BLUETOOTH
}
