/*
 * Backs a grid with a list of PeerInfo albums: each cell is inflated from item_image or recycled,
 * then filled with the album name and its cover image through the shared ImageLoaderHelper.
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
import braromex.gpaddyshare.model.PeerInfo;
import braromex.gpaddyshare.util.ImageLoaderHelper;

import java.util.List;

/**
 * Grid of albums: the album name under the thumbnail of its first image.
 */
public class AlbumAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held by reference, so changes to the caller's list appear after notifyDataSetChanged.
     */
    private List<PeerInfo> albums;
    private ImageLoaderHelper imageLoader;

    public AlbumAdapter(Context context, List<PeerInfo> albums, ImageLoaderHelper imageLoader) {
        this.context = context;
        this.albums = albums;
        this.imageLoader = imageLoader;
    }

    @Override
    public int getCount() {
        return albums.size();
    }

    @Override
    public Object getItem(int position) {
        return albums.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change when items move.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // Inflates only when the grid offers no recycled cell to reuse.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_image, viewGroup, false);
        }
        PeerInfo album = albums.get(position);
        ((TextView) view.findViewById(R.id.image_size)).setText(album.getName());
        imageLoader.displayImage(album.getCoverUri(), (ImageView) view.findViewById(R.id.image_image));
        return view;
    }
}
