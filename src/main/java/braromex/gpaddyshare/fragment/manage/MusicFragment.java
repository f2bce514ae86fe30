/*
 * Lists the device's audio tracks and lets the user pick some to send. onActivityCreated starts
 * LoadMusicTask, which reads tracks with MediaUtils.listAudio off the main thread and sorts them
 * by name. Its onPostExecute calls setupContent, which builds the adapter and the bottom sheet,
 * then attaches every click and scroll handler through setListeners. Tapping rows adds them to or
 * removes them from selectedItems and shows or hides a send panel; Send hands the selection to the
 * ShareCallback and Cancel clears it. onCreateView must run before setupContent, because
 * setupContent and the handlers use the views it finds.
 */
package braromex.gpaddyshare.fragment.manage;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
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

import braromex.gpaddyshare.activity.ActivitySend;
import braromex.gpaddyshare.activity.ActivitySetting;
import braromex.gpaddyshare.adapter.MusicListAdapter;
import braromex.gpaddyshare.callback.ShareCallback;
import braromex.gpaddyshare.filetransfer.R;
import braromex.gpaddyshare.model.FileItem;
import braromex.gpaddyshare.model.VideoItem;
import braromex.gpaddyshare.util.DeviceInfo;
import braromex.gpaddyshare.util.MediaUtils;
import braromex.gpaddyshare.util.ShareHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MusicFragment extends Fragment {

    /**
     * Replaced as a whole by the loader and after a delete; each adapter is built over the list
     * object current at that moment.
     */
    private List<VideoItem> musicList;
    private ListView listView;
    public MusicListAdapter adapter;
    private LinearLayout sendPanel;
    private Button cancelButton;
    private Button sendButton;
    private ShareCallback callback;
    /**
     * Holds the same item objects as musicList, and an item's selected flag is kept in step with
     * whether it is in this list.
     */
    private List<FileItem> selectedItems = new ArrayList();
    private boolean loading;
    private Animation slideDownAnimation;
    private Animation slideUpAnimation;
    private ActivitySend activity;
    /**
     * First visible row at the last scroll event; the next event compares against it to tell the
     * scroll direction.
     */
    private int scrollPosition;
    /**
     * Built in setupContent and shown on every long press.
     */
    private BottomSheet bottomSheet;
    /**
     * Row last long-pressed; every bottom sheet action works on this item.
     */
    private VideoItem selectedItem;
    private CardView groupCard;
    private ImageView closeButton;
    private ImageView groupLogo;
    private TextView groupName;
    private TextView emptyText;

    // Crops the resource to a centered square and turns it into a round drawable.
    private Drawable createRoundedIcon(int drawResId) {
        Bitmap src = BitmapFactory.decodeResource(getResources(), drawResId);
        Bitmap dst;
        // Landscape or square sources keep the full height and crop the middle. For a 200x100
        // bitmap the x offset is 100 - 50 = 50, so the 100x100 square spans columns 50 to 149.
        if (src.getWidth() >= src.getHeight()){
            dst = Bitmap.createBitmap(
                    src,
                    src.getWidth()/2 - src.getHeight()/2,
                    0,
                    src.getHeight(),
                    src.getHeight()
            );
        }else{
            dst = Bitmap.createBitmap(
                    src,
                    0,
                    src.getHeight()/2 - src.getWidth()/2,
                    src.getWidth(),
                    src.getWidth()
            );
        }
        RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), dst);
        // A corner radius of half the side turns the square into a circle, e.g. radius 50 for a
        // 100 px side.
        roundedBitmapDrawable.setCornerRadius(dst.getWidth() / 2);
        roundedBitmapDrawable.setAntiAlias(true);
        return roundedBitmapDrawable;
    }

    /**
     * Raw AsyncTask, so doInBackground and onPostExecute take and return Object; they forward to
     * the typed helpers loadFiles and refreshFragment.
     */
    class LoadMusicTask extends AsyncTask{
        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the background work starts.
            loading = true;
            super.onPreExecute();
        }

        protected String loadFiles(String... params) {
            musicList = new ArrayList<>();
            musicList = MediaUtils.listAudio(getActivity());
            // String.compareTo is case-sensitive, so all names starting with uppercase letters
            // sort before those starting with lowercase, e.g. "Zed" before "abc".
            Collections.sort(musicList, new Comparator() {
                public int compareItems(VideoItem j1, VideoItem j2) {
                    return j1.getName().compareTo(j2.getName());
                }

                public int compare(Object o1, Object o2) {
                    return compareItems((VideoItem) o1, (VideoItem) o2);
                }
            });
            // The null result is cast to String in onPostExecute and goes unused.
            return null;
        }


        protected void refreshFragment(String result){
            // Runs on the main thread after loading, so setupContent may touch views here.
            setupContent();
            super.onPostExecute(result);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // loadFiles ignores its arguments; the array passed to execute is only carried
            // through.
            return loadFiles((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            refreshFragment((String) o);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // An AsyncTask instance can execute only once, so each load needs a new one.
        LoadMusicTask loadFilesTask = new LoadMusicTask();
        loadFilesTask.execute(new String[]{""});
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast means this fragment must be hosted by ActivitySend, or it throws
        // ClassCastException.
        activity = (ActivitySend)getActivity();
        slideDownAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_down);
        slideUpAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_up);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v=inflater.inflate(R.layout.fragment_music_video, container, false);
        listView=(ListView)v.findViewById(R.id.list_music);
        sendPanel = (LinearLayout)v.findViewById(R.id.send_part);
        cancelButton = (Button)v.findViewById(R.id.cancle_butt);
        sendButton = (Button)v.findViewById(R.id.send_butt);

        groupCard = (CardView)v.findViewById(R.id.card_view_group);
        closeButton = (ImageView)v.findViewById(R.id.image_dialog_dismiss);
        groupLogo = (ImageView)v.findViewById(R.id.image_group);
        groupName = (TextView)v.findViewById(R.id.text_name_group);
        emptyText = (TextView)v.findViewById(R.id.text_no_data);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Called at the end of each setupContent, so later calls attach new handlers to the same
     * views, replacing the earlier ones.
     */
    public void setListeners() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the flag before each removal so the rows lose their highlight when the
                // adapter redraws.
                while (!selectedItems.isEmpty()){
                    selectedItems.get(0).setSelected(false);
                    selectedItems.remove(0);
                }
                adapter.notifyDataSetChanged();
                sendPanel.setVisibility(View.INVISIBLE);
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // selectedItems is then replaced by a new list instead of cleared, so the list
                // object passed to addAll is not emptied afterwards.
                if (callback != null)
                    callback.addAll(selectedItems);
                // Resets the flag on every track, not only the selected ones.
                for (FileItem mediaItem : musicList) {
                    mediaItem.setSelected(false);
                }
                selectedItems = new ArrayList<>();
                adapter.notifyDataSetChanged();
                sendPanel.setVisibility(View.INVISIBLE);
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (groupCard.getVisibility() == View.VISIBLE)
                    groupCard.setVisibility(View.GONE);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows are toggled: a selected row is removed from the selection, any other row is
                // added.
                VideoItem item = (VideoItem)adapter.getItem(position);
                if(item.getSelected()){
                    item.setSelected(false);
                    selectedItems.remove(item);
                    // Removing the last selected row hides the panel and calls end on the
                    // callback.
                    if (selectedItems.isEmpty()){
                        sendPanel.setVisibility(View.INVISIBLE);
                        if (callback != null)
                            callback.end();
                    }
                    // The label is the send string followed by the count in parentheses, so three
                    // selected rows give the text plus "(3)".
                    sendButton.setText(getResources().getString(R.string.send)+"("+selectedItems.size() + ")");
                } else if(!item.getSelected()){
                    item.setSelected(true);
                    selectedItems.add(item);
                    // The slide-up animation plays on each selecting tap, even when the panel is
                    // already showing.
                    sendPanel.startAnimation(slideUpAnimation);
                    // begin is called only on the change from hidden to visible, so it fires once
                    // per selection run.
                    if (sendPanel.getVisibility() == View.INVISIBLE){
                        sendPanel.setVisibility(View.VISIBLE);
                        if (callback != null)
                            callback.begin();
                    }
                    if (selectedItems.size() == 0){
                        String deviceName = callback.getGroupName();
                        if (deviceName.length() > 0)
                            updateGroupHeader(deviceName);
                    } else {
                        // With the item just added, the list holds at least one entry, so the
                        // group card is hidden here.
                        groupCard.setVisibility(View.GONE);
                    }
                    sendButton.setText(getResources().getString(R.string.send)+"("+selectedItems.size() + ")");
                }
                adapter.notifyDataSetChanged();
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Reads the first visible row instead of using the parameters. Moving from row 4
                // to 6 calls begin, from 6 to 5 calls end, and an unchanged row calls neither.
                int position = view.getFirstVisiblePosition();
                if (position > scrollPosition && callback != null){
                    callback.begin();
                }
                if (position < scrollPosition && callback != null){
                    callback.end();
                }
                scrollPosition = position;
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press always records the row for the bottom sheet, but it toggles the
                // selection only when the name contains ".mp3"; the match is case-sensitive, so
                // ".MP3" leaves the state unchanged.
                VideoItem item = (VideoItem)adapter.getItem(position);
                selectedItem = item;
                if(item.getSelected() && item.getName().contains(".mp3")){
                    item.setSelected(false);
                    selectedItems.remove(item);
                    if (selectedItems.isEmpty()){
                        sendPanel.setVisibility(View.INVISIBLE);
                        if (callback != null)
                            callback.end();
                    }
                    sendButton.setText(getResources().getString(R.string.send)+"("+selectedItems.size() + ")");
                } else if(!item.getSelected() && item.getName().contains(".mp3")){
                    item.setSelected(true);
                    selectedItems.add(item);
                    if (sendPanel.getVisibility() == View.INVISIBLE){
                        sendPanel.setVisibility(View.VISIBLE);
                        if (callback != null)
                            callback.begin();
                    }
                    sendButton.setText(getResources().getString(R.string.send)+"("+selectedItems.size() + ")");
                }
                adapter.notifyDataSetChanged();
                // Non-null here because setupContent builds the sheet before it calls
                // setListeners.
                bottomSheet.show();
                // Returning true consumes the long press, so no item click follows on release.
                return true;
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (groupCard != null)
                    groupCard.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Calls end on any non-null callback as soon as it is set, and touches no views, so it may run
     * before the views exist.
     */
    public void setCallback(ShareCallback callback) {
        this.callback = callback;
        if (this.callback != null)
            this.callback.end();
    }

    /**
     * Shows the group card with the part of the name returned by
     * DeviceInfo.getSuffixAfterUnderscore and picks a logo by the first lowercase substring that
     * matches, checked in the order below. A name that matches none gets the generic mobile icon.
     * Every branch makes the logo visible. Needs the views from onCreateView and a non-null name.
     */
    public void updateGroupHeader(String deviceName) {
        groupCard.setVisibility(View.VISIBLE);
        groupName.setText(DeviceInfo.getSuffixAfterUnderscore(deviceName));
        if(deviceName.toLowerCase().contains("samsung")){
            groupLogo.setImageResource(R.drawable.ic_samsung);
            groupLogo.setVisibility(View.VISIBLE);
        } else if(deviceName.toLowerCase().contains("htc")){
            groupLogo.setImageResource(R.drawable.ic_htc);
            groupLogo.setVisibility(View.VISIBLE);
        } else if(deviceName.toLowerCase().contains("lg")){
            groupLogo.setImageResource(R.drawable.ic_lg);
            groupLogo.setVisibility(View.VISIBLE);
        } else if(deviceName.toLowerCase().contains("huawei")){
            groupLogo.setImageResource(R.drawable.ic_huawel);
            groupLogo.setVisibility(View.VISIBLE);
        } else if(deviceName.toLowerCase().contains("sony")){
            groupLogo.setImageResource(R.drawable.ic_sony);
            groupLogo.setVisibility(View.VISIBLE);
        } else if(deviceName.toLowerCase().contains("motorola")){
            groupLogo.setImageResource(R.drawable.ic_motorola);
            groupLogo.setVisibility(View.VISIBLE);
        } else if(deviceName.toLowerCase().contains("asus")){
            groupLogo.setImageResource(R.drawable.ic_asus);
            groupLogo.setVisibility(View.VISIBLE);
        } else if(deviceName.toLowerCase().contains("lenovo")){
            groupLogo.setImageResource(R.drawable.ic_lenovo);
            groupLogo.setVisibility(View.VISIBLE);
        } else if(deviceName.toLowerCase().contains("oppo")){
            groupLogo.setImageResource(R.drawable.ic_oppo);
            groupLogo.setVisibility(View.VISIBLE);
        } else if(deviceName.toLowerCase().contains("tcl")){
            groupLogo.setImageResource(R.drawable.ic_tcl);
            groupLogo.setVisibility(View.VISIBLE);
        } else if(deviceName.toLowerCase().contains("xiaomi")){
            groupLogo.setImageResource(R.drawable.ic_xiaomi);
            groupLogo.setVisibility(View.VISIBLE);
        } else if(deviceName.toLowerCase().contains("yulong")){
            groupLogo.setImageResource(R.drawable.ic_yulong);
            groupLogo.setVisibility(View.VISIBLE);
        } else if(deviceName.toLowerCase().contains("zte")){
            groupLogo.setImageResource(R.drawable.ic_zte);
            groupLogo.setVisibility(View.VISIBLE);
        } else if(deviceName.toLowerCase().contains("google")){
            groupLogo.setImageResource(R.drawable.ic_nexus);
            groupLogo.setVisibility(View.VISIBLE);
        } else {
            groupLogo.setImageResource(R.drawable.ic_mobile);
            groupLogo.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs after each load and after a delete. It rebuilds the list display, resets the selection
     * and re-creates the bottom sheet and handlers.
     */
    public void setupContent(){
        if (musicList == null)
            musicList = new ArrayList<>();
        // Without a context the fragment is detached, so it returns before touching views or
        // resources; only musicList is defaulted.
        if (getContext() == null)
            return;
        if (callback != null){
            String deviceName = callback.getGroupName();
            // getGroupName's result is taken as the name of a connected device; an empty string
            // means there is none, and the group card is not touched.
            if (deviceName.length() > 0){
                groupCard.setVisibility(View.VISIBLE);
                updateGroupHeader(deviceName);
                // end is called once the group card is shown.
                this.callback.end();
            }
        }
        // The empty-state text is shown only when no tracks were found.
        if (musicList.size() == 0){
            emptyText.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.GONE);
        }
        // The adapter holds the list object passed in now, so a new list needs a new adapter.
        adapter=new MusicListAdapter(getActivity(), musicList);
        listView.setAdapter(adapter);
        // The new adapter shows fresh, unselected tracks, so the selection starts again.
        selectedItems = new ArrayList<>();
        sendPanel.setVisibility(View.INVISIBLE);
        // A new sheet is built on each setupContent. Its listener compares the chosen menu id
        // against each action in turn, and every action works on selectedItem.
        bottomSheet = new BottomSheet.Builder(getActivity()).icon(createRoundedIcon(R.drawable.ic_folder))
                .title(getResources().getString(R.string.title_selection_action)).sheet(R.menu.menu_music).listener(new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (which == R.id.ic_send){
                    // Sends only the long-pressed item, wrapped in a one-element list, whatever
                    // else is selected.
                    callback.addAll(Arrays.asList(new FileItem[]{selectedItem}));
                }
                if (which == R.id.ic_open){
                    selectedItem.open(getContext());
                }
                if (which == R.id.ic_share){
                    // Shares the file by its path through ShareHelper.
                    ShareHelper.shareFile(getActivity(), selectedItem.getPath());
                }
                if (which == R.id.ic_delete){
                    // Asks for confirmation first. On confirm, the same dialog is turned into a
                    // success dialog, and its OK button reloads the list.
                    new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE)
                            .setTitleText(getResources().getString(R.string.question_delete_file))
                            .setContentText(getResources().getString(R.string.warning_notify_file))
                            .setCancelText(getResources().getString(R.string.text_button_cancel))
                            .setConfirmText(getResources().getString(R.string.button_delete))
                            .showCancelButton(true)
                            .setConfirmClickListener(
                                    new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(final SweetAlertDialog sweetDialog) {
                                            // The file is deleted before the dialog turns into the
                                            // success message.
                                            selectedItem.delete(getContext());
                                            sweetDialog.setTitleText(getResources().getString(R.string.title_clean_file))
                                                    .setContentText(getResources().getString(R.string.notify_clean_history))
                                                    .setConfirmText(getResources().getString(R.string.snackbar_action_okie))
                                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                        @Override
                                                        public void onClick(SweetAlertDialog dialog) {
                                                            // Reloads into a new list object, and a new
                                                            // adapter over it.
                                                            musicList = MediaUtils.listAudio(getActivity());
                                                            setupContent();
                                                            // Dismisses only after setupContent has rebuilt the
                                                            // list, so the refreshed list is already in place
                                                            // behind the closing dialog.
                                                            sweetDialog.dismissWithAnimation();
                                                        }
                                                    })
                                                    .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                                        }
                                    })
                            .show();
                }
                // Queues the single long-pressed item through add instead of addAll.
                if (which == R.id.ic_bluetoot && callback != null){
                    callback.add(selectedItem);
                }
                if ( which == R.id.setting)
                    startActivity(new Intent(getContext(), ActivitySetting.class));
            }
        }).build();
        // Handlers are attached last because they use both the adapter and the bottom sheet built
        // above.
        setListeners();
    }
}
