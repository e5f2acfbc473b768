/*
 * Shows one web page in an embedded web view under a top bar whose back button pops the fragment.
 * The caller must call setData before the view is created, because onCreateView runs init, which
 * reads mUrl and mTitle; an empty url shows an error dialog and loads nothing. Links with http or
 * https schemes load in the same view, while any other scheme is handed to the system as a view
 * intent. onDestroy clears and destroys the web view.
 */
package com.drarilin.customer.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.drarilin.customer.R;
import com.drarilin.publiclib.utils.BaseFragment;
import com.qmuiteam.qmui.widget.QMUITopBar;

import my.function_library.Controls.CustomWebView;
import my.function_library.HelperClass.Model.CustomWebChromeClient;

public class H5Fragment extends BaseFragment {
    private QMUITopBar topbar;
    private CustomWebView webview;
    private String mUrl;
    private String mTitle;

    @Override
    protected View onCreateView() {
        // ADJUST_RESIZE shrinks the window when the keyboard opens, so page input fields stay
        // visible; STATE_HIDDEN keeps the keyboard closed when the page first appears.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_h5, null);
        topbar = view.findViewById(R.id.topbar);
        webview = view.findViewById(R.id.webview);

        this.init();

        return view;
    }

    public void init() {
        initTopBar();
        // TextUtils.isEmpty treats both a null url and "" as empty, so forgetting setData lands
        // here.
        if (TextUtils.isEmpty(mUrl)) {
            showErrorDialog("未传入url");
        } else {
            webview.getProgressBar().setProgressDrawable(getResources().getDrawable(R.drawable.progress_bar_states));
            webview.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    boolean handled = false;


                    // 以下固定写法
                    try {
                        if (url.startsWith("http:") || url.startsWith("https:")) {
                            view.loadUrl(url);
                        } else {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                        }
                        // Every path returns true, so the web view never loads the url by itself;
                        // navigation happens only through the branches above.
                        handled = true;
                    } catch (Exception e) {
                        // If startActivity throws, the current page stays shown.
                        handled = true;//没有应用能打开此链接，留在当前页
                    }
                    return handled;
                }
            });

            // Each override only calls the superclass, so JavaScript dialogs behave as
            // CustomWebChromeClient defines, and it is given the view's progress bar.
            CustomWebChromeClient cwc = new CustomWebChromeClient(webview.getProgressBar()) {
                @Override
                public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                    return super.onJsAlert(view, url, message, result);
                }

                @Override
                public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                    return super.onJsConfirm(view, url, message, result);
                }

                @Override
                public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
                    return super.onJsPrompt(view, url, message, defaultValue, result);
                }
            };
            webview.setWebChromeClient(cwc);
            webview.getSettings().setLoadWithOverviewMode(true);
            //访问url
            webview.loadUrl(mUrl);

        }

    }


    public void initTopBar() {
        // mTitle is whatever setData stored, or null if setData was not called.
        topbar.setTitle(mTitle).setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        topbar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popBackStack();
            }
        });
    }

    /**
     * Must run before the fragment's view is created, since init reads both fields only once,
     * there.
     */
    public void setData(String url, String title) {
        mUrl = url;
        mTitle = title;
    }


    @Override
    public void onDestroy() {
        // webview is null if the view was never created, so the cleanup is skipped.
        if (webview != null) {
            webview.clearHistory();
            webview.clearView();
            webview.removeAllViews();
            webview.destroy();
        }
        super.onDestroy();
    }

}
