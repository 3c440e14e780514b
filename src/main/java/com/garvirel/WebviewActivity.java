/*
 * Shows a web page inside the app with a toolbar, taking the URL, the title and an optional share
 * flag from the launching Intent. The share button opens a dialog that shows the URL and can copy
 * it to the clipboard. Leaving through the toolbar or the back key finishes the screen with result
 * code 0.
 */
package com.garvirel;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

public class WebviewActivity extends AppCompatActivity {
    /**
     * Loads the page at `link` once in onCreate; there is no later reload.
     */
    private WebView webview;
    /**
     * URL from the "link" extra, read once in onCreate. It is both loaded into the WebView and
     * shown and copied by the share dialog.
     */
    private String link;

    private ClipData myClip;
    private ClipboardManager myClipboard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayShowHomeEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowCustomEnabled(true);
        Intent intent = getIntent();
        // No default is given here, so a caller that omits "link" leaves this null.
        link = intent.getStringExtra("link");
        // Sharing defaults to true, so callers only need to pass "sharable" = false to hide the
        // button.
        Boolean sharable = intent.getBooleanExtra("sharable", true);

        setTitle(intent.getStringExtra("title"));
        Button web_share = (Button) findViewById(R.id.web_share);
        if (!sharable) {
            // The listener is still attached below, but a GONE button cannot be tapped.
            web_share.setVisibility(View.GONE);
        }
        web_share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Captured as a final local so the inner dialog listener can read it when "复制" is
                // pressed.
                final String text = link;
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        WebviewActivity.this)
                        .setTitle("分享")
                        .setMessage(text)
                        .setIcon(R.drawable.ic_launcher)
                        .setPositiveButton("复制", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                myClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                                // The clip label is "text" and the content is the link shown in
                                // the dialog message.
                                myClip = ClipData.newPlainText("text", text);
                                myClipboard.setPrimaryClip(myClip);
                            }
                        });

                AlertDialog dialog = builder.create();
                dialog.show();


            }

        });

        webview = (WebView) findViewById(R.id.webView);
        webview.loadUrl(link);




    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handles every menu item, including the home/up arrow enabled above, by returning code 0
        // (the value of RESULT_CANCELED) with an empty Intent and closing.
        Intent intent = new Intent();
        setResult(RESULT_CANCELED, intent);
        finish();
        return true;

    }

    // 响应返回事件
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the back key is handled here; every other key goes to the superclass. Back does the
        // same as the up arrow and returns false once finish() has been called.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            Intent intent = new Intent();
            setResult(RESULT_CANCELED, intent);
            finish();
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }


}
