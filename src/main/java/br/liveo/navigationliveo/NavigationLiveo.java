/*
 * The builder methods only store values in fields and return this for chaining, so nothing appears
 * until build() converts the help items with ItemBuilder and installs the list adapter, the click
 * handler and the footer. The field position is shared by the adapter, which colours the selected
 * row, and the click handler, which moves it. The drawer is shown or hidden only by changing its
 * visibility, from the home button and after a tap.
 */
package br.liveo.navigationliveo;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import br.liveo.Model.HelpItem;
import br.liveo.interfaces.OnItemClickListener;
import br.liveo.item.NavigationItem;

import java.util.List;

/**
 * Screen with a side drawer over R.id.container, opened and closed from the action bar's home button.
 * onCreate lays out the drawer and calls onInt(Bundle), where the subclass sets the drawer up with the builder
 * calls and builds it with build().
 */
public abstract class NavigationLiveo extends AppCompatActivity {
    private OnItemClickListener listener;
    /**
     * Index of the highlighted row; startingPosition sets it before build and each tap replaces
     * it.
     */
    private int position;
    private List<HelpItem> helpItems;
    /**
     * A colour resource id, resolved each time a row is drawn, for the selected row's name and for
     * counters flagged with notificationColor.
     */
    private int selectedColor;
    private int headerColor;
    private int footerName;
    private int footerIcon;
    private View.OnClickListener footerListener;
    private View drawer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the drawer lookup here and before onInt, because build()
        // finds the list and the footer in it.
        setContentView(R.layout.navigation_main);
        drawer = findViewById(R.id.navigation_drawer);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        onInt(savedInstanceState);
    }

    public abstract void onInt(Bundle savedInstanceState);

    public NavigationLiveo with(OnItemClickListener listener) {
        this.listener = listener;
        return this;
    }

    public NavigationLiveo startingPosition(int position) {
        this.position = position;
        return this;
    }

    public NavigationLiveo addAllHelpItem(List<HelpItem> items) {
        helpItems = items;
        return this;
    }

    public NavigationLiveo colorItemSelected(int colorRes) {
        selectedColor = colorRes;
        return this;
    }

    public NavigationLiveo colorNameSubHeader(int colorRes) {
        headerColor = colorRes;
        return this;
    }

    public NavigationLiveo footerItem(int nameRes, int iconRes) {
        footerName = nameRes;
        footerIcon = iconRes;
        return this;
    }

    public NavigationLiveo setOnClickFooter(View.OnClickListener listener) {
        footerListener = listener;
        return this;
    }

    /**
     * Fills the drawer list and its footer from the collected settings.
     */
    public void build() {
        // The final list is captured by the adapter below, which reads rows by position from it
        // rather than through getItem.
        final List<NavigationItem> items = ItemBuilder.buildHelpItems(this, helpItems, headerColor, false);
        ListView list = (ListView) findViewById(R.id.navigation_list);
        list.setAdapter(new ArrayAdapter<NavigationItem>(this, R.layout.navigation_item, items) {
            @Override
            public View getView(int pos, View view, ViewGroup parent) {
                // Reuses a recycled row when the list passes one, inflating only when there is
                // none.
                if (view == null) {
                    view = getLayoutInflater().inflate(R.layout.navigation_item, parent, false);
                }
                NavigationItem item = items.get(pos);
                ImageView icon = (ImageView) view.findViewById(R.id.navigation_item_icon);
                TextView name = (TextView) view.findViewById(R.id.navigation_item_name);
                TextView counter = (TextView) view.findViewById(R.id.navigation_item_counter);
                icon.setImageResource(item.getIcon());
                name.setText(item.getName());
                if (item.isHeader()) {
                    name.setTextColor(getResources().getColor(item.getHeaderColorText()));
                } else {
                    // Only the row at the stored position gets the selected colour; every other
                    // non-header row gets one fixed colour.
                    name.setTextColor(pos == position ? getResources().getColor(selectedColor) : 0xFF212121);
                }
                name.setEnabled(item.isEnabled());
                // Example: a counter of 3 shows "3", while the -1 stored by HelpLiveo.add leaves
                // the text empty.
                counter.setText(item.getCounter() >= 0 ? String.valueOf(item.getCounter()) : "");
                if (item.isNotificationColor()) {
                    counter.setTextColor(getResources().getColor(selectedColor));
                }
                return view;
            }

            @Override
            public boolean isEnabled(int pos) {
                // Headers and disabled rows report not enabled, so the ListView ignores taps on
                // them and onItemClick never receives their positions.
                return !items.get(pos).isHeader() && items.get(pos).isEnabled();
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // Stores the tap as the new highlight, then redraws the rows so the highlight
                // moves before the drawer hides and the listener runs.
                position = pos;
                ((ArrayAdapter) parent.getAdapter()).notifyDataSetChanged();
                closeDrawer();
                listener.onItemClick(pos);
            }
        });
        TextView footer = (TextView) findViewById(R.id.navigation_footer);
        footer.setText(footerName);
        footer.setCompoundDrawablesRelativeWithIntrinsicBounds(footerIcon, 0, 0, 0);
        footer.setOnClickListener(footerListener);
    }

    public int getCurrentPosition() {
        return position;
    }

    public void setElevationToolBar(float elevation) {
        getSupportActionBar().setElevation(elevation);
    }

    public void closeDrawer() {
        drawer.setVisibility(View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The home button toggles the drawer: visible becomes gone, and gone or invisible
            // becomes visible.
            drawer.setVisibility(drawer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
