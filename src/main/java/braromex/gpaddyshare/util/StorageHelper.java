/*
 * Places files into per-category folders under an app root and stores lists of file records as
 * JSON in the default SharedPreferences. resolveFile asks JsonMapper which format the name matches
 * and picks the folder getter for that format; each getter builds on getBaseDir and creates its
 * folder as needed. resolveFile then checks that the joined path stays inside that folder before
 * creating an empty file there. loadList and saveList round-trip a list through JsonMapper under a
 * caller-chosen preference key, so both calls must use the same tag.
 */
package braromex.gpaddyshare.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import braromex.gpaddyshare.category.AudioFormat;
import braromex.gpaddyshare.category.DocumentFormat;
import braromex.gpaddyshare.category.ImageFormat;
import braromex.gpaddyshare.category.VideoFormat;
import braromex.gpaddyshare.file.FileItem;
import braromex.gpaddyshare.model.AppItem;

public class StorageHelper {

    /**
     * If the package lookup fails, the error is printed and the item comes back with name and path
     * as AppItem's constructor left them.
     */
    public static AppItem createAppInfo(Context context) {
        AppItem info = new AppItem(context);
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(context
                    .getPackageName(), 0);
            info.setName(pm.getApplicationLabel(appInfo).toString());
            info.setPath(appInfo.sourceDir);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

    public static String resolveFile(String name) {
        String dirPath;
        // The checks run image, video, document, audio in that order, and the first format that is
        // not NONE wins. A name matching several formats therefore lands in the earliest folder,
        // and an unmatched name goes to the other folder.
        if (JsonMapper.parseImageFormat(name) != ImageFormat.NONE) {
            dirPath = getImagesDir();
        } else if (JsonMapper.parseVideoFormat(name) != VideoFormat.NONE) {
            dirPath = getVideoDir();
        } else if (JsonMapper.parseDocumentFormat(name) != DocumentFormat.NONE) {
            dirPath = getDocumentDir();
        } else if (JsonMapper.parseAudioFormat(name) != AudioFormat.NONE) {
            dirPath = getAudioDir();
        } else {
            dirPath = getOtherDir();
        }
        File dir = new File(dirPath);
        dirPath += "/" + name;
        File f = new File(dirPath);
        // A name like "../x" resolves outside the folder and is rejected here, before any file is
        // created.
        if (!isInsideDir(dir, f)) {
            throw new IllegalArgumentException("Invalid file name: " + name);
        }
        if (!f.exists()) {
            // A failed create is only printed; the absolute path is still returned.
            try {
                f.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return f.getAbsolutePath();
    }

    private static boolean isInsideDir(File dir, File file) {
        try {
            // The trailing separator keeps a sibling such as ".../images2" from passing as inside
            // ".../images". If either path cannot be canonicalised, the file is treated as
            // outside.
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Load a list of FileItem objects
     *
     * @param ctx       the context to get default preferences from
     * @param tag       the tag the list is filed by
     * @return An ArrayList of previously saved Files. If nothing can be
     * found, an empty ArrayList is returned.
     */
    public static List<FileItem> loadList(Context ctx, String tag) {
        // A null context returns a fresh empty list instead of failing on the preference lookup.
        if (ctx == null) {
            return new ArrayList<FileItem>();
        }
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(ctx);
        String list = prefs.getString(tag, "");
        List<FileItem> files = new ArrayList<FileItem>();
        try {
            // A missing key reads as "", which skips parsing. Malformed JSON is logged with the
            // raw text and also yields the empty list.
            if (list.length() != 0) {
                files = JsonMapper.parseTransfers(list);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d("CONTENT-JSON", list);
        }
        return files;
    }

    /**
     * Save an ArayList of FileItem objects to SharedPreferences
     *
     * @param ctx   The context to retrieve SharedPreferences from
     * @param tag   The tag the list is filed by
     * @param list  The list to be saved
     */
    public static void saveList(Context ctx, String tag, List<FileItem> list) {
        SharedPreferences.Editor prefs = PreferenceManager
                .getDefaultSharedPreferences(ctx).edit();
        try {
            // If serialising fails, nothing is written and the value already stored under the tag
            // remains. commit writes synchronously.
            String listString = JsonMapper.transfersToJson(list);
            prefs.putString(tag, listString);
            prefs.commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断外部存储是否可用
     */
    public static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    /**
     * 获取视频文件存放路径
     */
    public static String getVideoDir() {
        // Each folder getter rebuilds its path from getBaseDir on every call, so the result
        // follows the current mount state and may differ between calls.
        File videoDir = new File(getBaseDir() + "/video/");
        if (!videoDir.exists()) {
            videoDir.mkdirs();
        }
        return videoDir.getAbsolutePath();
    }

    /**
     * 获取文档文件存放路径
     */
    public static String getDocumentDir() {
        File documentDir = new File(getBaseDir() + "/document/");
        if (!documentDir.exists()) {
            documentDir.mkdirs();
        }
        return documentDir.getAbsolutePath();
    }

    /**
     * 获取音频文件存放路径
     */
    public static String getAudioDir() {
        File audioDir = new File(getBaseDir() + "/audio/");
        if (!audioDir.exists()) {
            audioDir.mkdirs();
        }
        return audioDir.getAbsolutePath();
    }

    /**
     * 获取其他文件存放路径
     */
    public static String getOtherDir() {
        File otherDir = new File(getBaseDir() + "/orther/");
        if (!otherDir.exists()) {
            otherDir.mkdirs();
        }
        return otherDir.getAbsolutePath();
    }

    /**
     * 获取图片存放的文件夹路径
     *
     * @return 图片存放的文件夹路径
     */
    public static String getImagesDir() {
        File imagesDir = new File(getBaseDir() + "/images/");
        if (!imagesDir.exists()) {
            imagesDir.mkdirs();
        }
        return imagesDir.getAbsolutePath();
    }

    /**
     * 获取存放目录
     *
     * @return 放置信息文件的APP根目录路径
     */
    public static String getBaseDir() {
        File appRoot;
        if (isExternalStorageMounted()) {
            // When external storage is mounted, the app folder is created there. Otherwise the
            // system data directory is returned as it is, without creating anything.
            appRoot = new File(getExternalStorageRoot() + "/Example_Sender/");
            if (!appRoot.exists()) {
                appRoot.mkdirs();
            }
        } else {
            appRoot = Environment.getDataDirectory();
        }
        return appRoot.getAbsolutePath();
    }

    public static String getExternalStorageRoot() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
