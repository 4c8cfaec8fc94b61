/*
 * Loads the address passed in the webUrl extra into its WebView, once, from initData. Because
 * BaseActivity runs getContentView first, webView is already found by then. The title is the app
 * name, and no listeners are set.
 */
package com.welmeza.fun;

import android.view.View;
import android.webkit.WebView;

import com.welmeza.fun.base.BaseActivity;
import com.welmeza.fun.widget.TitleView;

/**
 * Shows the page whose address comes in the "webUrl" extra.
 */
public class WebViewActivity extends BaseActivity {
    private WebView webView;

    @Override
    public View getContentView() {
        View view = View.inflate(this, R.layout.activity_web_view, null);
        webView = view.findViewById(R.id.web_view);
        return view;
    }

    @Override
    public void initHeader(TitleView titleView) {
        titleView.setTitle(R.string.app_name);
    }

    @Override
    public void initListener() {
    }

    @Override
    public void initData() {
        webView.loadUrl(getIntent().getStringExtra("webUrl"));
    }
}
