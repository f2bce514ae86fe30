package braromex.gpaddyshare.model;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import braromex.gpaddyshare.category.MediaType;

import java.io.File;
import java.text.DecimalFormat;

/**
 * The Class FileItem.
 */
public class FileItem {

    /**
     * Stays OTHER unless a subclass or caller changes it.
     */
    private MediaType type = MediaType.OTHER;

    // the absolute path to the actual file
    private String path;

    // the size of the item in case the item is a file. If  a folder is used it should be 0
    protected long size;

    // the human-readable file name
    private String name;
    // whether this file is selected or not
    protected Boolean selected = false;

    /**
     * Extract extension.
     *
     * @param filePath the file path
     * @return the string
     */
    private String extractExtension(String filePath) {
        // Returns the extension with its leading dot, lowercased, or null when there is none. A
        // query after "?" is dropped first. Anything from the first "%" onward is cut. Example:
        // "/sdcard/a.MP3?x=1" gives ".mp3"; "/sdcard/dir.d/file" gives null.
        String ext = null;

        if (filePath.indexOf("?") > -1) {
            filePath = filePath.substring(0, filePath.indexOf("?"));
        }
        // A dot that comes before the last slash belongs to a folder name, not the file. With no
        // dot and no slash, both indexes are -1 and the result is also null.
        if (filePath.lastIndexOf(".") <= filePath.lastIndexOf("/")) {
            return null;
        } else {
            ext = filePath.substring(filePath.lastIndexOf("."));
            if (ext.indexOf("%") > -1) {
                ext = ext.substring(0, ext.indexOf("%"));
            }
            if (ext.indexOf("/") > -1) {
                ext = ext.substring(0, ext.indexOf("/"));
            }
            ext = ext.toLowerCase();
        }
        return ext;
    }

    /**
     * Sets the size.
     *
     * @param size the new size
     */
    public void setSize(long size) {
        this.size = size;
    }

    /**
     * Open.
     *
     * @param context the context
     */
    public void open(Context context) {
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
        String ext = extractExtension(path);
        // MimeTypeMap expects the extension without its dot. A null type leaves the viewer to be
        // chosen from the URI alone.
        String type = ext == null ? null : mime.getMimeTypeFromExtension(ext.substring(1));
        File file = new File(path);

        intent.setDataAndType(Uri.fromFile(file), type);
        // Needed when the context is not an Activity; startActivity from a non-Activity context
        // requires a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // When no installed app handles the type, a toast is shown instead of letting the
            // exception escape.
            Toast.makeText(context, "No handler for this type of file.",
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sets the selected.
     *
     * @param selected the new selected
     */
    public void setSelected(Boolean selected) {
        this.selected = selected;
    }

    /**
     * Delete.
     *
     * @param ctx the ctx
     */
    public void delete(Context ctx) {
        File file = new File(path);
        if (file.exists()) {
            // The result of delete() is not checked; the media scan below runs either way.
            file.delete();
        }
        // From KitKat on, only the single file is rescanned. Apps may not send MEDIA_MOUNTED
        // there, so older versions rescan all external storage instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(file);
            intent.setData(contentUri);
            ctx.sendBroadcast(intent);
        } else {
            ctx.sendBroadcast(new Intent(
                    Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://"
                    + Environment.getExternalStorageDirectory())));
        }
    }

    /**
     * Sets the name.
     *
     * @param name the new name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Sets the absolute path to the file.
     *
     * @param path the new path
     */
    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Gets the name.
     *
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * Gets the path.
     *
     * @return the path
     */
    public String getPath() {
        return path;
    }

    /**
     * Gets the formatted size.
     *
     * @return the formatted size
     */
    public String formatSize() {
        String retVal;

        // Units are powers of 1024, and long division truncates first, so no decimals ever appear.
        // Example: 1536 bytes shows "1KB"; 5242880 shows "5MB"; 1000 shows "1000B".
        DecimalFormat f = new DecimalFormat("###.##");
        if (size >= 1024) {
            long ld = size / 1024;
            if (ld >= 1024) {
                long nG = ld / 1024;
                if (nG >= 1024) {
                    retVal = f.format((nG / 1024)) + "GB";
                } else {
                    retVal = f.format(nG) + "MB";
                }
            } else {
                retVal = f.format(ld) + "KB";
            }

        } else {
            retVal = size + "B";
        }

        return retVal;
    }

    @Override
    public boolean equals(Object o) {

        if (o instanceof FileItem) {
            // Paths are compared ignoring case, so list contains/remove treat "A.jpg" and "a.jpg"
            // as the same item.
            return ((FileItem) o).getPath().equalsIgnoreCase(this.path);
        } else {
            return false;
        }
    }

    /**
     * Gets the selected.
     *
     * @return the selected
     */
    public Boolean getSelected() {
        return selected;
    }


}
