/*
 * Listener for incoming files. The start, progress, received and failed hooks each get the
 * file.FileItem concerned, and findItem maps an IP address to a Command.
 */
package braromex.gpaddyshare.callback;

import braromex.gpaddyshare.model.Command;

public interface RecordCallback {

    public void onFailed(braromex.gpaddyshare.file.FileItem item) ;

   /**
    * Finds the command recorded for the given IP address.
    */
   public  Command findItem(String ipAddress) ;


     public void onStart(braromex.gpaddyshare.file.FileItem item) ;

    public void onProgress(braromex.gpaddyshare.file.FileItem item) ;

    public void onReceived(braromex.gpaddyshare.file.FileItem item) ;
   

}
