/*
 * Sets up the action bar with an Up button, the app colour and a title, then places InviteFragment
 * over the whole content area without a layout of its own.
 */
package braromex.gpaddyshare.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import braromex.gpaddyshare.filetransfer.R;
import braromex.gpaddyshare.fragment.InviteFragment;

/**
 * Hosts InviteFragment, whose choices share this app over Wi-Fi, Bluetooth or the system share
 * sheet.
 */
public class ActivityInvite extends AppCompatActivity {

    @Nullable
    @Override
    public Intent getSupportParentActivityIntent() {
        // Finishes this screen when Up asks for its parent, then returns the parent intent the
        // superclass finds.
        finish();
        return super.getSupportParentActivityIntent();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(com.cocosw.bottomsheet.R.color.color_style_app)));
        setTitle(getResources().getString(R.string.share_app));
        // Using replace rather than add leaves one fragment in the content area even when the
        // activity is recreated.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new InviteFragment()).commit();
    }
}
