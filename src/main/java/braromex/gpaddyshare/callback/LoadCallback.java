/*
 * Listener for a load: an error, the finished list of commands, and completion.
 */
package braromex.gpaddyshare.callback;

import braromex.gpaddyshare.model.Command;

import java.util.List;

public interface LoadCallback {
	
	public void onError() ;
	
	
	public void finish(List<Command> cmds) ;
	 
	public void onDone() ;
	

}
