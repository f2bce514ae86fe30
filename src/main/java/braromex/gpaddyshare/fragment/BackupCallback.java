/*
 * A single no-argument callback, registered through BackupView.setCallback.
 */
package braromex.gpaddyshare.fragment;

public interface BackupCallback {

    void onDone();

}
