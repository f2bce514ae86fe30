/*
 * Lists audio tracks, held as VideoItem entries, as rows showing the name, a line with duration
 * and size, and a checked or unchecked icon. getView reuses rows through a MusicViewHolder kept in
 * the view tag, and bind rewrites each field from the current track, so recycled rows carry
 * nothing over.
 */
package braromex.gpaddyshare.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import braromex.gpaddyshare.customizeview.SquareImageView;
import braromex.gpaddyshare.filetransfer.R;
import braromex.gpaddyshare.model.VideoItem;

import java.util.ArrayList;
import java.util.List;

public class MusicListAdapter extends BaseAdapter {

    private Context context;
    private List<VideoItem> tracks;

    private List<MusicViewHolder> holders;

    /**
     * tracks must be non-null because its size is read here; it is kept by reference, not copied.
     */
    public MusicListAdapter(Context context, List<VideoItem> tracks) {
        super();
        this.context = context;
        this.tracks = tracks;
        holders = new ArrayList<>();
        for (int i = 0; i < tracks.size(); i++) {
            holders.add(new MusicViewHolder(null));
        }
    }

    @Override
    public int getCount() {
        return tracks.size();
    }

    @Override
    public Object getItem(int position) {
        return tracks.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they follow the list order.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        MusicViewHolder holder;
        if (view == null) {
            // Inflated with attachToRoot false so the list can lay out the row and add it itself.
            view = LayoutInflater.from(this.context).inflate(R.layout.item_music, viewGroup, false);
            holder = new MusicViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (MusicViewHolder) view.getTag();
        }
        holder.bind(tracks.get(position));
        return view;
    }

    class MusicViewHolder {
        private SquareImageView cover;
        private ImageView checkIcon;
        private TextView info;
        private TextView titleText;

        /**
         * A null view leaves every field null, and bind on such a holder would throw.
         */
        public MusicViewHolder(View view) {
            if(view != null){
                cover = (SquareImageView) view.findViewById(R.id.music_image);
                checkIcon = (ImageView) view.findViewById(R.id.check_box_music);
                info = (TextView) view.findViewById(R.id.music_info);
                titleText = (TextView) view.findViewById(R.id.music_name);
            }

        }

        public void bind(VideoItem track){
            titleText.setText(track.getName());
            // Duration and size share one text view, separated by three tab characters.
            info.setText(track.formatDuration() + "\t\t\t" + track.formatSize());
            // Both branches set an image so a recycled row never keeps another track's check
            // state.
            if (track.getSelected()) {
                checkIcon.setImageResource(R.drawable.ic_checked);
            } else
                checkIcon.setImageResource(R.drawable.ic_notchecked);
        }
    }
}
