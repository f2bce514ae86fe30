/*
 * Hosts the backup flow, swapping its fragments one at a time into frame_container through the
 * FragmentHost methods. On creation it stops any running file receiver, builds a BackupManager and
 * asks for contacts, call log and SMS permissions, all under request code 1. Up navigation resets
 * the manager's counters. From the action fragment it then finishes; from any other fragment it
 * turns the access point off and shows the stored action fragment again. On destroy it calls
 * ShareHelper.restoreDefaultPackage when ShareHelper reports this app's package as the default.
 */
package braromex.gpaddyshare.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import braromex.gpaddyshare.backup.BackupManager;
import braromex.gpaddyshare.filetransfer.R;
import braromex.gpaddyshare.fragment.ActionFragment;
import braromex.gpaddyshare.fragment.BackupFragment;
import braromex.gpaddyshare.fragment.ProgressFragment;
import braromex.gpaddyshare.fragment.ScanFragment;
import braromex.gpaddyshare.fragment.WaitingFragment;
import braromex.gpaddyshare.main.ShareApplication;
import braromex.gpaddyshare.net.ShareController;
import braromex.gpaddyshare.settings.WifiHotspot;
import braromex.gpaddyshare.util.ShareHelper;

public class BackupActivity extends AppCompatActivity implements FragmentHost {
    /**
     * Created in setUpBackup; both branches of up navigation reset its counters.
     */
    private BackupManager backupHelper;
    /**
     * Stores the last fragment passed to showActionFragment. Up navigation from a later fragment
     * shows it again, so it must have been set before any other fragment is shown.
     */
    private ActionFragment actionFragment;
    private Tracker tracker;
    /**
     * Set from the first entry of the permission result for request code 1.
     */
    private boolean permissionGranted;

    /**
     * Stops any file receiver that is running before a new BackupManager is created, so the two do
     * not run at once.
     */
    public void setUpBackup() {

        if (ShareApplication.fileReceiver != null)
            ShareApplication.fileReceiver.stopListening();
        backupHelper = new BackupManager(this);
        // Permissions are asked for only after the manager exists, so a grant callback always
        // finds backupHelper set.
        requestContactsPermissions();
    }

    @Override
    public void showActionFragment(ActionFragment fragment) {
        this.actionFragment = fragment;
        // The fragment is remembered before the swap so that up navigation can come back to it
        // later.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // Replace whatever is in the fragment container with this fragment
        transaction.replace(R.id.frame_container, fragment);

        // Commit the transaction
        transaction.commit();
    }

    @Override
    public void showBackupFragment(BackupFragment fragment) {
        // Every show method replaces the single container, so only one flow fragment is visible at
        // a time. commit() is asynchronous; only showProgressFragment forces the swap to happen at
        // once.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // Replace whatever is in the fragment container with this fragment
        transaction.replace(R.id.frame_container, fragment);

        // Commit the transaction
        transaction.commit();
    }

    @Override
    public void showProgressFragment(ProgressFragment progressFragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // Replace whatever is in the fragment container with this fragment
        transaction.replace(R.id.frame_container, progressFragment);

        // Commit the transaction
        transaction.commit();
        // attached at once: the transfer threads report progress to it straight away
        getFragmentManager().executePendingTransactions();
    }

    @Override
    public void showScanFragment(ScanFragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // Replace whatever is in the fragment container with this fragment
        transaction.replace(R.id.frame_container, fragment);

        // Commit the transaction
        transaction.commit();
    }

    @Override
    public void showWaitingFragment(WaitingFragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // Replace whatever is in the fragment container with this fragment
        transaction.replace(R.id.frame_container, fragment);

        // Commit the transaction
        transaction.commit();
    }

    public void requestContactsPermissions() {
        // Before API 23 permissions are granted at install, so nothing is requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // If READ_CONTACTS is already granted, no request is made, even for the call log or
            // SMS permissions.
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                // No rationale for contacts (a first request, for example) asks for all five
                // permissions together.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.READ_CONTACTS)) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.READ_CALL_LOG)) {
                        // With rationales due for both contacts and the call log, only READ_SMS is
                        // requested, and only if no rationale is due for it either. Otherwise
                        // nothing is requested.
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(
                                this, Manifest.permission.READ_SMS)) {
                            ActivityCompat.requestPermissions(this,
                                    new String[]{Manifest.permission.READ_SMS},
                                    1);
                        }
                    } else {
                        // With a rationale due for contacts but not for the call log, the call log
                        // read and write permissions and READ_SMS are requested.
                        ActivityCompat.requestPermissions(
                                this,
                                new String[]{Manifest.permission.READ_CALL_LOG,
                                        Manifest.permission.WRITE_CALL_LOG,
                                        Manifest.permission.READ_SMS}, 1
                        );
                    }
                } else {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.READ_CONTACTS,
                                    Manifest.permission.WRITE_CONTACTS,
                                    Manifest.permission.READ_CALL_LOG,
                                    Manifest.permission.WRITE_CALL_LOG,
                                    Manifest.permission.READ_SMS}, 1);
                }
            }
        }
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    @Nullable
    public Intent getSupportParentActivityIntent() {
        // The first fragment in the support manager decides the branch. The list must hold at
        // least one fragment, or get(0) throws.
        if (getSupportFragmentManager().getFragments().get(0) instanceof ActionFragment) {
            backupHelper.resetCounters();
            finish();
        } else {
            backupHelper.resetCounters();
            // Here the hotspot is reached through the class, not through an instance.
            ShareController.hotspot.disableApMode(WifiHotspot.createGpConfig());
            // Instead of finishing, the flow steps back to the stored action fragment; super's
            // parent intent is still returned.
            showActionFragment(actionFragment);
        }
        return super.getSupportParentActivityIntent();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(com.cocosw.bottomsheet.R.color.color_style_app)));
        setContentView(R.layout.activity_backup);
        // The tracker is fetched here; onResume runs after onCreate, so it reads a set tracker.
        setUpBackup();
        tracker = ((ShareApplication) getApplication()).getTracker();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Case is ignored when comparing with the package that ShareHelper reports as default;
        // restore runs only when the two match.
        String myPackageName = getApplicationContext().getPackageName();
        String defaultPackage = ShareHelper.getDefaultPackage(this);

        if (myPackageName.equalsIgnoreCase(defaultPackage)) {
            ShareHelper.restoreDefaultPackage(this, myPackageName);

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only request code 1 is handled; results for any other code are ignored.
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    permissionGranted = true;

                } else {
                    permissionGranted = false;
                }
                return;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Analytics errors are swallowed so that resuming cannot fail on them.
            tracker.setScreenName(this.getClass().getName());
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception e) {
        }
    }

}
