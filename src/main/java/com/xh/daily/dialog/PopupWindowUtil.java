/*
 * Positions popup windows and their arrow views from on-screen coordinates. calculatePopWindowPos
 * and isShowUp both measure the content without constraints and apply the same test: the popup
 * opens above the anchor when the space below it is smaller than the content height.
 * setUpAdjustArrowPos and autoAdjustArrowPos set left margins so an arrow points at the anchor.
 * The first defers its work with post until the content view has a screen position, while the
 * second runs immediately and expects every view to already have its width and position.
 */
package com.xh.daily.dialog;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.xh.xhcore.common.util.XHScreenUtil;

/**
 * 类的介绍：popWindow适配方法
 */
public class PopupWindowUtil {

    /**
     * 调整气泡箭头位置
     */
    public static void setUpAdjustArrowPos(final View upArrow, final View anchor, final View contentView) {
        // The anchor's width and position are read now, while the content view's position is read
        // later inside the posted runnable.
        final int width = anchor.getWidth();
        final int[] location = new int[2];
        anchor.getLocationOnScreen(location);

        contentView.post(new Runnable() {
            @Override
            public void run() {
                int[] loc = new int[2];
                contentView.getLocationOnScreen(loc);

                // The cast requires upArrow's parent to be a FrameLayout.
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) upArrow.getLayoutParams();
                // Example: anchor at x=300, content at x=100, anchor width 90 and arrow width 20
                // give 300-100+30-10=220. That places the arrow's centre a third of the way along
                // the anchor.
                layoutParams.leftMargin = (location[0] - loc[0] + width / 3 - upArrow.getWidth() / 2);
                upArrow.setLayoutParams(layoutParams);
            }
        });
    }

    /**
     * 计算popupWindow位置
     *
     * @param anchor     定位的控件
     * @param contentLay 窗口的布局
     * @param width      指定宽度，小于等于0则使用contentLay的实际宽度
     * @return 坐标
     */
    public static int[] calculatePopWindowPos(final View anchor, final View contentLay, int width) {
        final int windowPos[] = new int[2];
        final int anchorLoc[] = new int[2];
        // 获取锚点View在屏幕上的左上角坐标位置
        anchor.getLocationOnScreen(anchorLoc);
        final int anchorHeight = anchor.getHeight();
        // 获取屏幕的高宽
        final int screenHeight = XHScreenUtil.getScreenHeight();
        final int screenWidth = XHScreenUtil.getScreenWidth();
        // 计算contentView的高宽
        contentLay.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int windowHeight = contentLay.getMeasuredHeight();
        int windowWidth;
        if (width <= 0) {
            windowWidth = contentLay.getMeasuredWidth();
        } else {
            windowWidth = width;
        }
        // 判断需要向上弹出还是向下弹出显示
        boolean isNeedShowUp = (screenHeight - anchorLoc[1] - anchorHeight < windowHeight);
        if (isNeedShowUp) {
            // Both branches right-align the window to the screen edge; only y differs. For
            // example, a screen 1080 wide and a window 400 wide give x=680.
            windowPos[0] = screenWidth - windowWidth;
            windowPos[1] = anchorLoc[1] - windowHeight;
        } else {
            windowPos[0] = screenWidth - windowWidth;
            windowPos[1] = anchorLoc[1] + anchorHeight;
        }

        return windowPos;
    }

    /**
     * 判断popupWindow是否需要向上弹出
     *
     * @param anchor     定位的控件
     * @param contentLay 窗口的布局
     * @return 锚点下方空间不足时返回true
     */
    public static boolean isShowUp(final View anchor, final View contentLay) {
        final int anchorLoc[] = new int[2];
        // 获取锚点View在屏幕上的左上角坐标位置
        anchor.getLocationOnScreen(anchorLoc);
        final int anchorHeight = anchor.getHeight();
        // 获取屏幕的高
        final int screenHeight = XHScreenUtil.getScreenHeight();
        // 计算contentView的高
        contentLay.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int windowHeight = contentLay.getMeasuredHeight();
        // 判断需要向上弹出还是向下弹出显示
        return (screenHeight - anchorLoc[1] - anchorHeight < windowHeight);
    }

    //自动调整箭头位置
    public static void autoAdjustArrowPos(final View anchor, final View arrowScroll, final View arrowLayUp, final View arrowLayDown, final boolean isShowUp) {
        // One array is reused for both screen lookups, so the anchor's x is copied out before the
        // second call overwrites it.
        int[] loc = new int[2];
        anchor.getLocationOnScreen(loc);
        int anchorLeftX = loc[0];
        arrowScroll.getLocationOnScreen(loc);
        int arrowScrollLeftX = loc[0];
        // Only one arrow is visible: the top one when the popup opens below, and the bottom one
        // when it opens above. INVISIBLE keeps the hidden arrow's space in the layout.
        arrowLayUp.setVisibility(isShowUp ? View.INVISIBLE : View.VISIBLE);
        arrowLayDown.setVisibility(!isShowUp ? View.INVISIBLE : View.VISIBLE);
        int offsetX = arrowScrollLeftX - anchorLeftX;
        // offsetX is the scroll view's left edge minus the anchor's left edge. Example: scroll
        // width 200, offset -40 and arrow width 20 give 100-40-10=50. Both arrows use this formula
        // with their own widths, and both parents must be RelativeLayouts for the casts below.
        int upMargin = arrowScroll.getWidth() / 2 + offsetX - arrowLayUp.getWidth() / 2;
        RelativeLayout.LayoutParams upLayoutParams = (RelativeLayout.LayoutParams) arrowLayUp.getLayoutParams();
        upLayoutParams.leftMargin = upMargin;
        arrowLayUp.setLayoutParams(upLayoutParams);
        int downMargin = offsetX + arrowScroll.getWidth() / 2 - arrowLayDown.getWidth() / 2;
        RelativeLayout.LayoutParams downLayoutParams = (RelativeLayout.LayoutParams) arrowLayDown.getLayoutParams();
        downLayoutParams.leftMargin = downMargin;
        arrowLayDown.setLayoutParams(downLayoutParams);
    }
}
