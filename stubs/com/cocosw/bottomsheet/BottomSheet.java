// Stand-in for com.cocosw.bottomsheet.BottomSheet (its aar needs support-library internals that nothing serves):
// a Dialog at the bottom of the screen listing a menu resource's items; a tap hands the item's id to the listener.
package com.cocosw.bottomsheet;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class BottomSheet extends Dialog {

    BottomSheet(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public static class Builder {
        private final Activity activity;
        private Drawable icon;
        private CharSequence title;
        private Menu menu;
        private DialogInterface.OnClickListener listener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder icon(Drawable icon) {
            this.icon = icon;
            return this;
        }

        public Builder title(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder sheet(int menuRes) {
            PopupMenu popup = new PopupMenu(activity, new View(activity));
            popup.inflate(menuRes);
            menu = popup.getMenu();
            return this;
        }

        public Builder listener(DialogInterface.OnClickListener listener) {
            this.listener = listener;
            return this;
        }

        public BottomSheet build() {
            final BottomSheet sheet = new BottomSheet(activity);
            int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
            LinearLayout layout = new LinearLayout(activity);
            layout.setOrientation(LinearLayout.VERTICAL);
            TextView header = new TextView(activity);
            header.setText(title);
            header.setGravity(Gravity.CENTER_VERTICAL);
        header.setPadding(pad, pad, pad, pad);
            header.setCompoundDrawablePadding(pad);
            header.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
            layout.addView(header);
            final List<MenuItem> items = new ArrayList<>();
            // Only sheet(int) sets menu, so build() without that call throws a
            // NullPointerException here, whereas the library builder starts from an empty menu.
            for (int i = 0; i < menu.size(); i++)
                if (menu.getItem(i).isVisible()) items.add(menu.getItem(i));
            ListView list = new ListView(activity);
            list.setAdapter(new ArrayAdapter<MenuItem>(activity, android.R.layout.simple_list_item_1, items) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    TextView row = (TextView) super.getView(position, convertView, parent);
                    row.setText(items.get(position).getTitle());
                    row.setCompoundDrawablePadding(pad);
                    row.setCompoundDrawablesWithIntrinsicBounds(items.get(position).getIcon(), null, null, null);
                    return row;
                }
            });
            list.setOnItemClickListener((parent, view, position, id) -> {
                if (listener != null) listener.onClick(sheet, items.get(position).getItemId());
                sheet.dismiss();
            });
            layout.addView(list);
            sheet.setContentView(layout);
            sheet.getWindow().setGravity(Gravity.BOTTOM);
            sheet.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            return sheet;
        }
    }
}
