package braromex.gpaddyshare.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Telephony;
import android.webkit.MimeTypeMap;

import java.io.File;

/**
 * Intents for sharing files, opening folders, media scans and the default SMS app.
 */
public class ShareHelper {

    public static void shareFile(Context context, String path) {
        File file = new File(path);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                path.substring(path.lastIndexOf('.') + 1).toLowerCase());
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type == null ? "*/*" : type);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        context.startActivity(Intent.createChooser(intent, file.getName()));
    }

    public static void openFolder(Context context, String folderPath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // This only opens something if an installed file manager handles "resource/folder".
        intent.setDataAndType(Uri.fromFile(new File(folderPath)), "resource/folder");
        context.startActivity(intent);
    }

    public static void scanFile(Context context, String path) {
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
    }

    /** The default SMS app's package, "" when there is none. */
    public static String getDefaultPackage(Context context) {
        String name = Telephony.Sms.getDefaultSmsPackage(context);
        return name == null ? "" : name;
    }

    /** Asks to give the default SMS role back to the app saved as "default_sms". */
    public static void restoreDefaultPackage(Context context, String ownPackage) {
        Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
        // The package comes from the saved preference, so it is "" when nothing was saved.
        intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, PreferenceStore.getString("default_sms", context));
        context.startActivity(intent);
    }
}
