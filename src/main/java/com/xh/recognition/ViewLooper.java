/*
 * Walks a view tree depth first and hands each descendant of the given group to the callback,
 * going into nested groups before the group itself is passed on.
 */
package com.xh.recognition;

import android.view.View;
import android.view.ViewGroup;

/**
 * 遍历view工具
 */
public class ViewLooper {
    public static void loopChildren(ViewGroup viewGroup, ViewChildLooper viewChildLooper) {
        if (viewGroup == null) {
            return;
        }
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View childAt = viewGroup.getChildAt(i);
            if (childAt instanceof ViewGroup) {
                //递归
                loopChildren((ViewGroup) childAt, viewChildLooper);
            }
            // This runs after the recursion, so a child group reaches the callback only after all
            // of its own descendants.
            viewChildLooper.looperChild(childAt);
        }
    }

    public interface ViewChildLooper {
        void looperChild(View child);
    }
}
