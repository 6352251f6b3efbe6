/*
 * Shows a loading overlay inside a given ViewGroup: an inflated layout with an animated image, an
 * optional percent line and an optional message. attachToView builds the helper and inflates the
 * views once. show adds the overlay to the root and starts the image animation; dismiss stops the
 * animation, removes the overlay and restores the boxed style. The setters store their values in
 * fields and push them to the views when those exist, so initView can replay the stored defaults.
 * Context and root are held weakly, and show, dismiss and setPercentText share one lock around the
 * isShowing flag and the percent state.
 */
package com.xh.daily.helper;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.IntDef;
import androidx.annotation.UiThread;
import androidx.core.content.ContextCompat;

import com.xh.daily.R;
import com.xh.dict.common.wrapper.ViewExtendKt;
import com.xh.xhcore.common.util.XHScreenUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;

public class ProgressLoadingViewHelper {
    /**
     * Held weakly so the helper does not keep the screen's Context or view tree alive; callers
     * check the result for null before touching views.
     */
    private final WeakReference<Context> mContextReference;
    private final WeakReference<ViewGroup> mRootViewReference;
    private boolean isFillScreen = false;
    private boolean isCancelable = true;
    private String mProgressText = null;
    /**
     * -1 together with PROGRESS_NORMAL means no percent line; setPercentText only displays values
     * from 1 to 100.
     */
    private int mPercent = -1;
    private int mPercentType = PercentProgressType.PROGRESS_NORMAL;
    private View mView = null;
    private FrameLayout flProgress = null;
    private LinearLayout llProgressContent = null;
    private ImageView ivLoadingImage = null;
    private TextView tvPercentText = null;
    private TextView tvProgressText = null;
    private AnimationDrawable mAnimDrawable = null;
    /**
     * Prevents adding the overlay twice; isShowing() and setFillScreen read it without taking the
     * lock.
     */
    private boolean isShowing = false;
    private final Object mLock = new Object();

    private ProgressLoadingViewHelper(ViewGroup rootView) {
        mContextReference = new WeakReference<>(rootView.getContext());
        mRootViewReference = new WeakReference<>(rootView);
    }

    public Context getContext() {
       return mContextReference.get();
    }

    public ViewGroup getRootView() {
        return mRootViewReference.get();
    }

    /**
     * Inflation happens here, before any show; a null rootView throws in the constructor when it
     * asks for the context.
     */
    @UiThread
    public static ProgressLoadingViewHelper attachToView(ViewGroup rootView) {
        ProgressLoadingViewHelper helper = new ProgressLoadingViewHelper(rootView);
        helper.initView();
        return helper;
    }

    /**
     * A second call while shown is ignored. If the root was collected or nothing was inflated, the
     * flag stays false, so a later dismiss only stops the animation.
     */
    public void show() {
        synchronized (mLock) {
            if (isShowing) return;
            if (getRootView() == null || mView == null) {
                isShowing = false;
            } else {
                isShowing = true;
                getRootView().addView(mView);
                start();
            }
        }
    }

    /**
     * stop runs before the isShowing check so the animation halts even if the overlay was never
     * added. isShowing is cleared before setFillScreen(false) because that setter ignores changes
     * while shown, which lets the next show start in the boxed style.
     */
    public void dismiss() {
        synchronized (mLock) {
            stop();
            if (!isShowing) return;
            isShowing = false;
            setFillScreen(false);
            if (getRootView() == null || mView == null) return;
            getRootView().removeView(mView);
        }
    }

    /**
     * Only stores the flag for callers that read isCancelable(); nothing in this class reacts to
     * it.
     */
    public ProgressLoadingViewHelper setCancelable(boolean cancelable) {
        isCancelable = cancelable;
        return this;
    }

    public boolean isCancelable() {
        return isCancelable;
    }

    public boolean isShowing() {
        return isShowing;
    }

    /**
     * Ignored while the overlay is shown, so a style change takes effect only before show or after
     * dismiss. The flag is stored even when the views or context are missing. Full screen gives a
     * transparent content box with ct_color_999999 text; otherwise it uses the rounded background
     * drawable with ct_color_ffffff text.
     */
    public ProgressLoadingViewHelper setFillScreen(boolean fillScreen) {
        if (isShowing) return this;
        isFillScreen = fillScreen;
        Context context = getContext();
        if (mView == null || flProgress == null || llProgressContent == null ||
                tvProgressText == null || tvPercentText == null || context == null) return this;
        if (isFillScreen) {
            llProgressContent.setBackgroundColor(Color.TRANSPARENT);
            tvPercentText.setTextColor(ContextCompat.getColor(context, R.color.ct_color_999999));
            tvProgressText.setTextColor(ContextCompat.getColor(context, R.color.ct_color_999999));
        } else {
            llProgressContent.setBackground(ContextCompat.getDrawable(context, R.drawable.shape_alpha_progress_loading_bg));
            tvPercentText.setTextColor(ContextCompat.getColor(context, R.color.ct_color_ffffff));
            tvProgressText.setTextColor(ContextCompat.getColor(context, R.color.ct_color_ffffff));
        }
        return this;
    }

    /**
     * Passing -1 and PROGRESS_NORMAL hides any percent line along with setting the message.
     */
    public ProgressLoadingViewHelper setProgressText(String progressText) {
        return setProgressText(progressText, -1, PercentProgressType.PROGRESS_NORMAL);
    }

    /**
     * The percent is applied first; a null or empty message hides the message line instead of
     * showing blank text.
     */
    public ProgressLoadingViewHelper setProgressText(String progressText, int percent, int percentType) {
        mProgressText = progressText;
        setPercentText(percent, percentType);
        if (tvProgressText != null) {
            if (!TextUtils.isEmpty(mProgressText)) {
                tvProgressText.setText(mProgressText);
                tvProgressText.setVisibility(View.VISIBLE);
            } else {
                tvProgressText.setVisibility(View.GONE);
            }
        }
        return this;
    }

    /**
     * Values are stored even before the views exist so initView can replay them. The line shows
     * only for 1 to 100 with a type other than PROGRESS_NORMAL; 0, 101 or a normal type hide it.
     * For upload at 45, the upload format resource is filled with the text "45" through
     * String.format.
     */
    public ProgressLoadingViewHelper setPercentText(int percent, @PercentProgressType int percentType) {
        synchronized (mLock) {
            mPercent = percent;
            mPercentType = percentType;
            if (tvPercentText == null || getContext() == null) return this;
            if (mPercent > 0 && mPercent <= 100 && mPercentType != PercentProgressType.PROGRESS_NORMAL) {
                String percentText = null;
                switch (mPercentType) {
                    case PercentProgressType.PROGRESS_DOWNLOAD:
                        percentText = "";
                        break;
                    case PercentProgressType.PROGRESS_UPLOAD:
                        percentText = getContext().getResources().getString(R.string.ct_upload_percent_text);
                        break;
                }
                if (!TextUtils.isEmpty(percentText)) {
                    String text = String.format(percentText, String.valueOf(mPercent));
                    tvPercentText.setText(text);
                    tvPercentText.setVisibility(View.VISIBLE);
                }
            } else {
                tvPercentText.setVisibility(View.GONE);
            }
            return this;
        }
    }

    /**
     * Called once from attachToView. Replaying the setters afterward makes the fresh views match
     * the stored defaults: boxed style, no message and no percent.
     */
    private void initView() {
        if (getRootView() == null || getContext() == null) return;
        mView = ViewExtendKt.inflate(getRootView(), R.layout.ct_progress_loading_view);
        flProgress = findView(mView, R.id.flProgress);
        llProgressContent = findView(mView, R.id.llProgressContent);
        ivLoadingImage = findView(mView, R.id.ivLoadingImage);
        tvPercentText = findView(mView, R.id.tvPercentText);
        tvProgressText = findView(mView, R.id.tvProgressText);
        // Both text lines are capped at 60% of the screen width, for example 648 px on a 1080 px
        // wide screen, so long text cannot widen the box past that.
        int width = (int) (XHScreenUtil.getScreenWidth() * 0.6f);
        if (tvPercentText != null) tvPercentText.setMaxWidth(width);
        if (tvProgressText != null) tvProgressText.setMaxWidth(width);
        setCancelable(isCancelable); //放在这里初始化,要不然很多属性无法初始化状态
        setFillScreen(isFillScreen);
        setProgressText(mProgressText, mPercent, mPercentType);
    }

    /**
     * Generic, so callers get the typed view without a cast; a null parent fails fast with a
     * NullPointerException.
     */
    private static <T extends View> T findView(View parent, @IdRes int viewId) {
        if (parent == null) throw new NullPointerException("parent is not null!");
        return parent.findViewById(viewId);
    }

    /**
     * The drawable is cast once and cached, so the image's drawable must be an AnimationDrawable
     * or the cast throws ClassCastException. Starting is skipped while the animation is already
     * running.
     */
    private void start() {
        if (mAnimDrawable == null && ivLoadingImage != null) {
            mAnimDrawable = (AnimationDrawable) ivLoadingImage.getDrawable();
        }

        if (mAnimDrawable != null && !mAnimDrawable.isRunning()) {
            mAnimDrawable.start();
        }
    }

    /**
     * Before the first start nothing is cached, so there is nothing to stop.
     */
    private void stop() {
        if (mAnimDrawable != null && mAnimDrawable.isRunning()) {
            mAnimDrawable.stop();
        }
    }

    /**
     * Source-only IntDef that lets lint check percentType arguments; only DOWNLOAD and UPLOAD
     * reach the format switch in setPercentText.
     */
    @IntDef(value = {PercentProgressType.PROGRESS_NORMAL, PercentProgressType.PROGRESS_DOWNLOAD, PercentProgressType.PROGRESS_UPLOAD})
    @Retention(RetentionPolicy.SOURCE)
    public @interface PercentProgressType {
        int PROGRESS_NORMAL = -1;
        int PROGRESS_DOWNLOAD = 10;
        int PROGRESS_UPLOAD = 11;
    }
}
