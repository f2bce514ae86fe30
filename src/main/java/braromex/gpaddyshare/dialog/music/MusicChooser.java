/*
 * Contract for a dialog that picks VideoItem entries: it exposes the Dialog, takes a submit
 * listener and returns the picked entries.
 */
package braromex.gpaddyshare.dialog.music;

import android.app.Dialog;

import braromex.gpaddyshare.dialog.OnSubmitListener;
import braromex.gpaddyshare.model.VideoItem;

import java.util.List;

public interface MusicChooser {
	public Dialog getDialog();
	public void setListener(OnSubmitListener listener);
	public List<VideoItem> getSelected();
}
