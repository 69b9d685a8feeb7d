/*
 * Callback interface for the end of a draw.
 */
package cytetra.worldwide.hez.listeners;

public interface DrawListener {
    void onDrawFinished();
}
