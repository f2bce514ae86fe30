/*
 * Lets the user pick which categories of device data to back up and narrow each category to chosen
 * items. A background task reads the nine item lists and builds one count model per category, then
 * attaches an adapter to the grid and closes a loading dialog. Taps on a tile, its checkbox or its
 * detail action create that category's picker on first use, marking every item selected first.
 * Whenever a picker changes, refreshCounts copies its current selection into the matching selected
 * list and the tile's count. A caller reaches the checked state and selections through the
 * BackupView methods, and the start button hands control to the callback.
 */
package braromex.gpaddyshare.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.victor.loading.rotate.RotateLoading;

import braromex.gpaddyshare.adapter.CategoryAdapter;
import braromex.gpaddyshare.adapter.CategoryListener;
import braromex.gpaddyshare.category.Category;
import braromex.gpaddyshare.dialog.OnSubmitListener;
import braromex.gpaddyshare.chooser.SendChooser;
import braromex.gpaddyshare.chooser.SendChooserDialog;
import braromex.gpaddyshare.dialog.compress.ZipChooseDialog;
import braromex.gpaddyshare.dialog.compress.ZipChooseList;
import braromex.gpaddyshare.contactchoose.ContactChooseDialog;
import braromex.gpaddyshare.contactchoose.ContactChooseList;
import braromex.gpaddyshare.dialog.document.DocumentChooseDialog;
import braromex.gpaddyshare.dialog.document.DocumentChooseList;
import braromex.gpaddyshare.dialog.history.ChooserDialog;
import braromex.gpaddyshare.dialog.history.HistoryDialog;
import braromex.gpaddyshare.dialog.image.ImageChooser;
import braromex.gpaddyshare.dialog.image.ImageDialog;
import braromex.gpaddyshare.dialog.music.MusicChooser;
import braromex.gpaddyshare.dialog.music.MusicDialog;
import braromex.gpaddyshare.dialog.sms.SmsSelectionDialog;
import braromex.gpaddyshare.dialog.sms.SmsChooserDialog;
import braromex.gpaddyshare.dialog.video.VideoSelectionDialog;
import braromex.gpaddyshare.dialog.video.VideoChooserDialog;
import braromex.gpaddyshare.filetransfer.R;
import braromex.gpaddyshare.model.AppItem;
import braromex.gpaddyshare.model.AudioItem;
import braromex.gpaddyshare.model.FileInfo;
import braromex.gpaddyshare.model.FileItem;
import braromex.gpaddyshare.model.FileSelection;
import braromex.gpaddyshare.model.MediaItem;
import braromex.gpaddyshare.model.ServerConfig;
import braromex.gpaddyshare.model.TransferRecord;
import braromex.gpaddyshare.model.VideoItem;
import braromex.gpaddyshare.util.BackupHelper;
import braromex.gpaddyshare.util.MediaUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds, for each of the nine categories, a full item list, a lazily created picker, a selected
 * list and a count model; the pickers work on the same list objects that loadItems fills, so
 * selection flags set here are what the pickers report back.
 */
public class BackupFragment extends Fragment implements BackupView {
   /**
    * Built at the end of loadItems over the categories list, attached to the grid only in
    * onDataLoaded, and notified after counts or checked flags change so tiles redraw.
    */
   private CategoryAdapter adapter;

   /**
    * Each picker stays null until its category is first opened, checked or tapped; refreshCounts
    * and the selection getters depend on that null to tell untouched categories apart.
    */
   private SendChooser appPicker;
   private ZipChooseList compressPicker;
   private ContactChooseList contactPicker;
   private DocumentChooseList documentPicker;
   private ChooserDialog historyPicker;
   private ImageChooser imagePicker;
   private MusicChooser musicPicker;
   private SmsSelectionDialog smsPicker;
   private VideoSelectionDialog videoPicker;

    /**
     * Full lists read from the device in loadItems; the pickers are constructed over these exact
     * lists, so marking elements here changes what each picker starts with.
     */
    private List<AppItem> appItems;
    private List<FileItem> compressItems;
    private List<FileSelection> contactItems;
    private List<FileItem> documentItems;
    private List<FileInfo> historyItems;
    private List<MediaItem> imageItems;
    private List<VideoItem> musicItems;
    private List<TransferRecord> smsItems;
    private List<AudioItem> videoItems;

   /**
    * Built in loadItems and handed to the adapter; it receives detail and checkbox events per
    * category, while plain grid taps go through bindListeners instead.
    */
   private CategoryListener categoryListener;
   /**
    * Grid order is the order of adds in loadItems, and onItemClick indexes this list by grid
    * position, so the two must stay in step.
    */
   private List<ServerConfig> categories;
   /**
    * Filled only by refreshCounts from a picker that exists; a category never opened keeps null
    * here, and its getter returns that null.
    */
   private List<AppItem> selectedApps;
   private List<FileItem> selectedCompress;
   private List<FileSelection> selectedContacts;
   private List<FileItem> selectedDocuments;
   private List<FileInfo> selectedHistory;
   private List<MediaItem> selectedImages;
   private List<VideoItem> selectedMusic;
   private List<TransferRecord> selectedSms;
   private List<AudioItem> selectedVideos;
   /**
    * Once set true the loading dialog is not built again by a later LoadTask; nothing in this
    * class clears it.
    */
   private boolean dialogShown;
   private GridView gridView;
   private RotateLoading loadingView;
   /**
    * One reusable model per category; loadItems resets all of them each run, and acceptFile and
    * the grid toggle read and write their checked flag.
    */
   final ServerConfig appCategory = new ServerConfig();
   final ServerConfig compressCategory = new ServerConfig();
   ServerConfig contactCategory = new ServerConfig();
   final ServerConfig documentCategory = new ServerConfig();
   final ServerConfig historyCategory = new ServerConfig();
   final ServerConfig imageCategory = new ServerConfig();
   final ServerConfig musicCategory = new ServerConfig();
   final ServerConfig smsCategory = new ServerConfig();
   final ServerConfig videoCategory = new ServerConfig();
   /**
    * Created in onPreExecute and dismissed in onDataLoaded; the null and isShowing checks keep a
    * second dialog from stacking on a visible one.
    */
   private Dialog loadingDialog;
   /**
    * Set through setCallback; while it is null the start button does nothing.
    */
   private BackupCallback listener;
   /**
    * Shared by every picker; when a picker submits, it recomputes the counts and redraws the grid.
    */
   private OnSubmitListener submitListener;
   private Button startButton;

    /**
     * Runs on the LoadTask worker thread. It reads the nine sources, resets each model to
     * unchecked with count and total equal to its item count, fixes the grid order, then creates
     * both listeners and the adapter. A second call replaces the item lists and resets the models,
     * but pickers already built keep the lists they were given.
     */
    public void loadItems() {
        categories = new ArrayList<>();
        musicItems = MediaUtils.listAudio(getActivity());
        videoItems = MediaUtils.listVideos(getActivity());
        documentItems = MediaUtils.listDocuments(getActivity());
        imageItems = MediaUtils.listImages(getActivity());
        compressItems = MediaUtils.listArchives(getActivity());
        appItems = MediaUtils.listInstalledApps(getActivity());
        contactItems = BackupHelper.readContacts(getActivity());
        smsItems = BackupHelper.readSms(getActivity());
        historyItems = BackupHelper.readCallLog(getActivity());

        //Updating model
        appCategory.setChecked(false);
        // Count starts equal to total because a new picker marks every item selected; with 40 apps
        // both are 40, and if the user later keeps 12, refreshCounts sets count to 12 while total
        // stays 40.
        appCategory.setCount(appItems.size());
        appCategory.setTotal(appItems.size());
        appCategory.setIconRes(R.drawable.ic_app_back);
        appCategory.setLabel(Category.APP.getLabel());

        musicCategory.setChecked(false);
        musicCategory.setLabel(Category.MUSIC.getLabel());
        musicCategory.setCount(musicItems.size());
        musicCategory.setTotal(musicItems.size());
        musicCategory.setIconRes(R.drawable.ic_music_back);

        videoCategory.setChecked(false);
        videoCategory.setLabel(Category.VIDEO.getLabel());
        videoCategory.setCount(videoItems.size());
        videoCategory.setTotal(videoItems.size());
        videoCategory.setIconRes(R.drawable.ic_video_back);

        documentCategory.setChecked(false);
        documentCategory.setLabel(Category.DOCUMENT.getLabel());
        documentCategory.setCount(documentItems.size());
        documentCategory.setTotal(documentItems.size());
        documentCategory.setIconRes(R.drawable.ic_doc_back);

        imageCategory.setChecked(false);
        imageCategory.setLabel(Category.IMAGE.getLabel());
        imageCategory.setCount(imageItems.size());
        imageCategory.setTotal(imageItems.size());
        imageCategory.setIconRes(R.drawable.ic_picture_back);

        compressCategory.setChecked(false);
        compressCategory.setLabel(Category.COMPRESS.getLabel());
        compressCategory.setCount(compressItems.size());
        compressCategory.setTotal(compressItems.size());
        compressCategory.setIconRes(R.drawable.ic_zip_back);

        contactCategory.setChecked(false);
        contactCategory.setLabel(Category.CONTACT.getLabel());
        contactCategory.setCount(contactItems.size());
        contactCategory.setTotal(contactItems.size());
        contactCategory.setIconRes(R.drawable.ic_contact_back);

        smsCategory.setChecked(false);
        smsCategory.setLabel(Category.SMS.getLabel());
        smsCategory.setCount(smsItems.size());
        smsCategory.setTotal(smsItems.size());
        smsCategory.setIconRes(R.drawable.ic_message_back);

        historyCategory.setChecked(false);
        historyCategory.setLabel(Category.HISTORY.getLabel());
        historyCategory.setCount(historyItems.size());
        historyCategory.setTotal(historyItems.size());
        historyCategory.setIconRes(R.drawable.ic_call_log_back);
        // These adds give grid positions 0 to 8: app, image, music, video, document, compress,
        // sms, contact, history; position 6, for example, is always smsCategory.
        categories.add(appCategory);
        categories.add(imageCategory);
        categories.add(musicCategory);
        categories.add(videoCategory);
        categories.add(documentCategory);
        categories.add(compressCategory);
        categories.add(smsCategory);
        categories.add(contactCategory);
        categories.add(historyCategory);

        // Submitting a picker pulls the new selection sizes into the models before the adapter
        // redraws, so the order of these two calls matters.
        submitListener=new OnSubmitListener() {
            @Override
            public void onSubmit() {
                refreshCounts();
                adapter.notifyDataSetChanged();
            }
        };

        // Both callbacks share one rule: build the picker on first use with every item
        // preselected; only onDetailClick then shows it.
        categoryListener = new CategoryListener() {
            @Override
            public void onDetailClick(Category category) {
                // For apps the items are marked selected only when the picker is first created, so
                // reopening keeps whatever the user last chose.
                if(category==Category.APP){
                    if(appPicker==null) {
                        for(AppItem item:appItems){
                            item.setSelected(true);
                        }
                        appPicker = new SendChooserDialog(getActivity(),appItems);
                        appPicker.setSubmitListener(submitListener);
                    }
                    // The app picker is shown through asDialog, while the other pickers expose
                    // getDialog.
                    appPicker.asDialog().show();
                }else if(category==Category.CONTACT){

                    // Contacts, unlike apps, are all checked again each time this branch runs,
                    // before the null check, so every reopen starts from a full selection even
                    // though the same picker is reused.
                    for(FileSelection contact:contactItems){
                        contact.setChecked(true);
                    }
                    if(contactPicker==null) {
                        contactPicker = new ContactChooseDialog(getActivity(),contactItems);
                        contactPicker.setListener(submitListener);
                    }
                    contactPicker.getDialog().show();
                }else if(category==Category.DOCUMENT){
                    // As with apps, documents are preselected only before the first picker is
                    // built.
                    if(documentPicker==null) {

                        for(FileItem document:documentItems){
                            document.setSelected(true);
                        }
                        documentPicker = new DocumentChooseDialog(getActivity(),documentItems);
                        documentPicker.setListener(submitListener);
                    }
                    documentPicker.getDialog().show();
                }else if(category==Category.HISTORY){
                    // Call log items are reselected on every open, the same way as contacts.
                    for(FileInfo item:historyItems){
                        item.setSelected(true);
                    }
                    if(historyPicker==null) {
                        historyPicker = new HistoryDialog(getActivity(),historyItems);
                        historyPicker.setListener(submitListener);
                    }
                    historyPicker.getDialog().show();
                }else if(category==Category.IMAGE){
                    if(imagePicker==null) {
                        for(MediaItem imageItem:imageItems){
                            imageItem.setSelected(true);
                        }
                        imagePicker = new ImageDialog(getActivity(),imageItems);
                        imagePicker.setListener(submitListener);
                    }
                    imagePicker.getDialog().show();
                }else if(category==Category.MUSIC){
                    if(musicPicker==null) {
                        for(VideoItem music:musicItems){
                            music.setSelected(true);
                        }
                        musicPicker = new MusicDialog(getActivity(),musicItems);
                        musicPicker.setListener(submitListener);
                    }
                    musicPicker.getDialog().show();
                }else if(category==Category.VIDEO){
                    if(videoPicker==null) {
                        for(AudioItem video:videoItems){
                            video.setSelected(true);
                        }
                        videoPicker = new VideoChooserDialog(getActivity(),videoItems);
                        videoPicker.setListener(submitListener);
                    }
                    videoPicker.getDialog().show();
                }else if(category==Category.SMS){
                    // Messages use setActive as their selection flag and are reactivated on every
                    // open, like contacts and history.
                    for(TransferRecord item:smsItems){
                        item.setActive(true);
                    }
                    if(smsPicker==null) {
                        smsPicker = new SmsChooserDialog(getActivity(),smsItems);
                        smsPicker.setListener(submitListener);
                    }
                    smsPicker.getDialog().show();
                }else if(category==Category.COMPRESS){
                    if(compressPicker==null) {
                        for(FileItem compress:compressItems){
                            compress.setSelected(true);
                        }
                        compressPicker = new ZipChooseDialog(getActivity(),compressItems);
                        compressPicker.setListener(submitListener);
                    }
                    compressPicker.getDialog().show();
                }
                // Dialog.show returns at once, so this reads the selection as it stands when the
                // picker opens; changes made inside the picker arrive later through
                // submitListener.
                refreshCounts();
            }

            @Override
            public void onCategoryChecked(Category category) {
                if(category==Category.APP){
                    if(appPicker==null) {
                        for(AppItem item:appItems){
                            item.setSelected(true);
                        }
                        appPicker = new SendChooserDialog(getActivity(),appItems);
                        appPicker.setSubmitListener(submitListener);
                    }
                }else if(category==Category.CONTACT){
                    for(FileSelection contact:contactItems){
                        contact.setChecked(true);
                    }
                    if(contactPicker==null) {
                        contactPicker = new ContactChooseDialog(getActivity(),contactItems);
                        contactPicker.setListener(submitListener);
                    }
                }else if(category==Category.DOCUMENT){
                    if(documentPicker==null) {
                        for(FileItem document:documentItems){
                            document.setSelected(true);
                        }
                        documentPicker = new DocumentChooseDialog(getActivity(),documentItems);
                        documentPicker.setListener(submitListener);
                    }
                }else if(category==Category.HISTORY){
                    for(FileInfo item:historyItems){
                        item.setSelected(true);
                    }
                    if(historyPicker==null) {
                        historyPicker = new HistoryDialog(getActivity(),historyItems);
                        historyPicker.setListener(submitListener);
                    }
                }else if(category==Category.IMAGE){
                    if(imagePicker==null) {
                        for(MediaItem imageItem:imageItems){
                            imageItem.setSelected(true);
                        }
                        imagePicker = new ImageDialog(getActivity(),imageItems);
                        imagePicker.setListener(submitListener);
                    }
                }else if(category==Category.MUSIC){
                    if(musicPicker==null) {
                        for(VideoItem music:musicItems){
                            music.setSelected(true);
                        }
                        musicPicker = new MusicDialog(getActivity(),musicItems);
                        musicPicker.setListener(submitListener);
                    }
                }else if(category==Category.VIDEO){
                    if(videoPicker==null) {
                        for(AudioItem video:videoItems){
                            video.setSelected(true);
                        }
                        videoPicker = new VideoChooserDialog(getActivity(),videoItems);
                        videoPicker.setListener(submitListener);
                    }
                }else if(category==Category.SMS){
                    for(TransferRecord item:smsItems){
                        item.setActive(true);
                    }
                    if(smsPicker==null) {
                        smsPicker = new SmsChooserDialog(getActivity(),smsItems);
                        smsPicker.setListener(submitListener);
                    }
                }else if(category==Category.COMPRESS){
                    if(compressPicker==null) {
                        for(FileItem compress:compressItems){
                            compress.setSelected(true);
                        }
                        compressPicker = new ZipChooseDialog(getActivity(),compressItems);
                        compressPicker.setListener(submitListener);
                    }
                }
                // No adapter notify follows here, so the new counts appear at the next redraw.
                refreshCounts();
            }
        };

        // The adapter receives the same categories list that onItemClick indexes, so both see
        // identical positions.
        adapter = new CategoryAdapter(getContext(), categories);
        adapter.setListener(categoryListener);
   }

    @Override
    public void setCallback(BackupCallback backupCallback) {
        listener=backupCallback;
    }

    @Override
    public boolean acceptFile(Category category) {
        if(category==Category.APP){
            return appCategory.isChecked();
        }else if(category==Category.HISTORY){
            return historyCategory.isChecked();
        }else if(category==Category.SMS){
            return smsCategory.isChecked();
        }else if(category==Category.CONTACT){
            return contactCategory.isChecked();
        }else if(category==Category.DOCUMENT){
            return documentCategory.isChecked();
        }else if(category==Category.COMPRESS){
            return compressCategory.isChecked();
        }else if(category==Category.IMAGE){
            return imageCategory.isChecked();
        }else if(category==Category.MUSIC){
            return musicCategory.isChecked();
        }else if(category==Category.VIDEO){
            return videoCategory.isChecked();
        }
        return false;
    }

    /**
     * Raw AsyncTask whose Object-typed overrides forward to typed helpers: onPreExecute shows the
     * loader, doInBackground runs loadItems, and onPostExecute attaches the adapter.
     */
    class LoadTask extends AsyncTask {
        /**
         * Runs on the UI thread after loadItems, so the grid gets its adapter only once every list
         * and model is ready; until then it shows no tiles.
         */
        protected void onDataLoaded(String result) {
            gridView.setAdapter(adapter);
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingView.stop();
                loadingDialog.dismiss();
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            // The dialog is untitled, fullscreen, transparent and not cancelable, so the user
            // cannot close it before loading ends.
            if (!dialogShown) {
                if (loadingDialog == null || !loadingDialog.isShowing()) {
                    loadingDialog = new Dialog(getActivity());
                    // requestFeature must run before setContentView, which is why it comes first;
                    // Android rejects it once content has been added.
                    loadingDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                    loadingDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    loadingDialog.setContentView(R.layout.dialog_loading);
                    loadingDialog.setCancelable(false);
                    loadingDialog.show();
                    // The spinner can be found only after setContentView has set the dialog's
                    // layout, and it is kept so onDataLoaded can stop it.
                    loadingView = (RotateLoading) loadingDialog.findViewById(R.id.rotateloading);
                    loadingView.start();
                }
                dialogShown = true;
            }
            super.onPreExecute();
        }

        /**
         * Returns null, so onDataLoaded always receives a null result.
         */
        protected String doInBackground(String... voids) {
            loadItems();
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            // Casting the null result to String succeeds, so the typed helper is always reached.
            onDataLoaded((String) o);
        }

        @Override
        protected Object doInBackground(Object[] objArr) {
            return doInBackground((String[]) objArr);
        }
    }

    /**
     * Needs gridView and startButton from onCreateView. It runs right after the load starts, but
     * categories is read only at tap time, and tiles exist only once the adapter is set after
     * loading.
     */
    public void bindListeners() {
        this.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes categories in the add order from loadItems; tapping position
                // 1, for instance, yields imageCategory.
                ServerConfig category = categories.get(i);
                category.getLabel();
                // The category is found again from its label, which is stored in the label field in
                // loadItems; a label with no match falls through every branch below.
                Category tapped = Category.fromName(category.getLabel());

                // Builds the tapped category's picker exactly as onCategoryChecked does, without
                // showing it.
                if(tapped==Category.APP){
                    if(appPicker==null) {
                        for(AppItem item:appItems){
                            item.setSelected(true);
                        }
                        appPicker = new SendChooserDialog(getActivity(),appItems);
                        appPicker.setSubmitListener(submitListener);
                    }
                }else if(tapped==Category.CONTACT){
                    for(FileSelection contact:contactItems){
                        contact.setChecked(true);
                    }
                    if(contactPicker==null) {
                        contactPicker = new ContactChooseDialog(getActivity(),contactItems);
                        contactPicker.setListener(submitListener);
                    }
                }else if(tapped==Category.DOCUMENT){
                    if(documentPicker==null) {
                        for(FileItem document:documentItems){
                            document.setSelected(true);
                        }
                        documentPicker = new DocumentChooseDialog(getActivity(),documentItems);
                        documentPicker.setListener(submitListener);
                    }
                }else if(tapped==Category.HISTORY) {
                    for (FileInfo item : historyItems) {
                        item.setSelected(true);
                    }
                    if(historyPicker==null) {
                        historyPicker = new HistoryDialog(getActivity(), historyItems);
                        historyPicker.setListener(submitListener);
                    }
                }else if(tapped==Category.IMAGE){
                    if(imagePicker==null) {
                        for(MediaItem imageItem:imageItems){
                            imageItem.setSelected(true);
                        }
                        imagePicker = new ImageDialog(getActivity(),imageItems);
                        imagePicker.setListener(submitListener);
                    }
                }else if(tapped==Category.MUSIC){
                    if(musicPicker==null) {
                        for(VideoItem music:musicItems){
                            music.setSelected(true);
                        }
                        musicPicker = new MusicDialog(getActivity(),musicItems);
                        musicPicker.setListener(submitListener);
                    }
                }else if(tapped==Category.VIDEO){
                    if(videoPicker==null) {
                        for(AudioItem video:videoItems){
                            video.setSelected(true);
                        }
                        videoPicker = new VideoChooserDialog(getActivity(),videoItems);
                        videoPicker.setListener(submitListener);
                    }
                }else if(tapped==Category.SMS){
                    for(TransferRecord item:smsItems){
                        item.setActive(true);
                    }
                    if(smsPicker==null) {
                        smsPicker = new SmsChooserDialog(getActivity(),smsItems);
                        smsPicker.setListener(submitListener);
                    }
                }else if(tapped==Category.COMPRESS){
                    if(compressPicker==null) {
                        for(FileItem compress:compressItems){
                            compress.setSelected(true);
                        }
                        compressPicker = new ZipChooseDialog(getActivity(),compressItems);
                        compressPicker.setListener(submitListener);
                    }
                }
                // Counts are refreshed before the toggle. On a first tap of the image tile with 30
                // images, the picker is created with all 30 selected, the count becomes 30 and
                // checked goes from false to true; a second tap keeps the picker, refreshes the
                // count and sets checked back to false.
                refreshCounts();
                // Each tap flips the checked state; acceptFile reads this flag later.
                if (!category.isChecked()) {
                    category.setChecked(true);
                } else {
                    category.setChecked(false);
                }
                // Redraws so the new checked state and count appear on the tile.
                adapter.notifyDataSetChanged();
            }
        });
        // The button only signals completion; the callback decides what to send by calling
        // acceptFile and the getters.
        this.startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null){
                    listener.onDone();
                }
            }
        });
    }

    /**
     * These getters return the selected lists filled by refreshCounts. Each one returns null until
     * its picker has been created.
     */
    @Override
    public List<MediaItem> getImages() {
        return selectedImages;
    }

    @Override
    public List<AudioItem> getVideos() {
        return selectedVideos;
    }

    @Override
    public List<VideoItem> getMusic() {
        return selectedMusic;
    }

    @Override
    public List<FileItem> getDocuments() {
        return selectedDocuments;
    }

    @Override
    public List<AppItem> getApps() {
        return selectedApps;
    }

    @Override
    public List<FileSelection> getContacts() {
        return selectedContacts;
    }

    @Override
    public List<TransferRecord> getMessages() {
        return selectedSms;
    }

    @Override
    public List<FileItem> getArchives() {
        return selectedCompress;
    }

    @Override
    public List<FileInfo> getCalls() {
        return selectedHistory;
    }

    @Override
    public BackupFragment getBackupFragment() {
        // Gives code that holds only a BackupView access to the fragment itself.
        return this;
    }

    /**
     * Copies each existing picker's current selection into the selected lists and writes its size
     * into that category's count value. Pickers that have not been created yet are skipped, so
     * their selected lists stay null and their counts keep the totals set in loadItems.
     */
    public void refreshCounts() {
        // Each block copies the list a picker returns and uses its size as the count; with 25 of
        // 30 images selected, selectedImages has 25 entries and the image count becomes 25 while
        // its total stays 30.
        if(this.imagePicker!=null){
            this.selectedImages = this.imagePicker.getSelected();
            this.imageCategory.setCount(this.selectedImages.size());
        }
        if(this.videoPicker!=null){
            this.selectedVideos = this.videoPicker.getSelectedItems();
            this.videoCategory.setCount(this.selectedVideos.size());
        }
        if(this.compressPicker!=null){
            this.selectedCompress = this.compressPicker.getSelectedFiles();
            this.compressCategory.setCount(this.selectedCompress.size());
        }
        if(this.documentPicker!=null){
            this.selectedDocuments = this.documentPicker.getSelectedDocuments();
            this.documentCategory.setCount(this.selectedDocuments.size());
        }
        if(this.imagePicker!=null){
            this.selectedImages = this.imagePicker.getSelected();
            this.imageCategory.setCount(this.selectedImages.size());
        }
        if(this.historyPicker!=null){
            this.selectedHistory = this.historyPicker.getSelected();
            this.historyCategory.setCount(this.selectedHistory.size());
        }
        if(this.smsPicker!=null){
            this.selectedSms = this.smsPicker.getSelectedItems();
            this.smsCategory.setCount(this.selectedSms.size());
        }
        if(this.appPicker!=null){
            this.selectedApps = this.appPicker.getSelectedFiles();
            this.appCategory.setCount(this.selectedApps.size());
        }
        if(this.contactPicker!=null){
            this.selectedContacts = this.contactPicker.getSelectedContacts();
            this.contactCategory.setCount(this.selectedContacts.size());
        }
        if(this.musicPicker!=null){
            this.selectedMusic = this.musicPicker.getSelected();
            this.musicCategory.setCount(this.selectedMusic.size());
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The single empty string reaches doInBackground but is not used; loading starts before
        // the listeners are bound.
        new LoadTask().execute(new String[]{""});
        bindListeners();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_backup_send, container, false);
        this.startButton = (Button) view.findViewById(R.id.button_start_backup);
        this.gridView = (GridView) view.findViewById(R.id.grid_view_title);
        return view;
    }
}
