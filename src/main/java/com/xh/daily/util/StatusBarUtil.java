/*
 * Moves views below the status bar using the static statusBarHeight, by adding top padding, adding
 * top margin or setting a fixed height. While the height is still 0, each method posts itself
 * again through ViewHandler.runOnMain and retries, and it keeps reposting until other code sets
 * statusBarHeight. This requires ViewHandler.initViewHandler to have run first.
 */
package com.xh.daily.util;

import android.view.View;
import android.view.ViewGroup;

/**
 * 状态栏工具类
 */
public class StatusBarUtil {
    /**
     * 0 means the height is not yet known; this class only reads it and never sets it.
     */
    public static int statusBarHeight = 0;

    /**
     * 添加padding状态栏高度
     *
     * @param viewsWithStatusHeight
     */
    public static void setPaddingWithStatusBarView(final View... viewsWithStatusHeight) {

        if (statusBarHeight == 0) {
            ViewHandler.runOnMain(new Runnable() {
                @Override
                public void run() {
                    setPaddingWithStatusBarView(viewsWithStatusHeight);
                }
            });

        } else {

            for (View viewHasStatusBarHeight : viewsWithStatusHeight) {
                // Adds to the existing padding. With a height of 60, top padding 10 becomes 70,
                // and a second call on the same view makes it 130.
                viewHasStatusBarHeight.setPadding(viewHasStatusBarHeight.getPaddingLeft(), viewHasStatusBarHeight.getPaddingTop() + statusBarHeight, viewHasStatusBarHeight.getPaddingRight(), viewHasStatusBarHeight.getPaddingBottom());
            }
        }
    }


    /**
     * 添加margintop为状态栏高度
     *
     * @param viewsWithStatusHeight
     */
    public static void setMarginWithStatusBarView(final View... viewsWithStatusHeight) {

        if (statusBarHeight == 0) {
            ViewHandler.runOnMain(new Runnable() {
                @Override
                public void run() {
                    setMarginWithStatusBarView(viewsWithStatusHeight);
                }
            });

        } else {
            for (View viewHasStatusBarHeight : viewsWithStatusHeight) {
                // The layout params must be MarginLayoutParams; any other kind throws
                // ClassCastException, and a view with no params throws NullPointerException.
                ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) viewHasStatusBarHeight.getLayoutParams();

                margin.topMargin = margin.topMargin + statusBarHeight;

                viewHasStatusBarHeight.setLayoutParams(margin);
            }
        }
    }


    /**
     * 设置为状态栏高度
     *
     * @param statusSpaceView
     */
    public static void setHeightWithStatusBarView(final View statusSpaceView) {

        if (statusBarHeight == 0) {
            ViewHandler.runOnMain(new Runnable() {
                @Override
                public void run() {
                    setHeightWithStatusBarView(statusSpaceView);
                }
            });
        } else {
            ViewGroup.LayoutParams layoutParams = statusSpaceView.getLayoutParams();
            // Sets the height rather than adding to it, so repeated calls give the same result.
            layoutParams.height = statusBarHeight;
            statusSpaceView.setLayoutParams(layoutParams);
        }

    }

}
