package braromex.gpaddyshare.fragment;

/**
 * Callbacks for the confirm and cancel actions of an ActionFragmentView.
 */
public interface ActionListener {
    void onConfirm();
    void onCancel();
}
