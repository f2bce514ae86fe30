/*
 * Builds a grid of photo albums from the device's images and opens one album when it is tapped.
 * onCreateView loads the image list, sorts it by album, and keeps the first image of each distinct
 * album as a PeerInfo entry carrying that image's id and thumbnail. Those entries go to an
 * AlbumAdapter. A tap reads the entry's name and replaces the content layout with an ImageFragment
 * for it.
 */
package braromex.gpaddyshare.fragment.manage;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import braromex.gpaddyshare.adapter.AlbumAdapter;
import braromex.gpaddyshare.filetransfer.R;
import braromex.gpaddyshare.model.MediaItem;
import braromex.gpaddyshare.model.PeerInfo;
import braromex.gpaddyshare.util.ImageLoaderHelper;
import braromex.gpaddyshare.util.MediaUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class AlbumFragment extends Fragment{
    private ArrayList<MediaItem> images = new ArrayList<MediaItem>();
    private ArrayList<PeerInfo> albums = new ArrayList<PeerInfo>();
    private AlbumAdapter adapter;
    private ImageLoaderHelper cache;
    private GridView albumGrid;
    private TextView totalCountView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        cache = new ImageLoaderHelper(getContext(), null);
        View v = inflater.inflate(R.layout.fragment_album, container, false);

        // The comparator below calls compareTo on each image's album, so every image must have a
        // non-null album or the sort throws.
        images = MediaUtils.listImages(getActivity());
        // Sorting by the getAlbum value groups images of the same album together, so the first
        // item kept below for each album is its first in this order.
        Collections.sort(images, new Comparator() {
            public int compareByName(MediaItem h1, MediaItem h2) {
                return h1.getAlbum().compareTo(h2.getAlbum());
            }

            @Override
            public int compare(Object arg0, Object arg1) {
                return compareByName((MediaItem) arg0,
                        (MediaItem) arg1);
            }
        });
        albumGrid = (GridView) v.findViewById(R.id.list_album);
        totalCountView = (TextView) v.findViewById(R.id.total_image);
        totalCountView.setVisibility(View.GONE);


        // one entry per album name
        ArrayList<String> albumNames = new ArrayList<String>();
        albums.clear();
        for (int i = 0; i< images.size(); i++) {
            String album  = images.get(i).getAlbum();
            // contains scans every name kept so far. Example: albums A, A, B give two entries,
            // built from the first A image and the B image.
            if (!albumNames.contains(album)) {
                albumNames.add(album);
                PeerInfo item = new PeerInfo(images.get(i).getImageId(),album, images.get(i).getThumbnailUri());
                albums.add(item);
            }
        }
        adapter = new AlbumAdapter(getActivity(), albums, cache);
        albumGrid.setAdapter(adapter);
        albumGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes albums, the same list the adapter was given, so the entry read
                // here is the cell that was tapped.
                String album = albums.get(position).getName();
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                ImageFragment albumFragment = ImageFragment.newInstance(album);
                transaction.replace(R.id.content_layout, albumFragment);
                // The back-stack entry makes Back pop the ImageFragment and bring this grid back
                // into content_layout.
                transaction.addToBackStack("ImageFragment");
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                transaction.commit();
            }
        });


        return v;
    }
}
