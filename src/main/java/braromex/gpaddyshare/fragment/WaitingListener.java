/*
 * Callback for the cancel button on the waiting screen.
 */
package braromex.gpaddyshare.fragment;

public interface WaitingListener {
    void onCancel();
}
