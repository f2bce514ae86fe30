/*
 * Shows ServerConfig entries as category rows with a label, an icon, a checked marker and a detail
 * button whose caption carries the entry's count. getView recycles rows through a
 * CategoryViewHolder kept in the view tag, and bind both repaints the row and attaches fresh click
 * listeners for the entry now shown. Taps are reported through an optional CategoryListener: the
 * detail button forwards when a listener is set, and the icon toggles the entry's checked flag,
 * forwarding only when the flag turns on. The Category sent to the listener is looked up from the
 * entry's label with Category.fromName.
 */
package braromex.gpaddyshare.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import braromex.gpaddyshare.category.Category;
import braromex.gpaddyshare.filetransfer.R;
import braromex.gpaddyshare.model.ServerConfig;

import java.util.List;

public class CategoryAdapter extends BaseAdapter {

    private Context context;
    private List<ServerConfig> categories;
    private CategoryListener listener;

    public CategoryAdapter(Context context, List<ServerConfig> categories) {
        super();
        this.context = context;
        this.categories = categories;
    }

    /**
     * Can be called before or after rows are bound, because the click handlers read this field at
     * tap time rather than capturing it.
     */
    public void setListener(CategoryListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Object getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        CategoryViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(this.context).inflate(R.layout.item_category, viewGroup, false);
            holder = new CategoryViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (CategoryViewHolder) view.getTag();
        }
        holder.bind(categories.get(position));
        return view;
    }

    class CategoryViewHolder{
        private TextView name;
        private ImageView icon;
        private Button detailButton;
        private ImageView checkedIcon;

        /**
         * The view must be non-null here, since the lookups run without a null check.
         */
        public CategoryViewHolder(View view) {
            name = (TextView)view.findViewById(R.id.text_name_category);
            icon = (ImageView)view.findViewById(R.id.image_category);
            detailButton = (Button)view.findViewById(R.id.button_detail);
            checkedIcon = (ImageView)view.findViewById(R.id.image_selected);
        }

        /**
         * INVISIBLE rather than GONE keeps the marker's space, so the row layout does not shift
         * when checking toggles.
         */
        public void bind(final ServerConfig category){
            if (category.isChecked()) {
                checkedIcon.setVisibility(View.VISIBLE);
            } else {
                checkedIcon.setVisibility(View.INVISIBLE);
            }
            detailButton.setVisibility(View.VISIBLE);
            detailButton.setText(context.getResources().getString(R.string.title_detail) + " (" + category.getCount() + ")");
            name.setVisibility(View.VISIBLE);
            name.setText(category.getLabel());
            icon.setImageResource(category.getIconRes());
            // Listeners are re-created on every bind, so a recycled row's handlers refer to the
            // entry now shown rather than the one it displayed before.
            bindClickListeners(category);
        }

        public void bindClickListeners(final ServerConfig category){
            detailButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listener != null){
                        // The Category is resolved at click time from the label, so the label must
                        // be a name that Category.fromName knows.
                        listener.onDetailClick(Category.fromName(category.getLabel()));
                    }
                }
            });
            icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Category cat = Category.fromName(category.getLabel());
                    // The toggle changes the ServerConfig object in the shared list and updates
                    // the marker directly, so the row is right without a rebind; unchecking does
                    // not notify the listener.
                    if(category.isChecked()){
                        category.setChecked(false);
                        checkedIcon.setVisibility(View.INVISIBLE);
                    }else{
                        category.setChecked(true);
                        checkedIcon.setVisibility(View.VISIBLE);
                        // The caption is refreshed only when checking, which picks up a count that
                        // may have changed since bind.
                        detailButton.setText(context.getResources().getString(R.string.title_detail) + " (" + category.getCount() + ")");
                        if(listener != null){
                            listener.onCategoryChecked(cat);
                        }
                    }
                }
            });
        }
    }
}
