/*
 * Edits the media list of a Demand received in the intent extra "demand". Buttons start the
 * gallery, the camera, a video picker or VideoActivity, each with its own request code.
 * onActivityResult turns the result into a local file and uploads it to an OSS bucket. A
 * successful upload registers the media on the server through Common.setDemandAttr and appends it
 * to the MediaAdapter on the UI thread. Every way out returns result code 666 with the adapter's
 * changed flag and the updated demand.
 */
package com.garvirel;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.garvirel.core.FileUtil;
import com.garvirel.core.model.Demand;
import com.garvirel.core.model.MediaSummary;
import com.garvirel.core.util.Common;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DemandMediaActivity extends AppCompatActivity {
    /**
     * Reassigned in onCreate. The adapter is built from demand.getMedias() directly, not from this
     * field.
     */
    List<MediaSummary> data = new ArrayList<MediaSummary>();
    private MediaAdapter mediaAdapter;
    private RecyclerView recyclerView;
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult. They
     * are distinct, so each result reaches exactly one branch.
     */
    Integer IMAGE_CODE = 22;
    Integer VIDEO_CODE = 44;
    Integer RECORD_CODE = 33;
    Integer CAMERA_CODE = 11;
    private ProgressBar progress;
    /**
     * Replaced in onCreate by the incoming extra. The adapter's main image and medias are written
     * back into it before the result is returned.
     */
    private Demand demand = new Demand();
    private Button cameraBtn;
    private Button photoBtn;
    private Button videoBtn;
    private Button recordBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_demand_media);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		ActionBar ab = getSupportActionBar();
		ab.setDisplayShowHomeEnabled(true);
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setDisplayShowCustomEnabled(true);

		//设置数据
		Bundle bundle = getIntent().getExtras();
		// Precondition: the launching intent must carry extras, since bundle is dereferenced
		// without a check.
		demand = (Demand) bundle.get("demand");
        data = demand.getMedias();

		this.setTitle("视频/图片管理");

		//完成
		Button finiBtn = (Button) findViewById(R.id.demand_media_finish);
		finiBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				// The same result is built in onOptionsItemSelected and onKeyDown. A change here
				// has to be made in all three places.
				i.putExtra("changed", mediaAdapter.changed);
                demand.setMain_image(mediaAdapter.getMainImage());
                demand.setMedias(mediaAdapter.getMedias());
				i.putExtra("demand", demand);
				setResult(666, i);
				finish();
			}
		});

		progress = (ProgressBar)findViewById(R.id.uploading);

		//拍照
		cameraBtn = (Button)findViewById(R.id.media_camera);
		cameraBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				takePhoto();
			}
		});

		//添加视频
		videoBtn = (Button) findViewById(R.id.media_add_video);
		videoBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseVideo();
			}
		});

		//录像
		recordBtn = (Button)findViewById(R.id.media_record_video);
		recordBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(DemandMediaActivity.this, VideoActivity.class);
				// The recorder's result is read in onActivityResult from the "path" extra.
				startActivityForResult(i, RECORD_CODE);
			}
		});

		//添加图片
		photoBtn = (Button) findViewById(R.id.media_add_photo);
		photoBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				choosePhoto();
			}
		});


        //设置列表
        recyclerView = (RecyclerView) findViewById(R.id.demand_medias);
        mediaAdapter = new MediaAdapter(this, demand.getMedias());

        // Media thumbnails are laid out in three columns.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(mediaAdapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

		// Runs after the buttons are assigned, because a denial arrives in
		// onRequestPermissionsResult, which disables them.
		checkPerm();
	}

	private static final int MY_PERMISSIONS_REQUEST_STORAGE = 520;

	//权限申请回调
	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[], int[] grantResults) {
		// Only the storage request is handled here; other codes reach super. On denial recordBtn
		// stays enabled.
		switch (requestCode) {
			case MY_PERMISSIONS_REQUEST_STORAGE: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
					cameraBtn.setEnabled(false);
					videoBtn.setEnabled(false);
					photoBtn.setEnabled(false);
					Toast.makeText(DemandMediaActivity.this, "Permission Denied", Toast.LENGTH_SHORT).show();
				}
			}
			return;
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	//检查权限
	private void checkPerm() {
		//检查写取相册的权限
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {
			// Asked only when not yet granted. The answer arrives asynchronously in
			// onRequestPermissionsResult.
			ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
					MY_PERMISSIONS_REQUEST_STORAGE);
		}
	}

	void choosePhoto(){
		// Create the Intent for Image Gallery.
		Intent i = new Intent(Intent.ACTION_PICK);
        i.setType("image/*");
		startActivityForResult(i, IMAGE_CODE);

	}

	void chooseVideo(){
		Intent intent = new Intent();
		intent.setType("video/*"); 
		intent.setAction(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		startActivityForResult(intent, VIDEO_CODE);
	}

	void takePhoto(){
		// With no output URI given, the camera returns only a small Bitmap in the "data" extra,
		// which the CAMERA_CODE branch reads.
		Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		startActivityForResult(cameraIntent, CAMERA_CODE);
	}

	/**
	 * resultCode is not checked. When data is null, the first three branches throw inside their
	 * try blocks and only print the trace, while the camera branch returns early.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if(requestCode == IMAGE_CODE) {   //选择图库
			try {
				String filePath = Common.getPath(DemandMediaActivity.this, data.getData());
				// The key is used as the OSS object name, and with an "aliyun" prefix as the media
				// id.
				String objectkey = FileUtil.getPicObjectKey();
				uploadImage(filePath, objectkey);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		else if (requestCode == RECORD_CODE) {   //录像
			try {
				String videoPath = data.getStringExtra("path");
				String objectkey = FileUtil.getVideoObjectKey();
				uploadVideo(videoPath, objectkey);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else if (requestCode == VIDEO_CODE) {   //访问相册
			try {
				String videoPath = Common.getPath(DemandMediaActivity.this, data.getData());
				String objectkey = FileUtil.getVideoObjectKey();
				uploadVideo(videoPath, objectkey);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else if (requestCode == CAMERA_CODE) {   //拍照
			if (data == null || data.getExtras() == null) {
				return;
			}

			Bitmap bitmap = (Bitmap) data.getExtras().get("data");
			// The same name is used for the local cache file and the object key. A key K is saved
			// as K.png and uploaded as K.png.
			String fileName = FileUtil.getPicObjectKey() + ".png";
			String filePath = Common.getDiskCachePath(this) + "/" + fileName;

			// Runs before uploadImage, which reads the file at filePath.
			Common.compressImage(bitmap, filePath);
            uploadImage(filePath, fileName);
		}
	}

    /**
     * OSS callbacks may arrive off the main thread, and the adapter must change on the UI thread.
     */
    private void addOneMedia(final String filepath,final String mediaId){
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mediaAdapter.addMedia(filepath, mediaId);
            }
        });
    }

	private void uploadVideo(final String videoPath, final String filename) {
		// Progress goes 10 now, 20 once scheduled, and 40 when the timer fires. It then follows
		// the real transfer and ends at 100 on success.
		progress.setProgress(10);

		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				progress.setProgress(40);

				File tf = new File(videoPath);
				// Files under 1000 bytes are rejected. File.length() is 0 for a missing file, so a
				// bad path ends here too.
				if (tf.length() < 1000) {
					//失败
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Common.alert(DemandMediaActivity.this, "上传失败");
						}
					});
					return;

				}

				// This runs on the Timer's background thread, about 3000 ms after scheduling.
				OSS oss = FileUtil.getOss(getApplicationContext());
				PutObjectRequest por = new PutObjectRequest("woyaooovideo", filename, videoPath);
				por.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
					@Override
					public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
						// Multiplying before dividing keeps the percentage from truncating to 0.
						// Example: 2,500,000 of 10,000,000 bytes gives 250,000,000 / 10,000,000 =
						// 25.
						progress.setProgress(Math.round(currentSize*100/totalSize));
					}
				});

				oss.asyncPutObject(por, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
					@Override
					public void onSuccess(PutObjectRequest request, PutObjectResult result) {

						//在服务器增加attr
						Common.setDemandAttr(demand.getId(), "image", "aliyun" + filename, "add");

						//增加aliyun标签
						String realVideoUrl = FileUtil.publicUrl("woyaooovideo", filename);
						// The id matches the value sent to the server, so both refer to the same
						// item.
						addOneMedia(realVideoUrl, "aliyun" + filename);

						progress.setProgress(100);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Common.alert(DemandMediaActivity.this, "上传完成。");
							}
						});

					}

					@Override
					public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
						// Request exception
						if (clientExcepion != null) {
							// Local exception, such as a network exception
							clientExcepion.printStackTrace();
						}
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Common.alert(DemandMediaActivity.this, "上传失败");
							}
						});

					}
				});
			}
		};

		java.util.Timer timer = new Timer();
		timer.schedule(timerTask, 3000);
		progress.setProgress(20);
	}


	private void uploadImage(final String filepath,final String filename){
		// Called on the UI thread. asyncPutObject returns at once and the callbacks arrive later.
		// Images go to a different bucket from videos.
		OSS oss = FileUtil.getOss(getApplicationContext());
		PutObjectRequest por = new PutObjectRequest("woyaooo1",filename,filepath);
		por.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
			@Override
			public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
				progress.setProgress(Math.round(currentSize*100/totalSize));
			}
		});

		oss.asyncPutObject(por, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
			@Override
			public void onSuccess(PutObjectRequest request, PutObjectResult result) {
				Common.setDemandAttr(demand.getId(), "image", "aliyun" + filename, "add");

				String realPicUrl = FileUtil.publicUrl("woyaooo1", filename);
				// Unlike uploadVideo, success shows no alert and does not set the progress bar to
				// 100.
				addOneMedia(realPicUrl, "aliyun" + filename);
			}

			@Override
			public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
				// Request exception
				if (clientExcepion != null) {
					// Local exception, such as a network exception
					clientExcepion.printStackTrace();
				}
				// This callback may run off the main thread, so the Toast is posted to the UI
				// thread, as uploadVideo posts its alert.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(DemandMediaActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
					}
				});

			}
		});

	}

    /**
     * Any menu item, including the home-up arrow, finishes with the edited demand.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent i = new Intent();
        i.putExtra("changed", mediaAdapter.changed);
        demand.setMain_image(mediaAdapter.getMainImage());
        demand.setMedias(mediaAdapter.getMedias());
        i.putExtra("demand", demand);
        setResult(666, i);
        finish();
        return true;
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {


        if (keyCode == KeyEvent.KEYCODE_BACK)//监控/拦截/屏蔽返回键
        {
            Intent i = new Intent();
            i.putExtra("changed", mediaAdapter.changed);
		demand.setMain_image(mediaAdapter.getMainImage());
		demand.setMedias(mediaAdapter.getMedias());
			i.putExtra("demand", demand);
            setResult(666, i);
            finish();
            // super is not called, so the default back handling is skipped. The activity is
            // already finishing with its result.
            return false;
        }
        return super.onKeyDown(keyCode, event);

    }
}
