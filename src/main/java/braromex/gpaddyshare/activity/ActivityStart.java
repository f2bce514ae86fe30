/*
 * A three-page ViewPager of IntroFragment pages with one button that either turns the page or, on
 * the last page, leaves for the home screen. The button label follows the selected page.
 */
package braromex.gpaddyshare.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import braromex.gpaddyshare.filetransfer.R;
import braromex.gpaddyshare.fragment.IntroFragment;

/**
 * Launcher screen: the three intro pages, then FunctionActivity opened with a plain intent, so that
 * InitFragment does not take the launch for a shared file.
 */
public class ActivityStart extends AppCompatActivity {
    private ViewPager pager;
    private Button nextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        pager = (ViewPager) findViewById(R.id.pager_intro);
        nextButton = (Button) findViewById(R.id.button_intro_next);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                // Page count; the page listener and the button below treat index 2 as the last
                // page, so they must change with it.
                return 3;
            }

            @Override
            public Fragment getItem(int position) {
                Fragment fragment = new IntroFragment();
                Bundle args = new Bundle();
                // Each page gets its index, 0 to 2, under the "layoutResId" key.
                args.putInt("layoutResId", position);
                fragment.setArguments(args);
                return fragment;
            }
        });
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Fires on swipes as well as button taps, so the label matches however the page
                // was reached.
                nextButton.setText(position == 2 ? "Start" : "Next");
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pages 0 and 1 advance by one; page 2 starts the home screen.
                if (pager.getCurrentItem() < 2) {
                    pager.setCurrentItem(pager.getCurrentItem() + 1);
                } else {
                    // Finishing after the start keeps the intro pages out of the back stack.
                    startActivity(new Intent(ActivityStart.this, FunctionActivity.class));
                    finish();
                }
            }
        });
    }
}
