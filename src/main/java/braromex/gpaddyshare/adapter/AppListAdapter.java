/*
 * Feeds a list of AppItem rows to an AdapterView, inflating item_app for each new row and caching
 * its child views in an AppViewHolder stored as the view's tag. getView either inflates and tags a
 * fresh view or takes the holder from a recycled one, then bind repaints every field from the item
 * at that position. The adapter keeps the caller's list by reference rather than copying it, so
 * changes to that list show up in getCount and getView.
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

import braromex.gpaddyshare.filetransfer.R;
import braromex.gpaddyshare.model.AppItem;
import braromex.gpaddyshare.util.ImageLoaderHelper;

import java.util.ArrayList;
import java.util.List;

public class AppListAdapter extends BaseAdapter {

    private Context context;
    private List<AppItem> apps;
    private ImageLoaderHelper imageLoader;
    private List<AppViewHolder> holders;

    /**
     * apps must be non-null because its size is read here.
     */
    public AppListAdapter(Context context, List<AppItem> apps) {
        super();
        this.context = context;
        this.apps = apps;
        imageLoader = new ImageLoaderHelper(this.context, null);
        holders = new ArrayList<>();
        for (int i = 0; i < apps.size(); i++) {
            holders.add(new AppViewHolder(null));
        }
    }

    /**
     * Returns the list's own item object, so a change to its selected flag shows on the next bind
     * of that row.
     */
    public AppItem getApp(int position) {
        return apps.get(position);
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public Object getItem(int position) {
        return getApp(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they follow the list order and change when items move.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        AppViewHolder holder;
        // A null view means no recycled row is available; the new row is inflated with
        // attachToRoot false so the parent can lay it out and add it itself.
        if (view == null) {
            view = LayoutInflater.from(this.context).inflate(R.layout.item_app, viewGroup, false);
            holder = new AppViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (AppViewHolder) view.getTag();
        }
        holder.bind(apps.get(position));
        return view;
    }

    class AppViewHolder {
        private ImageView appIcon;
        private ImageView checkIcon;
        private TextView appName;
        private TextView appSize;
        private LinearLayout itemLayout;

        /**
         * With a null view every field stays null and bind would throw, so only holders built in
         * getView can be bound.
         */
        public AppViewHolder(View view) {
            if(view != null){
                appIcon = (ImageView) view.findViewById(R.id.app_image);
                checkIcon = (ImageView) view.findViewById(R.id.image_check_app);
                appName = (TextView) view.findViewById(R.id.app_name);
                appSize = (TextView) view.findViewById(R.id.app_size);
                itemLayout = (LinearLayout) view.findViewById(R.id.layout_item_app);
            }

        }

        /**
         * Both branches set the background and the check icon because the view may be recycled
         * from a row with the opposite selection; dropping either would carry the old look over.
         */
        public void bind(AppItem app){
            if (app.getSelected()) {
                itemLayout.setBackgroundColor(Color.parseColor("#3b000000"));
                checkIcon.setVisibility(View.VISIBLE);
            } else {
                itemLayout.setBackgroundResource(android.R.color.transparent);
                checkIcon.setVisibility(View.GONE);
            }

            appSize.setText(app.formatSize());

            appIcon.setImageDrawable(app.getIcon());
            appName.setText(app.getName());
        }
    }
 }
