/*
 * Receives the scan screen's cancel and the Command of a chosen device.
 */
package braromex.gpaddyshare.fragment;

import braromex.gpaddyshare.model.Command;

public interface ScanListener {
    void onCancel();

    void onDeviceSelected(Command command);
}
