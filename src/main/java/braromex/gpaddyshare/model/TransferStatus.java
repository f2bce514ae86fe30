package braromex.gpaddyshare.model;

import braromex.gpaddyshare.category.Category;

/**
 * The Class TransferStatus.
 */
public class TransferStatus {

    /**
     * Plain counters with no range check. Nothing here keeps progress at or below total, and total
     * may be 0.
     */
    private int progress;

    private int total;

    /**
     * Null until setState is called.
     */
    private Category state;

    /**
     * Gets the progress.
     *
     * @return the progress
     */
    public int getProgress() {
        return progress;
    }

    /**
     * Sets the progress.
     *
     * @param progress the new progress
     */
    public void setProgress(int progress) {
        this.progress = progress;
    }

    /**
     * Sets the state.
     *
     * @param state the new state
     */
    public void setState(Category state) {
        this.state = state;
    }

    /**
     * Gets the total.
     *
     * @return the total
     */
    public int getTotal() {
        return total;
    }

    /**
     * Sets the total.
     *
     * @param total the new total
     */
    public void setTotal(int total) {
        this.total = total;
    }
}
