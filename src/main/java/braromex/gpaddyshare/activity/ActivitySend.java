/*
 * Drives the send screen of a peer-to-peer file sharing app: the device either hosts a group by
 * turning on a hotspot, or joins another device's group picked from a scan dialog, then sends
 * files to group members and shows incoming files in a receive dialog. onCreate calls initViews,
 * which reads the launch extras and calls setupScreen; that wires the pager, the wait, scan and
 * receive dialogs and the listeners, then after a 3-second loading dialog either opens the scan
 * dialog or calls createGroup. Sends flow from addAll into transferFiles, which spreads SendTasks
 * over a thread pool, while received items reach transferListener and land in the static fileList
 * on the UI thread. The stored "state_group" preference (2 while in a group, 1 after leaving)
 * decides whether back and Up open the leave dialog, and dataChanged feeds a five-minute idle
 * check that can shut the hotspot and end the process.
 */
package braromex.gpaddyshare.activity;

import android.app.Dialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.cocosw.bottomsheet.BottomSheet;
import com.victor.loading.rotate.RotateLoading;

import braromex.gpaddyshare.adapter.MainPagerAdapter;
import braromex.gpaddyshare.adapter.ReceiverAdapter;
import braromex.gpaddyshare.callback.ActionCallback;
import braromex.gpaddyshare.callback.ItemsCallback;
import braromex.gpaddyshare.callback.LoadCallback;
import braromex.gpaddyshare.callback.RecordCallback;
import braromex.gpaddyshare.callback.SelectionCallback;
import braromex.gpaddyshare.callback.ShareCallback;
import braromex.gpaddyshare.callback.TransferCallback;
import braromex.gpaddyshare.filetransfer.R;
import braromex.gpaddyshare.model.Command;
import braromex.gpaddyshare.model.FileItem;
import braromex.gpaddyshare.net.ConnectThread;
import braromex.gpaddyshare.net.ListRequestThread;
import braromex.gpaddyshare.net.ReceiveThread;
import braromex.gpaddyshare.net.SendTask;
import braromex.gpaddyshare.net.ShareController;
import braromex.gpaddyshare.main.ShareApplication;
import braromex.gpaddyshare.settings.WifiHotspot;
import braromex.gpaddyshare.util.BadgeDrawables;
import braromex.gpaddyshare.util.DeviceInfo;
import braromex.gpaddyshare.util.LocalAddress;
import braromex.gpaddyshare.util.PreferenceStore;
import braromex.gpaddyshare.util.StorageHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Stack;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Registered as the pager adapter's listener in setupScreen, so the ShareCallback overrides here
 * (add, addAll, begin, end, getGroupName) are how the pager pages reach the send flow and the
 * group name.
 */
public class ActivitySend extends AppCompatActivity implements ShareCallback {
    /**
     * Built lazily by the first transfer callback that reaches the UI, and it wraps fileList
     * itself, so later callbacks only mutate fileList and call notifyDataSetChanged.
     */
    private ReceiverAdapter fileAdapter;
    /**
     * This and statusImage live inside waitDialog, not the activity layout; createGroup hides the
     * image and uses the text for progress messages.
     */
    private TextView statusText;
    private ImageView statusImage;
    private ViewPager viewPager;
    private PagerTabStrip pagerTabStrip;
    private MainPagerAdapter pagerAdapter;
    /**
     * Bottom sheet built in initControllers offering join, create, guide and leave; the fab, the
     * create-group area of the scan dialog and addAll without a group all open it.
     */
    private BottomSheet actionSheet;
    private FloatingActionButton fab;
    private RotateLoading loadingView;
    private RelativeLayout inviteLayout;
    private RelativeLayout createGroupLayout;
    private TextView recommendText;

    /**
     * Replaced on every transferFiles call; a pool still running from an earlier call is stopped
     * with shutdownNow first.
     */
    private ExecutorService transferPool;

    /**
     * Current group: peers that joined this host, or the host this device joined. Static, so it is
     * shared by every instance in the process; setupScreen, createGroup and leaveGroup replace it
     * with a new empty list rather than clearing it.
     */
    private static List<Command> groupMembers;
    private ItemsCallback deviceListener;
    private static boolean screenReady;
    /**
     * Name passed to pagerAdapter.showGroupName and returned by getGroupName; empty until a join
     * succeeds or refreshGroupView runs.
     */
    private String currentName;

    /**
     * Set true by every transfer callback and group membership change; the idle task started by
     * startUpdateTimer reads and clears it every five minutes.
     */
    private boolean dataChanged;

    private boolean ready;

    /**
     * Path or file URL from the "quick_url" launch extra, sent once to the host right after a join
     * succeeds and then set to an empty string.
     */
    private String quickUrl;

    /**
     * Static, so it counts setupScreen calls across all instances in the process, not per
     * activity.
     */
    private static int launchCount = 0;

    /**
     * Host whose hotspot this device joined; null while hosting or before any join, which is how
     * addAll tells the host path from the client path.
     */
    private Command selectedPeer;
    /**
     * Last join or reject command built; its IP and phone name describe this device to the peer.
     */
    private Command requestInfo;

    List<Stack<Command>> groupStacks = new ArrayList<>();

    private MenuItem historyItem;
    /**
     * Number shown on the history menu badge; only updateBadge and onCreateOptionsMenu write it.
     */
    private int historyCount;

    private RecordCallback transferListener;

    /**
     * Created fresh in each setupScreen call; its hotspot field is queried throughout for access
     * point state, the local IP and Wi-Fi control.
     */
    private ShareController networkManager;

    private ListView fileListView;

    /**
     * Latest scan result. updateDeviceViews stores each device's index here as a string tag on its
     * slot image, and joinGroup maps the tag back to a device through this list.
     */
    private List<Command> devices;

    /**
     * Compared only by size with the device count in updateDeviceViews, to decide whether every
     * slot is hidden before refilling.
     */
    private List<String> knownDeviceIds;

    /**
     * Parallel lists of the nine scan slots: index j of deviceImages and deviceLabels refers to
     * the same slot, filled in the order set in setupScreen.
     */
    private List<TextView> deviceLabels;
    private List<ImageView> deviceImages;

    //Wait Dialog
    private Dialog waitDialog;

    /**
     * Passed to startCommandServer when hosting; its select and deselect callbacks keep
     * groupMembers in step with devices joining or leaving.
     */
    private SelectionCallback groupListener;

    //Scan Dialog
    private Dialog scanDialog;
    /**
     * Nine fixed peer slots in the scan dialog, each paired with the name label of the same
     * number.
     */
    private ImageView deviceImage1, deviceImage2, deviceImage3, deviceImage4, deviceImage5, deviceImage6, deviceImage7,
            deviceImage8, deviceImage9;
    private TextView deviceName1,deviceName2,deviceName3,deviceName4,deviceName5,deviceName6,deviceName7,
            deviceName8,deviceName9;

    //Receive file dialog
    private Dialog receiveFileDialog;

    /**
     * Static list of received items shown in the receive dialog, newest start time first after
     * each onStart; initControllers recreates it empty, so a new instance starts with an empty
     * list.
     */
    private static List<braromex.gpaddyshare.file.FileItem> fileList;

    /**
     * Cancel button of the receive dialog; it closes both dialogs and every open receive client.
     */
    private Button cancelButton;


    /**
     * Reads the launch extras and picks the start mode: "status" 2 hosts a group, and any other
     * value, including a missing extra read as 0, opens the join scan. If reading throws, quickUrl
     * becomes an empty string and state keeps any value read before the failure.
     */
    public void initViews() {
        viewPager = (ViewPager) findViewById(R.id.sender_pager);
        pagerTabStrip = (PagerTabStrip) findViewById(R.id.sender_tabstrip);
        fab = (FloatingActionButton) findViewById(R.id.button_control);
        screenReady = false;
        Intent mIntent = getIntent();
        int state = 0;
        try {
            state = mIntent.getIntExtra("status", 0);
            quickUrl = mIntent.getStringExtra("quick_url");
        }catch (Exception e) {
            quickUrl = "";
        }
        // For example, status 2 calls setupScreen(2), which ends in createGroup; status 5 or no
        // extra calls setupScreen(1), which ends in showJoinDialog.
        if (state == 2) {
            setupScreen(2);
        } else {
            setupScreen(1);
        }
    }

    /**
     * Builds everything the screen needs, in order: controller, pager, the three dialogs, the
     * device listener and the transfer listener, then starts a 3-second loading delay.
     * initControllers and setupClickListeners run at the end of this call, before the delay ends,
     * so the action sheet, groupListener and click handlers exist by the time onFinish calls
     * showJoinDialog or createGroup.
     */
    public void setupScreen(final int state) {
        // The "initial" preference is written only while it is unset and only from the second
        // setupScreen call in the process onward: the first call leaves it empty, and a second
        // call stores it.
        String value = PreferenceStore.getString("initial",ActivitySend.this);
        launchCount++;
        if (value == null || value.length() == 0) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            layoutParams.setMargins(100, 0, 30, 10);
            if (launchCount >= 2) {
                PreferenceStore.putString("initial", "initial", ActivitySend.this);
            }
        }
        //Init Controller.
        networkManager = new ShareController(getApplicationContext());
        // New empty group list for this screen; the static field drops any members left from an
        // earlier instance.
        groupMembers = new ArrayList<>();
        pagerAdapter = new MainPagerAdapter(this.getSupportFragmentManager(), this);
        pagerAdapter.setListener(this);
        viewPager.setAdapter(pagerAdapter);
        // Keeps up to 7 pages on each side alive so that showGroupName reaches pages that are not
        // visible.
        viewPager.setOffscreenPageLimit(7);
        // The adapter's position starts at 0, and onPageSelected keeps it matched with the visible
        // page.
        pagerAdapter.setPosition(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                pagerAdapter.setPosition(viewPager.getCurrentItem());
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // requestFeature has to come before setContentView on the dialog's window, or the window
        // rejects it; the receive and scan dialogs below keep the same order.
        waitDialog = new Dialog(this);
        waitDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        waitDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        waitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        waitDialog.setContentView(R.layout.dialog_receive2);
        // The wait dialog's status views are kept as fields so createGroup can update them while
        // the dialog is shown.
        statusImage = (ImageView) waitDialog.findViewById(R.id.image_staus);
        statusText = (TextView) waitDialog.findViewById(R.id.text_status);
        inviteLayout = (RelativeLayout) waitDialog.findViewById(R.id.layout_share_this_app);
        //receiver
        receiveFileDialog = new Dialog(this);
        receiveFileDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        receiveFileDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        receiveFileDialog.setContentView(R.layout.dialog_receiver_file);
        // The receive dialog's list shows fileList; setupClickListeners makes its rows open the
        // tapped file.
        fileListView = (ListView) receiveFileDialog.findViewById(R.id.listview_receiver_file);
        cancelButton = (Button) receiveFileDialog.findViewById(R.id.button_cancel);
        //Scan Dialog
        scanDialog = new Dialog(this);
        scanDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        scanDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        scanDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        scanDialog.setContentView(R.layout.dialog_scan);
        createGroupLayout = (RelativeLayout)scanDialog.findViewById(R.id.layout_create_group);
        recommendText = (TextView)scanDialog.findViewById(R.id.text_status_recommend_scan);
        deviceImage1 = (ImageView)scanDialog.findViewById(R.id.device_phone1);
        deviceImage2 = (ImageView)scanDialog.findViewById(R.id.device_phone2);
        deviceImage3 = (ImageView)scanDialog.findViewById(R.id.device_phone3);
        deviceImage4 = (ImageView)scanDialog.findViewById(R.id.device_phone4);
        deviceImage5 = (ImageView)scanDialog.findViewById(R.id.device_phone5);
        deviceImage6 = (ImageView)scanDialog.findViewById(R.id.device_phone6);
        deviceImage7 = (ImageView)scanDialog.findViewById(R.id.device_phone7);
        deviceImage8 = (ImageView)scanDialog.findViewById(R.id.device_phone8);
        deviceImage9 = (ImageView)scanDialog.findViewById(R.id.device_phone9);

        deviceName1 = (TextView)scanDialog.findViewById(R.id.textview_name1);
        deviceName2 = (TextView)scanDialog.findViewById(R.id.textview_name2);
        deviceName3 = (TextView)scanDialog.findViewById(R.id.textview_name3);
        deviceName4 = (TextView)scanDialog.findViewById(R.id.textview_name4);
        deviceName5 = (TextView)scanDialog.findViewById(R.id.textview_name5);
        deviceName6 = (TextView)scanDialog.findViewById(R.id.textview_name6);
        deviceName7 = (TextView)scanDialog.findViewById(R.id.textview_name7);
        deviceName8 = (TextView)scanDialog.findViewById(R.id.textview_name8);
        deviceName9 = (TextView)scanDialog.findViewById(R.id.textview_name9);

        // Slots are filled in this order, not by number: the first device found goes to slot 2,
        // the second to slot 7, then 1, 5, 6, 8, 3, 9 and 4. Labels are added in the same order,
        // so index j pairs each image with its own name.
        deviceImages = new ArrayList<>();
        deviceLabels = new ArrayList<>();
        deviceImages.add(deviceImage2);
        deviceImages.add(deviceImage7);
        deviceImages.add(deviceImage1);
        deviceImages.add(deviceImage5);
        deviceImages.add(deviceImage6);
        deviceImages.add(deviceImage8);
        deviceImages.add(deviceImage3);
        deviceImages.add(deviceImage9);
        deviceImages.add(deviceImage4);

        deviceLabels.add(deviceName2);
        deviceLabels.add(deviceName7);
        deviceLabels.add(deviceName1);
        deviceLabels.add(deviceName5);
        deviceLabels.add(deviceName6);
        deviceLabels.add(deviceName8);
        deviceLabels.add(deviceName3);
        deviceLabels.add(deviceName9);
        deviceLabels.add(deviceName4);
        knownDeviceIds= new ArrayList<>();
        // Hotspot scan updates replace devices and redraw only when the count changes; a list of
        // the same size with different devices leaves the slots as they are.
        deviceListener = new ItemsCallback() {
            @Override
            public void deliver(List<Command> items) {
                if (devices.size()!= items.size()) {
                    devices = items;
                    updateDeviceViews(devices,deviceImages);
                }
            }
        };
        // Given to startSocketListener for incoming transfers. findItem matches a sender's IP
        // against groupMembers ignoring case and returns null when no member has it. The four
        // event methods each post their UI work through an AsyncTask whose onPostExecute runs on
        // the UI thread.
        transferListener = new RecordCallback() {
            @Override
            public Command findItem(String ipAddress) {
                for (Command item : groupMembers) {
                    if (item.getIp().equalsIgnoreCase(ipAddress)) {
                        return item;
                    }
                }
                return null;
            }

            @Override
            public void onStart(final braromex.gpaddyshare.file.FileItem item) {
                dataChanged = true;
                new AsyncTask<String,Void,String>(){
                    @Override
                    protected String doInBackground(String... strings) {
                        return null;
                    }

                    @Override
                    protected void onPostExecute(String s) {
                        super.onPostExecute(s);
                        // fileList backs the adapter, so it changes only here on the UI thread.
                        if (fileList.indexOf(item) < 0) {
                            fileList.add(item);
                        }
                        // Sorts newest start time first: with start times 100 and 200, compare
                        // returns 1 for (100, 200), so 200 is placed ahead of 100.
                        Collections.sort(fileList, new Comparator<braromex.gpaddyshare.file.FileItem>() {
                            @Override
                            public int compare(braromex.gpaddyshare.file.FileItem lhs, braromex.gpaddyshare.file.FileItem rhs) {
                                return (lhs.getStartTime() > rhs.getStartTime() ? -1 : (lhs.getStartTime() < rhs.getStartTime() ? 1 : 0));
                            }
                        });
                        // Each started receive adds one to the history badge, and the wait dialog
                        // closes because a peer is now sending.
                        updateBadge(getHistoryCount() + 1);
                        if (waitDialog.isShowing()) {
                            waitDialog.dismiss();
                        }
                        // Dialogs are touched only while the activity is not finishing, so no
                        // dialog is shown for a closing screen.
                        if (!isFinishing()) {
                            if (fileAdapter == null) {
                                fileAdapter = new ReceiverAdapter(ActivitySend.this, fileList);
                                fileListView.setAdapter(fileAdapter);
                            } else {
                                fileAdapter.notifyDataSetChanged();
                            }
                            if (!receiveFileDialog.isShowing()) {
                                receiveFileDialog.show();
                            }
                        }
                    }
                }.execute("");
            }

            @Override
            public void onFailed(final braromex.gpaddyshare.file.FileItem item) {
                dataChanged = true;
                new AsyncTask<String,Void,String>(){
                    @Override
                    protected String doInBackground(String... strings) {
                        // Status 2 marks a failed receive. The item is appended to the stored
                        // "list progress" history off the UI thread, since StorageHelper loads the
                        // whole list and saves it back.
                        item.setStatus(2);

                        List<braromex.gpaddyshare.file.FileItem> listprogress = StorageHelper.loadList(ActivitySend.this, "list progress");
                        listprogress.add(item);
                        StorageHelper.saveList(ActivitySend.this, "list progress", listprogress);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(String s) {
                        super.onPostExecute(s);
                        // A failed item only replaces an existing entry; one that never had
                        // onStart is not added to the list.
                        int idx = fileList.indexOf(item);
                        if (idx > -1) {
                            fileList.set(idx, item);
                        }
                        if (!isFinishing()) {
                            if (fileAdapter == null) {
                                fileAdapter = new ReceiverAdapter(ActivitySend.this, fileList);
                                fileListView.setAdapter(fileAdapter);
                            } else {
                                fileAdapter.notifyDataSetChanged();
                            }
                            if (!receiveFileDialog.isShowing()) {
                                receiveFileDialog.show();
                            }
                        }
                    }
                }.execute("");
            }

            @Override
            public void onReceived(final braromex.gpaddyshare.file.FileItem item) {
                dataChanged = true;
                new AsyncTask<String,Void,String>(){
                    @Override
                    protected String doInBackground(String... strings) {
                        // Status 1 marks a completed receive, stored in the same "list progress"
                        // history as failures and sent files.
                        item.setStatus(1);
                        List<braromex.gpaddyshare.file.FileItem> listprogress = StorageHelper.loadList(ActivitySend.this, "list progress");
                        listprogress.add(item);
                        StorageHelper.saveList(ActivitySend.this, "list progress", listprogress);
                        return null;
                    }
                    @Override
                    protected void onPostExecute(String s) {
                        // Unlike onFailed and onProgress, a completed item missing from fileList
                        // is appended, so it still shows without a prior onStart.
                        int idx = fileList.indexOf(item);
                        if (idx > -1) {
                            fileList.set(idx, item);
                        }else{
                            fileList.add(item);
                        }
                        if (!isFinishing()) {
                            if (fileAdapter == null) {
                                fileAdapter = new ReceiverAdapter(ActivitySend.this, fileList);
                                fileListView.setAdapter(fileAdapter);
                            } else {
                                fileAdapter.notifyDataSetChanged();
                            }
                            if (!receiveFileDialog.isShowing()) {
                                receiveFileDialog.show();
                            }
                        }
                        super.onPostExecute(s);
                    }
                }.execute("");
            }

            @Override
            public void onProgress(final braromex.gpaddyshare.file.FileItem item) {
                dataChanged = true;
                new AsyncTask<String,Void,String>(){
                    @Override
                    protected String doInBackground(String... strings) {
                        return null;
                    }

                    @Override
                    protected void onPostExecute(String s) {
                        int idx = fileList.indexOf(item);
                        if (idx > -1) {
                            fileList.set(idx, item);
                        }
                        if (!isFinishing()) {
                            if (fileAdapter == null) {
                                fileAdapter = new ReceiverAdapter(ActivitySend.this, fileList);
                                fileListView.setAdapter(fileAdapter);
                            } else {
                                fileAdapter.notifyDataSetChanged();
                            }
                            if (!receiveFileDialog.isShowing()) {
                                receiveFileDialog.show();
                            }
                        }
                        super.onPostExecute(s);
                    }
                }.execute("");
            }
        };

        // The loading dialog covers a fixed 3000 ms delay; the ticks every 200 ms do nothing.
        // onFinish checks isFinishing first, so a screen closed during the delay never opens the
        // scan dialog or creates a group.
        final Dialog loadingDialog = createLoadingDialog();
        loadingDialog.show();
        new CountDownTimer(3000, 200) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                if (!ActivitySend.this.isFinishing()) {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    viewPager.setVisibility(View.VISIBLE);
                    // state 1 opens the device scan for joining, and state 2 starts hosting;
                    // initViews passes only these two values.
                    if (state == 1) {
                        showJoinDialog();
                    }
                    if (state == 2) {
                        createGroup();
                    }
                }
            }
        }.start();
        // Both run at once, not after the delay, because onFinish needs the action sheet, the
        // group listener and the fields they create.
        initControllers();
        setupClickListeners();
    }


    /**
     * Joins the group of the device shown in a scan slot. The slot's tag holds the device's index
     * in devices. A missing, non-numeric or out-of-range tag is swallowed and selectedPeer keeps
     * its previous value, and the method stops if that is null or has no name. It asks the
     * controller to connect to the peer's access point, then a worker thread waits for a local
     * address and opens a ConnectThread to the peer's IP.
     */
    public void joinGroup(final ImageView view) {
        try{
            selectedPeer = devices.get(Integer.valueOf((String)view.getTag()));
        }catch (Exception e){

        }
        if (selectedPeer == null || selectedPeer.getName() == null) {
            return;
        }
        networkManager.connectToAp(selectedPeer);
        // The snackbar only informs; its action handler is empty.
        Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.join_group_title), Snackbar.LENGTH_LONG)
                .setAction(R.string.snackbar_action_okie, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
        snackbar.show();
        scanDialog.dismiss();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Polls every 100 ms until LocalAddress reports an address, so ConnectThread
                // starts only once this device has one; there is no timeout, so the loop runs
                // until an address appears.
                while(!LocalAddress.hasAddress(ActivitySend.this)){
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                ConnectThread connectThread = new ConnectThread(selectedPeer.getIp());
                connectThread.setCallback(new ActionCallback() {
                    @Override
                    public void onSuccess() {
                        // On success this device becomes a client. state_group 2 makes back and Up
                        // open the leave dialog, the host joins groupMembers, the socket listener
                        // starts so files can be received here, and a "join" command with this
                        // device's local IP and tag goes to the host. UI work is posted with
                        // runOnUiThread.
                        if (!isFinishing()) {
                            PreferenceStore.putInt("state_group", 2, getApplicationContext());
                            retryCount = 0;
                            ActivitySend.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(ActivitySend.this,ActivitySend.this.getResources().getString(R.string.connection_success),Toast.LENGTH_SHORT).show();
                                }
                            });
                            scanDialog.dismiss();
                            groupMembers.add(selectedPeer);
                            requestInfo = new Command();
                            requestInfo.setCommand("join");
                            requestInfo.setIp(networkManager.hotspot.getLocalIp());
                            requestInfo.setPhoneName(DeviceInfo.getDeviceTag(getApplicationContext()));
                            networkManager.startSocketListener(null, transferListener);
                            ActivitySend.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    view.setBackgroundColor(Color.TRANSPARENT);
                                    currentName = selectedPeer.getName();
                                    pagerAdapter.showGroupName(currentName);
                                    fab.hide();
                                }
                            });
                            // The join command is sent with a null callback, so nothing here
                            // handles its result.
                            new ListRequestThread(selectedPeer, requestInfo, null).start();
                            if (quickUrl != null) {
                                scanDialog.dismiss();
                                if (quickUrl.startsWith("file://")) {
                                    quickUrl = quickUrl.substring(6, quickUrl.length());
                                }
                                File file = new File(quickUrl);
                                FileItem fileItem = new FileItem();
                                if (file.exists()) {
                                    fileItem.setPath(file.getAbsolutePath());
                                    fileItem.setName(file.getName());
                                    SendTask sendTask = new SendTask(selectedPeer, 1);
                                    sendTask.setCallback(null);
                                    sendTask.setFile(fileItem);
                                    new Thread(sendTask).start();
                                    quickUrl = "";
                                }
                            }
                        }
                    }

                    @Override
                    public void onError() {
                        // Each failure raises retryCount, and below 5 the join is retried after
                        // 500 ms by calling joinGroup again, which reconnects to the access point
                        // and starts a new waiting thread. So attempts one to four fail and retry,
                        // and the fifth consecutive failure shows the connection error and resets
                        // the count; success also resets it.
                        if (!isFinishing()) {
                            retryCount++;
                            if(retryCount < 5) {
                                ActivitySend.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(ActivitySend.this, ActivitySend.this.getResources().getString(R.string.retry_connection), Toast.LENGTH_SHORT).show();
                                    }
                                });
                                try {
                                    Thread.sleep(500);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                joinGroup(view);
                            }else{
                                retryCount = 0;
                                ActivitySend.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(ActivitySend.this,ActivitySend.this.getResources().getString(R.string.connection_error),Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    }
                });
                connectThread.start();
            }
        }) .start();
        // The slot turns gray at once to mark the pending choice; onSuccess sets it back to
        // transparent.
        view.setBackgroundColor(Color.GRAY);
    }

    @Override
    public void add(FileItem item) {
        Intent intent = new Intent(this, ActivitySendBlue.class);
        intent.putExtra("file send",item.getPath());
        startActivity(intent);
    }

    /**
     * Tells the given device that this one is leaving by sending a "reject" command with this
     * device's local IP and tag; no callback handles the outcome.
     */
    public void rejectGroup(Command device) {
        requestInfo = new Command();
        requestInfo.setCommand("reject");
        requestInfo.setIp(networkManager.hotspot.getLocalIp());
        requestInfo.setPhoneName(DeviceInfo.getDeviceTag(getApplicationContext()));
        new ListRequestThread(device, requestInfo, null).start();
    }

    @Override
    public void addAll(final List<FileItem> items) {
        if (selectedPeer == null) {
            if(networkManager.hotspot.isApOn()) {
                if (groupMembers.size() > 0) {
                    transferFiles(items, groupMembers);
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.group_is_empty), Snackbar.LENGTH_LONG)
                                    .setAction(R.string.snackbar_action_okie, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                        }
                                    }).show();
                        }
                    });
                }
            }else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        actionSheet.show();
                    }
                });
            }
        } else {
            final Command listRequest = new Command();
            listRequest.setCommand("list");
            listRequest.setIp(networkManager.hotspot.getLocalIp());
            listRequest.setPhoneName(DeviceInfo.getDeviceTag(getApplicationContext()));
            LoadCallback loadCallback = new LoadCallback() {
                @Override
                public void onError() {
                    ActivitySend.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Snackbar.make(findViewById(android.R.id.content),getResources().getString(R.string.group_is_removed),Snackbar.LENGTH_LONG).setAction(R.string.snackbar_action_find, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    //Scan for other device
                                    devices = networkManager.scanDevices();
                                    networkManager.hotspot.setListener(deviceListener);
                                    updateDeviceViews(devices,deviceImages);
                                    scanDialog.show();
                                }
                            }).show();
                        }
                    });
                }

                // The received list gains the host itself when absent and loses any entry equal to
                // listRequest, which describes this device. For example, if host H returns A, B
                // and an entry equal to listRequest, the files go to A, B and H.
                @Override
                public void finish(List<Command> devices) {
                    if (selectedPeer != null) {
                        if (!devices.contains(selectedPeer)) {
                            devices.add(selectedPeer);
                        }
                    }
                    if (devices.contains(listRequest)) {
                        devices.remove(listRequest);
                    }
                    transferFiles(items, devices);
                }

                @Override
                public void onDone() {

                }
            };
            new ListRequestThread(selectedPeer, listRequest, loadCallback).start();
        }
    }

    /**
     * Draws scan results into the nine slots and records them as devices. The hint text says to
     * tap a device when any are found, or suggests creating a group when none are. Each device
     * goes into the first slot still hidden, in deviceImages order. Its icon comes from the first
     * known maker substring in the lowercased name, with a generic phone icon otherwise, and its
     * label from DeviceInfo.getSuffixAfterUnderscore of the name. Devices beyond the ninth find no
     * hidden slot and are not shown.
     */
    public void updateDeviceViews(List<Command> foundDevices, List<ImageView> slots) {
        devices = foundDevices;
        if (devices.size() > 0) {
            recommendText.setText(getResources().getString(R.string.text_tap_start_transfer));
        }else{
            recommendText.setText(getResources().getString(R.string.recommend_create_group));
        }
        // When the count differs from knownDeviceIds' size, every slot and label is hidden so the
        // loop below can refill them from the start.
        if (devices.size() != knownDeviceIds.size()) {
            knownDeviceIds = new ArrayList<>();
            for(int i=0;i<slots.size();i++) {
                ImageView imageView = slots.get(i);
                imageView.setVisibility(View.INVISIBLE);
                deviceLabels.get(i).setVisibility(View.INVISIBLE);
            }
        }
        for (int i=0;i<devices.size();i++) {
            Command deviceItem = devices.get(i);
            // Visible slots are skipped, so no slot gets two devices in one pass; the break after
            // filling moves on to the next device.
            for (int j=0;j<slots.size();j++){
                ImageView imageView = slots.get(j);

                TextView labelView = deviceLabels.get(j);
                if (imageView.getVisibility() == View.VISIBLE) {
                    continue;
                }
                // Each device needs a non-null name, since toLowerCase is called on it. Branch
                // order matters only when a name holds two maker substrings; the earlier one picks
                // the icon.
                if (deviceItem.getName().toLowerCase().contains("samsung")) {
                    imageView.setImageResource(R.drawable.ic_samsung);
                    imageView.setVisibility(View.VISIBLE);
                    labelView.setVisibility(View.VISIBLE);
                    labelView.setText(DeviceInfo.getSuffixAfterUnderscore(deviceItem.getName()));
                    // The tag is the device's index in devices as a string, for example "0" for
                    // the first device, which joinGroup parses back with Integer.valueOf.
                    imageView.setTag(""+i);
                    break;
                }else if(deviceItem.getName().toLowerCase().contains("htc")){
                    imageView.setImageResource(R.drawable.ic_htc);
                    imageView.setVisibility(View.VISIBLE);
                    labelView.setVisibility(View.VISIBLE);
                    labelView.setText(DeviceInfo.getSuffixAfterUnderscore(deviceItem.getName()));
                    imageView.setTag(""+i);
                    break;
                }else if(deviceItem.getName().toLowerCase().contains("lg")){
                    imageView.setImageResource(R.drawable.ic_lg);
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setTag(""+i);
                    labelView.setVisibility(View.VISIBLE);
                    labelView.setText(DeviceInfo.getSuffixAfterUnderscore(deviceItem.getName()));
                    break;
                }else if(deviceItem.getName().toLowerCase().contains("huawei")){
                    imageView.setImageResource(R.drawable.ic_huawel);
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setTag(""+i);
                    labelView.setVisibility(View.VISIBLE);
                    labelView.setText(DeviceInfo.getSuffixAfterUnderscore(deviceItem.getName()));
                    break;
                }else if(deviceItem.getName().toLowerCase().contains("sony")){
                    imageView.setImageResource(R.drawable.ic_sony);
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setTag(""+i);
                    labelView.setVisibility(View.VISIBLE);
                    labelView.setText(DeviceInfo.getSuffixAfterUnderscore(deviceItem.getName()));
                    break;
                }else if(deviceItem.getName().toLowerCase().contains("motorola")){
                    imageView.setImageResource(R.drawable.ic_motorola);
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setTag(""+i);
                    labelView.setVisibility(View.VISIBLE);
                    labelView.setText(DeviceInfo.getSuffixAfterUnderscore(deviceItem.getName()));
                    break;
                }else if(deviceItem.getName().toLowerCase().contains("asus")){
                    imageView.setImageResource(R.drawable.ic_asus);
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setTag(""+i);
                    labelView.setVisibility(View.VISIBLE);
                    labelView.setText(DeviceInfo.getSuffixAfterUnderscore(deviceItem.getName()));
                    break;
                }else if(deviceItem.getName().toLowerCase().contains("lenovo")){
                    imageView.setImageResource(R.drawable.ic_lenovo);
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setTag(""+i);
                    labelView.setVisibility(View.VISIBLE);
                    labelView.setText(DeviceInfo.getSuffixAfterUnderscore(deviceItem.getName()));
                    break;
                }else if(deviceItem.getName().toLowerCase().contains("oppo")){
                    imageView.setImageResource(R.drawable.ic_oppo);
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setTag(""+i);
                    labelView.setVisibility(View.VISIBLE);
                    labelView.setText(DeviceInfo.getSuffixAfterUnderscore(deviceItem.getName()));
                    break;
                }else if(deviceItem.getName().toLowerCase().contains("tcl")){
                    imageView.setImageResource(R.drawable.ic_tcl);
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setTag(""+i);
                    labelView.setVisibility(View.VISIBLE);
                    labelView.setText(DeviceInfo.getSuffixAfterUnderscore(deviceItem.getName()));
                    break;
                }else if(deviceItem.getName().toLowerCase().contains("xiaomi")){
                    imageView.setImageResource(R.drawable.ic_xiaomi);
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setTag(""+i);
                    labelView.setVisibility(View.VISIBLE);
                    labelView.setText(DeviceInfo.getSuffixAfterUnderscore(deviceItem.getName()));
                    break;
                }else if(deviceItem.getName().toLowerCase().contains("yulong")){
                    imageView.setImageResource(R.drawable.ic_yulong);
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setTag(""+i);
                    labelView.setVisibility(View.VISIBLE);
                    labelView.setText(DeviceInfo.getSuffixAfterUnderscore(deviceItem.getName()));
                    break;
                }else if(deviceItem.getName().toLowerCase().contains("zte")){
                    imageView.setImageResource(R.drawable.ic_zte);
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setTag(""+i);
                    labelView.setVisibility(View.VISIBLE);
                    labelView.setText(DeviceInfo.getSuffixAfterUnderscore(deviceItem.getName()));
                    break;
                }else if(deviceItem.getName().toLowerCase().contains("google")){
                    imageView.setImageResource(R.drawable.ic_nexus);
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setTag(""+i);
                    labelView.setVisibility(View.VISIBLE);
                    labelView.setText(DeviceInfo.getSuffixAfterUnderscore(deviceItem.getName()));
                    break;
                }else {
                    imageView.setImageResource(R.drawable.ic_mobile);
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setTag("" + i);
                    labelView.setVisibility(View.VISIBLE);
                    labelView.setText(DeviceInfo.getSuffixAfterUnderscore(deviceItem.getName()));
                    break;
                }
            }
        }
    }

    /**
     * Builds a transparent full-screen dialog with a spinning loader and stores that loader in
     * loadingView, which createGroup later points at the wait dialog's own loader.
     */
    public Dialog createLoadingDialog() {
        Dialog dialog = new Dialog(this);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_loading);
        loadingView = (RotateLoading) dialog.findViewById(R.id.rotateloading);
        loadingView.start();
        return dialog;
    }

    /**
     * Stores the count right away on the calling thread and draws it on the UI thread, so transfer
     * threads may call it. historyItem is assigned in onCreateOptionsMenu, which has to have run
     * before the posted work executes.
     */
    public void updateBadge(final int numberCount) {
        historyCount = numberCount;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LayerDrawable icon = (LayerDrawable) historyItem.getIcon();
                BadgeDrawables.setBadgeCount(ActivitySend.this, icon, numberCount);
            }
        });
    }

    /**
     * Sends every file to every peer. An empty file list does nothing. Otherwise the shared
     * session list is created if needed, one callback is built for all tasks, and a new thread
     * queues one SendTask per file and peer pair on a fixed pool of 8 threads. For 3 files and 2
     * peers that makes 6 tasks, at most 8 running at once. The waiting happens on this extra
     * thread, so the UI thread does not wait.
     */
    public void transferFiles(final List<FileItem> items, final List<Command> peers) {
        if (items.size() == 0) {
            return;
        }
        if (ShareApplication.sessions == null) {
            ShareApplication.sessions = new ArrayList<>();
        }
        final TransferCallback sendTaskListener = new TransferCallback() {
            @Override
            public void onError() {

            }

            @Override
            public void onStart(braromex.gpaddyshare.file.FileItem item) {

            }

            @Override
            public void resend(FileItem item, Command peer, braromex.gpaddyshare.file.FileItem selfItem) {
                // A resend goes through the controller with the same peer, this callback and the
                // item's batch size.
                networkManager.transfer(item, peer,this,selfItem.getBatchSize());
            }

            // Each finished send vibrates for 300 ms, appends the item to the stored "list
            // progress" history as status 1, and raises the history badge by one.
            @Override
            public synchronized void onSent(braromex.gpaddyshare.file.FileItem selfItem) {
                // The method is synchronized on this shared callback, so pool threads finishing
                // together load, append and save the history one at a time and do not lose each
                // other's entries.
                Vibrator mVibrator = (Vibrator)getApplicationContext().getSystemService(Service.VIBRATOR_SERVICE);
                mVibrator.vibrate(300);
                selfItem.setStatus(1);
                List<braromex.gpaddyshare.file.FileItem> listProgress = StorageHelper.loadList(ActivitySend.this,"list progress");
                listProgress.add(selfItem);
                StorageHelper.saveList(ActivitySend.this,"list progress", listProgress);
                updateBadge(getHistoryCount() + 1);
            }

            @Override
            public void onProgress(braromex.gpaddyshare.file.FileItem selfItem) {

            }
        };
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A pool left from an earlier call that has not terminated is stopped with
                // shutdownNow, which interrupts its running sends, before the new pool replaces
                // it.
                if (transferPool != null && !transferPool.isTerminated()) {
                    transferPool.shutdownNow();
                }
                transferPool = Executors.newFixedThreadPool(8);
                for(int i=0;i<items.size();i++) {
                    for(int j=0;j<peers.size();j++) {
                        // The second argument is the number of files in this send, the same for
                        // every task.
                        SendTask sendTask = new SendTask(peers.get(j),items.size());
                        sendTask.setCallback(sendTaskListener);
                        sendTask.setFile(items.get(i));
                        transferPool.execute(sendTask);
                    }
                }
                // The pool accepts no new work after shutdown and this thread waits until every
                // queued send has finished; shutdownNow in finally then has nothing left to stop.
                try {
                    transferPool.shutdown();
                    transferPool.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {

                }finally {
                    transferPool.shutdownNow();
                }
            }
        }).start();
    }

    /**
     * Wires the dialog and slot buttons. It depends on setupScreen having looked up every view and
     * on initControllers having built actionSheet, which the create-group area and the fab show.
     */
    public void setupClickListeners() {
        createGroupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isFinishing()){
                    if (scanDialog.isShowing()) {
                        scanDialog.dismiss();
                    }
                    actionSheet.show();
                }
            }
        });
        // Cancelling drops every receive in progress: after the dialogs close, each ReceiveThread
        // client of the shared receiver is closed and the client list cleared.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isFinishing()) {
                    if(waitDialog.isShowing()){
                        waitDialog.dismiss();
                    }
                    if (receiveFileDialog.isShowing()) {
                        receiveFileDialog.dismiss();
                    }
                    for (ReceiveThread item : ShareApplication.fileReceiver.getClients()) {
                        item.close();
                    }
                    ShareApplication.fileReceiver.clearClients();
                }
            }
        });
        inviteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isFinishing()){
                    if(waitDialog.isShowing()){
                        waitDialog.dismiss();
                    }
                    Intent intent = new Intent(ActivitySend.this,ActivityInvite.class);
                    startActivity(intent);
                }
            }
        });
        // Row position indexes fileList directly because the adapter is built on that same list.
        if (fileListView != null) {
            fileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                    ActivitySend.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            fileList.get(position).open(ActivitySend.this);
                        }
                    });
                }
            });
        }
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionSheet.show();
            }
        });
        // A slot click joins only while the slot is visible, that is, while updateDeviceViews has
        // given it a device and a tag.
        deviceImage1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deviceImage1.getVisibility() == View.VISIBLE) {
                    joinGroup(deviceImage1);
                }
            }
        });
        deviceImage2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deviceImage2.getVisibility() == View.VISIBLE) {
                    joinGroup(deviceImage2);
                }
            }
        });
        deviceImage3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(deviceImage3.getVisibility() == View.VISIBLE) {
                    joinGroup(deviceImage3);
                }
            }
        });
        deviceImage4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(deviceImage4.getVisibility() == View.VISIBLE) {
                    joinGroup(deviceImage4);
                }
            }
        });
        deviceImage5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(deviceImage5.getVisibility() == View.VISIBLE) {
                    joinGroup(deviceImage5);
                }
            }
        });
        deviceImage6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(deviceImage6.getVisibility() == View.VISIBLE) {
                    joinGroup(deviceImage6);
                }
            }
        });
        deviceImage7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(deviceImage7.getVisibility() == View.VISIBLE) {
                    joinGroup(deviceImage7);
                }
            }
        });
        deviceImage8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(deviceImage8.getVisibility() == View.VISIBLE) {
                    joinGroup(deviceImage8);
                }
            }
        });
        deviceImage9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(deviceImage9.getVisibility() == View.VISIBLE) {
                    joinGroup(deviceImage9);
                }
            }
        });
    }
    /**
     * Scans for nearby groups, registers deviceListener so later hotspot updates redraw the slots,
     * draws the first result and shows the scan dialog; nothing runs once the activity is
     * finishing.
     */
    public void showJoinDialog(){
        if(!isFinishing()){
            devices = networkManager.scanDevices();
            networkManager.hotspot.setListener(deviceListener);
            updateDeviceViews(devices,deviceImages);
            scanDialog.show();
        }
    }

    /**
     * Resets per-screen state and builds groupListener and the action sheet. fileList is replaced
     * with an empty list here, which matters because it is static and shared with any earlier
     * instance; fileAdapter is built lazily on this new list.
     */
    public void initControllers(){
        pendingFiles = new ArrayList<>();
        fileList = new ArrayList<>();
        ActivitySend.this.ready = true;
        currentName = "";
        groupListener = new SelectionCallback() {
            @Override
            public List<Command> getItems() {
                return groupMembers;
            }

            // Called when a device joins this host. A device equal to a current member replaces
            // that entry rather than being added again, the wait dialog closes, and a snackbar
            // names the joiner. Both its action and its dismissal call refreshGroupView, so the
            // group name is shown even if the user ignores the snackbar.
            @Override
            public void select(final Command item) {
                if (item != null && !ActivitySend.this.isFinishing()) {
                    dataChanged = true;
                    int idx = groupMembers.indexOf(item);
                    if (idx < 0) {
                        groupMembers.add(item);
                    } else {
                        groupMembers.set(idx, item);
                    }
                    if (waitDialog.isShowing()) {
                        waitDialog.dismiss();
                    }
                    ActivitySend.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), item.getPhoneName() + " " + getResources().getString(R.string.join_group), Snackbar.LENGTH_LONG)
                                    .setAction(R.string.snackbar_action_okie, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            ActivitySend.this.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    refreshGroupView();
                                                }
                                            });
                                        }
                                    }).setCallback(new Snackbar.Callback() {
                                        @Override
                                        public void onDismissed(Snackbar snackbar, int event) {
                                            super.onDismissed(snackbar, event);
                                            ActivitySend.this.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    refreshGroupView();
                                                }
                                            });
                                        }

                                        @Override
                                        public void onShown(Snackbar snackbar) {
                                            super.onShown(snackbar);
                                        }
                                    });
                            snackbar.show();
                        }
                    });
                }
            }
            @Override
            public void deselect(final Command item) {
                dataChanged = true;
                if (item!=null) {
                    if (groupMembers.contains(item)) {
                        groupMembers.remove(item);
                        ActivitySend.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Snackbar.make(findViewById(android.R.id.content), item.getPhoneName() + " " + getResources().getString(R.string.leave_group), Snackbar.LENGTH_LONG)
                                        .setAction(R.string.snackbar_action_okie, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                            }
                                        }).show();
                                refreshGroupView();
                            }
                        });
                    }
                }
            }
        };
        // Maps menu items by id: join opens the scan, create hosts a group, the guide item opens a
        // web page in a browser, and leave runs leaveGroup only while state_group is 2. The ifs
        // are separate, but each click carries one id.
        actionSheet = new BottomSheet.Builder(this).title(getResources().getString(R.string.title_selection_action)).sheet(R.menu.menu_init).listener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface
                                        dialog, int which) {
                if (which == R.id.ic_join_group) {
                    showJoinDialog();
                }
                if (which == R.id.ic_create_group) {
                    createGroup();
                }
                if (which == R.id.ic_guide_app) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=bpZhkXtfcyA"));
                    startActivity(browserIntent);
                }
                if (which == R.id.ic_leave_room) {
                    int state = PreferenceStore.getInt("state_group", getApplicationContext());
                    if (state == 2) {
                        leaveGroup();
                    }
                }
            }
        }).build();
    }
    /**
     * Consecutive failed connection attempts in joinGroup; reset to 0 on success or after giving
     * up.
     */
    private int retryCount;

    /**
     * Background looper for the idle check, created once and reused by later startUpdateTimer
     * calls; leaveGroup quits it on the host path.
     */
    private Handler updateHandler;
    private HandlerThread updateThread;
    private Runnable updateTask;
    /**
     * Starts the idle check for a hosted group. Every 300000 ms (five minutes) the task checks
     * whether any transfer or membership event set dataChanged since the last run. If none did and
     * the hotspot is on, it turns the hotspot off, restores Wi-Fi from the "state" preference (1
     * turns it on, any other value off), finishes the activity and ends the process. Otherwise it
     * clears the flag and runs again five minutes later.
     */
    public void startUpdateTimer(){
        ready = false;
        if (updateThread == null) {
            updateThread = new HandlerThread("thread_update");
            updateThread.start();
        }
        if (updateHandler == null) {
            updateHandler = new Handler(updateThread.getLooper());
        }
        updateTask = new Runnable() {
            @Override
            public void run() {
                // Example: a file arrives at minute 3, so the check at minute 5 clears the flag
                // and continues; with no further events, the check at minute 10 turns off the
                // hotspot and exits.
                if(!dataChanged) {
                    if (networkManager.hotspot.isApOn()) {
                        if (networkManager.hotspot.isApOn()) {
                            networkManager.hotspot.disableApMode(WifiHotspot.createGpConfig());
                        }
                        int state = PreferenceStore.getInt("state", getApplicationContext());
                        if (state == 1) {
                            networkManager.hotspot.enableWifi();
                        } else {
                            networkManager.hotspot.disableWifi();
                        }
                        //close app
                        ActivitySend.this.finish();
                        // System.exit(0) ends the whole process, not only this activity.
                        System.exit(0);
                        return;
                    }
                }
                dataChanged = false;
                updateHandler.postDelayed(this, 300000);
            }
        };
        updateHandler.postDelayed(updateTask, 300000);
    }
    /**
     * Turns this device into the group host. state_group 2 makes back and Up open the leave
     * dialog, the idle timer starts, selectedPeer is cleared so addAll takes the host path, and
     * the member list starts empty. The wait dialog shows a spinner and progress text while the
     * hotspot is brought up with the app's access point profile.
     */
    public void createGroup() {
        if (!isFinishing()) {
            PreferenceStore.putInt("state_group", 2, getApplicationContext());
            startUpdateTimer();
            selectedPeer = null;
            groupMembers = new ArrayList<>();
            waitDialog.show();
            // The wait dialog's own loader replaces the one kept from the loading dialog.
            loadingView = (RotateLoading) waitDialog.findViewById(R.id.rotateloading_wait);
            loadingView.start();
            statusImage.setVisibility(View.GONE);
            statusText.setVisibility(View.VISIBLE);
            statusText.setText(getResources().getString(R.string.creating_group));
            // The toast only reports what applyApProfile returned; the later poll in onFinish still
            // waits for the hotspot whatever result is shown here.
            if (networkManager.hotspot.applyApProfile(WifiHotspot.createGpConfig())) {
                Toast.makeText(getApplicationContext(), "Success", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplicationContext(), "Failure", Toast.LENGTH_SHORT).show();
            }
            // Runs for 6000 ms with 2000 ms ticks only to step the status text. A tick with more
            // than 4000 ms left shows created_group, and one strictly between 2000 and 4000 ms
            // shows waiting_friend; exactly 4000 ms, or 2000 ms and below, leaves the text
            // unchanged. The servers start from onFinish.
            new CountDownTimer(6000, 2000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (millisUntilFinished > 4000) {
                        statusText.setText(getResources().getString(R.string.created_group));
                    } else if (millisUntilFinished > 2000 && millisUntilFinished < 4000) {
                        statusText.setText(getResources().getString(R.string.waiting_friend));
                    }
                }
                @Override
                public void onFinish() {
                    // onFinish runs on the main thread, so the poll runs on a worker thread until
                    // the hotspot reports enabled. The command server and socket listener must not
                    // start before the hotspot is up, because they bind on its network.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            while (!networkManager.hotspot.isApOn()) {
                                try {
                                    Thread.sleep(100);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            // groupListener receives join and leave commands from the command
                            // server, and transferListener receives files sent by members.
                            networkManager.startCommandServer(groupListener);
                            networkManager.startSocketListener(null, transferListener);
                        }
                    }).start();
                }
            }.start();
        }
    }
    /**
     * The Up button makes the same choice as back: inside a group it opens the leave dialog;
     * otherwise it runs the default back handling, stops the server and finishes. The superclass's
     * parent intent is still returned.
     */
    @Nullable
    @Override
    public Intent getSupportParentActivityIntent() {
        int state = PreferenceStore.getInt("state_group", getApplicationContext());
        if (state == 2) {
            leaveGroup();
        } else {
            super.onBackPressed();
            networkManager.stopServer();
            finish();
        }
        return super.getSupportParentActivityIntent();
    }
    /**
     * Leaves the current group after a confirmation dialog; cancelling changes nothing. The host
     * branch, taken while the hotspot is on, turns it off and empties the member list. When its
     * success dialog is confirmed, it finishes, stops the idle thread and both servers, and
     * restores Wi-Fi from the "state" preference. The client branch sends "reject" to the joined
     * host and clears the member list and selectedPeer; on confirmation it finishes and stops both
     * servers.
     */
    public void leaveGroup() {
        if (networkManager.hotspot.isApOn()) {
            new SweetAlertDialog(ActivitySend.this, SweetAlertDialog.WARNING_TYPE).setTitleText(getResources().getString(R.string.title_warning_file)).setContentText("").setCancelText(getResources().getString(R.string.text_button_cancel)).setConfirmText(ActivitySend.this.getResources().getString(cn.pedant.SweetAlert.R.string.dialog_ok)).showCancelButton(true).setConfirmClickListener
                    (new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            // Setting state_group to 1 right after confirmation means back and Up
                            // no longer open this dialog, even before the success dialog is
                            // dismissed.
                            PreferenceStore.putInt("state_group", 1, getApplicationContext());
                            if (networkManager.hotspot.isApOn()) {
                                networkManager.hotspot.disableApMode(WifiHotspot.createGpConfig());
                            }
                            groupMembers = new ArrayList<>();
                            sDialog.setTitleText(getResources().getString(R.string.title_notification))
                                    .setContentText(getResources().getString(R.string.leave_room))
                                    .setConfirmText(getResources().getString(R.string.snackbar_action_okie))
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            sDialog.dismiss();
                                            ActivitySend.this.finish();
                                            // Stopping the idle looper keeps the five-minute task
                                            // from firing later and ending the process after the
                                            // user has already left.
                                            if(updateThread!=null && updateThread.isAlive()) {
                                                updateHandler.getLooper().quit();
                                                updateHandler.removeCallbacks(updateTask);
                                                updateThread.quit();
                                            }
                                            networkManager.stopCommandServer();
                                            networkManager.stopServer();
                                            // A stored "state" of 1 turns Wi-Fi back on after the
                                            // hotspot; any other value leaves it off.
                                            int state = PreferenceStore.getInt("state", getApplicationContext());
                                            if (state == 1) {
                                                networkManager.hotspot.enableWifi();
                                            } else {
                                                networkManager.hotspot.disableWifi();
                                            }
                                        }
                                    })
                                    .showCancelButton(false)
                                    .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                        }
                    })
                    .show();
        } else {
            new SweetAlertDialog(ActivitySend.this, SweetAlertDialog.WARNING_TYPE).setTitleText(getResources().getString(R.string.title_warning_file)).setContentText("").setCancelText(getResources().getString(R.string.text_button_cancel)).setConfirmText(ActivitySend.this.getResources().getString(cn.pedant.SweetAlert.R.string.dialog_ok)).showCancelButton(true).setConfirmClickListener
                    (new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            PreferenceStore.putInt("state_group", 1, getApplicationContext());
                            // A client sends reject only when it has joined a host; with no
                            // selectedPeer nothing is sent.
                            if (selectedPeer != null) {
                                rejectGroup(selectedPeer);
                            }
                            groupMembers = new ArrayList<>();
                            selectedPeer = null;
                            sDialog.setTitleText(getResources().getString(R.string.title_notification))
                                    .setContentText(getResources().getString(R.string.leave_room))
                                    .setConfirmText(getResources().getString(R.string.snackbar_action_okie))
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            sDialog.dismiss();
                                            ActivitySend.this.finish();
                                            networkManager.stopServer();
                                            networkManager.stopCommandServer();
                                        }
                                    })
                                    .showCancelButton(false)
                                    .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                        }
                    })
                    .show();
        }
    }

    /**
     * Called through ShareCallback to hide the action button; end shows it again.
     */
    @Override
    public void begin() {
        fab.hide();
    }

    @Override
    public void end() {
        fab.show();
    }

    /**
     * Shows the group name on the pager from the UI thread, whatever thread calls it. While
     * hosting, the name is this device's tag; otherwise it is the joined host's name, so
     * selectedPeer must be set whenever the hotspot is off. The wait dialog closes and the fab
     * hides because the device is now in a group.
     */
    public void refreshGroupView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (waitDialog.isShowing()) {
                    waitDialog.dismiss();
                }
                fab.hide();
                if (networkManager.hotspot.isApOn()) {
                    currentName = DeviceInfo.getDeviceTag(getApplicationContext());
                } else {
                    currentName = selectedPeer.getName();
                }
                if (pagerAdapter != null) {
                    pagerAdapter.showGroupName(currentName);
                }
            }
        });
    }

    /**
     * Current badge count, which the receive and send callbacks raise by one through updateBadge.
     */
    public int getHistoryCount() {
        return historyCount;
    }

    /**
     * Returns the name last set by a join or by refreshGroupView; empty before either.
     */
    @Override
    public String getGroupName() {
        return currentName;
    }

    /**
     * Reset to an empty list in initControllers.
     */
    private List<braromex.gpaddyshare.file.FileItem> pendingFiles;

    /**
     * Back inside a group (state_group 2) opens the leave dialog instead of leaving; otherwise the
     * default back runs, the server stops and the activity finishes.
     */
    @Override
    public void onBackPressed() {
        int state = PreferenceStore.getInt("state_group", getApplicationContext());
        if (state == 2) {
            leaveGroup();
        } else {
            super.onBackPressed();
            networkManager.stopServer();
            finish();
        }
    }

    /**
     * Action bar setup comes before setContentView, and initViews after it, because initViews
     * looks up the pager and button in activity_send and then builds the rest of the screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(com.cocosw.bottomsheet.R.color.color_style_app)));
        this.getSupportActionBar().setTitle(getResources().getString(R.string.title_send));
        setContentView(R.layout.activity_send);
        this.initViews();
    }

    /**
     * historyItem is first assigned here, and the badge count starts at 0 each time the menu is
     * created.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        historyItem = menu.findItem(R.id.action_history);
        LayerDrawable icon = (LayerDrawable) historyItem.getIcon();
        historyCount = 0;
        BadgeDrawables.setBadgeCount(this, icon, historyCount);
        return true;
    }


    /**
     * Stops both network servers before destruction; any exception from them is ignored, so
     * destruction still reaches super.onDestroy.
     */
    @Override
    protected void onDestroy() {
        try {
            networkManager.stopServer();
            networkManager.stopCommandServer();
        } catch (Exception e) {

        }
        super.onDestroy();
    }

    /**
     * Opening history resets the badge to 0. Other items, Up included, fall through to the
     * superclass, and the support library then handles Up through getSupportParentActivityIntent.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_history) {
            updateBadge(0);
            Intent intent = new Intent(this, ActivityHistory.class);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

}
