/*
 * Sets the header title from the intent extras, configures the WebView and loads the URL extra.
 * mHasTitle is set once at start and decides whether page titles reported later by the
 * WebChromeClient may replace the header. The progress bar follows loading, and system Back steps
 * through page history before closing.
 */
package com.welvilin.food.mvp.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.welvilin.food.R;
import com.welvilin.food.app.base.SimpleActivity;

/**
 * Shows the page at extra "bundle_value". Extra "bundle_title" is a string id from the menus, or
 * the text itself from a banner; without one the page's own title is shown.
 */
public class WebActivity extends SimpleActivity {

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.pb_web)
    ProgressBar pbWeb;
    @BindView(R.id.web_view)
    WebView webView;

    private boolean mHasTitle;

    @Override
    protected int getLayout() {
        return R.layout.activity_web;
    }

    @Override
    protected void initEventAndData() {
        Bundle extras = getIntent().getExtras();
        // get returns the raw Object, so its type tells a resource id from text; 0 or empty text
        // counts as no title.
        Object title = extras == null ? null : extras.get("bundle_title");
        if (title instanceof Integer && (Integer) title != 0) {
            tvTitle.setText((Integer) title);
            mHasTitle = true;
        } else if (title instanceof CharSequence && ((CharSequence) title).length() > 0) {
            tvTitle.setText((CharSequence) title);
            mHasTitle = true;
        }

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Pages lay out at their own viewport width and start zoomed out to fit the screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // Links open here, not in a browser, so Back walks the page history.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                pbWeb.setProgress(newProgress);
                pbWeb.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (!mHasTitle) {
                    tvTitle.setText(title);
                }
            }
        });

        String url = getIntent().getStringExtra("bundle_value");
        // A missing or empty URL leaves the view blank.
        if (url != null && url.length() > 0) {
            webView.loadUrl(url);
        }
    }

    /**
     * The back arrow closes at once, skipping the page history that system Back walks.
     */
    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        finish();
    }

    @Override
    public void onBackPressedSupport() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }
}
