/*
 * Records a video with the back camera. The preview runs in a SurfaceView; the button starts
 * recording into an .mp4 file in the app's disk cache and, pressed again, stops it and returns
 * RESULT_OK with the file's path as the String extra "path" (DemandMediaActivity uploads it).
 * Leaving by back or up returns no Intent.
 */
package com.garvirel;

import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;

import com.garvirel.core.util.Common;

import java.io.IOException;

public class VideoActivity extends AppCompatActivity {

    SurfaceView preview;
    Button recordBtn;
    Camera camera;
    MediaRecorder recorder;
    /**
     * File being recorded; set when recording starts.
     */
    String videoPath;
    boolean recording = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        setTitle(getString(R.string.video_title));

        preview = (SurfaceView) findViewById(R.id.video_preview);
        // The camera is opened when the preview surface exists and released when it is destroyed,
        // so its lifetime follows the surface.
        preview.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                startPreview(holder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                releaseAll();
            }
        });

        recordBtn = (Button) findViewById(R.id.video_record);
        recordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The single button toggles on the recording flag: the first press starts, the
                // next stops and returns.
                if (recording) {
                    stopRecording();
                } else {
                    startRecording();
                }
            }
        });
    }

    /**
     * Opens the default camera and starts the preview; any failure leaves camera null, which
     * startRecording checks before recording.
     */
    private void startPreview(SurfaceHolder holder) {
        try {
            camera = Camera.open();
            // Rotates the preview by 90 degrees for portrait; setOrientationHint(90) marks the
            // recorded file the same way.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
            Common.alert(this, "无法打开摄像头");
        }
    }

    private void startRecording() {
        if (camera == null) {
            Common.alert(this, "无法打开摄像头");
            return;
        }
        // The file name is the current time in milliseconds, inside the directory that
        // Common.getDiskCachePath gives.
        videoPath = Common.getDiskCachePath(this) + "/" + System.currentTimeMillis() + ".mp4";
        // MediaRecorder can use the camera only while it is unlocked; releaseRecorder locks it
        // again.
        camera.unlock();
        recorder = new MediaRecorder();
        recorder.setCamera(camera);
        // Sources are set before setProfile and the output file before prepare, the order
        // MediaRecorder requires.
        recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        recorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH));
        recorder.setOrientationHint(90);
        recorder.setOutputFile(videoPath);
        recorder.setPreviewDisplay(preview.getHolder().getSurface());
        try {
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            // After a failed prepare or start the recorder is released and recording stays false,
            // so the next press tries again.
            releaseRecorder();
            Common.alert(this, "录像失败");
            return;
        }
        recording = true;
        recordBtn.setText(getString(R.string.video_stop));
    }

    private void stopRecording() {
        // The flag is cleared first so the state is consistent whatever stop does.
        recording = false;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stop() throws when nothing usable was recorded (e.g. stopped at once).
            e.printStackTrace();
        }
        // Frees the recorder and relocks the camera before the screen closes.
        releaseRecorder();

        Intent data = new Intent();
        data.putExtra("path", videoPath);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Resets and releases the recorder, then locks the camera back; does nothing when no recorder
     * exists.
     */
    private void releaseRecorder() {
        if (recorder != null) {
            recorder.reset();
            recorder.release();
            recorder = null;
            camera.lock();
        }
    }

    /**
     * Called from surfaceDestroyed: frees the recorder, clears the flag and releases the camera so
     * other apps can open it.
     */
    private void releaseAll() {
        releaseRecorder();
        recording = false;
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) { //点击向上导航
        // Finishes without setResult, so the caller gets RESULT_CANCELED; a recording in progress
        // is released through surfaceDestroyed.
        finish();
        return true;
    }
}
