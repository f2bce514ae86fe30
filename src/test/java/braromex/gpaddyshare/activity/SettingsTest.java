/*
 * Checks that the language picked in settings is saved and decides which pictures the guide shows.
 * chooseLanguageAndOpenGuide clicks a language button, follows the guide link and builds the
 * started guide, and pictures reads back the drawable each image page was decoded from. The test
 * opens the guide in "en", toggles question sections, then picks "vi" and checks again, also after
 * a recreate.
 */
package braromex.gpaddyshare.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import braromex.gpaddyshare.filetransfer.R;
import braromex.gpaddyshare.util.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private ActivityGuide chooseLanguageAndOpenGuide(int choice) {
        ActivitySetting settings = Robolectric.buildActivity(ActivitySetting.class).setup().get();
        RadioGroup languages = settings.findViewById(R.id.group_language);
        // Exactly two language buttons exist; choice 0 saves "vi" and choice 1 saves "en", as the
        // test asserts.
        assertEquals(2, languages.getChildCount());
        languages.getChildAt(choice).performClick();
        assertTrue(((RadioButton) languages.getChildAt(choice)).isChecked());
        settings.findViewById(R.id.text_guide).performClick();
        Intent guide = shadowOf(settings).getNextStartedActivity();
        assertEquals(ActivityGuide.class.getName(), guide.getComponent().getClassName());
        return Robolectric.buildActivity(ActivityGuide.class, guide).setup().get();
    }

    private static List<Integer> pictures(ViewPager pager) {
        List<Integer> ids = new ArrayList<>();
        // Only ImageView children count, in child order; each drawable must be a BitmapDrawable,
        // and its shadow gives the resource it was decoded from.
        for (int i = 0; i < pager.getChildCount(); i++)
            if (pager.getChildAt(i) instanceof ImageView)
                ids.add(shadowOf(((BitmapDrawable) ((ImageView) pager.getChildAt(i)).getDrawable()).getBitmap()).getCreatedFromResId());
        return ids;
    }

    @Test
    public void languageIsSavedAndGuideShowsItsPictures() {
        ActivityGuide guide = chooseLanguageAndOpenGuide(1);
        assertEquals("en", PreferenceStore.getString("language", guide));
        // The guide's resources use the chosen locale, not just the stored preference.
        assertEquals("en", guide.getResources().getConfiguration().getLocales().get(0).getLanguage());
        ViewPager pager1 = guide.findViewById(R.id.pager_question1), pager3 = guide.findViewById(R.id.pager_question3);
        // Each question section starts hidden, and every tap on its title toggles its pager.
        assertEquals(View.GONE, pager1.getVisibility());
        guide.findViewById(R.id.text_question1).performClick();
        assertEquals(View.VISIBLE, pager1.getVisibility());
        assertEquals(List.of(R.drawable.ic_question_1_1_en, R.drawable.ic_question_1_2_en, R.drawable.ic_question_1_3_en,
                R.drawable.ic_question_1_4_en, R.drawable.ic_question_1_5_en), pictures(pager1));
        guide.findViewById(R.id.text_question1).performClick();
        assertEquals(View.GONE, pager1.getVisibility());
        guide.findViewById(R.id.text_question3).performClick();
        assertEquals(View.VISIBLE, pager3.getVisibility());
        assertEquals(List.of(R.drawable.ic_question3_1_en, R.drawable.ic_question3_2_en), pictures(pager3));

        // Choosing again replaces the saved language; question 2 has a single "vi" picture.
        guide = chooseLanguageAndOpenGuide(0);
        assertEquals("vi", PreferenceStore.getString("language", guide));
        assertEquals(List.of(R.drawable.ic_question_2_vi), pictures(guide.findViewById(R.id.pager_question2)));
        // turned: the pages are made again together and each keeps its own picture
        guide = Robolectric.buildActivity(ActivityGuide.class, guide.getIntent()).setup().recreate().get();
        assertEquals(List.of(R.drawable.ic_question_1_1_vi, R.drawable.ic_question_1_2_vi, R.drawable.ic_question_1_3_vi,
                R.drawable.ic_question_1_4_vi, R.drawable.ic_question_1_5_vi), pictures(guide.findViewById(R.id.pager_question1)));
    }
}
