/*
 * Lets callers set a submit callback, reach the dialog to show it, and read the checked contacts.
 */
package braromex.gpaddyshare.contactchoose;

import android.app.Dialog;

import braromex.gpaddyshare.dialog.OnSubmitListener;
import braromex.gpaddyshare.model.FileSelection;

import java.util.List;

public interface ContactChooseList {
    void setListener(OnSubmitListener listener);

    Dialog getDialog();

    List<FileSelection> getSelectedContacts();
}
