/*
 * Callback that CardLayout invokes after a layout pass and then drops.
 */
package cytetra.worldwide.hez.listeners;

public interface ViewAttachedListener {
    void onViewAttachedToScreen();
}
