/*
 * Feeds a list of FileInfo records into a ListView, one item_history row per record, showing a
 * call-direction icon, the name, the formatted date and a checked or unchecked mark. getView
 * inflates a row only when the list offers none to recycle, and keeps that row's child views in a
 * ViewHolder stored as the row's tag so reused rows skip the lookups. The records list is held by
 * reference, so selection flags changed by the owning dialog show up after it calls
 * notifyDataSetChanged.
 */
package braromex.gpaddyshare.dialog.history;

import android.content.Context;
import android.provider.CallLog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import braromex.gpaddyshare.filetransfer.R;
import braromex.gpaddyshare.model.FileInfo;

import java.util.ArrayList;
import java.util.List;

public class HistoryAdapter extends BaseAdapter {

    private Context context;
    private List<FileInfo> records;
    private List<ViewHolder> holders;

    /**
     * Keeps the caller's list itself, so the dialog and this adapter see the same FileInfo objects
     * and the same order.
     */
    public HistoryAdapter(Context context, List<FileInfo> records) {
        this.context = context;
        this.records = records;

        holders = new ArrayList<>();
        for (int i = 0; i < records.size(); i++) {
            holders.add(new ViewHolder(null));
        }
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(final int i) {
        return records.get(i);
    }

    @Override
    public long getItemId(final int i) {
        // The id is just the position, so an id names a slot in the list rather than a particular
        // record.
        return i;
    }

    @Override
    public View getView(final int position, View rowView, final ViewGroup parent) {
        ViewHolder holder;

        // A null rowView means the ListView has no recycled row for this slot, so a new one is
        // inflated and its holder attached as the tag for later reuse.
        if (rowView == null) {
            rowView = LayoutInflater.from(context).inflate(R.layout.item_history, parent, false);
            holder = new ViewHolder(rowView);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }

        // Binding runs for new and recycled rows alike, so a reused row never keeps the previous
        // record's icons or check mark.
        holder.bind(records.get(position));

        return rowView;
    }

    class ViewHolder {
        private ImageView historyImage;
        private TextView nameText;
        private TextView timeText;
        private ImageView checkImage;
        private ImageView typeImage;


        /**
         * Looks up the five child views once per inflated row; given null, every view field stays
         * unset.
         */
        public ViewHolder(View rowView) {
            if (rowView != null) {
                historyImage = (ImageView) rowView.findViewById(R.id.history_image);
                nameText = (TextView) rowView.findViewById(R.id.text_name);
                timeText = (TextView) rowView.findViewById(R.id.text_timecall);
                checkImage = (ImageView) rowView.findViewById(R.id.image_check_app);
                typeImage = (ImageView) rowView.findViewById(R.id.image_history_type);
            }
        }

        public void bind(FileInfo record) {
            // 1 = incoming, 2 = outgoing, 3 = missed, anything else = generic call
            int type = record.getType();
            if(type ==CallLog.Calls.INCOMING_TYPE)
                typeImage.setImageResource(R.drawable.ic_income);
            else if(type ==CallLog.Calls.OUTGOING_TYPE)
                typeImage.setImageResource(R.drawable.ic_call_away);
            else if(type ==CallLog.Calls.MISSED_TYPE)
                typeImage.setImageResource(R.drawable.ic_miss_call);
            else typeImage.setImageResource(R.drawable.ic_call);
            nameText.setText(record.getName());
            timeText.setText(record.getFormattedDate());
            // The check icon only mirrors isSelected, so flipping the flag and calling
            // notifyDataSetChanged is enough to redraw it.
            if (record.isSelected()) {
                checkImage.setImageResource(R.drawable.ic_checked);
            } else {
                checkImage.setImageResource(R.drawable.ic_notchecked);
            }
        }
    }
}
