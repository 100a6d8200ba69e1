/*
 * Receives true when the list reaches its top and false when it leaves it.
 */
package app.listui;

public interface ScrollStateListener {
    void onAtTopChanged(boolean atTop);
}
