/*
 * A screen for creating or editing a comment that has a rating, a description and a charge. The
 * intent extra is_new selects the mode. A new comment carries partner_id and is posted in one
 * request by addComment when Next is pressed. An existing comment is fetched by id in loadData and
 * shown by renderIt. After that, each edit is sent at once through Common.setCommentAttrFeedback.
 * Finishing with result 666 and the extra changed tells the caller that the list changed, while
 * Back and Up return RESULT_CANCELED.
 */
package com.garvirel;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RatingBar;

import com.garvirel.core.model.BaseResponse;
import com.garvirel.core.model.Comment;
import com.garvirel.core.model.GetCommentResponse;
import com.garvirel.core.service.AccountService;
import com.garvirel.core.util.Common;
import com.garvirel.core.util.ServiceFactory;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

public class CommentActivity extends AppCompatActivity {
    /**
     * An id of 0 marks a comment that has not been saved yet. A successful load replaces the whole
     * object.
     */
    private Comment comment = new Comment();
    private EditText descTxt;
    private EditText chargeTxt;
    private RadioGroup needPermit;
    private Button nextBtn;
    private RatingBar rateBar;
    /**
     * addComment and loadData each create a new dialog in this field, and each dismisses its own
     * dialog in onPostExecute.
     */
    ProgressDialog progressDialog; //弹出“正在加载”对话框


    /**
     * While this is true, the field listeners do nothing. This stops renderIt's own setText and
     * setRating calls from being stored or sent back to the server.
     */
    private boolean loading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_comment_edit);

        // Set up the toolbar.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Get a support ActionBar corresponding to this toolbar
        ActionBar ab = getSupportActionBar();
        // Enable the Up button
        ab.setDisplayShowHomeEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowCustomEnabled(true);

        //rate
        rateBar = (RatingBar)findViewById(R.id.id_comment_rating);
        rateBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            //创建评分改变监听器
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating,boolean fromUser) {
                if (loading) {
                    return;
                }
                // Only a saved comment (id > 0) sends its rating at once. For a new comment,
                // addComment reads the bar directly.
                if (comment.getId() > 0) {
                    Common.setCommentAttrFeedback(CommentActivity.this, comment.getId(),
                            "rate", Float.toString(ratingBar.getRating()));
                }
            }
        });

        // description
        descTxt = (EditText) findViewById(R.id.id_comment_description);
        descTxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (loading) {
                    return;
                }
                try {
                    // The description is stored in the model even for a new comment, because
                    // addComment sends comment.getDescription().
                    comment.setDescription(descTxt.getText().toString());
                    if (comment.getId() > 0) {
                        Common.setCommentAttrFeedback(CommentActivity.this, comment.getId(),
                                "description", "" + comment.getDescription());
                    }
                } catch (Exception ex) {
                    // If storing or sending fails, the field is focused and its text selected.
                    descTxt.requestFocus();
                    descTxt.selectAll();
                }
            }
        });

        chargeTxt = (EditText) findViewById(R.id.id_comment_charge);
        chargeTxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (loading) {
                    return;
                }
                try {
                    // Example: "12.5" is stored as 12.5. Empty text or "abc" throws
                    // NumberFormatException, which is caught here. The field is then refocused and
                    // selected, and the model keeps its previous charge.
                    comment.setCharge(Float.parseFloat(chargeTxt.getText().toString()));
                    if (comment.getId() > 0) {
                        Common.setCommentAttrFeedback(CommentActivity.this, comment.getId(),
                                "charge", "" + comment.getCharge());
                    }
                } catch (Exception ex) {
                    chargeTxt.requestFocus();
                    chargeTxt.selectAll();
                }
            }
        });

        // The delete button is hidden in new mode, so deleteIt only runs for an existing comment.
        Button delButton = (Button) findViewById(R.id.comment_delete);
        delButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new AlertDialog.Builder(CommentActivity.this)
                        .setTitle("信息")
                        .setMessage("删除吗？")
                        .setIcon(R.drawable.ic_launcher)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Deletion starts only after the user confirms. The negative
                                // button just closes the dialog.
                                deleteIt();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                return;
                            }
                        })
                        .create()
                        .show();
            }
        });

        nextBtn = (Button) findViewById(R.id.comment_next);
        nextBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A blank or whitespace-only description blocks both adding a comment and leaving
                // edit mode through Next.
                if (descTxt.getText().toString().trim().equals("")) {
                    Common.alert(CommentActivity.this, "请输入评论内容");
                    descTxt.requestFocus();
                    return;
                }
                // Id 0 takes the add path. An existing comment has already sent each edit, so Next
                // only finishes with result 666.
                if (comment.getId() == 0) {
                    addComment();
                } else {
                    Intent intent;
                    intent = new Intent();
                    intent.putExtra("changed", true);
                    CommentActivity.this.setResult(666, intent);
                    CommentActivity.this.finish();
                }
            }
        });

        // 判断如果是修改，则取父 activity 传过来的值，进行 title 的赋值
        Intent intent = getIntent();
        // getBooleanExtra defaults to false, so an intent without is_new opens edit mode.
        if (Boolean.valueOf(intent.getBooleanExtra("is_new", false))) {
            Integer partner_id = intent.getIntExtra("partner_id", 0);
            comment.setPartner_id(partner_id);
            setTitle("添加评论");
            delButton.setVisibility(View.GONE);         //现在是新增，不可删除
        } else {
            // If the id extra is missing, the id stays 0 and loadData still runs with it.
            Integer id = intent.getIntExtra("id", 0);
            comment.setId(id);
            setTitle("评论内容");
            loadData();
        }
    }

    private void deleteIt() {
        new AsyncTask<Void, Void, BaseResponse>() {
            @Override
            protected BaseResponse doInBackground(Void... params) {
                // Deletion sets the comment's "available" attribute to "0" instead of calling a
                // separate delete request.
                Call<BaseResponse> req = ServiceFactory.get(AccountService.class)
                        .setCommentAttr(WoyaoooApplication.userId, comment.getId(), "available", "0");
                BaseResponse bir;
                try {
                    Response<BaseResponse> br_response = req.execute();
                    bir = br_response.body();
                } catch (IOException e) {
                    e.printStackTrace();
                    bir = null;
                }
                return bir;
            }

            @Override
            protected void onPostExecute(final BaseResponse bir) {
                // On success the screen finishes with 666, and a server refusal shows the server's
                // message. A null result, from an IOException or an empty body, shows a generic
                // error alert.
                if (bir != null) {
                    if (bir.isSuccess()) {
                        Intent intent;
                        intent = new Intent();
                        intent.putExtra("changed", true);
                        CommentActivity.this.setResult(666, intent);
                        CommentActivity.this.finish();
                    } else {
                        Common.alert(CommentActivity.this, bir.getMessage());
                    }
                } else {
                    Common.alert(CommentActivity.this, "系统发生错误");
                }
            }

            @Override
            protected void onCancelled() {
            }
        }.execute((Void) null);
    }

    private void renderIt() {
        loading = true;
        // The title shown for an existing comment comes from the loaded comment, and replaces the
        // one set in onCreate.
        CommentActivity.this.setTitle(comment.getTitle());

        //render
        descTxt.setText(comment.getDescription());
        // The charge is shown as float text, for example 12.5 appears as "12.5" and 0 as "0.0".
        chargeTxt.setText(""+comment.getCharge());
        rateBar.setRating(comment.getRate());
        // loading is cleared only after all three fields are set, so none of their listeners sends
        // a change.
        loading = false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, not only Up, finishes with RESULT_CANCELED and still sets changed to
        // true.
        Intent intent;
        intent = new Intent();
        intent.putExtra("changed", true);
        CommentActivity.this.setResult(RESULT_CANCELED, intent);
        CommentActivity.this.finish();
        return true;
    }

    private void addComment() {
        double rate_float = rateBar.getRating();
        // Adding 0.1 before truncating turns a value just under a whole star, such as 2.95, into
        // 3. A value of 2.5 becomes 2.
        Integer rate = (int)(rate_float + 0.1);

        // 弹出对话框
        progressDialog = new ProgressDialog(CommentActivity.this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("正在处理······");
        progressDialog.show();

        new AsyncTask<Void, Void, BaseResponse>() {
            @Override
            protected BaseResponse doInBackground(Void... params) {
                // Partner id, description, charge and need_permit come from the model, and the
                // rating comes from the bar.
                Call<BaseResponse> req = ServiceFactory.get(AccountService.class)
                        .addComment(WoyaoooApplication.userId, comment.getPartner_id(),
                                rate, comment.getDescription(),
                                comment.getCharge(),
                                comment.getNeed_permit());
                BaseResponse bir;
                try {
                    Response<BaseResponse> br_response = req.execute();
                    bir = br_response.body();
                } catch (IOException e) {
                    e.printStackTrace();
                    bir = null;
                }
                return bir;
            }

            @Override
            protected void onPostExecute(final BaseResponse bir) {
                // A null response gets the same error alert as a failed delete; the dialog is still
                // dismissed below.
                if (bir != null) {
                    if (bir.isSuccess()) {
                        Intent intent;
                        intent = new Intent();
                        intent.putExtra("changed", true);
                        CommentActivity.this.setResult(666, intent);
                        CommentActivity.this.finish();
                    } else {
                        Common.alert(CommentActivity.this, bir.getMessage());
                    }
                } else {
                    Common.alert(CommentActivity.this, "系统发生错误");
                }
                progressDialog.dismiss();
            }
        }.execute((Void) null);
    }

    // 从服务器取评论数据，renderIt()将数据显示到界面上
    private void loadData() {
        // This only runs in edit mode, after comment.setId, because the request uses
        // comment.getId().
        progressDialog = new ProgressDialog(CommentActivity.this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("正在获取数据······");
        progressDialog.show();

        // 正式进入网络请求
        new AsyncTask<Void, Void, GetCommentResponse>() {
            @Override
            protected GetCommentResponse doInBackground(Void... params) {
                Call<GetCommentResponse> req = ServiceFactory.get(AccountService.class)
                        .getComment(WoyaoooApplication.userId, comment.getId());

                GetCommentResponse response;
                try {
                    Response<GetCommentResponse> rsp = req.execute();
                    response = rsp.body();
                } catch (IOException e) {
                    e.printStackTrace();
                    response = null;
                }
                return response;
            }

            @Override
            protected void onPostExecute(final GetCommentResponse gcr) {
                if (gcr != null) {
                    Comment loaded = gcr.getContent();
                    if (loaded != null) {
                        // The model is replaced only when the response carries content. Otherwise
                        // the fields stay empty and the id from the intent remains.
                        comment = loaded;
                        renderIt();
                        // A successful load that comes with a non-empty message also shows that
                        // message as an alert.
                        if (!gcr.getMessage().equals(""))
                            Common.alert(CommentActivity.this, gcr.getMessage());
                    }
                }
                // The dialog is dismissed on every outcome, including a null response.
                progressDialog.dismiss();
            }
        }.execute((Void) null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent;
            intent = new Intent();
            intent.putExtra("changed", true);
            CommentActivity.this.setResult(RESULT_CANCELED, intent);
            CommentActivity.this.finish();
            // The Back key finishes with RESULT_CANCELED and returns false after finishing, so the
            // key is not passed on to the superclass.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
