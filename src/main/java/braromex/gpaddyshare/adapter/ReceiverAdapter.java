/*
 * Turns a list of FileItem transfer records into list rows, reusing inflated rows through a view
 * holder kept in each row's tag. getView inflates item_receiver only when no recycled view is
 * passed. Then bind rebuilds the whole row from the item: progress percent, type icon or
 * thumbnail, status text and colour, direction arrow, size and peer name. bind sets every view on
 * every call, so a recycled row never keeps values from the item it showed before. The adapter
 * reads the caller's list on each call, so list changes appear only after the adapter is notified.
 */
package braromex.gpaddyshare.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import co.mobiwise.library.ProgressLayout;

import braromex.gpaddyshare.file.FileItem;
import braromex.gpaddyshare.filetransfer.R;
import braromex.gpaddyshare.category.ArchiveFormat;
import braromex.gpaddyshare.category.AudioFormat;
import braromex.gpaddyshare.category.DocumentFormat;
import braromex.gpaddyshare.category.ImageFormat;
import braromex.gpaddyshare.category.VideoFormat;
import braromex.gpaddyshare.util.ImageLoaderHelper;
import braromex.gpaddyshare.util.MediaUtils;

import java.util.List;

/**
 * List adapter for transfer rows; each row shows progress, a type icon, status text, direction and
 * the peer's phone name taken from a FileItem.
 */
public class ReceiverAdapter extends BaseAdapter {

    /**
     * Kept as passed; getCount, getItem and getView all read this same list.
     */
    private List<FileItem> items;
    private Context context;
    private ImageLoaderHelper imageLoader;

    public ReceiverAdapter(Context context, List<FileItem> items){
        this.items = items;
        this.context = context;
        imageLoader = new ImageLoaderHelper(this.context, null);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift when items are added or removed ahead of a
        // row.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ReceiverViewHolder holder;
        // A null convertView means no recycled row is available, so one is inflated and its holder
        // is stored in the tag for later reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_receiver,parent,false);
            holder = new ReceiverViewHolder(convertView);
            convertView.setTag(holder);
        }else {
            holder = (ReceiverViewHolder) convertView.getTag();
        }
        // Binding runs on both paths because a recycled row still shows its previous item.
        holder.bind(items.get(position));
        return convertView;
    }

    class ReceiverViewHolder {
        private ProgressLayout progressLayout;
        private ImageView iconView;
        private TextView statusView, infoView, nameView, phoneNameView;
        private ImageView directionIcon;
        /**
         * With a null view every field stays null, so bind must only be called on holders built
         * from a real row.
         */
        public ReceiverViewHolder(View itemView) {
            if(itemView != null){
                progressLayout = (ProgressLayout) itemView.findViewById(R.id.progressLayout);
                iconView = (ImageView) itemView.findViewById(R.id.image_icon_file_receiver);
                nameView = (TextView) itemView.findViewById(R.id.file_name_receiver);
                infoView = (TextView) itemView.findViewById(R.id.file_info_receiver);
                statusView = (TextView) itemView.findViewById(R.id.file_status);
                directionIcon = (ImageView) itemView.findViewById(R.id.image_icon_style);
                phoneNameView = (TextView) itemView.findViewById(R.id.phone_name);
                // A maximum of 100 lets the percent from bind be passed straight in, and with auto
                // progress off the bar moves only through setCurrentProgress.
                progressLayout.setMaxProgress(100);
                progressLayout.setAutoProgress(false);
            }
        }

        public void bind(FileItem file){
            // Bytes done so far; for example, total 2000 and remaining 500 give 1500 done.
            long doneBytes = file.getTotalBytes() - file.getRemainingBytes();
            long status = 0;
            // A zero total skips the division, so status stays 0 and the row reads as 0 %.
            if(file.getTotalBytes() != 0) {
                // Multiplying before dividing keeps whole percents, and integer division
                // truncates: 1500*100/2000 = 75, and 1999*100/2000 = 99 rather than 100.
                status = (doneBytes * 100) / (file.getTotalBytes());
            }
            // A negative status comes only from the division above, which means the total is
            // non-zero here; it needs remaining bytes larger than the total.
            if(status < 0){
                Log.d("DATA-" + file.getTitle(), ""+ (doneBytes*100/(file.getTotalBytes())));
            }

            // remainingBytes counts what is still to come, so nothing has arrived while it equals totalBytes.
            if(file.getRemainingBytes() == file.getTotalBytes()){
                progressLayout.setCurrentProgress(0);
            }else {
                progressLayout.setCurrentProgress((int) status);
            }

            // The first category that matches wins, so a path that several checks accept gets the
            // icon from the earliest one.
            if (ImageFormat.fromFileName(file.getPath()) != ImageFormat.NONE) {
                iconView.setImageResource(R.drawable.ic_picture);
            } else if (VideoFormat.fromFileName(file.getPath()) != VideoFormat.NONE) {
                iconView.setImageResource(R.drawable.ic_mp4);
            } else if (DocumentFormat.fromFileName(file.getPath()) != DocumentFormat.NONE) {
                iconView.setImageResource(R.drawable.ic_doc);
            } else if (AudioFormat.fromFileName(file.getPath()) != AudioFormat.NONE) {
                iconView.setImageResource(R.drawable.ic_mp3);
            } else if (ArchiveFormat.fromFileName(file.getPath()) != ArchiveFormat.NONE) {
                iconView.setImageResource(R.drawable.ic_zip);
            } else if(file.getPath().endsWith("apk")){
                iconView.setImageResource(R.drawable.ic_apk);
            } else {
                iconView.setImageResource(R.drawable.ic_file);
            }
            // The two tests cover every value; exactly 100 counts as complete, and anything over
            // 100 does too.
            if(status <100){
                statusView.setText(context.getResources().getString(R.string.downloading_status)+status+" %" );
                statusView.setTextColor(Color.BLACK);
            }
            if(status >= 100){
                statusView.setText(context.getResources().getString(R.string.complete_status) );
                statusView.setTextColor(Color.BLUE);
                // Only finished files are opened for their real icon; this test needs the ".apk"
                // extension. Any exception leaves the generic APK icon in place.
                if(file.getPath().endsWith(".apk")){
                    try{
                        Drawable apkIcon = MediaUtils.loadApkIcon(context, file.getPath());
                        if (apkIcon != null){
                            iconView.setImageDrawable(apkIcon);
                        }
                    }catch (Exception e){
                    }

                }
                // A finished image or video replaces its category icon with a thumbnail of the
                // file itself.
                if (ImageFormat.fromFileName(file.getPath()) != ImageFormat.NONE) {
                    iconView.setImageBitmap(MediaUtils.decodeThumbnail(file.getPath()));
                }
                if (VideoFormat.fromFileName(file.getPath()) != VideoFormat.NONE) {
                    // createVideoThumbnail returns null when it cannot read the video, which
                    // leaves the image view empty.
                    Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(file.getPath(), MediaStore.Video.Thumbnails.MINI_KIND);
                    iconView.setImageBitmap(bitmap);
                }
            }
            // status 2 marks a failed transfer
            if(file.getStatus() == 2) {
                statusView.setText(context.getResources().getString(R.string.failure_status));
                statusView.setTextColor(Color.RED);
            }
            nameView.setText(file.getTitle());
            infoView.setText(file.formatSize());
            // A received item shows the down arrow, a sent item the up arrow.
            if(file.isReceiver()){
                directionIcon.setImageResource(R.drawable.ic_down);
            }else {
                directionIcon.setImageResource(R.drawable.ic_up);
            }

            // Phone names longer than 10 characters are cut to the first 10; a null name would throw
            // here.
            if(file.getPhoneName().length() > 10){
                // For example, "Galaxy Note 10 Pro" is shown as "(Galaxy Not)".
                phoneNameView.setText('(' + (file.getPhoneName().substring(0,10) ) + ')' );
            }else {
                phoneNameView.setText('(' + (file.getPhoneName()) + ')' );
            }
        }
    }
}
