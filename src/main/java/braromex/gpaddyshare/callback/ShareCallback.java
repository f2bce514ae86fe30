package braromex.gpaddyshare.callback;

import java.util.List;

public interface ShareCallback {


    public void add(braromex.gpaddyshare.model.FileItem item) ;

    public void addAll(List<braromex.gpaddyshare.model.FileItem> items) ;

    public void begin() ;

    public void end() ;

    /**
     * Name of the group shown in the group card.
     */
    public String getGroupName() ;
   

}
