/*
 * Listener for how an action ends: one success hook and one error hook.
 */
package braromex.gpaddyshare.callback;

public interface ActionCallback {



    public void onSuccess() ;
    
    public void onError() ;

}
