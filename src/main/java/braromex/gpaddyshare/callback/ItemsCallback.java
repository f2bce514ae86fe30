/*
 * Listener that receives a list of Command objects through its single deliver method.
 */
package braromex.gpaddyshare.callback;

import braromex.gpaddyshare.model.Command;

import java.util.List;

public interface ItemsCallback {
	 
	public void deliver(List<Command> cmds) ;

}
