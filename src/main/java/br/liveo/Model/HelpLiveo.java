package br.liveo.Model;

import java.util.ArrayList;
import java.util.List;

/**
 * The list of drawer entries, filled in order.
 */
public class HelpLiveo {
    private List<HelpItem> items = new ArrayList<>();

    /**
     * Adds a plain entry: not a header, no counter, enabled.
     */
    public HelpLiveo add(String name, int icon) {
        // -1 is the no-counter value, so the row's counter text stays empty.
        items.add(new HelpItem(name, icon, false, -1, false));
        return this;
    }

    /**
     * Returns the list itself, so later add calls show up in it.
     */
    public List<HelpItem> getHelp() {
        return items;
    }
}
