/*
 * Contract for a dialog that lets the user pick apps, reports the submit press and returns the
 * picked items.
 */
package braromex.gpaddyshare.chooser;

import android.app.Dialog;

import braromex.gpaddyshare.dialog.OnSubmitListener;
import braromex.gpaddyshare.model.AppItem;

import java.util.List;

public interface SendChooser {

    void setSubmitListener(final OnSubmitListener submitListener);

    List<AppItem> getSelectedFiles();

    Dialog asDialog();
}
