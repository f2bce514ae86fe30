/*
 * Five plain constants naming access-point states, with no fields or methods.
 */
package braromex.gpaddyshare.category;

public enum WifiApState {
  WIFI_AP_STATE_DISABLING, WIFI_AP_STATE_DISABLED, WIFI_AP_STATE_ENABLING, WIFI_AP_STATE_ENABLED, WIFI_AP_STATE_FAILED;
}
