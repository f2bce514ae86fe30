/*
 * Callback with no arguments, run when a chooser's submit button is pressed.
 */
package braromex.gpaddyshare.dialog;

public interface OnSubmitListener {

    void onSubmit();
}
