/*
 * Callbacks for a tap on the detail button and for an icon tap that checks a category.
 */
package braromex.gpaddyshare.adapter;

import braromex.gpaddyshare.category.Category;

public interface CategoryListener {
    void onDetailClick(Category category);
    void onCategoryChecked(Category category);
}
