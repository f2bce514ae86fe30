package braromex.gpaddyshare.dialog.sms;

import android.app.Dialog;

import braromex.gpaddyshare.dialog.OnSubmitListener;
import braromex.gpaddyshare.model.TransferRecord;

import java.util.List;

/**
 * SmsSelectionDialog is an interface for a dialog to select SMS. 
 * 
 */
public interface SmsSelectionDialog {
   
   Dialog getDialog();
   void setListener(OnSubmitListener listener);
   /**
    * Records of every checked group, flattened; a group's records are returned as a whole, never
    * one by one.
    */
   List<TransferRecord> getSelectedItems();

}
