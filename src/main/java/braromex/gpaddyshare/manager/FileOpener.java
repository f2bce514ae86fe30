/*
 * Lazily creates one shared instance; synchronized so concurrent first calls create only one.
 */
package braromex.gpaddyshare.manager;

public class FileOpener {

    private static FileOpener instance;

    public static synchronized FileOpener getInstance() {
        if (instance == null)
            instance = new FileOpener();
        return instance;
    }
}
