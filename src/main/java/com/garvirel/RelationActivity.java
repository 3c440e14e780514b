/*
 * Shows one cooperation record between the current user and its partners, and lets the user act on
 * it. In edit mode the id and mid from the launching intent are stored on `relation` before
 * `loadData` runs, because every request is built from them. `loadData` fetches the record on a
 * background task, replaces `relation`, and `renderIt` rebuilds the partner rows, comment rows and
 * button states from it. The consult, quit/continue and comment actions each send a request or
 * open another screen, and then call `loadData` again. The `changed` flag is set by a confirmed
 * toggle or a returned comment, and it is handed back to the caller on both exit paths.
 */
package com.garvirel;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.garvirel.core.model.BaseResponse;
import com.garvirel.core.model.CommentSummary;
import com.garvirel.core.model.GetRelationResponse;
import com.garvirel.core.model.PartnerSummary;
import com.garvirel.core.model.Relation;
import com.garvirel.core.model.Talk;
import com.garvirel.core.service.AccountService;
import com.garvirel.core.service.ChanceService;
import com.garvirel.core.util.CollectionUtil;
import com.garvirel.core.util.Common;
import com.garvirel.core.util.ServiceFactory;
import com.garvirel.core.util.StringUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.util.List;

import retrofit2.Call;

public class RelationActivity extends AppCompatActivity {

    /**
     * 是否新增
     */
    Boolean is_new = false;
    /**
     * 是否有变更
     */
    private boolean changed = false;
    /**
     * 当前的记录数据
     */
    Relation relation = new Relation();

    /**
     * 评论区域
     */
    CardView commentArea;

    /**
     * 操作区域
     */
    LinearLayout actionArea;

    /**
     * 当前状态
     */
    LinearLayout statusArea;

    /**
     * 换换伙伴信息
     */
    private LinearLayout partnersInfo;

    /**
     * Tapping this area sends the consult request in `consultIt`.
     */
    LinearLayout consultAction;

    /**
     * 评论信息
     */
    LinearLayout commentsInfo;

    /**
     * 添加评论的按钮
     */
    Button commentBtn;

    /**
     * Relabelled by `renderIt` from the record's status, and hidden when the screen is opened for
     * a new record.
     */
    Button toggleBtn;

    /**
     * Looked up from the system service inside each copy handler, not in `onCreate`.
     */
    private ClipboardManager myClipboard;

    /**
     * Holds the plain-text clip most recently copied from a partner dialog.
     */
    private ClipData myClip;

    /**
     * Request code used both for adding a comment and for opening an existing one.
     * `onActivityResult` reloads only when this code comes back together with result code 666.
     */
    private Integer COMMENT_CODE = 500;

    ProgressDialog progressDialog;

    private LinearLayout talkView;

    private List<Talk> talks;

    /**
     * Set true while `renderIt` rebuilds the views and false again when it finishes.
     */
    private boolean loading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_relation_edit);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Turning on home-as-up shows the up arrow, whose tap arrives in `onOptionsItemSelected`
        // and closes the screen.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowCustomEnabled(true);

        commentArea = (CardView) findViewById(R.id.relation_comments_area);
        actionArea = (LinearLayout) findViewById(R.id.relation_action_area);
        partnersInfo = (LinearLayout) findViewById(R.id.relation_partners);
        consultAction = (LinearLayout) findViewById(R.id.id_summary_consult);
        consultAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                consultIt();
            }
        });

        commentsInfo = (LinearLayout) findViewById(R.id.relation_comments);
        commentBtn = (Button)findViewById(R.id.relation_add_comment);
        commentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts `CommentActivity` to write a new comment. The relation id goes in under
                // the extra name "partner_id", and the outcome returns through `onActivityResult`.
                Intent intent = new Intent();

                intent.setClass(RelationActivity.this, CommentActivity.class);
                intent.putExtra("partner_id", relation.getId());
                intent.putExtra("is_new", true);
                startActivityForResult(intent, COMMENT_CODE);
            }
        });

        Button keepBtn = (Button)findViewById(R.id.relation_forever);
        keepBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the relation id and mid to the shared helper with attribute "status" and
                // value "save". No reload follows here, so the rendered record is not refreshed by
                // this button.
                Common.setRelationAttrFeedback(RelationActivity.this, relation.getId(), relation.getMid(), "status", "save");
            }
        });

        toggleBtn = (Button)findViewById(R.id.relation_delete);
        toggleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens until the user confirms. Only the positive button sets `changed`
                // and calls `toggleIt`, and the flag is set before the request result is known.
                new AlertDialog.Builder(RelationActivity.this).setTitle("信息").setMessage("确定操作吗？").setIcon(R.drawable.ic_launcher)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                changed = true;
                                toggleIt();
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {

                    }
                }).create().show();
            }
        });
        /***********对话列表********/
        talkView = (LinearLayout) findViewById(R.id.chat_list);
        // Without "is_new", the record is identified by the "id" and "mid" extras.
        Intent intent = getIntent();
        is_new = intent.getBooleanExtra("is_new", false);
        if (is_new) {
            // A new record gets status "ongoing" locally and no data is fetched. The comment and
            // toggle buttons are hidden because neither is meaningful before the record exists.
            relation.setStatus("ongoing");
            loading = true;
            loading = false;
            commentBtn.setVisibility(View.GONE);
            toggleBtn.setVisibility(View.GONE);
            setTitle("添加合作");
        } else {
            // Missing extras default to 0, and that value is still sent to the server by
            // `loadData`.
            Integer id = intent.getIntExtra("id", 0);
            Integer mid = intent.getIntExtra("mid", 0);
            relation.setId(id);
            relation.setMid(mid);
            loadData();
        }
    }

    /**
     * Opens `VerifyActivity` with no extras. It is reached when a consult request fails with
     * condition "verify".
     */
    public void renderVerify() {
        Intent intent = new Intent();
        intent.setClass(this, VerifyActivity.class);
        this.startActivity(intent);
    }

    /**
     * Sends a consult request for the current user and relation id, with 0 as the third argument.
     * The blocking Retrofit `execute` runs in `doInBackground`. An `IOException` is printed and
     * turned into a null response, which ends in the retry toast.
     */
    private void consultIt() {
        new AsyncTask<Void, Void, BaseResponse>() {

            @Override
            protected BaseResponse doInBackground(Void... params) {
                ChanceService chanceService = ServiceFactory.get(ChanceService.class);
                Call<BaseResponse> call = chanceService.consult(WoyaoooApplication.userId, relation.getId(), 0);
                BaseResponse response = null;

                try {
                    response = call.execute().body();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                return response;
            }

            @Override
            protected void onPostExecute(final BaseResponse response) {
                if (response != null) {
                    // On success the server message is shown, and confirming it reloads the record
                    // so the new state is rendered.
                    if (response.isSuccess()) {
                        new AlertDialog.Builder(RelationActivity.this).setTitle("信息").setMessage(response.getMessage()).setIcon(R.drawable.ic_launcher)
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        loadData();
                                    }
                                }).create().show();
                    }
                    else {

                        new AlertDialog.Builder(RelationActivity.this).setTitle("信息").setMessage(response.getMessage()).setIcon(R.drawable.ic_launcher)
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {

                                        // The failure condition chooses a follow-up when the user
                                        // confirms. "charge" opens the top-up screen, "verify"
                                        // opens verification, and any other value just closes the
                                        // dialog.
                                        switch (response.getCondition()) {
                                            case "charge":
                                                renderMoney();
                                                break;
                                            case "verify":
                                                renderVerify();
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {

                                    }
                                }).create().show();
                    }
                } else {
                    Toast.makeText(RelationActivity.this, "抱歉,处理失败，请重试。", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            protected void onCancelled() {
                progressDialog.dismiss();
            }
        }.execute((Void) null);
    }

    /**
     * Opens `MoneyActivity` with a fixed amount of 100.0 under the "money" extra, whatever the
     * server reported.
     */
    private void renderMoney() {
        Intent intent = new Intent();
        /**
         * 需要充值的数量
         */
        intent.putExtra("money",  100.0);
        intent.setClass(this, MoneyActivity.class);
        startActivity(intent);
    }

    /**
     * Flips the record between quit and active on the server. On success, confirming the dialog
     * reloads the record, so the button label follows the status the server now returns. A failed
     * request shows the server message, and a null response shows a generic alert.
     */
    public void toggleIt() {
        new AsyncTask<Void, Void, BaseResponse>() {

            @Override
            protected BaseResponse doInBackground(Void... params) {
                AccountService accountService = ServiceFactory.get(AccountService.class);
                Call<BaseResponse> call;

                // The current status picks the call. For example, "quit" sends `cancelquit`, while
                // "ongoing" or any other value sends `quit`. Both calls carry the user id,
                // relation id and mid. The status must be non-null here.
                if (relation.getStatus().equals("quit")) {
                    call = accountService.cancelquit(WoyaoooApplication.userId, relation.getId(), relation.getMid());
                } else {
                    call = accountService.quit(WoyaoooApplication.userId, relation.getId(), relation.getMid());
                }

                BaseResponse response = null;

                try {

                    response = call.execute().body();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                return response;
            }

            @Override
            protected void onPostExecute(final BaseResponse response) {
                if (response != null) {
                    if (response.isSuccess()) {
                        new AlertDialog.Builder(RelationActivity.this).setTitle("信息").setMessage(response.getMessage()).setIcon(R.drawable.ic_launcher)
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        loadData();
                                    }
                                }).create().show();
                    }
                    else {
                        Common.alert(RelationActivity.this, response.getMessage());
                    }
                } else {
                    Common.alert(RelationActivity.this, "处理失败。");
                }
            }

            @Override
            protected void onCancelled() {

            }
        }.execute((Void) null);
    }


    /**
     * Clears the partner container and rebuilds it, adding one inflated row plus one splitter per
     * partner, so a splitter also follows the last row. An empty or missing partner list leaves
     * the container empty.
     */
    private void renderPartners() {
        partnersInfo.removeAllViews();
        if (CollectionUtil.notEmpty(relation.getPartners())) {
            for (final PartnerSummary partner : relation.getPartners()) {
                // The row is inflated without a parent and attached later by `addView`.
                final LinearLayout partnerItem = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.partner_summary_item, null);
                ImageView demand_image = (ImageView) partnerItem.findViewById(R.id.partner_demand_image);
                CircleImageView avatar = (CircleImageView)partnerItem.findViewById(R.id.partner_avatar);
                TextView title = (TextView)partnerItem.findViewById(R.id.partner_title);
                TextView desc = (TextView)partnerItem.findViewById(R.id.partner_desc);
                TextView displayname = (TextView)partnerItem.findViewById(R.id.partner_displayname);
                Button call = (Button)partnerItem.findViewById(R.id.partner_call);
                Button wechat = (Button)partnerItem.findViewById(R.id.partner_wechat);
                Button email = (Button)partnerItem.findViewById(R.id.partner_email);
                Button office = (Button)partnerItem.findViewById(R.id.partner_office);
                LinearLayout partner_info = (LinearLayout)partnerItem.findViewById(R.id.partner_info);

                // Each contact button is hidden when its field is the empty string. The mobile,
                // wechat, email and office values must be non-null, because `equals` is called on
                // them.
                if (partner.getMobile().equals("")) {
                    call.setVisibility(View.GONE);
                }

                title.setText(partner.getTitle());
                desc.setText(partner.getDescription());
                displayname.setText(partner.getDisplayname());

                // The avatar is loaded by Picasso only when a thumbnail URL is present; otherwise
                // the layout's default image stays.
                if (StringUtil.notNullOrEmpty(partner.getSnailview())) {
                    Picasso.with(this)
                            .load(partner.getSnailview())
                            .into(avatar);
                }

                // `ACTION_DIAL` opens the dialer with "tel:" plus the mobile number filled in; the
                // user still places the call.
                call.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:" + partner.getMobile()));
                        RelationActivity.this.startActivity(intent);
                    }
                });

                if (partner.getWechat().equals("")) {
                    wechat.setVisibility(View.GONE);
                }
                wechat.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Shows the WeChat id in a dialog. Its single "copy" button puts the id on
                        // the clipboard as plain text labelled "text".
                        new AlertDialog.Builder(RelationActivity.this).setTitle("微信号").setMessage(partner.getWechat()).setIcon(R.drawable.ic_launcher)
                                .setPositiveButton("复制", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        myClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                                        myClip = ClipData.newPlainText("text", partner.getWechat());
                                        myClipboard.setPrimaryClip(myClip);
                                    }
                                }).create().show();

                    }
                });

                if (partner.getEmail().equals("")) {
                    email.setVisibility(View.GONE);
                }
                // Same show-then-copy pattern as WeChat, applied to the email address.
                email.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new AlertDialog.Builder(RelationActivity.this).setTitle("电子邮件").setMessage(partner.getEmail()).setIcon(R.drawable.ic_launcher)
                                .setPositiveButton("复制", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        myClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                                        myClip = ClipData.newPlainText("text", partner.getEmail());
                                        myClipboard.setPrimaryClip(myClip);
                                    }
                                }).create().show();

                    }
                });

                if (partner.getOffice().equals("")) {
                    office.setVisibility(View.GONE);
                }
                // Same show-then-copy pattern, applied to the office address.
                office.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new AlertDialog.Builder(RelationActivity.this).setTitle("办公地址").setMessage(partner.getOffice()).setIcon(R.drawable.ic_launcher)
                                .setPositiveButton("复制", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {

                                        myClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                                        myClip = ClipData.newPlainText("text", partner.getOffice());
                                        myClipboard.setPrimaryClip(myClip);
                                    }
                                }).create().show();
                    }
                });

                // Tapping the avatar opens the partner's profile in `PersonViewActivity`, keyed by
                // the partner's user id.
                avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.putExtra("id", partner.getUser_id());
                        intent.setClass(RelationActivity.this, PersonViewActivity.class);
                        startActivity(intent);
                    }
                });

                partner_info.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only a positive demand id opens `ChanceViewActivity`. An id of 0 or
                        // below shows an alert that the partner's business is not yet confirmed.
                        if (partner.getDemand_id() > 0) {
                            Intent intent = new Intent();
                            intent.putExtra("id", partner.getDemand_id());
                            intent.setClass(RelationActivity.this, ChanceViewActivity.class);
                            startActivity(intent);
                        } else {
                            Common.alert(RelationActivity.this, "合作方事业未确认");
                        }
                    }
                });

                partnersInfo.addView(partnerItem);
                // 添加splitter
                View splitterLayout = LayoutInflater.from(this).inflate(R.layout.splitter, null);
                partnersInfo.addView(splitterLayout);
            }
        }
    }

    /**
     * Redraws the whole screen from `relation`: the title from the caption, the partner rows, the
     * toggle label, the comment rows and the comment button state. It is called only after a
     * successful load.
     */
    private void renderIt() {

        loading = true;
        setTitle(relation.getCaption());
        renderPartners();
        // A status of "quit" offers to continue the cooperation; any other status offers to end
        // it.
        if (relation.getStatus().equals("quit")) {
            toggleBtn.setText("继续合作");
        } else {
            toggleBtn.setText("结束合作");
        }
        commentsInfo.removeAllViews();

        // With comments present, a summary row with the count comes first. For example, 3 comments
        // give "评论：3". Each comment then gets its own row and a splitter. With no comments, the
        // container is left empty.
        if (CollectionUtil.notEmpty(relation.getComments())) {
            final LinearLayout summaryItem = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.summary_item, null);
            TextView summary = (TextView)summaryItem.findViewById(R.id.summary_text);

            summary.setText("评论：" + relation.getComments().size());

            commentsInfo.addView(summaryItem);
            for (final CommentSummary comment : relation.getComments()) {
                final LinearLayout commentItem = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.comment_item, null);
                TextView title = (TextView)commentItem.findViewById(R.id.comment_title);
                TextView rate = (TextView)commentItem.findViewById(R.id.comment_rate);
                TextView description = (TextView)commentItem.findViewById(R.id.id_comment_description);

                title.setText(comment.getTitle());
                description.setText(comment.getDescription());
                String star = "";

                // The rating becomes a repeated star string. For example, a rate of 4 gives
                // "★★★★", and a rate of 0 or less gives an empty label.
                for (int i = 0; i < comment.getRate(); i++) {
                    star += "★";
                }

                rate.setText(star);
                // Opens the existing comment by id with "is_new" false under the same request
                // code, so returning from an edit also triggers a reload.
                commentItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.putExtra("id", comment.getId());
                        intent.putExtra("is_new", false);

                        intent.setClass(RelationActivity.this, CommentActivity.class);
                        startActivityForResult(intent, COMMENT_CODE);
                    }
                });
                commentsInfo.addView(commentItem);
                // 添加splitter
                View splitterLayout = LayoutInflater.from(this).inflate(R.layout.splitter, null);
                commentsInfo.addView(splitterLayout);
            }
        }

        // The server's commentable flag decides whether new comments can be added. The button
        // stays visible either way and is only enabled or disabled.
        if (relation.getCommentable()) {
            commentBtn.setEnabled(true);
        }
        else {
            commentBtn.setEnabled(false);
        }
        loading = false;
    }

    /**
     * Every menu item, including the up arrow, is handled the same way, without checking the item
     * id. The screen finishes with result code 666 and the `changed` extra.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent = new Intent();
        intent.putExtra("changed", changed);
        setResult(666, intent);
        finish();
        return true;
    }

    /**
     * Fetches the record by the current relation id and mid on a background task. A network
     * failure or a null body ends silently, with nothing rendered and no message.
     */
    private void loadData() {
        new AsyncTask<Void, Void, GetRelationResponse>() {

            @Override
            protected GetRelationResponse doInBackground(Void... params) {
                AccountService accountService = ServiceFactory.get(AccountService.class);

                Call<GetRelationResponse> call;

                call = accountService.getRelation(WoyaoooApplication.userId, relation.getId(), relation.getMid());

                GetRelationResponse response = null;

                try {
                    response = call.execute().body();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return response;
            }

            @Override
            protected void onPostExecute(final GetRelationResponse response) {
                if (response != null) {
                    Relation content = response.getContent();
                    if (content != null) {
                        // The record is replaced whenever content is present, even when the
                        // response reports failure. In that case the alert shows the server
                        // message and the old views stay on screen with the new data behind them.
                        relation = content;
                        if (response.isSuccess()) {
                            renderIt();
                        }
                        else {
                            Common.alert(RelationActivity.this, response.getMessage());
                        }
                    }
                }
            }
        }.execute((Void) null);
    }

    /**
     * Only the comment request code combined with result code 666 counts as a change. That pair
     * sets `changed` and reloads the record; any other result, such as a cancel, is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == COMMENT_CODE && resultCode == 666) {
            changed = true;
            loadData();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key finishes with `RESULT_CANCELED` but still carries the `changed` extra, so
        // the caller can see that a change happened even on this path. Other keys go to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.putExtra("changed", changed);
            setResult(RESULT_CANCELED, intent);
            finish();
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }
}
