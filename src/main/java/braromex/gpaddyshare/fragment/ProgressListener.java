package braromex.gpaddyshare.fragment;

import braromex.gpaddyshare.category.Category;

/**
 * Told when the row of a finished category is tapped.
 */
public interface ProgressListener {

    void onCategoryClick(Category category);

}
