/*
 * Lists FileItem entries, including FolderItem entries, for a file browser, choosing an icon from
 * the folder's state or the file's suffix and showing the selection box only for files. getView
 * recycles rows through a FileViewHolder kept in the view tag and calls bind with the position,
 * which reads the item straight from the adapter's files list. At construction a second list,
 * originalFiles, is filled with the same item references as files, so later additions to or
 * removals from files leave it unchanged.
 */
package braromex.gpaddyshare.adapter;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import braromex.gpaddyshare.filetransfer.R;
import braromex.gpaddyshare.model.FileItem;
import braromex.gpaddyshare.model.FolderItem;

import java.util.ArrayList;

public class FileListAdapter extends BaseAdapter {

    Activity activity = null;
    ArrayList<FileItem> files = null;
    ArrayList<FileItem> originalFiles = null;

    /**
     * files must be non-null; it is kept by reference, so edits to the caller's list reach the
     * adapter.
     */
    public FileListAdapter(Activity activity, ArrayList<FileItem> files) {
        super();
        this.activity = activity;
        this.files = files;
        originalFiles = new ArrayList<FileItem>();
        originalFiles.addAll(this.files);
    }

    public FileItem getFile(int position) {
        return files.get(position);
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public Object getItem(int position) {
        return getFile(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // get a reusable or create a new VIewHolder
        FileViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.item_file, null);
            holder = new FileViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (FileViewHolder) view.getTag();
        }

        // fill data
        holder.bind(position);
        return view;
    }

    public class FileViewHolder {
        private ImageView fileIcon;
        private TextView fileName;
        private TextView fileInfo;
        private ImageView checkIcon;

        public FileViewHolder(View view) {
            fileIcon = (ImageView) view.findViewById(R.id.file_image);
            fileName = (TextView) view.findViewById(R.id.text_filename);
            fileInfo = (TextView) view.findViewById(R.id.text_fileinfo);
            checkIcon = (ImageView) view.findViewById(R.id.image_check_file);
        }

        /**
         * Takes a position rather than an item, so it reads from the same files list that getCount
         * reports on.
         */
        public void bind(int position){
            FileItem file = files.get(position);
            fileName.setText(file.getName());
            fileInfo.setText(file.formatSize());

            String name = file.getName();
            // The folder test runs before any suffix test, so a folder named "x.zip" still gets a
            // folder icon.
            if (file instanceof FolderItem) {
                // An empty FolderItem gets the arrow icon and a blank info line, overwriting the
                // size text set above; the order matters, since setting the size afterwards would
                // bring it back.
                if(((FolderItem)file).isEmpty()){
                    fileIcon.setImageResource(R.drawable.ic_arrow);
                    fileInfo.setText("");
                }else{
                    fileIcon.setImageResource(R.drawable.ic_folder);
                }
                // Folders hide the box with INVISIBLE, keeping its space, and the file branch sets
                // it VISIBLE again so a recycled row does not keep a folder's hidden box.
                checkIcon.setVisibility(View.INVISIBLE);
            } else {
                // Suffix tests are case-sensitive and the first match wins; unlike the grid, this
                // list also covers .mp3 and .mp4.
                if (name.endsWith(".doc") || name.endsWith(".docx")) {
                    fileIcon.setImageResource(R.drawable.ic_doc);
                } else if (name.endsWith(".txt")) {
                    fileIcon.setImageResource(R.drawable.ic_txt);
                } else if (name.endsWith(".html")) {
                    fileIcon.setImageResource(R.drawable.ic_html);
                } else if (name.endsWith(".pdf")) {
                    fileIcon.setImageResource(R.drawable.ic_pdf);
                } else if (name.endsWith(".ppt")) {
                    fileIcon.setImageResource(R.drawable.ic_ppt);
                } else if (name.endsWith(".xls") || name.endsWith(".xlsx")) {
                    fileIcon.setImageResource(R.drawable.ic_xlsx);
                } else if (name.endsWith(".rar") || name.endsWith(".zip")) {
                    fileIcon.setImageResource(R.drawable.ic_zip);
                } else if (name.endsWith(".mp3")) {
                    fileIcon.setImageResource(R.drawable.ic_mp3);
                } else if (name.endsWith(".mp4")) {
                    fileIcon.setImageResource(R.drawable.ic_mp4);
                } else if (name.endsWith(".apk")) {
                    // Parses the archive on every bind; a null result, for a file that is not a
                    // readable package, selects the generic APK image.
                    PackageInfo pinfo = activity.getPackageManager()
                            .getPackageArchiveInfo(file.getPath(), 0);
                    if (pinfo != null) {
                        Drawable icon = pinfo.applicationInfo
                                .loadIcon(activity.getPackageManager());
                        fileIcon.setImageDrawable(icon);
                    } else
                        fileIcon.setImageResource(R.drawable.ic_apk);
                } else {
                    fileIcon.setImageResource(R.drawable.ic_file);
                }
                checkIcon.setVisibility(View.VISIBLE);
            }

            // The check image is set even for folders, where it stays hidden, so a file shown
            // later in the same recycled row starts from the right image.
            if (file.getSelected()) {
                checkIcon.setImageResource(R.drawable.ic_checked);
            } else {
                checkIcon.setImageResource(R.drawable.ic_notchecked);
            }
        }
    }
}
