/*
 * Stand-in for the hover library (io.mattcarroll.hover), which no registry serves: the floating
 * view of a HoverMenu. Collapsed, it shows only the selected section's tab, as the head; expanded,
 * every tab and the selected section's content. A tap on a tab selects its section and expands,
 * the back key collapses, and a long press on the collapsed head exits until the view is shown
 * again.
 */
package io.mattcarroll.hover;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class HoverView extends LinearLayout {

    private final LinearLayout mTabs;
    private final FrameLayout mContentFrame;
    private final List<Listener> mListeners = new ArrayList<>();
    private HoverMenu mMenu;
    private HoverMenu.Section mSelected;
    private Content mShownContent;
    private boolean mExpanded;
    private OnExitListener mOnExitListener;

    public HoverView(@NonNull Context context) {
        super(context);
        setOrientation(VERTICAL);
        setFocusableInTouchMode(true);
        mTabs = new LinearLayout(context);
        mContentFrame = new FrameLayout(context);
        addView(mTabs);
        addView(mContentFrame, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setMenu(@NonNull HoverMenu menu) {
        mMenu = menu;
        menu.setOnMenuChanged(this::showMenu);
        showMenu();
    }

    public void addOnExpandAndCollapseListener(@NonNull Listener listener) {
        mListeners.add(listener);
    }

    public void setOnExitListener(OnExitListener onExitListener) {
        mOnExitListener = onExitListener;
    }

    /**
     * The state changes at once between the two listener calls, with no animation in between,
     * unlike the hover library's animated transition.
     */
    public void expand() {
        for (Listener listener : mListeners) listener.onExpanding();
        mExpanded = true;
        showMenu();
        for (Listener listener : mListeners) listener.onExpanded();
    }

    public void collapse() {
        for (Listener listener : mListeners) listener.onCollapsing();
        mExpanded = false;
        showMenu();
        for (Listener listener : mListeners) listener.onCollapsed();
    }

    private void exit() {
        for (Listener listener : mListeners) listener.onClosing();
        setVisibility(GONE);
        for (Listener listener : mListeners) listener.onClosed();
        if (mOnExitListener != null) mOnExitListener.onExit();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (mExpanded && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) collapse();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    private void showMenu() {
        List<HoverMenu.Section> sections = mMenu.getSections();
        if (!sections.contains(mSelected)) mSelected = sections.isEmpty() ? null : sections.get(0);
        int tabSize = (int) (56 * getResources().getDisplayMetrics().density);
        mTabs.removeAllViews();
        for (HoverMenu.Section section : sections) {
            View tab = section.getTabView();
            tab.setOnClickListener(v -> {
                mSelected = section;
                expand();
            });
            // A long press on the collapsed head exits in this stub, while the hover library exits
            // when the user drags the collapsed tab onto its exit target.
            tab.setOnLongClickListener(v -> {
                if (!mExpanded) exit();
                return !mExpanded;
            });
            tab.setVisibility(mExpanded || section == mSelected ? VISIBLE : GONE);
            // Tabs here sit in a plain row at a fixed 56dp and cannot be moved, unlike the hover
            // library, where the collapsed tab can be dragged and docks to a screen edge.
            mTabs.addView(tab, tabSize, tabSize);
        }
        showContent(mExpanded && mSelected != null ? mSelected.getContent() : null);
        setVisibility(VISIBLE);

        // Expanded, the window fills the screen and takes key input for the content's text boxes.
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) getLayoutParams();
        params.width = params.height = mExpanded ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT;
        params.flags = mExpanded ? 0 : WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).updateViewLayout(this, params);
    }

    private void showContent(Content content) {
        if (content == mShownContent) return;
        if (mShownContent != null) {
            mContentFrame.removeView(mShownContent.getView());
            mShownContent.onHidden();
        }
        mShownContent = content;
        if (content != null) {
            mContentFrame.addView(content.getView(), LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            content.onShown();
        }
    }

    public interface Listener {
        void onExpanding();

        void onExpanded();

        void onCollapsing();

        void onCollapsed();

        void onClosing();

        void onClosed();
    }
}
