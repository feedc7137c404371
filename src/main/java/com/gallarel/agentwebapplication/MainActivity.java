/*
 * Shows the site in a full-screen WebView, loading the address stored under the "url" preference,
 * or the default address when none is stored; PhoneLoginTest expects a successful login to store a
 * token address there.
 */
package com.gallarel.agentwebapplication;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.gallarel.agentwebapplication.utils.ActivityUtil;
import com.gallarel.agentwebapplication.utils.SP_Utils;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered so that ActivityUtil.finishAllActivity can close it.
        ActivityUtil.getInstance().addActivity(this);

        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(SP_Utils.getString(this, "url", "https://app.example/"));
    }
}
