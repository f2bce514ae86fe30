// Stand-in for the support-library class android.support.v4.app.FragmentPagerAdapter, built on the platform
// android.app.FragmentManager: each page is a fragment added into the pager (its container) and detached when
// it leaves the pager's offscreen range.
package android.support.v4.app;

import android.view.ViewGroup;

public abstract class FragmentPagerAdapter {
    private final FragmentManager manager;
    private android.app.FragmentTransaction pending;

    public FragmentPagerAdapter(FragmentManager fm) {
        manager = fm;
    }

    public abstract int getCount();

    public abstract Fragment getItem(int position);

    public CharSequence getPageTitle(int position) {
        return null;
    }

    /**
     * The tag always uses the position; the library uses getItemId, which a subclass may override.
     */
    public Object instantiateItem(ViewGroup container, int position) {
        if (pending == null) pending = manager.fm.beginTransaction();
        String tag = "android:switcher:" + container.getId() + ":" + position;
        android.app.Fragment fragment = manager.fm.findFragmentByTag(tag);
        if (fragment != null) {
            pending.attach(fragment);
        } else {
            fragment = getItem(position);
            pending.add(container.getId(), fragment, tag);
        }
        return fragment;
    }

    public void destroyItem(ViewGroup container, int position, Object object) {
        if (pending == null) pending = manager.fm.beginTransaction();
        pending.detach((android.app.Fragment) object);
    }

    public void finishUpdate(ViewGroup container) {
        if (pending != null) {
            pending.commitNowAllowingStateLoss();
            pending = null;
        }
    }
}
