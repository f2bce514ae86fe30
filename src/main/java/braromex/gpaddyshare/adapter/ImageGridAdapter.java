/*
 * Shows MediaItem entries as grid cells with a thumbnail, a size caption and a selection tint plus
 * check mark. getView recycles cells through an ImageViewHolder kept in the view tag, binds the
 * current item, and then records that holder in the holders list at the same position. The holders
 * list is filled at construction with one view-less holder per image, so holders.set has a slot
 * for each position while images keeps its starting size.
 */
package braromex.gpaddyshare.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import braromex.gpaddyshare.customizeview.SquareImageView;
import braromex.gpaddyshare.filetransfer.R;
import braromex.gpaddyshare.model.MediaItem;
import braromex.gpaddyshare.util.ImageLoaderHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of media thumbnails loaded through ImageLoaderHelper by thumbnail URI.
 */
public class ImageGridAdapter extends BaseAdapter {

    private Context context;
    private List<MediaItem> images;
    private ImageLoaderHelper imageLoader;
    private List<ImageViewHolder> holders;

    /**
     * images must be non-null; one ImageLoaderHelper, created with a null second argument, serves
     * every cell.
     */
    public ImageGridAdapter(Context context, List<MediaItem> images) {
        super();
        this.context = context;
        this.images = images;
        imageLoader = new ImageLoaderHelper(this.context, null);
        holders = new ArrayList<>();
        for (int i = 0; i < images.size(); i++) {
            holders.add(new ImageViewHolder(null));
        }
    }

    public MediaItem getImage(int position) {
        return this.images.get(position);
    }

    @Override
    public int getCount() {
        return this.images.size();
    }

    @Override
    public Object getItem(int position) {
        return getImage(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ImageViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(this.context).inflate(R.layout.item_image, viewGroup, false);
            holder = new ImageViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ImageViewHolder) view.getTag();
        }
        // Binding comes before recording, so the stored holder has just shown this position; with
        // recycling, one holder object can end up stored at several positions.
        holder.bind(images.get(position));
        holders.set(position, holder);
        return view;
    }

    class ImageViewHolder{
        private SquareImageView thumbnail;
        private TextView sizeText;
        private LinearLayout itemLayout;
        private ImageView checkedView;
        private boolean loaded;

        /**
         * A null view leaves all fields null; such holders only fill the holders list and are
         * never bound.
         */
        public ImageViewHolder(View view) {
            if(view!=null){
                thumbnail = (SquareImageView) view.findViewById(R.id.image_image);
                sizeText = (TextView) view.findViewById(R.id.image_size);
                itemLayout = (LinearLayout) view.findViewById(R.id.layout_item);
                checkedView = (ImageView) view.findViewById(R.id.image_checked_view);
            }
        }

        public void bind(MediaItem image){
            // Both branches reset the tint and the check mark so a recycled cell never keeps the
            // previous item's selection.
            if (image.getSelected()) {
                itemLayout.setBackgroundColor(Color.parseColor("#3b000000"));
                checkedView.setVisibility(View.VISIBLE);
            } else {
                itemLayout.setBackgroundResource(android.R.color.transparent);
                checkedView.setVisibility(View.GONE);
            }
            sizeText.setText(image.formatSize());
            // The thumbnail is requested by its URI, not by path.
            imageLoader.displayImage(image.getThumbnailUri(),
                    thumbnail);

            // Set on every bind right after the load request and never cleared here.
            loaded = true;
        }
    }
 }
