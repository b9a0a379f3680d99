/*
 * Stand-in for the hover library (io.mattcarroll.hover), which no registry serves: the sections
 * (a tab view and its content) that a HoverView shows. notifyMenuChanged makes the view re-read
 * them.
 */
package io.mattcarroll.hover;

import android.view.View;

import androidx.annotation.NonNull;

import java.util.List;

public abstract class HoverMenu {

    private Runnable mOnMenuChanged;

    @NonNull
    public abstract String getId();

    public abstract int getSectionCount();

    public abstract Section getSection(int index);

    public abstract Section getSection(@NonNull SectionId sectionId);

    @NonNull
    public abstract List<Section> getSections();

    public int getSectionIndex(@NonNull Section section) {
        return getSections().indexOf(section);
    }

    public void notifyMenuChanged() {
        if (mOnMenuChanged != null) {
            mOnMenuChanged.run();
        }
    }

    void setOnMenuChanged(Runnable onMenuChanged) {
        mOnMenuChanged = onMenuChanged;
    }

    public static class SectionId {
        private final String mId;

        public SectionId(@NonNull String id) {
            mId = id;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof SectionId && mId.equals(((SectionId) o).mId);
        }

        @Override
        public int hashCode() {
            return mId.hashCode();
        }
    }

    public static class Section {
        private final SectionId mId;
        private final View mTabView;
        private final Content mContent;

        public Section(@NonNull SectionId id, @NonNull View tabView, @NonNull Content content) {
            mId = id;
            mTabView = tabView;
            mContent = content;
        }

        @NonNull
        public SectionId getId() {
            return mId;
        }

        @NonNull
        public View getTabView() {
            return mTabView;
        }

        @NonNull
        public Content getContent() {
            return mContent;
        }
    }
}
