/*
 * Declares an interface with no methods, so implementing it requires nothing.
 */
package braromex.gpaddyshare.callback2;

public interface ShareCallback {
}
