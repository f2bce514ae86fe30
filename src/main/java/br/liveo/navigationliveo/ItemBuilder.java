/*
 * Turns navigation-menu input into a list of NavigationItem, either from a NavigationModel whose
 * collections are read by item position or from a list of HelpItem. Both builders apply the same
 * checks: the input list must be non-null and non-empty, a header may not have a positive icon, a
 * non-header needs a non-blank name, and a header's null or blank name becomes an empty string.
 * Failures throw RuntimeException with messages taken from the context's string resources. Each
 * item receives the disabled flag negated, plus color and notification settings shared by every
 * item in the call.
 */
package br.liveo.navigationliveo;

import android.content.Context;

import br.liveo.Model.HelpItem;
import br.liveo.Model.NavigationModel;
import br.liveo.item.NavigationItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Classe de fácil construção dos itens na lista do menu de navegação NavigationItem
 */

public class ItemBuilder {

    /**
     * Método de abstração para instaciar uma lista de NavigationItem.
     */
    public static List<NavigationItem> buildItems(Context context, NavigationModel navigationModel) {

        List<NavigationItem> items = new ArrayList<>();

        // The name list sets the item count and the other collections are read at the same
        // indexes, so a non-null icons list needs at least as many entries as itens.
        if(navigationModel.itens == null || navigationModel.itens.size() == 0) {
            throw new RuntimeException(context.getString(R.string.list_null_or_empty));
        }

        int countItem = 0;
        for(;countItem < navigationModel.itens.size(); countItem++) {

            String name;
            // These defaults apply when a collection is absent: icon 0 (no icon) and counter -1.
            int icon = 0, iconNotification = -1;
            boolean header, disabled;

            name = navigationModel.itens.get(countItem);

            if (navigationModel.icons != null) {
                icon = navigationModel.icons.get(countItem);
            }

            // Headers and disabled entries are given as item positions, so membership of the
            // current index decides each flag; a null collection means false.
            header = navigationModel.headers != null && navigationModel.headers.contains(countItem);

            if(navigationModel.countersValue != null){
                // Positions without a counter fall back to -1, the same value used when
                // countersValue is absent.
                iconNotification = navigationModel.countersValue.get(countItem, -1);
            }

            if(navigationModel.disableds != null) {

                disabled = navigationModel.disableds.contains(countItem);
            }else {
                disabled = false;
            }

            // A header at any position with icon 5 throws here; an icon of 0 or below passes.
            if(header && icon > 0){
                throw new RuntimeException(context.getString(R.string.value_icon_should_be_0));
            }

            // A non-header named null or only whitespace, such as "  " at position 3, throws with
            // the position number appended to the message.
            if(!header) {
                if (name == null) {
                    throw new RuntimeException(context.getString(R.string.enter_item_name_position) + countItem);
                } else if (name.trim().equals("")) {
                    throw new RuntimeException(context.getString(R.string.enter_item_name_position) + countItem);
                }
            }else{
                // Headers may be unnamed; null and whitespace-only names both become "", so "   "
                // is stored as an empty string.
                if(name == null){
                    name = "";
                }else if(name.trim().equals("")){
                    name = "";
                }
            }

            // The header text color and notification setting come from the model and are the same
            // for every item.
            NavigationItem item = new NavigationItem(
                                            name,
                                            icon,
                                            header,
                                            iconNotification,
                                            navigationModel.headerColorText,
                                            navigationModel.notificationColorValue,
                                            !disabled);
            items.add(item);
        }
        return items;
    }

    /**
     * Método de abstração para instanciar uma lista de NavigationItem a partir de uma lista de HelpItem.
     */
    public static List<NavigationItem> buildHelpItems(Context context, List<HelpItem> helpItems,
                                               int headerColorText,
                                               boolean notificationColorValue){

        List<NavigationItem> items = new ArrayList<>();

        // Uses the same empty-list rule as buildItems; each value below comes from the HelpItem
        // getters, so no defaults apply to icon or counter.
        if(helpItems == null || helpItems.size() == 0) {
            throw new RuntimeException(context.getString(R.string.list_null_or_empty));
        }

        int countItem = 0;
        for(; countItem < helpItems.size(); countItem++) {

            String name;
            int icon, iconNotification;
            boolean header, disabled;

            name = helpItems.get(countItem).getName();
            icon = helpItems.get(countItem).getIcon();
            header = helpItems.get(countItem).isHeader();
            iconNotification = helpItems.get(countItem).getCounter();
            disabled = helpItems.get(countItem).isDisabled();

            // Applies the same rule as buildItems: a header with a positive icon is rejected.
            if(header && icon > 0){
                throw new RuntimeException(context.getString(R.string.value_icon_should_be_0));
            }

            if(!header) {
                if (name == null) {
                    throw new RuntimeException(context.getString(R.string.enter_item_name_position) + countItem);
                } else if (name.trim().equals("")) {
                    throw new RuntimeException(context.getString(R.string.enter_item_name_position) + countItem);
                }
            }else{
                if(name == null){
                    name = "";
                }else if(name.trim().equals("")){
                    name = "";
                }
            }
            // The header color and notification flag come from the parameters and are shared by
            // all items built here.
            NavigationItem item = new NavigationItem(
                                            name,
                                            icon,
                                            header,
                                            iconNotification,
                                            headerColorText,
                                            notificationColorValue,
                                            !disabled);
            items.add(item);
        }
        return items;
    }
}
