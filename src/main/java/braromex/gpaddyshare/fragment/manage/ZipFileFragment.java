/*
 * Reuses DocumentFragment's list and callback handling, changing only the source of files to the
 * archive listing.
 */
package braromex.gpaddyshare.fragment.manage;

import java.util.List;

import braromex.gpaddyshare.callback.ShareCallback;
import braromex.gpaddyshare.model.FileItem;
import braromex.gpaddyshare.util.MediaUtils;

/**
 * The archives tab: the documents tab over MediaUtils.listArchives.
 */
public class ZipFileFragment extends DocumentFragment {

    /**
     * Stores the listener through the parent's setCallback.
     */
    public void setListener(ShareCallback listener) {
        setCallback(listener);
    }

    @Override
    List<FileItem> listFiles() {
        return MediaUtils.listArchives(getActivity());
    }
}
