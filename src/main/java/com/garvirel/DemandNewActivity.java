/*
 * Lets the user write a new demand or edit an existing one. Each field is picked in a child screen
 * or dialog, stored on the shared Demand object and shown in its view. The is_new intent extra
 * picks the mode. In edit mode the demand is fetched by id and rendered, and each later change
 * goes straight to the server through Common.setDemandAttr. In new mode changes stay local until
 * finishIt validates them and addDemand posts them all at once. Child screens answer through
 * onActivityResult, matched on request code and on result code 666, and chosen media are uploaded
 * to OSS before they join the MediaAdapter grid.
 */
package com.garvirel;

import android.Manifest;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.garvirel.core.FileUtil;
import com.garvirel.core.model.BaseResponse;
import com.garvirel.core.model.Demand;
import com.garvirel.core.model.GetDemandResponse;
import com.garvirel.core.model.GetMyMemberResponse;
import com.garvirel.core.model.KeyValue;
import com.garvirel.core.model.KeyValueList;
import com.garvirel.core.model.MemberSummary;
import com.garvirel.core.service.AccountService;
import com.garvirel.core.util.Common;
import com.garvirel.core.util.ServiceFactory;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Response;

public class DemandNewActivity extends AppCompatActivity {
    /**
     * True while the demand has no server id yet. finishIt uses it to choose addDemand over
     * SuceedFinish, and every per-field setDemandAttr call is skipped while it holds. addDemand
     * sets it false once the server returns the new id.
     */
    public boolean is_new = false;
    /**
     * Identities offered by confirmMember. loadMembers fills it and puts a made-up entry with id 0
     * first. While the list is still empty, tapping the member field opens ConfirmOrgActivity
     * directly.
     */
    List<MemberSummary> members = new ArrayList<>();
    /**
     * Sent back to the caller under the changed key in every result intent. It is set by most
     * accepted edits, by a successful add and by confirming an access-right toggle.
     */
    boolean changed = false;
    /**
     * The single model that every picker writes into. renderDemand replaces this reference with
     * the server copy. The anonymous handlers reach it through the field, so after loading they
     * work on the loaded object.
     */
    private Demand demand = new Demand();
    private boolean loading = false;
    Button nextBtn;
    private RecyclerView recyclerView;
    private MediaAdapter mediaAdapter;
    private ProgressBar progress;
    private LinearLayout actionArea;
    private TextView referFeeTxt;
    private TextView intentionTxt;
    private TextView intentionFeeDetail;
    private TextView referFeeDetail;
    Button demandView;
    Button demandClose;
    private TextView titleTxt;
    private TextView typeTxt;
    private TextView typesText;
    private TextView memberTitle;
    private Button addMediaBtn;
    /**
     * Request codes for startActivityForResult. onActivityResult tells replies apart by these
     * values, so each must stay distinct. Comparing the int requestCode with these boxed Integers
     * unboxes them, so == compares values.
     */
    Integer MEMBER_CODE = 44;
    Integer TYPE_CODE = 77;
    Integer TYPES_CODE = 90;
    Integer TITLE_CODE = 66;
    Integer RESOURCE_CODE = 22;
    Integer REFER_FEE_CODE = 33;
    Integer CHOOSE_MEDIA_CODE = 8;
    /**
     * Shared by addDemand and loadDemand. Each call replaces the reference, so only the latest
     * dialog can be dismissed through it.
     */
    ProgressDialog progressDialog;
    private TextView resourceTxt;
    /**
     * Index last tapped in the intention fee dialog. It is kept even when the dialog is cancelled,
     * so the next opening preselects it.
     */
    int intentionChoice = 0;
    /**
     * Row tapped in confirmMember. It is reset to 0 each time the dialog opens, to match the
     * preselected first row.
     */
    int yourChoice = 0;

    /**
     * Stores the id under demand_id in the login preferences and copies it into the static
     * WoyaoooApplication.demand_id, so reads from either place agree. commit writes synchronously
     * on the calling thread.
     */
    private void setUserDemand_id(Integer demand_id) {
        Application application = this.getApplication();
        SharedPreferences sharedPreferences = application.getSharedPreferences("login", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("demand_id", demand_id);
        WoyaoooApplication.demand_id = demand_id;
        editor.commit();
    }

    /**
     * Opens the system content picker for any openable file type. The reply arrives in
     * onActivityResult under CHOOSE_MEDIA_CODE, where the path suffix decides between video and
     * image upload.
     */
    private void addMedia() {
        Intent intent = new Intent();
        intent.setType("*/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(intent, CHOOSE_MEDIA_CODE);
    }

    /**
     * Asks for external storage write access only when it is not yet granted. The answer comes
     * back in onRequestPermissionsResult under request code 520, which must match the case there.
     */
    private void checkPerm() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 520);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only code 520 is handled here. A denial shows a toast saying pictures cannot upload
        // properly, and the screen keeps working.
        switch (requestCode){
            case 520:
                // an empty result means the request was cancelled
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED){
                    Toast.makeText(this, "权限被拒绝，图片不能正常上传", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Opens FilterType to pick the sought resource types. The current types_list goes in wrapped
     * in a KeyValueList so the picker can preselect it. The result comes back under TYPES_CODE as
     * a KeyValueList extra named result.
     */
    public void ModifyTypes(){
        Intent intent = new Intent();
        intent.putExtra("from", "search");
        intent.putExtra("title", "请选择寻求的资源");
        KeyValueList list = new KeyValueList();
        list.setContent(demand.getTypes_list());
        intent.putExtra("type_list", list);
        intent.setClass(this, FilterType.class);
        startActivityForResult(intent, TYPES_CODE);
    }

    /**
     * Copies the cached login fields from the login preferences into the static fields of
     * WoyaoooApplication, using 0 or an empty string when a key is absent. Any exception, such as
     * a key stored with another type, is swallowed and leaves the fields after it unassigned.
     */
    private void loadUserBasic() {
        Application application = this.getApplication();
        SharedPreferences sharedPreferences = application.getSharedPreferences("login", MODE_PRIVATE);

        try {
            WoyaoooApplication.hasLogin = sharedPreferences.getBoolean("logged", false);
            WoyaoooApplication.userId = sharedPreferences.getInt("userId", 0);
            WoyaoooApplication.displayname = sharedPreferences.getString("displayname", "");
            WoyaoooApplication.location = sharedPreferences.getString("location", "");
            WoyaoooApplication.title = sharedPreferences.getString("title", "");
            WoyaoooApplication.snailview = sharedPreferences.getString("snailview", "");
            WoyaoooApplication.demand_id = sharedPreferences.getInt("demand_id", 0);
            WoyaoooApplication.member_id = sharedPreferences.getInt("member_id", 0);
            WoyaoooApplication.message_num = sharedPreferences.getInt("message_num", 0);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demand_edit);

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowCustomEnabled(true);

        nextBtn = (Button) findViewById(R.id.demand_finish);
        progress = (ProgressBar) findViewById(R.id.uploading);

        actionArea = (LinearLayout)findViewById(R.id.demand_actions);

        intentionTxt = (TextView)findViewById(R.id.id_demand_intention);
        referFeeTxt = (TextView) findViewById(R.id.id_demand_refer_fee);
        LinearLayout referFeearea = (LinearLayout) findViewById(R.id.id_demand_refer_fee_area);
        LinearLayout intentionFeearea = (LinearLayout) findViewById(R.id.id_demand_intention_area);

        recyclerView = (RecyclerView)findViewById(R.id.demand_medias);
        // Media thumbnails are laid out four per row.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // First adapter, over the empty demand's media list. Its change handler copies the
        // adapter's list back onto the demand, so finishIt and addDemand see media that were added
        // or removed. renderDemand swaps in another adapter for edit mode.
        mediaAdapter = new MediaAdapter(this, demand.getMedias());
        mediaAdapter.setChangedHandler(new MediaAdapter.Changed() {
            @Override
            public void Changed(Integer changed) {
                demand.setMedias(mediaAdapter.getMedias());
            }
        });
        recyclerView.setAdapter(mediaAdapter);

        typeTxt = (TextView)findViewById(R.id.id_demand_type);
        typeTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ModifyType();
            }
        });

        typesText = (TextView)findViewById(R.id.id_demand_types);
        typesText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ModifyTypes();
            }
        });

        intentionFeearea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmIntention();
            }
        });

        referFeearea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                renderRefer_feeInput();
            }
        });

        memberTitle = (TextView)findViewById(R.id.demand_member);
        memberTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no identities loaded yet, either because loadMembers has not finished or
                // because it got nothing, the tap goes straight to ConfirmOrgActivity with id 0.
                // Otherwise the choice dialog lists what was loaded.
                if (members.size() == 0) {
                    Intent intent = new Intent();
                    intent.putExtra("id", 0);
                    intent.setClass(DemandNewActivity.this, ConfirmOrgActivity.class);
                    startActivityForResult(intent, MEMBER_CODE);
                } else {
                    confirmMember();
                }
            }
        });

        addMediaBtn = (Button) findViewById(R.id.demand_add_media);
        addMediaBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addMedia();
            }
        });

        titleTxt = (TextView)findViewById(R.id.id_demand_title);
        titleTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                completeTitle();
            }
        });

        resourceTxt = (TextView)findViewById(R.id.id_demand_resource);
        resourceTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                renderResourceInput();
            }
        });

        // Both help links open WebviewActivity on the same page and differ only in the fragment
        // after the hash.
        intentionFeeDetail = (TextView)findViewById(R.id.intention_fee_detail);
        intentionFeeDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(DemandNewActivity.this, WebviewActivity.class);
                intent.putExtra("title", "用户帮助");
                intent.putExtra("link", "https://www.sample-site.example/charge.html#intention?from=app");
                startActivity(intent);
            }
        });

        referFeeDetail = (TextView)findViewById(R.id.refer_fee_detail);
        referFeeDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(DemandNewActivity.this, WebviewActivity.class);
                intent.putExtra("title", "用户帮助");
                intent.putExtra("link", "https://www.sample-site.example/charge.html#refer?from=app");
                startActivity(intent);
            }
        });

        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishIt();
            }
        });

        // Opens ChanceViewActivity for the current id. It belongs to the same screen whose action
        // area is hidden for a new demand.
        demandView = (Button)findViewById(R.id.demand_view_detail);
        demandView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(DemandNewActivity.this, ChanceViewActivity.class);
                intent.putExtra("id", demand.getId());
                startActivity(intent);
            }
        });

        Button demandSet = (Button)findViewById(R.id.demand_setdefault);
        demandSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves this demand's id, sent as a string, as the profile's demand_id through
                // Common.
                Common.setProfileAttrFeedback(DemandNewActivity.this, "demand_id", demand.getId()+"");
            }
        });

        demandClose = (Button)findViewById(R.id.demand_close);
        demandClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The prompt follows the current access_right. The value public asks about closing
                // and sends private. Any other value asks about activating and sends public.
                // equals is called on getAccess_right, so that value must be non-null by the time
                // the button is pressed.
                String title = demand.getAccess_right().equals("public")?"关闭吗？":"激活吗？";
                new AlertDialog.Builder(DemandNewActivity.this).setTitle("信息").setMessage(title)
                        .setIcon(R.drawable.ic_launcher)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (demand.getAccess_right().equals("public")){
                                    setDemandAccessRight("private");
                                }else {
                                    setDemandAccessRight("public");
                                }
                                // Set as soon as the dialog is confirmed, before the server
                                // answers, so it stays true even if the request then fails.
                                changed = true;
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {}
                        })
                        .create().show();
            }
        });

        Intent intent = getIntent();
        // is_new defaults to false, so a caller that leaves it out opens edit mode and should pass
        // an id.
        is_new = intent.getBooleanExtra("is_new", false);
        if (is_new) {
            Integer member_id = intent.getIntExtra("member_id", 0);
            String memberTitle = intent.getStringExtra("member_title");
            if (memberTitle == null)
                memberTitle = "";
            // A positive member_id extra wins. Otherwise the identity cached at login is used,
            // title and member_id together, and that may itself be 0 and an empty title.
            if (member_id > 0) {
                demand.setMember_id(member_id);
                demand.setMember_title(memberTitle);
                this.memberTitle.setText(demand.getMember_title());
            } else {
                SharedPreferences sharedPreferences = getSharedPreferences("login", MODE_PRIVATE);
                demand.setMember_title(sharedPreferences.getString("title", ""));
                demand.setMember_id(sharedPreferences.getInt("member_id", 0));
                this.memberTitle.setText(demand.getMember_title());
            }

            setTitle("发布我的事业");
            // Hides the action area, since a new demand has no server id for those actions.
            actionArea.setVisibility(View.GONE);
        } else {
            // Edit mode: the id is 0 when the extra is missing, and loadDemand asks the server for
            // that id.
            demand.setId(intent.getIntExtra("id", 0));
            loadDemand();
        }

        // These run in both modes after the branch above. loadMembers fills members
        // asynchronously, so the member field falls back to ConfirmOrgActivity if it is tapped
        // before the reply arrives.
        loadUserBasic();
        loadMembers();
        checkPerm();
    }

    /**
     * Posts every field of the local demand in one AccountService.addDemand call on a background
     * thread. List fields are flattened through Common.KeyValueToNos and media through
     * Common.getMediaIds. On success the server's message is parsed as the new id and stored as
     * the user's demand, and a confirmation dialog leads to SuceedFinish. A rejected response goes
     * to alertHandle. A null body, from an IOException or an empty reply, shows a generic error.
     */
    private void addDemand() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
        AsyncTask<Void, Void, BaseResponse> task = new AsyncTask<Void, Void, BaseResponse>() {
            @Override
            protected BaseResponse doInBackground(Void... params) {
                AccountService accountService = ServiceFactory.get(AccountService.class);
                Call<BaseResponse> call = accountService.addDemand(
                        WoyaoooApplication.userId,
                        demand.getMember_id(),
                        demand.getHow(),
                        Common.KeyValueToNos(demand.getType_list()),
                        Common.KeyValueToNos(demand.getTypes_list()),
                        demand.getTitle(),
                        demand.getResourcex(),
                        demand.getMain_image(),
                        Common.getMediaIds(demand.getMedias()),
                        demand.getRequirement(),
                        Common.KeyValueToNos(demand.getInclude()),
                        Common.KeyValueToNos(demand.getRelation()),
                        demand.getAccess_right(),
                        demand.getIntention_fee() + "",
                        demand.getCommentable(),
                        demand.getRefer_fee(),
                        demand.getEnduse(),
                        demand.getSpecification(),
                        demand.getProcessing(),
                        demand.getValue(),
                        demand.getQuantity()
                );

                BaseResponse body = null;

                try {
                    // execute runs the request synchronously, which is fine because doInBackground
                    // runs off the main thread. With Retrofit an HTTP error status gives a null
                    // body, so it takes the same generic-error path as a network failure.
                    Response<BaseResponse> response = call.execute();
                    body = response.body();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                return body;
            }

            @Override
            protected void onPostExecute(final BaseResponse response) {
                if (response != null) {
                    if (response.isSuccess()) {
                        // The success message carries the new id as text, e.g. "125" becomes 125.
                        // A message that is not a number throws NumberFormatException here on the
                        // main thread.
                        demand.setId(Integer.parseInt(response.getMessage()));
                        setUserDemand_id(demand.getId());
                        is_new = false;
                        changed = true;
                        new AlertDialog.Builder(DemandNewActivity.this).setTitle("信息").setMessage("已经发布，请每天把握合作机会！")
                                .setIcon(R.drawable.ic_launcher)
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        SuceedFinish();
                                    }
                                })
                                .create().show();
                    } else {
                        alertHandle(response);
                    }
                } else {
                    Common.alert(DemandNewActivity.this, "系统发生错误");
                }

                // Dismisses the spinner in every branch, after the result dialog has been shown.
                progressDialog.dismiss();
            }

            @Override
            protected void onCancelled() {
                progressDialog.dismiss();
            }
        };

        task.execute((Void) null);
    }

    /**
     * Opens MoneyActivity with a fixed money extra of 100.00. It is reached when the server
     * answers with the condition charge.
     */
    private void renderMoney() {
        Intent intent = new Intent();
        intent.putExtra("money", 100.00);
        intent.setClass(this, MoneyActivity.class);
        startActivity(intent);
    }

    public void renderVerify() {
        Intent intent = new Intent();
        intent.setClass(this, VerifyActivity.class);
        startActivity(intent);
    }

    public void CompleteAccount() {
        Intent intent = new Intent();
        intent.putExtra("from", "demand");
        intent.setClass(this, AccountActivity.class);
        startActivity(intent);
    }

    /**
     * Shows the server's message. On confirm, the response condition picks a follow-up screen:
     * charge opens MoneyActivity, personal opens AccountActivity and verify opens VerifyActivity.
     * Any other value just closes the dialog. getCondition is compared with equals, so it must be
     * non-null when the button is pressed.
     */
    private void alertHandle(final BaseResponse response) {
        new AlertDialog.Builder(this).setTitle("信息").setMessage(response.getMessage())
                .setIcon(R.drawable.ic_launcher)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (response.getCondition().equals("charge"))
                            renderMoney();
                        if (response.getCondition().equals("personal"))
                            CompleteAccount();
                        if (response.getCondition().equals("verify"))
                            renderVerify();
                    }
                })
                .create().show();
    }

    /**
     * Fetches the demand for the current id on a background thread under a spinner. Only a
     * non-null body with non-null content reaches renderDemand. Otherwise the spinner is dismissed
     * and the screen keeps its empty fields.
     */
    private void loadDemand() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("正在获取数据······");
        progressDialog.show();

        new AsyncTask<Void, Void, GetDemandResponse>() {

            protected GetDemandResponse doInBackground(Void... params) {
                AccountService accountService = ServiceFactory.get(AccountService.class);
                Call<GetDemandResponse> call = accountService.getDemand(WoyaoooApplication.userId, demand.getId());
                GetDemandResponse body = null;
                try {
                    // 最后一步，用execute方法执行call，然后response.body()，你就能拿到Javabean
                    Response<GetDemandResponse> response = call.execute();
                    body = response.body();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                return body;
            }

            @Override
            protected void onPostExecute(final GetDemandResponse response) {
                if (response != null) {
                    if (response.getContent() != null) {
                        renderDemand(response);
                    }
                }
                progressDialog.dismiss();
            }

            @Override
            protected void onCancelled() {
                progressDialog.dismiss();
            }
        }.execute((Void) null);
    }

    /**
     * Replaces the local demand with the server copy and repaints every field from it. Title and
     * resource keep their placeholder when empty, and a field gets the dark color only when
     * filled, as the edits in onActivityResult do. The new adapter's handler in edit mode sends
     * media changes straight to the server as the image attribute, instead of copying them onto
     * the demand as the onCreate adapter does.
     */
    private void renderDemand(final GetDemandResponse response) {
        progressDialog.dismiss();
        loading = true;

        // From here on, the handlers created in onCreate act on this loaded object.
        this.demand = response.getContent();

        // public shows the close label and anything else shows the activate label, matching the
        // toggle in the close button handler.
        if (demand.getAccess_right().equals("public")) {
            demandClose.setText("关闭");
        } else {
            demandClose.setText("激活");
        }

        setTitle(demand.getDisplayTitle());

        if (!demand.getTitle().equals("")) {
            titleTxt.setText(demand.getTitle());
            titleTxt.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        }
        if (!demand.getResourcex().equals("")) {
            resourceTxt.setText(demand.getResourcex());
            resourceTxt.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        }

        mediaAdapter = new MediaAdapter(this, demand.getMedias());
        mediaAdapter.setChangedHandler(new MediaAdapter.Changed() {
            @Override
            public void Changed(Integer changed) {
                if (!is_new)
                    Common.setDemandAttr(demand.getId(), "image", Common.getMediaIds(mediaAdapter.getMedias()));
            }
        });
        recyclerView.setAdapter(mediaAdapter);

        // The owned and sought lists show their joined names only when not empty. Otherwise their
        // layout placeholder text stays.
        if (demand.getType_list().size() > 0) {
            typeTxt.setText(Common.KeyValueToNames(demand.getType_list()));
            typeTxt.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        }
        if (demand.getTypes_list().size() > 0) {
            typesText.setText(Common.KeyValueToNames(demand.getTypes_list()));
            typesText.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        }

        memberTitle.setText(demand.getMember_title());

        // The fee text is always written, so a zero fee shows as 0.0, but only a positive fee gets
        // the filled color. The intention fee below follows the same rule.
        if (demand.getRefer_fee() > 0)
            referFeeTxt.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        referFeeTxt.setText(""+demand.getRefer_fee());

        if (demand.getIntention_fee() > 0)
            intentionTxt.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        intentionTxt.setText(""+demand.getIntention_fee());

        loading = false;
    }

    /**
     * Sends only the access_right attribute to the server. The local demand and the button label
     * change only after a successful reply, so a failed or rejected call leaves the old state. A
     * body with success false shows nothing, and a null body shows the generic error.
     */
    public void setDemandAccessRight(final String access_right){
        new AsyncTask<Void, Void, BaseResponse>() {

            protected BaseResponse doInBackground(Void... params) {

                // request API
                AccountService accountService = ServiceFactory.get(AccountService.class);
                Call<BaseResponse> call = accountService.setDemandAttr(WoyaoooApplication.userId, demand.getId(), "access_right", access_right, "");

                // task API request
                BaseResponse rspPayload = null;

                try {
                    Response<BaseResponse> response = call.execute();
                    rspPayload = response.body();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                return rspPayload;
            }

            @Override
            protected void onPostExecute(final BaseResponse rspPayload) {
                if (rspPayload != null) {
                    if (rspPayload.isSuccess()) {
                        // The snack text reports the new state: activated after public, closed
                        // after private.
                        if(access_right.equals("public")){
                            demand.setAccess_right("public");
                            demandClose.setText("关闭");
                            Common.showSnack(DemandNewActivity.this, demandClose, "已经激活！");
                        }else {
                            demand.setAccess_right("private");
                            demandClose.setText("激活");
                            Common.showSnack(DemandNewActivity.this, demandClose, "已经关闭！");
                        }
                    }
                } else {
                    Common.alert(DemandNewActivity.this, "系统发生错误");
                }
            }

            @Override
            protected void onCancelled() {

            }
        }.execute((Void) null);
    }

    /**
     * Deletes the current demand on the server. On success it shows the server's message and
     * leaves through SuceedFinish, which also writes this id to demand_id in the preferences. A
     * rejection only shows the message, and a null body shows the generic error.
     */
    public void deleteDemand(){
        new AsyncTask<Void, Void, BaseResponse>() {

            protected BaseResponse doInBackground(Void... params) {

                // request API
                AccountService accountService = ServiceFactory.get(AccountService.class);
                Call<BaseResponse> call = accountService.deleteDemand(WoyaoooApplication.userId, demand.getId());

                // task API request
                BaseResponse rspPayload = null;

                try {
                    Response<BaseResponse> response = call.execute();
                    rspPayload = response.body();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                return rspPayload;
            }

            @Override
            protected void onPostExecute(final BaseResponse rspPayload) {
                if (rspPayload != null) {
                    if (rspPayload.isSuccess()) {
                        Common.showSnack(DemandNewActivity.this, demandClose, rspPayload.getMessage());
                        SuceedFinish();
                    }else {
                        Common.showSnack(DemandNewActivity.this, demandClose, rspPayload.getMessage());
                    }
                } else {
                    Common.alert(DemandNewActivity.this, "系统发生错误");
                }
            }

            @Override
            protected void onCancelled() {

            }
        }.execute((Void) null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent = new Intent();
        intent.putExtra("changed", changed);
        intent.putExtra("demand_id", demand.getId());
        intent.putExtra("demand_title", demand.getTitle());

        setResult(RESULT_CANCELED, intent);
        finish();
        return true;
    }

    /**
     * Waits three seconds on a Timer thread, then checks the file. A file under 1000 bytes is
     * reported as failed without any upload. Larger files are put into the woyaooovideo bucket
     * under the given key. On success the public URL and an aliyun-prefixed key are added to the
     * grid. The bar reads 10 at the start, 20 once the task is scheduled, 40 when it runs, then
     * the upload percentage.
     */
    private void uploadVideo(final String videoPath, final String filename) {
        progress.setVisibility(View.VISIBLE);
        progress.setProgress(10);

        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                progress.setProgress(40);
                File file = new File(videoPath);
                // 1000 bytes is the smallest file accepted for upload. Below it only the failure
                // alert is shown, on the UI thread.
                if (file.length() < 1000) {
                    //alert
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.setVisibility(View.INVISIBLE);
                            Common.alert(DemandNewActivity.this, "上传失败");
                        }
                    });

                } else {
                    OSS oss = FileUtil.getOss(getApplicationContext());
                    final PutObjectRequest put = new PutObjectRequest("woyaooovideo", filename, videoPath);
                    put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
                        @Override
                        public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                            // Percent of bytes sent, computed in long arithmetic before rounding.
                            // For example, 512 of 2048 bytes gives 51200 / 2048 = 25.
                            Integer process = Math.round(100*currentSize/totalSize);
                            progress.setProgress(process);
                        }
                    });

                    // asyncPutObject returns at once. Both completion callbacks arrive on an SDK
                    // thread, so the view updates inside them go through runOnUiThread.
                    oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                        @Override
                        public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                            // The URL is built from the same bucket and key used for the upload,
                            // so the grid entry points at the stored object.
                            final String videoUrl = FileUtil.publicUrl("woyaooovideo", filename);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progress.setProgress(100);
                                    progress.setVisibility(View.INVISIBLE);
                                    mediaAdapter.addMedia(videoUrl, "aliyun" + filename);
                                }
                            });
                        }

                        @Override
                        public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                            // request exception
                            if (clientExcepion != null) {
                                // 本地异常如网络异常等
                                clientExcepion.printStackTrace();
                            }

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Common.alert(DemandNewActivity.this, "上传失败");
                                }
                            });
                        }
                    });
                }
            }
        };

        // A new Timer is made for each upload, and its task fires once after delay milliseconds.
        Timer timer = new Timer();
        long delay = 3000;
        timer.schedule(timerTask, delay);
        progress.setProgress(20);
    }

    /**
     * Uploads at once, with no delay or size check, to the woyaooo1 bucket under the given key.
     * Success adds the public URL and an aliyun-prefixed key to the grid. Failure hides the bar
     * and shows a toast.
     */
    private void uploadImage(String filePath, final String filename) {
        progress.setVisibility(View.VISIBLE);

        OSS oss = FileUtil.getOss(getApplicationContext());
        final PutObjectRequest put = new PutObjectRequest("woyaooo1", filename, filePath);
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                // Same percent computation as the video upload, e.g. 300 of 1200 bytes gives 25.
                Integer process = Math.round(100 * currentSize / totalSize);
                progress.setProgress(process);
            }
        });

        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                final String picUrl = FileUtil.publicUrl("woyaooo1", filename);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progress.setProgress(100);
                        progress.setVisibility(View.INVISIBLE);
                        mediaAdapter.addMedia(picUrl, "aliyun" + filename);
                    }
                });
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // request exception
                if (clientExcepion != null) {
                    // 本地异常如网络异常等
                    clientExcepion.printStackTrace();
                }

                // This callback is called from the OSS SDK off the main thread, so the views are
                // touched through runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progress.setVisibility(View.INVISIBLE);
                        Toast.makeText(DemandNewActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /**
     * Success exit: stores the id as the user's demand_id, then returns result code 666 with
     * changed, the id and the title. 666 is also the code this activity expects from its own child
     * screens.
     */
    private void SuceedFinish() {
        setUserDemand_id(demand.getId());

        Intent intent = new Intent();
        intent.putExtra("changed", changed);
        intent.putExtra("demand_id", demand.getId());
        intent.putExtra("demand_title", demand.getTitle());

        setResult(666, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == TITLE_CODE && resultCode == 666) {
            CharSequence title = data.getCharSequenceExtra("content");
            if (title == null)
                return;
            // The demand keeps a String, while the view gets the CharSequence as returned.
            demand.setTitle(title.toString());
            titleTxt.setText(title);
            titleTxt.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
            changed = true;
            if (!is_new)
                Common.setDemandAttr(demand.getId(), "title", title.toString());
        } else if (requestCode == MEMBER_CODE && resultCode == 666) {
            //confirmed member
            Integer member_id = data.getIntExtra("member_id", 0);
            demand.setMember_id(member_id);
            demand.setMember_title(data.getStringExtra("member_title"));
            memberTitle.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
            memberTitle.setText(demand.getMember_title());
            // The changed extra defaults to true when absent, so the identity list is reloaded
            // unless the child reports no change. This branch does not set the activity's own
            // changed flag.
            Boolean if_reload = data.getBooleanExtra("changed", true);
            if (if_reload)
                loadMembers();
            if (!is_new)
                Common.setDemandAttr(demand.getId(), "member_id", demand.getMember_id()+"");
        } else if (requestCode == RESOURCE_CODE && resultCode == 666) {
            CharSequence resource = data.getCharSequenceExtra("content");
            if (resource == null)
                return;

            demand.setResourcex(resource.toString());
            resourceTxt.setText(resource);
            resourceTxt.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
            changed = true;
            if (!is_new)
                Common.setDemandAttr(demand.getId(), "resourcex", resource.toString());
        } else if (requestCode == REFER_FEE_CODE && resultCode == 666) {
            //confirmed refer_fee
            String refer_fee = data.getStringExtra("content");
            if (refer_fee == null)
                return;
            // parseFloat turns the entered text into the fee, e.g. "12.5" gives 12.5. Text that is
            // not a number throws NumberFormatException.
            demand.setRefer_fee(Float.parseFloat(refer_fee));

            referFeeTxt.setText(demand.getRefer_fee()+"");
            referFeeTxt.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
            changed = true;

            if (!is_new)
                Common.setDemandAttr(demand.getId(), "refer_fee", demand.getRefer_fee()+"");
        } else if (requestCode == TYPES_CODE && resultCode == 666) {
            // The result extra is read back as a KeyValueList. An empty selection restores the
            // placeholder text and light color. In edit mode the type numbers are sent as the
            // types attribute.
            KeyValueList list = (KeyValueList)data.getExtras().get("result");
            demand.setTypes_list(list.getContent());
            if (list.getContent().size() > 0) {
                typesText.setText(Common.KeyValueToNames(demand.getTypes_list()));
                typesText.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
            } else {
                typesText.setText(getString(R.string.demand_types));
                typesText.setTextColor(ContextCompat.getColor(this, R.color.colorLight));
            }
            if (!is_new)
                Common.setDemandAttr(demand.getId(), "types", Common.KeyValueToNos(demand.getTypes_list()));
            changed = true;
        } else if (requestCode == TYPE_CODE && resultCode == 666) {
            // Mirrors the branch above for owned resources, writing type_list and sending the type
            // attribute.
            KeyValueList list = (KeyValueList)data.getExtras().get("result");
            demand.setType_list(list.getContent());
            if (list.getContent().size() > 0) {
                typeTxt.setText(Common.KeyValueToNames(demand.getType_list()));
                typeTxt.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
            } else {
                typeTxt.setText(getString(R.string.demand_type));
                typeTxt.setTextColor(ContextCompat.getColor(this, R.color.colorLight));
            }
            if (!is_new)
                Common.setDemandAttr(demand.getId(), "type", Common.KeyValueToNos(demand.getType_list()));
            changed = true;
        } else if (requestCode == CHOOSE_MEDIA_CODE) {
            try {
                Uri uri = data.getData();
                String path = Common.getPath(this, uri);
                // Only a path ending in mp4 goes to the video upload. Every other file goes to the
                // image upload, each under a fresh object key from FileUtil.
                if (path.endsWith("mp4")) {
                    String objectName = FileUtil.getVideoObjectKey();
                    uploadVideo(path, objectName);
                } else {
                    String objectName = FileUtil.getPicObjectKey();
                    uploadImage(path, objectName);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Checks the demand in a fixed order and stops at the first problem. Each check shows a dialog
     * whose confirm jumps to the matching editor where there is one. The rules are: title length 2
     * to 12, resource text 5 to 500, media count 1 to 9, and no type number in both the owned and
     * sought lists. A new demand that passes is posted with addDemand. In edit mode the fields
     * were already saved one by one, so it just leaves through SuceedFinish.
     */
    private void finishIt() {
        // Bounds are inclusive: titles of length 2 and 12 pass, while 1 and 13 fail. Length counts
        // UTF-16 chars, so each common Chinese character counts as one.
        if (demand.getTitle().length() < 2 || demand.getTitle().length() > 12) {
            new AlertDialog.Builder(this).setTitle("信息").setMessage("请填写标题，最少2个字，最多12字")
                    .setIcon(R.drawable.ic_launcher)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            completeTitle();
                        }
                    })
                    .create().show();
            return;
        }

        // Same inclusive rule: 5 and 500 characters pass, while 4 and 501 fail.
        if (demand.getResourcex().length() > 500 || demand.getResourcex().length() < 5) {
            new AlertDialog.Builder(this).setTitle("信息").setMessage("请说明事业，最少5个字，最多500字")
                    .setIcon(R.drawable.ic_launcher)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //填写资源
                            Intent intent = new Intent();
                            // Opens the same resource editor as renderResourceInput, but without
                            // the help extra.
                            intent.putExtra("type", "demandresource");
                            intent.putExtra("content", demand.getResourcex());
                            intent.setClass(DemandNewActivity.this, InputActivity.class);
                            startActivityForResult(intent, RESOURCE_CODE);
                        }
                    })
                    .create().show();
            return;
        }

        // An empty list offers the media picker. Ten or more items can only be dismissed, so some
        // must be removed before saving.
        if (demand.getMedias().size() == 0) {
            new AlertDialog.Builder(this).setTitle("信息").setMessage("请上传图片或视频")
                    .setIcon(R.drawable.ic_launcher)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            addMedia();
                        }
                    })
                    .create().show();
            return;
        } else if (demand.getMedias().size() > 9) {
            new AlertDialog.Builder(this).setTitle("信息").setMessage("请上传图片或视频，最多9个")
                    .setIcon(R.drawable.ic_launcher)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {}
                    })
                    .create().show();
            return;
        }

        // Counts owned entries whose number also appears among the sought entries. The break stops
        // at the first match, so each owned entry adds at most one.
        Integer replicated = 0;
        for (KeyValue s1 : demand.getType_list()) {
            for (KeyValue s2 : demand.getTypes_list()) {
                if (s1.getNo().equals(s2.getNo())) {
                    replicated += 1;
                    break;
                }
            }
        }
        // Any overlap blocks saving. With owned {1,2,3} and sought {2,5}, replicated is 1 and the
        // demand is rejected.
        if (replicated > 0) {
            new AlertDialog.Builder(this).setTitle("信息").setMessage("拥有和寻求的资源重复了，请检查")
                    .setIcon(R.drawable.ic_launcher)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {}
                    })
                    .create().show();
            return;
        }

        if (is_new)
            addDemand();
        else {
            SuceedFinish();
        }
    }

    /**
     * Same picker as ModifyTypes, but for owned resources. It edits type_list and replies under
     * TYPE_CODE.
     */
    private void ModifyType() {
        Intent intent = new Intent();
        intent.putExtra("from", "demand");
        intent.putExtra("title", "请选择拥有的资源");
        KeyValueList list = new KeyValueList();
        list.setContent(demand.getType_list());
        intent.putExtra("type_list", list);
        intent.setClass(this, FilterType.class);
        startActivityForResult(intent, TYPE_CODE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.putExtra("changed", changed);
            intent.putExtra("demand_id", demand.getId());
            intent.putExtra("demand_title", demand.getTitle());

            setResult(RESULT_CANCELED, intent);
            finish();
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Confirming stores the chosen index as the fee, e.g. index 30 becomes 30.0. The fee is shown,
     * and in edit mode it is sent as intention_fee. Unlike most other edits it does not set
     * changed.
     */
    private void confirmIntention() {
        List<String> list = new ArrayList<>();
        // Builds 101 choices, 0元 through 100元 inclusive. The list index therefore equals the fee
        // in yuan, and the last pick (index 0 at first) is preselected.
        for (Integer i = 0; i <= 100; i++) {
            list.add(i+"元");
        }

        final String[] items = list.toArray(new String[0]);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("选择诚意金");
        builder.setSingleChoiceItems(items, intentionChoice, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                intentionChoice = which;
            }
        });

        builder.setPositiveButton("确 定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Adding 0.00f turns the int index into the float fee.
                demand.setIntention_fee(intentionChoice + 0.00f);
                if (!is_new)
                    Common.setDemandAttr(demand.getId(), "intention_fee", demand.getIntention_fee()+"");
                intentionTxt.setText(demand.getIntention_fee()+"");
                intentionTxt.setTextColor(ContextCompat.getColor(DemandNewActivity.this, R.color.colorPrimaryDark));
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        builder.show();
    }

    /**
     * Loads the user's identities in the background. On success members is replaced, and a made-up
     * entry with id 0 is put at index 0, titled from the business_name preference. Any failure
     * keeps the previous list, which starts empty.
     */
    private void loadMembers() {
        AsyncTask<Void, Void, GetMyMemberResponse> task = new AsyncTask<Void, Void, GetMyMemberResponse>() {

            @Override
            protected GetMyMemberResponse doInBackground(Void... params) {
                AccountService accountService = ServiceFactory.get(AccountService.class);
                Call<GetMyMemberResponse> call = accountService.getMyMember(WoyaoooApplication.userId, "", "");
                GetMyMemberResponse body = null;
                try {
                    // 最后一步，用execute方法执行call，然后response.body()，你就能拿到Javabean
                    Response<GetMyMemberResponse> response = call.execute();
                    body = response.body();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                return body;
            }

            @Override
            protected void onPostExecute(final GetMyMemberResponse response) {
                if (response != null) {
                    if (response.getContent() != null) {
                        members = response.getContent();
                        SharedPreferences sp = getSharedPreferences("login", MODE_PRIVATE);
                        String business_name = sp.getString("business_name", "");
                        MemberSummary memberSummary = new MemberSummary();
                        memberSummary.setId(0);
                        memberSummary.setTitle("["+business_name+"]从业者");
                        // Inserting at index 0 shifts the server entries down by one.
                        // confirmMember relies on this order, so row 0 always means member id 0.
                        members.add(0, memberSummary);
                    }
                }
            }

            @Override
            protected void onCancelled() {

            }
        };
        task.execute((Void) null);
    }

    /**
     * Builds the rows from members plus a final add-new row. The last index opens
     * ConfirmOrgActivity. Any earlier index copies that identity's title and id onto the demand,
     * and in edit mode sends member_id. changed is set for both outcomes.
     */
    private void confirmMember() {
        yourChoice = 0;
        AlertDialog.Builder singleChoiceDialog = new AlertDialog.Builder(this);
        singleChoiceDialog.setTitle("选择合作身份");
        List<String> list = new ArrayList<>();
        for (int i = 0; i < members.size(); i++) {
            list.add(members.get(i).getTitle());
        }
        list.add("+ 添加新身份");
        final String[] items = list.toArray(new String[0]);
        singleChoiceDialog.setSingleChoiceItems(items, 0,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        yourChoice = which;
                    }
                });
        singleChoiceDialog.setPositiveButton("确 定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (yourChoice != -1) {
                    // The add-new row is always last, so its index is items.length - 1, e.g. 3
                    // identities give rows 0 to 2 and the add row 3.
                    if (yourChoice == items.length - 1) {
                        Intent intent = new Intent();
                        intent.putExtra("id", 0);
                        intent.setClass(DemandNewActivity.this, ConfirmOrgActivity.class);
                        startActivityForResult(intent, MEMBER_CODE);
                    }

                    if (yourChoice < items.length - 1) {
                        demand.setMember_title(members.get(yourChoice).getTitle());
                        demand.setMember_id(members.get(yourChoice).getId());
                        memberTitle.setText(demand.getMember_title());
                        memberTitle.setTextColor(ContextCompat.getColor(DemandNewActivity.this, R.color.colorPrimaryDark));
                        if (!is_new)
                            Common.setDemandAttr(demand.getId(), "member_id", demand.getMember_id()+"");
                    }
                    changed = true;
                }
            }
        });
        singleChoiceDialog.show();
    }

    /**
     * Opens InputActivity prefilled with the current fee as text, such as 0.0 when no fee is set.
     * The entry comes back under REFER_FEE_CODE and is parsed as a float.
     */
    private void renderRefer_feeInput() {
        Intent intent = new Intent();
        intent.putExtra("type", "refer_fee");
        intent.putExtra("content", demand.getRefer_fee()+"");
        intent.putExtra("help", "请填写悬赏介绍的金额");
        intent.setClass(this, InputActivity.class);
        startActivityForResult(intent, REFER_FEE_CODE);
    }

    /**
     * Opens InputActivity with the current title. The reply's content extra lands in the
     * TITLE_CODE branch.
     */
    private void completeTitle() {
        Intent intent = new Intent();
        intent.putExtra("type", "demandtitle");
        intent.putExtra("content", demand.getTitle());
        intent.putExtra("help", "请填写标题");
        intent.setClass(this, InputActivity.class);
        startActivityForResult(intent, TITLE_CODE);
    }

    /**
     * Opens the same input screen for the resource text, with help text from the demand_resources
     * string. The reply lands under RESOURCE_CODE.
     */
    private void renderResourceInput() {
        Intent intent = new Intent();
        intent.putExtra("type", "demandresource");
        intent.putExtra("content", demand.getResourcex());
        intent.putExtra("help", getString(R.string.demand_resources));
        intent.setClass(this, InputActivity.class);
        startActivityForResult(intent, RESOURCE_CODE);
    }
}
