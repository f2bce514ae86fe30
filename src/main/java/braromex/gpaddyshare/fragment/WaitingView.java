/*
 * Lets a caller show a sender's icon, set the cancel listener, and reach the fragment.
 */
package braromex.gpaddyshare.fragment;

public interface WaitingView {
    WaitingFragment getWaitingFragment();

    void showSender(String sender);

    void setListener(WaitingListener listener);
}
