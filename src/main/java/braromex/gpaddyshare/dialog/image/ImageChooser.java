/*
 * Contract for a dialog that picks MediaItem images: it exposes the Dialog, takes a submit
 * listener and returns the picked items.
 */
package braromex.gpaddyshare.dialog.image;

import android.app.Dialog;

import braromex.gpaddyshare.dialog.OnSubmitListener;
import braromex.gpaddyshare.model.MediaItem;

import java.util.List;

public interface ImageChooser {
	public Dialog getDialog();
	public void setListener(OnSubmitListener listener);
	public List<MediaItem> getSelected();
}
