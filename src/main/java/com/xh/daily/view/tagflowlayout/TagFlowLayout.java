/*
 * Builds one clickable tag per adapter item and keeps selection only in each view's selected
 * state, which toggle and selectedCount read back from the children. maxSelectCount and the
 * listener are read on every tap, but the starting selection reads maxSelectCount once, when the
 * tags are built, so setMaxSelectCount belongs before setAdapter.
 */
package com.xh.daily.view.tagflowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A FlowLayout of tags from an AbstractTagAdapter. A tag's selection is its view's isSelected.
 * A tap first goes to the OnTagClickListener; when that returns true it has handled the tap,
 * otherwise the layout toggles the tag within maxSelectCount: 0 selects nothing, 1 selects one
 * tag at a time (the last tapped), n caps the count, a negative value (the default) has no cap.
 */
public class TagFlowLayout extends FlowLayout {

    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, FlowLayout parent);
    }

    private AbstractTagAdapter<?> adapter;
    private int maxSelectCount = -1;
    private OnTagClickListener onTagClickListener;

    public TagFlowLayout(Context context) {
        super(context);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TagFlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AbstractTagAdapter<?> getAdapter() {
        return adapter;
    }

    /** Replaces all tags with the adapter's; null leaves the layout empty. */
    public void setAdapter(AbstractTagAdapter<?> adapter) {
        this.adapter = adapter;
        removeAllViews();
        if (adapter != null) {
            addTags(adapter);
        }
    }

    /**
     * A generic helper lets the item from getItem go back into getView and setSelected of the same
     * adapter, which the wildcard field type would not allow.
     */
    private <T> void addTags(AbstractTagAdapter<T> adapter) {
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            T item = adapter.getItem(i);
            View tagView = adapter.getView(this, position, item);
            // A skipped item adds no child, so child indexes can differ from adapter positions;
            // the click listener reports the adapter position.
            if (tagView == null) continue;
            // With maxSelectCount 0 no tag starts selected, whatever the adapter returns.
            tagView.setSelected(maxSelectCount != 0 && adapter.setSelected(position, item));
            tagView.setOnClickListener(view -> {
                if (onTagClickListener != null && onTagClickListener.onTagClick(view, position, this)) {
                    return;
                }
                toggle(view);
            });
            addView(tagView);
        }
    }

    private void toggle(View tagView) {
        if (maxSelectCount == 0) return;
        // Deselecting is always allowed, even at the cap.
        if (tagView.isSelected()) {
            tagView.setSelected(false);
            return;
        }
        // Single choice clears every child and then selects this one, so tapping B while A is
        // selected leaves only B.
        if (maxSelectCount == 1) {
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).setSelected(false);
            }
        } else if (maxSelectCount > 0 && selectedCount() >= maxSelectCount) {
            // E.g. with a cap of 2 and two tags selected, a third tap does nothing until one is
            // deselected.
            return;
        }
        tagView.setSelected(true);
    }

    private int selectedCount() {
        int count = 0;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).isSelected()) count++;
        }
        return count;
    }

    public void setMaxSelectCount(int maxSelectCount) {
        this.maxSelectCount = maxSelectCount;
    }

    public void setOnTagClickListener(OnTagClickListener onTagClickListener) {
        this.onTagClickListener = onTagClickListener;
    }
}
