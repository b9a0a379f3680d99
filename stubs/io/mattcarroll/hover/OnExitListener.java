/*
 * Stand-in for the hover library (io.mattcarroll.hover), which no registry serves: told when the
 * user exits the hover view.
 */
package io.mattcarroll.hover;

public interface OnExitListener {

    void onExit();
}
