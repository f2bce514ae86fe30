/*
 * Presents FileItem entries in a grid of item_file cells, choosing each thumbnail from the file
 * name's suffix and marking selection with a checked or unchecked icon. getView recycles cells
 * through a FileGridViewHolder kept in the view tag and has bind rewrite every child view from the
 * current item. For names ending in .apk the icon is read from the archive itself through the
 * PackageManager, with a generic APK image when the archive cannot be parsed.
 */
package braromex.gpaddyshare.adapter;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import braromex.gpaddyshare.customizeview.SquareImageView;
import braromex.gpaddyshare.filetransfer.R;
import braromex.gpaddyshare.model.FileItem;

import java.util.ArrayList;
import java.util.List;

public class FileGridAdapter extends BaseAdapter {

    private Context context;
    private List<FileItem> files;
    private List<FileGridViewHolder> holders;

    /**
     * files must be non-null because its size is read here; the list is kept by reference, so
     * later edits to it reach the grid.
     */
    public FileGridAdapter(Context context, List<FileItem> files) {
        super();
        this.context = context;
        this.files = files;
        holders = new ArrayList<>();
        for (int i = 0; i < files.size(); i++) {
            holders.add(new FileGridViewHolder(null));
        }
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
        // Ids equal positions, so they follow the list order.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        FileGridViewHolder holder;
        if (view == null) {
            // Inflated with attachToRoot false so the grid can apply its own layout and add the
            // cell itself.
            view = LayoutInflater.from(this.context).inflate(R.layout.item_file, viewGroup, false);
            holder = new FileGridViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (FileGridViewHolder) view.getTag();
        }
        holder.bind(files.get(position));
        return view;
    }

    class FileGridViewHolder {
        private SquareImageView thumbnail;
        private TextView fileName;
        private TextView fileInfo;
        private ImageView checkIcon;

        /**
         * A null view leaves every field null, and bind on such a holder would throw.
         */
        public FileGridViewHolder(View view) {
            if(view != null){
                thumbnail = (SquareImageView) view.findViewById(R.id.file_image);
                fileName = (TextView) view.findViewById(R.id.text_filename);
                fileInfo = (TextView) view.findViewById(R.id.text_fileinfo);
                checkIcon = (ImageView) view.findViewById(R.id.image_check_file);
            }
        }

        /**
         * A name that matches no suffix gets the plain file icon, whatever the recycled view
         * showed last.
         */
        public void bind(FileItem file) {
            // Suffix tests are case-sensitive and the first match wins, so "report.PDF" gets the
            // plain file icon; ".docx" needs its own test because it does not end with ".doc".
            String name = file.getName();
            if (name.endsWith(".doc") || name.endsWith(".docx")) {
                thumbnail.setImageResource(R.drawable.ic_doc);
            } else if (name.endsWith(".txt")) {
                thumbnail.setImageResource(R.drawable.ic_txt);
            } else if (name.endsWith(".html")) {
                thumbnail.setImageResource(R.drawable.ic_html);
            } else if (name.endsWith(".pdf")) {
                thumbnail.setImageResource(R.drawable.ic_pdf);
            } else if (name.endsWith(".ppt")) {
                thumbnail.setImageResource(R.drawable.ic_ppt);
            } else if (name.endsWith(".xls") || name.endsWith(".xlsx")) {
                thumbnail.setImageResource(R.drawable.ic_xlsx);
            } else if (name.endsWith(".rar") || name.endsWith(".zip")) {
                thumbnail.setImageResource(R.drawable.ic_zip);
            } else if (name.endsWith(".apk")) {
                // The archive at file.getPath() is parsed on every bind, on the calling thread;
                // getPackageArchiveInfo returns null when the file cannot be read as a package,
                // which selects the generic APK image.
                PackageInfo pinfo = context.getPackageManager()
                        .getPackageArchiveInfo(file.getPath(), 0);
                if (pinfo != null) {
                    Drawable icon = pinfo.applicationInfo
                            .loadIcon(context.getPackageManager());
                    thumbnail.setImageDrawable(icon);
                } else
                    thumbnail.setImageResource(R.drawable.ic_apk);
            } else {
                thumbnail.setImageResource(R.drawable.ic_file);
            }

            // Setting one of the two images on every bind keeps a recycled cell from showing the
            // previous file's state.
            if (file.getSelected()) {
                checkIcon.setImageResource(R.drawable.ic_checked);
            } else {
                checkIcon.setImageResource(R.drawable.ic_notchecked);
            }

            fileName.setText(name);
            fileInfo.setText(file.formatSize());

        }
    }
}
