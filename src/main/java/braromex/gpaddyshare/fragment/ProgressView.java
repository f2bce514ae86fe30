/*
 * Reports progress per Category as received and total file counts, marks a send start and a result
 * by direction, and takes a listener.
 */
package braromex.gpaddyshare.fragment;

import braromex.gpaddyshare.category.Category;
import braromex.gpaddyshare.category.TransferDirection;

public interface ProgressView {

    void updateProgress(Category data, int receivedFile, int totalFiles);

    void showFile(Category category);

    void onSendStarted(Category category);

    void showResult(TransferDirection direction);

    ProgressFragment getProgressFragment();

    void setListener(ProgressListener listener);

}
