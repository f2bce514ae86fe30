package braromex.gpaddyshare.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import braromex.gpaddyshare.fragment.FragmentGuide;

/**
 * Guide pages are built from a position, a page type and a country code.
 */
public class GuidePagerAdapter extends FragmentPagerAdapter {

    private int countryCode;
    private int pageType;

    public GuidePagerAdapter(FragmentManager fm, int countryCode, int pageType) {
        super(fm);
        this.countryCode = countryCode;
        this.pageType = pageType;
    }

    // The number of guide pages depends on the page type
    @Override
    public int getCount() {
        if (this.pageType == 2) {
            return 1;
        }else if (this.pageType == 1) {
            // Type 1 has five pages, type 3 has two and type 2 has one; any other type has no
            // pages.
            return 5;
        }else if (this.pageType == 3) {
            return 2;
        }
        return 0;
    }

    @Override
    public Fragment getItem(int position) {
        return FragmentGuide.newInstance(position, this.pageType, this.countryCode);
    }
}
