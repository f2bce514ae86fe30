/*
 * Serves one APK file over HTTP: every request, whatever it asks for, gets the file at the path
 * given to the constructor as an Android package-archive download.
 */
package braromex.gpaddyshare.net;

import braromex.gpaddyshare.util.HttpHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * The Class ApkResponder.
 */
class ApkResponder extends HttpHandler {

    private String apkPath;
    private String fileName;

    /**
     * Instantiates a new apk responder.
     *
     * @param port    the port
     * @param path    the path
     * @param newName the new name
     */
    public ApkResponder(int port, String path, String newName) {
        super(port);
        this.apkPath = path;
        this.fileName = newName;

    }

    /**
     * The session is not read. The stream is opened anew on each call, so each request reads the
     * file from its start, and the length comes from the file on disk.
     */
    @Override
    public HttpResponse serve(HttpSession session) {
        FileInputStream infile = null;
        File apk = new File(apkPath);
        try {
            infile = new FileInputStream(apk);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        HttpResponse resp = new HttpResponse(HttpResponse.Status.OK,
                "application/vnd.android.package-archive", infile,
                apk.length());
        // The attachment disposition tells the client to save the body under fileName rather than
        // under the file's name on disk.
        resp.addHeader("Content-Disposition", "attachment; filename=" + fileName);
        return resp;
    }

}
