// Stand-in for the support-library class android.support.v4.view.ViewPager, built on the platform LinearLayout:
// a PagerTabStrip child sits on top, the adapter's pages (fragment views) are children below it and only the
// current page is visible, from the time the pager is attached to a window. Pages within the offscreen limit of
// the current one are kept, the others detached.
// No swiping: the page changes on setCurrentItem (a tap on a PagerTabStrip title).
package android.support.v4.view;

import android.content.Context;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class ViewPager extends LinearLayout {
    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    private final List<OnPageChangeListener> listeners = new ArrayList<>();
    FragmentPagerAdapter adapter;
    private Object[] pages = new Object[0];
    private int current;
    private int limit = 1;
    private PagerTabStrip strip;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setAdapter(FragmentPagerAdapter adapter) {
        if (getId() == NO_ID) setId(generateViewId());
        this.adapter = adapter;
        pages = new Object[adapter.getCount()];
        current = 0;
        populate();
    }

    public void setOffscreenPageLimit(int limit) {
        this.limit = Math.max(1, limit);
        populate();
    }

    public int getCurrentItem() {
        return current;
    }

    public void setCurrentItem(int item) {
        // An index out of range is ignored here; the library clamps it to the first or last page.
        if (item == current || item < 0 || item >= pages.length) return;
        current = item;
        populate();
        // Only onPageSelected is called; the library also reports scroll offsets and scroll
        // states.
        for (OnPageChangeListener l : new ArrayList<>(listeners)) l.onPageSelected(item);
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        listeners.add(listener);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        populate();
    }

    // Pages are made once the pager is in a window, as the real one makes them at its first layout.
    private void populate() {
        if (adapter == null || !isAttachedToWindow()) return;
        for (int i = 0; i < pages.length; i++) {
            boolean keep = Math.abs(i - current) <= limit;
            if (keep && pages[i] == null) {
                pages[i] = adapter.instantiateItem(this, i);
            } else if (!keep && pages[i] != null) {
                adapter.destroyItem(this, i, pages[i]);
                pages[i] = null;
            }
        }
        adapter.finishUpdate(this);
        showCurrent();
    }

    private void showCurrent() {
        for (int i = 0; i < pages.length; i++) {
            View v = pages[i] == null ? null : ((android.app.Fragment) pages[i]).getView();
            if (v != null) v.setVisibility(i == current ? VISIBLE : GONE);
        }
        if (strip != null) strip.update(this);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (child instanceof PagerTabStrip) strip = (PagerTabStrip) child;
        showCurrent();
    }
}
