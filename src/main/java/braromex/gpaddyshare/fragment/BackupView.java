package braromex.gpaddyshare.fragment;

import braromex.gpaddyshare.category.Category;
import braromex.gpaddyshare.model.AppItem;
import braromex.gpaddyshare.model.AudioItem;
import braromex.gpaddyshare.model.FileInfo;
import braromex.gpaddyshare.model.FileItem;
import braromex.gpaddyshare.model.FileSelection;
import braromex.gpaddyshare.model.MediaItem;
import braromex.gpaddyshare.model.TransferRecord;
import braromex.gpaddyshare.model.VideoItem;

import java.util.List;

/**
 * Contract for the backup screen's data lists. Some method names do not match their element types,
 * so go by the declared return types.
 */
public interface BackupView {
    BackupFragment getBackupFragment();

    List<MediaItem> getDevices();

    List<AudioItem> getFiles();

    List<VideoItem> getFolders();

    List<FileItem> getApps();

    List<AppItem> getContacts();

    List<FileSelection> getImages();

    List<TransferRecord> getMessages();

    List<FileItem> getCalls();

    List<FileInfo> getBackups();

    /**
     * Tells whether a file of the given category is taken.
     */
    boolean acceptFile(Category category);

    void setCallback(BackupCallback callback);
}
