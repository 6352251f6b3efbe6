/*
 * Base class for dialog fragments whose window has no title and a transparent background, with the
 * layout supplied by the subclass through getLayoutId. After the view is created, initView,
 * initListener and initData run in that order, so listeners can bind to views and data can fill
 * them afterwards. show adds the fragment through a transaction that tolerates lost state, after
 * resetting the dismissal flags by reflection, and falls back to the standard show if that fails.
 * dismiss falls back to dismissAllowingStateLoss on failure, and lifecycle callbacks report to the
 * analytics auto-track helper.
 */
package com.xh.daily.baseview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.lang.reflect.Field;

public abstract class BaseDialogFragment extends DialogFragment {

    /**
     * Inflated layout, set in onCreateView and null before it.
     */
    protected View rootView;

    /**
     * Captured in onCreateView, so it is null until then.
     */
    protected Context context;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Assumes getDialog is non-null here, as when the fragment is shown as a dialog; otherwise
        // this line throws.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); //修改默认样式，设置背景透明，这样才能显示原本的自定义样式
        context = getContext();
        // attachToRoot is false because the dialog, not the container, hosts the view.
        rootView = inflater.inflate(getLayoutId(), container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        initListener();
        initData();
        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    /**
     * 显示dialog，已显示或已添加时不做处理
     *
     * @param manager 管理
     */
    public void show(FragmentManager manager) {
        try {
            // Keeps a repeated call from adding the same fragment twice, which the FragmentManager
            // would reject.
            if (isShowing() || isAdded()) {
                return;
            }
            //设置mDismissed半途被取消时值为false，否则如果之前dismiss过就不能在show出来了
            Field field = DialogFragment.class.getDeclaredField("mDismissed");
            field.setAccessible(true);
            field.set(this, false);

            // 自定义ShownByMe为true
            field = DialogFragment.class.getDeclaredField("mShownByMe");
            field.setAccessible(true);
            field.set(this, true);

            // The tag is the class name, so each subclass has one tag; commitAllowingStateLoss
            // lets show run after state is saved instead of throwing.
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, this.getClass().getName());
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
            try {
                // Reached when either field is missing or inaccessible or the transaction throws;
                // the fallback show can throw too, hence the inner catch.
                e.printStackTrace();
                //反射失败时使用默认的show方法
                show(manager, this.getClass().getName());
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * 关闭dialog
     */
    protected void dismissDialog() {
        // Only a visible dialog is closed, so a call before creation or while hidden does nothing.
        if (isShowing()) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void dismiss() {
        //dismiss出现异常时改用dismissAllowingStateLoss关闭
        try {
            super.dismiss();
        } catch (Exception e) {
            // Retries without state checks, but only when the dialog is showing.
            dismissDialog();
        }
    }

    /**
     * dialog是否正在显示
     *
     * @return true为正在显示
     */
    public boolean isShowing() {
        // False before the dialog is created or after it is destroyed.
        return (getDialog() != null && getDialog().isShowing());
    }

    /**
     * Layout resource inflated in onCreateView.
     */
    public abstract int getLayoutId();

    public void initView() {

    }

    public void initData() {

    }

    public void initListener() {

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    public void onResume() {
        super.onResume();
        SensorsDataAutoTrackHelper.trackFragmentResume(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }
}
