/*
 * Turns a list of AudioItem records into video rows, each showing the name, duration and size, a
 * thumbnail and a checked or unchecked mark. Rows are recycled through a holder kept in the view
 * tag, and bind resets every view on each call. The mark only reflects the item's selected flag.
 * This adapter never changes that flag, so whoever toggles it must notify the adapter for the mark
 * to redraw.
 */
package braromex.gpaddyshare.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import braromex.gpaddyshare.filetransfer.R;
import braromex.gpaddyshare.model.AudioItem;
import braromex.gpaddyshare.util.ImageLoaderHelper;

import java.util.ArrayList;
import java.util.List;

public class VideoAdapter extends BaseAdapter {

    private Context context;
    private List<AudioItem> videos;
    private List<VideoViewHolder> holders;
    private ImageLoaderHelper imageLoader;

    public VideoAdapter(Context context, List<AudioItem> videos){
        this.context = context;
        this.videos = videos;
        imageLoader = new ImageLoaderHelper(this.context,null);
        holders = new ArrayList<VideoViewHolder>();
        for (int i = 0; i  < videos.size(); ++i){
            holders.add(new VideoViewHolder(null));
        }
    }

    @Override
    public int getCount() {
        return videos.size();
    }

    @Override
    public Object getItem(int position) {
        return videos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it is not stable when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        VideoViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_video,parent,false);
            holder = new VideoViewHolder(convertView);
            convertView.setTag(holder);
        }else {
            holder = (VideoViewHolder) convertView.getTag();
        }
        // Runs for new and recycled rows alike, so a reused row never keeps the previous video's
        // data.
        holder.bind(videos.get(position));
        return convertView;
    }

    class VideoViewHolder {
        private ImageView thumbView;
        private ImageView checkBox;
        private TextView nameView;
        private TextView infoView;
        public VideoViewHolder(View itemView) {
            if(itemView != null) {
                thumbView = (ImageView) itemView.findViewById(R.id.video_image);
                nameView = (TextView) itemView.findViewById(R.id.video_name);
                infoView = (TextView) itemView.findViewById(R.id.video_info);
                checkBox = (ImageView) itemView.findViewById(R.id.check_box_video);
            }
        }

        public void bind(AudioItem file){

            nameView.setText(file.getName());
            // Three tabs separate the duration from the size on one line.
            infoView.setText(file.formatDuration()  + "\t\t\t" + file.formatSize());
            // The thumbnail URI, not the name, is passed as the image source.
            imageLoader.displayImage(file.getThumbnailUri(), thumbView);
            // The check mark is an ImageView that swaps between two drawables, so it has no
            // checked state of its own.
            if(file.getSelected()){
                checkBox.setImageResource(R.drawable.ic_checked);
            }else {
                checkBox.setImageResource(R.drawable.ic_notchecked);
            }
        }
    }
}
