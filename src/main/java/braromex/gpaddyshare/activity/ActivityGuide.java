/*
 * Shows a guide screen with three question headings, each paired with a ViewPager whose pages come
 * from a GuidePagerAdapter. onCreate binds the views and compares the stored "language"
 * preference, ignoring case, with the first entry of ShareApplication.languages. A match gives
 * every adapter mode 1, otherwise mode 0, and the third argument picks question 1, 2 or 3. Tapping
 * a heading toggles its pager between GONE and VISIBLE. Pressing Up finishes the activity, and
 * onResume reports a screen view to the analytics Tracker.
 */
package braromex.gpaddyshare.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import braromex.gpaddyshare.adapter.GuidePagerAdapter;
import braromex.gpaddyshare.filetransfer.R;
import braromex.gpaddyshare.util.PreferenceStore;
import braromex.gpaddyshare.main.ShareApplication;

public class ActivityGuide extends AppCompatActivity {
    private Tracker tracker;
    private TextView text1, text2, text3;
    private ViewPager pager1, pager2, pager3;
    private GuidePagerAdapter adapter1, adapter2, adapter3;

    @Nullable
    @Override
    public Intent getSupportParentActivityIntent() {
        // Finishing here closes this screen when Up is pressed; the parent intent is still
        // returned to the framework.
        finish();
        return super.getSupportParentActivityIntent();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        // The tracker is read once here, and onResume relies on it because onCreate always runs
        // first.
        tracker = ((ShareApplication) getApplication()).getTracker();

        pager1 = (ViewPager) findViewById(R.id.pager_question1);
        pager2 = (ViewPager) findViewById(R.id.pager_question2);
        pager3 = (ViewPager) findViewById(R.id.pager_question3);

        text1 = (TextView) findViewById(R.id.text_question1);
        text2 = (TextView) findViewById(R.id.text_question2);
        text3 = (TextView) findViewById(R.id.text_question3);

        // Each pager keeps a different number of pages alive on either side of the current one: 5,
        // 1 and 2.
        pager1.setOffscreenPageLimit(5);
        pager2.setOffscreenPageLimit(1);
        pager3.setOffscreenPageLimit(2);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(com.cocosw.bottomsheet.R.color.color_style_app)));

        // A stored value equal, ignoring case, to languages[0] selects mode 1 for all three
        // adapters; any other value selects mode 0.
        if (PreferenceStore.getString("language", getApplicationContext()).equalsIgnoreCase(ShareApplication.languages[0])) {
            adapter1 = new GuidePagerAdapter(getSupportFragmentManager(), 1, 1);
            adapter2 = new GuidePagerAdapter(getSupportFragmentManager(), 1, 2);
            adapter3 = new GuidePagerAdapter(getSupportFragmentManager(), 1, 3);

            pager1.setAdapter(adapter1);
            pager2.setAdapter(adapter2);
            pager3.setAdapter(adapter3);
        } else {
            adapter1 = new GuidePagerAdapter(getSupportFragmentManager(), 0, 1);
            adapter2 = new GuidePagerAdapter(getSupportFragmentManager(), 0, 2);
            adapter3 = new GuidePagerAdapter(getSupportFragmentManager(), 0, 3);

            pager1.setAdapter(adapter1);
            pager2.setAdapter(adapter2);
            pager3.setAdapter(adapter3);
        }

        text1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only GONE and VISIBLE are toggled; a pager in the INVISIBLE state is left
                // unchanged by a tap.
                if(pager1.getVisibility()==View.GONE){
                    pager1.setVisibility(View.VISIBLE);
                }else if(pager1.getVisibility()==View.VISIBLE){
                    pager1.setVisibility(View.GONE);
                }
            }
        });

        text2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Works the same way as the first heading, for the second pager.
                if(pager2.getVisibility()==View.GONE){
                    pager2.setVisibility(View.VISIBLE);
                }else if(pager2.getVisibility()==View.VISIBLE){
                    pager2.setVisibility(View.GONE);
                }
            }
        });

        text3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Works the same way as the first heading, for the third pager.
                if(pager3.getVisibility()==View.GONE){
                    pager3.setVisibility(View.VISIBLE);
                }else if(pager3.getVisibility()==View.VISIBLE){
                    pager3.setVisibility(View.GONE);
                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Any failure while sending the screen view is caught and ignored, so tracking problems
        // cannot stop the screen from resuming.
        try {
            tracker.setScreenName(this.getClass().getName());
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception e) {
        }
    }
}
