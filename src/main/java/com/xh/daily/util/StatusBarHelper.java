/*
 * Wraps one Window and sets its system UI visibility and window flags to hide the navigation bar,
 * make the status bar transparent and choose light or dark status bar icons. initActivitySystemUi
 * stores its two booleans, applies transparency and icon colour, then hides the navigation bar
 * through hideActivityBottomNav and hideBottomNav. hideBottomNav puts a listener on the decor
 * view. On each system UI visibility change, an activity helper reruns initActivitySystemUi with
 * the stored booleans, and any other helper only re-adds the hide flags. initFragmentSystemUi
 * reads the stored full-screen choice, which stays false unless an earlier activity call on the
 * same helper set it.
 */
package com.xh.daily.util;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏与底部导航栏处理
 */
public class StatusBarHelper {
    /**
     * 日志 TAG
     */
    private static final String TAG = StatusBarHelper.class.getSimpleName();

    /**
     * 窗口
     */
    private Window mWindow;

    /**
     * 是activity的代理
     */
    private boolean mIsActivity;
    /**
     * 内容全屏含状态栏
     */
    private boolean mIsFullScreenWithStatusBar;

    /**
     * 为 true 时状态栏使用深色图标文字
     */
    private boolean nativeStatusBarIsDark;

    /**
     * 构造函数
     *
     * @param window
     */
    public StatusBarHelper(Window window, boolean isActivity) {

        Log.d(TAG, "StatusBarHelper: window=" + window + " isActivity=" + isActivity);
        mWindow = window;
        mIsActivity = isActivity;

        Log.d(TAG, "StatusBarHelper: mWindow=" + mWindow + " mIsActivity=" + mIsActivity);
    }

    /**
     * 隐藏导航栏，并在系统ui变化时重新设置
     */
    public void hideBottomNav() {
        // The old listener is removed before the flags change and a new one is attached after, so
        // appendHideNavigationFlags runs with no listener registered.
        mWindow.getDecorView().setOnSystemUiVisibilityChangeListener(null);
        appendHideNavigationFlags();
        // The listener reads the fields when it fires, not when it is attached, so later calls
        // that change mIsFullScreenWithStatusBar or nativeStatusBarIsDark change what it restores.
        mWindow.getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {

                Log.d(TAG, "onSystemUiVisibilityChange: isActivity=" + mIsActivity + " window=" + mWindow + " visibility active=" + mWindow.isActive());
                if (mIsActivity) {
                    // This path ends in hideBottomNav again, which swaps in a fresh listener on
                    // every visibility change.
                    initActivitySystemUi(mIsFullScreenWithStatusBar, nativeStatusBarIsDark);
                } else {
                    appendHideNavigationFlags();
                }
            }
        });
    }

    /**
     * 在当前系统ui标志上追加隐藏导航栏的标志
     */
    private void appendHideNavigationFlags() {
        if (mWindow != null) {
            View decorView = mWindow.getDecorView();
            // Starts from the current flags and ORs into them, so bits set earlier, such as layout
            // fullscreen or the light status bar bit, are kept.
            int uiOptions = decorView.getSystemUiVisibility();
            // SYSTEM_UI_FLAG_IMMERSIVE_STICKY exists from KitKat, so older versions get
            // LOW_PROFILE alongside HIDE_NAVIGATION instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            } else {
                uiOptions |= View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            }
            decorView.setSystemUiVisibility(uiOptions);
        }
    }


    /**
     * dialog 隐藏导航栏
     *
     * @param dialog
     */
    public void hideDialogBottomNav(Dialog dialog) {

        //dialog
        if (dialog != null) {
            Log.d(TAG, "hideDialogBottomNav: 隐藏dialog导航栏 dialogWindow=" + mWindow);

            // The flags go on the window passed to the constructor; the dialog object is used only
            // for its show listener.
            if (mWindow != null) {

                //显示前设为不可获取焦点，显示后再恢复
                mWindow.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                // A dialog holds one show listener, so this replaces any set before. Once the
                // dialog is shown it clears the non-focusable flag so the window can take input
                // again.
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        Log.d(TAG, "onShow: setOnShowListener window=" + mWindow);
                        mWindow.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                    }
                });

                // Runs after the non-focusable flag is added, so the hide flags are applied while
                // the window still cannot take focus.
                hideBottomNav();

            }
        }
    }

    /**
     * activity 隐藏导航栏
     */
    public void hideActivityBottomNav(boolean isFullScreenWithStatusBar, boolean nativeStatusBarIsDark) {

        Log.d(TAG, "hideBottomNav: activity 隐藏底部导航栏 window=" + mWindow);

        // Stored so the visibility listener can replay the same choices later.
        this.mIsFullScreenWithStatusBar = isFullScreenWithStatusBar;
        this.nativeStatusBarIsDark = nativeStatusBarIsDark;
        hideBottomNav();
    }


    /**
     * 初始化
     * activity 系统ui activity适应
     */
    public void initActivitySystemUi(boolean isFullScreenWithStatusBar, boolean nativeStatusBarIsDark) {

        Log.d(TAG, "initActivitySystemUi: 设置activity的系统ui window=" + mWindow);
        this.mIsFullScreenWithStatusBar = isFullScreenWithStatusBar;
        this.nativeStatusBarIsDark = nativeStatusBarIsDark;

        // Transparency is applied only when full-screen content was requested; otherwise the
        // status bar is left as it is.
        if (isFullScreenWithStatusBar) {
            setStatusTransparent();
        }
        // Must follow setStatusTransparent, which overwrites all visibility flags on Lollipop and
        // later and would drop the light status bar bit set here.
        setAndroidNativeLightStatusBar();

        // Runs last, so the hide flags are ORed on top of the transparency and icon-colour flags
        // already set.
        hideActivityBottomNav(mIsFullScreenWithStatusBar, nativeStatusBarIsDark);
    }

    /**
     * 初始化 fragment 的系统ui
     */
    public void initFragmentSystemUi(boolean nativeStatusBarIsDark) {
        this.nativeStatusBarIsDark = nativeStatusBarIsDark;
        // Uses the stored full-screen choice rather than a parameter.
        if (this.mIsFullScreenWithStatusBar) {
            setStatusTransparent();
        }
        setAndroidNativeLightStatusBar();
    }


    /**
     * 全透明状态栏
     */
    private void setStatusTransparent() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                View decorView = mWindow.getDecorView();

                // These flags replace the decor view's flags outright rather than being ORed in.
                int newUi = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

                // setStatusBarColor takes effect only with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set
                // and FLAG_TRANSLUCENT_STATUS cleared, hence this order around the colour call.
                mWindow.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                decorView.setSystemUiVisibility(newUi);
                mWindow.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                mWindow.setStatusBarColor(Color.TRANSPARENT);
            } else {
                // KitKat has no setStatusBarColor, so the translucent status flag is used instead.
                WindowManager.LayoutParams attributes = mWindow.getAttributes();
                attributes.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
                mWindow.setAttributes(attributes);
            }

        }
    }

    /**
     * 根据 nativeStatusBarIsDark 设置状态栏图标文字颜色
     */
    private void setAndroidNativeLightStatusBar() {
        if (mWindow != null) {
            View decor = mWindow.getDecorView();
            // Below Android M nothing changes, since SYSTEM_UI_FLAG_LIGHT_STATUS_BAR arrived in
            // API 23. With nativeStatusBarIsDark true the bit is set and the icons are drawn dark.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Passing false clears the light-status-bar bit and adds LAYOUT_STABLE.
                decor.setSystemUiVisibility((decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) |
                        (nativeStatusBarIsDark ?
                                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : View.SYSTEM_UI_FLAG_LAYOUT_STABLE));
            }
        }
    }

}
