/*
 * Shows a phone's files as a browsable list. Folders come first and hidden entries are left out.
 * The user can walk into folders and back up, switch between two storage roots, and pick files by
 * tapping them for a send panel, or long-press a file for a sheet of actions. currentPath says
 * which directory is shown, and loadFiles rebuilds displayedFiles from it for FileListAdapter to
 * draw. selectedFiles and each item's selected flag track the picked files, and chosen files go to
 * a ShareCallback. onCreateView looks up the views, loads the path passed through newInstance, and
 * then wires every handler, ending with setupClickListeners.
 */
package braromex.gpaddyshare.fragment.manage;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.MenuItem;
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
import android.widget.PopupMenu;
import android.widget.TextView;

import com.cocosw.bottomsheet.BottomSheet;

import braromex.gpaddyshare.activity.ActivitySetting;
import braromex.gpaddyshare.adapter.FileListAdapter;
import braromex.gpaddyshare.callback.ShareCallback;
import braromex.gpaddyshare.filetransfer.R;
import braromex.gpaddyshare.model.FileItem;
import braromex.gpaddyshare.model.FolderItem;
import braromex.gpaddyshare.util.DeviceInfo;

import java.io.File;
import java.io.FileFilter;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

public class FileBrowserFragment extends Fragment {


    private FileFilter fileFilter;
    private File currentDir;
    private FileListAdapter fileAdapter;
    /**
     * Files the user has tapped to send, in tap order. Items added here are marked selected, and
     * each path that empties this list also clears their flags.
     */
    private ArrayList<FileItem> selectedFiles;

    private ListView listView;
    private LinearLayout sendPanel;
    private Button sendButton;
    private Button cancelButton;
    private ShareCallback listener;
    private ImageView spinnerView;
    private ImageView backButton;

    private CardView groupCardView;
    private TextView groupNameView;
    private ImageView groupImageView;
    private ImageView dismissButton;
    /**
     * Computed once, when the class loads. loadFiles and the storage popup test paths against this
     * and externalSdPath with contains to tell whether the user is at a storage root.
     */
    public static String externalStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();
    public static String externalSdPath = "/storage/ext_sd";
    /**
     * The directory now listed. Each navigation handler updates it before calling loadFiles.
     */
    private String currentPath=null;
    private BottomSheet bottomSheet ;
    /**
     * First visible row at the previous onScroll call. It starts at 0, so the first scroll down
     * counts as forward movement.
     */
    private int lastScrollPosition;
    /**
     * The file last long-pressed. The bottom sheet's actions act on it.
     */
    private FileItem selectedItem;
    private TextView currentPathView;

    private boolean selectionActive = false;

    /**
     * The one list the adapter holds. Handlers refill it in place with clear and addAll, so
     * notifyDataSetChanged is enough and the adapter never needs a new list.
     */
    ArrayList<FileItem> displayedFiles = new ArrayList<>();
    String [] storageLabels = {"Bộ nhớ điện thoại","Thẻ nhớ SD"};

    /**
     * Crops the resource to its centred square, then rounds it into a circle with a radius of half
     * the side. For a 200x100 bitmap, the crop starts at x = 100 - 50 = 50 and is 100x100, with
     * radius 50.
     */
    private Drawable createRoundedIcon(int picture){
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), picture);
        Bitmap radiusBitmap;
        if (bitmap.getWidth() >= bitmap.getHeight()){

            radiusBitmap = Bitmap.createBitmap(
                    bitmap,
                    bitmap.getWidth()/2 - bitmap.getHeight()/2,
                    0,
                    bitmap.getHeight(),
                    bitmap.getHeight()
            );

        }else{

            radiusBitmap = Bitmap.createBitmap(
                    bitmap,
                    0,
                    bitmap.getHeight()/2 - bitmap.getWidth()/2,
                    bitmap.getWidth(),
                    bitmap.getWidth()
            );
        }

        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(getResources(), radiusBitmap);
        drawable.setCornerRadius(radiusBitmap.getWidth()/2);
        drawable.setAntiAlias(true);
        return drawable;
    }
    /**
     * The path goes into the arguments under "path file", which onCreateView reads back as the
     * first directory to show.
     */
    public static final FileBrowserFragment newInstance(String textFile) {
        FileBrowserFragment fragment = new FileBrowserFragment();
        Bundle bundle = new Bundle();
        bundle.putString("path file", textFile);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Registers its handlers on backButton, cancelButton and sendButton at call time, so those
     * views must already be found. onCreateView calls it last.
     */
    public void setupClickListeners(){

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!selectedFiles.isEmpty()){
                    // i never changes; each pass clears and removes element 0 until size reaches
                    // 0. Three selected items take three passes.
                    for (int i = 0; i < selectedFiles.size(); ) {
                        selectedFiles.get(0).setSelected(false);
                        selectedFiles.remove(0);
                    }
                    sendPanel.setVisibility(View.GONE);
                }
                // Drops the last path segment to go up one level, so "/a/b/c" becomes "/a/b". At a
                // root the back button is hidden by loadFiles, which keeps the user from climbing
                // further.
                currentPath = currentPath.substring(0, currentPath.lastIndexOf("/"));
                displayedFiles.clear();
                displayedFiles.addAll(loadFiles(currentPath));
                fileAdapter.notifyDataSetChanged();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(!selectedFiles.isEmpty()){
                    for (int i = 0; i < selectedFiles.size(); ) {
                        selectedFiles.get(0).setSelected(false);
                        selectedFiles.remove(0);
                    }
                    sendPanel.setVisibility(View.GONE);
                }
                fileAdapter.notifyDataSetChanged();

            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The whole current selection goes to the callback in one call before the flags
                // are cleared.
                if(listener!=null) listener.addAll(selectedFiles);
                for (FileItem file : displayedFiles) {
                    file.setSelected(false);
                }
                // A fresh list is assigned rather than clear() called, so this fragment does not
                // empty the list object it has just handed to addAll.
                selectedFiles = new ArrayList<FileItem>();
                fileAdapter.notifyDataSetChanged();

                // GONE, since the tap handler animates the panel in only when it is GONE.
                sendPanel.setVisibility(View.GONE);

            }
        });

    }

    /**
     * Calls end() on the new callback straight away, which puts it in the same state the scroll
     * listener gives when scrolling back up.
     */
    public void setListener(ShareCallback listener){
        this.listener = listener;
        if(this.listener != null) {
            this.listener.end();
        }
    }

    /**
     * Returns folder items first, then file items, each group sorted by name. As a side effect it
     * sets the path label, spinner and back button for dirPath.
     */
    public ArrayList<FileItem> loadFiles(String dirPath){
        // This shows currentPath, not dirPath, so callers must assign currentPath before calling.
        // Lines 350 and 359 do it in that order.
        currentPathView.setText(currentPath);
        // The test is reversed on purpose: a root path containing dirPath means dirPath is the root
        // itself or one of its ancestors. For example, "/storage" is inside "/storage/ext_sd". In
        // that case the storage switcher shows instead of the back button, so the user cannot
        // climb above a root.
        if (externalStoragePath.contains(dirPath)||externalSdPath.contains(dirPath)){
            spinnerView.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.GONE);
        }else{
            spinnerView.setVisibility(View.GONE);
            backButton.setVisibility(View.VISIBLE);
        }

        // currentDir keeps the last directory that was listed.
        currentDir = new File(dirPath);
        File[] files;
        if (fileFilter != null)
            files = currentDir.listFiles(fileFilter);
        else
            files = currentDir.listFiles();

        ArrayList<FileItem> dirs = new ArrayList<FileItem>();
        ArrayList<FileItem> plainFiles = new ArrayList<FileItem>();

        DecimalFormat df = new DecimalFormat("###.##");
        // listFiles returns null when dirPath is not a readable directory. The loop then throws a
        // NullPointerException, which the catch swallows, so an empty list comes back.
        try {
            for (File file : files) {
                // Hidden folders and hidden files are both left out.
                if (file.isDirectory()&&(!file.isHidden())){
                    FolderItem fileItem = new FolderItem();
                    fileItem.setName(file.getName());
                    fileItem.setPath(file.getAbsolutePath());
                    dirs.add(fileItem);
                }
                else if(!file.isHidden()){
                    FileItem fileItem = new FileItem();
                    fileItem.setName(file.getName());
                    fileItem.setSize(file.length());
                    fileItem.setPath(file.getAbsolutePath());
                    plainFiles.add(fileItem);
                }
            }
        }
        catch (Exception ignored) {

        }
        // String.compareTo is case-sensitive, so uppercase names sort before lowercase ones:
        // "Zeta" comes before "alpha".
        Collections.sort(dirs, new Comparator<FileItem>(){
            public int compareByName(FileItem obj1, FileItem obj2)
            {
                return obj1.getName().compareTo(obj2.getName());
            }

            public int compare(FileItem item1, FileItem item2)
            {
                return compareByName(item1,item2);
            }
        });
        Collections.sort(plainFiles, new Comparator<FileItem>(){
            public int compareByName(FileItem obj1, FileItem obj2)
            {
                return obj1.getName().compareTo(obj2.getName());
            }
            public int compare(FileItem item1, FileItem item2)
            {
                return compareByName(item1,item2);
            }
        });
        // Appending files to the folder list gives folders-then-files order in a single list.
        dirs.addAll(plainFiles);
        return dirs;
    }

    /**
     * Shows the card with the text after the underscore in brand, and picks an icon by keyword.
     */
    public void showDeviceInfo(String brand){
        groupCardView.setVisibility(View.VISIBLE);
        groupNameView.setText(DeviceInfo.getSuffixAfterUnderscore(brand));
        // Each test lowercases brand and checks with contains, and the first keyword that matches
        // in this order wins. "X_Sony" lowers to "x_sony" and gets the sony icon.
        if(brand.toLowerCase().contains("samsung")){
            groupImageView.setImageResource(R.drawable.ic_samsung);
            groupImageView.setVisibility(View.VISIBLE);
        }else if(brand.toLowerCase().contains("htc")){
            groupImageView.setImageResource(R.drawable.ic_htc);
            groupImageView.setVisibility(View.VISIBLE);
        }else if(brand.toLowerCase().contains("lg")){
            groupImageView.setImageResource(R.drawable.ic_lg);
            groupImageView.setVisibility(View.VISIBLE);
        }else if(brand.toLowerCase().contains("huawei")){
            groupImageView.setImageResource(R.drawable.ic_huawel);
            groupImageView.setVisibility(View.VISIBLE);
        }else if(brand.toLowerCase().contains("sony")){
            groupImageView.setImageResource(R.drawable.ic_sony);
            groupImageView.setVisibility(View.VISIBLE);
        }else if(brand.toLowerCase().contains("motorola")){
            groupImageView.setImageResource(R.drawable.ic_motorola);
            groupImageView.setVisibility(View.VISIBLE);
        }else if(brand.toLowerCase().contains("asus")){
            groupImageView.setImageResource(R.drawable.ic_asus);
            groupImageView.setVisibility(View.VISIBLE);
        }else if(brand.toLowerCase().contains("lenovo")){
            groupImageView.setImageResource(R.drawable.ic_lenovo);
            groupImageView.setVisibility(View.VISIBLE);
        }else if(brand.toLowerCase().contains("oppo")){
            groupImageView.setImageResource(R.drawable.ic_oppo);
            groupImageView.setVisibility(View.VISIBLE);
        }else if(brand.toLowerCase().contains("tcl")){
            groupImageView.setImageResource(R.drawable.ic_tcl);
            groupImageView.setVisibility(View.VISIBLE);
        }else if(brand.toLowerCase().contains("xiaomi")){
            groupImageView.setImageResource(R.drawable.ic_xiaomi);
            groupImageView.setVisibility(View.VISIBLE);
        }else if(brand.toLowerCase().contains("yulong")){
            groupImageView.setImageResource(R.drawable.ic_yulong);
            groupImageView.setVisibility(View.VISIBLE);
        }else if(brand.toLowerCase().contains("zte")){
            groupImageView.setImageResource(R.drawable.ic_zte);
            groupImageView.setVisibility(View.VISIBLE);
        }else if(brand.toLowerCase().contains("google")){
            groupImageView.setImageResource(R.drawable.ic_nexus);
            groupImageView.setVisibility(View.VISIBLE);
        }else{
            // Any brand matching no keyword gets the generic phone icon.
            groupImageView.setImageResource(R.drawable.ic_mobile);
            groupImageView.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Order matters here: views are found before loadFiles runs, and the adapter is built only
     * after displayedFiles holds the first listing.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        selectedFiles = new ArrayList<FileItem>();
        // The path stored by newInstance becomes the first directory shown.
        currentPath = getArguments().getString("path file");
        View view = inflater.inflate(R.layout.fragment_filebrowser, container, false);
        listView = (ListView)view.findViewById(R.id.list_filechooser);
        sendPanel = (LinearLayout)view.findViewById(R.id.send_part);
        sendButton = (Button)view.findViewById(R.id.send_butt);
        cancelButton = (Button)view.findViewById(R.id.cancle_butt);
        spinnerView = (ImageView)view.findViewById(R.id.spinner);
        backButton = (ImageView)view.findViewById(R.id.back_button);
        currentPathView = (TextView) view.findViewById(R.id.textview_currentPath);

        groupCardView = (CardView) view.findViewById(R.id.card_view_group);
        dismissButton = (ImageView) view.findViewById(R.id.image_dialog_dismiss);
        groupImageView = (ImageView) view.findViewById(R.id.image_group);
        groupNameView = (TextView) view.findViewById(R.id.text_name_group);
        // Built once and reused for every long press; only selectedItem changes between shows.
        bottomSheet = new BottomSheet.Builder(getActivity()).icon(createRoundedIcon(R.drawable.ic_folder))
                .title(getResources().getString(R.string.title_selection_action))
                .sheet(R.menu.menu_file)
                .listener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the menu item id of the chosen entry. Arrays.asList wraps the
                        // single long-pressed file as a list for addAll.
                        if(which==R.id.ic_send) listener.addAll(Arrays.asList(selectedItem));
                        if(which==R.id.ic_open) selectedItem.open(getContext());
                        if(which==R.id.ic_bluetoot) {
                            if (listener != null) listener.add(selectedItem);
                        }
                        if(which==R.id.setting)startActivity(new Intent(getContext(), ActivitySetting.class));
                    }
                }).build();
        if(Boolean.valueOf(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))) {
            if (currentPath == FileBrowserFragment.externalStoragePath || currentPath == FileBrowserFragment.externalSdPath) {
                spinnerView.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.GONE);
            }else {
                spinnerView.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
            }
        }else {
            spinnerView.setVisibility(View.GONE);
        }

        // Loaded once and shared by the tap, back and cancel handlers that slide the send panel.
        final Animation slideUpAnim = AnimationUtils.loadAnimation(getActivity(),R.anim.slide_up);
        final Animation slideDownAnim = AnimationUtils.loadAnimation(getActivity(),R.anim.slide_down);


        // Offers the two storage roots in a popup menu.
        spinnerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu popup = new PopupMenu(getActivity(), spinnerView);
                popup.getMenuInflater().inflate(R.menu.popup_menu, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        if (menuItem.getItemId()== R.id.internal_storage){
                            // Switches only when currentPath is the SD root or one of its
                            // ancestors. Picking internal storage while already inside internal
                            // storage does nothing.
                            if(externalSdPath.contains(currentPath)){
                                currentPath=externalStoragePath;
                                displayedFiles.clear();
                                displayedFiles.addAll(loadFiles(externalStoragePath));
                                fileAdapter.notifyDataSetChanged();
                            }
                        }
                        if(menuItem.getItemId()== R.id.external_storage) {
                            if(externalStoragePath.contains(currentPath)){
                                displayedFiles.clear();
                                currentPath=externalSdPath;
                                displayedFiles.addAll(loadFiles(externalSdPath));
                                fileAdapter.notifyDataSetChanged();
                            }
                        }
                        return true;
                    }
                });
                popup.show();
            }
        });
        // Compares the first visible row with its value on the previous call. Growth calls
        // begin(), a drop calls end(), and no change calls neither.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                int currentScrollPosition = view.getFirstVisiblePosition();
                if(currentScrollPosition> lastScrollPosition)if(listener!=null) listener.begin();
                if(currentScrollPosition< lastScrollPosition)if(listener!=null) listener.end();
                lastScrollPosition = currentScrollPosition;
            }
        });
        // The initial listing fills displayedFiles before the adapter is given that list.
        displayedFiles.addAll(loadFiles(currentPath));
        fileAdapter = new FileListAdapter(getActivity(),displayedFiles);
        listView.setAdapter(fileAdapter);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The sheet's actions are for files, so a long press on a folder opens no sheet.
                FileItem fileItem = fileAdapter.getFile(i);
                if (!(fileItem instanceof FolderItem)) {
                    selectedItem = fileItem;
                    bottomSheet.show();
                }
                // Returning true consumes the long press, so no item click follows on release.
                return true;
            }
        });


        // Hides the device card that showDeviceInfo made visible.
        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (groupCardView != null) groupCardView.setVisibility(View.GONE);

            }
        });
        listView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return false;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // A folder tap navigates into it; a file tap toggles whether it is picked.
                FileItem fileItem = fileAdapter.getFile(position);
                if(fileItem instanceof FolderItem) {
                    if (!selectedFiles.isEmpty()) {
                        // Same clearing loop as above: it empties the selection before leaving, so
                        // no picked file stays flagged in a listing that is no longer shown.
                        for (int i = 0; i < selectedFiles.size(); ) {
                            selectedFiles.get(0).setSelected(false);
                            selectedFiles.remove(0);
                        }
                        sendPanel.startAnimation(slideDownAnim);
                        sendPanel.setVisibility(View.GONE);
                    }
                    fileAdapter.notifyDataSetChanged();

                    displayedFiles.clear();
                    currentPath = fileItem.getPath();
                    displayedFiles.addAll(loadFiles(currentPath));
                    fileAdapter.notifyDataSetChanged();
                }
                else{
                    // Toggling keeps the flag and the list in step. Unpicking the last file slides
                    // the panel away.
                    if (fileItem.getSelected()) {
                        selectedFiles.remove(fileItem);
                        fileItem.setSelected(false);
                        if (selectedFiles.isEmpty()) {
                            sendPanel.startAnimation(slideDownAnim);
                            sendPanel.setVisibility(View.GONE);
                        }
                    }else {

                        fileItem.setSelected(true);
                        selectedFiles.add(fileItem);

                        // The panel animates in only on the first pick; later picks just update
                        // the count.
                        if (sendPanel.getVisibility() == View.GONE) {
                            sendPanel.startAnimation(slideUpAnim);
                            sendPanel.setVisibility(View.VISIBLE);
                        }
                    }
                    // Two picked files show "Send(2)".
                    sendButton.setText("Send("+selectedFiles.size()+")");
                    fileAdapter.notifyDataSetChanged();
                }
            }
        });


        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!selectedFiles.isEmpty()){
                    for (int i = 0; i < selectedFiles.size(); ) {
                        selectedFiles.get(0).setSelected(false);
                        selectedFiles.remove(0);
                    }
                    // The slide-down animation starts before the visibility change, so the panel
                    // is seen leaving.
                    sendPanel.startAnimation(slideDownAnim);
                    sendPanel.setVisibility(View.GONE);
                }
                currentPath = currentPath.substring(0, currentPath.lastIndexOf("/"));
                displayedFiles.clear();
                displayedFiles.addAll(loadFiles(currentPath));
                fileAdapter.notifyDataSetChanged();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!selectedFiles.isEmpty()){
                    for (int i = 0; i < selectedFiles.size(); ) {
                        selectedFiles.get(0).setSelected(false);
                        selectedFiles.remove(0);
                    }
                    sendPanel.startAnimation(slideDownAnim);
                    sendPanel.setVisibility(View.GONE);
                }
                fileAdapter.notifyDataSetChanged();

            }
        });

        // Called last, after every view field and fileAdapter are set.
        setupClickListeners();
        return view;
    }
}
