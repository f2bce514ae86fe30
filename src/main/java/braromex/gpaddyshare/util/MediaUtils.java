/*
 * Builds lists of model items for a sharing screen by querying MediaStore for DCIM images, music,
 * videos, documents and archives, and PackageManager for launchable non-system apps. The image and
 * video paths also write mini thumbnails as PNG bytes into hidden folders under external storage
 * and store file URIs to them. An existing thumbnail file is reused, so later calls skip decoding.
 * listImagePlaceholders and fillImageThumbnails work as a pair: the first makes one blank
 * MediaItem per DCIM image, and the second overwrites a window of those items by position.
 * listImages writes and reads the same image thumbnail file names, so files made by either path
 * serve the other.
 */
package braromex.gpaddyshare.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import braromex.gpaddyshare.model.AppItem;
import braromex.gpaddyshare.model.AudioItem;
import braromex.gpaddyshare.model.FileItem;
import braromex.gpaddyshare.model.MediaItem;
import braromex.gpaddyshare.model.VideoItem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

/**
 * All members are static and keep no state between calls; they share only the thumbnail folders on
 * external storage.
 */
public class MediaUtils {
    /********************** image thumbnails **********************/
    // Fills the existing items from start to end with DCIM images and returns how many DCIM images were passed
    public static int fillImageThumbnails(final Context context,
            List<MediaItem> mediaItems, int start, int end) {
        // Counts DCIM rows seen so far, not cursor rows; it is both the index into mediaItems and
        // the return value.
        int pos = 0;
        // A null context fills nothing and reports zero images passed.
        if (context == null) {
            return 0;
        } else {
            String[] columns = { MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.DISPLAY_NAME,
                    MediaStore.Images.Media.SIZE,
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                    MediaStore.Images.Media.DATE_ADDED };
            String selection = MediaStore.Images.Media._ID + "!=0";
            // Sorted newest first, so position 0 is the most recently added DCIM image.
            Cursor cursor = context.getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
                    selection, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
            // mkdir creates only the last path segment, so the external storage root must already
            // exist.
            File file = new File(Environment.getExternalStorageDirectory() + "/.imagethumbnail-examplesoft");
            if (!file.exists()) {
                file.mkdir();
            }
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // Column 1 is DATA, the file path. Rows whose path lacks "DCIM" are skipped
                    // and do not advance pos.
                    if (cursor.getString(1).contains("DCIM")) {
                        // Both window bounds are inclusive: start 10 and end 19 fill positions 10
                        // through 19, ten items. mediaItems must hold at least end + 1 entries
                        // when that many DCIM images exist, or get(pos) throws.
                        if (pos >= start && pos <= end) {
                            // The cursor returned here is only closed.
                            Cursor miniThumbnail = MediaStore.Images.Thumbnails.queryMiniThumbnail(context
                                    .getContentResolver(), cursor.getInt(0),
                                    MediaStore.Images.Thumbnails.MINI_KIND, null);
                            if (miniThumbnail != null) miniThumbnail.close();
                            // The file name comes from DISPLAY_NAME, so two images with the same
                            // display name in different folders map to one thumbnail file, and
                            // whichever was written first is reused.
                            file = new File(Environment.getExternalStorageDirectory()
                                    + "/.imagethumbnail-examplesoft/" + cursor.getString(2)
                                    + "_thumbnail.jpg");
                            // An existing file is reused as is. Because the empty file is created
                            // before decoding, an image with no thumbnail leaves an empty file
                            // that later calls also treat as done.
                            if (!file.exists()) {
                                try {
                                    // An IOException here or while writing is only printed; the
                                    // item below is still filled and points at the file path.
                                    file.createNewFile();
                                    Bitmap bitmap = MediaStore.Images.Thumbnails
                                            .getThumbnail(context.getContentResolver(),
                                                    cursor.getInt(0),
                                                    MediaStore.Images.Thumbnails.MINI_KIND,
                                                    null);

                                    // The bytes are PNG despite the .jpg name, and the quality
                                    // argument has no effect on PNG.
                                    if (bitmap != null) {
                                        FileOutputStream thumbnailFile = new FileOutputStream(file);
                                        bitmap.compress(Bitmap.CompressFormat.PNG, 90, thumbnailFile);
                                        thumbnailFile.close();
                                    }

                                } catch (IOException ioe) {
                                    ioe.printStackTrace();
                                }
                            }
                            // The item already in the list is overwritten in place; no item is
                            // added or removed.
                            MediaItem mItem = mediaItems.get(pos);
                            mItem.setName(cursor.getString(2));
                            mItem.setAlbum(cursor.getString(4));
                            mItem.setSize(cursor.getLong(3));
                            mItem.setPath(cursor.getString(1));
                            mItem.setImageId(cursor.getInt(0));
                            mItem.setThumbnailUri("file://"+file.getAbsolutePath());
                        } else if (pos > end) {
                            break;
                        }
                        pos++;
                    }
                }
                // Closed only when the query returned a cursor; a null cursor leaves pos at 0.
                cursor.close();
            }
        }
        return pos;
    }

    /********************** /image thumbnails **********************/

    /********************** thumbnail functions **********************/
    public static Bitmap decodeThumbnail(String filePath) {
        // A missing file or an undecodable stream makes a later step throw, and the catch then
        // returns null or the unscaled decode.
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory
                    .decodeStream(new FileInputStream(filePath));
            // The image is scaled to exactly 64 by 64 without filtering and without keeping the
            // aspect ratio, so 640 by 480 becomes 64 by 64.
            bitmap = Bitmap.createScaledBitmap(bitmap, 64, 64,
                    false);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        } catch (Exception e) {
            // on failure whatever was decoded so far is returned
        }
        return bitmap;
    }

    /**
     * Parses an APK file that is not installed. Any failure, including an unparseable archive that
     * yields null info, is caught and returns null.
     */
    public static Drawable loadApkIcon(Context context, String path) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageArchiveInfo(path, 0);

            // Both source paths are pointed at the archive so loadIcon reads the icon from that
            // file's resources.
            info.applicationInfo.sourceDir = path;
            info.applicationInfo.publicSourceDir = path;

            return info.applicationInfo.loadIcon(pm);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Resolves a content URI to a file path through its DATA column, with the raw URI path as the
     * fallback.
     */
    public static String getPathFromUri(Context context, Uri contentUri) {
        Cursor cursor = context.getContentResolver().query(contentUri, null,
                null, null, null);
        if (cursor == null) {
            return contentUri.getPath();
        } else {
            cursor.moveToFirst();
            // Expects at least one row and a DATA column, and reads only the first row.
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            String res = cursor.getString(idx);
            cursor.close();
            return res;
        }
    }

    /********************** /thumbnail functions **********************/

    /********************** image, audio and/or video lists **********************/
    public static ArrayList<VideoItem> listAudio(Activity activity) {
        // A null activity gives an empty list; otherwise one VideoItem is made per music row.
        ArrayList<VideoItem> mSongs = null;
        if (activity == null)
            mSongs = new ArrayList<VideoItem>();
        else {
            mSongs = new ArrayList<VideoItem>();
            String[] columns = new String[] { MediaStore.Audio.Media._ID,
                    MediaStore.Audio.Media.ARTIST,
                    MediaStore.Audio.Media.TITLE,
                    MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media.DISPLAY_NAME,
                    MediaStore.Audio.Media.DURATION,
                    MediaStore.Audio.Media.SIZE };
            // IS_MUSIC excludes ringtones and other non-music audio, and rows come back sorted by
            // title.
            String selection = MediaStore.Audio.Media.IS_MUSIC + " != 0";
            Cursor cursor = activity.getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns,
                    selection, null, MediaStore.Audio.Media.TITLE + " ASC");

            // Column indexes follow the columns array: 4 is DISPLAY_NAME, 3 is DATA, 5 is DURATION
            // in milliseconds and 6 is SIZE in bytes.
            while (cursor.moveToNext()) {
                VideoItem mItem = new VideoItem(activity);
                mItem.setName(cursor.getString(4));
                mItem.setPath(cursor.getString(3));
                mItem.setDuration(cursor.getInt(5));
                mItem.setSize(cursor.getLong(6));
                mSongs.add(mItem);
            }
            cursor.close();
        }
        return mSongs;
    }

    /**
     * Lists every video, unfiltered and in provider order, as AudioItem objects, each with a PNG
     * thumbnail file when one can be made.
     */
    public static ArrayList<AudioItem> listVideos(Activity activity) {
        ArrayList<AudioItem> mItems = null;
        if (activity == null)
            mItems = new ArrayList<AudioItem>();
        else {
            mItems = new ArrayList<AudioItem>();
            String[] columns = { MediaStore.Video.Media._ID,
                    MediaStore.Video.Media.DATA,
                    MediaStore.Video.Media.DISPLAY_NAME,
                    MediaStore.Video.Media.DURATION,
                    MediaStore.Video.Media.SIZE };

            Cursor cursor = activity.getContentResolver().query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns, null,
                    null, null);
            // mkdirs also creates any missing parent folders.
            File thumbnailDir = new File(Environment.getExternalStorageDirectory() + "/.videothumbnail-examplesoft");
            if(!thumbnailDir.exists()){
                thumbnailDir.mkdirs();
            }
            while (cursor.moveToNext()) {
                AudioItem mItem = new AudioItem(activity);
                mItem.setName(cursor.getString(2));
                mItem.setDuration(cursor.getInt(3));
                mItem.setPath(cursor.getString(1));
                mItem.setSize(cursor.getLong(4));

                // The thumbnail name is the video's base name, so "/DCIM/clip.mp4" maps to
                // "clip.png". Videos sharing a base name in different folders share one thumbnail.
                String baseName = FilenameUtils.getBaseName(mItem.getPath());
                FilenameUtils.getExtension(mItem.getPath());

                File thumbnail = new File(Environment.getExternalStorageDirectory() + "/.videothumbnail-examplesoft/" + baseName + ".png");
                // An existing file, even an empty one left by an earlier call that got no bitmap,
                // is reused without decoding.
                if(!thumbnail.exists()){
                    try {
                        // The empty file is created before the thumbnail is fetched, so it exists
                        // even when no bitmap comes back.
                        thumbnail.createNewFile();
                        Bitmap bitmap = MediaStore.Video.Thumbnails.getThumbnail(activity.getContentResolver(), cursor.getInt(0), MediaStore.Video.Thumbnails.MINI_KIND, null);
                        if (bitmap != null) {
                            FileOutputStream thumbnailFile = new FileOutputStream(thumbnail);
                            bitmap.compress(Bitmap.CompressFormat.PNG, 90, thumbnailFile);
                            thumbnailFile.close();
                        }else{
                            thumbnail = new File("");
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Every video is added whether or not a thumbnail was written; an IOException
                // above is only printed.
                mItem.setThumbnailUri("file://"+thumbnail.getAbsolutePath());
                mItems.add(mItem);

            }
            cursor.close();
        }
        return mItems;
    }

    /**
     * Lists DCIM images in provider order, making thumbnails on demand. The file names match
     * fillImageThumbnails, so each method reuses the other's files.
     */
    public static ArrayList<MediaItem> listImages(Activity activity) {
        ArrayList<MediaItem> mItems = null;
        if (activity == null)
            mItems = new ArrayList<MediaItem>();
        else {
            mItems = new ArrayList<MediaItem>();
            String[] columns = { MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.DISPLAY_NAME,
                    MediaStore.Images.Media.SIZE,
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
            String selection = MediaStore.Images.Media._ID + "!=0";
            Cursor cursor = activity.getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
                    selection, null, null);

            // mkdir creates only the last segment, as in fillImageThumbnails.
            File thumbnailDir = new File(Environment.getExternalStorageDirectory() + "/.imagethumbnail-examplesoft");
            if(!thumbnailDir.exists()){
                thumbnailDir.mkdir();
            }
            while (cursor.moveToNext()) {
                // Column 1 is DATA; only paths containing "DCIM" produce items, matching the
                // filter in the other image methods.
                if (cursor.getString(1).contains("DCIM")) {
                    File thumbnail = new File(Environment.getExternalStorageDirectory() + "/.imagethumbnail-examplesoft/" + cursor.getString(2) + "_thumbnail.jpg");
                    // A cached file is reused without checking whether it holds any bytes.
                    if(thumbnail.exists()){
                        MediaItem mItem = new MediaItem();
                        mItem.setName(cursor.getString(2));
                        mItem.setAlbum(cursor.getString(4));
                        mItem.setSize(cursor.getLong(3));
                        mItem.setPath(cursor.getString(1));
                        mItem.setImageId(cursor.getInt(0));
                        mItem.setThumbnailUri("file:/" + Environment.getExternalStorageDirectory() + "/.imagethumbnail-examplesoft/" + cursor.getString(2) + "_thumbnail.jpg");
                        mItems.add(mItem);
                    }else{
                        try {
                            // Unlike fillImageThumbnails, the file is created only after a bitmap
                            // is obtained, so no empty file is left when there is none.
                            Bitmap bitmap = MediaStore.Images.Thumbnails.getThumbnail(activity.getContentResolver(), cursor.getInt(0), MediaStore.Images.Thumbnails.MINI_KIND, null);
                            if (bitmap != null) {
                                thumbnail.createNewFile();
                                FileOutputStream thumbnailFile = new FileOutputStream(thumbnail);
                                bitmap.compress(Bitmap.CompressFormat.PNG, 90, thumbnailFile);
                                thumbnailFile.close();
                                MediaItem mItem = new MediaItem();
                                mItem.setName(cursor.getString(2));
                                mItem.setAlbum(cursor.getString(4));
                                mItem.setSize(cursor.getLong(3));
                                mItem.setPath(cursor.getString(1));
                                mItem.setImageId(cursor.getInt(0));
                                mItem.setThumbnailUri("file:/"+thumbnail.getAbsolutePath());
                                mItems.add(mItem);
                            }else{
                                MediaItem mItem = new MediaItem();
                                mItem.setName(cursor.getString(2));
                                mItem.setAlbum(cursor.getString(4));
                                mItem.setSize(cursor.getLong(3));
                                mItem.setPath(cursor.getString(1));
                                mItem.setImageId(cursor.getInt(0));
                                mItem.setThumbnailUri("");
                                mItems.add(mItem);
                            }

                        } catch (IOException e) {
                            // On an IOException the item for this row is not added, so the list
                            // can be shorter than the DCIM count.
                            e.printStackTrace();
                        }
                    }
                }
            }
            cursor.close();
        }
        return mItems;
    }

    /**
     * Returns one blank MediaItem per DCIM image, using the same "DCIM" path filter, so the list
     * size matches the window fillImageThumbnails can fill. Only the count matters, since that
     * method overwrites every field by position in its own newest-first order.
     */
    public static ArrayList<MediaItem> listImagePlaceholders(Activity activity) {
        ArrayList<MediaItem> mItems = null;
        if (activity == null)
            mItems = new ArrayList<MediaItem>();
        else {
            mItems = new ArrayList<MediaItem>();
            String[] columns = { MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.DISPLAY_NAME,
                    MediaStore.Images.Media.SIZE,
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
            String selection = MediaStore.Images.Media._ID + "!=0";
            Cursor cursor = activity.getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
                    selection, null, null);
            // No thumbnails are touched here, which keeps this pass cheap compared with
            // listImages.
            while (cursor.moveToNext()) {
                if (cursor.getString(1).contains("DCIM")) {
                    MediaItem item = new MediaItem();
                    item.setName("");
                    item.setAlbum("");
                    item.setSize(0L);
                    item.setPath("");
                    item.setImageId(0);
                    item.setThumbnailUri("");
                    mItems.add(item);
                }
            }
            cursor.close();
        }
        return mItems;
    }

    /**
     * A null activity gives an empty list; otherwise apps are collected and sorted by label.
     */
    public static ArrayList<AppItem> listInstalledApps(Activity context) {
        ArrayList<AppItem> installedApps = null;
        if (context == null)
            installedApps = new ArrayList<AppItem>();
        else {
            installedApps = new ArrayList<AppItem>();
            List<ApplicationInfo> tmpAppInfos = new ArrayList<ApplicationInfo>();

            PackageManager pm = context.getPackageManager();
            // Of these, an app is kept only if it has a launch intent and its FLAG_SYSTEM bit is
            // clear, so launchable user-installed apps remain.
            List<ApplicationInfo> packageList = pm
                    .getInstalledApplications(PackageManager.GET_GIDS);

            // System Applications are not aimed here
            for (ApplicationInfo info : packageList) {
                // check if app can be launched
                if (pm.getLaunchIntentForPackage(info.packageName) != null
                        && (info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 1
                        && (info.flags & ApplicationInfo.FLAG_SYSTEM) != ApplicationInfo.FLAG_SYSTEM) {
                    AppItem applicationInfo = new AppItem(context);
                    applicationInfo.setPath(info.sourceDir);
                    // The label is trimmed, so padded labels sort by their visible text.
                    applicationInfo.setName(pm.getApplicationLabel(info).toString()
                            .trim());
                    applicationInfo.setIcon(info.loadIcon(pm));
                    applicationInfo.setPackageName(info.packageName);
                    applicationInfo.setContext(context);

                    // The size is the byte length of the file at sourceDir.
                    File file = new File(info.sourceDir);
                    applicationInfo.setSize(file.length());
                    installedApps.add(applicationInfo);
                }
            }

            // Plain String.compareTo is case-sensitive, so uppercase labels sort before lowercase
            // ones: "Zoo" comes before "apple". The result is folded to -1, 0 or 1.
            Collections.sort(installedApps, new Comparator<AppItem>() {
                @Override
                public int compare(AppItem b1, AppItem b2) {
                    return b1.getName().compareTo(b2.getName()) > 0 ? 1 : b1
                            .getName().compareTo(b2.getName()) < 0 ? -1 : 0;
                }
            });
        }
        return installedApps;
    }

    /**
     * Collects files whose MIME type matches one of eight office, PDF or HTML extensions, with one
     * query per type. Results are appended in query order (pdf, doc, html, docx, xls, ppt, pptx,
     * xlsx) and are not sorted.
     */
    public static ArrayList<FileItem> listDocuments(Activity activity) {
        ArrayList<FileItem> documents = null;
        if (activity == null)
            documents = new ArrayList<FileItem>();
        else {
            documents = new ArrayList<FileItem>();
            ContentResolver contentResolver = activity.getContentResolver();
            Uri uri = MediaStore.Files.getContentUri("external");

            // With this zero-length projection, each loop reads column 1 as the file path and
            // column 2 as the size.
            String[] projection = new String[0];

            // Each MIME type comes from the platform's extension table and is bound as the single
            // "?" argument of its query.
            String pdfType = MimeTypeMap.getSingleton().getMimeTypeFromExtension("pdf");
            String docType = MimeTypeMap.getSingleton().getMimeTypeFromExtension("doc");
            String htmlType = MimeTypeMap.getSingleton().getMimeTypeFromExtension("html");
            String docxType = MimeTypeMap.getSingleton().getMimeTypeFromExtension("docx");

            String xlsType = MimeTypeMap.getSingleton().getMimeTypeFromExtension("xls");
            String xlsxType = MimeTypeMap.getSingleton().getMimeTypeFromExtension("xlsx");

            String pptType = MimeTypeMap.getSingleton().getMimeTypeFromExtension("ppt");
            String pptxType = MimeTypeMap.getSingleton().getMimeTypeFromExtension("pptx");

            String[] pdfArgs = { pdfType };
            String[] docArgs = { docType };
            String[] htmlArgs = { htmlType };
            String[] docxArgs = { docxType };
            String[] xlsArgs = { xlsType };
            String[] xlsxArgs = { xlsxType };
            String[] pptxArgs = { pptxType };
            String[] pptArgs = { pptType };

            Cursor pdfCursor = contentResolver.query(uri, projection,
                    MediaStore.Files.FileColumns.MIME_TYPE + "=?", pdfArgs, null);
            while (pdfCursor.moveToNext()) {
                FileItem mediaItem = new FileItem();
                mediaItem.setPath((pdfCursor.getString(1)));
                // The name is the text after the last "/": "/sdcard/a/b.pdf" gives "b.pdf", and a
                // path with no slash gives lastIndexOf -1 + 1 = 0, the whole path.
                mediaItem.setName(mediaItem.getPath().substring(
                        mediaItem.getPath().lastIndexOf("/") + 1));
                mediaItem.setSize(pdfCursor.getLong((2)));
                documents.add(mediaItem);
            }
            pdfCursor.close();

            Cursor docCursor = contentResolver.query(uri, projection,
                    MediaStore.Files.FileColumns.MIME_TYPE + "=?", docArgs, null);
            while (docCursor.moveToNext()) {
                FileItem mediaItem = new FileItem();
                mediaItem.setPath((docCursor.getString(1)));
                mediaItem.setName(mediaItem.getPath().substring(
                        mediaItem.getPath().lastIndexOf("/") + 1));
                mediaItem.setSize(docCursor.getLong((2)));
                documents.add(mediaItem);
            }
            docCursor.close();

            Cursor htmlCursor = contentResolver.query(uri, projection,
                    MediaStore.Files.FileColumns.MIME_TYPE + "=?", htmlArgs, null);
            while (htmlCursor.moveToNext()) {
                FileItem mediaItem = new FileItem();
                mediaItem.setPath((htmlCursor.getString(1)));
                mediaItem.setName(mediaItem.getPath().substring(
                        mediaItem.getPath().lastIndexOf("/") + 1));
                mediaItem.setSize(htmlCursor.getLong((2)));
                documents.add(mediaItem);
            }
            htmlCursor.close();

            Cursor docxCursor = contentResolver.query(uri, projection,
                    MediaStore.Files.FileColumns.MIME_TYPE + "=?", docxArgs, null);
            while (docxCursor.moveToNext()) {
                FileItem mediaItem = new FileItem();
                mediaItem.setPath((docxCursor.getString(1)));
                mediaItem.setName(mediaItem.getPath().substring(
                        mediaItem.getPath().lastIndexOf("/") + 1));
                mediaItem.setSize(docxCursor.getLong((2)));
                documents.add(mediaItem);
            }
            docxCursor.close();

            Cursor xlsCursor = contentResolver.query(uri, projection,
                    MediaStore.Files.FileColumns.MIME_TYPE + "=?", xlsArgs, null);
            while (xlsCursor.moveToNext()) {
                FileItem mediaItem = new FileItem();
                mediaItem.setPath((xlsCursor.getString(1)));
                mediaItem.setName(mediaItem.getPath().substring(
                        mediaItem.getPath().lastIndexOf("/") + 1));
                mediaItem.setSize(xlsCursor.getLong((2)));
                documents.add(mediaItem);
            }
            xlsCursor.close();

            Cursor pptCursor = contentResolver.query(uri, projection,
                    MediaStore.Files.FileColumns.MIME_TYPE + "=?", pptArgs, null);
            while (pptCursor.moveToNext()) {
                FileItem mediaItem = new FileItem();
                mediaItem.setPath((pptCursor.getString(1)));
                mediaItem.setName(mediaItem.getPath().substring(
                        mediaItem.getPath().lastIndexOf("/") + 1));
                mediaItem.setSize(pptCursor.getLong((2)));
                documents.add(mediaItem);
            }
            pptCursor.close();

            Cursor pptxCursor = contentResolver.query(uri, projection,
                    MediaStore.Files.FileColumns.MIME_TYPE + "=?", pptxArgs, null);
            while (pptxCursor.moveToNext()) {
                FileItem mediaItem = new FileItem();
                mediaItem.setPath((pptxCursor.getString(1)));
                mediaItem.setName(mediaItem.getPath().substring(
                        mediaItem.getPath().lastIndexOf("/") + 1));
                mediaItem.setSize(pptxCursor.getLong((2)));
                documents.add(mediaItem);
            }
            pptxCursor.close();

            Cursor xlsxCursor = contentResolver.query(uri, projection,
                    MediaStore.Files.FileColumns.MIME_TYPE + "=?", xlsxArgs, null);
            while (xlsxCursor.moveToNext()) {
                FileItem mediaItem = new FileItem();
                mediaItem.setPath((xlsxCursor.getString(1)));
                mediaItem.setName(mediaItem.getPath().substring(
                        mediaItem.getPath().lastIndexOf("/") + 1));
                mediaItem.setSize(xlsxCursor.getLong((2)));
                documents.add(mediaItem);
            }
            xlsxCursor.close();
        }
        return documents;
    }

    /**
     * Collects zip and rar files by MIME type, zip files first, then rar files.
     */
    public static ArrayList<FileItem> listArchives(Activity activity) {
        ArrayList<FileItem> archives = null;
        if (activity == null)
            archives = new ArrayList<FileItem>();
        else {
            archives = new ArrayList<FileItem>();
            ContentResolver contentResolver = activity.getContentResolver();
            Uri uri = MediaStore.Files.getContentUri("external");

            String[] projection = new String[0];

            String zip = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    "zip");
            String rar = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    "rar");

            // Each array binds one MIME type to the "?" in its query's selection.
            String[] args = { zip };
            String[] args2 = { rar };

            Cursor cursor = contentResolver.query(uri, projection,
                    MediaStore.Files.FileColumns.MIME_TYPE + "=?", args, null);
            // Column 1 is read as the path and column 2 as the size, as in listDocuments.
            while (cursor.moveToNext()) {
                FileItem mediaItem = new FileItem();
                mediaItem.setPath(cursor.getString(1));
                mediaItem.setName(mediaItem.getPath().substring(
                        mediaItem.getPath().lastIndexOf("/") + 1));
                mediaItem.setSize(cursor.getLong(2));
                // A second check on the lowercased path keeps only names ending in "zip", so
                // "A.ZIP" passes while a zip-typed "data.bin" is dropped.
                if (mediaItem.getPath().toLowerCase().endsWith("zip")) {
                    archives.add(mediaItem);
                }
            }
            cursor.close();

            Cursor cursor2 = contentResolver.query(uri, projection,
                    MediaStore.Files.FileColumns.MIME_TYPE + "=?", args2, null);
            while (cursor2.moveToNext()) {
                FileItem mediaItem = new FileItem();
                mediaItem.setPath(cursor2.getString(1));
                mediaItem.setName(mediaItem.getPath().substring(
                        mediaItem.getPath().lastIndexOf("/") + 1));
                mediaItem.setSize(cursor2.getLong(2));
                // Same suffix check for rar: "x.RAR" is kept, and any other name with the rar MIME
                // type is skipped.
                if (mediaItem.getPath().toLowerCase().endsWith("rar")) {
                    archives.add(mediaItem);
                }
            }
            cursor2.close();
        }
        return archives;
    }
}
