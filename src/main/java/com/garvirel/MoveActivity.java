/*
 * Lets the user either compose a new post tied to one of their demands and subject tags, with
 * uploaded media, or view and delete an existing one. Which mode runs depends on whether the
 * launching intent carries a nonzero "id". In compose mode onCreate asks for storage permission
 * and loads subjects and demands in background tasks. Picked files go from onActivityResult to an
 * OSS upload whose public URL is appended to the media adapter, and finishIt validates the tag and
 * description before addIt posts everything. In view mode loadData fetches the move and renderIt
 * replaces the shared `current` model and both adapters. Network calls run synchronously inside
 * AsyncTask.doInBackground, and results are applied on the UI thread in onPostExecute.
 */
package com.garvirel;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.garvirel.core.model.DemandSummary;
import com.garvirel.core.model.GetMoveResponse;
import com.garvirel.core.model.GetMyDemandResponse;
import com.garvirel.core.model.GetSubjectsResponse;
import com.garvirel.core.model.Move;
import com.garvirel.core.model.MyTag;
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

public class MoveActivity extends AppCompatActivity {
    public boolean is_new = false;
    /**
     * The user's demands as last loaded by loadDemands, in server order; an item index in the
     * demand dialog is an index into this list, and it stays empty until that request succeeds.
     */
    List<DemandSummary> demands = new ArrayList<DemandSummary>();
    private RecyclerView recyclerView;
    private RecyclerView mytagRecyclerView;
    private MyTagAdapter mytagAdapter;
    /**
     * The move being composed or shown; the id checks in the title listener and finishIt treat an
     * id of 0 as compose mode, and renderIt swaps in the server's object in view mode.
     */
    private Move current = new Move();
    Button nextBtn;
    /**
     * Shared by addIt and loadData, each of which creates and shows a fresh dialog before starting
     * its task.
     */
    ProgressDialog progressDialog;
    private boolean loading = false;
    /**
     * Request code that onActivityResult matches to recognise the media picker started by
     * addMedia.
     */
    Integer CHOOSE_MEDIA_CODE = 8;
    /**
     * Index of the checked item in the demand dialog; it persists between showings, and its start
     * value 0 matches loadDemands preselecting the first demand.
     */
    int demandChoice =0;
    private EditText descTxt;
    private MediaAdapter mediaAdapter;
    private Button addMediaBtn;
    private TextView demandTitle;
    private TextView caption;
    private LinearLayout actionArea;
    private ProgressBar progress;
    Button deleteBtn;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);
        android.support.v7.widget.Toolbar toolbar = (android.support.v7.widget.Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowCustomEnabled(true);
        nextBtn = (Button)findViewById(R.id.update_finish);
        progress = (ProgressBar)findViewById(R.id.uploading);
        caption = (TextView)findViewById(R.id.update_tag_caption);
        demandTitle = (TextView)findViewById(R.id.id_update_demand_title);
        demandTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The demand can only be changed while composing; in view mode tapping the title
                // does nothing.
                if(current.getId()==0) {
                    presentDemandChoice();
                }
            }
        });
        actionArea = (LinearLayout)findViewById(R.id.move_actions);
        mytagRecyclerView = (RecyclerView)findViewById(R.id.id_mytags);
        // Tags are laid out in two horizontal rows that scroll sideways.
        mytagRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.HORIZONTAL));
        mytagRecyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView = (RecyclerView)findViewById(R.id.updates_medias);
        recyclerView.setLayoutManager(new GridLayoutManager(this,4));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter starts from current's media list, and the handler copies the adapter's list
        // back into current whenever the adapter reports a change, so the two stay in step.
        mediaAdapter = new MediaAdapter(this,current.getMedias());
        mediaAdapter.setChangedHandler(new MediaAdapter.Changed() {
            @Override
            public void Changed(Integer obj) {
                current.setMedias(mediaAdapter.getMedias());
            }
        });
        recyclerView.setAdapter(mediaAdapter);
        addMediaBtn = (Button)findViewById(R.id.update_add_media);
        addMediaBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                  addMedia();
            }
        });
        descTxt = (EditText)findViewById(R.id.id_update_desc);
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishIt();
            }
        });
        deleteBtn = (Button)findViewById(R.id.update_delete);
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion needs confirmation: only the positive button calls deleteIt, and the
                // negative one just closes the dialog.
                new AlertDialog.Builder(MoveActivity.this).setTitle(
                        "信息").setMessage("删除吗？").setIcon(
                        R.drawable.ic_launcher).setPositiveButton(
                        "确定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog,
                                    int which) {
                                deleteIt();
                            }
                        })
                        .setNegativeButton("取消",new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog,
                                    int which) {

                            }
                        }).create()
                        .show();
            }
        });
        Intent intent = getIntent();
        // A missing extra reads as 0, so any launch without an id opens compose mode; any other id
        // opens that move read-only.
        Integer id = intent.getIntExtra("id",0);
        if(id==0) {
            // The launching intent must carry a "category" string in this mode; "demand" and
            // "resource" change the title and caption, and any other value keeps the generic
            // title.
            String category = intent.getStringExtra("category");
            setTitle("发布事业动态");
            if(category.equals("demand")){
                  setTitle("发布事业需求");
                  caption.setText("寻求资源：");
            }else if(category.equals("resource")){
                    setTitle("发布事业资源");
                    caption.setText("提供资源：");
            }
            // The category is stored before loadSubjects runs because that task reads it from
            // current.
            current.setCategory(category);
            // The permission request and both loads start together, and none waits for the others.
            this.checkPerm();
            this.loadSubjects();
            this.loadDemands();
            actionArea.setVisibility(View.GONE);
        }else{
            // loadData fills the screen asynchronously, while adding media, editing the
            // description and the finish button are disabled here so the move stays read-only.
            loadData(id);
            addMediaBtn.setVisibility(View.INVISIBLE);
            descTxt.setEnabled(false);
            nextBtn.setVisibility(View.INVISIBLE);

        }

    }

    /**
     * Opens a system picker for any openable content type; the chosen item comes back to
     * onActivityResult under CHOOSE_MEDIA_CODE.
     */
    private void addMedia() {
        Intent intent = new Intent();
        intent.setType("*/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(intent, CHOOSE_MEDIA_CODE);
    }

    /**
     * Requests write access to external storage only when it is not already granted; the answer
     * arrives in onRequestPermissionsResult under the same request code.
     */
    private void checkPerm(){
        if ( ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    520);
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode,String[] permissions,int[] grantResults) {
        if (requestCode == 520) { // 520为请求存储权限时使用的请求码
            // Only the first result is read, because checkPerm asks for exactly one permission; an
            // interrupted request has none and counts as denied.
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "权限被拒绝，图片不能正常上传", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        // Any other request code goes to the default handling.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Fetches the user's demands, passing the string "true" as the second argument. On success the
     * list is stored and the first demand becomes current's demand, which matches demandChoice
     * starting at 0. A failed request or null content leaves demands as it was and preselects
     * nothing.
     */
    private void loadDemands(){
        AsyncTask<Void, Void, GetMyDemandResponse> task = new AsyncTask<Void, Void, GetMyDemandResponse>() {
            @Override
            protected GetMyDemandResponse doInBackground(Void... params) {
                GetMyDemandResponse ret = null;
                Call<GetMyDemandResponse> call = ServiceFactory.get(AccountService.class)
                        .getMyDemand(WoyaoooApplication.userId,"true");
                try {
                    // An IOException leaves ret null, and onPostExecute treats null exactly like a
                    // response without content.
                    ret = call.execute().body();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return ret;
            }

            @Override
            protected void onPostExecute(final GetMyDemandResponse resp) {
                if(resp==null || resp.getContent()==null) {
                    return;
                }
                demands = resp.getContent();
                // An empty list leaves current's demand unset and the title text unchanged.
                if(demands.size()>0) {
                    current.setDemand_id(demands.get(0).getId());
                    current.setDemand_title(demands.get(0).getTitle());
                    demandTitle.setText(current.getDemand_title());
                }
            }

            @Override
            protected void onCancelled() {
                progressDialog.dismiss();
            }
        };

        task.execute((Void) null);
    }
    /**
     * Builds the dialog from demand titles in list order, so item i is demands.get(i). A tap only
     * records the index, and current changes only on confirm. For example, with demands A and B,
     * tapping B and confirming sets demandChoice to 1 and copies B's id and title into current.
     * Cancelling leaves current unchanged but keeps the tapped index for the next showing.
     */
    private void presentDemandChoice() {
        List<String> list = new ArrayList<String>();
        for(int i=0;i<demands.size();i++) {
            list.add(demands.get(i).getTitle());
        }
        final String[] items  = list.toArray(new String[0]);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("选择事业");

        builder.setSingleChoiceItems(items,demandChoice, new DialogInterface.OnClickListener(){

            @Override
            public void onClick(DialogInterface dialog, int choice) {
                demandChoice = choice;
            }
        });

        builder.setPositiveButton("确 定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The -1 case covers a dialog shown with no item checked, and an empty list has no
                // demand at index 0 to take.
                if(demandChoice!=-1 && demandChoice<demands.size()) {
                    current.setDemand_id(demands.get(demandChoice).getId());
                    current.setDemand_title(demands.get(demandChoice).getTitle());
                    demandTitle.setText(current.getDemand_title());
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
    private void finishIt() {
        // In view mode the button simply closes with RESULT_CANCELED and nothing is sent.
        if(current.getId()>0) {
            Intent intent = new Intent();
            setResult(RESULT_CANCELED, intent);
            this.finish();
            return;
        }
        // mytagAdapter is created only after loadSubjects succeeds. If that request failed, it is
        // still null here and no tag can have been chosen.
        if(mytagAdapter==null || mytagAdapter.getSelected().equals("")){
            new AlertDialog.Builder(MoveActivity.this).setTitle(
                    "信息").setMessage("请选择主题标签").setIcon(
                    R.drawable.ic_launcher).setPositiveButton(
                    "确定",
                    new DialogInterface.OnClickListener() {
                        public void onClick(
                                DialogInterface dialog,
                                int which) {

                        }
                    }).create()
                    .show();
            return;
        }
        // Counts characters, so a five-character description is rejected; pressing OK moves focus
        // back to the field so the user can continue typing.
        if(descTxt.getText().length()<6){
            new AlertDialog.Builder(MoveActivity.this).setTitle(
                    "信息").setMessage("请填写具体信息，至少6个字").setIcon(
                    R.drawable.ic_launcher).setPositiveButton(
                    "确定",
                    new DialogInterface.OnClickListener() {
                        public void onClick(
                                DialogInterface dialog,
                                int which) {
                            descTxt.requestFocus();
                        }
                    }).create()
                    .show();
            return;
        }
        // The tag is checked first, then the description, and addIt runs only when both checks
        // pass.
        addIt();
    }

    /**
     * Fetches the subject tags for current's category, which onCreate has already set. The tag
     * adapter is created only when content arrives, so until then finishIt still sees a null
     * adapter and asks the user to pick a tag.
     */
    private void loadSubjects(){
        AsyncTask<Void, Void, GetSubjectsResponse> task = new AsyncTask<Void, Void, GetSubjectsResponse>() {
            @Override
            protected GetSubjectsResponse doInBackground(Void... params) {
                GetSubjectsResponse ret = null;
                Call<GetSubjectsResponse> call = ServiceFactory.get(AccountService.class)
                        .getSubjects(WoyaoooApplication.userId,current.getCategory());
                try {
                    ret = call.execute().body();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return ret;
            }

            @Override
            protected void onPostExecute(final GetSubjectsResponse resp) {
                if(resp!=null && resp.getContent()!=null) {
                    mytagAdapter = new MyTagAdapter(MoveActivity.this, getResources(), resp.getContent());
                    mytagRecyclerView.setAdapter(mytagAdapter);
                }
            }

            @Override
            protected void onCancelled() {

            }
        };

        task.execute((Void) null);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent = new Intent();
        setResult(RESULT_CANCELED, intent);
        this.finish();
        return true;
    }
    /**
     * Uploads a video to the video bucket under the given object key. The progress bar goes to 10
     * and then 20 right away, and to 40 when the delayed task starts on the Timer's thread. Files
     * under 1000 bytes are reported as failed without uploading.
     */
    private void uploadVideo(final String videoPath, final String filename){
        progress.setVisibility(View.VISIBLE);
        progress.setProgress(10);
        // 延迟3秒后再检查文件并上传
        TimerTask task = new TimerTask() {
            public void run() {
                progress.setProgress(40);
                // File.length gives 0 for a path that does not exist, so a missing file is
                // rejected the same way as one under 1000 bytes.
                if( new File(videoPath).length()<1000){
                    MoveActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            progress.setVisibility(View.INVISIBLE);
                            Common.alert(MoveActivity.this,"上传失败");
                        }
                    });
                    return;
                }else {
                    OSS oss = FileUtil.getOss(getApplicationContext());
                    PutObjectRequest put = new PutObjectRequest("woyaooovideo", filename, videoPath);
                    put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
                        @Override
                        public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                            // Percent uses long integer division, so 2,500,000 of 10,000,000 bytes
                            // gives 25, and any remainder is dropped before rounding.
                            progress.setProgress(Math.round((100 * currentSize) / totalSize));
                        }
                    });

                    oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                        @Override
                        public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                            // The public URL is built from the same bucket and key as the put, and
                            // the media entry gets that URL plus "aliyun" followed by the key as
                            // its second argument.
                            final String videoUrl = FileUtil.publicUrl("woyaooovideo", filename);
                            // The completion callback does not run on the UI thread, so all view
                            // and adapter changes go through runOnUiThread.
                            MoveActivity.this.runOnUiThread(new Runnable() {
                                public void run() {
                                    progress.setProgress(100);
                                    progress.setVisibility(View.INVISIBLE);
                                    mediaAdapter.addMedia(videoUrl, "aliyun" + filename);
                                }
                            });
                        }

                        @Override
                        public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                            // 请求异常
                            if (clientExcepion != null) {
                                // 本地异常如网络异常等
                                clientExcepion.printStackTrace();
                            }
                            MoveActivity.this.runOnUiThread(new Runnable() {
                                public void run() {
                                    Common.alert(MoveActivity.this,"上传失败");
                                }
                            });

                        }
                    });


                }
            }
        };
        // Each call creates its own Timer, which runs the task once after 3000 ms.
        new Timer().schedule(task, 3000);
        progress.setProgress(20);
    }
    /**
     * Uploads an image to the picture bucket straight away, with no delay or size check. Progress,
     * the URL and the media entry are handled as in uploadVideo. A failure hides the bar and shows
     * a short toast.
     */
    private void uploadImage(final String filePath , final  String filename ){
            progress.setVisibility(View.VISIBLE);
        OSS oss = FileUtil.getOss(getApplicationContext());
        PutObjectRequest put = new PutObjectRequest("woyaooo1", filename , filePath);
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
                @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                    progress.setProgress(Math.round((100 * currentSize) / totalSize));
            }
        });

        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                final String picUrl = FileUtil.publicUrl("woyaooo1", filename);
                MoveActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        progress.setProgress(100);
                        progress.setVisibility(View.INVISIBLE);
                        mediaAdapter.addMedia(picUrl,"aliyun"+filename);
                    }
                });
            }

                @Override
                public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                    // 请求异常
                    if (clientExcepion != null) {
                        // 本地异常如网络异常等
                        clientExcepion.printStackTrace();
                    }
                    MoveActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            progress.setVisibility(View.INVISIBLE);
                            Toast.makeText(MoveActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });
    }
    private void addIt(){
        // Media and description are copied into current first, because the request below reads
        // them from current.
        current.setMedias(this.mediaAdapter.getMedias());
        current.setDescription(descTxt.getText().toString());
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        progressDialog.show();

        // Posts the move with current's demand id, the selected tags, the category, the
        // description and the ids that Common.getMediaIds derives from the media list. The spinner
        // is dismissed after each outcome. Success shows a dialog whose OK returns result code 666
        // and finishes; a refusal shows the server message, and no response shows a generic error.
        AsyncTask<Void, Void, BaseResponse> task = new AsyncTask<Void, Void, BaseResponse>() {
            @Override
            protected BaseResponse doInBackground(Void... params) {
                BaseResponse ret = null;
                Call<BaseResponse> call = ServiceFactory.get(AccountService.class)
                        .addMove(WoyaoooApplication.userId,current.getDemand_id(),mytagAdapter.getSelected(),
                                current.getCategory(),current.getDescription(), Common.getMediaIds(current.getMedias()));
                try {
                    ret = call.execute().body();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return ret;
            }

            @Override
            protected void onPostExecute(final BaseResponse resp) {
                if(resp!=null) {

                    if (resp.isSuccess()) {

                        new AlertDialog.Builder(MoveActivity.this).setTitle(
                                "信息").setMessage("已经发布，将展示给关注您朋友").setIcon(
                                R.drawable.ic_launcher).setPositiveButton(
                                "确定",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        Intent intent = new Intent();
                                        MoveActivity.this.setResult(666,intent);
                                        MoveActivity.this.finish();
                                    }
                                }).create()
                                .show();

                    } else {
                        Common.alert(MoveActivity.this,resp.getMessage());
                    }
                }else{
                    Common.alert(MoveActivity.this,"系统发生错误");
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
    /**
     * Shows a spinner with a loading message and fetches the move by id. renderIt runs only when
     * content is present, and the spinner is dismissed in every case, including a failed request
     * that leaves the screen empty.
     */
    private void loadData(final Integer id){
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("正在获取数据······");

        progressDialog.show();

        AsyncTask<Void, Void, GetMoveResponse> task = new AsyncTask<Void, Void, GetMoveResponse>() {
            @Override
            protected GetMoveResponse doInBackground(Void... params) {
                GetMoveResponse ret = null;
                Call<GetMoveResponse> call = ServiceFactory.get(AccountService.class)
                        .getMove(WoyaoooApplication.userId,id);
                try {
                    ret = call.execute().body();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return ret;
            }

            @Override
            protected void onPostExecute(final GetMoveResponse resp) {
                if(resp!=null && resp.getContent()!=null) {
                   renderIt(resp);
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

    /**
     * Replaces current with the server's move, so deleteIt later uses that move's id.
     */
    private void renderIt(GetMoveResponse resp) {
        progressDialog.dismiss();
        this.current = resp.getContent();
        List<MyTag> tags = new ArrayList<MyTag>();
        // Each subject string becomes a tag whose id and text are both that string, marked
        // selected, so the list shows exactly what the move was tagged with.
        for(String tag : resp.getContent().getSubject()){
             MyTag t = new MyTag();
             t.setId(tag);
             t.setSubject(tag);
             t.setSelected(true);
             tags.add(t);
        }
        mytagAdapter = new MyTagAdapter(MoveActivity.this, getResources(), tags);
        mytagRecyclerView.setAdapter(mytagAdapter);
        demandTitle.setText(current.getDemand_title());
        descTxt.setText(current.getDescription());
        // The new media adapter gets an empty change handler, so changes in view mode are not
        // copied back into current.
        mediaAdapter = new MediaAdapter(this,current.getMedias());
        mediaAdapter.setChangedHandler(new MediaAdapter.Changed() {
            @Override
            public void Changed(Integer obj) {

            }
        });
        recyclerView.setAdapter(mediaAdapter);
    }

    /**
     * Deletes the move whose id is in current, without showing a spinner. Success shows the server
     * message in a snackbar and finishes with result code 666. A refusal shows the message and
     * stays on the screen, and no response shows a generic error alert.
     */
    public void  deleteIt(){
        AsyncTask<Void, Void, BaseResponse> task = new AsyncTask<Void, Void, BaseResponse>() {
            @Override
            protected BaseResponse doInBackground(Void... params) {
                BaseResponse ret = null;
                Call<BaseResponse> call = ServiceFactory.get(AccountService.class)
                        .deleteMove(WoyaoooApplication.userId,current.getId());
                try {
                    ret = call.execute().body();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return ret;
            }

            @Override
            protected void onPostExecute(final BaseResponse resp) {
                if(resp!=null) {

                    if (resp.isSuccess()) {
                        Common.showSnack(MoveActivity.this,deleteBtn,resp.getMessage());
                        Intent intent = new Intent();
                        MoveActivity.this.setResult(666,intent);
                        MoveActivity.this.finish();
                    }else{
                        Common.showSnack(MoveActivity.this,deleteBtn,resp.getMessage());
                    }
                }else{
                    Common.alert(MoveActivity.this,"系统发生错误");
                }
            }

            @Override
            protected void onCancelled() {

            }
        };
        task.execute((Void) null);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CHOOSE_MEDIA_CODE) {
            try {
                Uri uri = data.getData();
                final String filePath = Common.getPath(this,uri);
                // The choice depends only on the path's ending: ".../clip.mp4" gets a video key
                // and goes to uploadVideo, while ".../photo.jpg" or any other path gets a picture
                // key and goes to uploadImage.
                if(filePath.endsWith("mp4")){
                    final String filename = FileUtil.getVideoObjectKey();
                    uploadVideo(filePath,filename);
                }else{
                    String filename = FileUtil.getPicObjectKey();
                    uploadImage(filePath,filename);
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes here with RESULT_CANCELED before any default back handling runs; other
        // keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            Intent intent = new Intent();
            setResult(RESULT_CANCELED, intent);
            this.finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
