/*
 * Interface for selecting and deselecting Command items and for reading back the current list.
 */
package braromex.gpaddyshare.callback;

import braromex.gpaddyshare.model.Command;

import java.util.List;

public interface SelectionCallback {


    public void select(Command item) ;

    public void deselect(Command item) ;


    public List<Command> getItems() ;
	 
}
