/*
 * Shows the host name, a fixed password text and a download link for sharing the app over this
 * device's access point. If ShareController.hotspot reports the access point on, onCreateView
 * fills the three texts at once; otherwise it shows a dialog. Accepting applies the profile from
 * WifiHotspot.createGpConfig() and starts a thread that waits for the access point, calls the
 * activity's share server, then fills the texts on the UI thread. Cancelling sets the texts to the
 * unknown string and asks the activity for fragment 0. onDestroyView interrupts that thread.
 */
package braromex.gpaddyshare.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import braromex.gpaddyshare.activity.FunctionActivity;
import braromex.gpaddyshare.customizeview.CustomDialog;
import braromex.gpaddyshare.filetransfer.R;
import braromex.gpaddyshare.net.ShareController;
import braromex.gpaddyshare.settings.WifiHotspot;
import braromex.gpaddyshare.util.DeviceInfo;
import braromex.gpaddyshare.util.LocalAddress;

public class ShareAppFragment extends Fragment {

    private FunctionActivity activity;
    private TextView passwordText;
    private TextView hostNameText;
    private TextView linkText;
    private Thread shareThread;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_share_app, container, false);
        // The host activity must be a FunctionActivity or this cast throws ClassCastException; it
        // supplies the title, the share server and showFragment.
        activity = (FunctionActivity)getActivity();
        activity.setTitle(getResources().getString(R.string.title_share_app));

        hostNameText = (TextView)view.findViewById(R.id.text_host_name);
        linkText = (TextView)view.findViewById(R.id.text_link_download);
        passwordText = (TextView) view.findViewById(R.id.text_password_name);

        if (!ShareController.hotspot.isApOn()) {
            // Reuses the dialog_question_clean layout and replaces its title, message and confirm
            // label with share texts.
            final Dialog dialog = CustomDialog.create(R.layout.dialog_question_clean, activity);
            TextView buttonCancel = (TextView) dialog.findViewById(R.id.text_button_cancel);
            final TextView buttonClean = (TextView) dialog.findViewById(R.id.text_button_clean);
            TextView titleNote =(TextView) dialog.findViewById(R.id.text_report);
            TextView textReport = (TextView) dialog.findViewById(R.id.text_word_report);

            titleNote.setText(getResources().getString(R.string.title_share_this_app));
            textReport.setText(getResources().getString(R.string.title_enable_wifi));
            buttonClean.setText(getResources().getString(R.string.button_share_this_app));

            buttonClean.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    ShareController.hotspot.applyApProfile(WifiHotspot.createGpConfig());

                    // Kept in a field so onDestroyView can interrupt it; it stays null when the
                    // user cancels or the access point was already on.
                    shareThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Checks every 100 ms until the access point reports on; an interrupt
                            // from onDestroyView ends the wait.
                            while (true) {
                                if (ShareController.hotspot.isApOn()) {
                                    break;
                                }

                                try {
                                    Thread.sleep(100);
                                } catch (InterruptedException e) {
                                    return;
                                }
                            }

                            // Runs on this worker thread and only after the access point reports
                            // on; an interrupted wait returns before reaching it.
                            activity.getShareServer().shareApk();
                            // TextViews may only be changed on the UI thread, so the three texts
                            // are posted there.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hostNameText.setText("GP@" + DeviceInfo.getBrandProduct());
                                    passwordText.setText("ExampleSender");
                                    // The link joins the device's local address with port 8338, in
                                    // the same form as the branch below.
                                    linkText.setText("http://" + LocalAddress.getAddress().getHostAddress() + ":8338");
                                }
                            });
                        }
                    });
                    shareThread.start();
                }
            });
            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                    hostNameText.setText(activity.getResources().getString(R.string.unknown));
                    passwordText.setText(activity.getResources().getString(R.string.unknown));
                    linkText.setText(activity.getResources().getString(R.string.unknown));
                    // Leaves this screen by asking the activity for fragment 0 after the texts are
                    // reset.
                    activity.showFragment(0);
                }
            });
            dialog.show();
        }
        else {
            hostNameText.setText("GP@" + DeviceInfo.getBrandProduct());
            passwordText.setText("ExampleSender");
            linkText.setText("http://" + LocalAddress.getAddress().getHostAddress() + ":8338");
        }


        return view;
    }

    @Override
    public void onDestroyView() {
        // Null unless the user accepted the dialog; interrupting ends a thread still sleeping in
        // its poll loop.
        if (shareThread != null)
            shareThread.interrupt();
        super.onDestroyView();
    }

}
