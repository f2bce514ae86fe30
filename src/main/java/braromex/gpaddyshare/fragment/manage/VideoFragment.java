/*
 * Shows the device's videos in a list and lets the user pick some to hand to a ShareCallback, with
 * a bottom sheet of per-item actions on long press. onCreateView inflates the layout and binds the
 * widgets, then onActivityCreated starts LoadVideosTask, which fetches and sorts the videos off
 * the main thread. Its onPostExecute calls refreshList, which builds the adapter and the bottom
 * sheet and wires every listener through setupListeners. The handlers share videoList,
 * selectedItems and selectedItem, and they call callback.begin or end as the send bar appears or
 * hides and as the list scrolls. refreshList needs the views from onCreateView, so it must not run
 * before the view exists.
 */
package braromex.gpaddyshare.fragment.manage;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.cocosw.bottomsheet.BottomSheet;
import com.victor.loading.rotate.RotateLoading;

import braromex.gpaddyshare.activity.ActivitySend;
import braromex.gpaddyshare.activity.ActivitySetting;
import braromex.gpaddyshare.adapter.VideoAdapter;
import braromex.gpaddyshare.callback.ShareCallback;
import braromex.gpaddyshare.filetransfer.R;
import braromex.gpaddyshare.model.AudioItem;
import braromex.gpaddyshare.model.FileItem;
import braromex.gpaddyshare.util.DeviceInfo;
import braromex.gpaddyshare.util.ImageLoaderHelper;
import braromex.gpaddyshare.util.MediaUtils;
import braromex.gpaddyshare.util.ShareHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 */
public class VideoFragment extends Fragment {
    /**
     * Static, so the value is shared by every instance of this fragment.
     */
    public static int defaultSortMode = 3;
    private ListView listView;
    private VideoAdapter adapter;
    /**
     * Replaced as a whole by the background load and by the reload after a delete, never edited in
     * place.
     */
    private ArrayList<AudioItem> videoList;
    private BottomSheet bottomSheet;
    /**
     * The item last long-pressed; every bottom sheet action works on this item, not on the
     * multi-selection.
     */
    private AudioItem selectedItem;
    private LinearLayout sendPart;
    private Button cancelButton;
    private Button sendButton;
    /**
     * The items checked for sending, in the order they were picked; the send bar is shown while
     * this list is non-empty.
     */
    private List<FileItem> selectedItems = new ArrayList<FileItem>();
    private ShareCallback callback;
    private CardView groupCard;
    private ImageView dismissImage;
    private TextView groupNameText;
    private ImageView groupImage;
    private Animation slideDownAnimation;
    private Animation slideUpAnimation;
    /**
     * First visible list position at the previous scroll event; it starts at 0, so the first
     * downward scroll is measured from the top.
     */
    private int lastFirstVisible;
    private ImageLoaderHelper imageLoader;

    private boolean loading;
    private TextView noDataText;
    private ActivitySend sendActivity;

    /**
     * Center-crops the resource bitmap to a square on its shorter side and rounds it into a
     * circle. For a 200x100 image the crop starts at x = 100 - 50 = 50 and keeps 100x100; the
     * corner radius is then 100 / 2 = 50, which makes the square fully round.
     */
    private Drawable createRoundedIcon(int res) {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), res);

        if (bitmap.getWidth() >= bitmap.getHeight()) {
            bitmap = Bitmap.createBitmap(
                    bitmap,
                    bitmap.getWidth() / 2 - bitmap.getHeight() / 2,
                    0,
                    bitmap.getHeight(),
                    bitmap.getHeight()
            );
        } else {
            // Portrait case: for 100x200 the crop starts at y = 100 - 50 = 50 and keeps the middle
            // 100x100.
            bitmap = Bitmap.createBitmap(
                    bitmap,
                    0,
                    bitmap.getHeight() / 2 - bitmap.getWidth() / 2,
                    bitmap.getWidth(),
                    bitmap.getWidth()
            );
        }
        RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
        roundedBitmapDrawable.setCornerRadius(bitmap.getWidth() / 2);
        roundedBitmapDrawable.setAntiAlias(true);
        return roundedBitmapDrawable;
    }

    /**
     * Rebuilds the list view from videoList and resets the selection; it runs after each load and
     * after a delete.
     */
    public void refreshList() {
        // Guarantees a non-null list, so the size check below cannot fail even when no load has
        // finished.
        if (videoList == null) videoList = new ArrayList<>();
        // Detached from its activity, the fragment has no resources to build views or dialogs
        // with, so it stops here.
        if (getContext() == null) {
            return;
        }
        if (callback != null) {
            String deviceName = callback.getGroupName();
            // An empty group name means there is no group to show, so the card keeps its current
            // state.
            if (deviceName.length() > 0) {
                groupCard.setVisibility(View.VISIBLE);
                showGroupBrand(deviceName);
                callback.end();
            }
        }
        if (videoList.size() == 0) {
            noDataText.setVisibility(View.VISIBLE);
        } else {
            noDataText.setVisibility(View.GONE);
        }
        // A fresh adapter is built on every refresh, so listeners that call adapter always reach
        // the current one.
        adapter = new VideoAdapter(getActivity(), videoList);
        listView.setAdapter(adapter);
        // The new adapter shows fresh, unselected videos, so the selection starts again.
        selectedItems = new ArrayList<>();
        sendPart.setVisibility(View.INVISIBLE);
        // The sheet is rebuilt with each refresh; the listener reads selectedItem when an action
        // is chosen, not when the sheet is built.
        bottomSheet = new BottomSheet.Builder(getActivity()).icon(createRoundedIcon(R.drawable.ic_folder))
                .title(getResources().getString(R.string.title_selection_action)).sheet(R.menu.menu_video).listener(new
                        DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == R.id.ic_send) {
                            // Wraps the single long-pressed item in a one-element list so it goes
                            // through the same addAll path as a multi-select send.
                            callback.addAll(Arrays.asList(new FileItem[]{selectedItem}));
                        }

                        if (which == R.id.ic_open) {
                            selectedItem.open(getContext());
                        }

                        if (which == R.id.ic_share) {
                            ShareHelper.shareFile(getActivity(), selectedItem.getPath());
                        }

                        if (which == R.id.ic_delete) {
                            final SweetAlertDialog alert = new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE);
                            alert.setTitleText(getResources().getString(R.string.question_delete_file))
                                    .setContentText(getResources().getString(R.string.warning_notify_file))
                                    .setCancelText(getResources().getString(R.string.text_button_cancel))
                                    .setConfirmText(getResources().getString(R.string.button_delete))
                                    .showCancelButton(true)
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            // The file is deleted as soon as the user confirms;
                                            // the same dialog is then reused and switched to a
                                            // success message.
                                            selectedItem.delete(getContext());

                                            alert.setTitleText(getResources().getString(R.string.title_clean_file))
                                                    .setContentText(getResources().getString(R.string.notify_clean_history))
                                                    .setConfirmText(getResources().getString(R.string.snackbar_action_okie))
                                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                        @Override
                                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                            // After the user acknowledges, the videos are read
                                                            // again on the main thread and the list is rebuilt,
                                                            // so the deleted file drops out.
                                                            videoList = MediaUtils.listVideos(getActivity());
                                                            refreshList();
                                                            alert.dismissWithAnimation();
                                                        }
                                                    })
                                                    .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                                        }

                                    }).show();
                        }

                        if (which == R.id.ic_bluetoot) {
                            if (callback != null)
                                callback.add(selectedItem);
                        }

                        if (which == R.id.setting) {
                            startActivity(new Intent(getContext(), ActivitySetting.class));

                        }
                    }
                }).build();
        setupListeners();
    }

    /**
     * Stores the callback and at once calls end on it when it is non-null.
     */
    public void setCallback(ShareCallback callback) {
        this.callback = callback;
        if (callback != null)
            callback.end();
    }

    /**
     * Shows the group card with the name after the underscore in the device name. The matching is a
     * case-insensitive substring test and the first match wins, so order matters: a name
     * containing both "lg" and a later brand gets the LG icon.
     */
    public void showGroupBrand(String deviceName) {
        groupCard.setVisibility(View.VISIBLE);
        // The label shows only the part after the underscore, while the brand match below tests
        // the whole device name.
        groupNameText.setText(DeviceInfo.getSuffixAfterUnderscore(deviceName));
        if (deviceName.toLowerCase().contains("samsung")) {
            groupImage.setImageResource(R.drawable.ic_samsung);
            groupImage.setVisibility(View.VISIBLE);
        } else if (deviceName.toLowerCase().contains("htc")) {
            groupImage.setImageResource(R.drawable.ic_htc);
            groupImage.setVisibility(View.VISIBLE);
        } else if (deviceName.toLowerCase().contains("lg")) {
            groupImage.setImageResource(R.drawable.ic_lg);
            groupImage.setVisibility(View.VISIBLE);
        } else if (deviceName.toLowerCase().contains("huawei")) {
            groupImage.setImageResource(R.drawable.ic_huawel);
            groupImage.setVisibility(View.VISIBLE);
        } else if (deviceName.toLowerCase().contains("sony")) {
            groupImage.setImageResource(R.drawable.ic_sony);
            groupImage.setVisibility(View.VISIBLE);
        } else if (deviceName.toLowerCase().contains("motorola")) {
            groupImage.setImageResource(R.drawable.ic_motorola);
            groupImage.setVisibility(View.VISIBLE);
        } else if (deviceName.toLowerCase().contains("asus")) {
            groupImage.setImageResource(R.drawable.ic_asus);
            groupImage.setVisibility(View.VISIBLE);
        } else if (deviceName.toLowerCase().contains("lenovo")) {
            groupImage.setImageResource(R.drawable.ic_lenovo);
            groupImage.setVisibility(View.VISIBLE);
        } else if (deviceName.toLowerCase().contains("oppo")) {
            groupImage.setImageResource(R.drawable.ic_oppo);
            groupImage.setVisibility(View.VISIBLE);
        } else if (deviceName.toLowerCase().contains("tcl")) {
            groupImage.setImageResource(R.drawable.ic_tcl);
            groupImage.setVisibility(View.VISIBLE);
        } else if (deviceName.toLowerCase().contains("xiaomi")) {
            groupImage.setImageResource(R.drawable.ic_xiaomi);
            groupImage.setVisibility(View.VISIBLE);
        } else if (deviceName.toLowerCase().contains("yulong")) {
            groupImage.setImageResource(R.drawable.ic_yulong);
            groupImage.setVisibility(View.VISIBLE);
        } else if (deviceName.toLowerCase().contains("zte")) {
            groupImage.setImageResource(R.drawable.ic_zte);
            groupImage.setVisibility(View.VISIBLE);
        } else if (deviceName.toLowerCase().contains("google")) {
            groupImage.setImageResource(R.drawable.ic_nexus);
            groupImage.setVisibility(View.VISIBLE);
        } else {
            // An unmatched name still gets the generic phone icon, so the image is always visible.
            groupImage.setImageResource(R.drawable.ic_mobile);
            groupImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Attaches the click, scroll and selection handlers; it runs on every refresh, and each call
     * replaces the previous listeners on the same views.
     */
    public void setupListeners() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel unchecks every selected item, empties the selection and hides the bar.
                while (!selectedItems.isEmpty()) {
                    selectedItems.get(0).setSelected(false);
                    selectedItems.remove(0);
                }
                adapter.notifyDataSetChanged();
                sendPart.setVisibility(View.INVISIBLE);
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current list object goes to the callback and a new list takes its place
                // below, so the object handed over is not emptied afterwards.
                if (callback != null)
                    callback.addAll(selectedItems);
                // Clears the check on every video, not only on the sent ones, so the whole list
                // ends unselected.
                for (AudioItem item : videoList) {
                    item.setSelected(false);
                }
                selectedItems = new ArrayList<>();
                adapter.notifyDataSetChanged();
                sendPart.setVisibility(View.INVISIBLE);
            }
        });
        dismissImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (groupCard != null) {
                    groupCard.setVisibility(View.GONE);
                }
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view,
                                             int scrollState) {
                //empty body
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Compares only the first visible position with the last event: moving from 3 to 5
                // calls begin, moving from 5 to 2 calls end, and an unchanged position calls
                // neither.
                final int currentFirstVisible = view.getFirstVisiblePosition();
                if (currentFirstVisible > lastFirstVisible) {
                    if (callback != null)
                        callback.begin();
                }
                if (currentFirstVisible < lastFirstVisible) {
                    if (callback != null)
                        callback.end();
                }
                lastFirstVisible = currentFirstVisible;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A plain click toggles the item's check and keeps selectedItems and the send bar
                // in step with it.
                AudioItem item = (AudioItem) adapter.getItem(position);
                if (item.getSelected()) {
                    item.setSelected(false);
                    selectedItems.remove(item);
                    // Removing the last checked item hides the bar and calls end, which balances
                    // the begin call made when the bar appeared.
                    if (selectedItems.size() == 0) {
                        sendPart.setVisibility(View.INVISIBLE);
                        if (callback != null)
                            callback.end();
                    }
                    // The button shows the send label followed by the count in parentheses; with
                    // two items left it reads the label plus "(2)".
                    sendButton.setText(getResources().getString(R.string.send) + "(" + selectedItems.size() + ")");
                } else {
                    item.setSelected(true);
                    selectedItems.add(item);
                    // The slide-up animation replays on every new pick, even while the bar is
                    // already visible.
                    sendPart.startAnimation(slideUpAnimation);
                    // Only the switch from hidden to visible calls begin, so picking a second or
                    // third item calls it no more.
                    if (sendPart.getVisibility() == View.INVISIBLE) {
                        sendPart.setVisibility(View.VISIBLE);
                        if (callback != null)
                            callback.begin();
                    }
                    if (selectedItems.size() == 0 && callback != null) {
                        String deviceName = callback.getGroupName();
                        if (deviceName.length() > 0) {
                            showGroupBrand(deviceName);
                        }
                    } else {
                        groupCard.setVisibility(View.GONE);
                    }
                    sendButton.setText(getResources().getString(R.string.send) + "(" + selectedItems.size() + ")");
                }
                adapter.notifyDataSetChanged();
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press toggles the check like a click does, but also records the item for
                // the bottom sheet and then opens the sheet.
                AudioItem item = (AudioItem) adapter.getItem(position);
                selectedItem = item;

                // A long press on an item that is already checked unchecks it, yet the sheet still
                // opens for that item through selectedItem.
                if (item.getSelected()) {
                    item.setSelected(false);
                    selectedItems.remove(item);
                    if (selectedItems.size() == 0) {
                        sendPart.setVisibility(View.INVISIBLE);
                        if (callback != null)
                            callback.end();
                    }
                    sendButton.setText(getResources().getString(R.string.send) + "(" + selectedItems.size() + ")");
                } else {
                    item.setSelected(true);
                    selectedItems.add(item);
                    // Unlike a plain click, this path plays no slide animation when the bar
                    // appears.
                    if (sendPart.getVisibility() == View.INVISIBLE) {
                        sendPart.setVisibility(View.VISIBLE);
                        if (callback != null)
                            callback.begin();
                    }
                    sendButton.setText(getResources().getString(R.string.send) + "(" + selectedItems.size() + ")");
                }
                adapter.notifyDataSetChanged();
                bottomSheet.show();
                // Returning true consumes the long press, so no item click follows on release.
                return true;
            }
        });
    }

    /**
     * The load starts once the host activity exists, which is after onCreateView has bound the
     * views that refreshList uses.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The empty-string argument is passed on to loadVideos, which never reads it.
        new LoadVideosTask().execute("");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast requires the host to be an ActivitySend; any other host throws a
        // ClassCastException here.
        sendActivity = ((ActivitySend) getActivity());
        slideDownAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_down);
        slideUpAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_up);
        // The fragment_music_video layout supplies every view bound below; each one must exist in
        // it, or later calls on that field fail.
        View v = inflater.inflate(R.layout.fragment_music_video, container,
                false);
        imageLoader = new ImageLoaderHelper(getContext(), null);
        listView = (ListView) v.findViewById(R.id.list_music);
        sendPart = (LinearLayout) v.findViewById(R.id.send_part);
        cancelButton = (Button) v.findViewById(R.id.cancle_butt);
        sendButton = (Button) v.findViewById(R.id.send_butt);
        groupCard = (CardView) v.findViewById(R.id.card_view_group);
        dismissImage = (ImageView) v.findViewById(R.id.image_dialog_dismiss);
        groupImage = (ImageView) v.findViewById(R.id.image_group);
        groupNameText = (TextView) v.findViewById(R.id.text_name_group);
        noDataText = (TextView) v.findViewById(R.id.text_no_data);
        return v;
    }

    /**
     * Loads and sorts the videos on a background thread, then rebuilds the list on the main
     * thread.
     */
    class LoadVideosTask extends AsyncTask<String, Void, String> {
        RotateLoading loadingView;
        Dialog progressDialog;

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground starts.
            loading = true;
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            return loadVideos(params);
        }

        /**
         * Runs on the background thread and assigns videoList directly; the list shown on screen
         * only changes later, when refreshList runs on the main thread.
         */
        protected String loadVideos(String[] params) {
            videoList = new ArrayList<>();
            videoList = MediaUtils.listVideos(getActivity());
            // A raw Comparator forwards to a typed method by casting each element to AudioItem.
            Collections.sort(videoList, new Comparator() {
                public int compareByName(AudioItem m1, AudioItem m2) {
                    // A null item or name compares as equal to anything, so such entries keep no
                    // fixed place relative to named ones.
                    if (m1 == null || m2 == null || m1.getName() == null || m2.getName() == null)
                        return 0;
                    // String.compareTo compares by UTF-16 code units and so is case-sensitive:
                    // "Zoo" sorts before "apple" because uppercase letters have lower codes.
                    return m1.getName().compareTo(m2.getName());
                }

                @Override
                public int compare(Object o1, Object o2) {
                    return this.compareByName((AudioItem) o1, (AudioItem) o2);
                }
            });
            // No result is needed; the sorted list is passed on through the videoList field.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            finishLoad(result);
        }


        /**
         * Runs on the main thread, where the views may be touched safely.
         */
        protected void finishLoad(String result) {
            refreshList();
            // The progress dialog is dismissed only when one exists and is still showing, so a
            // missing dialog is skipped.
            if ((progressDialog != null) && progressDialog.isShowing()) {
                loadingView.stop();
                progressDialog.dismiss();
            }
            super.onPostExecute(result);
        }

    }

}
