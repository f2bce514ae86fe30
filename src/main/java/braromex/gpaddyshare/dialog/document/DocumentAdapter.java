/*
 * Feeds a ListView with item_file rows for a list of FileItem documents, showing name, formatted
 * size and a checkmark per row. getView inflates a row only when none is recycled, caches its
 * child views in a DocumentViewHolder set as the row's tag, and binds the item at the given
 * position. The list is kept by reference, so selection changes made by the dialog show up after
 * notifyDataSetChanged.
 */
package braromex.gpaddyshare.dialog.document;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import braromex.gpaddyshare.filetransfer.R;
import braromex.gpaddyshare.model.FileItem;

import java.util.List;

public class DocumentAdapter extends BaseAdapter {
    private Context context;
    private List<FileItem> documents;

    public DocumentAdapter(Context context, List<FileItem> documents) {
        this.context = context;
        this.documents = documents;
    }

    @Override
    public int getCount() {
        return documents.size();
    }

    @Override
    public Object getItem(int position) {
        return documents.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so an id names the same document only while the order
        // holds.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DocumentViewHolder holder;
        // A null convertView means no row to reuse. A reused row was tagged with its holder here,
        // which the cast below depends on.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_file, parent, false);
            holder = new DocumentViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (DocumentViewHolder) convertView.getTag();
        }
        holder.bind(documents.get(position));
        return convertView;
    }

    class DocumentViewHolder {
        private ImageView icon;
        private TextView nameView;
        private TextView infoView;
        private ImageView checkView;

        public DocumentViewHolder(View v) {
            // A null view leaves all fields null, and bind would then fail.
            if (v != null) {
                icon = (ImageView) v.findViewById(R.id.file_image);
                nameView = (TextView) v.findViewById(R.id.text_filename);
                infoView = (TextView) v.findViewById(R.id.text_fileinfo);
                checkView = (ImageView) v.findViewById(R.id.image_check_file);
            }
        }

        public void bind(FileItem item) {
            // Every row gets the ic_zip icon, whatever the file.
            icon.setImageResource(R.drawable.ic_zip);
            nameView.setText(item.getName());
            infoView.setText(item.formatSize());
            // The checkmark follows the item's selected flag, the same flag the dialog toggles.
            if (item.getSelected()) {
                checkView.setImageResource(R.drawable.ic_checked);
            } else {
                checkView.setImageResource(R.drawable.ic_notchecked);
            }
        }
    }
}
