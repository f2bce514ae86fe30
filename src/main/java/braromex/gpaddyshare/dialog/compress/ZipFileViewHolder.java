/*
 * Caches one item_file row's icon, name, size and checkmark views and fills them from a FileItem.
 * Every row gets the ic_zip icon.
 */
package braromex.gpaddyshare.dialog.compress;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import braromex.gpaddyshare.filetransfer.R;
import braromex.gpaddyshare.model.FileItem;

class ZipFileViewHolder {
    private ImageView icon;
    private TextView nameView;
    private TextView infoView;
    private ImageView checkView;

    public ZipFileViewHolder(View v) {
        // A null view leaves every field null, and bind would then fail on its first call.
        if (v != null) {
            icon = (ImageView) v.findViewById(R.id.file_image);
            nameView = (TextView) v.findViewById(R.id.text_filename);
            infoView = (TextView) v.findViewById(R.id.text_fileinfo);
            checkView = (ImageView) v.findViewById(R.id.image_check_file);
        }
    }

    public void bind(FileItem item) {
        icon.setImageResource(R.drawable.ic_zip);
        nameView.setText(item.getName());
        // The second line shows the size as formatted by FileItem.formatSize.
        infoView.setText(item.formatSize());
        if (item.getSelected()) {
            checkView.setImageResource(R.drawable.ic_checked);
        } else {
            checkView.setImageResource(R.drawable.ic_notchecked);
        }
    }
}
