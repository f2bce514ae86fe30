package braromex.gpaddyshare.dialog.video;

import android.app.Dialog;

import braromex.gpaddyshare.dialog.OnSubmitListener;
import braromex.gpaddyshare.model.AudioItem;

import java.util.List;

/**
 * VideoSelectionDialog is an interface for a dialog to select video. 
 * 
 */
public interface VideoSelectionDialog {
   
   Dialog getDialog();
   void setListener(OnSubmitListener listener);
   /**
    * Returns the items whose selected flag is set, in list order.
    */
   List<AudioItem> getSelectedItems();

}
