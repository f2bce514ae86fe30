/*
 * Shows SMS records grouped by phone number, with a check per group and a select-all box, and
 * hands back the records of the groups left checked. onCreate calls setupAdapter before bindViews,
 * because bindViews attaches the adapter, and calls bindViews before bindListeners, because the
 * listeners use the views it finds. The dialog reads and toggles the adapter's own group list, so
 * the row icons and getSelectedItems see the same checked flags.
 */
package braromex.gpaddyshare.dialog.sms;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import braromex.gpaddyshare.dialog.OnSubmitListener;
import braromex.gpaddyshare.filetransfer.R;
import braromex.gpaddyshare.model.TransferRecord;

import java.util.ArrayList;
import java.util.List;

public class SmsChooserDialog extends Dialog implements SmsSelectionDialog {
   private ListView listView;
   private CheckBox selectAllBox;
   private Button submitButton;
   private OnSubmitListener listener;
   private boolean allSelected;
   private List<SmsContactGroup> items;
   private List<TransferRecord> selectedMessages;
   private SmsAdapter adapter;
   /**
    * Never null: a null list from the caller becomes an empty one.
    */
   private List<TransferRecord> messages;
   
   public SmsChooserDialog(Context context, List<TransferRecord> items) {
      super(context);
      if (items != null) this.messages = items;
      else this.messages = new ArrayList<TransferRecord>();
   }
   
   @Override
   public Dialog getDialog() {
      return this;
   }
   
   @Override
   public void setListener(OnSubmitListener listener) {
      this.listener = listener;
   }
   
   @Override
   public List<TransferRecord> getSelectedItems() {
      // Until onCreate has built the groups, every record passed in counts as selected.
      if (items == null) {
         return messages;
      }
      
      // Records come out group by group in list order, and within a group in the order they were
      // grouped.
      selectedMessages = new ArrayList<TransferRecord>();
      for (SmsContactGroup group : items) {
         if (group.isChecked()) {
            selectedMessages.addAll(group.getMessages());
         }
      }
      
      return selectedMessages;
   }
   
   public void setupAdapter() {
      selectedMessages = new ArrayList<TransferRecord>();
      
      // Building the adapter groups the records and starts its background contact lookups.
      adapter = new SmsAdapter(getContext(), messages);
      items = adapter.getItems();
      // Matches the adapter, which starts every group checked.
      allSelected = true;
   }
   
   public void bindViews() {
      submitButton = (Button) findViewById(R.id.button_submit);
      listView = (ListView) findViewById(R.id.listview_backup_file);
      selectAllBox = (CheckBox) findViewById(R.id.checkbox_all);
      
      setTitle(getContext().getResources().getString(R.string.sms_title));
      
      listView.setAdapter(adapter);
   }

   public void bindListeners() {
      submitButton.setOnClickListener(new View.OnClickListener() {
         
         @Override public void onClick(final View v) {
            // The listener is optional; the button still dismisses the dialog without one.
            if (listener != null) {
               listener.onSubmit();
            }
            
            dismiss();
         }
      });
      
      listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
         @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // This is the same list object as items; flipping one group's flag and notifying
            // redraws its row so the icon follows.
            SmsContactGroup item = adapter.getItems().get(position);
            
            if (item.isChecked()) { item.setChecked(false); }
            else { item.setChecked(true); }
            
            adapter.notifyDataSetChanged();
         }
      });
      
      selectAllBox.setOnClickListener(new View.OnClickListener() {
         @Override public void onClick(View v) {
            // Follows the checkbox, so every row takes the state the box now shows.
            allSelected = selectAllBox.isChecked();
            if (allSelected == false) {
               for(SmsContactGroup item : items) { 
                  item.setChecked(false); 
               }
            }
            else {
               for(SmsContactGroup item : items) { 
                  item.setChecked(true); 
               }
            }
            
            adapter.notifyDataSetChanged();
         }
      });
   }
   

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      
      setContentView(R.layout.dialog_choose_send_list);
      
      setupAdapter();
      bindViews();
      bindListeners();
   }
}
