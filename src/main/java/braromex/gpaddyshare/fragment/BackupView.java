/*
 * Code reaches a backup screen's fragment through this interface, fetches one typed list per kind
 * of content, asks whether a given Category is accepted, and registers a BackupCallback.
 */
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
 * Contract for the backup screen's data lists.
 */
public interface BackupView {
    BackupFragment getBackupFragment();

    List<MediaItem> getImages();

    List<AudioItem> getVideos();

    List<VideoItem> getMusic();

    List<FileItem> getDocuments();

    List<AppItem> getApps();

    List<FileSelection> getContacts();

    List<TransferRecord> getMessages();

    List<FileItem> getArchives();

    List<FileInfo> getCalls();

    /**
     * Takes a Category and returns whether the screen accepts it; the rule is left to each
     * implementation.
     */
    boolean acceptFile(Category category);

    void setCallback(BackupCallback callback);
}
