/*
 * Immutable data holder for one drawer entry, set once through the constructor and read through
 * its getters.
 */
package br.liveo.Model;

/**
 * One drawer entry as the screen describes it; ItemBuilder turns it into a NavigationItem.
 */
public class HelpItem {
    private String name;
    private int icon;
    private boolean header;
    /**
     * Count shown beside the entry; HelpLiveo.add stores -1, and NavigationLiveo shows no number
     * for values below zero.
     */
    private int counter;
    private boolean disabled;

    public HelpItem(String name, int icon, boolean header, int counter, boolean disabled) {
        this.name = name;
        this.icon = icon;
        this.header = header;
        this.counter = counter;
        this.disabled = disabled;
    }

    public String getName() {
        return name;
    }

    public int getIcon() {
        return icon;
    }

    public boolean isHeader() {
        return header;
    }

    public int getCounter() {
        return counter;
    }

    public boolean isDisabled() {
        return disabled;
    }
}
