/*
 * Contract for a dialog that picks FileInfo entries: it exposes the Dialog to show, takes a submit
 * listener and returns the picked entries.
 */
package braromex.gpaddyshare.dialog.history;

import android.app.Dialog;

import braromex.gpaddyshare.dialog.OnSubmitListener;
import braromex.gpaddyshare.model.FileInfo;

import java.util.List;

public interface ChooserDialog {
	public Dialog getDialog();
	public void setListener(OnSubmitListener listener);
	public List<FileInfo> getSelected();
}
