/*
 * Lets the user share this app over a Wi-Fi access point. onCreate shows a dialog asking whether
 * to share. Confirming applies the share access point profile. A background thread then polls
 * until the access point is up, calls shareApk, and three seconds later fills in the host name,
 * password and download link on the UI thread. Cancelling marks every field unknown and finishes.
 * Both the up button and back turn the access point off if it is on, and onDestroy interrupts a
 * thread that is still waiting.
 */
package braromex.gpaddyshare.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import braromex.gpaddyshare.customizeview.CustomDialog;
import braromex.gpaddyshare.filetransfer.R;
import braromex.gpaddyshare.main.ShareApplication;
import braromex.gpaddyshare.net.ShareController;
import braromex.gpaddyshare.settings.WifiHotspot;
import braromex.gpaddyshare.util.DeviceInfo;
import braromex.gpaddyshare.util.LocalAddress;

import java.util.Timer;
import java.util.TimerTask;

public class ActivityShareApp extends AppCompatActivity {

    private TextView hostNameView;
    private TextView downloadLinkView;
    private TextView passwordView;
    /**
     * Built in onCreate; its hotspot is what the up, back and share paths query and switch.
     */
    private ShareController shareServer;
    /**
     * Null until the share button is clicked. Each click starts a new thread and overwrites this
     * field, so onDestroy interrupts only the latest one.
     */
    private Thread shareThread;

    private Tracker tracker;

    @Override
    @Nullable
    public Intent getSupportParentActivityIntent() {
        // Up navigation turns the share access point off first, then finishes this screen before
        // handing back the parent intent from super.
        if (shareServer.hotspot.isApOn())
            shareServer.hotspot.disableApMode(WifiHotspot.createShareConfig());
        finish();
        return super.getSupportParentActivityIntent();
    }

    @Override
    public void onBackPressed() {
        // Back turns the share access point off too, as the up button does.
        if (shareServer.hotspot.isApOn())
            shareServer.hotspot.disableApMode(WifiHotspot.createShareConfig());
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(com.cocosw.bottomsheet.R.color.color_style_app)));

        setContentView(R.layout.fragment_share_app);
        tracker = ((ShareApplication) getApplication()).getTracker();
        // ShareController is built here, before any click listener that reads shareServer.hotspot
        // can run.
        shareServer = new ShareController(getApplicationContext());
        setTitle(getResources().getString(R.string.title_share_app));
        hostNameView = (TextView) findViewById(R.id.text_host_name);
        downloadLinkView = (TextView) findViewById(R.id.text_link_download);
        passwordView = (TextView) findViewById(R.id.text_password_name);

        // The dialog layout is reused here; its title, message and confirm label are replaced
        // below with the share texts.
        final Dialog dialog = CustomDialog.create(R.layout.dialog_question_clean, this);

        TextView textButtonCancel = (TextView) dialog.findViewById(R.id.text_button_cancel);
        TextView textButtonClean = (TextView) dialog.findViewById(R.id.text_button_clean);
        TextView textWordReport = (TextView) dialog.findViewById(R.id.text_word_report);
        TextView textTitleReport = (TextView) dialog.findViewById(R.id.text_report);

        textTitleReport.setText(getResources().getString(R.string.title_share_this_app));
        textWordReport.setText(getResources().getString(R.string.title_enable_wifi));
        textButtonClean.setText(getResources().getString(R.string.button_share_this_app));

        textButtonClean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // The profile is applied on the main thread before the worker starts, so the loop
                // below only has to wait for the access point to report itself on.
                shareServer.hotspot.applyApProfile(WifiHotspot.createShareConfig());
                shareThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Wait until the access point is up before sharing; onDestroy ends the wait
                        while (!shareServer.hotspot.isApOn()) {
                            try {
                                // Polls every 100 ms. An interrupt arriving during the sleep
                                // returns without sharing, which is how onDestroy abandons a share
                                // that never came up.
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                return;
                            }
                        }
                        shareServer.shareApk();
                        // The Timer runs its task on its own thread 3000 ms after shareApk
                        // returns. That is why the view updates go through runOnUiThread.
                        Timer timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The host name is "Share_" followed by the device tag,
                                        // and the password field is left empty.
                                        hostNameView.setText("Share_" + DeviceInfo.getDeviceTag(ActivityShareApp.this));
                                        passwordView.setText("");
                                        try {
                                            downloadLinkView.setText("http://" + LocalAddress.getAddress().getHostAddress() + ":8338");
                                        } catch (Exception e) {
                                            downloadLinkView.setText(getResources().getString(R.string.unknown));
                                        }
                                    }
                                });
                            }
                        }, 3000);
                    }
                });
                shareThread.start();
            }
        });

        textButtonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel never touches the access point. It only marks the three fields unknown
                // and closes the screen.
                dialog.dismiss();

                hostNameView.setText(getResources().getString(R.string.unknown));
                passwordView.setText(getResources().getString(R.string.unknown));
                downloadLinkView.setText(getResources().getString(R.string.unknown));
                ActivityShareApp.this.finish();
            }
        });
        dialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Any analytics failure is swallowed so it cannot stop the screen from resuming.
            tracker.setScreenName(this.getClass().getName());
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        // This only ends the polling loop. Once the loop has passed, the share and the timer's UI
        // update are not stopped by this call.
        if (shareThread != null)
            shareThread.interrupt();
        super.onDestroy();
    }

}
