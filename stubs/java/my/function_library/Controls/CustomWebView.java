// Stand-in for the helper library my.function_library (outside code, not served by any registry): only the members this app calls.
package my.function_library.Controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import my.function_library.HelperClass.Model.CustomWebChromeClient;

/**
 * A WebView with a thin horizontal ProgressBar along its top edge that shows the page's loading
 * progress (through a CustomWebChromeClient built on getProgressBar()). JavaScript is enabled.
 */
public class CustomWebView extends WebView {
    private final ProgressBar mProgressBar;

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        mProgressBar.setMax(100);
        int height = (int) (3 * context.getResources().getDisplayMetrics().density + 0.5f);
        addView(mProgressBar, new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, 0, 0));
        getSettings().setJavaScriptEnabled(true);
        setWebChromeClient(new CustomWebChromeClient(mProgressBar));
    }

    public ProgressBar getProgressBar() {
        return mProgressBar;
    }
}
