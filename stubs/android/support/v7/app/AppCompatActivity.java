// Stand-in for the support-library class android.support.v7.app.AppCompatActivity, built on the platform Activity:
// its ActionBar, its FragmentManager (wrapped), and up navigation to getSupportParentActivityIntent().
package android.support.v7.app;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.view.MenuItem;

public class AppCompatActivity extends Activity {
    public ActionBar getSupportActionBar() {
        return getActionBar();
    }

    public FragmentManager getSupportFragmentManager() {
        return new FragmentManager(getFragmentManager());
    }

    public Intent getSupportParentActivityIntent() {
        return getParentActivityIntent();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            Intent upIntent = getSupportParentActivityIntent();
            // This always starts the parent in the current task; the support library rebuilds the
            // task stack when going up would leave the task.
            if (upIntent != null) {
                startActivity(upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                finish();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
