/*
 * Lets the user find or create an organization, then hands off to MemberActivity and relays its
 * result to the caller. Each change of the search text calls searchCompany, and renderIt draws the
 * results as tappable rows. Tapping an existing row opens MemberActivity directly. Tapping a row
 * whose id is "0" first creates the organization through addOrg, then opens MemberActivity with
 * the new id. A 666 result from MemberActivity is passed back with member_id and member_title.
 * Cancelling through the up button or back key returns RESULT_CANCELED with id 0 and an empty
 * title.
 */
package com.garvirel;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvirel.core.model.BaseResponse;
import com.garvirel.core.model.CompanySummary;
import com.garvirel.core.model.GetMyCompanyResponse;
import com.garvirel.core.service.AccountService;
import com.garvirel.core.util.ServiceFactory;

import java.io.IOException;
import java.util.ArrayList;

import retrofit2.Call;

public class ConfirmOrgActivity extends AppCompatActivity {
ProgressDialog progressDialog;
    /**
     * Container that renderIt rebuilds on every search result.
     */
    LinearLayout companies;
    SearchView mSearchView;
 /**
  * Request code that ties the MemberActivity result to onActivityResult.
  */
 private Integer MEMBER_CODE=600;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_org);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayShowHomeEnabled(true);
        actionbar.setDisplayHomeAsUpEnabled(true); // 设置返回键可用
        actionbar.setDisplayShowCustomEnabled(true);

        companies=(LinearLayout)findViewById(R.id.id_companies);

        mSearchView = (SearchView)this.findViewById(R.id.id_search_content);
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                                               @Override
                                               public boolean onQueryTextSubmit(String query) {
                                                   // Returning false lets SearchView handle submit
                                                   // itself, since searching already happens on each
                                                   // text change.
                                                   return false;
                                               }

                                               // Every change, including clearing the box, starts a
                                               // new request with its own spinner.
                                               @Override
                                               public boolean onQueryTextChange(String newText) {
                                                   //当字符内容改变的时候的逻辑操作过程
                                                   searchCompany(newText);
                                                   return false;
                                               }
                                           }
        );

        setTitle("选择组织");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent i=new Intent();
        // Cancelling always reports member_id 0 and an empty member_title.
        i.putExtra("member_id", 0);
        i.putExtra("member_title","");
        setResult(RESULT_CANCELED, i);
        finish();  //结束本activity
        return true;
    }

    private void addOrg(final String org_title){
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("正在创建组织······");
        progressDialog.show();

        AsyncTask<Void, Void, BaseResponse> task = new AsyncTask<Void, Void, BaseResponse>() {
            @Override
            protected BaseResponse doInBackground(Void... params) {
                Call<BaseResponse> call;

                // Creates an organization with this title for the current user.
                call = ServiceFactory.get(AccountService.class).addOrg(WoyaoooApplication.userId, org_title);

                BaseResponse baseResponse = null;

                try {
                    baseResponse = call.execute().body();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                return baseResponse;
            }

            @Override
            protected void onPostExecute(final BaseResponse baseResponse) {
                // On a null or failed response nothing opens and only the dialog closes.
                if(baseResponse!=null&&baseResponse.isSuccess()){
                    Intent resultIntent = new Intent();

                    // On success the message field carries the new organization's id as a decimal
                    // string; for example, "42" becomes org_id 42. parseInt throws
                    // NumberFormatException if the text is not an integer.
                    resultIntent.putExtra("org_id",Integer.parseInt(baseResponse.getMessage()));
                    resultIntent.putExtra("org_title",org_title);
                    // id is passed to MemberActivity as 0 alongside the organization.
                    resultIntent.putExtra("id",0);

                    resultIntent.setClass(ConfirmOrgActivity.this, MemberActivity.class);
                    startActivityForResult(resultIntent, MEMBER_CODE);
                }
                progressDialog.dismiss();
            }

            @Override
            protected void onCancelled() {
                progressDialog.dismiss();
            }
        };
        task.execute((Void) null);
    }

    // 发起搜索组织请求
    private void searchCompany(final String content){
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("拼命加载中······");
        progressDialog.show();

        AsyncTask<Void, Void, GetMyCompanyResponse> task = new AsyncTask<Void, Void, GetMyCompanyResponse>() {
            @Override
            protected GetMyCompanyResponse doInBackground(Void... params) {
                Call<GetMyCompanyResponse> call;

                // content is the raw text from the search box and may be empty.
                call = ServiceFactory.get(AccountService.class).searchOrg(WoyaoooApplication.userId, content);

                GetMyCompanyResponse myResponse = null;

                try {
                    myResponse = call.execute().body();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                return myResponse;
            }

            @Override
            protected void onPostExecute(final GetMyCompanyResponse myResponse) {
                progressDialog.dismiss();

                // A null response, from a network error or an empty body, leaves the previous rows
                // shown.
                if (myResponse == null) {
                    return;
                }

                renderIt(myResponse.getCompanylist());
            }

            @Override
            protected void onCancelled() {
                progressDialog.dismiss();
            }
        };
        task.execute();
    }

    private void renderIt(ArrayList<CompanySummary> orgs){
        // Old rows are cleared first, so each search replaces the list rather than adding to it.
        companies.removeAllViews();
        // The first child is a summary row showing the result count, e.g. "组织数：3" for three
        // organizations.
        LinearLayout ci = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.summary_item, null);
        ((TextView)ci.findViewById(R.id.summary_text)).setText("组织数："+orgs.size());
        companies.addView(ci);

        for(final CompanySummary cs:orgs){
            ci = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.org_item, null);

            TextView org_title=(TextView)ci.findViewById(R.id.org_title);
            TextView org_desc=(TextView)ci.findViewById(R.id.org_desc);
            org_title.setText(cs.getTitle());
            // The description view is hidden when there is no description.
            if(cs.getDescription()==null||cs.getDescription().equals(""))org_desc.setVisibility(View.GONE);
            else org_desc.setText(cs.getDescription());
            ci.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // An id of "0" marks an organization that does not exist yet. The "(新建)"
                    // marker is stripped from its title before creation, so "ABC(新建)" is created
                    // as "ABC".
                    if(cs.getId().equals("0")) {
                        addOrg(cs.getTitle().replace("(新建)",""));
                    }else{
                        Intent resultIntent = new Intent();

                        // An existing organization's id from getId() is passed on with its title.
                        resultIntent.putExtra("org_id",cs.getId());
                        resultIntent.putExtra("org_title",cs.getTitle());
                        resultIntent.putExtra("id",0);

                        resultIntent.setClass(ConfirmOrgActivity.this, MemberActivity.class);
                        startActivityForResult(resultIntent, MEMBER_CODE);
                    }
                }
            });
            companies.addView(ci);
            //加入分隔栏
            ci = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.splitter, null);
            // A splitter view follows every organization row, including the last.
            companies.addView(ci);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,Intent data){
        // 根据上面发送过去的请求码来区别
        super.onActivityResult(requestCode, resultCode, data);

        // Only a 666 result from MemberActivity finishes this screen; otherwise the search stays
        // open.
        if(requestCode==MEMBER_CODE&&resultCode==666) {
            Intent resultIntent = new Intent();

            String member_title=data.getStringExtra("member_title");

            // member_id and member_title are copied from MemberActivity's result and returned with
            // 666; member_id goes back as the int the demand screens read.
            resultIntent.putExtra("member_id",Integer.parseInt(data.getStringExtra("member_id")));
            resultIntent.putExtra("member_title",member_title);

            setResult(666,resultIntent);
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Intent i=new Intent();
        if(keyCode==KeyEvent.KEYCODE_BACK) {   //按下的如果是BACK
            // Back gives the same cancel result as the up button. Returning false leaves the key
            // event unconsumed.
            i.putExtra("member_id", 0);
            i.putExtra("member_title", "");
            setResult(RESULT_CANCELED, i);
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
