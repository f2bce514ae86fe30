/*
 * Answers content queries for the media authority from one static list of rows, so any code that
 * reads images, video, audio or files sees only what a test added through add. Each row holds the
 * kind, absolute path, size, MIME type and bucket. query turns the matching rows into a
 * MatrixCursor with the columns asked for.
 */
package braromex.gpaddyshare.fragment;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The phone's MediaStore rows ("media" authority): images, video, audio and file, one row a file. */
public class MediaRows extends ContentProvider {
    /**
     * Shared by every query and every test, so a test must clear it before adding its own rows;
     * the index order fixes each row's _id and date_added.
     */
    static final List<String[]> rows = new ArrayList<>();

    static void add(String kind, File file, String mime, String bucket) {
        // The size is read once here, so a file that changes later still reports its old length.
        rows.add(new String[]{kind, file.getAbsolutePath(), String.valueOf(file.length()), mime, bucket});
    }

    @Override
    public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
        // The second path segment picks the kind: for segments external, images, media it is
        // images; the kind file matches every row.
        String kind = uri.getPathSegments().get(1);
        if (columns == null || columns.length == 0) columns = new String[]{"_id", "_data", "_size"};
        MatrixCursor cursor = new MatrixCursor(columns);
        for (int i = 0; i < rows.size(); i++) {
            String[] r = rows.get(i);
            // Only the first selection argument is used, and it is compared with the row's MIME
            // type; the selection text is ignored.
            if (!(kind.equals(r[0]) || kind.equals("file")) || (args != null && !r[3].equals(args[0]))) continue;
            if (!new File(r[1]).exists()) continue; // the media scanner drops a deleted file's row
            Object[] values = new Object[columns.length];
            for (int c = 0; c < columns.length; c++) {
                String col = columns[c];
                // _id is the index plus one and date_added the bare index, so the second row gets
                // 2 and 1; duration is always 61000, and any other column gets the file name.
                values[c] = col.equals("_id") ? i + 1 : col.equals("_data") ? r[1] : col.equals("_size") ? r[2]
                        : col.equals("bucket_display_name") ? r[4] : col.equals("duration") ? 61000
                        : col.equals("date_added") ? i : new File(r[1]).getName();
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override public boolean onCreate() { return true; }
    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
    @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
}
