/*
 * Builds one radio button per language code at runtime and checks the one matching the saved
 * preference; a tap saves that code and applies it to the application's resources. Two text views
 * open the guide and backup screens.
 */
package braromex.gpaddyshare.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import braromex.gpaddyshare.filetransfer.R;
import braromex.gpaddyshare.main.ShareApplication;
import braromex.gpaddyshare.util.PreferenceStore;

import java.util.Locale;

/**
 * Settings: the "language" preference, one of ShareApplication.languages, and the ways to the guide and the backup.
 */
public class ActivitySetting extends AppCompatActivity {

    @Nullable
    @Override
    public Intent getSupportParentActivityIntent() {
        finish();
        return super.getSupportParentActivityIntent();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(com.cocosw.bottomsheet.R.color.color_style_app)));
        setContentView(R.layout.activity_setting);
        setTitle(getResources().getString(R.string.settings));

        RadioGroup languageGroup = (RadioGroup) findViewById(R.id.group_language);
        // Empty when no language was saved, and then no button starts checked.
        String current = PreferenceStore.getString("language", getApplicationContext());
        for (final String language : ShareApplication.languages) {
            RadioButton button = new RadioButton(this);
            // Labels each code in its own language through the Locale display name, for example
            // "en" as "English".
            button.setText(new Locale(language).getDisplayLanguage(new Locale(language)));
            languageGroup.addView(button);
            // Matching ignores case, so a saved "EN" still checks the "en" button.
            button.setChecked(language.equalsIgnoreCase(current));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The final loop variable lets each listener save its own code; the preference
                    // is written before applySavedLocale reads it back.
                    PreferenceStore.putString("language", language, getApplicationContext());
                    // Reads the value just saved, so this call must follow the putString above.
                    ShareApplication.applySavedLocale(getApplicationContext());
                }
            });
        }
        findViewById(R.id.text_guide).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ActivitySetting.this, ActivityGuide.class));
            }
        });
        findViewById(R.id.text_backup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ActivitySetting.this, BackupActivity.class));
            }
        });
    }
}
