// Stand-in for the support-library class android.support.v4.view.PagerTabStrip, built on the platform
// HorizontalScrollView: declared as a child of a ViewPager, it shows a row of the adapter's page titles
// (the current one bold) and a tap on a title selects that page.
package android.support.v4.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PagerTabStrip extends HorizontalScrollView {
    private final LinearLayout row;

    public PagerTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        row = new LinearLayout(context);
        addView(row);
    }

    /**
     * Lists every title; the library shows only the current title and its neighbours, with an
     * indicator.
     */
    void update(final ViewPager pager) {
        row.removeAllViews();
        int count = pager.adapter == null ? 0 : pager.adapter.getCount();
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            final int page = i;
            boolean selected = i == pager.getCurrentItem();
            TextView title = new TextView(getContext());
            title.setText(pager.adapter.getPageTitle(i));
            title.setGravity(Gravity.CENTER);
            title.setPadding(pad, pad, pad, pad);
            title.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
            title.setAlpha(selected ? 1f : 0.6f);
            title.setOnClickListener(v -> pager.setCurrentItem(page));
            row.addView(title);
        }
        if (count > 0) {
            final TextView selected = (TextView) row.getChildAt(pager.getCurrentItem());
            post(() -> smoothScrollTo(selected.getLeft() - (getWidth() - selected.getWidth()) / 2, 0));
        }
    }
}
