/*
 * Shows the device's images in a grid and lets the user pick them and hand them to a
 * ShareCallback, or run per-image actions from a bottom sheet on long press. onCreateView binds
 * the views, then onActivityCreated starts ImageLoadTask, which builds the image list and the
 * first thumbnail batch off the UI thread. Its onPostExecute calls showContent, which starts a
 * timer that fills the remaining thumbnails, builds the adapter, wires the grid, buttons and
 * bottom sheet, and ends with setListeners. The lists images and selectedItems, the counter
 * loadedCount and the callback are shared across these steps, and the timer and the task both
 * touch images and loadedCount off the UI thread.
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.cocosw.bottomsheet.BottomSheet;
import com.victor.loading.rotate.RotateLoading;

import braromex.gpaddyshare.activity.ActivitySend;
import braromex.gpaddyshare.activity.ActivitySetting;
import braromex.gpaddyshare.adapter.ImageGridAdapter;
import braromex.gpaddyshare.callback.ShareCallback;
import braromex.gpaddyshare.filetransfer.R;
import braromex.gpaddyshare.model.FileItem;
import braromex.gpaddyshare.model.MediaItem;
import braromex.gpaddyshare.util.DeviceInfo;
import braromex.gpaddyshare.util.MediaUtils;
import braromex.gpaddyshare.util.ShareHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Selection state lives in two places that are kept in step: each item's selected flag, read by
 * the adapter for drawing, and the selectedItems list, which drives the send bar and its count.
 */
public class ImageFragment extends Fragment {
    /**
     * Written by ImageLoadTask on a background thread, read by the timer thread and by every UI
     * listener, and replaced wholesale when the task runs.
     */
    private List<MediaItem> images;

    //Bottom Transfer
    private LinearLayout sendLayout;
    private Button cancelButton;
    private Button sendButton;
    /**
     * Holds the same objects as images, so remove(item) and the selected flags refer to the same
     * instances.
     */
    private List<FileItem> selectedItems = new ArrayList<>();

    private GridView gridView;
    private ImageGridAdapter adapter;
    /**
     * Starts at 0; the scroll listener compares each new first visible position with this to tell
     * scroll direction.
     */
    private int lastFirstVisible;
    private BottomSheet bottomSheet;
    /**
     * Set on each long press and used later by the bottom sheet and delete dialog handlers, which
     * run after the press has returned.
     */
    private MediaItem pressedItem;
    private ActivitySend activity;
    private Animation slideDownAnimation;
    private Animation slideUpAnimation;
    private RelativeLayout animationView;
    private TextView noDataText;
    /**
     * Index up to which thumbnails are filled; set from the return value of
     * MediaUtils.fillImageThumbnails, first by the load task and then by each timer run.
     */
    private int loadedCount;
    private Timer refreshTimer;
    /**
     * May be null; most uses check it, but the scroll listener and the bottom sheet's send action
     * call it directly.
     */
    private ShareCallback callback;
    private CardView groupCard;
    private ImageView dismissButton;
    private ImageView groupIcon;
    private TextView groupName;

    /**
     * Center-crops the resource bitmap to a square on its shorter side and rounds it to a circle,
     * e.g. a 120x80 image gives x offset 60 - 40 = 20, an 80x80 square, and corner radius 40.
     */
    private Drawable createRoundedIcon(int iconResource) {
        Bitmap iconImage = BitmapFactory.decodeResource(getResources(), iconResource);
        Bitmap iconSquare;
        if (iconImage.getWidth() >= iconImage.getHeight()) {
            iconSquare = Bitmap.createBitmap(iconImage,
                    (iconImage.getWidth() / 2) - (iconImage.getHeight() / 2),
                    0,
                    iconImage.getHeight(),
                    iconImage.getHeight());
        } else {
            iconSquare = Bitmap.createBitmap(iconImage,
                    0,
                    (iconImage.getHeight() / 2) - (iconImage.getWidth() / 2),
                    iconImage.getWidth(),
                    iconImage.getWidth());
        }
        RoundedBitmapDrawable roundImage = RoundedBitmapDrawableFactory.create(getResources(), iconSquare);
        // A corner radius of half the side turns the square into a full circle.
        roundImage.setCornerRadius(iconSquare.getWidth() / 2);
        roundImage.setAntiAlias(true);
        return roundImage;
    }

    /**
     * Stores the album name under the key "AlbumName" in the fragment's arguments, so it survives
     * the fragment being recreated by the system.
     */
    public static final ImageFragment newInstance(String albumName) {
        ImageFragment imageFragment = new ImageFragment();
        Bundle extras = new Bundle(2);
        extras.putString("AlbumName", albumName);
        imageFragment.setArguments(extras);
        return imageFragment;
    }

    /**
     * Called as the last step of showContent. The cancel listener set here replaces the one
     * showContent installs just before it, and like it clears the selection flags.
     */
    public void setListeners() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removing from the front until empty clears each item's flag before dropping it,
                // so nothing stays marked as selected in the grid.
                while (!selectedItems.isEmpty()) {
                    selectedItems.get(0).setSelected(false);
                    selectedItems.remove(0);
                }
                adapter.notifyDataSetChanged();
                sendLayout.setVisibility(View.INVISIBLE);
            }
        });
        // Hands the whole selection to the callback, then clears every image's flag rather than
        // only the selected ones.
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.addAll(selectedItems);
                for (MediaItem image : images) {
                    image.setSelected(false);
                }
                // A new list is assigned instead of clearing the old one, so the list object just
                // passed to addAll is not emptied afterwards.
                selectedItems = new ArrayList<>();
                adapter.notifyDataSetChanged();
                sendLayout.setVisibility(View.INVISIBLE);
            }
        });
        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (groupCard != null) {
                    groupCard.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Calling end() right away puts the callback in its idle state as soon as it is attached.
     */
    public void setCallback(ShareCallback callback) {
        this.callback = callback;
        if (this.callback != null) {
            this.callback.end();
        }
    }

    public void showContent() {
        // Guards the size checks and the adapter against running with no list, for example if the
        // load task has not set one.
        if (images == null) {
            images = new ArrayList<>();
        }
        // The timer first fires after 200 ms and then every 200 ms. Each run fills thumbnails from
        // loadedCount up to loadedCount + 50, and the returned value becomes the next start. The
        // first batch is already filled by ImageLoadTask, so with 120 images the timer continues
        // from where that left off. It runs on the timer's thread, not the UI thread, and is
        // cancelled when the view is destroyed.
        refreshTimer = new Timer();
        // Loads thumbnails for the next batch of 50 images until all are loaded
        refreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (loadedCount < images.size()) {
                    loadedCount = MediaUtils.fillImageThumbnails(getActivity(), images, loadedCount, loadedCount + 50);
                }
            }
        }, 200, 200);

        // Stops here if the fragment is no longer attached; the timer above is already scheduled
        // and is only stopped in onDestroyView.
        if(getContext()==null){return;}

        // A non-empty group name shows the group card with its icon; an empty name leaves the card
        // as laid out.
        if (callback != null) {
            String deviceName = callback.getGroupName();
            if (deviceName.length() > 0){
                groupCard.setVisibility(View.VISIBLE);
                showGroupInfo(deviceName);
                callback.end();
            }
        }
        if(images.size()==0){
            noDataText.setVisibility(View.VISIBLE);
        }else{
            noDataText.setVisibility(View.GONE);
        }
        // A new adapter is built each time showContent runs, over the same images list that the
        // timer keeps filling.
        adapter = new ImageGridAdapter(getContext(), images);
        gridView.setAdapter(adapter);
        // A tap toggles one item; the first selection shows the send bar and calls begin(), and
        // removing the last one hides it and calls end().
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                final FileItem image = adapter.getImage(i);
                if (image.getSelected()) {
                    image.setSelected(false);
                    selectedItems.remove(image);
                    if (selectedItems.size() == 0) {
                        sendLayout.setVisibility(View.INVISIBLE);
                        if (callback != null)
                            callback.end();
                    }
                    // The label is the send string followed by the count in brackets, so after
                    // deselecting one of three items it ends in "(2)".
                    sendButton.setText(getResources().getString(R.string.send) + "(" + selectedItems.size() + ")");
                } else {
                    image.setSelected(true);
                    // Checking visibility first means begin() is called once when the bar appears,
                    // not on every further selection.
                    if (sendLayout.getVisibility() == View.INVISIBLE) {
                        sendLayout.setVisibility(View.VISIBLE);
                        if (callback != null)
                            callback.begin();
                    }
                    selectedItems.add(image);
                    // The slide-up animation replays on every selection, not only when the bar
                    // first appears.
                    sendLayout.startAnimation(slideUpAnimation);
                    sendButton.setText(getResources().getString(R.string.send) + "(" + selectedItems.size() + ")");
                }
                adapter.notifyDataSetChanged();
            }
        });
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Scrolling toward later rows calls begin() and scrolling back calls end(); an
                // unchanged position calls neither.
                int currentFirstVisible = absListView.getFirstVisiblePosition();

                if (currentFirstVisible > lastFirstVisible) {
                    callback.begin();
                }
                if (currentFirstVisible < lastFirstVisible) {
                    callback.end();
                }
                lastFirstVisible = currentFirstVisible;
            }
        });
        // A long press toggles the item like a tap, records it in pressedItem and then opens the
        // action sheet for it.
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                final MediaItem image = adapter.getImage(i);
                pressedItem = image;

                if (image.getSelected()) {
                    image.setSelected(false);
                    selectedItems.remove(image);
                    if (selectedItems.size() == 0) {
                        sendLayout.setVisibility(View.INVISIBLE);
                        if (callback != null) {
                            callback.end();
                        }
                    }
                    sendButton.setText(getResources().getString(R.string.send) + "(" + selectedItems.size() + ")");
                } else {
                    image.setSelected(true);
                    if (sendLayout.getVisibility() == View.INVISIBLE) {
                        sendLayout.setVisibility(View.VISIBLE);
                        if (callback != null)
                            callback.begin();
                    }
                    selectedItems.add(image);
                    if (selectedItems.size() == 0) {
                        String deviceName = callback.getGroupName();
                        if (deviceName.length() > 0) {
                            showGroupInfo(deviceName);
                        }
                    }else{
                        // Selecting by long press hides the group card.
                        groupCard.setVisibility(View.GONE);
                    }
                    sendButton.setText(getResources().getString(R.string.send) + "(" + selectedItems.size() + ")");
                }
                adapter.notifyDataSetChanged();
                bottomSheet.show();
                // Returning true consumes the long press, so no item click follows on release.
                return true;
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                while (!selectedItems.isEmpty()) {
                    selectedItems.get(0).setSelected(false);
                    selectedItems.remove(0);
                }
                adapter.notifyDataSetChanged();
                sendLayout.setVisibility(View.INVISIBLE);
            }
        });
        // Rebuilt on every showContent call; the header icon is the folder drawable cropped to a
        // circle by createRoundedIcon.
        bottomSheet = new BottomSheet.Builder(getActivity())
                .icon(createRoundedIcon(R.drawable.ic_folder))
                .title(getResources().getString(R.string.title_selection_action))
                .sheet(R.menu.menu_file)
                .listener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Each menu id is tested in its own if, but an id matches at most one
                        // branch, so one action runs per choice.
                        if (i == R.id.ic_send) {
                            // Wraps the single pressed item in a one-element list to reuse the
                            // callback's bulk add.
                            callback.addAll(Arrays.asList(new FileItem[]{pressedItem}));
                        }
                        if (i == R.id.ic_open) {
                            pressedItem.open(getContext());
                        }
                        if (i == R.id.ic_share) {
                            ShareHelper.shareFile(getActivity(), pressedItem.getPath());
                        }
                        if (i == R.id.ic_delete) {
                            // Asks for confirmation first. Deletion happens only in the confirm
                            // handler, which then turns the same dialog into a success notice
                            // whose button takes the item off the grid and the selection, and
                            // dismisses it.
                            SweetAlertDialog pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE)
                                    .setTitleText(getResources().getString(R.string.question_delete_file))
                                    .setContentText(getResources().getString(R.string.warning_notify_file))
                                    .setCancelText(getResources().getString(R.string.text_button_cancel))
                                    .setConfirmText(getResources().getString(R.string.button_delete))
                                    .showCancelButton(true)
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(final SweetAlertDialog sweetAlertDialog) {
                                            // The file is deleted when the user confirms, before
                                            // the success notice is shown, while the grid entry
                                            // stays until that notice is acknowledged.
                                            pressedItem.delete(getContext());
                                            sweetAlertDialog
                                                    .setTitleText(getResources().getString(R.string.title_clean_file))
                                                    .setContentText(getResources().getString(R.string.remove_file))
                                                    .setConfirmText(getResources().getString(R.string.snackbar_action_okie))
                                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                        @Override
                                                        public void onClick(SweetAlertDialog dialog) {
                                                            // Removes the same object from both lists, so a
                                                            // deleted item that was also selected drops out of
                                                            // the send count too.
                                                            images.remove(pressedItem);
                                                            selectedItems.remove(pressedItem);
                                                            if (selectedItems.isEmpty())
                                                                sendLayout.setVisibility(View.INVISIBLE);
                                                            sendButton.setText(getResources().getString(R.string.send) + "(" + selectedItems.size() + ")");
                                                            adapter.notifyDataSetChanged();
                                                            sweetAlertDialog.dismissWithAnimation();
                                                        }
                                                    })
                                                    .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                                        }
                                    });
                            pDialog.show();
                        }
                        // Adds only the pressed item, and only when a callback is attached.
                        if (i == R.id.ic_bluetoot) {
                            if(callback!=null){
                                callback.add(pressedItem);
                            }
                        }
                        if (i == R.id.setting) {
                            startActivity(new Intent(getContext(), ActivitySetting.class));
                        }
                    }
                }).build();

        setListeners();
    }

    /**
     * Makes the group card visible and fills it with a name and an icon chosen from the device
     * name.
     */
    public void showGroupInfo(String deviceName) {
        groupCard.setVisibility(View.VISIBLE);
        // The label comes from DeviceInfo.getSuffixAfterUnderscore applied to the full device
        // name.
        groupName.setText(DeviceInfo.getSuffixAfterUnderscore(deviceName));
        // Brands are matched by lowercase substring in this order, and the first match wins:
        // "Xiaomi_Redmi" passes every earlier test and gets the xiaomi icon.
        if (deviceName.toLowerCase().contains("samsung")) {
            groupIcon.setImageResource(R.drawable.ic_samsung);
            groupIcon.setVisibility(View.VISIBLE);
        } else if (deviceName.toLowerCase().contains("htc")) {
            groupIcon.setImageResource(R.drawable.ic_htc);
            groupIcon.setVisibility(View.VISIBLE);
        } else if (deviceName.toLowerCase().contains("lg")) {
            groupIcon.setImageResource(R.drawable.ic_lg);
            groupIcon.setVisibility(View.VISIBLE);
        } else if (deviceName.toLowerCase().contains("huawei")) {
            groupIcon.setImageResource(R.drawable.ic_huawel);
            groupIcon.setVisibility(View.VISIBLE);
        } else if (deviceName.toLowerCase().contains("sony")) {
            groupIcon.setImageResource(R.drawable.ic_sony);
            groupIcon.setVisibility(View.VISIBLE);
        } else if (deviceName.toLowerCase().contains("motorola")) {
            groupIcon.setImageResource(R.drawable.ic_motorola);
            groupIcon.setVisibility(View.VISIBLE);
        } else if (deviceName.toLowerCase().contains("asus")) {
            groupIcon.setImageResource(R.drawable.ic_asus);
            groupIcon.setVisibility(View.VISIBLE);
        } else if (deviceName.toLowerCase().contains("lenovo")) {
            groupIcon.setImageResource(R.drawable.ic_lenovo);
            groupIcon.setVisibility(View.VISIBLE);
        } else if (deviceName.toLowerCase().contains("oppo")) {
            groupIcon.setImageResource(R.drawable.ic_oppo);
            groupIcon.setVisibility(View.VISIBLE);
        } else if (deviceName.toLowerCase().contains("tcl")) {
            groupIcon.setImageResource(R.drawable.ic_tcl);
            groupIcon.setVisibility(View.VISIBLE);
        } else if (deviceName.toLowerCase().contains("xiaomi")) {
            groupIcon.setImageResource(R.drawable.ic_xiaomi);
            groupIcon.setVisibility(View.VISIBLE);
        } else if (deviceName.toLowerCase().contains("yulong")) {
            groupIcon.setImageResource(R.drawable.ic_yulong);
            groupIcon.setVisibility(View.VISIBLE);
        } else if (deviceName.toLowerCase().contains("zte")) {
            groupIcon.setImageResource(R.drawable.ic_zte);
            groupIcon.setVisibility(View.VISIBLE);
        } else if (deviceName.toLowerCase().contains("google")) {
            groupIcon.setImageResource(R.drawable.ic_nexus);
            groupIcon.setVisibility(View.VISIBLE);
        } else {
            // Names matching no brand get a generic phone icon, so the icon is made visible in
            // every case.
            groupIcon.setImageResource(R.drawable.ic_mobile);
            groupIcon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateView, so the views that showContent uses are bound by the time the
        // task finishes; the argument is passed to loadImages, which does not read it.
        new ImageLoadTask().execute("");
    }

    @Override
    public void onDestroyView() {
        // Cancelling first stops the timer from calling fillImageThumbnails with getActivity()
        // after the view is gone.
        if (refreshTimer != null) refreshTimer.cancel();
        super.onDestroyView();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast fails with a ClassCastException if the fragment is hosted by any other activity
        // type.
        activity = (ActivitySend) getActivity();

        slideDownAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_down);
        slideUpAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_up);

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_image, container, false);

        animationView = (RelativeLayout) view.findViewById(R.id.animation_view);
        gridView = (GridView) view.findViewById(R.id.list_image);
        sendLayout = (LinearLayout) view.findViewById(R.id.send_part);
        cancelButton = (Button) view.findViewById(R.id.cancle_butt);
        sendButton = (Button) view.findViewById(R.id.send_butt);
        groupCard = (CardView) view.findViewById(R.id.card_view_group);
        dismissButton = (ImageView) view.findViewById(R.id.image_dialog_dismiss);
        groupIcon = (ImageView) view.findViewById(R.id.image_group);
        groupName = (TextView) view.findViewById(R.id.text_name_group);
        noDataText = (TextView)view.findViewById(R.id.text_no_data);
        return view;
    }

    /**
     * An inner class, so its background work writes the fragment's images and loadedCount fields
     * directly.
     */
    class ImageLoadTask extends AsyncTask<String, Void, String> {
        Dialog loadingDialog;
        RotateLoading loadingView;

        protected String loadImages(String... strings) {
            images = new ArrayList<>();
            // Replaces the list with placeholder items; thumbnails are filled in separately, batch
            // by batch.
            images = MediaUtils.listImagePlaceholders(getActivity());
            // Fills the first batch from loadedCount, which is 0 for a new fragment; the value
            // returned becomes the timer's starting point.
            loadedCount = MediaUtils.fillImageThumbnails(getActivity(), images, loadedCount, loadedCount + 50);
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs on the UI thread, since onPostExecute calls it, which showContent needs because it
         * touches views.
         */
        protected void onLoadDone(String s) {
            showContent();
            // The loading dialog is closed only if it exists and is currently showing.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingView.stop();
                loadingDialog.dismiss();
            }
            super.onPostExecute(s);
        }

        /**
         * Runs on a worker thread; the null it returns is passed on to onPostExecute but never
         * read.
         */
        @Override
        protected String doInBackground(String... strings) {
            return loadImages(strings);
        }

        @Override
        protected void onPostExecute(String s) {
            onLoadDone(s);
        }
    }
}
