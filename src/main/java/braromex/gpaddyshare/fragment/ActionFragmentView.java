/*
 * Shows a status text, exposes the fragment, and takes a send/receive listener.
 */
package braromex.gpaddyshare.fragment;

public interface ActionFragmentView {
    void showStatus(String status);

    ActionFragment getFragment();

    void setListener(ActionListener listener);
}
