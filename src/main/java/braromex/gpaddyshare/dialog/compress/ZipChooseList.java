/*
 * Lets callers set a submit callback, reach the dialog itself, and read the selected files.
 */
package braromex.gpaddyshare.dialog.compress;

import android.app.Dialog;

import braromex.gpaddyshare.dialog.OnSubmitListener;
import braromex.gpaddyshare.model.FileItem;

import java.util.List;

public interface ZipChooseList {
    void setListener(OnSubmitListener listener);

    Dialog getDialog();

    List<FileItem> getSelectedFiles();
}
