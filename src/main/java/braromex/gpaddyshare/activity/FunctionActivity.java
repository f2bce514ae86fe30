/*
 * Main screen, built on a NavigationLiveo drawer. onInt builds a three-item menu with a settings
 * footer, posts an ongoing notification that reopens this activity, and shows InitFragment. Menu
 * positions 1 and 2 start other activities; every other position replaces the container with a new
 * InitFragment. The ShareController, the command list, the session ids and the history badge count
 * live here and are exposed through getters. Back asks twice before it cancels notifications and
 * ends the process. onDestroy shows a warning while the access point is on.
 */
package braromex.gpaddyshare.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.NotificationCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import br.liveo.Model.HelpLiveo;
import br.liveo.interfaces.OnItemClickListener;
import br.liveo.navigationliveo.NavigationLiveo;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import braromex.gpaddyshare.callback.ItemsCallback;
import braromex.gpaddyshare.filetransfer.R;
import braromex.gpaddyshare.fragment.InitFragment;
import braromex.gpaddyshare.main.ShareApplication;
import braromex.gpaddyshare.model.Command;
import braromex.gpaddyshare.net.ShareController;
import braromex.gpaddyshare.util.BadgeDrawables;
import braromex.gpaddyshare.util.PreferenceStore;

import java.util.ArrayList;
import java.util.List;

public class FunctionActivity extends NavigationLiveo implements OnItemClickListener {

    /**
     * Handed out by reference through getClients. The leave-warning confirm swaps in a new empty
     * list, so callers holding the old list keep the old contents.
     */
    private List<Command> clients;

    /**
     * Set in onCreateOptionsMenu; updateBadgeCount reads it, so badges cannot be updated before
     * the menu exists.
     */
    private MenuItem historyMenuItem;

    /**
     * Last count given to updateBadgeCount, reset to 0 whenever the options menu is created.
     */
    private int badgeCount;

    private InitFragment initFragment;

    private Tracker tracker;

    /**
     * Created in setUpNotification; onDestroy and the exit dialog read its hotspot, so onInt must
     * have run first.
     */
    private ShareController shareServer;

    private HelpLiveo menuModel;

    /**
     * Returned by reference from getSessionIds, so callers add to and read this same list.
     */
    private List<Long> sessionIds;

    @Override
    public void onItemClick(int position) {
        // Positions 1 and 2 only start activities and leave the current fragment in place.
        // Position 0 and any unknown position build a fresh InitFragment.
        Fragment fragment = null;
        FragmentManager fragmentManager = getSupportFragmentManager();

        switch (position) {
            case 0:
                initFragment = new InitFragment();
                fragment = initFragment;
                break;
            case 1:
                startActivity(new Intent(this, ActivityInvite.class));
                break;
            case 2:
                startActivity(new Intent(this, ActivityHistory.class));
                break;
            default:
                initFragment = new InitFragment();
                fragment = initFragment;
                break;
        }

        if (fragment != null) {
            fragmentManager.beginTransaction()
                    .replace(R.id.container, fragment)
                    .commitAllowingStateLoss();
        }

    }

    public void onInt(Bundle bundle) {
        // The saved locale is applied before any menu text below is read from resources.
        ShareApplication.applySavedLocale(getApplicationContext());

        tracker = ((ShareApplication) getApplication()).getTracker();

        setUpNotification();

        menuModel = new HelpLiveo();
        menuModel.add(getString(R.string.home_chat_conversation), R.drawable.ic_home);
        menuModel.add(getString(R.string.share_app), R.drawable.ic_contact);
        menuModel.add(getString(R.string.menu_history_transfer), R.drawable.ic_history);


        with(this)
                .startingPosition(0)
                .addAllHelpItem(menuModel.getHelp())
                .colorItemSelected(R.color.nliveo_blue_colorPrimary)
                .colorNameSubHeader(R.color.nliveo_blue_colorPrimary)
                .footerItem(R.string.settings,
                        R.drawable.ic_setting).setOnClickFooter(settingsClickListener)
                .build();

        // The value is 15 unless getCurrentPosition() returns 2, in which case it is 0.
        setElevationToolBar(getCurrentPosition() != 2 ? 15 : 0);

        // The first InitFragment is placed in the container directly rather than through a drawer
        // click.
        showFragment(0);

        applyStatusBarStyle();
    }

    public void setUpNotification() {
        shareServer = new ShareController(getApplicationContext());
        clients = new ArrayList<Command>();
        sessionIds = new ArrayList<Long>();
        // Stores state 1 when Wi-Fi is enabled and 2 when it is not.
        if (shareServer.hotspot.isWifiEnabled()) {
            PreferenceStore.putInt("state", 1, getApplicationContext());
        } else {
            PreferenceStore.putInt("state", 2, getApplicationContext());
        }
        NotificationManager pNotifyManager = (NotificationManager)
                getSystemService(NOTIFICATION_SERVICE);
        NotificationCompat.Builder localBuilder;
        // The two builders differ only in the small icon: ic_icon_plus from Lollipop on, ic_icon
        // before.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            localBuilder =
                    new NotificationCompat.Builder(this).setContentTitle(getResources().getString(R.string.title_braromex_sender_running)).setContentText(getResources().getString(R.string.title_click_to_open)).setSmallIcon(R.drawable.ic_icon_plus).setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(),
                            R.drawable.ic_launcher_lar)
                    ).setAutoCancel(false).setVisibility(Notification.VISIBILITY_PUBLIC);
        } else
            localBuilder =
                    new NotificationCompat.Builder(this).setContentTitle(getResources().getString(R.string.title_braromex_sender_running)).setContentText(getResources().getString(R.string.title_click_to_open)).setSmallIcon(R.drawable.ic_icon
                    ).setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(),
                            R.drawable.ic_launcher_lar)
                    ).setAutoCancel(false).setVisibility(Notification.VISIBILITY_PUBLIC);

        Intent resultIntent = new Intent(this, FunctionActivity.class);
        // SINGLE_TOP with CLEAR_TOP brings an existing instance of this activity to the front
        // instead of stacking a new one.
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, 0);

        localBuilder.setContentIntent(resultPendingIntent);
        // The notification is keyed by the title string plus id 1, so posting again replaces the
        // previous one.
        pNotifyManager.notify(getResources().getString(R.string.title_braromex_sender_running), 1,
                localBuilder.build());
    }

    public List<Long> getSessionIds() {
        return sessionIds;
    }

    public int getBadgeCount() {
        return badgeCount;
    }

    /**
     * Uses the same position mapping as onItemClick; onInt calls it with 0.
     */
    public void showFragment(int posicao) {
        Fragment fragment = null;
        FragmentManager fragmentManager = getSupportFragmentManager();
        switch (posicao) {
            case 0:
                initFragment = new InitFragment();
                fragment = initFragment;
                break;

            case 1:
                startActivity(new Intent(this, ActivityInvite.class));
                break;
            case 2:
                startActivity(new Intent(this, ActivityHistory.class));
                break;

            default:
                initFragment = new InitFragment();
                fragment = initFragment;
                break;
        }

        if (fragment != null) {
            fragmentManager.beginTransaction()
                    .replace(R.id.container, fragment)
                    .commitAllowingStateLoss();
        }
    }

    public void applyStatusBarStyle() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.color_style_app_status));
        }
    }

    /**
     * May be called from any thread; the count is stored at once, and the icon is redrawn on the
     * UI thread. The history icon must be a LayerDrawable for the cast to work.
     */
    public void updateBadgeCount(final int cnt) {
        badgeCount = cnt;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LayerDrawable icon = (LayerDrawable) historyMenuItem.getIcon();
                BadgeDrawables.setBadgeCount(FunctionActivity.this, icon, cnt);
            }
        });
    }

    public ShareController getShareServer() {
        return shareServer;
    }

    public List<Command> getClients() {
        return clients;
    }

    @Override
    public void onBackPressed() {

        // Exit takes two confirmations. The first cancels every notification, stores state_group
        // as 1 and turns the dialog into a success notice. The second confirmation actually
        // leaves.
        new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText(getResources().getString(R.string.title_leave_app))
                .setContentText("")
                .setCancelText(getResources().getString(cn.pedant.SweetAlert.R.string.dialog_cancel))
                .setConfirmText(getResources().getString(cn.pedant.SweetAlert.R.string.dialog_ok))
                .showCancelButton(true).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sDialog) {
                NotificationManager notifyManager = (NotificationManager)
                        getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
                notifyManager.cancelAll();
                PreferenceStore.putInt("state_group", 1, getApplicationContext());
                sDialog.setTitleText(getResources().getString(R.string.title_notification)).
                        setContentText(getResources().getString(R.string.leaving_app))
                        .setConfirmText(getResources().getString(R.string.snackbar_action_okie))
                        .showCancelButton(false)
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                // The hotspot listener is cleared before finishing, so no callback
                                // reaches the closing activity.
                                shareServer.hotspot.setListener((ItemsCallback) null);
                                sweetAlertDialog.dismiss();
                                FunctionActivity.this.finish();
                                // System.exit ends the whole process, not just this activity.
                                System.exit(0);
                            }
                        })
                        .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);

            }
        }).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        historyMenuItem = menu.findItem(R.id.action_history);

        LayerDrawable icon = (LayerDrawable) historyMenuItem.getIcon();

        // Rebuilding the menu always starts the badge at 0, dropping any earlier count.
        badgeCount = 0;
        BadgeDrawables.setBadgeCount(FunctionActivity.this, icon, badgeCount);

        return true;
    }

    @Override
    protected void onDestroy() {
        // On the main thread runOnUiThread runs the warning at once, before super.onDestroy.
        if (shareServer.hotspot.isApOn())
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new SweetAlertDialog(FunctionActivity.this, SweetAlertDialog.WARNING_TYPE)
                            .setTitleText(getResources().getString(R.string.title_warning_file))
                            .setContentText("")
                            .setCancelText(getResources().getString(R.string.text_button_cancel))
                            .setConfirmText(getResources().getString(cn.pedant.SweetAlert.R.string.dialog_ok))
                            .showCancelButton(true).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            NotificationManager notifyManager = (NotificationManager)
                                    getSystemService(NOTIFICATION_SERVICE);
                            notifyManager.cancelAll();
                            // Confirming the warning empties the command list and cancels every
                            // notification; the access point itself is left as it is.
                            clients = new ArrayList<>();
                            sDialog.setTitleText(getResources().getString(R.string.title_notification)).
                                    setContentText(getResources().getString(R.string.leave_the_room))
                                    .setConfirmText(getResources().getString(R.string.snackbar_action_okie))
                                    .setConfirmClickListener(null)
                                    .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                        }
                    }).show();
                }
            });
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_history) {
            // Opening the history clears its badge first.
            updateBadgeCount(0);
            startActivity(new Intent(this, ActivityHistory.class));
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            tracker.setScreenName(this.getClass().getName());
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception e) {
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outstate) {
        // Instance state is deliberately not saved.
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Opens the settings screen from the drawer footer and closes the drawer.
     */
    private View.OnClickListener settingsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            startActivity(new Intent(getApplicationContext(), ActivitySetting.class));
            closeDrawer();
        }
    };
}
