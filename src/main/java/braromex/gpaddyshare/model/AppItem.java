package braromex.gpaddyshare.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;

/**
 * The Class AppItem.
 */
public class AppItem extends FileItem {

    /**
     * Filled in by the caller; the constructor leaves it null until setIcon runs.
     */
    private Drawable icon;

    private String packageName;

    private Context context;

    /**
     * Instantiates a new app item.
     *
     * @param c the context
     */
    public AppItem(Context c) {
        this.context = c;
    }

    /**
     * Gets the icon.
     *
     * @return the icon
     */
    public Drawable getIcon() {
        return icon;
    }

    /**
     * Sets the context.
     *
     * @param context the new context
     */
    public void setContext(Activity context) {
        this.context = context;
    }

    /**
     * Sets the icon.
     *
     * @param icon the new icon
     */
    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    /**
     * Sets the package name.
     *
     * @param name the package name
     */
    public void setPackageName(String name) {
        this.packageName = name;
    }

    /**
     * Launch.
     *
     * @return true, if successful
     */
    public boolean launch() {
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher activity, so false means nothing was started.
        PackageManager packageManager = context.getPackageManager();
        Intent appCatergory = packageManager.getLaunchIntentForPackage(packageName);
        if (appCatergory == null) {
            return false; // Didn't exist
        } else {
            appCatergory.addCategory(Intent.CATEGORY_LAUNCHER);
            context.startActivity(appCatergory);
        }
        return true;
    }

    /**
     * Uninstall.
     *
     * @return true, if successful
     */
    public boolean uninstall() {
        // Only asks the system to show its uninstall prompt. True means the request was sent, not
        // that the app was removed.
        Intent intent = new Intent(Intent.ACTION_DELETE);
        intent.setData(Uri.parse("package:" + packageName));
        context.startActivity(intent);
        return true;
    }

    @Override
    public boolean equals(Object o) {

        // Equal only to another AppItem whose path matches ignoring case.
        if (o instanceof AppItem) {
            return ((FileItem) o).getPath().equalsIgnoreCase(this.getPath());
        } else {
            return false;
        }

    }

}
