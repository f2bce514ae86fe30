package braromex.gpaddyshare.fragment;

/**
 * Callbacks for the send and receive choices of an ActionFragmentView.
 */
public interface ActionListener {
    void onSend();
    void onReceive();
}
