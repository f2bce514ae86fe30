/*
 * Immutable row value that NavigationLiveo's list adapter reads to draw each drawer row and to
 * decide which rows accept taps.
 */
package br.liveo.item;

/**
 * One row of the drawer list. headerColorText is a colour resource; notificationColor says whether the
 * counter takes the selected-item colour.
 */
public class NavigationItem {
    private String name;
    private int icon;
    private boolean header;
    /**
     * Drawn as text when zero or more, for example 5 shows "5", and left blank when negative.
     */
    private int counter;
    private int headerColorText;
    private boolean notificationColor;
    /**
     * The adapter treats a row as tappable only when it is enabled and not a header; the row's
     * name view also takes this state.
     */
    private boolean enabled;

    public NavigationItem(String name, int icon, boolean header, int counter, int headerColorText,
                          boolean notificationColor, boolean enabled) {
        this.name = name;
        this.icon = icon;
        this.header = header;
        this.counter = counter;
        this.headerColorText = headerColorText;
        this.notificationColor = notificationColor;
        this.enabled = enabled;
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

    public int getHeaderColorText() {
        return headerColorText;
    }

    public boolean isNotificationColor() {
        return notificationColor;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
