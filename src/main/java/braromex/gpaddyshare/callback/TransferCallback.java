package braromex.gpaddyshare.callback;

import braromex.gpaddyshare.model.Command;

public interface TransferCallback {


    public void begin() ;

    public void send(braromex.gpaddyshare.file.FileItem item) ;

   /**
    * Reports one file being sent together with its model entry and the command behind it.
    */
   public void sendItem(braromex.gpaddyshare.model.FileItem sentItem, Command cmd, braromex.gpaddyshare.file.FileItem item);

   public  void onSent(braromex.gpaddyshare.file.FileItem file) ;

   /**
    * Called when sending the given file fails.
    */
   public void onFailed(braromex.gpaddyshare.file.FileItem file) ;
   

}
