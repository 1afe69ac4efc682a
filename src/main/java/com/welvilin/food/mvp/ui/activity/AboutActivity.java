/*
 * Shows the version name from the build configuration and loads the site's about page into an
 * embedded web view; the back arrow closes the screen.
 */
package com.welvilin.food.mvp.ui.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.welvilin.food.BuildConfig;
import com.welvilin.food.R;
import com.welvilin.food.app.Constants;
import com.welvilin.food.app.base.SimpleActivity;

/**
 * The app's name and version, with the about page of the web site below.
 */
public class AboutActivity extends SimpleActivity {

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_version)
    TextView tvVersion;
    @BindView(R.id.web_view)
    WebView webView;

    @Override
    protected int getLayout() {
        return R.layout.activity_about;
    }

    @Override
    protected void initEventAndData() {
        // The version name fills a placeholder of the about_version string, so the wording around
        // it comes from resources.
        tvVersion.setText(getString(R.string.about_version, BuildConfig.VERSION_NAME));
        // With a WebViewClient set, links followed on the page open inside this WebView instead of
        // being handed to a browser app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(Constants.URL_ABOUT);
    }

    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        finish();
    }
}
