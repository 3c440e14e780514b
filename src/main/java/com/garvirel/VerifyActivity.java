/*
 * Lets the user upload idcard, buzzcard and cert images for verification and shows the ones
 * already on file. On create it fetches the profile in an AsyncTask and renders any stored image
 * URLs and the memo. Tapping an image stores its request code in pickCode, checks storage
 * permission (asking for it first if needed) and opens an image picker under that code.
 * onActivityResult then decodes a preview, resolves the local path and calls the matching upload
 * method. Each upload puts the file to OSS asynchronously and reports progress; on success it
 * shows the preview and writes the object key to the profile.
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
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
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
import com.squareup.picasso.Picasso;
import com.garvirel.core.FileUtil;
import com.garvirel.core.model.ProfileResponse;
import com.garvirel.core.model.User;
import com.garvirel.core.service.AccountService;
import com.garvirel.core.util.Common;
import com.garvirel.core.util.ServiceFactory;
import com.garvirel.core.util.StringUtil;

import java.io.FileNotFoundException;
import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

public class VerifyActivity extends AppCompatActivity {
    private static final int PERMISSION_REQUEST_STORAGE=1;
    private TextView memo;
    private ImageView buzzcard;
    private ImageView idcard;
    private ImageView cert;
    /**
     * Upload indicator that the progress callbacks make visible and that every show method hides
     * again.
     */
    private ProgressBar progress;
    /**
     * Replaced by each upload call and dismissed by showFailure or the show methods, so it refers
     * to the most recently started upload.
     */
    ProgressDialog progressDialog;
    /**
     * Holds the profile once render has run.
     */
    private User user=new User();

    /**
     * Request codes for the image picker; onActivityResult compares them with the returned code to
     * choose the upload path.
     */
    Integer IDCARD_CODE=100;
    Integer BUZZCARD_CODE=200;
    Integer CERT_CODE=300;

    /**
     * Which image view was tapped last; it must survive the permission round trip because
     * onRequestPermissionsResult launches the picker with it.
     */
    private Integer pickCode=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar bar= getSupportActionBar();
        bar.setDisplayShowHomeEnabled(true);
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setDisplayShowCustomEnabled(true);

        progress = (ProgressBar) findViewById(R.id.account_uploading);

        // Finishes without sending anything, since each image is saved to the profile as soon as
        // its upload succeeds.
        Button nextBtn=(Button)findViewById(R.id.add_next);
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                finish();
            }
        });

        memo = (TextView) findViewById(R.id.verify_memo);

        idcard=(ImageView)findViewById(R.id.id_idcard);
        // Each image view's listener only sets pickCode and calls checkPerm; the picker's request
        // code later decides which upload runs.
        idcard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickCode=IDCARD_CODE;
                checkPerm();
            }
        });

        buzzcard=(ImageView)findViewById(R.id.id_buzzcard);
        buzzcard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickCode=BUZZCARD_CODE;
                checkPerm();
            }
        });
        cert=(ImageView)findViewById(R.id.orgedit_cert);
        cert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickCode=CERT_CODE;
                checkPerm();
            }
        });

        // The profile load runs after all views are found, because render writes into memo, cert,
        // idcard and buzzcard.
        setTitle("请完成认证");
        loadData();
    }


    // 权限判断操作
    private void checkPerm() {
        int hasPermision = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Without the storage permission an explanation dialog is shown first; only its positive
        // button asks the system, under request code 520, and cancelling leaves the picker
        // unopened.
        if (hasPermision != PackageManager.PERMISSION_GRANTED) {
            AlertDialog dialog = new AlertDialog.Builder(this).setTitle("信息")
                    .setMessage("为上传图片，请授权访问设备的图片资料")
                    .setIcon(R.drawable.ic_launcher)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            // pickCode is left untouched here, so a grant resumes the same pick the
                            // user started.
                            ActivityCompat.requestPermissions(VerifyActivity.this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 520);
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                        }
                    }).create();
            dialog.show();
        } else {
            // The picker result arrives in onActivityResult under pickCode, for example 100 after
            // tapping the idcard view.
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/");
            startActivityForResult(intent, pickCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 520 matches the code passed to requestPermissions in checkPerm; other codes go to the
        // superclass.
        if (requestCode == 520) {
            // Only the first result is read because a single permission was requested.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/");
                startActivityForResult(intent, pickCode);
            } else {
                // No picker opens on denial; tapping an image again runs checkPerm and shows the
                // explanation dialog again.
                Toast.makeText(this, "权限被拒绝，图片不能正常上传", Toast.LENGTH_SHORT).show();
            }
        } else
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, including the home-up arrow enabled in onCreate, closes the screen.
        this.finish();
        return true;
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The Integer codes are unboxed for the comparison; a cancelled pick (result not OK)
        // matches none of the three branches and does nothing.
        if (requestCode == IDCARD_CODE && resultCode == Activity.RESULT_OK) {
            String picturePath="";
            Bitmap preview_bitmap=null;
            try {
                Uri originalUri = data.getData();
                // A missing file only loses the preview: the FileNotFoundException is caught here
                // so the upload still runs with a null bitmap.
                try {
                    preview_bitmap = FileUtil.decodeUri(originalUri, this);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }

                // This path is handed to PutObjectRequest as the local file to upload.
                picturePath = Common.getPath(this, originalUri);
                uploadIDcard(picturePath,preview_bitmap);

            }catch (Exception e){
                e.printStackTrace();
                Common.reportError(WoyaoooApplication.userId,"storage","verify","idcard access",picturePath+"###"+e.getMessage());
            }
        }
        else if (requestCode == BUZZCARD_CODE && resultCode == Activity.RESULT_OK) {
            String picturePath="";
            Bitmap preview_bitmap=null;
            try {
                Uri originalUri = data.getData();
                try {
                    preview_bitmap = FileUtil.decodeUri(originalUri, this);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                picturePath = Common.getPath(this, originalUri);
                uploadBUZZcard(picturePath,preview_bitmap);
            }catch (Exception e){
                e.printStackTrace();
                Common.reportError(WoyaoooApplication.userId,"storage","verify","buzzcard access",picturePath+"###"+e.getMessage());
            }
        }
        else if (requestCode == CERT_CODE && resultCode == Activity.RESULT_OK) {
            String picturePath="";
            Bitmap preview_bitmap=null;
            try {
                Uri originalUri = data.getData();
                try {
                    preview_bitmap = FileUtil.decodeUri(originalUri, this);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                picturePath = Common.getPath(this, originalUri);
                uploadCert(picturePath,preview_bitmap);
            }catch (Exception e){
                e.printStackTrace();
                Common.reportError(WoyaoooApplication.userId,"storage","verify","cert access",picturePath+"###"+e.getMessage());
            }
        }

    }
    /** Called from the upload's progress callback, which runs off the UI thread. */
    public void showProgress(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progress.setVisibility(View.VISIBLE);
            }
        });
    }
    /**
     * Callable from any thread: runOnUiThread runs the body at once on the UI thread or posts it
     * there otherwise.
     */
    public void showFailure(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progress.setVisibility(View.GONE);
                // Relies on an upload method having created progressDialog, which each one does
                // before starting its request.
                progressDialog.dismiss();
                // Every snackbar in this screen is anchored to the cert view.
                Common.showSnack(VerifyActivity.this,cert,"上传失败");
            }
        });
    }

    public void showIdcard(Bitmap preview_bitmap){
        // Copied into a final local so the anonymous Runnable can capture it.
        final Bitmap tempBitmap=preview_bitmap;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progress.setVisibility(View.GONE);
                progressDialog.dismiss();
                // A null preview, left by a failed decode, clears the image view.
                idcard.setImageBitmap(tempBitmap);
                Common.showSnack(VerifyActivity.this,cert,"上传成功");
            }
        });
    }

    /**
     * Same as showIdcard but puts the preview into the buzzcard view.
     */
    public void showBuzzcard(Bitmap preview_bitmap){
        final Bitmap tempBitmap=preview_bitmap;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progress.setVisibility(View.GONE);
                progressDialog.dismiss();
                buzzcard.setImageBitmap(tempBitmap);
                Common.showSnack(VerifyActivity.this,cert,"上传成功");
            }
        });
    }

    /**
     * Same again, putting the preview into the cert view.
     */
    public void showCert(Bitmap preview_bitmap){
        final Bitmap tempBitmap=preview_bitmap;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progress.setVisibility(View.GONE);
                progressDialog.dismiss();
                cert.setImageBitmap(tempBitmap);
                Common.showSnack(VerifyActivity.this,cert,"上传成功");
            }
        });
    }
    /*
     *
     * 上传图片
     */
    private void uploadIDcard(final String localpicpath,final Bitmap preview_bitmap){
        // The dialog is created and shown before the request starts, so the completion callbacks
        // find one to dismiss.
        progressDialog = new ProgressDialog(VerifyActivity.this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("图片上传中...");
        progressDialog.show();
        // Object key for the upload, also saved to the profile on success.
        final String filename= FileUtil.getIDcardObjectKey();
        final OSS oss = FileUtil.getOss(getApplicationContext());
        // Uploads the file at localpicpath into the named bucket under that key.
        PutObjectRequest put = new PutObjectRequest("woyaooo1", filename, localpicpath);
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                showProgress();
                // The long product is divided before rounding, e.g. 512 of 2048 bytes gives
                // 51200/2048 = 25; a totalSize of 0 would throw ArithmeticException.
                int percent=Math.round(currentSize*100L/totalSize);
                progress.setProgress(percent);
            }
        });
        // Returns at once; onSuccess or onFailure runs later, and their UI work goes through the
        // runOnUiThread helpers.
        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(final PutObjectRequest request, PutObjectResult result) {
                showIdcard(preview_bitmap);
                // Stores the key with an "aliyun" prefix as the profile's idcard value.
                Common.setProfileAttr("idcard","aliyun"+filename);
            }
            @Override
            public void onFailure(final PutObjectRequest request, final ClientException clientException, final ServiceException serviceException) {
                showFailure();
                // Either exception may be null, so each is reported only when present, tagged with
                // the local path.
                if (clientException!=null) {
                    clientException.printStackTrace();
                    Common.reportError(WoyaoooApplication.userId,"upload","verify","idcardupload",localpicpath+"###"+clientException.getMessage());
                }
                if (serviceException!=null) {
                    Common.reportError(WoyaoooApplication.userId,"upload","verify","idcardupload",localpicpath+"###"+serviceException.getMessage());
                }
            }
        });
    }
    /*
     *
     * 上传图片
     */
    private void uploadCert(final String picturePath,final Bitmap preview_bitmap){
        // Same flow as uploadIDcard, but with the cert object key, and the key is stored under
        // "cert".
        progressDialog = new ProgressDialog(VerifyActivity.this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("图片上传中...");
        progressDialog.show();
        final String filename=FileUtil.getCertObjectKey();
        final OSS oss = FileUtil.getOss(getApplicationContext());
        PutObjectRequest put = new PutObjectRequest("woyaooo1", filename, picturePath);
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                showProgress();
                int percent=Math.round(currentSize*100L/totalSize);
                progress.setProgress(percent);
            }
        });
        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(final PutObjectRequest request, PutObjectResult result) {
                showCert(preview_bitmap);
                Common.setProfileAttr("cert","aliyun"+filename);
                Common.showSnack(VerifyActivity.this,cert,"上传成功");
            }
            @Override
            public void onFailure(final PutObjectRequest request, final ClientException clientException, final ServiceException serviceException) {
                showFailure();
                if (clientException!=null) {
                    clientException.printStackTrace();
                    Common.reportError(WoyaoooApplication.userId,"upload","verify","certupload",picturePath+"###"+clientException.getMessage());
                }
                if (serviceException!=null) {
                    Common.reportError(WoyaoooApplication.userId,"upload","verify","certupload",picturePath+"###"+serviceException.getMessage());
                }
            }
        });
    }

    /*
     *
     * 上传图片
     */
    private void uploadBUZZcard(final String localpicpath ,final Bitmap preview_bitmap){
        // Same flow as uploadIDcard, with the buzzcard object key stored under "buzzcard".
        progressDialog = new ProgressDialog(VerifyActivity.this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("图片上传中...");
        progressDialog.show();
        final String filename= FileUtil.getBUZZcardObjectKey();
        final OSS oss = FileUtil.getOss(getApplicationContext());
        PutObjectRequest put = new PutObjectRequest("woyaooo1", filename, localpicpath);
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                showProgress();
                int percent=Math.round(currentSize*100L/ totalSize);
                progress.setProgress(percent);
            }
        });
        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(final PutObjectRequest request, PutObjectResult result) {
                showBuzzcard(preview_bitmap);
                Common.setProfileAttr("buzzcard","aliyun"+filename);
                Common.showSnack(VerifyActivity.this,cert,"上传成功");
            }
            @Override
            public void onFailure(final PutObjectRequest request, final ClientException clientException, final ServiceException serviceException) {
                showFailure();
                if (clientException!=null) {
                    clientException.printStackTrace();
                    Common.reportError(WoyaoooApplication.userId,"upload","verify","buzzcardupload",localpicpath+"###"+clientException.getMessage());
                }
                if (serviceException!=null) {
                    Common.reportError(WoyaoooApplication.userId,"upload","verify","buzzcardupload",localpicpath+"###"+serviceException.getMessage());
                }
            }
        });
    }


    /**
     * Fetches the profile off the UI thread; doInBackground yields null on an IOException, and
     * body() is also null for an unsuccessful HTTP response.
     */
    private void loadData(){
        new AsyncTask<Void, Void, ProfileResponse>() {
            @Override
            protected ProfileResponse doInBackground(Void... voids) {
                AccountService service = ServiceFactory.get(AccountService.class);
                // The call is executed synchronously, which is why it sits in doInBackground.
                Call<ProfileResponse> call =  service.getProfile(WoyaoooApplication.userId,"android","");
                Response<ProfileResponse> retrofitResponse = null;
                try {
                    retrofitResponse = call.execute();
                    return retrofitResponse.body();

                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(ProfileResponse profileResponse) {
                // Runs on the UI thread; nothing is rendered unless a body arrived and reports
                // success, so the views keep their layout contents otherwise.
                if(profileResponse!=null){
                    if(profileResponse.isSuccess()){
                        render(profileResponse);
                    }
                }
            }
        }.execute();
    }
    private void render(ProfileResponse data){
        // Replaces the placeholder User created at field declaration.
        user=data.getContent();
        String certurl=user.getCert();
        // Each image view is loaded only when its URL is non-empty, leaving the layout's image
        // otherwise.
        if (StringUtil.notNullOrEmpty(certurl)){
            // Picasso fetches and sets the image asynchronously.
            Picasso.with(this).load(certurl).into(cert);
        }
        String idcardurl=user.getIdcard();
        if (StringUtil.notNullOrEmpty(idcardurl)){
            Picasso.with(this).load(idcardurl).into(idcard);
        }
        String buzzcardurl=user.getBuzzcard();
        if (StringUtil.notNullOrEmpty(buzzcardurl)){
            Picasso.with(this).load(buzzcardurl).into(buzzcard);
        }
        // getMemo must be non-null here; an empty memo keeps the text already in the view.
        if (!user.getMemo().equals("")){
            memo.setText(user.getMemo());
        }

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity before the superclass sees the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
