/*
 * Lists video entries, held as AudioItem objects, for the user to tick, with a select-all box, and
 * returns the ticked ones. Each item's own selected flag is the state: row clicks and select-all
 * set it, and getSelectedItems reads it. onCreate builds the adapter, then finds the views, then
 * binds the listeners, since each step uses what the one before it made.
 */
package braromex.gpaddyshare.dialog.video;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import braromex.gpaddyshare.adapter.VideoAdapter;
import braromex.gpaddyshare.dialog.OnSubmitListener;
import braromex.gpaddyshare.filetransfer.R;
import braromex.gpaddyshare.model.AudioItem;

import java.util.ArrayList;
import java.util.List;

public class VideoChooserDialog extends Dialog implements VideoSelectionDialog {
   private ListView listView;
   private CheckBox selectAllBox;
   private Button submitButton;
   private VideoAdapter adapter;
   private OnSubmitListener listener;
   private boolean allSelected;
   private List<AudioItem> items;
   private List<AudioItem> selectedItems;
   
   public VideoChooserDialog(Context context, List<AudioItem> items) {
      super(context);
      // A null list from the caller becomes an empty one, so the loops below need no null checks.
      if (items != null) this.items = items;
      else this.items = new ArrayList<AudioItem>();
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
   public List<AudioItem> getSelectedItems() {
      // Rebuilt from the flags on every call, in list order, so it reflects both row clicks and
      // select-all.
      selectedItems = new ArrayList<AudioItem>();
      for (AudioItem item : items) {
         if (item.getSelected()) {
            selectedItems.add(item);
         }
      }
      return selectedItems;
   }
   
   public void setupAdapter() {
      selectedItems = new ArrayList<AudioItem>();
      adapter = new VideoAdapter(getContext(), items);
      // allSelected starts true whatever the items' flags are, so the first select-all click
      // clears every item.
      allSelected = true;
   }
   
   public void bindViews() {
      submitButton = (Button) findViewById(R.id.button_submit);
      listView = (ListView) findViewById(R.id.listview_backup_file);
      selectAllBox = (CheckBox) findViewById(R.id.checkbox_all);
      
      setTitle(getContext().getResources().getString(R.string.video_title));
      
      listView.setAdapter(adapter);
   }

   public void bindListeners() {
      submitButton.setOnClickListener(new View.OnClickListener() {
         
         @Override public void onClick(final View v) {
            if (listener != null) {
               listener.onSubmit();
            }
            
            dismiss();
         }
      });
      
      listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
         @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Position indexes items directly, which is the same list the adapter was given.
            AudioItem item = items.get(position);
                     
            if (item.getSelected()) { 
               item.setSelected(false);
               // contains is checked before both add and remove, so selectedItems holds each item
               // at most once; both calls go through AudioItem's equals.
               if (selectedItems != null) {
                  if (selectedItems.contains(item)) {
                     selectedItems.remove(item);
                  }
               }
            }
            else { 
               item.setSelected(true); 
               if (selectedItems != null) {
                  if (!selectedItems.contains(item)) {
                     selectedItems.add(item);
                  }
               }
            }
            
            adapter.notifyDataSetChanged();
         }
      });
      
      selectAllBox.setOnClickListener(new View.OnClickListener() {
         @Override public void onClick(View v) {
            // The flag flips from its own last value rather than from the checkbox. Starting from
            // true, successive clicks clear all items, then select all, then clear all again.
            allSelected = !allSelected;
            if (!allSelected) {
               for(AudioItem item : items) { 		                    
                  item.setSelected(false); 
               }
            }
            else {
               for(AudioItem item : items) { 		                    
                  item.setSelected(true); 
               }
            }
            
            // Redraws every row so each one shows its item's new flag.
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
