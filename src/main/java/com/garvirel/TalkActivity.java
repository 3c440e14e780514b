/*
 * Shows one conversation and lets the user act on it. onCreate reads the id, bid and type extras
 * from the launching intent, and loadTalks fetches the conversation through
 * AccountService.getMessage. render then stores the response in current and cur and rebuilds the
 * partner cards and the message list from them. Sending, reporting, quitting and applying each run
 * one blocking Retrofit call inside an AsyncTask and report back on the UI thread with a snackbar,
 * alert or toast. Applying goes through applyDemand, presentChoice and applyIt, or through
 * DemandNewActivity and onActivityResult when the user has no demand yet. Most actions read cur or
 * current, so they see the objects created at construction until the first load has finished.
 */
package com.garvirel;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.garvirel.core.model.ApplyResponse;
import com.garvirel.core.model.Appointment;
import com.garvirel.core.model.BaseResponse;
import com.garvirel.core.model.Conversation;
import com.garvirel.core.model.DemandSummary;
import com.garvirel.core.model.GetMessageResponse;
import com.garvirel.core.model.GetMyDemandResponse;
import com.garvirel.core.model.PartnerSummary;
import com.garvirel.core.model.Talk;
import com.garvirel.core.service.AccountService;
import com.garvirel.core.service.ChanceService;
import com.garvirel.core.util.CollectionUtil;
import com.garvirel.core.util.Common;
import com.garvirel.core.util.ServiceFactory;
import com.garvirel.core.util.StringUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Response;

public class TalkActivity extends AppCompatActivity {

    private LinearLayout actionArea;
    private EditText content;
    private LinearLayout talkView;
    /**
     * Entry for expressing interest. render shows it only while the conversation status is not
     * "apply" and the conversation has a related demand id above zero.
     */
    private LinearLayout talkApply;
    /**
     * Container that renderPartners clears and refills with one inflated card and one splitter per
     * partner.
     */
    private LinearLayout participants;
    /**
     * Scrolled to the bottom after every full render and after every locally appended message, so
     * the newest entry stays in view.
     */
    private ScrollView chatScroll;
    private Button mgmtButton;
    private Button sendButton;
    /**
     * Message list taken from the last rendered response; showOneTalk and showAppoint append to
     * it, so it has no list until render has run once.
     */
    private List<Talk> talks;
    /**
     * Whole response from the last successful load. applyIt, quit and the quit button read its
     * content for the partner id, related demand id and status.
     */
    GetMessageResponse current= new GetMessageResponse();
    /**
     * One dialog field shared by report, applyIt, loadTalks and sendTalk. Each replaces it before
     * showing, and each onPostExecute dismisses whatever the field holds at that moment.
     */
    ProgressDialog progressDialog;
    /**
     * Filled only when a copy button in a partner's contact dialog is pressed; the clip replaces
     * the primary clipboard contents.
     */
    private ClipboardManager myClipboard;
    private ClipData myClip;

    /**
     * Sent with getMessage and checked in showOneTalk. onCreate overwrites this default with the
     * intent's "type" extra, and getStringExtra returns null when that extra is absent.
     */
    String type="match";
    /**
     * Conversation id from the intent's "id" extra, 0 when the extra is missing; it is passed
     * unchanged to every getMessage call.
     */
    private Integer tid=0;
    /**
     * Value of the intent's "bid" extra, 0 when missing, passed as the last argument of
     * getMessage.
     */
    private Integer bid=0;
    /**
     * Content of current, kept as a separate field so report, quit, sendTalk and renderPartners
     * can read the conversation directly.
     */
    Conversation cur=new Conversation();
    /**
     * Request code for DemandNewActivity; onActivityResult matches it to apply with the newly
     * created demand.
     */
    private Integer ADD_DEMAND_CODE=600;
    /**
     * Request code that onActivityResult answers by reloading the conversation.
     */
    private Integer CONFIRM_RELATION_CODE=1000;

    private HashMap<String,Appointment> appoints=new HashMap<String, Appointment>();
    private String current_appoint_id="0";

    /**
     * Index selected in the demand choice dialog. It stays in the field after the dialog closes,
     * so the next dialog preselects the same position.
     */
    int yourChoice=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Layout and toolbar come first because every findViewById below needs the inflated
        // layout, and the up arrow enabled here is handled by onOptionsItemSelected.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_talk);

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        ab.setDisplayShowHomeEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowCustomEnabled(true);

        chatScroll=(ScrollView)findViewById(R.id.chat_scroll);
        content=(EditText)findViewById(R.id.talk_content);
        actionArea=(LinearLayout)findViewById(R.id.talk_actions);
        participants=(LinearLayout)findViewById(R.id.participants);
        talkApply=(LinearLayout)findViewById(R.id.id_talk_apply);
        
        // Tapping the apply entry starts the flow: applyDemand fetches the user's demands and
        // presentChoice asks which one to offer.
        talkApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyDemand();
            }
        });
        LinearLayout talkQuit=(LinearLayout)findViewById(R.id.id_talk_quit);
        talkQuit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Status "match" means there is no conversation to leave yet, so a plain alert
                // replaces the confirmation dialog. The status comes from current, which holds the
                // last loaded response.
                if(current.getContent().getStatus().equals("match")) {
                    Common.alert(TalkActivity.this, "尚未建立沟通");
                }
                else {
                    // Only the positive button calls quit. The negative button has an empty
                    // handler, so the dialog just closes.
                    new AlertDialog.Builder(TalkActivity.this)
                            .setTitle("不合适？")
                            .setMessage("对方的消息将不再通知")
                            .setIcon(R.drawable.ic_launcher)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    quit();
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {

                                }
                            })
                            .create().show();
                }
            }
        });

        sendButton=(Button)findViewById(R.id.send_talk);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendTalk();
            }
        });


        Button talkReport=(Button)findViewById(R.id.talk_report);
        talkReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The report sends this fixed label as its content; no free text is collected from
                // the user.
                report("对话投诉");
            }
        });


        // The extras must be read before loadTalks, because getMessage is called with tid, type
        // and bid.
        Intent intent=getIntent();

        tid=intent.getIntExtra("id",0);
        bid=intent.getIntExtra("bid", 0);
        type=intent.getStringExtra("type");

        talkView=(LinearLayout)findViewById(R.id.chat_list);

        // Loading runs last, after every listener is attached, so the views are ready when render
        // fills them.
        loadTalks();
    }

    /**
     * Sends a report for the current conversation using cur's id, related demand id and mid, plus
     * the given text. There are three outcomes: no body shows the network-error snackbar, success
     * shows a confirmation snackbar, and failure shows the server's message in an alert.
     */
    private void report(final String content){
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("发送消息······");
        progressDialog.show();
        AsyncTask<Void, Void, BaseResponse> task = new AsyncTask<Void, Void, BaseResponse>() {
            @Override
            protected BaseResponse doInBackground(Void... params) {
                // execute() blocks, which is acceptable only because doInBackground runs off the
                // UI thread. Retrofit's body() is null for non-2xx responses, so HTTP errors also
                // reach the network-error branch.
                Call<BaseResponse> call = ServiceFactory.get(ChanceService.class).report(WoyaoooApplication.userId, cur.getId(), cur.getRelation_demand_id(), cur.getMid(),content);
                try {
                    Response<BaseResponse> response = call.execute();
                    return response.body();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Returning null after an IOException is how onPostExecute tells a transport
                // failure apart from a server-side failure.
                return null;
            }
            @Override
            protected void onPostExecute(final BaseResponse result) {
                progressDialog.dismiss();
                if(result==null) {
                    Common.showSnack(TalkActivity.this, sendButton, "网络错误，请重试");
                }
                else {
                    if(result.isSuccess()){
                        Common.showSnack(TalkActivity.this, sendButton, "收到举报");
                    }
                    else{ Common.alert(TalkActivity.this, result.getMessage());  }
                }
            }
            @Override
            protected void onCancelled() {
            }
        };
        task.execute((Void) null);
    }

    /**
     * Rebuilds the partner area from cur. Removing all views first keeps repeated renders from
     * stacking duplicate cards. When the participant list is empty, the area is simply left
     * cleared.
     */
    private void renderPartners(){
        participants.removeAllViews();
        if(CollectionUtil.notEmpty(cur.getParticipants())) {
            for (final PartnerSummary partner : cur.getParticipants()) {
                LinearLayout item=(LinearLayout)LayoutInflater.from(this).inflate(R.layout.partner_summary_item,null);
                ImageView demand_image=(ImageView)item.findViewById(R.id.partner_demand_image);
                CircleImageView avatar=(CircleImageView)item.findViewById(R.id.partner_avatar);
                TextView title=(TextView)item.findViewById(R.id.partner_title);
                TextView description=(TextView)item.findViewById(R.id.partner_desc);
                TextView displayname=(TextView)item.findViewById(R.id.partner_displayname);
                Button button_call=(Button)item.findViewById(R.id.partner_call);
                Button button_wechat=(Button)item.findViewById(R.id.partner_wechat);
                Button button_email=(Button)item.findViewById(R.id.partner_email);
                Button button_office=(Button)item.findViewById(R.id.partner_office);
                LinearLayout partner_info=(LinearLayout)item.findViewById(R.id.partner_info);

                // A contact button is hidden only when its field equals the empty string; any
                // other value keeps the button, and its click uses that value as is.
                if(partner.getMobile().equals("")){
                    button_call.setVisibility(View.GONE);
                }
                title.setText(partner.getTitle());
                description.setText(partner.getDescription());
                displayname.setText(partner.getDisplayname());
                // The avatar is loaded through Picasso only for a non-empty snailview URL;
                // otherwise the image defined in the layout remains.
                if(StringUtil.notNullOrEmpty(partner.getSnailview())) {
                    Picasso.with(this).load(partner.getSnailview()).into(avatar);
                }
                button_call.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // ACTION_DIAL with a tel: URI opens the dialer with the number filled in
                        // and leaves placing the call to the user.
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:" + partner.getMobile()));
                        startActivity(intent);
                    }
                });
                if(partner.getWechat().equals("")){
                    button_wechat.setVisibility(View.GONE);
                }
                button_wechat.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Shows the partner's WeChat id in a dialog whose only button copies it as
                        // plain text with the label "text".
                        new AlertDialog.Builder(TalkActivity.this)
                                .setTitle("微信号")
                                .setMessage(partner.getWechat())
                                .setIcon(R.drawable.ic_launcher)
                                .setPositiveButton("复制", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        myClipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
                                        myClip = ClipData.newPlainText("text",partner.getWechat());
                                        myClipboard.setPrimaryClip(myClip);
                                    }
                                })
                                .create().show();
                    }
                });
                if(partner.getEmail().equals("")){
                    button_email.setVisibility(View.GONE);
                }
                button_email.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same pattern for the email address: the dialog shows the address and its
                        // button copies it to the clipboard.
                        new AlertDialog.Builder(TalkActivity.this)
                                .setTitle("电子邮件")
                                .setMessage(partner.getEmail())
                                .setIcon(R.drawable.ic_launcher)
                                .setPositiveButton("复制", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        myClipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
                                        myClip = ClipData.newPlainText("text",partner.getEmail());
                                        myClipboard.setPrimaryClip(myClip);
                                    }
                                })
                                .create().show();
                    }
                });
                if(partner.getOffice().equals("")){
                    button_office.setVisibility(View.GONE);
                }
                button_office.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same pattern for the office address, copied on the dialog's button.
                        new AlertDialog.Builder(TalkActivity.this)
                                .setTitle("办公地址")
                                .setMessage(partner.getOffice())
                                .setIcon(R.drawable.ic_launcher)
                                .setPositiveButton("复制", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        myClipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
                                        myClip = ClipData.newPlainText("text",partner.getOffice());
                                        myClipboard.setPrimaryClip(myClip);
                                    }
                                })
                                .create().show();
                    }
                });
                // Tapping the avatar opens PersonViewActivity with the partner's user id under
                // "id".
                avatar.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.putExtra("id",partner.getUser_id());
                        intent.setClass(TalkActivity.this,PersonViewActivity.class);
                        startActivity(intent);
                    }
                });
                partner_info.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A partner's demand can be opened only when its id is positive. With 0 or
                        // less, an alert says the partner's venture is not confirmed yet.
                        if(partner.getDemand_id() >0) {
                            Intent intent = new Intent();
                            intent.putExtra("id", partner.getDemand_id());
                            intent.setClass(TalkActivity.this, ChanceViewActivity.class);
                            startActivity(intent);
                        }
                        else{
                            Common.alert(TalkActivity.this,"合作方事业未确认");
                        }
                    }
                });
                participants.addView(item);

                // A splitter follows every card, including the last one.
                View split=LayoutInflater.from(this).inflate(R.layout.splitter, null);
                participants.addView(split);
            }
        }
    }

    /**
     * Fetches the user's own demands with the flag "false" and passes them to presentChoice. No
     * progress dialog is shown, and a missing body ends the flow with the network-error snackbar.
     */
    private void applyDemand(){
        AsyncTask<Void, Void, GetMyDemandResponse> task = new AsyncTask<Void, Void, GetMyDemandResponse>() {
            @Override
            protected GetMyDemandResponse doInBackground(Void... params) {
                Call<GetMyDemandResponse> call = ServiceFactory.get(AccountService.class).getMyDemand(WoyaoooApplication.userId, "false");
                try {
                    Response<GetMyDemandResponse> response = call.execute();
                    return response.body();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }
            @Override
            protected void onPostExecute(final GetMyDemandResponse result) {
                if(result==null) {
                    Common.showSnack(TalkActivity.this, sendButton, "网络错误，请重试");
                    return;
                }
                presentChoice(result.getContent());
            }
            @Override
            protected void onCancelled() {
            }
        };
        task.execute((Void) null);
    }

    /**
     * Opens DemandNewActivity with from="talk" and is_new=true for a result. onActivityResult
     * reads the created "demand_id" and applies with it at once.
     */
    public void AddDemand(){
        Intent intent=new Intent();
        intent.putExtra("from","talk");
        intent.putExtra("is_new",true);
        intent.setClass(this,DemandNewActivity.class);
        startActivityForResult(intent, ADD_DEMAND_CODE);
    }

    /**
     * With no demands, the user is sent to create one instead of being shown an empty list.
     * Otherwise the titles are added in list order, so the dialog index maps straight back to
     * demands.
     */
    private void presentChoice(final List<DemandSummary> demands){
        if(demands.size()==0){
            AddDemand();
        }
        else {
            ArrayList<String> data = new ArrayList<String>();
            for (int i = 0; i < demands.size(); i++) {
                data.add(demands.get(i).getTitle());
            }
            String[] items = data.toArray(new String[0]);
            AlertDialog.Builder builder = new AlertDialog.Builder(TalkActivity.this);
            builder.setTitle("表达合作意向");
            // The dialog opens with yourChoice preselected, and each tap only updates that field;
            // nothing is sent until the positive button is pressed.
            builder.setSingleChoiceItems(items, yourChoice,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            yourChoice = which;
                        }
                    });
            builder.setPositiveButton("确 定",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // -1 means nothing is selected, and in that case no apply request is
                            // sent; nor for an earlier index past the end of this, shorter list.
                            if(yourChoice!=-1 && yourChoice<demands.size())
                            applyIt(demands.get(yourChoice).getId());
                        }
                    });
            builder.setNegativeButton("取 消",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            builder.show();
        }
    }


    /**
     * Sends the apply request with current's related demand id, the chosen demand id, current's
     * partner id and a final 0. Success shows an alert and reloads, so the apply entry and
     * messages reflect the new state. A failure with a body goes to alertAndCharge, and no body or
     * cancellation shows a failure snackbar.
     */
    private void applyIt(final Integer demand_id){
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("正在邀约沟通···");
        progressDialog.show();
        AsyncTask<Void, Void, ApplyResponse> task = new AsyncTask<Void, Void, ApplyResponse>() {
            @Override
            protected ApplyResponse doInBackground(Void... params) {
                Call<ApplyResponse> call = ServiceFactory.get(ChanceService.class).apply(WoyaoooApplication.userId, current.getContent().getRelation_demand_id(), demand_id, current.getContent().getPartner_id(),0);
                try {
                    Response<ApplyResponse> response = call.execute();
                    return response.body();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }
            @Override
            protected void onPostExecute(final ApplyResponse result) {
                progressDialog.dismiss();
                if(result!=null) {
                    if(result.isSuccess()) {
                        Common.alert(TalkActivity.this,"已经表达了合作意向。");
                        loadTalks();
                    }
                    else
                        alertAndCharge(result);
                }
                else{
                    Common.showSnack(TalkActivity.this,sendButton,"抱歉,处理失败，请重试。");
                }
            }
            @Override
            protected void onCancelled() {
                progressDialog.dismiss();
                Common.showSnack(TalkActivity.this,sendButton,"抱歉,处理失败，请重试。");
            }
        };
        task.execute((Void) null);
    }

    public void renderVerify(){
        Intent intent=new Intent();
        intent.setClass(this,VerifyActivity.class);
        startActivity(intent);
    }
    /**
     * Opens MoneyActivity with the double 100.00 as its "money" extra.
     */
    private void renderMoney(){
        Intent intent=new Intent();
        intent.putExtra("money", 100.00);
        intent.setClass(this,MoneyActivity.class);
        startActivity(intent);
    }
    /**
     * Shows the server's message, then acts on the response's condition once OK is pressed:
     * "charge" opens MoneyActivity, "verify" opens VerifyActivity, and any other value just closes
     * the dialog.
     */
    private void alertAndCharge(final ApplyResponse response){
        new AlertDialog.Builder(this)
                .setTitle("信息")
                .setMessage(response.getMessage())
                .setIcon(R.drawable.ic_launcher)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if(response.getCondition().equals("charge"))
                            renderMoney();
                        if(response.getCondition().equals("verify"))
                            renderVerify();
                    }
                })
                .create().show();
    }
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 666 is acted on. The intent returned with it must carry "demand_id",
        // and a value of 0 means there is nothing to apply.
        if(requestCode==ADD_DEMAND_CODE && resultCode==666){
            Integer id=data.getIntExtra("demand_id",0);
            if(id==0)
                return;
            applyIt(id);
        }

        // Same result code for the relation request, answered by a full reload instead of an
        // apply.
        if(requestCode==CONFIRM_RELATION_CODE && resultCode==666){
            loadTalks();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item finishes the activity, including the up arrow enabled in onCreate.
        finish();
        return true;
    }

    /**
     * Asks the server to leave the conversation identified by cur's mid and current's partner id.
     * Whatever message comes back is shown as a short toast. The activity neither reloads nor
     * closes afterwards.
     */
    private void quit(){
        AsyncTask<Void, Void, BaseResponse> task = new AsyncTask<Void, Void, BaseResponse>() {
            @Override
            protected BaseResponse doInBackground(Void... params) {
                Call<BaseResponse> call = ServiceFactory.get(ChanceService.class).quit(WoyaoooApplication.userId, cur.getMid(),current.getContent().getPartner_id());
                try {
                    Response<BaseResponse> response = call.execute();
                    return response.body();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }
            @Override
            protected void onPostExecute(final BaseResponse result) {
                if(result==null) {
                    Common.showSnack(TalkActivity.this, sendButton, "网络错误，请重试");
                }
                else {
                    Toast.makeText(TalkActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            protected void onCancelled() {
            }
        };
        task.execute((Void) null);
    }
    /**
     * Fetches the conversation for tid, type and bid and hands a non-null body to render. It is
     * called from onCreate, after a successful apply, and after the relation result in
     * onActivityResult.
     */
    private void loadTalks(){
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("拼命加载中······");
        progressDialog.show();
        AsyncTask<Void, Void, GetMessageResponse> task = new AsyncTask<Void, Void, GetMessageResponse>() {
            @Override
            protected GetMessageResponse doInBackground(Void... params) {
                // The user id, conversation id, type and bid are read when the background task
                // runs, not when loadTalks is called.
                Call<GetMessageResponse> call = ServiceFactory.get(AccountService.class).getMessage(WoyaoooApplication.userId, tid, type,bid);
                try {
                    Response<GetMessageResponse> response = call.execute();
                    return response.body();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }
            @Override
            protected void onPostExecute(final GetMessageResponse result) {
                progressDialog.dismiss();
                if(result!=null) {
                    render(result);
                }
                else{
                    Common.showSnack(TalkActivity.this,sendButton,"网络错误，请重试");
                }
            }
            @Override
            protected void onCancelled() {
            }
        };
        task.execute((Void) null);
    }

    private void render(GetMessageResponse result){
        // current and cur are replaced before anything is drawn, so renderPartners, the title and
        // later actions all read the new response.
        current=result;
        cur=result.getContent();
        renderPartners();
        setTitle(cur.getTitle());
        // Example: status "match" with related demand id 12 shows the apply entry. Status "apply"
        // hides it whatever the id, and so does an id of 0.
        if(!(cur.getStatus().equals("apply")) && cur.getRelation_demand_id()>0){
            talkApply.setVisibility(View.VISIBLE);
        }
        else{
            talkApply.setVisibility(View.GONE);
        }
        // The server's list replaces the local one, so messages echoed by showOneTalk are dropped
        // unless the server returns them too.
        talks=cur.getTalks();
        // Clearing first keeps a reload from duplicating messages already on screen.
        talkView.removeAllViews();
        for(final Talk talk:talks) {
            addOneTalk(talk);
        }
        // The posted scroll runs after the new views are laid out; the direct call only scrolls
        // within the current layout.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                chatScroll.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
        chatScroll.fullScroll(ScrollView.FOCUS_DOWN);
    }

    /**
     * Picks one of four layouts. An empty relation type gives a plain message bubble, and any
     * other type gives a clickable info card. Whether the message belongs to the current user,
     * compared with equals on the user id, selects the own or the other layout in both cases.
     */
    private void addOneTalk(final Talk talk) {
        View talkItem=null;
        if(talk.getRelation_type().equals("")) {
            if (talk.getUser_id().equals(WoyaoooApplication.userId)) {
                talkItem = LayoutInflater.from(this).inflate(R.layout.activity_user_talk, null);
            } else {
                talkItem = LayoutInflater.from(this).inflate(R.layout.activity_relation_talk, null);
            }
        }
        else{
            if (talk.getUser_id().equals(WoyaoooApplication.userId)) {
                talkItem = LayoutInflater.from(this).inflate(R.layout.activity_user_info, null);
            } else {
                talkItem = LayoutInflater.from(this).inflate(R.layout.activity_relation_info, null);
            }
            TextView title = (TextView)talkItem.findViewById(R.id.info_title);
            ImageView snailview = (ImageView)talkItem.findViewById(R.id.info_snailview);
            TextView status = (TextView)talkItem.findViewById(R.id.info_hint);
            // The hint line is hidden when the data map has no "hint" or it is empty; the title
            // below follows the same rule.
            if(talk.getData().get("hint")==null || talk.getData().get("hint").equals("")){
                status.setVisibility(View.GONE);
            }
            else
                status.setText(talk.getData().get("hint"));

            if(talk.getData().get("title")==null || talk.getData().get("title").equals("")){
                title.setVisibility(View.GONE);
            }
            else
                title.setText(talk.getData().get("title"));

            // The card image is hidden entirely when no snailview URL is present, instead of
            // keeping the layout's default image.
            if(StringUtil.notNullOrEmpty(talk.getData().get("snailview"))) {
                Picasso.with(this).load(talk.getData().get("snailview")).into(snailview);
            }
            else{
                snailview.setVisibility(View.GONE);
            }
            // The click dispatches on the relation type. Most types open a screen with relation_id
            // under "id"; "relation" uses "mid" instead, and "eperson" and "verify" pass no id.
            // Types not listed here do nothing.
            talkItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(talk.getRelation_type().equals("person")){
                        Intent intent=new Intent();
                        intent.putExtra("id",talk.getRelation_id());
                        intent.setClass(TalkActivity.this,PersonViewActivity.class);
                        startActivity(intent);
                    }
                    else if(talk.getRelation_type().equals("demand")){
                        Intent intent=new Intent();
                        intent.putExtra("id",talk.getRelation_id());
                        intent.setClass(TalkActivity.this,ChanceViewActivity.class);
                        startActivity(intent);
                    }
                    else if(talk.getRelation_type().equals("org")){
                        Intent intent=new Intent();
                        intent.putExtra("id",talk.getRelation_id());
                        intent.setClass(TalkActivity.this,OrgViewActivity.class);
                        startActivity(intent);
                    }
                    else if(talk.getRelation_type().equals("relation")){
                        Intent intent=new Intent();
                        intent.putExtra("mid",talk.getRelation_id());
                        intent.setClass(TalkActivity.this,RelationActivity.class);
                        startActivity(intent);
                    }
                    else if(talk.getRelation_type().equals("pic")){
                        Intent intent=new Intent();
                        intent.putExtra("title",talk.getData().get("hint"));
                        intent.putExtra("link",talk.getData().get("url"));
                        intent.setClass(TalkActivity.this,WebviewActivity.class);
                        startActivity(intent);
                    }
                    else if(talk.getRelation_type().equals("url")){
                        Intent intent=new Intent();
                        intent.putExtra("title",talk.getData().get("hint"));
                        intent.putExtra("link",talk.getData().get("url"));
                        intent.setClass(TalkActivity.this,WebviewActivity.class);
                        startActivity(intent);
                    }
                    else if(talk.getRelation_type().equals("eperson")){
                        Intent intent=new Intent();
                        intent.putExtra("from","chance");
                        intent.setClass(TalkActivity.this,AccountActivity.class);
                        startActivity(intent);
                    }
                    else if(talk.getRelation_type().equals("edemand")){
                        Intent intent=new Intent();
                        intent.putExtra("id",talk.getRelation_id());
                        intent.setClass(TalkActivity.this,DemandNewActivity.class);
                        startActivity(intent);
                    }
                    else if(talk.getRelation_type().equals("eorg")){
                        Intent intent=new Intent();
                        intent.putExtra("id",talk.getRelation_id());
                        intent.setClass(TalkActivity.this,OrgActivity.class);
                        startActivity(intent);
                    }
                    else if(talk.getRelation_type().equals("verify")){
                        Intent intent=new Intent();
                        intent.setClass(TalkActivity.this,VerifyActivity.class);
                        startActivity(intent);
                    }
                }
            });
        }

        // The read label exists only on the current user's own messages. A read value of -1 hides
        // it, 0 shows the unread text, and any other value shows the read text.
        if(talk.getUser_id().equals(WoyaoooApplication.userId)){
            TextView read = (TextView)talkItem.findViewById(R.id.user_read);
            if(talk.getRead()==-1){
                read.setVisibility(View.GONE);
            }
            else if(talk.getRead()==0){
                read.setVisibility(View.VISIBLE);
                read.setText("未读");
            }
            else{
                read.setVisibility(View.VISIBLE);
                read.setText("已读");
            }
        }
        TextView name = (TextView)talkItem.findViewById(R.id.user_name);
        TextView description=(TextView)talkItem.findViewById(R.id.user_description);
        TextView created=(TextView)talkItem.findViewById(R.id.user_date);
        CircleImageView snailview=(CircleImageView)talkItem.findViewById(R.id.user_snailview);
        // The sender id is stored on the view as a string so that one listener can parse it back
        // into the int extra for PersonViewActivity.
        snailview.setTag(talk.getUser_id().toString());
        name.setText(talk.getDisplayname());
        description.setText(talk.getDescription());
        created.setText(talk.getCreated());
        if(StringUtil.notNullOrEmpty(talk.getSnailview()))
            Picasso.with(this).load(talk.getSnailview()).into(snailview);
        snailview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                intent.putExtra("id",Integer.parseInt((String)v.getTag()));
                intent.setClass(TalkActivity.this,PersonViewActivity.class);
                startActivity(intent);
            }
        });
        talkView.addView(talkItem);
    }
    /**
     * Echoes a just-sent message locally instead of reloading the conversation. The timestamp is
     * device local time formatted as yyyy-MM-dd HH:mm:ss, and read is set to 0 unless type is
     * "member". It appends to talks, so render must have run first.
     */
    private void showOneTalk(String desc){
        String time=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()));
        Talk talk=new Talk();
        talk.setCreated(time);
        talk.setUser_id(WoyaoooApplication.userId);
        talk.setDescription(desc);
        talk.setSnailview(WoyaoooApplication.snailview);
        if(!type.equals("member")){
            talk.setRead(0);
        }
        talks.add(talk);
        addOneTalk(talk);

        new Handler().post(new Runnable() {
            @Override
            public void run() {
                chatScroll.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
        chatScroll.fullScroll(ScrollView.FOCUS_DOWN);
    }

    /**
     * Builds a local message for an appointment. Its fields go into the data map, type is set to
     * 2, and relation_id is parsed from the appointment's id string. The message is appended and
     * scrolled into view like showOneTalk.
     */
    private void showAppoint(Appointment appoint){
        String time=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()));
        Map<String,String> data=new HashMap<String, String>();
        data.put("id",appoint.getId());
        data.put("address",appoint.getAddress());
        data.put("contact",appoint.getContact());
        data.put("date",appoint.getDate());
        data.put("time",appoint.getTime());
        data.put("status",appoint.getStatus());
        data.put("mode",appoint.getMode());
        data.put("message",appoint.getMessage());
        data.put("title",appoint.getTitle());

        Talk talk=new Talk();
        talk.setData(data);
        talk.setType(2);
        talk.setRelation_id(Integer.parseInt(appoint.getId()));
        talk.setCreated(time);
        talk.setUser_id(WoyaoooApplication.userId);
        talk.setDescription(appoint.getDescription());
        talk.setSnailview(WoyaoooApplication.snailview);
        talks.add(talk);
        addOneTalk(talk);

        new Handler().post(new Runnable() {
            @Override
            public void run() {
                chatScroll.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
        chatScroll.fullScroll(ScrollView.FOCUS_DOWN);
    }

    /**
     * Whitespace-only input returns before any dialog or request. Non-blank text is sent
     * untrimmed, exactly as typed.
     */
    private void sendTalk(){
        if(content.getText().toString().trim().equals("")){
            return;
        }
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("发送消息······");
        progressDialog.show();
        final String desc=content.getText().toString();
        if(desc.equals(""))
            return;
        AsyncTask<Void, Void, BaseResponse> task = new AsyncTask<Void, Void, BaseResponse>() {
            @Override
            protected BaseResponse doInBackground(Void... params) {
                // Posts the text to the conversation given by cur's id and type, with an empty
                // final argument.
                Call<BaseResponse> call = ServiceFactory.get(AccountService.class).talk(WoyaoooApplication.userId, cur.getId(),cur.getType(),desc,"");
                try {
                    Response<BaseResponse> response = call.execute();
                    return response.body();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }
            @Override
            protected void onPostExecute(final BaseResponse result) {
                progressDialog.dismiss();
                if(result==null) {
                    Common.showSnack(TalkActivity.this, sendButton, "网络错误，请重试");
                }
                else {
                    // On success the text is echoed locally and the field is cleared. Focus is
                    // then requested, and the soft keyboard is asked for 500 ms later from a
                    // Timer.
                    if (result.isSuccess()) {
                        showOneTalk(desc);
                        content.setText("");
                        new Timer().schedule(new TimerTask() {
                            @Override
                            public void run() {
                                InputMethodManager inputManager = (InputMethodManager)content.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                inputManager.showSoftInput(content, 0);
                            }
                        }, 500);
                        content.requestFocus();
                    } else {
                        // On failure the typed text stays in the field, so the user can retry
                        // without retyping it.
                        Common.alert(TalkActivity.this, result.getMessage());
                    }
                }
            }
            @Override
            protected void onCancelled() {
            }
        };
        task.execute((Void) null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only delegates to the superclass; this activity handles no permission results itself.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
