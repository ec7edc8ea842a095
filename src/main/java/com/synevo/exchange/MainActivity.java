/*
 * Hosts the exchange's web page in a WebView once the lock gate lets it through, and exposes a
 * MonvexAppBridge to the page's script as MonvexApp. The page address comes from the intent's url
 * extra, or a fixed default when that is absent. A later intent reuses the same WebView. Finishing
 * the activity clears the unlocked session, so reopening goes back through the lock screen.
 */
package com.synevo.exchange;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The exchange's web app in a WebView, behind the lock gate, with the JavaScript bridge.
 */
public class MainActivity extends AppCompatActivity {

    private static final String DEFAULT_URL = "https://app.example/exchange/app.html";

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SecurityStore store = new SecurityStore(this);
        // A locked app (say, a notification tapped while locked) goes to the lock screen first.
        if (store.isLockEnabled() && !SessionState.isUnlocked(this)) {
            startActivity(new Intent(this, LockActivity.class));
            finish();
            // Returning here skips all setup, so webView stays null for this finishing instance.
            return;
        }
        setContentView(R.layout.activity_main);
        setSupportActionBar(findViewById(R.id.toolbar));

        webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser app.
        webView.setWebViewClient(new WebViewClient());
        webView.addJavascriptInterface(new MonvexAppBridge(this, store), "MonvexApp");
        loadUrl(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent keeps getIntent in step with the page that is now loaded.
        setIntent(intent);
        loadUrl(intent);
    }

    private void loadUrl(Intent intent) {
        String url = intent.getStringExtra("url");
        // A missing url extra and an empty one both fall back to DEFAULT_URL.
        webView.loadUrl(TextUtils.isEmpty(url) ? DEFAULT_URL : url);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_refresh) {
            webView.reload();
            return true;
        }
        if (item.getItemId() == R.id.action_settings) {
            startActivity(new Intent(this, AppSettingsActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Leaving the app locks it again, so the next entry asks for the PIN.
        if (isFinishing()) {
            // isFinishing is false when the system destroys the activity for a configuration
            // change, so only a real exit clears the unlock.
            SessionState.clearUnlock(this);
        }
        super.onDestroy();
    }
}
