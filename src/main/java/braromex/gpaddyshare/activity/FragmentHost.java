/*
 * Contract between the backup flow's fragments and their host: one method to put each kind of
 * fragment on screen, plus access to the host as an Activity.
 */
package braromex.gpaddyshare.activity;

import android.app.Activity;

import braromex.gpaddyshare.fragment.ActionFragment;
import braromex.gpaddyshare.fragment.BackupFragment;
import braromex.gpaddyshare.fragment.ProgressFragment;
import braromex.gpaddyshare.fragment.ScanFragment;
import braromex.gpaddyshare.fragment.WaitingFragment;

public interface FragmentHost {

    public void showActionFragment(ActionFragment view);

    public void showBackupFragment(BackupFragment backupFragment);

    public void showProgressFragment(ProgressFragment progressFragment);

    public void showScanFragment(ScanFragment scanFragment);

    public void showWaitingFragment(WaitingFragment waitingFragment);

    /**
     * BackupActivity returns itself here, giving fragments an Activity to work with.
     */
    public Activity getActivity();
}
