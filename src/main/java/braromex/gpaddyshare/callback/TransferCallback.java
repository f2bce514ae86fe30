package braromex.gpaddyshare.callback;

import braromex.gpaddyshare.model.Command;

public interface TransferCallback {


    public void onError() ;

    public void onStart(braromex.gpaddyshare.file.FileItem item) ;

   /**
    * Sends one file again, together with its model entry and the command behind it.
    */
   public void resend(braromex.gpaddyshare.model.FileItem sentItem, Command cmd, braromex.gpaddyshare.file.FileItem item);

   public  void onSent(braromex.gpaddyshare.file.FileItem file) ;

   /**
    * Called as each part of the given file is sent.
    */
   public void onProgress(braromex.gpaddyshare.file.FileItem file) ;
   

}
