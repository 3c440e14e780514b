/*
 * Shows the concensus text for an id taken from the intent extra "id", which is 0 if missing.
 * onCreate sets up the toolbar, wires the copy button and calls loadData. loadData calls
 * actConcensus with the action "view" on a background task. On success the response itself becomes
 * current and its message fills a scrolling text view. The copy button puts current's message on
 * the clipboard, so before a successful load it copies whatever message a new BaseResponse holds.
 * Back and Up both finish with RESULT_CANCELED.
 */
package com.garvirel;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garvirel.core.model.BaseResponse;
import com.garvirel.core.service.AccountService;
import com.garvirel.core.util.Common;
import com.garvirel.core.util.ServiceFactory;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

public class ConcensusActivity extends AppCompatActivity {
    /**
     * This holds the last successful response. Both the displayed and the copied text come from
     * its message.
     */
    private BaseResponse current = new BaseResponse();
    private Integer concensus_id = 0;
    private ClipboardManager myClipboard;
    private ClipData myClip;
    private TextView concensusTxt = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_concensus);

        // Set up the toolbar.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Get a support ActionBar corresponding to this toolbar
        ActionBar ab = getSupportActionBar();

        // Enable the Up button
        ab.setDisplayShowHomeEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowCustomEnabled(true);

        Intent intent = getIntent();
        concensus_id = intent.getIntExtra("id", 0);
        setTitle("合作共识");

        Button decisionBtn = (Button) findViewById(R.id.concensus_copy);
        decisionBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The clipboard service is looked up again on each click, and the clip is stored
                // as plain text labelled "text".
                myClipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
                myClip = ClipData.newPlainText("text", current.getMessage());
                myClipboard.setPrimaryClip(myClip);
                Common.alert(ConcensusActivity.this, "合作共识已经复制, 可以粘贴到其它应用保存。");
            }
        });

        concensusTxt = (TextView)findViewById(R.id.concensus_content);
        // The scrolling movement method lets long text scroll inside the TextView.
        concensusTxt.setMovementMethod(ScrollingMovementMethod.getInstance());

        loadData();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, not only Up, closes the screen with an empty result intent.
        setResult(RESULT_CANCELED, new Intent());
        finish();
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_CANCELED, new Intent());
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void loadData() {
        new AsyncTask<Void, Void, BaseResponse>() {
            @Override
            protected BaseResponse doInBackground(Void... params) {
                // The same call handles several actions, and "view" asks for the text of this
                // concensus.
                Call<BaseResponse> call = ServiceFactory.get(AccountService.class).actConcensus(WoyaoooApplication.userId, concensus_id, "view");
                BaseResponse body;
                try {
                    Response<BaseResponse> response = call.execute();
                    body = response.body();
                } catch (IOException e) {
                    e.printStackTrace();
                    body = null;
                }
                return body;
            }

            @Override
            protected void onPostExecute(final BaseResponse response) {
                // A null response or an unsuccessful one leaves the text and current unchanged,
                // and shows no message.
                if (response != null) {
                    if (response.isSuccess()) {
                        current = response;
                        concensusTxt.setText(response.getMessage());
                    }
                }
            }
        }.execute((Void) null);
    }
}
