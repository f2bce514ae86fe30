/*
 * Lets a caller show scanned devices, receive picks, and reach the fragment.
 */
package braromex.gpaddyshare.fragment;

import braromex.gpaddyshare.model.Command;

import java.util.List;

public interface ScanView {
    void showDevices(List<Command> devices);

    void setListener(ScanListener listener);

    ScanFragment getScanFragment();
}
