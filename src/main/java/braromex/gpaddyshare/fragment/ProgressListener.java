package braromex.gpaddyshare.fragment;

import braromex.gpaddyshare.category.Category;

/**
 * Told when a file of a category has been received.
 */
public interface ProgressListener {

    void onFileReceived(Category category);

}
