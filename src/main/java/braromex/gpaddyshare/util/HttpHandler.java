/*
 * Adapts NanoHTTPD to the app's own session and response types: NanoHTTPD's serve wraps each
 * request in HttpSession and hands it to the subclass's serve.
 */
package braromex.gpaddyshare.util;

import java.io.IOException;
import java.io.InputStream;

import fi.iki.elonen.NanoHTTPD;

/**
 * An HTTP server on NanoHTTPD that listens on its port from construction; close() stops it.
 */
public abstract class HttpHandler extends NanoHTTPD {

    public HttpHandler(int port) {
        super(port);
        try {
            // Binding happens here; if it fails the error is only printed and the object exists
            // without listening.
            start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public abstract HttpResponse serve(HttpSession session);

    @Override
    public Response serve(IHTTPSession session) {
        return serve(new HttpSession(session));
    }

    public void close() throws IOException {
        stop();
    }

    public static class HttpSession {
        public final IHTTPSession request;

        HttpSession(IHTTPSession request) {
            this.request = request;
        }
    }

    /**
     * Gives subclasses a Response built from a stream and its byte length.
     */
    public static class HttpResponse extends Response {
        public HttpResponse(IStatus status, String mimeType, InputStream data, long length) {
            super(status, mimeType, data, length);
        }
    }
}
