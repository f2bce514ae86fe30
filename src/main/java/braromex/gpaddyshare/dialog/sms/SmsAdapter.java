/*
 * Groups SMS transfer records into one list row per phone number, then swaps each row's number for
 * a contact lookup result in the background. The constructor rewrites numbers containing "+84" and
 * files each record under a matching SmsContactGroup, with every group starting checked. A Timer
 * then walks the groups in slices of 50. getView binds whatever phone text a group holds when it
 * is drawn. getItems returns the live list, so the owning dialog toggles the same objects the rows
 * show.
 */
package braromex.gpaddyshare.dialog.sms;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import braromex.gpaddyshare.filetransfer.R;
import braromex.gpaddyshare.model.TransferRecord;
import braromex.gpaddyshare.util.BackupHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SmsAdapter extends BaseAdapter {
   /**
    * The caller's list; the constructor rewrites the address of records in it in place.
    */
   private List<TransferRecord> messages;
   private List<SmsContactGroup> items;
   Context context;
   /**
    * Index of the first group the next timer run will look up; it grows by 50 per run.
    */
   private int nextIndex;
   
   public SmsAdapter(Context context, List<TransferRecord> messages) {
      this.context = context;
      items = new ArrayList<SmsContactGroup>();
      this.messages = messages;
      
      for(TransferRecord record : this.messages) {
         SmsContactGroup item = new SmsContactGroup();
         
         if (record.getAddress() != null) {
            // Replaces the first three characters with "0", so "+84912345678" becomes
            // "0912345678". This runs before grouping, so that record and one stored as
            // "0912345678" share a group.
            if (record.getAddress().contains("+84")) {
               record.setAddress("0" + record.getAddress().substring(3));
            }
         }
         item.setPhone(record.getAddress());
         item.setChecked(true);
         
         // contains and indexOf rely on SmsContactGroup.equals, which matches on phone ignoring
         // case; a null phone never matches, so each null-address record gets its own group.
         if (items.contains(item)) {
            List<TransferRecord> groupMessages = items.get(items.indexOf(item)).getMessages();
            groupMessages.add(record);
         }
         else {
            // The new group owns this list, and later records with the same number are appended to
            // it.
            List<TransferRecord> groupMessages = new ArrayList<TransferRecord>();
            items.add(item);
            groupMessages.add(record);
            item.setMessages(groupMessages);
         }
      }

      // Resolves the groups in batches of 50 in the background, then stops
      final Timer timer = new Timer();
      // The first run starts after 200 ms, then one runs every 300 ms. With 120 groups the runs
      // cover indices 0–49, 50–99 and 100–119, and the fourth run finds nextIndex 150 past the end
      // and cancels. An empty list cancels on the first run.
      timer.schedule(new TimerTask() {
         @Override public void run() {
            if (nextIndex < items.size()) {
               for(int i = nextIndex; i < nextIndex + 50 && i < items.size(); i++) {
                  SmsContactGroup item = items.get(i);
                  // A failed lookup leaves that group's number as it was, and the loop goes on to
                  // the next group.
                  try {
                     // The lookup gives the contact's name for the number (or the number), shown in
                     // the row; the records of that number stay those grouped above.
                     item.setPhone(BackupHelper.lookupContactName(SmsAdapter.this.context, item.getPhone()));
                  }
                  catch(Exception e) {
                 
                  }
               }
               nextIndex += 50;
            }
            else {
               timer.cancel();
            }
         }
      }, 200, 300);
   }

   public SmsContactGroup getItemAt(int position) {
      return items.get(position);
   }
   
   public List<SmsContactGroup> getItems() {
      return this.items;
   }
   
   @Override
   public int getCount() {
      return items.size();
   }

   @Override
   public Object getItem(final int position) {
      return getItemAt(position);
   }

   @Override
   public long getItemId(final int position) {
      // Every row reports id 0, so click handlers find a group by position.
      return 0;
   }

   @Override
   public View getView(final int position, View convertView, final ViewGroup parent) {
      ViewHolder holder;
      // Inflates only when the ListView offers no row to recycle; a recycled row carries its
      // ViewHolder in its tag, so the view lookups run once per row.
      if (convertView == null) {
         convertView = LayoutInflater.from(context).inflate(R.layout.item_sms, parent, false);
         holder = new ViewHolder(convertView);
         convertView.setTag(holder);
      } else {
         holder = (ViewHolder) convertView.getTag();
      }
      // Binding reads the group's current phone, so a row redrawn after the timer has reached it
      // shows the lookup result.
      holder.bind(items.get(position));
      return convertView;
   }
   
   public class ViewHolder {
      private TextView addressView;
      private TextView counterView;
      
      private ImageView checkView;
      public ViewHolder(View convertView) {
         addressView = (TextView) convertView.findViewById(R.id.text_address);
         counterView = (TextView) convertView.findViewById(R.id.text_counter);
         checkView = (ImageView) convertView.findViewById(R.id.image_check_sms);
      }
      
      public void bind(SmsContactGroup item) {
         addressView.setText(item.getPhone());
         // Assumes messages is never null; the constructor sets it, and the timer keeps whatever
         // the lookup returns.
         counterView.setText(String.valueOf(item.getMessages().size()) + " " + context.getResources().getString(R.string.counter_message));
         
         if (item.isChecked()) {
            checkView.setImageResource(R.drawable.ic_checked);
         }
         else {
            checkView.setImageResource(R.drawable.ic_notchecked);
         }
      }
   }
}
