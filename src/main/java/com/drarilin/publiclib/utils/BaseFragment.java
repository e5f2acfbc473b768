/*
 * Base for every page. It builds the view through a no-argument onCreateView, sends navigation
 * calls to the hosting BaseActivity, and carries the request and result fields that BaseActivity
 * reads when it pops a page. Navigation acts on topLevel(), the outermost ancestor, so a child
 * fragment in a pager or tab can start or close pages, and results still return to the child that
 * asked. Dialogs opened here are tracked so dismissAllDialog can close them together.
 */
package com.drarilin.publiclib.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 所有页面的基类：页面都放在 BaseActivity 的容器中，由 BaseActivity 维护页面栈。
 * 子 Fragment（ViewPager 页、标签页）也可以启动页面，结果交回发起请求的那个 Fragment。
 */
public abstract class BaseFragment extends Fragment {
    public static final int RESULT_OK = Activity.RESULT_OK;

    BaseFragment mRequester;//startFragmentForResult 的发起者
    /**
     * Request code handed back to the requester's onFragmentResult.
     */
    int mRequestCode;
    /**
     * Result reported when this page is popped; RESULT_CANCELED unless setFragmentResult changed
     * it.
     */
    int mResultCode = Activity.RESULT_CANCELED;
    Intent mResultData;

    /**
     * Handler on the main thread, shared through getMyHandler.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Dialogs opened through this page, kept until dismissAllDialog.
     */
    private final List<Dialog> mDialogs = new ArrayList<>();
    private int mInitState;
    private boolean mIsDestroy;

    protected abstract View onCreateView();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Ignores the inflater and container and returns the subclass's view.
        return onCreateView();
    }

    @Override
    public void onDestroy() {
        // Once set it stays true, and isDestroy reports it.
        mIsDestroy = true;
        super.onDestroy();
    }

    public boolean isDestroy() {
        return mIsDestroy;
    }

    /**
     * 刷新内容
     */
    public void refresh() {
    }

    /**
     * 上层页面关闭后，本页重新成为当前页
     */
    public void onRestart() {
    }

    protected boolean canDragBack() {
        return true;
    }

    protected void setInitSuccess(int state) {
        mInitState = state;
    }

    protected Handler getMyHandler() {
        return mHandler;
    }

    /*************** 页面跳转 ***************/

    protected void startFragment(BaseFragment fragment) {
        ((BaseActivity) getActivity()).startFragment(fragment);
    }

    protected void startFragmentForResult(BaseFragment fragment, int requestCode) {
        // The requester is this fragment, not its top-level page, so a child fragment gets the
        // result. BaseActivity delivers it only while that child's top-level page is still on the
        // stack.
        fragment.mRequester = this;
        fragment.mRequestCode = requestCode;
        startFragment(fragment);
    }

    /**
     * 用新页面替换当前页面（返回时不再回到当前页面）
     */
    protected void startFragmentAndDestroyCurrent(BaseFragment fragment) {
        ((BaseActivity) getActivity()).replaceFragment(topLevel(), fragment);
    }

    protected void setFragmentResult(int resultCode, Intent data) {
        // Read by BaseActivity when this page is popped; a second call replaces the first.
        mResultCode = resultCode;
        mResultData = data;
    }

    /**
     * Runs before onRestart when a page this one started is popped.
     */
    protected void onFragmentResult(int requestCode, int resultCode, Intent data) {
    }

    protected void popBackStack() {
        BaseActivity activity = (BaseActivity) getActivity();
        // getActivity is null once the page is detached, so a late call does nothing.
        if (activity != null) {
            activity.popFragment(topLevel());
        }
    }

    /**
     * 一直返回到 cls 类型的页面
     */
    protected void popBackStack(Class<? extends BaseFragment> cls) {
        ((BaseActivity) getActivity()).popBackStack(cls);
    }

    /**
     * 本页所在的顶层页面（放在 Activity 容器中的那个）
     */
    BaseFragment topLevel() {
        Fragment fragment = this;
        // Climbs parent fragments to the outermost one, which is then cast to BaseFragment.
        while (fragment.getParentFragment() != null) {
            fragment = fragment.getParentFragment();
        }
        return (BaseFragment) fragment;
    }

    /**
     * 通知本页及其显示中的子页面重新成为当前页
     */
    void restart() {
        // This page hears first, then each added, visible BaseFragment child recursively, so
        // nested tabs also learn they are current again.
        onRestart();
        for (Fragment child : getChildFragmentManager().getFragments()) {
            if (child instanceof BaseFragment && child.isAdded() && !child.isHidden()) {
                ((BaseFragment) child).restart();
            }
        }
    }

    /*************** 对话框 ***************/

    private void show(Dialog dialog) {
        dialog.show();
        mDialogs.add(dialog);
    }

    protected void showLoadingDialog() {
        // The loading dialog is already shown and cannot be cancelled by the user, so it stays
        // until it is dismissed in code.
        mDialogs.add(PublicDialogUtils.showDialogLoading(getActivity()));
    }

    protected void showErrorDialog(String msg) {
        show(new AlertDialog.Builder(getActivity()).setMessage(msg).setPositiveButton("确定", null).create());
    }

    protected void showSuccessDialog(String msg) {
        showSuccessDialog(msg, null);
    }

    protected void showSuccessDialog(String msg, DialogInterface.OnDismissListener onDismissListener) {
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).setMessage(msg).setPositiveButton("确定", null).create();
        dialog.setOnDismissListener(onDismissListener);
        show(dialog);
    }

    protected void showConfirmDialog(String msg, final View.OnClickListener onConfirm) {
        show(new AlertDialog.Builder(getActivity()).setMessage(msg)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog's positive button is passed to the listener as the clicked
                        // view.
                        onConfirm.onClick(((AlertDialog) dialog).getButton(which));
                    }
                }).create());
    }

    protected void dismissAllDialog() {
        // Iterates over a copy, so dialogs added while dismissing cannot disturb the loop.
        for (Dialog dialog : new ArrayList<>(mDialogs)) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        mDialogs.clear();
    }
}
