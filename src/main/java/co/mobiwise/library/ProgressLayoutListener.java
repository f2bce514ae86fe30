package co.mobiwise.library;

/**
 * Interface for notifying when progress is changed and completed
 */
public interface ProgressLayoutListener {
    /**
     * Called once progress reaches its end.
     */
    public void onProgressCompleted();
    /**
     * Receives the current progress as a percentage.
     */
    public void onProgressChanged(int percentage);
}
