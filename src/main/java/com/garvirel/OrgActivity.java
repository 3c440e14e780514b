/*
 * Loads one organisation by the id passed in the Intent, shows its fields and lets the user edit
 * them one at a time. Tapping a field starts another screen for a result. onActivityResult then
 * matches the request code, updates the shared org object and its view, sends only that attribute
 * to the server through Common.setOrgAttr, and sets changed. The org and the member types are
 * fetched on AsyncTask background threads and drawn on the UI thread. The logo is picked after a
 * storage permission check and uploaded to object storage. The finish button, any toolbar item and
 * the back key all finish with result code 666 and the changed flag.
 */
package com.garvirel;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.squareup.picasso.Picasso;
import com.garvirel.core.FileUtil;
import com.garvirel.core.model.GetMemberTypeResponse;
import com.garvirel.core.model.GetOrgResponse;
import com.garvirel.core.model.KeyValue;
import com.garvirel.core.model.KeyValueList;
import com.garvirel.core.model.MemberMgmtSummary;
import com.garvirel.core.model.Org;
import com.garvirel.core.service.AccountService;
import com.garvirel.core.util.Common;
import com.garvirel.core.util.ServiceFactory;
import com.garvirel.core.util.StringUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class OrgActivity extends AppCompatActivity {
    private TextView title;
    private TextView description;
    private TextView address;
    private TextView buzz;
    private TextView website;
    private TextView type;
    private EditText fee;
    private TextView member_summary;
    private ImageView image;
    private Button completeBtn;
    private Button viewBtn;
    /**
     * Member rows of the org. renderIt hides this list when the loaded org has no members.
     */
    private RecyclerView alllist = null;
    private MemberMgmtAdapter allAdapter;
    LinearLayoutManager allLayoutManager = null;
    ProgressDialog progressDialog;
    /**
     * Index last picked in the type dialog. It is kept across openings of the dialog and read by
     * its OK button.
     */
    int typeChoice = 0;
    /**
     * Types from the latest member-type response, so the dialog's OK button can map the picked
     * index back to a number and a name.
     */
    private List<KeyValue> types = new ArrayList<>();
    /**
     * Set to true once an edit is accepted in onActivityResult, and handed back to the caller in
     * the result Intent on exit.
     */
    boolean changed = false;

    /**
     * Model shared by every listener and edit handler. It starts as a fresh Org, and loadData
     * replaces it whole with the server copy.
     */
    Org org = new Org();
    /**
     * Server id of the org, from the "id" extra, or 0 when the extra is absent. It is sent with
     * the load and with every attribute update.
     */
    Integer id = 0;
    /**
     * Request codes that tell onActivityResult which startActivityForResult call a result answers.
     * All seven values differ, so no two branches can match the same result.
     */
    Integer TITLE_CODE = 66;
    Integer ADDRESS_CODE = 77;
    Integer WEBSITE_CODE = 88;
    Integer DESC_CODE = 55;
    Integer LOGO_CODE = 100;
    Integer BUZZ_CODE = 99;
    Integer MGMT_MEMBER_CODE = 111;

    /**
     * True only while renderIt writes the loaded fee into the fee box.
     */
    private boolean loading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_org_edit);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar bar = getSupportActionBar();
        bar.setDisplayShowHomeEnabled(true);
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setDisplayShowCustomEnabled(true);

        alllist = (RecyclerView) findViewById(R.id.member_items);
        allLayoutManager = new LinearLayoutManager(this);
        allLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        alllist.setLayoutManager(allLayoutManager);
        alllist.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));

        // The extra default is 0, so a missing id loads and updates org 0.
        id = getIntent().getIntExtra("id",0);
        this.setTitle("完善组织信息");

        viewBtn = (Button)findViewById(R.id.orgedit_view);
        // Opens OrgViewActivity for the same id without waiting for a result.
        viewBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("id", id);
                intent.setClass(OrgActivity.this, OrgViewActivity.class);
                startActivity(intent);
            }
        });

        type = (TextView) findViewById(R.id.business_type);

        buzz = (TextView)findViewById(R.id.id_org_business);
        title = (TextView) findViewById(R.id.orgedit_title);
        description = (TextView)findViewById(R.id.orgedit_desc) ;
        address = (TextView)findViewById(R.id.orgedit_address) ;
        website = (TextView)findViewById(R.id.orgedit_website) ;
        member_summary = (TextView)findViewById(R.id.id_member_summary);
        fee = (EditText)findViewById(R.id.id_org_fee);

        image = (ImageView) findViewById(R.id.orgedit_image);
        completeBtn = (Button) findViewById(R.id.orgedit_finish);
        completeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An org with no business entries can't be finished. The dialog's OK button opens
                // the business picker instead, and the return keeps this screen open.
                if(org.getBusiness().size() == 0){
                    new AlertDialog.Builder(OrgActivity.this)
                            .setTitle("信息")
                            .setMessage("请选择所在行业")
                            .setIcon(R.drawable.ic_launcher)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                        completeBusiness();
                                    }
                                }).create().show();
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("changed",changed);

                // 666 is also the code this class expects back from its own child screens in
                // onActivityResult.
                setResult(666, intent);
                finish();
            }
        });

        // Tapping the type label fetches the types again each time before the dialog opens.
        type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                confirmMemberType();
            }
        });

        // Each text field opens InputActivity with a type key and the current value. The edited
        // text comes back as the "content" extra under that field's request code.
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("type", "orgtitle");
                intent.putExtra("content", org.getTitle());
                intent.setClass(OrgActivity.this, InputActivity.class);
                startActivityForResult(intent, TITLE_CODE);

            }
        });

        buzz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                completeBusiness();
            }
        });

        description.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("type", "orgdesc");
                intent.putExtra("content", org.getDescription());
                intent.setClass(OrgActivity.this, InputActivity.class);
                startActivityForResult(intent, DESC_CODE);
            }
        });

        address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("type", "orgaddress");
                intent.putExtra("content", org.getAddress());
                intent.setClass(OrgActivity.this, InputActivity.class);
                startActivityForResult(intent, ADDRESS_CODE);
            }
        });


        website.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("type", "orgwebsite");
                intent.putExtra("content", org.getWebsite());
                intent.setClass(OrgActivity.this, InputActivity.class);
                startActivityForResult(intent, WEBSITE_CODE);
            }
        });

        // The image picker opens only once the storage permission is held; see checkPerm.
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPerm();
            }
        });

        fee.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Skips the save while renderIt sets the loaded value.
                if(loading){
                    return;
                }
                try{
                    // Clearing the box saves nothing, and org keeps its previous fee.
                    if(fee.getText().toString().trim().equals("")){
                        return;
                    }
                    // This runs on every edit, so typing "12" first saves 1.0 and then 12.0, sent
                    // as the string "12.0". Text such as "1a" throws NumberFormatException and
                    // lands in the catch below.
                    Float fl = Float.parseFloat(fee.getText().toString());
                    org.setFee(fl);

                    fee.setTextColor(ContextCompat.getColor(OrgActivity.this,R.color.colorPrimaryDark));

                    Common.setOrgAttr(id, "fee", org.getFee()+"");
                }catch (Exception e){
                    // A bad number raises an alert and selects the whole text, so the next
                    // keystroke replaces it.
                    if(!fee.getText().toString().equals("")){
                        Common.alert(OrgActivity.this, "请输入合理的数字");
                    }
                    fee.requestFocus();
                    fee.selectAll();
                }
            }
        });

        // Started only after every listener is attached, so the loaded values fill views that are
        // already wired.
        loadData();

    }

    /**
     * Wraps the current business list in a KeyValueList for FilterBusiness. The picked list
     * returns under BUZZ_CODE as the "result" extra.
     */
    public void completeBusiness(){
        Intent intent = new Intent();
        intent.putExtra("from","org");
        KeyValueList list = new KeyValueList();
        list.setContent(org.getBusiness());
        intent.putExtra("business",list);
        intent.setClass(OrgActivity.this, FilterBusiness.class);
        startActivityForResult(intent,BUZZ_CODE);
    }

    /**
     * Fetches the member types for the current user off the main thread, then builds a
     * single-choice dialog from their names on the UI thread.
     */
    private void confirmMemberType() {

        // initialize asynchronous task
        new AsyncTask<Void, Void, GetMemberTypeResponse>() {

            @Override
            protected GetMemberTypeResponse doInBackground(Void... params) {
                //call service to retrieve member types
                Call<GetMemberTypeResponse> call = ServiceFactory.get(AccountService.class).getMemberType(WoyaoooApplication.userId);
                try {
                    // execute() blocks, which is why this runs in doInBackground. body() is null
                    // for a non-successful HTTP response, and onPostExecute treats that like a
                    // network failure.
                    return call.execute().body();
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(final GetMemberTypeResponse resp) {
                // On failure no dialog appears and nothing is reported.
                if (resp == null) {
                    return;
                }
                // Replaced before the dialog is built, so the indices of items and types line up
                // for the OK handler.
                types = resp.getContent();

                ArrayList<String> list = new ArrayList<String>();
                for(int i=0;i<types.size();i++){
                    list.add(types.get(i).getName());
                }
                final String[] items = list.toArray(new String[]{});

                AlertDialog.Builder builder = new AlertDialog.Builder(OrgActivity.this);
                builder.setTitle("选择组织类型");

                // typeChoice starts at 0, so the first type is preselected the first time. Later
                // it keeps the last picked index, which is used only while it is inside the list
                // the server returned this time.
                builder.setSingleChoiceItems(items, typeChoice, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only records the pick. Nothing is saved until OK.
                        typeChoice = which;

                    }
                });

                builder.setPositiveButton("确 定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only a chosen index within this list updates the local org, the label and
                        // the server. Cancelling leaves all three untouched.
                        if (typeChoice != -1 && typeChoice < types.size()) {
                            org.setType(types.get(typeChoice).getNo());
                            type.setText(types.get(typeChoice).getName());
                            Common.setOrgAttr(id, "type", org.getType());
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

            @Override
            protected void onCancelled() {

            }
        }.execute();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 520 is the code checkPerm passes. Only the first result is read because just one
        // permission is requested.
        if (requestCode == 520) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                choosePhoto();
            } else {
                Toast.makeText(this, "Permission Denied", Toast.LENGTH_SHORT).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * If the storage permission is already held, the picker opens at once. Otherwise a request is
     * made, and onRequestPermissionsResult opens the picker when the user grants it.
     */
    private void checkPerm() {
        int permissionCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(OrgActivity.this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    520);
        } else {
            choosePhoto();
        }
    }

    /**
     * The system picker returns the chosen image Uri under LOGO_CODE with RESULT_OK, not 666.
     */
    void choosePhoto() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");

        startActivityForResult(intent, LOGO_CODE);
    }

    /**
     * The item is not checked, so the Up arrow and any other menu item finish the same way as the
     * finish button, but without its business check.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent = new Intent();
        intent.putExtra("changed",changed);
        setResult(666, intent);
        finish();
        return true;
    }

    /**
     * Shows a spinner, fetches the org for the current user and id, then replaces org and redraws.
     * It runs on create and again after a member edit returns.
     */
    private void loadData() {

        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("正在获取数据······");
        progressDialog.show();

        // initialize asynchronous task
        new AsyncTask<Void, Void, GetOrgResponse>() {

            @Override
            protected GetOrgResponse doInBackground(Void... params) {
                //call service to retrieve the organisation
                Call<GetOrgResponse> call = ServiceFactory.get(AccountService.class).getOrg(WoyaoooApplication.userId, id);
                try {
                    return call.execute().body();
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(final GetOrgResponse resp) {
                // If the fetch fails, org and the views keep their previous state. The spinner is
                // dismissed either way.
                if((resp != null) && (resp.getContent() != null)){
                    org = resp.getContent();
                    renderIt();
                }
                progressDialog.dismiss();
            }
        }.execute();
    }

    private void renderIt(){
        // Only 0 gets the first suffix. Any other value gets the second, including the "2" that a
        // successful logo upload stores.
        if(org.getVerified() == 0){
            setTitle(org.getTitle() + "(未认证)");
        }else{
            setTitle(org.getTitle() + "(已认证)");
        }

        // With no logo URL, the placeholder image is shown instead of a Picasso load.
        if(StringUtil.notNullOrEmpty(org.getLogo())) {
            Picasso.with(this)
                    .load(org.getLogo())
                    .into(image);
        }else{
            image.setImageResource(R.drawable.no_avartar);
        }

        type.setText(org.getType_name());
        title.setText(org.getTitle());
        description.setText(org.getDescription());
        address.setText(org.getAddress());
        website.setText(org.getWebsite());
        // loading keeps the fee watcher from saving the loaded value back to the server.
        loading = true;
        // A null fee shows an empty box. A fee of 12.5 shows "12.5".
        fee.setText(org.getFee() == null ? "" : org.getFee() + "");
        loading = false;

        // With no business entries, the label keeps its layout text.
        if(org.getBusiness().size() > 0){
            buzz.setText(Common.KeyValueToNames(org.getBusiness()));
        }

        member_summary.setText(org.getMembers_summary());

        // A new adapter is made on each render. View opens the person by user id. Edit opens the
        // member screen by the membership row id and reloads the org when that screen returns 666.
        if(org.getMembers().size() > 0){
            allAdapter = new MemberMgmtAdapter(OrgActivity.this, org.getMembers());
            allAdapter.setChangedHandler(new MemberMgmtAdapter.Changed() {
                @Override
                public void view(MemberMgmtSummary o) {
                    Intent intent = new Intent();
                    intent.putExtra("id", o.getUser_id());
                    intent.setClass(OrgActivity.this, PersonViewActivity.class);
                    startActivity(intent);
                }

                @Override
                public void edit(MemberMgmtSummary o) {
                    Intent intent = new Intent();
                    intent.putExtra("id", o.getId());
                    intent.setClass(OrgActivity.this, MemberActivity.class);
                    startActivityForResult(intent, MGMT_MEMBER_CODE);
                }
            });

            alllist.setAdapter(allAdapter);
        }else{
            alllist.setVisibility(View.GONE);
        }
    }

    /**
     * Uploads the file at path to object storage asynchronously, under a key from
     * FileUtil.getPicObjectKey. On success it stores that key with a fixed prefix as the org's
     * logo and sets verified to "2".
     */
    private void uploadLogo(String path){

        final String filename = FileUtil.getPicObjectKey();
        OSS oss = FileUtil.getOss(getApplicationContext());
        PutObjectRequest put = new PutObjectRequest("woyaooo1", filename, path);

        // The progress callback ignores progress, so the user sees only the final snackbar.
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {

            }
        });
        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                Common.showSnack(OrgActivity.this, address, "上传成功");

                // The logo attribute holds the prefixed object key, not the URL that renderIt
                // later passes to Picasso after a reload.
                Common.setOrgAttr(id, "logo","aliyun"+filename);
                Common.setOrgAttr(id, "verified", "2");
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // 请求异常
                if (clientExcepion != null) {
                    // 本地异常如网络异常等
                    clientExcepion.printStackTrace();
                }
                // Any failure, from the client or the service, shows the same message. Only a
                // client exception is printed.
                Common.showSnack(OrgActivity.this, image, "上传失败");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // For text results, a null "content" returns without setting changed. Otherwise the model,
        // the label and the server are updated before changed is set.
        if (requestCode == TITLE_CODE && resultCode == 666) {
            CharSequence data = intent.getCharSequenceExtra("content");
            if(data != null) {
                org.setTitle(data.toString());
                title.setText(data);

                Common.setOrgAttr(id, "title", data.toString());
            }else{
                return;
            }
            changed = true;

        }else if (requestCode == MGMT_MEMBER_CODE && resultCode == 666) {
            loadData();
        }else if (requestCode == BUZZ_CODE && resultCode == 666) {
            // The picked list is shown as names but saved to the server as numbers through
            // KeyValueToNos.
            KeyValueList result = (KeyValueList) intent.getExtras().get("result");
            org.setBusiness(result.getContent());
            buzz.setText(Common.KeyValueToNames(org.getBusiness()));

            Common.setOrgAttr(id, "business", Common.KeyValueToNos(org.getBusiness()));
            changed = true;
        }else if (requestCode == ADDRESS_CODE && resultCode == 666) {
            CharSequence data = intent.getCharSequenceExtra("content");
            if(data != null){
                org.setAddress(data.toString());
                address.setText(data);

                Common.setOrgAttr(id, "address", data.toString());
            }else{
                return;
            }
            changed = true;
        }else if (requestCode == WEBSITE_CODE && resultCode == 666) {
            CharSequence data = intent.getCharSequenceExtra("content");
            if(data != null){
                org.setWebsite(data.toString());
                website.setText(data);

                Common.setOrgAttr(id, "website", data.toString());
            }else{
                return;
            }
            changed = true;
        }
        else if (requestCode == DESC_CODE && resultCode == 666) {
            // Same flow as the other text fields, except that changed is set before the save and
            // the label is set after it.
            CharSequence data = intent.getCharSequenceExtra("content");
            if(data  != null){
                org.setDescription(data.toString());
                changed = true;

                Common.setOrgAttr(id, "description", data.toString());
                description.setText(data.toString());
            }else{
                return;
            }
        }else if (requestCode == LOGO_CODE
                && resultCode == Activity.RESULT_OK) {
            try {
                Uri originalUri = intent.getData();
                Bitmap photo = null;
                try {
                    // Decodes a local preview. If the file can't be opened, photo stays null.
                    photo = FileUtil.decodeUri(originalUri, this);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }

                // The upload starts before the preview is set. The preview and changed are applied
                // whatever the upload's outcome.
                uploadLogo(Common.getPath(this, originalUri));

                image.setImageBitmap(photo);
                changed = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key ends the screen the same way as the toolbar: result 666 with the changed
        // flag.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.putExtra("changed",changed);

            setResult(666, intent);
            finish();
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }
}
