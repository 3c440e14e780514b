/*
 * Shows one chance loaded from ChanceService by the id and partner id in the launching intent,
 * fills several LinearLayout sections (main media and attributes, organization, manager, updates,
 * agreements with their comments), and wires buttons to mark, apply, consult, talk, report and
 * refer. Each network call runs in an AsyncTask: doInBackground executes a Retrofit Call
 * synchronously and yields null on an IOException or an empty body, and onPostExecute reacts on
 * the UI thread. The chance field is the shared state: renderChance sets it, a failed load sets it
 * to null, and the button handlers return early on null. Login state comes from application-wide
 * static fields, and a user who is not logged in is sent to RegisterActivity instead. The changed
 * flag, set by apply and mark, is handed back to the caller when the screen closes.
 */
package com.garvirel;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.ContentFrameLayout;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.garvirel.core.model.Agreement;
import com.garvirel.core.model.ApplyResponse;
import com.garvirel.core.model.BaseResponse;
import com.garvirel.core.model.Chance;
import com.garvirel.core.model.CommentSummary;
import com.garvirel.core.model.DemandSummary;
import com.garvirel.core.model.GetMyDemandResponse;
import com.garvirel.core.model.GetNextChanceResponse;
import com.garvirel.core.model.InterestSummary;
import com.garvirel.core.model.MediaSummary;
import com.garvirel.core.model.PersonAttr;
import com.garvirel.core.service.AccountService;
import com.garvirel.core.service.ChanceService;
import com.garvirel.core.util.CollectionUtil;
import com.garvirel.core.util.Common;
import com.garvirel.core.util.ServiceFactory;
import com.garvirel.core.util.StringUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class ChanceViewActivity extends AppCompatActivity {
    private ImageView mainImageView;
    private LinearLayout demandPic;
    private LinearLayout demandInfo;
    private LinearLayout pics;
    private LinearLayout orgInfo;
    private LinearLayout managerInfo;
    private LinearLayout agreementsInfo;
    private LinearLayout updatesInfo;
    /**
     * Spinner shared by getChance, report and presentDemandChoice. Each of these replaces the
     * reference with a new dialog, so later callbacks dismiss whichever instance the field holds
     * at that moment.
     */
    ProgressDialog progressDialog;
    private ImageView applyImageView;
    private ImageView markImageView;
    private TextView fulltitle;
    Button messageBtn;

    /**
     * Index into the five report reasons. It starts at 0, so confirming without tapping reports
     * the first reason, and the field outlives each dialog, so the last choice is preselected the
     * next time.
     */
    int yourReportChoice = 0;
    /**
     * Sent with the next getChance request and reset to an empty string once that request's Call
     * has been built.
     */
    String rid = "";
    CardView applyBtn;
    TextView applyText;
    private LinearLayoutCompat chanceView;
    private ScrollView mainScrollView;
    LinearLayout goutongBtn;

    /**
     * Id of the chance asked for. renderChance overwrites it with the id of the chance actually
     * shown, and a failed load resets it to 0.
     */
    Integer lastBid = 0;
    /**
     * Partner id taken from the "pid" intent extra and passed to getChance.
     */
    Integer partner_id = 0;
    /**
     * Starts as an empty Chance, is replaced by renderChance, and becomes null when loading fails;
     * handlers that read it check for null first.
     */
    private Chance chance = new Chance();
    /**
     * Set to true by applyIt and markIt before their requests, whatever the outcome, and returned
     * as the "changed" extra by onKeyDown and onOptionsItemSelected.
     */
    private Boolean changed = false;

    /**
     * Request codes for startActivityForResult; they must stay distinct so onActivityResult can
     * tell the launched screens apart.
     */
    private Integer COMPLETE_ACCOUNT_CODE = 10;
    private Integer ADD_DEMAND_CODE = 20;
    private Integer COMPLETE_VEFIFY_CODE = 60;
    private Integer MYREGISTER_CODE = 4000;
    private Integer REFER_CODE = 917;

    /**
     * Used only by the copy button in displayReferContent.
     */
    private ClipboardManager myClipboard;
    private ClipData myClip;
    private Button shareBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All views looked up below belong to this layout, so it must be set before any
        // findViewById call.
        setContentView(R.layout.chance_view_chance);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Not null here, because the toolbar was just installed as the support action bar; the
        // home-as-up arrow then arrives in onOptionsItemSelected.
        ActionBar ab = getSupportActionBar();
        ab.setDisplayShowHomeEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowCustomEnabled(true);

        chanceView = (LinearLayoutCompat) findViewById(R.id.main_detail);

        fulltitle = (TextView)findViewById(R.id.id_fulltitle);

        messageBtn = (Button)findViewById(R.id.chance_msg);
        markImageView = (ImageView)findViewById(R.id.id_chance_mark_image);
        applyImageView = (ImageView)findViewById(R.id.id_chance_apply_image);

        // Marking is delegated to markIt, which handles the login check and the server round trip.
        CardView markBtn = (CardView) findViewById(R.id.id_chance_mark);
        markBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                markIt();
            }
        });

        // Consulting is delegated to consultIt, which has the same login gate as the other
        // actions.
        LinearLayout consultBtn = (LinearLayout) findViewById(R.id.id_chance_consult);
        consultBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                consultIt();
            }
        });

        demandPic = (LinearLayout) findViewById(R.id.demand_pic);
        demandInfo = (LinearLayout) findViewById(R.id.demand_info);
        pics = (LinearLayout) findViewById(R.id.pics);
        applyText = (TextView) findViewById(R.id.id_apply_text);
        orgInfo = (LinearLayout) findViewById(R.id.org_info);
        agreementsInfo = (LinearLayout) findViewById(R.id.agreements_info);
        updatesInfo = (LinearLayout) findViewById(R.id.updates_info);
        managerInfo = (LinearLayout) findViewById(R.id.manager_info);

        // Both this button and the refer row further down call referIt, so the two entry points
        // behave the same.
        shareBtn = (Button)findViewById(R.id.chance_share);
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                referIt();
            }
        });

        goutongBtn = (LinearLayout)findViewById(R.id.id_chance_talk);
        goutongBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads the login fields from SharedPreferences first, so that a login, account
                // change or new entry made on another screen is seen here before the checks below.
                loadUserBasic();
                // A chance that failed to load leaves nothing to talk about.
                if (chance == null) return;
                // Gates are checked in order: not logged in goes to registration, an empty display
                // name goes to CompleteAccount, a demand_id of 0 goes to AddDemand, and only a
                // user who passes all three reaches TalkActivity.
                if (WoyaoooApplication.hasLogin == false) {
                    Intent intent = new Intent();
                    intent.setClass(ChanceViewActivity.this, RegisterActivity.class);
                    startActivityForResult(intent, MYREGISTER_CODE);
                } else {
                    if (WoyaoooApplication.displayname.equals("")) {
                        CompleteAccount();
                    } else {
                        if (WoyaoooApplication.demand_id == 0) {
                            AddDemand();
                        } else {
                            // TalkActivity gets the chance's partner id as "id" and the chance id
                            // as "bid", tagged as a "match" talk started from "main".
                            Intent it = new Intent();
                            it.putExtra("from", "main");
                            it.putExtra("id", chance.getPid());
                            it.putExtra("bid", chance.getId());
                            it.putExtra("type", "match");
                            it.setClass(ChanceViewActivity.this, TalkActivity.class);
                            startActivity(it);
                        }
                    }
                }
            }
        });

        // Apply splits three ways: a status of "apply" means the user has already applied, so
        // RelationActivity opens for the partner with mid 0; an object_status of "apply" applies
        // straight away with demand id 0; anything else first asks which of the user's demands to
        // send.
        applyBtn = (CardView) findViewById(R.id.id_apply);
        applyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chance == null) return;
                if (WoyaoooApplication.hasLogin == false) {
                    Intent intent = new Intent();
                    intent.setClass(ChanceViewActivity.this, RegisterActivity.class);
                    startActivityForResult(intent, MYREGISTER_CODE);
                }
                else {

                    // Status and object_status must be non-null, since equals is called on them.
                    if (chance.getStatus().equals("apply")) {
                        Intent intent = new Intent();
                        intent.putExtra("mid", 0);
                        intent.putExtra("id", chance.getPid());
                        intent.setClass(ChanceViewActivity.this, RelationActivity.class);
                        startActivity(intent);
                    } else {
                        if (chance.getObject_status().equals("apply")) {
                            applyIt(0);
                        } else {
                            presentDemandChoice();
                        }
                    }
                }
            }
        });


        // Reporting needs a login; a logged-in user picks one of five fixed reasons and the text
        // of that reason is sent.
        LinearLayout reportBtn = (LinearLayout) findViewById(R.id.id_chance_report);
        reportBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (WoyaoooApplication.hasLogin == false) {
                    Intent intent = new Intent();
                    intent.setClass(ChanceViewActivity.this, RegisterActivity.class);
                    startActivityForResult(intent, MYREGISTER_CODE);
                } else {

                    // Final so that the positive-button listener can index into it once the dialog
                    // is confirmed.
                    final String[] items = new String[]{"虚假信息", "信息有误", "分类错误", "信息过时", "其它"};
                    AlertDialog.Builder builder = new AlertDialog.Builder(ChanceViewActivity.this);
                    builder.setTitle("举报");
                    for (String t : items) {
                        builder.setSingleChoiceItems(items, yourReportChoice,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The tapped index is stored in the field, where the
                                        // positive button reads it.
                                        yourReportChoice = which;
                                    }
                                });
                    }
                    builder.setPositiveButton("确 定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Sends the reason's text, not its index, to report.
                            report(items[yourReportChoice]);
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    builder.show();
                }
            }
        });


        // Second entry point to referIt, alongside the share button.
        LinearLayout referBtn = (LinearLayout) findViewById(R.id. id_detail_refer);
        referBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                referIt();
            }
        });

        mainScrollView = (ScrollView) findViewById(R.id.mainScollView);

        TextView slogan = (TextView) findViewById(R.id.slogan);
        // Appends the current app version, as returned by Common.getCurrentVersion, to the slogan
        // text.
        slogan.setText(slogan.getText() + " " + Common.getCurrentVersion(this));

        Intent intent = getIntent();
        // Both ids default to 0 when the extra is absent, and both are passed to getChance as they
        // are.
        lastBid = intent.getIntExtra("id", 0);
        partner_id = intent.getIntExtra("pid", 0);
        String from = intent.getStringExtra("from");
        // Starts the asynchronous load. Nothing is rendered until its callback runs, and until
        // then chance is still the empty Chance created at field initialisation.
        getChance(lastBid, partner_id);
    }

    /**
     * Copies the saved login state into the application-wide static fields. The defaults (false,
     * 0, empty string) make missing preferences read as logged out with no entry.
     */
    private void loadUserBasic() {
        SharedPreferences settings = getApplication().getSharedPreferences("login", MODE_PRIVATE);
        try {
            WoyaoooApplication.hasLogin = settings.getBoolean("logged", false);
            WoyaoooApplication.userId = settings.getInt("userId", 0);
            WoyaoooApplication.displayname = settings.getString("displayname", "");
            WoyaoooApplication.location = settings.getString("location", "");
            WoyaoooApplication.title = settings.getString("title", "");
            WoyaoooApplication.snailview = settings.getString("snailview", "");
            WoyaoooApplication.demand_id = settings.getInt("demand_id", 0);
        } catch (Exception ex) {
        }
    }

    /**
     * Passes the title, a summary description, the chance id and a compressed JPEG of the main
     * image to the refer screen. It requires a rendered chance, because mainImageView is only set
     * in displayDemand; after a failed load (chance null) it does nothing.
     */
    private void referIt() {
        if (chance == null) return;
        if (WoyaoooApplication.hasLogin == false) {
            Intent intent = new Intent();
            intent.setClass(ChanceViewActivity.this, RegisterActivity.class);
            startActivityForResult(intent, MYREGISTER_CODE);
        } else {

            Intent intent = new Intent();
            intent.setClass(this, ReferActivity.class);
            intent.putExtra("title", chance.getTitle());
            // The manager must be non-null. The description joins resourcex, role, location and
            // display name, separated by a newline and a space.
            PersonAttr manager = chance.getManager();
            intent.putExtra("description", chance.getResourcex() + "\n " + manager.getRole() + "\n " + manager.getLocation() + "\n " + manager.getDisplayname());
            intent.putExtra("id", chance.getId());
            // The snapshot is copied with createBitmap while the drawing cache is still enabled,
            // because disabling the cache discards the cached bitmap.
            mainImageView.setDrawingCacheEnabled(true);
            Bitmap bm = Bitmap.createBitmap(mainImageView.getDrawingCache());
            mainImageView.setDrawingCacheEnabled(false);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // A first pass at quality 100 only measures the size; the loop below compresses again
            // only when that result is too big.
            bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);

            int quality = 90;
            // Integer KB comparison: output continues while it is 33,792 bytes or more. Example:
            // 80 KB at 100 leads to another pass at 90; if that gives 30 KB the loop stops.
            // Quality steps 90, 80 … 0, so at most ten extra passes are made, and after the pass
            // at 0 quality reaches -10 and the loop ends whatever the size.
            while (baos.toByteArray().length / 1024 > 32 && quality >= 0) //  循环判断压缩后图片是否超过限制的大小，如果超过就继续压缩
            {
                // The stream is cleared before each pass so that only the latest compression is
                // kept.
                baos.reset();
                bm.compress(Bitmap.CompressFormat.JPEG, quality, baos);
                quality -= 10;
            }
            intent.putExtra("photo_bmp", baos.toByteArray());
            // Started for a result under REFER_CODE.
            startActivityForResult(intent, REFER_CODE);
        }

    }

    /**
     * Sends the user id, the chance id, the partner id, the mid and the chosen reason text. The
     * guard below keeps the background thread from reading a null chance.
     */
    private void report(final String content) {
        if (chance == null) return;

        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("发送消息······");
        progressDialog.show();

        new AsyncTask<Void, Void, BaseResponse>() {
            @Override
            protected BaseResponse doInBackground(Void... params) {
                ChanceService sservice = ServiceFactory.get(ChanceService.class);
                Call<BaseResponse> call = sservice.report(WoyaoooApplication.userId, chance.getId(), chance.getPid(), chance.getMid(), content);
                BaseResponse resp = null;

                try {
                    Response<BaseResponse> data = call.execute();
                    // Retrofit gives a null body for non-2xx responses, so a null resp covers HTTP
                    // errors as well as IOExceptions.
                    resp = data.body();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return resp;
            }

            @Override
            protected void onPostExecute(BaseResponse resp) {
                progressDialog.dismiss();
                // Null means no usable reply and gets a retry snack. A successful reply gets a
                // confirmation snack, and a failed one shows the server's message in an alert.
                if (resp == null) {
                    Common.showSnack(ChanceViewActivity.this, fulltitle, "网络错误，请重试");
                } else {
                    if (resp.isSuccess()) {
                        Common.showSnack(ChanceViewActivity.this, fulltitle, "收到举报");
                    } else {
                        Common.alert(ChanceViewActivity.this, resp.getMessage());
                    }
                }
            }

            @Override
            protected void onCancelled() {
            }
        }.execute((Void) null);
    }

    /**
     * Sets the window's alpha. Exactly 1 removes FLAG_DIM_BEHIND, and any other value, for example
     * 0.5f, adds it, so anything below full opacity also dims what lies behind the window.
     */
    public static void setBackgroundAlpha(Activity activity, float bgAlpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha; // 0.0-1.0
        if (bgAlpha == 1) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        activity.getWindow().setAttributes(lp);
    }

    /**
     * Opens DemandNewActivity for a new entry, tagged as coming from this screen; its result comes
     * back under ADD_DEMAND_CODE.
     */
    public void AddDemand() {
        Intent intent = new Intent();
        intent.putExtra("from", "chance");
        intent.putExtra("is_new", true);
        intent.setClass(this, DemandNewActivity.class);
        startActivityForResult(intent, ADD_DEMAND_CODE);
    }

    /**
     * Opens AccountActivity, tagged as coming from this screen, so the user can fill in account
     * details; the result comes back under COMPLETE_ACCOUNT_CODE.
     */
    public void CompleteAccount() {
        Intent intent = new Intent();
        intent.putExtra("from", "chance");
        intent.setClass(this, AccountActivity.class);
        startActivityForResult(intent, COMPLETE_ACCOUNT_CODE);
    }

    /**
     * Only shows an alert; it opens no editor.
     */
    public void EditDemand() {
        Common.alert(this, "请完善事业信息，再邀约合作");
    }

    /**
     * Opens VerifyActivity for a result under COMPLETE_VEFIFY_CODE.
     */
    public void renderVerify() {
        Intent intent = new Intent();
        intent.setClass(this, VerifyActivity.class);
        startActivityForResult(intent, COMPLETE_VEFIFY_CODE);
    }

    private void displayReferContent() {
        // The share link carries the chance id in its path and the current user's id as the rid
        // query parameter, so chance must be non-null here.
        String copyStr = "Http://www.sharing.example/b/" + chance.getId() + "?rid=" + WoyaoooApplication.userId;
        AlertDialog alertDialog = new AlertDialog.Builder(ChanceViewActivity.this)
                .setTitle("分享").setMessage(copyStr)
                .setIcon(R.drawable.ic_launcher)
                .setPositiveButton("复制", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // On the positive button the link is put on the clipboard as plain text
                        // labelled "text"; the dialog has no other button.
                        myClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        myClip = ClipData.newPlainText("text", copyStr);
                        myClipboard.setPrimaryClip(myClip);
                    }

                }).create();

        alertDialog.show();
    }

    /**
     * Opens MoneyActivity with a fixed amount of 100.00 in the double extra "money"; it is not
     * started for a result.
     */
    private void renderMoney() {
        Intent intent = new Intent();
        double amount = 100.00;
        intent.putExtra("money", amount);
        intent.setClass(this, MoneyActivity.class);
        startActivity(intent);
    }

    /**
     * Loads one chance and either renders it or shows why it failed. Only a successful reply with
     * non-null content renders; every other path ends by resetting lastBid and nulling chance.
     */
    private void getChance(final Integer bid, final Integer partner_id) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("加载信息···");
        progressDialog.show();

        new AsyncTask<Void, Void, GetNextChanceResponse>() {
            @Override
            protected GetNextChanceResponse doInBackground(Void... params) {

                ChanceService cservice = ServiceFactory.get(ChanceService.class);
                // The request carries the user id, the requested chance id, rid and the partner
                // id.
                Call<GetNextChanceResponse> call = cservice.getChance(WoyaoooApplication.userId, bid, rid, partner_id);

                // Clearing rid after the Call was built does not affect this request, which
                // already holds the value, but the next getChance sends an empty rid.
                rid = "";
                GetNextChanceResponse resp = null;

                try {
                    Response<GetNextChanceResponse> data = call.execute();
                    resp = data.body();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                return resp;
            }

            @Override
            protected void onPostExecute(final GetNextChanceResponse resp) {

                if (resp != null) {
                    if (resp.isSuccess()) {

                        // This local shadows the field; renderChance is what assigns the field.
                        Chance chance = resp.getContent();
                        // A non-empty message is shown even on success, next to the rendered
                        // chance; the message must be non-null.
                        if (!resp.getMessage().equals("")) {
                            Common.alert(ChanceViewActivity.this, resp.getMessage());
                        }

                        if (chance != null) {
                            // Returns right after rendering so that the failure cleanup below does
                            // not null the chance that was just shown.
                            renderChance(chance);
                            progressDialog.dismiss();
                            return;

                        }
                        Common.showSnack(ChanceViewActivity.this, fulltitle, "没有成功获取新机会！");
                    } else {
                        // On a failed reply the condition string is shown as the snack text.
                        Common.showSnack(ChanceViewActivity.this, fulltitle, resp.getCondition());
                    }
                } else {

                    Common.showSnack(ChanceViewActivity.this, fulltitle, "请检查网络后重试！");
                }
                // Example: a successful reply whose content is null shows the no-chance snack,
                // sets lastBid to 0 and chance to null, so every guarded button then does nothing.
                lastBid = 0;
                progressDialog.dismiss();
                chance = null;
            }

            @Override
            protected void onCancelled() {
                progressDialog.dismiss();

                Common.showSnack(ChanceViewActivity.this, fulltitle, "没有成功获取新机会！");
            }
        }.execute((Void) null);
    }

    /**
     * Index of the selected row in the demand dialog. It starts at 0 and persists between
     * openings; -1 is treated as no choice.
     */
    private Integer demandChoice = 0;

    /**
     * Fetches the user's demands with the flag "false". An empty list offers only to add one;
     * otherwise the list lets the user pick a demand to apply with, or add a new one.
     */
    private void presentDemandChoice() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("正在处理···");
        progressDialog.show();

        new AsyncTask<Void, Void, GetMyDemandResponse>() {
            @Override
            protected GetMyDemandResponse doInBackground(Void... params) {

                AccountService accountService = ServiceFactory.get(AccountService.class);
                Call<GetMyDemandResponse> call = accountService.getMyDemand(WoyaoooApplication.userId, "false");

                GetMyDemandResponse resp = null;

                try {
                    Response<GetMyDemandResponse> data = call.execute();
                    resp = data.body();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                return resp;
            }

            @Override
            protected void onPostExecute(final GetMyDemandResponse resp) {
                progressDialog.dismiss();

                if (resp == null) {
                    Toast.makeText(ChanceViewActivity.this, "抱歉,处理失败，请重试。", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The content must be non-null, since size() is called on it.
                final List<DemandSummary> demands = resp.getContent();

                // With no demands, confirming the dialog goes straight to AddDemand.
                if (demands.size() == 0) {

                    AlertDialog alertDialog = new AlertDialog.Builder(ChanceViewActivity.this)
                            .setTitle("信息").setMessage("说明我的事业")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    AddDemand();
                                }

                            }).create();

                    alertDialog.show();
                } else {
                    List<String> tmp = new ArrayList<String>();

                    for (int i = 0; i < demands.size(); i++) {
                        tmp.add(demands.get(i).getTitle());
                    }

                    // The add entry is appended after the titles, so its index equals
                    // demands.size(). Example: two demands give [t0, t1, add]; choosing 2 calls
                    // AddDemand, and choosing 1 applies with the id of the second demand.
                    tmp.add("+ 添加事业");

                    final String[] items = tmp.toArray(new String[0]);
                    AlertDialog.Builder builder = new AlertDialog.Builder(ChanceViewActivity.this);
                    builder.setTitle("发送事业");
                    builder.setSingleChoiceItems(items, demandChoice,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    demandChoice = which;
                                }
                            });
                    builder.setPositiveButton("确 定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Guards against -1, the value that means nothing is selected.
                            if (demandChoice != -1) {
                                if (demandChoice == demands.size()) {
                                    //添加
                                    AddDemand();
                                } else {
                                    applyIt(demands.get(demandChoice).getId());
                                }
                            }
                        }
                    });
                    builder.setNegativeButton("取 消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    builder.show();
                }
            }

            @Override
            protected void onCancelled() {
                progressDialog.dismiss();
            }
        }.execute((Void) null);
    }

    /**
     * Applies to the chance with the given demand id, 0 meaning none. changed is set before the
     * request, so the caller hears of it even if the request fails.
     */
    private void applyIt(final Integer demand_id) {
        changed = true;
        new AsyncTask<Void, Void, ApplyResponse>() {

            boolean bizComplete = false;

            @Override
            protected ApplyResponse doInBackground(Void... params) {

                ChanceService cservice = ServiceFactory.get(ChanceService.class);
                // Sends the user id, chance id, demand id and partner id, with a fixed 0 as the
                // last argument.
                Call<ApplyResponse> call = cservice.apply(WoyaoooApplication.userId, chance.getId(), demand_id, chance.getPid(), 0);

                ApplyResponse resp = null;

                try {
                    Response<ApplyResponse> data = call.execute();
                    resp = data.body();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                return resp;
            }

            @Override
            protected void onPostExecute(final ApplyResponse resp) {

                progressDialog.dismiss();

                if (resp != null) {
                    if (resp.isSuccess()) {
                        // Marking the chance applied locally means the next tap on apply goes to
                        // RelationActivity without reloading the chance.
                        chance.setStatus("apply");
                        Common.alert(ChanceViewActivity.this, resp.getMessage());
                        applyImageView.setImageResource(R.drawable.shakehand_accent);

                        // A "relation" condition on success opens RelationActivity for this
                        // partner with the chance's mid.
                        if (resp.getCondition().equals("relation")) {
                            Intent intent = new Intent();
                            intent.putExtra("mid", chance.getMid());
                            intent.putExtra("id", chance.getPid());
                            intent.setClass(ChanceViewActivity.this, RelationActivity.class);
                            startActivity(intent);
                        }
                    } else {

                        // On failure the condition selects the next screen: verify, charge,
                        // personal, demand or modifydemand. With an empty message it is routed at
                        // once; otherwise the message is shown first and routing waits for OK.
                        // Other conditions lead to nothing more than the message. The condition
                        // must be non-null, since a switch on a null string throws.
                        if (resp.getMessage().equals("")) {
                            switch (resp.getCondition()) {
                                case "verify":
                                    renderVerify();
                                    break;
                                case "charge":
                                    renderMoney();
                                    break;
                                case "personal":
                                    CompleteAccount();
                                    break;
                                case "demand":
                                    AddDemand();
                                    break;
                                case "modifydemand":
                                    EditDemand();
                                    break;
                            }
                        } else {

                            AlertDialog alertDialog = new AlertDialog.Builder(ChanceViewActivity.this)
                                    .setTitle("信息").setMessage(resp.getMessage())
                                    .setIcon(R.drawable.ic_launcher)
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface arg0, int arg1) {
                                            switch (resp.getCondition()) {
                                                case "verify":
                                                    renderVerify();
                                                    break;
                                                case "charge":
                                                    renderMoney();
                                                    break;
                                                case "personal":
                                                    CompleteAccount();
                                                    break;
                                                case "demand":
                                                    AddDemand();
                                                    break;
                                                case "modifydemand":
                                                    EditDemand();
                                                    break;
                                            }
                                        }

                                    }).create();

                            alertDialog.show();
                        }

                    }
                } else {
                    Toast.makeText(ChanceViewActivity.this, "抱歉,处理失败，请重试。", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            protected void onCancelled() {
                progressDialog.dismiss();

            }
        }.execute((Void) null);
    }

    /**
     * Asks the server to start a consultation about this chance for its partner. On success the
     * reply's condition carries the partner id to open; on failure it decides whether to route to
     * verification or to payment.
     */
    private void consultIt() {
        if (chance == null) return;
        if (WoyaoooApplication.hasLogin == false) {
            Intent intent = new Intent();
            intent.setClass(ChanceViewActivity.this, RegisterActivity.class);
            startActivityForResult(intent, MYREGISTER_CODE);
        } else {
            new AsyncTask<Void, Void, BaseResponse>() {

                @Override
                protected BaseResponse doInBackground(Void... params) {

                    ChanceService cservice = ServiceFactory.get(ChanceService.class);
                    // Sends the user id, partner id and chance id.
                    Call<BaseResponse> call = cservice.consult(WoyaoooApplication.userId, chance.getPid(), chance.getId());

                    BaseResponse resp = null;

                    try {
                        Response<BaseResponse> data = call.execute();
                        resp = data.body();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    return resp;
                }

                @Override
                protected void onPostExecute(final BaseResponse resp) {

                    if (resp != null) {
                        if (resp.isSuccess()) {
                            AlertDialog alertDialog = new AlertDialog.Builder(ChanceViewActivity.this)
                                    .setTitle("信息").setMessage(resp.getMessage())
                                    .setIcon(R.drawable.ic_launcher)
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface arg0, int arg1) {
                                            // The condition must be a decimal integer here,
                                            // otherwise parseInt throws when OK is tapped.
                                            Integer partnerId = Integer.parseInt(resp.getCondition());
                                            Intent intent1 = new Intent();
                                            intent1.setClass(ChanceViewActivity.this, RelationActivity.class);
                                            intent1.putExtra("id", partnerId);
                                            // Storing the returned id as the chance's partner id
                                            // means later talk, apply, mark and report requests
                                            // use it.
                                            chance.setPid(partnerId);
                                            intent1.putExtra("mid", chance.getMid());
                                            startActivity(intent1);
                                        }

                                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    }).create();

                            alertDialog.show();
                        } else {
                            AlertDialog alertDialog = new AlertDialog.Builder(ChanceViewActivity.this)
                                    .setTitle("信息").setMessage(resp.getMessage())
                                    .setIcon(R.drawable.ic_launcher)
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface arg0, int arg1) {

                                            // Only "verify" and "charge" lead anywhere; any other
                                            // condition just closes the dialog.
                                            switch (resp.getCondition()) {
                                                case "verify":
                                                    renderVerify();
                                                    break;
                                                case "charge":
                                                    renderMoney();
                                                    break;

                                            }
                                        }
                                    }).create();

                            alertDialog.show();
                        }
                    } else {
                        Toast.makeText(ChanceViewActivity.this, "抱歉,处理失败，请重试。", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                protected void onCancelled() {
                    progressDialog.dismiss();
                }
            }.execute((Void) null);
        }
    }

    /**
     * Toggles the user's mark on this chance after the same login gate used by the other actions;
     * changed is set before the request.
     */
    private void markIt() {
        if (chance == null) return;
        if (WoyaoooApplication.hasLogin == false) {
            Intent intent = new Intent();
            intent.setClass(ChanceViewActivity.this, RegisterActivity.class);
            startActivityForResult(intent, MYREGISTER_CODE);
        } else {

            changed = true;
            // The mark flag is flipped locally before the request and sent as "true" or "false".
            // The icon changes only once the server confirms; on failure the flag is flipped back.
            chance.setMarked(!chance.getMarked());

            new AsyncTask<Void, Void, BaseResponse>() {

                @Override
                protected BaseResponse doInBackground(Void... params) {

                    ChanceService cservice = ServiceFactory.get(ChanceService.class);
                    // The new mark value is sent as the lowercase string "true" or "false".
                    Call<BaseResponse> call = cservice.mark(WoyaoooApplication.userId, chance.getPid(), chance.getId(), chance.getMarked().toString().toLowerCase());

                    BaseResponse resp = null;

                    try {
                        Response<BaseResponse> data = call.execute();
                        resp = data.body();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    return resp;
                }

                @Override
                protected void onPostExecute(final BaseResponse resp) {

                    // Example: marked was false and became true before the request; if the request
                    // fails, it is set back to false and the icon is left as it was.
                    if (resp == null || !resp.isSuccess()) {
                        chance.setMarked(!chance.getMarked());
                    }
                    if (resp != null) {
                        if (resp.isSuccess()) {
                            // Only a confirmed change updates the icon, using the accent heart for
                            // marked and the white heart for unmarked.
                            if (chance.getMarked()) {
                                markImageView.setImageResource(R.drawable.love_accent1);
                            } else {
                                markImageView.setImageResource(R.drawable.love_white);
                            }
                        } else {
                            // A reply that failed shows the server's message; a missing reply gets
                            // the generic retry toast.
                            Toast.makeText(ChanceViewActivity.this, resp.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(ChanceViewActivity.this, "抱歉,处理失败，请重试。", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                protected void onCancelled() {
                    progressDialog.dismiss();
                }
            }.execute((Void) null);
        }
    }

    /**
     * Shows the container and scrolls it to the top before the null check, so even a null chance
     * leaves the section visible.
     */
    private void renderChance(Chance chance) {
        chanceView.setVisibility(View.VISIBLE);
        mainScrollView.fullScroll(ScrollView.FOCUS_UP);

        // The field is assigned here, so every display method below reads this.chance rather than
        // the parameter.
        this.chance = chance;

        if (chance == null)
            return;

        applyText.setText(chance.getApply_text());

        // A count of 0 hides the message button; any other count is shown as its text, so 3 shows
        // "3".
        if (chance.getMessage_num() == 0) {
            messageBtn.setVisibility(View.GONE);
        } else {
            messageBtn.setVisibility(View.VISIBLE);
            messageBtn.setText("" + chance.getMessage_num());
        }
        // lastBid follows the chance actually displayed, which may differ from the id that was
        // requested.
        lastBid = chance.getId();
        this.setTitle(chance.getTitle());
        this.fulltitle.setText(chance.getTitle());

        if (this.chance.getMarked()) {
            markImageView.setImageResource(R.drawable.love_accent1);
        } else {
            markImageView.setImageResource(R.drawable.love_white);
        }

        // Icons follow the loaded state: accent icons for marked or applied, white ones otherwise.
        if (this.chance.getStatus().equals("apply")) {
            applyImageView.setImageResource(R.drawable.shakehand_accent);
        } else {
            applyImageView.setImageResource(R.drawable.shakehand_white);
        }

        // Each display method clears its container first, so rendering again does not duplicate
        // rows.
        displayDemand();

        displayOrg();

        displayManager();

        displayUpdates();

        displayAgreements();
    }

    private void displayDemand() {
        demandPic.removeAllViews();
        // mainImageView is replaced on each render; referIt later snapshots this view, so
        // referring needs at least one render.
        mainImageView = Common.showMainMedia(this, this.chance.getImage(), demandPic);
        demandInfo.removeAllViews();
        // Each attribute must be a list with at least two entries, [label, value]. Example:
        // ["Budget", "10k"] becomes one row with those two texts.
        for (List<String> demandAttr : this.chance.getAttribs()) {
            LinearLayout demandView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.list_item, null);
            TextView titleTxt = (TextView) demandView.findViewById(R.id.title);
            TextView textTxt = (TextView) demandView.findViewById(R.id.text);
            titleTxt.setText(demandAttr.get(0));
            textTxt.setText(demandAttr.get(1));
            demandInfo.addView(demandView);
        }

        // Every entry in every relation map becomes a row, with ":" appended to the key.
        for(HashMap<String, String> relationHash: this.chance.getRelations())
        {
            for (Map.Entry<String,String> entry: relationHash.entrySet()){
                LinearLayout demandView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.list_item, null);
                TextView titleTxt = (TextView) demandView.findViewById(R.id.title);
                TextView textTxt = (TextView) demandView.findViewById(R.id.text);
                titleTxt.setText(entry.getKey() + ":");
                textTxt.setText(entry.getValue());
                demandInfo.addView(demandView);
            }
        }

        pics.removeAllViews();
        // Each picture is added to pics through Common.showMedia, and a splitter closes the list.
        for (String pic : this.chance.getPics()) {
            Common.showMedia(this, pic, pics);
        }

        View splitter = LayoutInflater.from(this).inflate(R.layout.splitter, null);
        pics.addView(splitter);
    }

    /**
     * The organization section is hidden when the org id is "" or "0". Otherwise it gets a header,
     * a tappable avatar and up to six detail rows.
     */
    private void displayOrg()
    {
        orgInfo.removeAllViews();
        final Map<String,String> theOrg = this.chance.getOrg();

        // The org map must contain "id", "verify", "member_num" and "partner_num", since equals is
        // called on each of those values.
        if (theOrg.get("id").equals("") || theOrg.get("id").equals("0")) {
            orgInfo.setVisibility(View.GONE);
            return;
        }
        else
        {
            orgInfo.setVisibility(View.VISIBLE);
        }

        LinearLayout orgTitleView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.summary_item, null);
        TextView orgTitleTxt = (TextView) orgTitleView.findViewById(R.id.summary_text);
        orgTitleTxt.setText("组织");
        orgInfo.addView(orgTitleView);

        LinearLayout orgView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.partner_item, null);
        de.hdodenhof.circleimageview.CircleImageView avatarImage = (de.hdodenhof.circleimageview.CircleImageView) orgView.findViewById(R.id.partner_avatar);
	    LinearLayout partnerInfo = (LinearLayout) orgView.findViewById(R.id.partner_content);
        // The avatar row reuses the partner layout but hides its text block, so only the image
        // shows.
        partnerInfo.setVisibility(View.INVISIBLE);
        // A logo URL is loaded with Picasso; a null or empty one falls back to the placeholder
        // drawable.
        if (StringUtil.notNullOrEmpty(theOrg.get("logo"))) {
            Picasso.with(this).load(theOrg.get("logo")).into(avatarImage);
        }
        else
        {
            avatarImage.setImageResource(R.drawable.no_avartar);       
        }

        orgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (theOrg.get("id").equals("0"))
                    return;
                Intent intent = new Intent();
                // The org id is a string in the map and is parsed to an int for OrgViewActivity.
                intent.putExtra("id", Integer.parseInt(theOrg.get("id")));
                intent.setClass(ChanceViewActivity.this, OrgViewActivity.class);
                startActivity(intent);
            }
        });
        orgInfo.addView(orgView);

        List<HashMap<String, String>> orgItems = new ArrayList<HashMap<String, String>>();
        // Each row is an anonymous HashMap with "name" and "info" keys. Name, description and
        // business are always candidates; verify, member count and partner count are added only
        // when they are set.
        orgItems.add(new HashMap<String, String>() {{
            put("name", "名称");
            put("info", theOrg.get("title"));
        }});
        orgItems.add(new HashMap<String, String>() {{
            put("name", "介绍");
            put("info", theOrg.get("description"));
        }});
        orgItems.add(new HashMap<String, String>() {{
            put("name", "行业");
            put("info", theOrg.get("business"));
        }});
        if (!theOrg.get("verify").equals("")) {
            orgItems.add(new HashMap<String, String>() {{
                put("name", "认证");
                put("info", theOrg.get("verify"));
            }});
        }
        if (!theOrg.get("member_num").equals("0")) {
            orgItems.add(new HashMap<String, String>() {{
                put("name", "成员");
                // Counts get a suffix appended. Example: member_num "12" becomes "12" plus the
                // suffix, while "0" adds no row at all.
                put("info", theOrg.get("member_num") + "人");
            }});
        }
        if (!theOrg.get("partner_num").equals("0")) {
            orgItems.add(new HashMap<String, String>() {{
                put("name", "合作");
                put("info", theOrg.get("partner_num") + "人");
            }});
        }
        for (Map<String, String> orgItem : orgItems)
        {
            // Rows whose info is empty are skipped, so an empty description adds nothing; info
            // must be non-null.
            if (orgItem.get("info").equals(""))
                continue;
            LinearLayout orgDView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.list_item, null);
            TextView titleTxt = (TextView) orgDView.findViewById(R.id.title);
            TextView textTxt = (TextView) orgDView.findViewById(R.id.text);
            titleTxt.setText(orgItem.get("name") + "：");
            textTxt.setText(orgItem.get("info"));
            orgInfo.addView(orgDView);
        }
        View splitter = LayoutInflater.from(this).inflate(R.layout.splitter, null);
        orgInfo.addView(splitter);
    }

    /**
     * Unlike the org section, the manager section is always shown: a header, an avatar that opens
     * the manager's profile, fixed rows, an optional verification row and the manager's own
     * attribute pairs.
     */
    private void displayManager()
    {
        managerInfo.removeAllViews();
        final PersonAttr theManager = this.chance.getManager();
        LinearLayout managerTitleView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.summary_item, null);

        TextView managerTitleTxt = (TextView) managerTitleView.findViewById(R.id.summary_text);
        managerTitleTxt.setText("负责人");
        managerInfo.addView(managerTitleView);

        LinearLayout managerView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.partner_item, null);
        de.hdodenhof.circleimageview.CircleImageView avatarImage = (de.hdodenhof.circleimageview.CircleImageView) managerView.findViewById(R.id.partner_avatar);
	    LinearLayout partnerInfo = (LinearLayout) managerView.findViewById(R.id.partner_content);
        partnerInfo.setVisibility(View.INVISIBLE);
        if (StringUtil.notNullOrEmpty(theManager.getSnailview())) {
            Picasso.with(this).load(theManager.getSnailview()).into(avatarImage);
        }
        else
        {
            avatarImage.setImageResource(R.drawable.no_avartar);       
        }

        managerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                // The manager id is a string and must parse as an integer when the avatar row is
                // tapped.
                intent.putExtra("id", Integer.parseInt(chance.getManager().getId()));
                intent.setClass(ChanceViewActivity.this, PersonViewActivity.class);
                startActivity(intent);
            }
        });
        managerInfo.addView(managerView);

        List<HashMap<String, String>> managerItems = new ArrayList<HashMap<String, String>>();
        managerItems.add(new HashMap<String, String>() {{
            put("name", "姓名");
            put("info", theManager.getDisplayname());
        }});
        managerItems.add(new HashMap<String, String>() {{
            put("name", "地区");
            put("info", theManager.getLocation());
        }});
        managerItems.add(new HashMap<String, String>() {{
            put("name", "身份");
            put("info", theManager.getRole());
        }});
        managerItems.add(new HashMap<String, String>() {{
            put("name", "介绍");
            put("info", theManager.getIntro());
        }});
        // The verification row appears only for a non-empty verify value, which must be non-null.
        if (!theManager.getVerify().equals("")) {
            managerItems.add(new HashMap<String, String>() {{
                put("name", "认证");
                put("info", theManager.getVerify());
            }});
        }
        // Each custom attribute must hold at least [label, value]; these rows come after the fixed
        // ones.
        for (List<String> theattr : theManager.getAttribs()) {
            managerItems.add(new HashMap<String, String>() {{
                put("name", theattr.get(0));
                put("info", theattr.get(1));
            }});
        }

        for (Map<String, String> managerItem : managerItems)
        {
            // Rows whose info is empty are dropped here, so blank name, location, role or intro
            // values leave no empty line.
            if (managerItem.get("info").equals(""))
                continue;
            LinearLayout managerDView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.list_item, null);
            TextView titleTxt = (TextView) managerDView.findViewById(R.id.title);
            TextView textTxt = (TextView) managerDView.findViewById(R.id.text);
            titleTxt.setText(managerItem.get("name") + "：");
            textTxt.setText(managerItem.get("info"));
            managerInfo.addView(managerDView);
        }
        View splitter = LayoutInflater.from(this).inflate(R.layout.splitter, null);
        managerInfo.addView(splitter);
    }

    /**
     * Sends the given id with act "up" or "down" to AccountService.addVote. Only failures are
     * reported, as a snack; counts and icons the caller already changed stay as they are.
     */
    private void voteIt(final Integer uid, final String act) {

        new AsyncTask<Void, Void, BaseResponse>() {

            @Override
            protected BaseResponse doInBackground(Void... params) {

                AccountService sservice = ServiceFactory.get(AccountService.class);
                Call<BaseResponse> call = sservice.addVote(WoyaoooApplication.userId, uid, act);

                BaseResponse resp = null;

                try {
                    Response<BaseResponse> data = call.execute();
                    resp = data.body();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                return resp;
            }

            @Override
            protected void onPostExecute(final BaseResponse resp) {

                if (resp != null) {
                    if (!resp.isSuccess()) {
                        Common.showSnack(ChanceViewActivity.this, fulltitle, "抱歉,处理失败，请重试。");
                    }
                } else {
                    Common.showSnack(ChanceViewActivity.this, fulltitle, "抱歉,处理失败，请重试。");
                }
            }

            @Override
            protected void onCancelled() {
                Common.showSnack(ChanceViewActivity.this, fulltitle, "抱歉,处理失败，请重试。");
            }
        }.execute((Void) null);
    }

    /**
     * Builds the updates list: an optional summary header, then one numbered card per move, then a
     * splitter. With no moves the container is simply left empty, with no splitter.
     */
    private void displayUpdates() {
        updatesInfo.removeAllViews();

        // The moves list must be non-null, since size() is called on it.
        if (this.chance.getMoves().size() == 0) {
            return;
        }

        // The summary header is added only for a non-empty summary string.
        if (!this.chance.getMoves_summary().equals("")) {
            LinearLayout agreeSummaryView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.summary_item, null);
            TextView summaryTxt = (TextView) agreeSummaryView.findViewById(R.id.summary_text);
            summaryTxt.setText(this.chance.getMoves_summary());
            updatesInfo.addView(agreeSummaryView);
        }


        if (!CollectionUtil.notEmpty(this.chance.getMoves())) {
            View updateSplitter = LayoutInflater.from(this).inflate(R.layout.splitter, null);
            updatesInfo.addView(updateSplitter);
            return;
        }

        Integer orderNum = 0;
        for (final InterestSummary interest : this.chance.getMoves()) {
            // Numbering is 1-based, so the third move shows "3".
            orderNum++;

            LinearLayout updateView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.move_item, null);
            TextView orderTxt = (TextView) updateView.findViewById(R.id.move_order);
            TextView titleTxt = (TextView) updateView.findViewById(R.id.move_subject);
            final TextView descTxt = (TextView) updateView.findViewById(R.id.move_desc);
            TextView createdTxt = (TextView) updateView.findViewById(R.id.move_created);
            final TextView yes_dig_num = (TextView) updateView.findViewById(R.id.yes_dig_num);
            final TextView no_dig_num = (TextView) updateView.findViewById(R.id.no_dig_num);
            LinearLayout mediaLayout = (LinearLayout) updateView.findViewById(R.id.id_move_medias);
            final ImageView yes_dig = (ImageView) updateView.findViewById(R.id.yesdig);
            final ImageView no_dig = (ImageView) updateView.findViewById(R.id.nodig);
            TextView displaynameTxt = (TextView) updateView.findViewById(R.id.move_displayname);
            final CircleImageView move_avatar = (CircleImageView) updateView.findViewById(R.id.move_avatar);
            LinearLayout moveItemLayout = (LinearLayout) updateView.findViewById(R.id.moveItem);

            TextView moveTitleTxt = (TextView) updateView.findViewById(R.id.move_title);

            moveTitleTxt.setText(interest.getTitle());
            moveItemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The relation types are checked independently: "demand" opens another chance
                    // view and "org" an organization, both by relation_id, while "person" opens a
                    // profile by user_id. Any other type does nothing.
                    if (interest.getRelation_type().equals("demand")) {
                        Intent intent = new Intent();
                        intent.putExtra("id", interest.getRelation_id());
                        intent.setClass(ChanceViewActivity.this, ChanceViewActivity.class);
                        startActivity(intent);
                    }
                    if (interest.getRelation_type().equals("org")) {
                        Intent intent = new Intent();
                        intent.putExtra("id", interest.getRelation_id());
                        intent.setClass(ChanceViewActivity.this, OrgViewActivity.class);
                        startActivity(intent);
                    }
                    if (interest.getRelation_type().equals("person")) {
                        Intent intent = new Intent();
                        intent.putExtra("id", interest.getUser_id());
                        intent.setClass(ChanceViewActivity.this, PersonViewActivity.class);
                        startActivity(intent);
                    }
                }
            });

            displaynameTxt.setText(interest.getDisplayname());
            if (StringUtil.notNullOrEmpty(interest.getSnailview())) {
                Picasso.with(this).load(interest.getSnailview()).into(move_avatar);
            } else {
                move_avatar.setImageResource(R.drawable.no_avartar);
            }
            move_avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("id", interest.getUser_id());
                    intent.setClass(ChanceViewActivity.this, PersonViewActivity.class);
                    startActivity(intent);
                }
            });

            orderTxt.setText("" + orderNum);

            yes_dig.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The shown count is the loaded positive count plus one, computed from the
                    // interest and not from the text, so it does not rise with repeated taps.
                    yes_dig_num.setText("" + (interest.getPositive() + 1));
                    voteIt(interest.getId(), "up");
                    // After a vote in either direction both arrows turn grey.
                    yes_dig.setImageResource(R.drawable.vote_up_grey);
                    no_dig.setImageResource(R.drawable.vote_down_grey);
                }
            });

            no_dig.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    no_dig_num.setText("" + (interest.getNegative() + 1));
                    voteIt(interest.getId(), "down");
                    yes_dig.setImageResource(R.drawable.vote_up_grey);
                    no_dig.setImageResource(R.drawable.vote_down_grey);
                }
            });

            // Moves the user already voted on start with both arrows grey.
            if (interest.getVoted()) {
                yes_dig.setImageResource(R.drawable.vote_up_grey);
                no_dig.setImageResource(R.drawable.vote_down_grey);
            }
            descTxt.setText(interest.getDescription());
            createdTxt.setText(interest.getCreated());
            yes_dig_num.setText("" + interest.getPositive());
            no_dig_num.setText("" + interest.getNegative());

            String subjectTxt = "";
            // Subjects are joined as hashtags with a trailing space; ["a", "b"] becomes "#a #b ".
            for (String subject : interest.getSubject()) {
                subjectTxt += "#" + subject + " ";
            }
            titleTxt.setText(subjectTxt);

            for (MediaSummary media : interest.getMedias()) {
                ContentFrameLayout mediaView = (ContentFrameLayout) LayoutInflater.from(this).inflate(R.layout.media_item, null);
                ImageView imageImage = (ImageView) mediaView.findViewById(R.id.media_pic);
                Button deleteBtn = (Button) mediaView.findViewById(R.id.media_delete);
                Button playBtn = (Button) mediaView.findViewById(R.id.media_play);

                // A media id ending in "mp4" shows the play button; the delete button is always
                // hidden because the list is read-only.
                if (media.getId().endsWith("mp4")) {
                    playBtn.setVisibility(View.VISIBLE);
                } else {
                    playBtn.setVisibility(View.GONE);
                }

                deleteBtn.setVisibility(View.GONE);
                if (StringUtil.notNullOrEmpty(media.getSnailview())) {
                    Picasso.with(this).load(media.getSnailview()).into(imageImage);
                } else {
                    imageImage.setImageResource(R.drawable.no_avartar);
                }
                mediaLayout.addView(mediaView);
            }
            updatesInfo.addView(updateView);
        }
        View updateSplitter = LayoutInflater.from(this).inflate(R.layout.splitter, null);
        updatesInfo.addView(updateSplitter);
    }

    /**
     * Builds the agreements list: an optional summary, then a numbered card per agreement with its
     * comments nested inside, with light splitters between cards and a full splitter at the end.
     * With no agreements the container stays empty.
     */
    private void displayAgreements()
    {
        agreementsInfo.removeAllViews();

        if (this.chance.getAgreements().size() == 0)
            return;

        if (!this.chance.getAgreements_summary().equals("")) {
            LinearLayout agreeSummaryView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.summary_item, null);
            TextView summaryTxt = (TextView) agreeSummaryView.findViewById(R.id.summary_text);
            summaryTxt.setText(this.chance.getAgreements_summary());
            agreementsInfo.addView(agreeSummaryView);
        }

        if (!CollectionUtil.notEmpty(this.chance.getAgreements())) {
            View agreementSplitter = LayoutInflater.from(this).inflate(R.layout.splitter, null);
            agreementsInfo.addView(agreementSplitter);
            return;
        }

        Integer orderNum = 0;
        for(final Agreement agreement: this.chance.getAgreements())
        {
            orderNum++;

            LinearLayout agreementView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.agreement_item, null);
            CircleImageView avatarImage = (CircleImageView) agreementView.findViewById(R.id.agreement_avatar);
            TextView titleTxt = (TextView) agreementView.findViewById(R.id.agreement_title);
            TextView descTxt = (TextView) agreementView.findViewById(R.id.agreement_desc);
            TextView orderTxt = (TextView) agreementView.findViewById(R.id.agreement_order);

            titleTxt.setText(agreement.getTitle());
            descTxt.setText(agreement.getDescription());
            orderTxt.setText("" + orderNum);
            if (StringUtil.notNullOrEmpty(agreement.getImage())) {
                Picasso.with(this).load(agreement.getImage()).into(avatarImage);
            }
            else
            {
                avatarImage.setImageResource(R.drawable.no_avartar);
            }

            agreementView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent();
                    // Tapping a card opens another chance view for the agreement's related demand
                    // id.
                    intent.putExtra("id", agreement.getRelation_demand_id());
                    intent.setClass(ChanceViewActivity.this, ChanceViewActivity.class);
                    startActivity(intent);
                }
            });

            // Each comment is added inside the agreement's own view, each one followed by a light
            // splitter.
            for(final CommentSummary comment: agreement.getComments())
            {
                LinearLayout agreementCommentView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.agreement_comment_item, null);
                CircleImageView commentAvatar = (CircleImageView) agreementCommentView.findViewById(R.id.comment_avatar);
                TextView commentDisplayname = (TextView) agreementCommentView.findViewById(R.id.comment_displayname);
                TextView commentTitle = (TextView) agreementCommentView.findViewById(R.id.comment_title);
                final TextView commentDesc = (TextView) agreementCommentView.findViewById(R.id.comment_desc);
                TextView commentRate = (TextView) agreementCommentView.findViewById(R.id.comment_rate);
                TextView commentCharge = (TextView) agreementCommentView.findViewById(R.id.comment_charge);
                Button viewBtn = (Button) agreementCommentView.findViewById(R.id.id_view_comment);
                final ImageView yes_dig = (ImageView) agreementCommentView.findViewById(R.id.yesdig);
                final ImageView no_dig = (ImageView) agreementCommentView.findViewById(R.id.nodig);
                final TextView dig = (TextView) agreementCommentView.findViewById(R.id.comment_dig);

				// A paid comment (charge above 0) shows a view button and its price after the yuan
				// sign; a free one hides both.
				if (comment.getCharge() > 0.0f) {
					viewBtn.setVisibility(View.VISIBLE);
					commentCharge.setVisibility(View.VISIBLE);
					commentCharge.setText("￥" + comment.getCharge());
				} else {
					viewBtn.setVisibility(View.GONE);
					commentCharge.setVisibility(View.GONE);
				}
				commentDesc.setText(comment.getDescription());
				commentTitle.setText(comment.getTitle());
				commentDisplayname.setText(comment.getDisplayname());
                String rateStar = "";
                // One star is added per rating point, so a rate of 3 gives three stars, and 0 or
                // less shows empty text.
                for (int i = 0; i < comment.getRate(); i++) {
                    rateStar += "★";
                }
                if (comment.getRate() > 0) {
					commentRate.setText(rateStar);
                } else {
					commentRate.setText("");
                }

                // A diggable comment shows the up icon; otherwise only the other icon is shown,
                // and that icon has no click listener.
                if (comment.getDiggable())
                {
                    yes_dig.setVisibility(View.VISIBLE);
                    no_dig.setVisibility(View.GONE);
                }
                else
                {
					yes_dig.setVisibility(View.GONE);
	                no_dig.setVisibility(View.VISIBLE);
                }
                dig.setText("" + comment.getDig());

                yes_dig.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        if (comment.getDiggable())
                        {
	                        // Hiding the up icon after a tap stops a second dig from this view.
	                        // The new count is parsed from the displayed text plus one, so the
	                        // text must stay a plain integer.
	                        yes_dig.setVisibility(View.GONE);
	                        no_dig.setVisibility(View.VISIBLE);
	                        dig.setText("" + (Integer.parseInt(dig.getText().toString()) + 1));
                            digIt(comment.getId());
                        }

                    }
                });

                if (StringUtil.notNullOrEmpty(comment.getSnailview()))
                {
                    Picasso.with(this).load(comment.getSnailview()).into(commentAvatar);
                }
                else
                {
                    commentAvatar.setImageResource(R.drawable.no_avartar);
                }

                commentAvatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent();
                        intent.putExtra("id", comment.getUser_id());
                        intent.setClass(ChanceViewActivity.this, PersonViewActivity.class);
                        startActivity(intent);
                    }
                });

                viewBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v)
                        {
                            // The confirmation shows the charge; only OK calls loadComment, which
                            // fills this comment's description view.
                            AlertDialog alertDialog = new AlertDialog.Builder(ChanceViewActivity.this)
                                    .setTitle("信息").setMessage("将收取"+ comment.getCharge() + "元")
                                    .setIcon(R.drawable.ic_launcher)
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        loadComment(comment.getId(), commentDesc);
                                    }

                                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                }).create();

                            alertDialog.show();
                        }
                    });
                agreementView.addView(agreementCommentView);
                View agreementCommentSplitter = LayoutInflater.from(this).inflate(R.layout.light_splitter, null);
                agreementView.addView(agreementCommentSplitter);
            }

            agreementsInfo.addView(agreementView);
            // A light splitter goes only between agreements; with 3 agreements one follows the
            // first and one the second, and the full splitter below closes the list.
            if (orderNum.intValue() < this.chance.getAgreements().size()) {
                View agreementSplitter = LayoutInflater.from(this).inflate(R.layout.light_splitter, null);
                agreementsInfo.addView(agreementSplitter);
            }
        }
        View agreementSplitter = LayoutInflater.from(this).inflate(R.layout.splitter, null);
        agreementsInfo.addView(agreementSplitter);
    }

    /**
     * Sends a dig for one comment; only failures are reported, and the count the caller already
     * raised is kept.
     */
    private void digIt(final Integer comment_id) {

        new AsyncTask<Void, Void, BaseResponse>() {
            boolean bizComplete = false;

            @Override
            protected BaseResponse doInBackground(Void... params) {

                ChanceService sservice = ServiceFactory.get(ChanceService.class);
                Call<BaseResponse> call = sservice.dig(WoyaoooApplication.userId, comment_id);

                BaseResponse resp = null;

                try {
                    Response<BaseResponse> data = call.execute();
                    resp = data.body();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                return resp;
            }

            @Override
            protected void onPostExecute(final BaseResponse resp) {
                if (resp != null) {
                    if (!resp.isSuccess()) {
						Common.showSnack(ChanceViewActivity.this, fulltitle, "抱歉,处理失败，请重试。");
					}
                } else {
					Common.showSnack(ChanceViewActivity.this, fulltitle, "抱歉,处理失败，请重试。");
				}
            }

            @Override
            protected void onCancelled()
            {
	            Common.showSnack(ChanceViewActivity.this, fulltitle, "抱歉,处理失败，请重试。");
            }
        }.execute((Void) null);
    }

    /**
     * Fetches the full text of a paid comment and writes it into the given description view.
     */
    private void loadComment(final Integer comment_id, final TextView descTxt)
    {
	    new AsyncTask<Void, Void, BaseResponse>() {

		    @Override
		    protected BaseResponse doInBackground(Void... params) {

			    ChanceService sservice = ServiceFactory.get(ChanceService.class);
			    Call<BaseResponse> call = sservice.getCommentContent(WoyaoooApplication.userId, comment_id);

			    BaseResponse resp = null;

			    try {
				    Response<BaseResponse> data = call.execute();
				    resp = data.body();
			    } catch (IOException e) {
				    e.printStackTrace();
			    }

			    return resp;
		    }

		    @Override
		    protected void onPostExecute(final BaseResponse resp) {

                    if (resp != null) {
                        if (resp.isSuccess()) {

                            // On success the reply's message is the comment text; it replaces the
                            // description and turns red.
                            descTxt.setText(resp.getMessage());
                            descTxt.setTextColor(getResources().getColor(R.color.red));
                            Toast.makeText(ChanceViewActivity.this, "请查看收费评论", Toast.LENGTH_LONG).show();
                        } else {

                            Common.alert(ChanceViewActivity.this, resp.getMessage());

                            // A failed reply shows its message, and a "charge" condition then
                            // opens the payment screen.
                            if (resp.getCondition().equals("charge")) {

                                renderMoney();
                            }
                        }
                    } else {
                        Common.alert(ChanceViewActivity.this, "系统发生错误");
                    }
		    }

		    @Override
		    protected void onCancelled() {
		    }
	    }.execute((Void) null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        String displayname = null;
        Integer demand_id = 0;

        if (requestCode == COMPLETE_ACCOUNT_CODE) {
            displayname = data.getStringExtra("displayname");
        }
        if (requestCode == ADD_DEMAND_CODE) {
            demand_id = data.getIntExtra("demand_id", 0);
        }

        if (requestCode == COMPLETE_ACCOUNT_CODE && resultCode == 666) {
            displayname = data.getStringExtra("displayname");
        }
    }

    /**
     * Back returns RESULT_CANCELED with the changed extra, so the caller can still refresh after a
     * mark or apply; the activity finishes before returning.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.putExtra("changed", changed);
            this.setResult(RESULT_CANCELED, intent);
            this.finish();
            return false;
        } else
            return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Every menu item, including the home-as-up arrow, closes the screen the same way as back;
        // the item id is not checked.
        Intent intent = new Intent();
        intent.putExtra("changed", changed);
        this.setResult(RESULT_CANCELED, intent);
        this.finish();
        return true;
    }
}
