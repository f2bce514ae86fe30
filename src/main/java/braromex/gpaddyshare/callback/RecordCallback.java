package braromex.gpaddyshare.callback;

import braromex.gpaddyshare.model.Command;

public interface RecordCallback {

    public void remove(braromex.gpaddyshare.file.FileItem item) ;

   /**
    * Finds the command recorded for the given package name.
    */
   public  Command findItem(String packageName) ;


     public void save(braromex.gpaddyshare.file.FileItem item) ;

    public void restore(braromex.gpaddyshare.file.FileItem item) ;

    public void update(braromex.gpaddyshare.file.FileItem item) ;
   

}
