/*
 * Lets callers set a submit callback, get the dialog to show it, and read the selected documents.
 */
package braromex.gpaddyshare.dialog.document;

import android.app.Dialog;

import braromex.gpaddyshare.dialog.OnSubmitListener;
import braromex.gpaddyshare.model.FileItem;

import java.util.List;

public interface DocumentChooseList {
    void setListener(OnSubmitListener listener);

    Dialog getDialog();

    List<FileItem> getSelectedDocuments();
}
