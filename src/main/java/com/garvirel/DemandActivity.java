/*
 * Lets the user publish a new demand or edit an existing one, choosing the mode from the boolean
 * "is_new" extra of the launching intent. In publish mode a How object from the extras decides
 * which optional field areas and captions appear, and all input is collected in the local Demand,
 * which addDemand sends in one request from finishIt. In edit mode loadDemand fetches the demand
 * and renderDemand fills the form, after which every field change is pushed to the server at once
 * through Common.setDemandAttr, keyed by the demand id. Text and choice editors run as dialogs
 * here or as sub-activities started with startActivityForResult, whose results onActivityResult
 * routes by request code into the shared demand field. Picked files are uploaded through the OSS
 * SDK and added to the media grid, and every exit path returns the changed flag, the demand id and
 * its title to the caller.
 */
package com.garvirel;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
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
import com.garvirel.core.model.How;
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

/**
 * Holds the whole editing session in fields shared by the listeners, the background tasks and
 * onActivityResult. The flags is_new, loading and changed steer whether edits are sent at once,
 * whether watchers react at all, and what the caller is told on exit.
 */
public class DemandActivity extends AppCompatActivity {
    /**
     * Spinner shared by addDemand and loadDemand; each of them creates a fresh dialog and stores
     * it here, so whichever callback runs later dismisses the latest one.
     */
    ProgressDialog progressDialog; //数据载入进度条

    /**
     * Caption views are overwritten with server- or How-supplied captions when those are
     * non-empty; the value views show the chosen value in the dark primary colour, or a
     * placeholder in a light colour once cleared.
     */
    TextView titleTxt, memberTitle,referFeeDetail, intentionFeeDetail, specTxt, processingTxt,
            resourceTxt, requirementTxt, relationText, includeText,typesText, typeTxt,durableTxt,
            specCaption, enduserCaption, resourceCaptionTxt, durableCaption, processingCaption,
            quantityCaption, valueCaption, titleCaptionTxt, typeCaption, titleHelpTxt,
            requirementCaption, relationCaption, includeCaption, referFeeCaption, typesCaption,
            intentionFeeCaption, enduseTxt, resourceHelpTxt;

    /**
     * demandView, demandClose and the delete, share and refer buttons live in actionArea, which is
     * hidden in publish mode because they all need a server id.
     */
    Button demandView, demandClose, addMediaBtn;
    /**
     * True while publishing. Each editor checks it: when false the edit is sent to the server
     * straight away, when true it only stays in the local demand until addDemand. addDemand resets
     * it to false after a successful add.
     */
    public boolean is_new = false;
    private RecyclerView recyclerView;
    private MediaAdapter mediaAdapter;
    private EditText quantityTxt, valueTxt,intentionTxt, referFeeTxt;

    /**
     * Optional field rows; onCreate (publish) and renderDemand (edit) set each one VISIBLE or GONE
     * depending on whether its caption string is empty.
     */
    private LinearLayout actionArea, rightArea, duraArea, processingArea, endUseArea, specArea,
            typesArea, typeArea, includeArea, referFeeArea, intentionFeeArea, relationArea,
            requirementArea, quantityArea, valueArea;
    private ProgressBar progress;
    private RadioGroup commentRadio = null;
    /**
     * Request codes for startActivityForResult; they only need to differ from each other so
     * onActivityResult can tell the returning screen apart.
     */
    Integer MEMBER_CODE = 44, TYPE_CODE = 77, TYPES_CODE = 90, RELATION_CODE = 93, INCLUDE_CODE = 94,
            TITLE_CODE = 66, RESOURCE_CODE = 22, REQUIREMENT_CODE = 55, MEDIA_CODE = 7, CHOOSE_MEDIA_CODE = 8;
    /**
     * Filled by loadMembers with the server list plus one extra entry at index 0; confirmMember
     * relies on dialog positions matching these indexes.
     */
    List<MemberSummary> members = new ArrayList<>();//会员身份列表
    /**
     * Reported in the result intent on every exit, so the caller can tell whether the demand was
     * modified during this visit.
     */
    boolean changed = false;
    /**
     * The model being edited. In edit mode renderDemand replaces the object wholesale; listeners
     * read this field at call time, so they always act on the current instance.
     */
    private Demand demand = new Demand();//用于编辑
    /**
     * Set only for the duration of renderDemand. The four text watchers and the comment radio
     * listener return early while it is true, so filling the form from server data does not send
     * each value straight back through setDemandAttr.
     */
    private boolean loading = false;//不为编辑行为，而是从后台载入过程中

    /**
     * Filled only when the user presses copy in the share dialog.
     */
    ClipData myClip; ClipboardManager myClipboard; //复制功能，复制链接用途

    /**
     * Each index preselects the last tapped item when its dialog reopens; yourChoice is instead
     * reset to 0 every time confirmMember opens.
     */
    int processingChoice = 0, enduseChoice = 0, durableChoice = 0, specChoice = 0, yourChoice = 0;//用于编辑时候选择

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout holding every row; all findViewById calls below depend on its ids.
        setContentView(R.layout.activity_demand_edit1);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        // Shows the up arrow; onOptionsItemSelected treats any menu item, including this one, as
        // leaving the screen.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowCustomEnabled(true);

        // nextBtn is declared further down the class, next to renderDemand.
        nextBtn = (Button) findViewById(R.id.demand_finish);//完成
        // Hidden until an upload starts; uploadImage and uploadVideo drive its value from 0 to
        // 100.
        progress = (ProgressBar) findViewById(R.id.uploading);//进度条 上传图片的时候用
        actionArea = (LinearLayout) findViewById(R.id.demand_actions);//页面下方的操作按钮
        rightArea = (LinearLayout) findViewById(R.id.demand_right_area);//页面右侧

        processingArea = (LinearLayout) findViewById(R.id.id_demand_processing_area);//加工
        duraArea = (LinearLayout) findViewById(R.id.id_demand_durable_area);//周期
        specArea = (LinearLayout) findViewById(R.id.id_demand_specification_area);//规格
        endUseArea = (LinearLayout) findViewById(R.id.id_demand_enduse_area);//用途
        typeArea = (LinearLayout) findViewById(R.id.id_demand_type_area);//类型
        valueArea = (LinearLayout) findViewById(R.id.id_demand_value_area);//需求价值
        quantityArea = (LinearLayout) findViewById(R.id.id_demand_quantity_area);//需求数量
        relationArea = (LinearLayout) findViewById(R.id.demand_relation_area);//所属行业或者商圈
        includeArea = (LinearLayout) findViewById(R.id.demand_include_area);//包含行业或者商圈
        typesArea = (LinearLayout) findViewById(R.id.id_demand_types_area);//寻求的资源
        requirementArea = (LinearLayout) findViewById(R.id.id_demand_requirement_area);//服务需求
        referFeeArea = (LinearLayout) findViewById(R.id.id_demand_refer_fee_area);//佣金
        intentionFeeArea = (LinearLayout) findViewById(R.id.id_demand_intention_area);//意向金

        titleCaptionTxt = (TextView) findViewById(R.id.id_demand_title_caption);//标题默认文案
        titleHelpTxt = (TextView) findViewById(R.id.id_demand_title);//标题默认帮助
        resourceHelpTxt = (TextView) findViewById(R.id.id_demand_resource);//需求描述默认帮助
        resourceCaptionTxt = (TextView) findViewById(R.id.id_demand_resource_caption);//需求描述默认文案
        typeCaption = (TextView) findViewById(R.id.id_demand_type_caption);//类型默认文案
        specCaption = (TextView) findViewById(R.id.id_demand_specification_caption);//规格默认文案
        enduserCaption = (TextView) findViewById(R.id.id_demand_enduse_caption);//用途默认文案
        durableCaption = (TextView) findViewById(R.id.id_demand_durable_caption);//周期默认文案
        processingCaption = (TextView) findViewById(R.id.id_demand_processing_caption);//加工方默认文案
        valueCaption = (TextView) findViewById(R.id.id_demand_value_caption);//需求价值默认文案
        quantityCaption = (TextView) findViewById(R.id.id_demand_quantity_caption);//需求数量默认文案
        typesCaption = (TextView) findViewById(R.id.id_demand_types_caption);
        requirementCaption = (TextView) findViewById(R.id.id_demand_requirement_caption);
        relationCaption = (TextView) findViewById(R.id.id_demand_relation_caption);//所属商圈
        includeCaption = (TextView) findViewById(R.id.id_demand_include_caption);//包括商圈
        referFeeCaption = (TextView) findViewById(R.id.id_demand_refer_fee_caption);//佣金
        intentionFeeCaption = (TextView) findViewById(R.id.id_demand_intention_fee_caption);//意向金

        intentionTxt = (EditText) findViewById(R.id.id_demand_intention);
        referFeeTxt = (EditText) findViewById(R.id.id_demand_refer_fee);
        recyclerView = (RecyclerView) findViewById(R.id.demand_medias);
        //RecyclerView设置管理器和适配器
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Starts bound to the empty media list of the fresh demand; renderDemand later swaps in a
        // new adapter for loaded data.
        mediaAdapter = new MediaAdapter(this, demand.getMedias());
        // In publish mode the adapter's list is copied back into demand on every change, so
        // addDemand sends the current media ids.
        mediaAdapter.setChangedHandler(new MediaAdapter.Changed() {
            @Override
            public void Changed(Integer value) {
                demand.setMedias(mediaAdapter.getMedias());
            }
        });
        recyclerView.setAdapter(mediaAdapter);

        typeTxt = (TextView) findViewById(R.id.id_demand_type);
        // Each of the choice rows below opens its own picker; the picker writes the result into
        // demand and, when editing, to the server.
        typeTxt.setOnClickListener(new View.OnClickListener() {   //Type 选择
            @Override
            public void onClick(View view) {
                confirmType();
            }
        });
        enduseTxt = (TextView) findViewById(R.id.id_demand_enduse);
        enduseTxt.setOnClickListener(new View.OnClickListener() {   //用途 选择
            @Override
            public void onClick(View view) {
                confirmEnduse();
            }
        });
        durableTxt = (TextView) findViewById(R.id.id_demand_durable);
        durableTxt.setOnClickListener(new View.OnClickListener() {   //周期 选择
            @Override
            public void onClick(View view) {
                confirmDurable();
            }
        });
        specTxt = (TextView) findViewById(R.id.id_demand_specification);
        specTxt.setOnClickListener(new View.OnClickListener() {   //规格 选择
            @Override
            public void onClick(View view) {
                confirmSpecification();
            }
        });
        processingTxt = (TextView) findViewById(R.id.id_demand_processing);
        processingTxt.setOnClickListener(new View.OnClickListener() {   //来源 选择
            @Override
            public void onClick(View view) {
                confirmProcessing();
            }
        });
        quantityTxt = (EditText) findViewById(R.id.id_demand_quantity);
        // Keeps demand.quantity in step with the text; only afterTextChanged does work.
        quantityTxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Skips the echo while renderDemand fills the field from loaded data.
                if (loading) {
                    return;
                }
                try {
                    // Integer.parseInt accepts only whole numbers: "12" stores 12 and, when
                    // editing, sends "12"; "1.5", "abc" or an empty field throw
                    // NumberFormatException and land in the catch.
                    demand.setQuantity(Integer.parseInt(quantityTxt.getText().toString()));
                    if (!is_new) {
                        Common.setDemandAttr(demand.getId(), "quantity", demand.getQuantity() + "");
                    }
                } catch (Exception e) {
                    // An emptied field also fails to parse but raises no alert; only non-empty bad
                    // input warns, and in both cases the earlier quantity in demand stays
                    // unchanged.
                    if (!quantityTxt.getText().toString().equals("")) {
                        Common.alert(DemandActivity.this, "请输入合理的数字");
                    }
                    // Refocusing and selecting all lets the next keystroke replace the rejected
                    // text.
                    quantityTxt.requestFocus();
                    quantityTxt.selectAll();
                }
            }
        });
        valueTxt = (EditText) findViewById(R.id.id_demand_value);
        // Same scheme as the quantity watcher, for demand.value and the server attribute "value".
        valueTxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (loading) {
                    return;
                }
                try {
                    // Example: "3000" stores 3000; "3,000" fails to parse and triggers the alert
                    // and refocus.
                    demand.setValue(Integer.parseInt(valueTxt.getText().toString()));
                    if (!is_new) {
                        Common.setDemandAttr(demand.getId(), "value", demand.getValue() + "");
                    }
                } catch (Exception e) {
                    if (!valueTxt.getText().toString().equals("")) {
                        Common.alert(DemandActivity.this, "请输入合理的数字");
                    }

                    valueTxt.requestFocus();
                    valueTxt.selectAll();
                }
            }
        });
        // Intention fee accepts decimals, unlike quantity and value.
        intentionTxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (loading) {
                    return;
                }
                try {
                    // Returning before the parse means clearing the field keeps the previous fee
                    // in demand and shows no alert.
                    if (intentionTxt.getText().toString().trim().equals("")) {
                        return;
                    }

                    // Float.parseFloat("12.5") gives 12.5, which is sent as "12.5"; "1e2" also
                    // parses, to 100.0.
                    Float fValue = Float.parseFloat(intentionTxt.getText().toString());
                    demand.setIntention_fee(fValue);

                    if (!is_new) {
                        Common.setDemandAttr(demand.getId(), "intention_fee", demand.getIntention_fee() + "");
                    }
                    // The dark colour marks a field holding a value accepted by the parser.
                    intentionTxt.setTextColor(ContextCompat.getColor(DemandActivity.this, R.color.colorPrimaryDark));

                } catch (Exception e) {
                    if (!intentionTxt.getText().toString().equals("")) {
                        Common.alert(DemandActivity.this, "请输入合理的数字");
                    }
                    intentionTxt.requestFocus();
                    intentionTxt.selectAll();
                }
            }


        });
        // Same scheme as the intention fee watcher, for the referral fee under the attribute
        // "refer_fee".
        referFeeTxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (loading) {
                    return;
                }
                try {
                    if (referFeeTxt.getText().toString().trim().equals("")) {
                        return;
                    }

                    // Example: "5" parses to 5.0 and, when editing, is sent as "5.0".
                    Float fValue = Float.parseFloat(referFeeTxt.getText().toString());
                    demand.setRefer_fee(fValue);

                    if (!is_new) {
                        Common.setDemandAttr(demand.getId(), "refer_fee", demand.getRefer_fee() + "");
                    }
                    referFeeTxt.setTextColor(ContextCompat.getColor(DemandActivity.this, R.color.colorPrimaryDark));

                } catch (Exception e) {
                    if (!referFeeTxt.getText().toString().equals("")) {
                        Common.alert(DemandActivity.this, "请输入合理的数字");
                    }
                    referFeeTxt.requestFocus();
                    referFeeTxt.selectAll();

                }
            }

        });
        memberTitle = (TextView) findViewById(R.id.demand_member);
        memberTitle.setOnClickListener(new View.OnClickListener() {   //确认单位属性
            @Override
            public void onClick(View view) {
                // With no identities loaded yet (before loadMembers returns, or when it failed),
                // goes straight to creating one with id 0 instead of showing an empty list.
                if (members.size() == 0) { //添加新的会员身份
                    Intent intent = new Intent();
                    intent.putExtra("id", 0);
                    intent.setClass(DemandActivity.this, ConfirmOrgActivity.class);
                    startActivityForResult(intent, MEMBER_CODE);
                } else {
                    confirmMember();
                }

            }
        });
        addMediaBtn = (Button) findViewById(R.id.demand_add_media);
        addMediaBtn.setOnClickListener(new View.OnClickListener() {//点击 上传图片 按钮
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // Any MIME type, limited to openable content; the result comes back under
                // CHOOSE_MEDIA_CODE, where the path ending chooses video or image upload.
                intent.setType("*/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);

                startActivityForResult(intent, CHOOSE_MEDIA_CODE);
            }
        });
        titleTxt = (TextView) findViewById(R.id.id_demand_title);
        titleTxt.setOnClickListener(new View.OnClickListener() {   //确认标题
            @Override
            public void onClick(View view) {
                completeTitle();
            }
        });
        typesText = (TextView) findViewById(R.id.id_demand_types);
        typesText.setOnClickListener(new View.OnClickListener() {   //修改寻求的资源
            @Override
            public void onClick(View view) {
                ModifyTypes();
            }
        });
        relationText = (TextView) findViewById(R.id.id_demand_relation);
        relationText.setOnClickListener(new View.OnClickListener() {   //修改所属商圈
            @Override
            public void onClick(View view) {
                ModifyRelation();
            }
        });
        includeText = (TextView) findViewById(R.id.id_demand_include);
        includeText.setOnClickListener(new View.OnClickListener() {   //修改包含商圈
            @Override
            public void onClick(View view) {
                ModifyInclude();
            }
        });
        resourceTxt = (TextView) findViewById(R.id.id_demand_resource);
        resourceTxt.setOnClickListener(new View.OnClickListener() {   //确认描述
            @Override
            public void onClick(View view) {
                renderResourceInput();
            }
        });
        requirementTxt = (TextView) findViewById(R.id.id_demand_requirement);
        requirementTxt.setOnClickListener(new View.OnClickListener() {   //服务要求
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // The "type" extra tells InputActivity which field it edits; the text comes back
                // under REQUIREMENT_CODE.
                intent.putExtra("type", "demandrequiremnt");
                intent.putExtra("content", demand.getRequirement());
                intent.setClass(DemandActivity.this, InputActivity.class);
                startActivityForResult(intent, REQUIREMENT_CODE);
            }
        });

        intentionFeeDetail = (TextView) findViewById(R.id.intention_fee_detail);
        intentionFeeDetail.setOnClickListener(new View.OnClickListener() {   //意向金说明
            @Override
            public void onClick(View view) {
                // Opens the fee help page in the in-app web view, scrolled to its intention-fee
                // section.
                Intent intent = new Intent();
                intent.setClass(DemandActivity.this, WebviewActivity.class);
                intent.putExtra("title", "用户帮助");
                intent.putExtra("link", "https://www.demandhub.example/" + "charge.html" + "#intention" + "?from=app");
                startActivity(intent);
            }
        });
        referFeeDetail = (TextView) findViewById(R.id.refer_fee_detail);
        referFeeDetail.setOnClickListener(new View.OnClickListener() {   //佣金说明
            @Override
            public void onClick(View view) {
                // Same help page as above, aimed at the referral-fee section.
                Intent intent = new Intent();
                intent.setClass(DemandActivity.this, WebviewActivity.class);
                intent.putExtra("title", "用户帮助");
                intent.putExtra("link", "https://www.demandhub.example/" + "charge.html"+ "#refer"+"?from=app");
                startActivity(intent);
            }
        });
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Validates title and description first; see finishIt.
                finishIt();
            }
        });

        demandView = (Button) findViewById(R.id.demand_view_detail);
        demandView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // Opens the public view of this demand; only reachable in edit mode, where the id
                // is set.
                intent.setClass(DemandActivity.this, ChanceViewActivity.class);//查看机会
                intent.putExtra("id", demand.getId());
                startActivity(intent);
            }
        });

        Button demandDelete = (Button) findViewById(R.id.demand_delete);
        demandDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(DemandActivity.this);
                // Asks for confirmation before deleting; changed is set as soon as the request is
                // started, without waiting for the server answer.
                builder.setTitle("信息").setMessage("删除吗？ 将不可恢复。").setIcon(R.drawable.ic_launcher)
                        .setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        deleteDemand();
                                        changed = true;
                                    }
                                }).setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).create().show();
            }
        });
        demandClose = (Button) findViewById(R.id.demand_close);
        demandClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String message = "";
                // The prompt follows the current state: a public demand is offered closing,
                // anything else is offered activating. getAccess_right must not be null here.
                if (demand.getAccess_right().equals("public")) {
                    message = "关闭吗？";
                } else {
                    message = "激活吗？";
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(DemandActivity.this);
                builder.setTitle("信息").setMessage(message).setIcon(R.drawable.ic_launcher)
                        .setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Sends the opposite of the current right; the local value
                                        // and button label change only after the server confirms,
                                        // in setDemandAccessRight.
                                        if (demand.getAccess_right().equals("public")) {
                                            setDemandAccessRight("private");
                                        } else {
                                            setDemandAccessRight("public");
                                        }
                                        changed = true;
                                    }
                                }).setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).create().show();
            }
        });

        Button demandRefer = (Button) findViewById(R.id.demand_recommend);
        demandRefer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(DemandActivity.this, ReferActivity.class);
                intent.putExtra("id", demand.getId());
                intent.putExtra("title", demand.getDisplayTitle());
                startActivity(intent);
            }
        });

        Button demandShare = (Button) findViewById(R.id.demand_share);
        demandShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds the share link from the demand id and the current user id as the rid
                // parameter; userId has already been loaded by loadUserBasic at the end of
                // onCreate.
                final String text = "Http://www.demandhub.example/b/" + demand.getId() + "?rid=" + WoyaoooApplication.userId;
                AlertDialog.Builder builder = new AlertDialog.Builder(DemandActivity.this);
                builder.setTitle("信息").setMessage(text).setIcon(R.drawable.ic_launcher)
                        .setPositiveButton("复制",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Copies the same link text that the dialog shows.
                                        myClipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                        myClip = ClipData.newPlainText("text", text);
                                        myClipboard.setPrimaryClip(myClip);
                                    }
                                }).create().show();
            }
        });
        commentRadio = (RadioGroup) findViewById(R.id.demand_comment_enabled);
        commentRadio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int id) {
                // Skips changes made while data is being rendered. Unlike the other editors this
                // listener does not check is_new and sends through setDemandAttrFeedback, which
                // also takes the activity as context.
                if (!loading) {
                    if (id == R.id.demand_comment_yes) {
                        demand.setCommentable(1);
                        Common.setDemandAttrFeedback(DemandActivity.this, demand.getId(), "commentable", "1");
                    }
                    if (id == R.id.demand_comment_no) {
                        demand.setCommentable(0);
                        Common.setDemandAttrFeedback(DemandActivity.this, demand.getId(), "commentable", "0");
                    }
                    changed = true;
                }
            }
        });

        Button rightSwitchBtn = (Button) findViewById(R.id.demand_right_switch);
        rightSwitchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the right-hand panel on each press.
                if (rightArea.getVisibility() == LinearLayout.VISIBLE) {
                    rightArea.setVisibility(LinearLayout.GONE);
                } else {
                    rightArea.setVisibility(LinearLayout.VISIBLE);
                }
            }
        });

        Intent data = getIntent();
        // Absent extra means edit mode.
        is_new = data.getBooleanExtra("is_new", false);
        //发布
        if (is_new) {

            //发布，加载相应的办事名称
            How how = (How) data.getExtras().get("result");

            // A positive member_id from the caller wins; otherwise the title and member id stored
            // in the "login" preferences are used, with 0 and "" as defaults.
            Integer member_id = data.getIntExtra("member_id", 0);
            String member_name = data.getStringExtra("member_title");//如果未选择会员单位，会为空
            if (member_name == null) {
                member_name = "";
            }
            if (member_id > 0) {
                demand.setMember_id(member_id);
                demand.setMember_title(member_name);
                memberTitle.setText(demand.getMember_title());

            } else {
                SharedPreferences settings = getSharedPreferences("login", Context.MODE_PRIVATE);
                demand.setMember_title(settings.getString("title", ""));
                demand.setMember_id(settings.getInt("member_id", 0));

                memberTitle.setText(demand.getMember_title());
            }

            // The How number is sent as the demand kind by addDemand.
            demand.setHow(how.getNo());

            // Preset lists are copied only when non-empty, so the layout placeholders stay for
            // empty ones.
            if (how.getType_list().size() > 0) {
                demand.setType_list(how.getType_list());
                typeTxt.setText(Common.KeyValueToNames(demand.getType_list()));
                typeTxt.setTextColor(ContextCompat.getColor(DemandActivity.this, R.color.colorPrimaryDark));
            }
            if (how.getTypes_list().size() > 0) {
                demand.setTypes_list(how.getTypes_list());
                typesText.setText(Common.KeyValueToNames(demand.getTypes_list()));
                typesText.setTextColor(ContextCompat.getColor(DemandActivity.this, R.color.colorPrimaryDark));
            }
            // Screen title is the publish label followed by the How name.
            setTitle("发布" + how.getName());
            // Captions and help texts override the layout defaults only when non-empty;
            // completeTitle and renderResourceInput later read these views to build the editor
            // hint.
            if (!how.getName_caption().equals("")) {
                titleCaptionTxt.setText(how.getName_caption());
            }
            if (!how.getName_help().equals("")) {
                titleHelpTxt.setText(how.getName_help());
            }
            if (!how.getDescription_caption().equals("")) {
                resourceCaptionTxt.setText(how.getDescription_caption());
            }
            if (!how.getDescription_help().equals("")) {
                resourceHelpTxt.setText(how.getDescription_help());
            }

            // The first six optional rows compare the trimmed caption, so a caption of only spaces
            // hides them; the rows from relation on compare untrimmed, so any non-empty caption
            // shows them.
            if (!how.getType_caption().trim().equals("")) {
                typeArea.setVisibility(LinearLayout.VISIBLE);
                typeCaption.setText(how.getType_caption());
            } else {
                typeArea.setVisibility(LinearLayout.GONE);
            }
            if (!how.getEnduse_caption().trim().equals("")) {
                endUseArea.setVisibility(LinearLayout.VISIBLE);
                enduserCaption.setText(how.getEnduse_caption());
            } else {
                endUseArea.setVisibility(LinearLayout.GONE);
            }

            if (!how.getSpecification_caption().trim().equals("")) {
                specArea.setVisibility(LinearLayout.VISIBLE);
                specCaption.setText(how.getSpecification_caption());
            } else {
                specArea.setVisibility(LinearLayout.GONE);
            }

            if (!how.getDurable_caption().trim().equals("")) {
                duraArea.setVisibility(LinearLayout.VISIBLE);
                durableCaption.setText(how.getDurable_caption());
            } else {
                duraArea.setVisibility(LinearLayout.GONE);
            }
            if (!how.getProcessing_caption().trim().equals("")) {
                processingArea.setVisibility(LinearLayout.VISIBLE);
                processingCaption.setText(how.getProcessing_caption());
            } else {
                processingArea.setVisibility(LinearLayout.GONE);
            }
            if (!how.getTypes_caption().trim().equals("")) {
                typesArea.setVisibility(LinearLayout.VISIBLE);
                typesCaption.setText(how.getTypes_caption());
            } else {
                typesArea.setVisibility(LinearLayout.GONE);
            }

            if (!how.getRelation_caption().equals("")) {
                relationArea.setVisibility(LinearLayout.VISIBLE);
                relationCaption.setText(how.getRelation_caption());
            } else {
                relationArea.setVisibility(LinearLayout.GONE);
            }
            if (!how.getInclude_caption().equals("")) {
                includeArea.setVisibility(LinearLayout.VISIBLE);
                includeCaption.setText(how.getInclude_caption());
            } else {
                includeArea.setVisibility(LinearLayout.GONE);
            }
            if (!how.getRequirement_caption().equals("")) {
                requirementArea.setVisibility(LinearLayout.VISIBLE);
                requirementCaption.setText(how.getRequirement_caption());
            } else {
                requirementArea.setVisibility(LinearLayout.GONE);
            }
            if (!how.getIntention_fee_caption().equals("")) {
                intentionFeeArea.setVisibility(LinearLayout.VISIBLE);
                intentionFeeCaption.setText(how.getIntention_fee_caption());
            } else {
                intentionFeeArea.setVisibility(LinearLayout.GONE);
            }
            if (!how.getRefer_fee_caption().equals("")) {
                referFeeArea.setVisibility(LinearLayout.VISIBLE);
                referFeeCaption.setText(how.getRefer_fee_caption());
            } else {
                referFeeArea.setVisibility(LinearLayout.GONE);
            }
            if (!how.getValue_caption().equals("")) {
                valueArea.setVisibility(LinearLayout.VISIBLE);
                valueCaption.setText(how.getValue_caption());
            } else {
                valueArea.setVisibility(LinearLayout.GONE);
            }
            if (!how.getQuantity_caption().equals("")) {
                quantityArea.setVisibility(LinearLayout.VISIBLE);
                quantityCaption.setText(how.getQuantity_caption());
            } else {
                quantityArea.setVisibility(LinearLayout.GONE);
            }
            // Publish mode has no server id yet, so the view, delete, close and share actions are
            // hidden.
            actionArea.setVisibility(LinearLayout.GONE);
        } else {//编辑旧的
            // The id extra must be set in edit mode; loadDemand fetches the rest asynchronously.
            demand.setId(data.getIntExtra("id", 0));
            loadDemand();
        }

        // Runs in both modes; loadUserBasic refreshes the static user fields used by every
        // request, loadMembers fills the identity list in the background.
        loadUserBasic();
        loadMembers();
        checkPerm();

    }

    /**
     * Requests storage write access with request code 520, the same code
     * onRequestPermissionsResult checks.
     */
    private void checkPerm() {
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // 检查该权限是否已经获取
            // 如果没有授予该权限，就去提示用户请求
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    520);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // A cancelled request gives an empty array and no toast; only an explicit denial warns
            // that uploads may fail.
            case 520: {// 如果请求被取消，grantResults数组为空
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "权限被拒绝，图片不能正常上传", Toast.LENGTH_SHORT).show();

                }
                return;
            }
            default:
                // Any other request code goes to the default handling.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Passes the current resource list wrapped in a KeyValueList under "type_list"; FilterType
     * returns the new list under TYPES_CODE.
     */
    public void ModifyTypes() {   //修改寻求的资源
        Intent intent = new Intent();
        intent.putExtra("from", "search");
        intent.putExtra("title", "请选择寻求的资源");
        KeyValueList list = new KeyValueList();
        list.setContent(demand.getTypes_list());
        intent.putExtra("type_list", list);
        intent.setClass(DemandActivity.this, FilterType.class);
        startActivityForResult(intent, TYPES_CODE);

    }


    /**
     * Passes the current relation list under "business" to FilterBusiness; the answer arrives
     * under RELATION_CODE.
     */
    public void ModifyRelation() {   //修改所属商圈
        Intent intent = new Intent();
        intent.putExtra("from", "demand");
        KeyValueList list = new KeyValueList();
        list.setContent(demand.getRelation());

        intent.putExtra("business", list);
        intent.setClass(DemandActivity.this, FilterBusiness.class);
        startActivityForResult(intent, RELATION_CODE);
    }

    /**
     * Passes the current include list under "include" to FilterLocation; the answer arrives under
     * INCLUDE_CODE.
     */
    public void ModifyInclude() {   //修改所含商圈
        Intent intent = new Intent();
        intent.putExtra("from", "demand");
        KeyValueList list = new KeyValueList();
        list.setContent(demand.getInclude());

        intent.putExtra("include", list);
        intent.setClass(DemandActivity.this, FilterLocation.class);
        startActivityForResult(intent, INCLUDE_CODE);
    }

    /**
     * 从本地载入用户基本属性与配置
     */
    private void loadUserBasic() {
        // Copies the login preferences into static application fields, defaulting to false, 0 or
        // ""; any exception is swallowed, leaving the previous static values in place.
        SharedPreferences mysettings = getApplication().getSharedPreferences("login",
                Context.MODE_PRIVATE);
        try {
            WoyaoooApplication.hasLogin = mysettings.getBoolean("logged", false);
            WoyaoooApplication.userId = mysettings.getInt("userId", 0);
            WoyaoooApplication.displayname = mysettings.getString("displayname", "");

            WoyaoooApplication.location = mysettings.getString("location", "");
            WoyaoooApplication.title = mysettings.getString("title", "");
            WoyaoooApplication.snailview = mysettings.getString("snailview", "");
            WoyaoooApplication.demand_id = mysettings.getInt("demand_id", 0);
            WoyaoooApplication.member_id = mysettings.getInt("member_id", 0);
            WoyaoooApplication.message_num = mysettings.getInt("message_num", 0);
        } catch (Exception e) {
        }

    }

    /**
     * Checks the title before the description and prompts for the first one missing, opening its
     * editor from the dialog. Only with both filled does it either add the demand (publish) or
     * just return, because in edit mode every change has already been sent. Both getters must
     * return non-null.
     */
    private void finishIt() {
        if (demand.getTitle().equals("")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(DemandActivity.this);
            builder.setTitle("信息").setMessage("请填写标题").setIcon(R.drawable.ic_launcher)
                    .setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    completeTitle();
                                }
                            }).create().show();
        } else if (demand.getResourcex().equals("")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(DemandActivity.this);
            builder.setTitle("信息").setMessage(getString(R.string.demand_resources)).setIcon(R.drawable.ic_launcher)
                    .setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent();
                                    intent.putExtra("type", "demandresource");
                                    intent.putExtra("content", demand.getResourcex());
                                    intent.setClass(DemandActivity.this, InputActivity.class);
                                    startActivityForResult(intent, RESOURCE_CODE);
                                }
                            }).create().show();
        } else {
            // Publish mode returns only after the add succeeds and the user confirms, via
            // SuceedFinish.
            if (is_new) {
                addDemand();
            } else {
                SuceedFinish();
            }
        }
    }

    /**
     * Opened from alertHandle when the server answers with the "personal" condition.
     */
    public void CompleteAccount() {
        Intent intent = new Intent();
        intent.putExtra("from", "demand");
        intent.setClass(DemandActivity.this, AccountActivity.class);//跳转到账户页面
        startActivity(intent);
    }

    /**
     * Two-option picker. The tapped index is stored in processingChoice at once, so even after
     * cancelling, the next opening preselects that index.
     */
    private void confirmProcessing() {
        List<String> itemList = new ArrayList<String>();
        itemList.add("一手");
        itemList.add("二手");
        final String[] list = itemList.toArray(new String[0]);

        AlertDialog.Builder builder = new AlertDialog.Builder(DemandActivity.this);
        builder.setTitle("选择来源");
        builder.setSingleChoiceItems(list, processingChoice, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                processingChoice = which;
            }
        });
        builder.setPositiveButton("确 定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Index 0 and 1 map to the two labels shown in the list; no other index can come
                // from this list.
                if (processingChoice == 0) {
                    demand.setProcessing("一手");
                }
                if (processingChoice == 1) {
                    demand.setProcessing("二手");
                }
                // Edit mode sends the new value immediately; publish mode keeps it for addDemand.
                if (!is_new) {
                    Common.setDemandAttr(demand.getId(), "processing", demand.getProcessing() + "");
                }
                processingTxt.setText(demand.getProcessing());
                processingTxt.setTextColor(ContextCompat.getColor(DemandActivity.this, R.color.colorPrimaryDark));
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel clears the value (and on the server when editing) and restores the grey
                // placeholder text.
                demand.setProcessing("");
                if (!is_new) {
                    Common.setDemandAttr(demand.getId(), "processing", demand.getProcessing() + "");
                }
                processingTxt.setText(getString(R.string.demand_processing));
                processingTxt.setTextColor(Color.LTGRAY);
            }
        });
        builder.show();
    }

    /**
     * Opens the same FilterType screen as ModifyTypes but for the owned-resource list, returning
     * under TYPE_CODE.
     */
    private void confirmType() {
        Intent intent = new Intent();
        intent.putExtra("from", "demand");
        intent.putExtra("title", "请选择拥有的资源");
        KeyValueList list = new KeyValueList();
        list.setContent(demand.getType_list());
        intent.putExtra("type_list", list);
        intent.setClass(DemandActivity.this, FilterType.class);
        startActivityForResult(intent, TYPE_CODE);

    }

    /**
     * Three-option picker built the same way as confirmProcessing.
     */
    private void confirmEnduse() {
        List<String> itemList = new ArrayList<String>();
        itemList.add("个人");
        itemList.add("企业");
        itemList.add("政府");
        final String[] list = itemList.toArray(new String[0]);

        AlertDialog.Builder builder = new AlertDialog.Builder(DemandActivity.this);
        builder.setTitle("选择用途");
        builder.setSingleChoiceItems(list, enduseChoice, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                enduseChoice = which;
            }
        });
        builder.setPositiveButton("确 定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Example: choosing the third entry stores index 2 and sets the third label;
                // indexes 0 and 1 map to the first two.
                if (enduseChoice == 0) {
                    demand.setEnduse("个人");
                }
                if (enduseChoice == 1) {
                    demand.setEnduse("企业");
                }
                if (enduseChoice == 2) {
                    demand.setEnduse("政府");
                }

                if (!is_new) {
                    Common.setDemandAttr(demand.getId(), "enduse", demand.getEnduse() + "");
                }
                enduseTxt.setText(demand.getEnduse());
                enduseTxt.setTextColor(ContextCompat.getColor(DemandActivity.this, R.color.colorPrimaryDark));
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel empties the field and, when editing, sends the empty string to the
                // server.
                demand.setEnduse("");
                if (!is_new) {
                    Common.setDemandAttr(demand.getId(), "enduse", demand.getEnduse() + "");
                }
                enduseTxt.setText(getString(R.string.demand_enduse));
                enduseTxt.setTextColor(Color.LTGRAY);
            }
        });
        builder.show();
    }

    /**
     * Two-option duration picker; same save and clear scheme as confirmProcessing.
     */
    private void confirmDurable() {
        List<String> itemList = new ArrayList<String>();
        itemList.add("长期");
        itemList.add("非长期");
        final String[] list = itemList.toArray(new String[0]);

        AlertDialog.Builder builder = new AlertDialog.Builder(DemandActivity.this);
        builder.setTitle("选择周期");
        builder.setSingleChoiceItems(list, durableChoice, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                durableChoice = which;
            }
        });
        builder.setPositiveButton("确 定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (durableChoice == 0) {
                    demand.setDurable("长期");
                }
                if (durableChoice == 1) {
                    demand.setDurable("非长期");
                }

                // The attribute name "durable" matches the field read back into demand.getDurable
                // by renderDemand.
                if (!is_new) {
                    Common.setDemandAttr(demand.getId(), "durable", demand.getDurable() + "");
                }
                durableTxt.setText(demand.getDurable());
                durableTxt.setTextColor(ContextCompat.getColor(DemandActivity.this, R.color.colorPrimaryDark));
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                demand.setDurable("");
                if (!is_new) {
                    Common.setDemandAttr(demand.getId(), "durable", demand.getDurable() + "");
                }
                durableTxt.setText(getString(R.string.demand_durable));
                durableTxt.setTextColor(Color.LTGRAY);
            }
        });
        builder.show();
    }

    /**
     * Two-option specification picker, same scheme as the others.
     */
    private void confirmSpecification() {
        List<String> itemList = new ArrayList<String>();
        itemList.add("通用");
        itemList.add("专用");
        final String[] list = itemList.toArray(new String[0]);

        AlertDialog.Builder builder = new AlertDialog.Builder(DemandActivity.this);
        builder.setTitle("选择规格");
        builder.setSingleChoiceItems(list, specChoice, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                specChoice = which;
            }
        });
        builder.setPositiveButton("确 定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (specChoice == 0) {
                    demand.setSpecification("通用");
                }
                if (specChoice == 1) {
                    demand.setSpecification("专用");
                }
                if (!is_new) {
                    Common.setDemandAttr(demand.getId(), "specification", demand.getSpecification() + "");
                }
                specTxt.setText(demand.getSpecification());
                specTxt.setTextColor(ContextCompat.getColor(DemandActivity.this, R.color.colorPrimaryDark));
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Clears the specification locally and, when editing, on the server, then restores
                // the placeholder.
                demand.setSpecification("");
                if (!is_new) {
                    Common.setDemandAttr(demand.getId(), "specification", demand.getSpecification() + "");
                }
                specTxt.setText(getString(R.string.demand_specification));
                specTxt.setTextColor(Color.LTGRAY);
            }
        });
        builder.show();
    }

    /**
     * Lists member titles followed by an entry for adding a new identity. With two members the
     * list has three entries: indexes 0 and 1 pick members.get(0) or members.get(1), index 2 opens
     * ConfirmOrgActivity under MEMBER_CODE.
     */
    private void confirmMember() {
        yourChoice = 0;

        List<String> itemList = new ArrayList<String>();

        for (int i = 0; i < members.size(); i++) {
            itemList.add(members.get(i).getTitle());
        }
        itemList.add("+ 添加新身份");
        final String[] list = itemList.toArray(new String[0]);

        AlertDialog.Builder builder = new AlertDialog.Builder(DemandActivity.this);
        builder.setTitle("选择合作身份");
        // The first entry is always preselected, matching the reset of yourChoice above.
        builder.setSingleChoiceItems(list, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                yourChoice = which;
            }
        });
        builder.setPositiveButton("确 定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (yourChoice != -1) {
                    //添加新的会员单位
                    if (yourChoice == list.length - 1) {
                        Intent intent = new Intent();
                        intent.putExtra("id", 0);
                        intent.setClass(DemandActivity.this, ConfirmOrgActivity.class);
                        startActivityForResult(intent, MEMBER_CODE);
                    }

                    // Dialog positions below the last equal indexes in members, since the list was
                    // built from members in order.
                    if (yourChoice < list.length - 1) {

                        demand.setMember_title(members.get(yourChoice).getTitle());
                        demand.setMember_id(members.get(yourChoice).getId());
                        memberTitle.setText(demand.getMember_title());
                        memberTitle.setTextColor(ContextCompat.getColor(DemandActivity.this, R.color.colorPrimaryDark));
                        if (!is_new) {
                            Common.setDemandAttr(demand.getId(), "member_id", demand.getMember_id() + "");
                        }
                    }
                    // Set for both branches, including opening the add-identity screen.
                    changed = true;
                }
            }
        });
        builder.show();
    }

    /**
     * The editor hint is the layout or How help text while the title is empty, otherwise a fill-in
     * prompt made from the current caption.
     */
    private void completeTitle() {
        Intent intent = new Intent();
        intent.putExtra("type", "demandtitle");
        intent.putExtra("content", demand.getTitle());
        if (demand.getTitle().equals("")) {
            intent.putExtra("help", titleHelpTxt.getText().toString());
        } else {
            intent.putExtra("help", "请填写" + titleCaptionTxt.getText().toString());
        }
        intent.setClass(DemandActivity.this, InputActivity.class);
        startActivityForResult(intent, TITLE_CODE);
    }

    /**
     * Same hint rule as completeTitle, for the description, returning under RESOURCE_CODE.
     */
    private void renderResourceInput() {
        Intent intent = new Intent();
        intent.putExtra("type", "demandresource");
        intent.putExtra("content", demand.getResourcex());
        if (demand.getResourcex().equals("")) {
            intent.putExtra("help", resourceHelpTxt.getText().toString());
        } else {
            intent.putExtra("help", "请填写" + resourceCaptionTxt.getText().toString());
        }
        intent.setClass(DemandActivity.this, InputActivity.class);
        startActivityForResult(intent, RESOURCE_CODE);
    }

    private void loadMembers() {
        // Runs the Retrofit call synchronously off the UI thread and hands the body to
        // onPostExecute.
        new AsyncTask<Void, Void, GetMyMemberResponse>() {
            @Override
            protected GetMyMemberResponse doInBackground(Void... params) {
                Call<GetMyMemberResponse> memberCall = ServiceFactory.get(AccountService.class).getMyMember(WoyaoooApplication.userId, "", "");

                try {
                    Response<GetMyMemberResponse> getMyMemberResponseResponse = memberCall.execute();
                    return getMyMemberResponseResponse.body();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // A network failure yields null, which leaves members unchanged.
                return null;
            }

            @Override
            protected void onPostExecute(GetMyMemberResponse response) {

                // Replaces the list only when the body and its content are non-null.
                if (response != null && response.getContent() != null) {
                    members = response.getContent();
                    //提取经营者名称
                    SharedPreferences settings = DemandActivity.this.getSharedPreferences("login", Context.MODE_PRIVATE);// 确定位置
                    String business_name = settings.getString("business_name", "");

                    // A synthetic identity with id 0, titled from the stored business name, is
                    // inserted at index 0, so confirmMember always lists it first.
                    MemberSummary summary = new MemberSummary();

                    summary.setId(0);
                    summary.setTitle("[" + business_name + "]" + "从业者");
                    members.add(0, summary);//添加职业者
                }
            }

            @Override
            protected void onCancelled() {
            }
        }.execute((Void) null);
    }

    /**
     * Any menu item, including the up arrow, leaves with RESULT_CANCELED but still reports
     * changed, id and title.
     */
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
     * Shows progress at once, then schedules the upload on a Timer thread 3000 ms later; the bar
     * reads 10, then 20 right after scheduling, then 40 when the task starts.
     */
    private void uploadVideo(final String path, final String filename) {
        progress.setVisibility(View.VISIBLE);
        progress.setProgress(10);
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                progress.setProgress(40);
                File file = new File(path);
                // Files shorter than 1000 bytes are rejected before any upload, with the error
                // shown on the UI thread.
                if (file.length() < 1000) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            progress.setVisibility(View.INVISIBLE);
                            Common.alert(DemandActivity.this, "上传失败");
                        }
                    });
                    return;
                }


                OSS oss = FileUtil.getOss(getApplicationContext());
                // Puts the local file under the given object key in the video bucket.
                PutObjectRequest put = new PutObjectRequest("woyaooovideo", filename, path);
                put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
                    @Override
                    public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                        // The long product is taken before dividing: 250 of 1000 bytes gives
                        // 250000 / 1000 = 25 percent.
                        progress.setProgress(Math.round(currentSize * 100 / totalSize));
                    }
                });
                oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                    @Override
                    public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                        // The public URL is built from the same bucket and key used for the
                        // upload.
                        final String url = FileUtil.publicUrl("woyaooovideo", filename);
                        runOnUiThread(new Runnable() {
                            public void run() {
                                progress.setProgress(100);
                                progress.setVisibility(View.INVISIBLE);
                                // The adapter gets both the URL and an id made of a fixed prefix
                                // plus the object key; Common.getMediaIds later turns the adapter
                                // list into the ids sent to the server.
                                mediaAdapter.addMedia(url, "aliyun" + filename);
                            }
                        });
                    }

                    @Override
                    public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                        // 请求异常
                        if (clientException != null) {
                            // 本地异常如网络异常等
                            clientException.printStackTrace();
                        }
                        // UI work from the SDK callback thread goes through runOnUiThread.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Common.alert(DemandActivity.this, "上传失败");
                            }
                        });
                    }
                });
            }
        };
        Timer timer = new Timer();
        timer.schedule(task, 3000);
        progress.setProgress(20);
    }

    /**
     * Same flow as uploadVideo but starts immediately, uses the image bucket and has no size
     * check.
     */
    private void uploadImage(final String path, final String filename) {
        progress.setVisibility(View.VISIBLE);
        OSS oss = FileUtil.getOss(getApplicationContext());
        PutObjectRequest put = new PutObjectRequest("woyaooo1", filename, path);
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                progress.setProgress(Math.round(currentSize * 100 / totalSize));
            }
        });
        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                final String url = FileUtil.publicUrl("woyaooo1", filename);
                runOnUiThread(new Runnable() {
                    public void run() {
                        progress.setProgress(100);
                        progress.setVisibility(View.INVISIBLE);
                        mediaAdapter.addMedia(url, "aliyun" + filename);
                    }
                });
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // 请求异常
                if (clientException != null) {
                    // 本地异常如网络异常等
                    clientException.printStackTrace();
                }
                runOnUiThread(new Runnable() {
                    public void run() {
                        // On failure the bar is hidden and a toast shown.
                        progress.setVisibility(View.INVISIBLE);
                        Toast.makeText(DemandActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /**
     * Success exit with result code 666, carrying the same extras as the cancel paths.
     */
    private void SuceedFinish() {
        Intent intent = new Intent();
        intent.putExtra("changed", changed);
        intent.putExtra("demand_id", demand.getId());
        intent.putExtra("demand_title", demand.getTitle());

        setResult(666, intent);
        finish();

    }

    /**
     * Sends every collected field in one request. On success the reply message is read as the new
     * demand id, so the demand switches to edit state before the confirmation dialog leads to
     * SuceedFinish.
     */
    private void addDemand() {
        progressDialog = new ProgressDialog(DemandActivity.this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        progressDialog.show();

        new AsyncTask<Void, Void, BaseResponse>() {
            @Override
            protected BaseResponse doInBackground(Void... voids) {
                // List fields go through Common.KeyValueToNos and media through
                // Common.getMediaIds; the intention fee is sent as text while the referral fee and
                // the numbers go as their own types.
                Call<BaseResponse> demandCall = ServiceFactory.get(AccountService.class).addDemand(WoyaoooApplication.userId, demand.getMember_id(),
                        demand.getHow(), Common.KeyValueToNos(demand.getType_list()),
                        Common.KeyValueToNos(demand.getTypes_list()),
                        demand.getTitle(), demand.getResourcex(), demand.getMain_image(),
                        Common.getMediaIds(demand.getMedias()), demand.getRequirement(),
                        Common.KeyValueToNos(demand.getInclude()), Common.KeyValueToNos(demand.getRelation()),
                        demand.getAccess_right(), demand.getIntention_fee() + "", demand.getCommentable(),
                        demand.getRefer_fee(), demand.getEnduse(), demand.getSpecification(),
                        demand.getProcessing(), demand.getValue(), demand.getQuantity());

                BaseResponse baseResponse = null;
                try {
                    Response<BaseResponse> baseResponseResponse = demandCall.execute();
                    baseResponse = baseResponseResponse.body();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return baseResponse;
            }

            @Override
            protected void onPostExecute(BaseResponse baseResponse) {
                // A null body (network error or unparsable reply) shows a generic error; a body
                // without success goes to alertHandle.
                if (baseResponse != null) {

                    if (baseResponse != null && baseResponse.isSuccess()) {

                        // Requires the success message to be the numeric id of the new demand.
                        demand.setId(Integer.parseInt(baseResponse.getMessage()));
                        is_new = false;
                        changed = true;
                        AlertDialog.Builder builder = new AlertDialog.Builder(DemandActivity.this);
                        builder.setTitle("信息").setMessage("已经添加").setIcon(R.drawable.ic_launcher)
                                .setPositiveButton("确定",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                SuceedFinish();
                                            }
                                        }).create().show();
                    } else {
                        alertHandle(baseResponse);
                    }

                } else {
                    Common.alert(DemandActivity.this, "系统发生错误");
                }

                // Dismissed on every completed path, including after showing the success dialog.
                progressDialog.dismiss();
            }

            @Override
            protected void onCancelled() {
                progressDialog.dismiss();
            }
        }.execute((Void) null);
    }

    /**
     * Opens MoneyActivity with a fixed amount of 100.0.
     */
    private void renderMoney() {
        Intent intent = new Intent();
        intent.putExtra("money", 100.0);
        intent.setClass(DemandActivity.this, MoneyActivity.class);
        startActivity(intent);
    }

    public void renderVerify() {
        Intent intent = new Intent();
        intent.setClass(DemandActivity.this, VerifyActivity.class);
        startActivity(intent);
    }

    /**
     * Shows the server message; on confirmation the condition "charge", "personal" or "verify"
     * opens the payment, account or verification screen, and any other condition just closes.
     * getCondition must not be null.
     */
    private void alertHandle(final BaseResponse response) {
        AlertDialog.Builder builder = new AlertDialog.Builder(DemandActivity.this);
        builder.setTitle("信息").setMessage(response.getMessage()).setIcon(R.drawable.ic_launcher)
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (response.getCondition().equals("charge")) {
                                    renderMoney();
                                }
                                if (response.getCondition().equals("personal")) {
                                    CompleteAccount();
                                }
                                if (response.getCondition().equals("verify")) {
                                    renderVerify();
                                }
                            }
                        }).create().show();
    }

    /**
     * Fetches the demand by the id set in onCreate; the spinner blocks the form until the reply
     * arrives.
     */
    private void loadDemand() {
        progressDialog = new ProgressDialog(DemandActivity.this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("正在获取数据······");
        progressDialog.show();
        new AsyncTask<Void, Void, GetDemandResponse>() {

            @Override
            protected GetDemandResponse doInBackground(Void... voids) {
                Call<GetDemandResponse> demandCall = ServiceFactory.get(AccountService.class).getDemand(WoyaoooApplication.userId, demand.getId());

                GetDemandResponse response = null;
                try {
                    Response<GetDemandResponse> getDemandResponseResponse = demandCall.execute();
                    response = getDemandResponseResponse.body();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return response;
            }

            @Override
            protected void onPostExecute(GetDemandResponse response) {

                // Without content the form keeps its layout defaults and only the spinner is
                // removed.
                if (response != null && response.getContent() != null) {
                    renderDemand(response);
                }
                progressDialog.dismiss();
            }

            @Override
            protected void onCancelled() {
                progressDialog.dismiss();
            }
        }.execute((Void) null);
    }

    Button nextBtn;

    /**
     * Fills every view from the loaded demand inside the loading window, so the setText calls on
     * the four EditTexts do not trigger server writes from their watchers.
     */
    private void renderDemand(GetDemandResponse response) {
        // Dismissing here as well as in onPostExecute is harmless; the dialog is already gone by
        // the second call.
        progressDialog.dismiss();
        loading = true;
        demand = response.getContent();
        // The button label offers the opposite of the current access right.
        if (demand.getAccess_right().equals("public")) {
            demandClose.setText("关闭");
        } else {
            demandClose.setText("公开");
        }

        setTitle(demand.getDisplayTitle());
        if (!demand.getName_caption().equals("")) {
            titleCaptionTxt.setText(demand.getName_caption());
        }
        if (!demand.getDescription_caption().equals("")) {
            resourceCaptionTxt.setText(demand.getDescription_caption());
        }
        if (!(demand.getTitle().equals(""))) {
            titleTxt.setText(demand.getTitle());
            titleTxt.setTextColor(ContextCompat.getColor(DemandActivity.this, R.color.colorPrimaryDark));
        }
        if (!(demand.getResourcex().equals(""))) {
            resourceTxt.setText(demand.getResourcex());
            resourceTxt.setTextColor(ContextCompat.getColor(DemandActivity.this, R.color.colorPrimaryDark));
        }
        // A new adapter bound to the loaded media; its handler sends the ids of all current media
        // as the "image" attribute whenever the list changes while editing.
        mediaAdapter = new MediaAdapter(this, demand.getMedias());
        mediaAdapter.setChangedHandler(new MediaAdapter.Changed() {
            @Override
            public void Changed(Integer value) {
                if (!is_new) {
                    Common.setDemandAttr(demand.getId(), "image", Common.getMediaIds(mediaAdapter.getMedias()));
                }
            }
        });
        recyclerView.setAdapter(mediaAdapter);


        if (demand.getType_list().size() > 0) {
            typeTxt.setText(Common.KeyValueToNames(demand.getType_list()));
            typeTxt.setTextColor(ContextCompat.getColor(DemandActivity.this, R.color.colorPrimaryDark));
        }

        // Same visibility rule as publish mode, but the captions come from the loaded demand
        // instead of a How.
        if (!demand.getType_caption().trim().equals("")) {
            typeArea.setVisibility(LinearLayout.VISIBLE);
            typeCaption.setText(demand.getType_caption());
        } else {
            typeArea.setVisibility(LinearLayout.GONE);
        }
        if (!demand.getEnduse_caption().trim().equals("")) {
            endUseArea.setVisibility(LinearLayout.VISIBLE);
            enduserCaption.setText(demand.getEnduse_caption());
        } else {
            endUseArea.setVisibility(LinearLayout.GONE);
        }
        if (!demand.getSpecification_caption().trim().equals("")) {
            specArea.setVisibility(LinearLayout.VISIBLE);
            specCaption.setText(demand.getSpecification_caption());
        } else {
            specArea.setVisibility(LinearLayout.GONE);
        }
        if (!demand.getDurable_caption().trim().equals("")) {
            duraArea.setVisibility(LinearLayout.VISIBLE);
            durableCaption.setText(demand.getDurable_caption());
        } else {
            duraArea.setVisibility(LinearLayout.GONE);
        }
        if (!demand.getProcessing_caption().trim().equals("")) {
            processingArea.setVisibility(LinearLayout.VISIBLE);
            processingCaption.setText(demand.getProcessing_caption());
        } else {
            processingArea.setVisibility(LinearLayout.GONE);
        }

        if (!demand.getRelation_caption().equals("")) {
            relationArea.setVisibility(LinearLayout.VISIBLE);
            relationCaption.setText(demand.getRelation_caption());
        } else {
            relationArea.setVisibility(LinearLayout.GONE);
        }
        if (!demand.getInclude_caption().equals("")) {
            includeArea.setVisibility(LinearLayout.VISIBLE);
            includeCaption.setText(demand.getInclude_caption());
        } else {
            includeArea.setVisibility(LinearLayout.GONE);
        }
        if (!demand.getRequirement_caption().equals("")) {
            requirementArea.setVisibility(LinearLayout.VISIBLE);
            requirementCaption.setText(demand.getRequirement_caption());
        } else {
            requirementArea.setVisibility(LinearLayout.GONE);
        }
        if (!demand.getIntention_fee_caption().equals("")) {
            intentionFeeArea.setVisibility(LinearLayout.VISIBLE);
            intentionFeeCaption.setText(demand.getIntention_fee_caption());
        } else {
            intentionFeeArea.setVisibility(LinearLayout.GONE);
        }
        if (!demand.getRefer_fee_caption().equals("")) {
            referFeeArea.setVisibility(LinearLayout.VISIBLE);
            referFeeCaption.setText(demand.getRefer_fee_caption());
        } else {
            referFeeArea.setVisibility(LinearLayout.GONE);
        }
        // Choice values are shown only when non-empty, leaving placeholders otherwise.
        if (!demand.getEnduse().equals("")) {
            enduseTxt.setText(demand.getEnduse());
            enduseTxt.setTextColor(ContextCompat.getColor(DemandActivity.this, R.color.colorPrimaryDark));
        }
        if (!demand.getSpecification().equals("")) {
            specTxt.setText(demand.getSpecification());
            specTxt.setTextColor(ContextCompat.getColor(DemandActivity.this, R.color.colorPrimaryDark));
        }
        if (!demand.getProcessing().equals("")) {
            processingTxt.setText(demand.getProcessing());
            processingTxt.setTextColor(ContextCompat.getColor(DemandActivity.this, R.color.colorPrimaryDark));
        }
        if (!demand.getDurable().equals("")) {
            durableTxt.setText(demand.getDurable());
            durableTxt.setTextColor(ContextCompat.getColor(DemandActivity.this, R.color.colorPrimaryDark));
        }

        if (!demand.getValue_caption().equals("")) {
            valueArea.setVisibility(LinearLayout.VISIBLE);
            valueCaption.setText(demand.getValue_caption());
        } else {
            valueArea.setVisibility(LinearLayout.GONE);
        }
        if (!demand.getQuantity_caption().equals("")) {
            quantityArea.setVisibility(LinearLayout.VISIBLE);
            quantityCaption.setText(demand.getQuantity_caption());
        } else {
            quantityArea.setVisibility(LinearLayout.GONE);
        }
        // Numbers are always written, so a missing value shows as "0".
        valueTxt.setText(demand.getValue() + "");
        quantityTxt.setText(demand.getQuantity() + "");

        if (demand.getTypes_list().size() > 0) {
            typesText.setText(Common.KeyValueToNames(demand.getTypes_list()));
            typesText.setTextColor(ContextCompat.getColor(DemandActivity.this, R.color.colorPrimaryDark));
        }
        if (demand.getRelation().size() > 0) {
            relationText.setText(Common.KeyValueToNames(demand.getRelation()));
            relationText.setTextColor(ContextCompat.getColor(DemandActivity.this, R.color.colorPrimaryDark));
        }
        if (demand.getInclude().size() > 0) {
            includeText.setText(Common.KeyValueToNames(demand.getInclude()));
            includeText.setTextColor(ContextCompat.getColor(DemandActivity.this, R.color.colorPrimaryDark));
        }
        memberTitle.setText(demand.getMember_title());
        // Fees are coloured only when positive but always written, so a zero fee shows as "0.0" in
        // the default colour.
        if (demand.getRefer_fee() > 0) {
            referFeeTxt.setTextColor(ContextCompat.getColor(DemandActivity.this, R.color.colorPrimaryDark));
        }
        referFeeTxt.setText(demand.getRefer_fee() + "");
        if (demand.getIntention_fee() > 0) {
            intentionTxt.setTextColor(ContextCompat.getColor(DemandActivity.this, R.color.colorPrimaryDark));
        }
        intentionTxt.setText(demand.getIntention_fee() + "");
        if (!demand.getRequirement().equals("")) {
            requirementTxt.setText(demand.getRequirement());
            requirementTxt.setTextColor(ContextCompat.getColor(DemandActivity.this, R.color.colorPrimaryDark));
        }
        // From here on, field edits are sent to the server again.
        loading = false;
    }

    /**
     * Sends the new access right; only after a successful reply are the local value, the button
     * label and the snackbar updated. A reply without success is ignored; a null reply shows a
     * generic error.
     */
    public void setDemandAccessRight(final String access_right) {
        new AsyncTask<Void, Void, BaseResponse>() {
            @Override
            protected BaseResponse doInBackground(Void... params) {

                Call<BaseResponse> baseResponseCall = ServiceFactory.get(AccountService.class).setDemandAttr(WoyaoooApplication.userId, demand.getId(),
                        "access_right", access_right, "");

                BaseResponse response = null;
                try {
                    Response<BaseResponse> baseResponseResponse = baseResponseCall.execute();
                    response = baseResponseResponse.body();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return response;
            }

            @Override
            protected void onPostExecute(BaseResponse response) {
                if (response != null) {

                    if (response != null && response.isSuccess()) {
                        if (access_right.equals("public")) {
                            demand.setAccess_right("public");
                            demandClose.setText("关闭");
                            Common.showSnack(DemandActivity.this, demandClose, "已经公开！");
                        } else {
                            demand.setAccess_right("private");
                            demandClose.setText("公开");
                            Common.showSnack(DemandActivity.this, demandClose, "已经关闭！");
                        }
                    }
                } else {
                    Common.alert(DemandActivity.this, "系统发生错误");
                }
            }

            @Override
            protected void onCancelled() {
            }
        }.execute((Void) null);

    }

    /**
     * Deletes on the server; on success shows the reply message and leaves through SuceedFinish,
     * otherwise shows the message and stays.
     */
    public void deleteDemand() {
        new AsyncTask<Void, Void, BaseResponse>() {
            @Override
            protected BaseResponse doInBackground(Void... params) {

                Call<BaseResponse> baseResponseCall = ServiceFactory.get(AccountService.class).deleteDemand(WoyaoooApplication.userId, demand.getId());

                BaseResponse response = null;
                try {
                    Response<BaseResponse> baseResponseResponse = baseResponseCall.execute();
                    response = baseResponseResponse.body();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return response;
            }

            @Override
            protected void onPostExecute(BaseResponse response) {
                if (response != null) {

                    if (response != null && response.isSuccess()) {
                        Common.showSnack(DemandActivity.this, demandClose, response.getMessage());
                        SuceedFinish();
                    } else {
                        Common.showSnack(DemandActivity.this, demandClose, response.getMessage());
                    }
                } else {
                    Common.alert(DemandActivity.this, "系统发生错误");
                }
            }

            @Override
            protected void onCancelled() {
            }
        }.execute((Void) null);

    }

    /**
     * Routes by request code; most branches require result code 666 from the sub-screen, while
     * CHOOSE_MEDIA_CODE is handled regardless of the result code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == TITLE_CODE && resultCode == 666) {
            CharSequence cs = data.getCharSequenceExtra("content");
            // A missing content extra leaves title and flags untouched.
            if (cs == null) return;

            demand.setTitle(cs.toString());
            titleTxt.setText(cs);
            titleTxt.setTextColor(ContextCompat.getColor(DemandActivity.this, R.color.colorPrimaryDark));
            changed = true;
            // Edit mode saves the title immediately; publish mode keeps it for addDemand.
            if (!is_new) {
                Common.setDemandAttr(demand.getId(), "title", cs.toString());
            }
        } else if (requestCode == TYPES_CODE && resultCode == 666) {
            // The filter screens return a KeyValueList under "result"; an empty list resets the
            // row to its placeholder in the light colour.
            KeyValueList list = (KeyValueList) data.getExtras().get("result");
            demand.setTypes_list(list.getContent());
            if (list.getContent().size() > 0) {
                typesText.setText(Common.KeyValueToNames(demand.getTypes_list()));
                typesText.setTextColor(ContextCompat.getColor(DemandActivity.this, R.color.colorPrimaryDark));
            } else {
                typesText.setText(getString(R.string.demand_types));
                typesText.setTextColor(ContextCompat.getColor(DemandActivity.this, R.color.colorLight));
            }
            if (!is_new) {
                Common.setDemandAttr(demand.getId(), "types", Common.KeyValueToNos(demand.getTypes_list()));
            }
            changed = true;
        } else if (requestCode == MEMBER_CODE && resultCode == 666) {
            // Member id defaults to 0 and the title can be null if the extras are missing.
            Integer member_id = data.getIntExtra("member_id", 0);
            demand.setMember_id(member_id);

            demand.setMember_title(data.getStringExtra("member_title"));
            memberTitle.setTextColor(ContextCompat.getColor(DemandActivity.this, R.color.colorPrimaryDark));
            memberTitle.setText(demand.getMember_title());
            // This local Boolean, defaulting to true, is separate from the changed field and only
            // decides whether the identity list is reloaded.
            Boolean changed = data.getBooleanExtra("changed", true);
            if (changed) {
                loadMembers();
            }
            if (!is_new) {
                Common.setDemandAttr(demand.getId(), "member_id", demand.getMember_id() + "");
            }
        } else if (requestCode == TYPE_CODE && resultCode == 666) {
            // Same handling as the types branch, for the owned-resource list under the attribute
            // "type".
            KeyValueList list = (KeyValueList) data.getExtras().get("result");
            demand.setType_list(list.getContent());
            if (list.getContent().size() > 0) {
                typeTxt.setText(Common.KeyValueToNames(demand.getType_list()));
                typeTxt.setTextColor(ContextCompat.getColor(DemandActivity.this, R.color.colorPrimaryDark));
            } else {
                typeTxt.setText(getString(R.string.demand_type));
                typeTxt.setTextColor(ContextCompat.getColor(DemandActivity.this, R.color.colorLight));
            }
            if (!is_new) {
                Common.setDemandAttr(demand.getId(), "type", Common.KeyValueToNos(demand.getType_list()));
            }
            changed = true;

        } else if (requestCode == REQUIREMENT_CODE && resultCode == 666) {
            // Requirement text from InputActivity; ignored when absent.
            CharSequence cs = data.getCharSequenceExtra("content");
            if (cs == null) return;

            demand.setRequirement(cs.toString());
            requirementTxt.setText(cs);
            requirementTxt.setTextColor(ContextCompat.getColor(DemandActivity.this, R.color.colorPrimaryDark));

            changed = true;

            if (!is_new) {
                Common.setDemandAttr(demand.getId(), "requirement", cs.toString());
            }

        } else if (requestCode == RESOURCE_CODE && resultCode == 666) {
            // Description text; when editing it is saved under the attribute "resourcex".
            CharSequence cs = data.getCharSequenceExtra("content");
            if (cs == null) return;

            demand.setResourcex(cs.toString());
            resourceTxt.setText(cs);
            resourceTxt.setTextColor(ContextCompat.getColor(DemandActivity.this, R.color.colorPrimaryDark));

            changed = true;

            if (!is_new) {
                Common.setDemandAttr(demand.getId(), "resourcex", cs.toString());
            }
        } else if (requestCode == CHOOSE_MEDIA_CODE) {
            try {
                // A cancelled picker gives null data and the resulting exception is caught. A path
                // ending in "mp4" goes to the video upload, anything else to the image upload,
                // each with a fresh object key from FileUtil.
                String path = Common.getPath(this, data.getData());
                if (path.endsWith("mp4")) {
                    uploadVideo(path, FileUtil.getVideoObjectKey());
                } else {
                    uploadImage(path, FileUtil.getPicObjectKey());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == INCLUDE_CODE && resultCode == 666) {
            // Unlike the types branches, an empty include or relation list is written as-is with
            // no placeholder reset, and changed is not set.
            KeyValueList list = (KeyValueList) data.getExtras().get("result");
            demand.setInclude(list.getContent());
            includeText.setText(Common.KeyValueToNames(demand.getInclude()));
            includeText.setTextColor(ContextCompat.getColor(DemandActivity.this, R.color.colorPrimaryDark));

            if (!is_new) {
                Common.setDemandAttr(demand.getId(), "include", Common.KeyValueToNos(demand.getInclude()));
            }
        } else if (requestCode == RELATION_CODE && resultCode == 666) {
            // Relation result from FilterBusiness, saved under the attribute "relation" when
            // editing.
            KeyValueList list = (KeyValueList) data.getExtras().get("result");
            demand.setRelation(list.getContent());
            relationText.setText(Common.KeyValueToNames(demand.getRelation()));
            relationText.setTextColor(ContextCompat.getColor(DemandActivity.this, R.color.colorPrimaryDark));

            if (!is_new) {
                Common.setDemandAttr(demand.getId(), "relation", Common.KeyValueToNos(demand.getRelation()));
            }

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back leaves the same way as the up arrow, reporting changed, id and title with
        // RESULT_CANCELED.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.putExtra("changed", changed);
            intent.putExtra("demand_id", demand.getId());
            intent.putExtra("demand_title", demand.getTitle());

            setResult(RESULT_CANCELED, intent);
            finish();
            // The activity is already finishing, so returning false does not stop it from closing.
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
