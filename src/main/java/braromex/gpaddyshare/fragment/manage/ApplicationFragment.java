/*
 * Lists installed apps in a grid, lets the user pick several and hand them to a ShareCallback, and
 * offers per-app actions from a bottom sheet. onCreateView binds the views, and onActivityCreated
 * starts LoadAppsTask. That task fills apps off the UI thread and then calls populateList, which
 * builds the adapter, the click handlers and the sheet, and ends with setupListeners for the
 * buttons and scrolling. Tapping or long-pressing an app toggles its selected flag and its place
 * in selectedFiles, and the send bar stays visible while that list has entries. The callback's
 * begin and end are called as the send bar shows and hides and as the grid scrolls down or up.
 */
package braromex.gpaddyshare.fragment.manage;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.CardView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cocosw.bottomsheet.BottomSheet;
import com.victor.loading.rotate.RotateLoading;

import braromex.gpaddyshare.activity.ActivitySend;
import braromex.gpaddyshare.activity.ActivitySetting;
import braromex.gpaddyshare.adapter.AppListAdapter;
import braromex.gpaddyshare.callback.ShareCallback;
import braromex.gpaddyshare.category.PhoneVendor;
import braromex.gpaddyshare.filetransfer.R;
import braromex.gpaddyshare.model.AppItem;
import braromex.gpaddyshare.model.FileItem;
import braromex.gpaddyshare.util.DeviceInfo;
import braromex.gpaddyshare.util.MediaUtils;
import braromex.gpaddyshare.util.ShareHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class ApplicationFragment extends Fragment {
    private boolean loading;
    private ArrayList<AppItem> apps;
    private GridView appGrid;
    private AppListAdapter adapter;
    /**
     * Apps the user has picked, in picking order. Each entry's selected flag is true while it is
     * in here, and the list is replaced with a new one whenever the selection is reset.
     */
    private List<FileItem> selectedFiles = new ArrayList<FileItem>();
    private LinearLayout sendLayout;
    /**
     * The app that was last long-pressed; every bottom sheet action works on it.
     */
    private AppItem selectedApp;
    private Button cancelButton;
    private Button sendButton;
    private List<PhoneVendor> states;
    private BottomSheet bottomSheet;
    private ShareCallback listener;
    /**
     * First visible grid position seen at the last scroll event, used to tell the scroll
     * direction.
     */
    private int lastFirstVisible;
    private Animation slideUp;
    private Animation slideDown;
    private RelativeLayout animationLayer;
    private RotateLoading loadingView;
    private Dialog loadingDialog;
    private ActivitySend sendActivity;
    private TextView noDataText;

    public static int defaultIndex = 0;

    /**
     * Decodes the resource, crops the centred square and rounds it. Example: a 200x100 bitmap is
     * cut at x = 100 - 50 = 50 into a 100x100 square, and a corner radius of 50 turns that square
     * into a circle.
     */
    private Drawable loadRoundIcon(int resId) {
        Bitmap srcBitmap = BitmapFactory.decodeResource(getResources(), resId);
        Bitmap squarBitmap;
        if (srcBitmap.getWidth() >= srcBitmap.getHeight()){
            squarBitmap = Bitmap.createBitmap(
                    srcBitmap,
                    srcBitmap.getWidth()/2 - srcBitmap.getHeight()/2,
                    0,
                    srcBitmap.getHeight(),
                    srcBitmap.getHeight()
            );
        }else{
            squarBitmap = Bitmap.createBitmap(
                    srcBitmap,
                    0,
                    srcBitmap.getHeight()/2 - srcBitmap.getWidth()/2,
                    srcBitmap.getWidth(),
                    srcBitmap.getWidth()
            );
        }
        RoundedBitmapDrawable dr = RoundedBitmapDrawableFactory.create(getResources(),squarBitmap);
        dr.setCornerRadius(squarBitmap.getWidth() / 2);
        dr.setAntiAlias(true);
        return dr;
    }

    /**
     * Uses the views from onCreateView and the adapter and apps list from populateList, so it runs
     * at the end of populateList.
     */
    public void setupListeners() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing each flag before removing its entry keeps the adapter from drawing any
                // app as still selected.
                while (!selectedFiles.isEmpty()) {
                    selectedFiles.get(0).setSelected(false);
                    selectedFiles.remove(0);
                }
                adapter.notifyDataSetChanged();
                sendLayout.setVisibility(View.INVISIBLE);
            }
        });
        dismissImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (groupCard != null)
                    groupCard.setVisibility(View.GONE);
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Names get an ".apk" suffix unless they already contain it; for example, "Maps"
                // becomes "Maps.apk".
                for (FileItem app:selectedFiles)
                    if (!app.getName().contains(".apk")) {
                        app.setName(app.getName() + ".apk");
                    }
                if (listener != null) listener.addAll(selectedFiles);
                // Every loaded app is unselected, not only the sent ones. A new list then replaces
                // selectedFiles, so the list passed to addAll is not emptied afterwards.
                for (Iterator<AppItem> it = apps.iterator(); it.hasNext(); ) {
                    AppItem app = it.next();
                    app.setSelected(false);
                }
                selectedFiles = new ArrayList<>();
                adapter.notifyDataSetChanged();
                sendLayout.setVisibility(View.INVISIBLE);
            }
        });

        appGrid.setOnScrollListener(new AbsListView.OnScrollListener( ){
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: the first visible position going from 3 to 5 calls begin, going from 5
                // to 3 calls end, and an unchanged position calls neither.
                int currentFirstVisible = view.getFirstVisiblePosition();

                if (currentFirstVisible > lastFirstVisible) {
                    if (listener!= null)
                        listener.begin();
                }
                if (currentFirstVisible < lastFirstVisible) {
                    if (listener!= null)
                        listener.end();
                }
                lastFirstVisible = currentFirstVisible;
            }
        });
    }

    /**
     * Animates a copy of the tapped item that moves from its cell toward the bottom-right while it
     * fades and scales.
     */
    public void flyIconToSendBar(View startView, int index) {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        int width = point.x; //screen width
        int height = point.y;

        RelativeLayout.LayoutParams layoutParams;
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        final View appLayout = inflater.inflate(R.layout.item_app, null);
        // The copy takes the start view's size and its left and top offsets inside animationLayer,
        // so it first appears over the tapped cell.
        layoutParams = new RelativeLayout.LayoutParams(startView.getWidth(),startView.getHeight());
        layoutParams.leftMargin = startView.getLeft();
        layoutParams.topMargin = startView.getTop();

        appLayout.setLayoutParams(layoutParams);
        animationLayer.addView(appLayout);

        int leftImage = startView.getLeft();
        int topImage = startView.getTop() ;

        // Example: on a 1080x1920 screen, a 200x250 cell at left 100 and top 300 moves by 780 and
        // 1370, so its right and bottom edges reach 1080 and 1920 measured from the layer's
        // origin.
        float toX = width - leftImage - startView.getWidth();
        float toY = (height - topImage - startView.getHeight());

        // true makes the parts share one interpolator. The move and the fade both last 800 ms, and
        // the fade starts 50 ms later.
        AnimationSet animationSet = new AnimationSet(true);



        TranslateAnimation translateAnimation = new TranslateAnimation(0.0f, toX, 0.0f, toY);
        translateAnimation.setDuration(800);

        RotateAnimation rotateAnimation = new RotateAnimation(0.0f, 360.0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setStartOffset(50);
        rotateAnimation.setDuration(1100);

        // Alpha
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setStartOffset(50);
        alphaAnimation.setDuration(800);

        //Combine
        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(alphaAnimation);


        // Scale
        Animation scaleAnim = AnimationUtils.loadAnimation(getActivity(),R.anim.scale_anim);
        animationSet.addAnimation(scaleAnim);
        final TextView appSize = (TextView) appLayout.findViewById(R.id.app_size);
        // index is the grid position and is read through the adapter, so the copy shows the size,
        // icon and name of the tapped app.
        appSize.setText(adapter.getApp(index).formatSize());
        ImageView appImage = (ImageView) appLayout.findViewById(R.id.app_image);
        appImage.setImageDrawable(adapter.getApp(index).getIcon());
        final TextView appName = (TextView) appLayout.findViewById(R.id.app_name);
        appName.setText(adapter.getApp(index).getName());

        appLayout.setAnimation(animationSet);
        // Hiding the copy when the move ends keeps it from showing again at its start once the
        // animation is over.
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                appLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }


    /**
     * A non-null callback gets end at once. A null one clears the listener, so later calls to it
     * are skipped.
     */
    public void setCallback(ShareCallback cb) {
        listener = cb;
        if (listener!=null)
            listener.end();
    }

    private ImageView groupImage;
    private TextView groupNameText;
    private CardView groupCard;
    private ImageView dismissImage;
    /**
     * Vendor icons are picked by case-insensitive substring, and the first match in the order
     * shown wins. Example: "LG_Room" gets ic_lg, and a name that matches none gets ic_mobile.
     */
    public void showGroupInfo(String deviceName) {
        groupCard.setVisibility(View.VISIBLE);
        groupNameText.setText(DeviceInfo.getSuffixAfterUnderscore(deviceName));
        if (deviceName.toLowerCase().contains("samsung"))
            groupImage.setImageResource(R.drawable.ic_samsung);
        else if (deviceName.toLowerCase().contains("htc"))
            groupImage.setImageResource(R.drawable.ic_htc);
        else if (deviceName.toLowerCase().contains("lg"))
            groupImage.setImageResource(R.drawable.ic_lg);
        else if (deviceName.toLowerCase().contains("huawei"))
            groupImage.setImageResource(R.drawable.ic_huawel);
        else if (deviceName.toLowerCase().contains("sony"))
            groupImage.setImageResource(R.drawable.ic_sony);
        else if (deviceName.toLowerCase().contains("motorola"))
            groupImage.setImageResource(R.drawable.ic_motorola);
        else
            groupImage.setImageResource(R.drawable.ic_mobile);
    }

    /**
     * Runs from LoadAppsTask.onPostExecute after apps is filled, and it uses the views bound in
     * onCreateView.
     */
    public void populateList() {
        if (this.apps == null) {
            this.apps = new ArrayList<>();
        }
        // Without a context it returns after only making sure apps is non-null, which leaves the
        // previous adapter and listeners in place.
        if( getContext() == null) {
            return;
        } else {
            if (listener!=null) {
                String deviceName = listener.getGroupName();
                // Only a non-empty group name shows the group card and calls end.
                if (deviceName.length()>0) {
                    groupCard.setVisibility(View.VISIBLE);
                    showGroupInfo(deviceName);
                    listener.end();
                }
            }

            if(apps.size() == 0) {
                noDataText.setVisibility(View.VISIBLE);
            }
            else {
                noDataText.setVisibility(View.GONE);
            }
            this.adapter = new AppListAdapter(getActivity(), this.apps);
            this.appGrid.setAdapter(adapter);
            // The new adapter shows fresh, unselected apps, so the selection starts again.
            selectedFiles = new ArrayList<>();
            sendLayout.setVisibility(View.INVISIBLE);

            appGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    // Position indexes the adapter's list, the apps on screen, even while a reload
                    // is replacing apps.
                    AppItem currentApp = adapter.getApp(position);
                    selectedApp = currentApp;
                    if (currentApp.getSelected()){
                        currentApp.setSelected(false);
                        selectedFiles.remove(currentApp);
                        // Unselecting the last app hides the send bar and calls end. Otherwise the
                        // label shows the count, for example the send string followed by "(2)".
                        if (selectedFiles.size()==0) {
                            sendLayout.setVisibility(View.INVISIBLE);
                            if (listener != null)
                                listener.end();
                        } else {
                            sendButton.setText(getResources().getString(R.string.send) + "(" + selectedFiles.size() + ")");
                        }
                    }
                    else {
                        currentApp.setSelected(true);
                        selectedFiles.add(currentApp);
                        // Only a selection made while the bar is hidden shows it and calls begin;
                        // later selections only update the count.
                        if (sendLayout.getVisibility()==View.INVISIBLE) {
                            sendLayout.setVisibility(View.VISIBLE);
                            if (listener != null)
                                listener.begin();
                        }
                        sendButton.setText(getResources().getString(R.string.send) + "(" + selectedFiles.size() + ")");
                    }
                    adapter.notifyDataSetChanged();
                    // The sheet opens after every long press, whether that press selected or
                    // unselected the app.
                    bottomSheet.show();
                    // Returning true consumes the long press, so no item click follows on release.
                    return true;
                }
            });
            appGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    AppItem currentApp = adapter.getApp(position);
                    if (currentApp.getSelected()){
                        currentApp.setSelected(false);
                        selectedFiles.remove(currentApp);
                        if (selectedFiles.size()==0) {
                            sendLayout.setVisibility(View.INVISIBLE);
                            if (listener != null)
                                listener.end();
                        } else {
                            sendButton.setText(getResources().getString(R.string.send) + "(" + selectedFiles.size() + ")");
                        }
                    }
                    else {
                        currentApp.setSelected(true);
                        selectedFiles.add(currentApp);
                        // The slide-up plays on every new selection, not only the first one.
                        sendLayout.startAnimation(slideUp);
                        if (sendLayout.getVisibility()==View.INVISIBLE) {
                            sendLayout.setVisibility(View.VISIBLE);
                            if (listener != null)
                                listener.begin();
                        }
                        sendButton.setText(getResources().getString(R.string.send) + "(" + selectedFiles.size() + ")");
                        // After an add, the list has at least one entry, so this step hides the
                        // group card.
                        if (selectedFiles.size()==0 && listener != null) {
                            String deviceName = listener.getGroupName();
                            if (deviceName.length()>0) {
                                showGroupInfo(deviceName);
                            }
                        } else {
                            groupCard.setVisibility(View.GONE);
                        }
                        // view and position are those of the tapped cell, so the moving copy shows
                        // this app.
                        flyIconToSendBar(view, position);
                    }
                    adapter.notifyDataSetChanged();
                }
            });

            // The sheet is built after the click listeners are set but is only shown from a long
            // press, so it exists by the time a user can open it.
            bottomSheet =  new BottomSheet.Builder(this.getActivity()).icon(loadRoundIcon(R.drawable.ic_folder)).title(getResources().getString(R.string.title_selection_action)).sheet(R.menu.menu_detail).listener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // which is the id of the chosen menu item, and each action uses selectedApp.
                    if( which == R.id.ic_send) {
                        if (listener != null) listener.addAll(Arrays.asList(new FileItem[]{selectedApp}));
                    }
                    if( which == R.id.ic_open) {
                        selectedApp.launch();
                    }
                    // The uninstall is followed by a reload, which rebuilds the adapter and resets
                    // the selection in populateList.
                    if( which == R.id.ic_delete  ) {
                        selectedApp.uninstall();
                        new LoadAppsTask().execute("");
                    }
                    if( which == R.id.ic_bluetoot) {
                        if (listener != null) listener.add(selectedApp);
                    }
                    if( which == R.id.ic_share) {
                        ShareHelper.shareFile(getActivity(), selectedApp.getPath());
                    }
                    if( which == R.id.setting) {
                        startActivity(new Intent(getContext(), ActivitySetting.class));
                    }
                }
            }).build();

            states = new ArrayList<PhoneVendor>();
            for (int i = 0; i< 20; i++) {
                    states.add(PhoneVendor.NONE);
            }

            setupListeners();
        }
    }

    /**
     * Loading starts here, after onCreateView has bound the views that populateList uses.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        new LoadAppsTask().execute("");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        sendActivity = (ActivitySend)getActivity();
        slideDown  = AnimationUtils.loadAnimation(getContext(), R.anim.slide_down);
        slideUp  = AnimationUtils.loadAnimation(getContext(), R.anim.slide_up);
        View v = inflater.inflate(R.layout.fragment_app, container, false);
        animationLayer = (RelativeLayout) v.findViewById(R.id.animation_view);
        appGrid = (GridView) v.findViewById(R.id.list_image);
        sendLayout = (LinearLayout) v.findViewById(R.id.send_part);
        cancelButton = (Button) v.findViewById(R.id.cancle_butt);
        sendButton = (Button) v.findViewById(R.id.send_butt);
        noDataText = (TextView) v.findViewById(R.id.text_no_data);
        groupCard = (CardView) v.findViewById(R.id.card_view_group);
        dismissImage = (ImageView) v.findViewById(R.id.image_dialog_dismiss);
        groupImage = (ImageView) v.findViewById(R.id.image_group);
        groupNameText = (TextView) v.findViewById(R.id.text_name_group);
        return v;
    }


    /**
     * doInBackground fills apps off the UI thread, and onPostExecute runs on the UI thread, so
     * populateList can change views there.
     */
    class LoadAppsTask extends AsyncTask<String,String,String>{
        @Override
        protected void onPreExecute() {
            loading = true;
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String s) {
            populateList();
            // The dialog is stopped and dismissed only when one exists and is showing; otherwise
            // this step is skipped.
            if(loadingDialog != null && loadingDialog.isShowing()) {
                loadingView.stop();
                loadingDialog.dismiss();
            }
            super.onPostExecute(s);
        }

        @Override
        protected String doInBackground(String... params) {
            apps = new ArrayList<>();
            apps = MediaUtils.listInstalledApps(getActivity());
            return null;
        }
    }
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
