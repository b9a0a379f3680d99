/*
 * Stand-in for the hover library (io.mattcarroll.hover), which no registry serves: the content
 * shown for a menu section while the hover view is expanded and that section is selected.
 */
package io.mattcarroll.hover;

import android.view.View;

public interface Content {

    View getView();

    boolean isFullscreen();

    void onShown();

    void onHidden();
}
