// Stand-in for the support-library class android.support.v4.app.FragmentManager, built on the platform
// android.app.FragmentManager it wraps.
package android.support.v4.app;

import java.util.List;

public class FragmentManager {
    final android.app.FragmentManager fm;

    public FragmentManager(android.app.FragmentManager fm) {
        this.fm = fm;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(fm.beginTransaction());
    }

    public List<android.app.Fragment> getFragments() {
        return fm.getFragments();
    }
}
