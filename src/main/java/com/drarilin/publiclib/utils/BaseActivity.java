/*
 * Hosts every page in one FrameLayout and keeps its own stack of top-level pages in mStack
 * alongside the support FragmentManager. startFragment hides the current top and adds the new
 * page. Popping removes pages, shows the new top, passes results to requesters still on the stack,
 * then calls restart on the new top. With only one page left, a pop or back press finishes the
 * activity instead. It also builds intents for taking a photo through a FileProvider and for
 * picking an image.
 */
package com.drarilin.publiclib.utils;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.FileProvider;
import android.widget.FrameLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 页面容器：内容是一个 id 为 getContextViewId() 的 FrameLayout，页面（BaseFragment）在其中叠放，
 * 新页面加在上面并隐藏下面的页面。
 */
public abstract class BaseActivity extends FragmentActivity {
    /**
     * Top-level pages in the order they were started; the last entry is the visible one.
     */
    private final List<BaseFragment> mStack = new ArrayList<>();

    /**
     * Id given to the container; every page is added into the view with this id.
     */
    protected abstract int getContextViewId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(getContextViewId());
        setContentView(container);
    }

    public void startFragment(BaseFragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Only the current top needs hiding; lower pages were hidden when their successors were
        // added.
        if (!mStack.isEmpty()) {
            transaction.hide(mStack.get(mStack.size() - 1));
        }
        // The simple class name is the tag, so pages of one class share a tag.
        // commitAllowingStateLoss also runs after state is saved, but the change can be lost if
        // the activity is later restored.
        transaction.add(getContextViewId(), fragment, fragment.getClass().getSimpleName()).commitAllowingStateLoss();
        mStack.add(fragment);
    }

    /**
     * current leaves the stack before startFragment, so the new page takes its place and back
     * skips it.
     */
    void replaceFragment(BaseFragment current, BaseFragment fragment) {
        mStack.remove(current);
        getSupportFragmentManager().beginTransaction().remove(current).commitAllowingStateLoss();
        startFragment(fragment);
    }

    void popFragment(BaseFragment fragment) {
        // A page already removed, e.g. by a second quick back press, is ignored.
        if (!mStack.contains(fragment)) {
            return;
        }
        // The bottom page is never removed on its own; the activity finishes instead.
        if (mStack.size() == 1) {
            finish();
        } else {
            pop(Collections.singletonList(fragment));
        }
    }

    void popBackStack(Class<? extends BaseFragment> cls) {
        List<BaseFragment> popped = new ArrayList<>();
        // Walks down from the top collecting pages until one of class cls is found. Index 0 is
        // never collected, so the bottom page survives even without a cls page. E.g. stack [A, B,
        // C, D] with cls B pops D and C.
        for (int i = mStack.size() - 1; i > 0 && !cls.isInstance(mStack.get(i)); i--) {
            popped.add(mStack.get(i));
        }
        if (!popped.isEmpty()) {
            pop(popped);
        }
    }

    /**
     * 移除页面，把结果交给仍在栈中的发起者，再通知新的当前页
     */
    private void pop(List<BaseFragment> popped) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (BaseFragment fragment : popped) {
            mStack.remove(fragment);
            transaction.remove(fragment);
        }
        // Both callers leave the bottom page, so a top always exists here.
        BaseFragment top = mStack.get(mStack.size() - 1);
        transaction.show(top).commitAllowingStateLoss();
        // Results go out after the removals, so a requester popped in the same call gets nothing.
        // Requesters inside child fragments are checked through their top-level page.
        for (BaseFragment fragment : popped) {
            BaseFragment requester = fragment.mRequester;
            if (requester != null && mStack.contains(requester.topLevel())) {
                requester.onFragmentResult(fragment.mRequestCode, fragment.mResultCode, fragment.mResultData);
            }
        }
        // The new top is restarted last, so onFragmentResult runs before onRestart.
        top.restart();
    }

    @Override
    public void onBackPressed() {
        // Back goes through the top page's popBackStack, so it takes the same pop path as in-page
        // back buttons.
        if (mStack.size() > 1) {
            mStack.get(mStack.size() - 1).popBackStack();
        } else {
            finish();
        }
    }

    /**
     * 拍照，照片写入 dir 下的 fileName
     */
    public Intent getIntentImageCamera(String dir, String fileName) {
        File folder = new File(dir);
        folder.mkdirs();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // getUriForFile needs a FileProvider declared with the authority package name +
        // ".fileprovider". The camera writes the photo through this content URI, and the flag
        // grants it write access.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(folder, fileName)));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return intent;
    }

    /**
     * 从相册选择图片
     */
    public Intent getIntentImage() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        // Limits the picker to the shared image collection.
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        return intent;
    }
}
