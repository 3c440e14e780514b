/*
 * The user's chance preferences: loads them with AccountService.getPrefer, lets the user pick the
 * categories (FilterCategory, "category_list" in, a KeyValueList "result" back with code 666) and
 * the least number of matching items, and saves all of them with setPrefer; the other preferences
 * are sent back as loaded. A successful save returns result code 666 to the caller and closes.
 */
package com.garvirel;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.garvirel.core.model.BaseResponse;
import com.garvirel.core.model.KeyValueList;
import com.garvirel.core.model.PreferResponse;
import com.garvirel.core.service.AccountService;
import com.garvirel.core.util.Common;
import com.garvirel.core.util.ServiceFactory;

import java.io.IOException;

import retrofit2.Call;

public class PreferActivity extends AppCompatActivity {

    /**
     * Request code for the category picker; onActivityResult acts only when a result has this code
     * and resultCode 666 together.
     */
    private static final int CATEGORY_CODE = 55;
    /**
     * Spinner of the request that is running; loadPrefer and save each create a new dialog here
     * and dismiss it in their onPostExecute.
     */
    ProgressDialog progressDialog;
    /**
     * The preferences as loaded; the category picker and the save button update it.
     */
    private PreferResponse prefer = new PreferResponse();
    /**
     * Shows the chosen categories as names, and is also the anchor view for the network-failure
     * snack in both requests.
     */
    private TextView categoryTxt;
    /**
     * Least number of matching items as typed; save reads it trimmed, and a blank field means no
     * value.
     */
    private EditText matchTxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prefer);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        setTitle("合作偏好");

        categoryTxt = (TextView) findViewById(R.id.prefer_category);
        matchTxt = (EditText) findViewById(R.id.prefer_matchatleast);
        ((Button) findViewById(R.id.prefer_category_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens FilterCategory with "from" set to "prefer" and the current category_list
                // wrapped in a KeyValueList, so the picker starts from the present selection.
                Intent intent = new Intent();
                intent.putExtra("from", "prefer");
                KeyValueList categories = new KeyValueList();
                categories.setContent(prefer.getCategory_list());
                intent.putExtra("category_list", categories);
                intent.setClass(PreferActivity.this, FilterCategory.class);
                startActivityForResult(intent, CATEGORY_CODE);
            }
        });
        ((Button) findViewById(R.id.prefer_save)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        // Loading starts only after every view is bound, because onPostExecute writes into
        // categoryTxt and matchTxt through render.
        loadPrefer();
    }

    /**
     * Fetches the preferences for WoyaoooApplication.userId on a background thread; prefer is
     * replaced only when a body arrived and isSuccess is true, so on any failure the empty
     * PreferResponse stays and nothing is rendered.
     */
    private void loadPrefer() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("正在获取数据······");
        progressDialog.show();
        new AsyncTask<Void, Void, PreferResponse>() {
            @Override
            protected PreferResponse doInBackground(Void... params) {
                Call<PreferResponse> call = ServiceFactory.get(AccountService.class).getPrefer(WoyaoooApplication.userId);
                try {
                    // An IOException is turned into null, which onPostExecute reports as a network
                    // failure rather than as a server message.
                    return call.execute().body();
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(PreferResponse resp) {
                progressDialog.dismiss();
                if (resp == null) {
                    Common.showSnack(PreferActivity.this, categoryTxt, "请检查网络后重试！");
                    return;
                }
                if (!resp.isSuccess()) {
                    Common.alert(PreferActivity.this, resp.getMessage());
                    return;
                }
                // The whole response is kept because save sends its other fields (demand id,
                // types, relation, include, how, temporal) back unchanged.
                prefer = resp;
                render();
            }
        }.execute((Void) null);
    }

    /**
     * Fills both fields from prefer; a null matchatleast shows as an empty field, not as the text
     * "null".
     */
    private void render() {
        categoryTxt.setText(Common.KeyValueToNames(prefer.getCategory_list()));
        matchTxt.setText(prefer.getMatchatleast() == null ? "" : "" + prefer.getMatchatleast());
    }

    /**
     * The typed minimum is copied into prefer before the task starts, so the background thread
     * sends the value present at the tap.
     */
    private void save() {
        String match = matchTxt.getText().toString().trim();
        // Trimmed blank text becomes null, e.g. "  " gives "" and then null, while " 3 " gives 3.
        prefer.setMatchatleast(match.equals("") ? null : Integer.valueOf(match));
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("正在处理···");
        progressDialog.show();
        new AsyncTask<Void, Void, BaseResponse>() {
            @Override
            protected BaseResponse doInBackground(Void... params) {
                // category is the value built from the picked list in onActivityResult, or the
                // loaded value when the picker was not used; matchatleast may be null.
                Call<BaseResponse> call = ServiceFactory.get(AccountService.class).setPrefer(WoyaoooApplication.userId,
                        prefer.getDemand_id(), prefer.getTypes(), prefer.getRelation(), prefer.getInclude(),
                        prefer.getHow(), prefer.getTemporal(), prefer.getCategory(), prefer.getMatchatleast());
                try {
                    return call.execute().body();
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(BaseResponse resp) {
                progressDialog.dismiss();
                if (resp == null) {
                    Common.showSnack(PreferActivity.this, categoryTxt, "请检查网络后重试！");
                } else if (resp.isSuccess()) {
                    // 666 tells the caller the preferences were saved; the Intent carries no
                    // extras.
                    setResult(666, new Intent());
                    finish();
                } else {
                    Common.alert(PreferActivity.this, resp.getMessage());
                }
            }

            @Override
            protected void onCancelled() {
                // Dismisses the spinner when the task is cancelled, since onPostExecute then does
                // not run.
                progressDialog.dismiss();
            }
        }.execute((Void) null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other result codes, such as a plain back from the picker, leave prefer and the fields
        // unchanged.
        if (requestCode == CATEGORY_CODE && resultCode == 666) {
            KeyValueList cs = (KeyValueList) data.getExtras().get("result");
            // The picked list replaces category_list for display, and Common.KeyValueToNos turns
            // the same list into the category value that save sends.
            prefer.setCategory_list(cs.getContent());
            prefer.setCategory(Common.KeyValueToNos(cs.getContent()));
            render();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, the up arrow included, closes the screen without saving and without
        // setting a result.
        finish();
        return true;
    }
}
