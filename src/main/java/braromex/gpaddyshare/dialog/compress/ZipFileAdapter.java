/*
 * Supplies ListView rows built from the item_file layout for a list of FileItem, held by reference
 * so flag changes show up after notifyDataSetChanged. Each row's views are cached in a
 * ZipFileViewHolder set as its tag and rebound per position.
 */
package braromex.gpaddyshare.dialog.compress;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import braromex.gpaddyshare.filetransfer.R;
import braromex.gpaddyshare.model.FileItem;

import java.util.List;

public class ZipFileAdapter extends BaseAdapter {
    private Context context;
    private List<FileItem> files;

    public ZipFileAdapter(Context context, List<FileItem> files) {
        this.context = context;
        this.files = files;
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public Object getItem(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids change whenever the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ZipFileViewHolder holder;
        // Only a new row is inflated and tagged; a recycled row already carries its holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_file, parent, false);
            holder = new ZipFileViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ZipFileViewHolder) convertView.getTag();
        }
        holder.bind(files.get(position));
        return convertView;
    }
}
