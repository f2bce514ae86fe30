/*
 * Folder entry in the file model: it reuses FileItem's storage for name and path and replaces the
 * byte-size text with a count of the visible entries in the directory at that path, read from disk
 * each time formatSize is called.
 */
package braromex.gpaddyshare.model;

import java.io.File;
import java.io.FileFilter;

/**
 * The Class FolderItem.
 */
public class FolderItem extends FileItem {

    // whether the folder is empty or not
    private boolean empty;

    /**
     * Instantiates a new folder item.
     */
    public FolderItem() {
        // Sets the inherited selection flag so that a new folder starts unselected.
        super.selected = false;
    }

    /**
     * Checks if is empty.
     *
     * @return true, if is empty
     */
    public boolean isEmpty() {
        return empty;
    }

    @Override
    public void setName(String name) {
        super.setName(name);
    }

    @Override
    public void setPath(String path) {
        super.setPath(path);
    }

    @Override
    public String getName() {
        return super.getName();
    }

    @Override
    public String getPath() {
        return super.getPath();
    }

    @Override
    public String formatSize() {
        // Counts only entries whose isHidden is false; listFiles gives null when the path is not a
        // readable directory, and then the result stays the empty string.
        File folder;
        String retVal = "";
        if ((folder = new File(getPath())) != null) {
            File[] files = new File(getPath()).listFiles(new FileFilter() {

                @Override
                public boolean accept(File file) {
                    return !file.isHidden();
                }
            });
            if (files != null) {
                int count = files.length;
                // Zero and one both take the singular word, so an empty folder shows "0 item" and
                // a folder with 3 visible entries takes the plural branch.
                if (count == 0 || count == 1) {
                    retVal = count + " item";
                } else {
                    retVal = count + "  items";
                }
            }
        }

        return retVal;
    }
}
