/*
 * Records microphone audio into an AAC file under the storage base path, named by an MD5 of the
 * construction time. The constructor fixes the path and configures a MediaRecorder, so callers
 * then start and stop it, or call record() for both steps. Stopping and deletion are posted to the
 * calling thread's Handler with delays, so that thread needs a Looper.
 */
package com.quavatro.cyvozo.common.helper;

import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.common.storage.StoragePaths;

import java.io.File;

//录音功能
public class AudioRecorder {
    private String fileName;
    private String filePath;
    private MediaRecorder recorder;
    private long startTime;
    private long stopTime;
    //是否出现异常
    private boolean recordFailed = false;
    private static final String recordDir = StoragePaths.getBasePath() + CommonUtils.getContactPathSegment()+"";

    public AudioRecorder(){
        // Hashing the current time in milliseconds gives each instance its own name unless two are
        // created in the same millisecond.
        fileName = Md5Utils.md5OfString(System.currentTimeMillis()+"")+"";
        filePath = StoragePaths.getBasePath() + CommonUtils.getContactPathSegment() + fileName;
        initRecorder();
    }

    public String getFilePath(){
        return filePath;
    }

    public void setOutputPath(String outputPath){
        File file = new File(StoragePaths.getBasePath() + CommonUtils.getContactPathSegment());
        if(file != null&&!file.exists()){
            file.mkdirs();
        }
        file = new File(outputPath);
        if(file != null && file.exists()){
            file.delete();
        }
        recorder.setOutputFile(outputPath);
    }

    private void initRecorder(){
        // If external storage is not mounted, only a toast is shown and recorder stays null, so
        // startRecording and stopRecording then do nothing.
        if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            ToastUtils.show(ResourceUtils.getAppContext().getString(R.string.acco_download_sdcard_unavailable));
        } else {
            File file = new File(StoragePaths.getBasePath() + CommonUtils.getContactPathSegment());
            if(file != null&&!file.exists()){
                file.mkdirs();
            }
            recorder = new MediaRecorder();
            // MediaRecorder needs the source, then the output format, then the encoder, set in
            // this order before prepare().
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            file = new File(filePath);
            if(file != null && file.exists()){
                file.delete();
            }
            recorder.setOutputFile(filePath);
        }
    }

    public void startRecording(){
        startTime = System.currentTimeMillis();
        if(recorder != null){
            try {
                recorder.prepare();
                recorder.start();
            } catch (Exception e) {
                // The flag makes stopRecording skip stop() on a recorder that never started.
                recordFailed = true;
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    public void stopRecording(){
        stopTime = System.currentTimeMillis();
        if(recordFailed == false && recorder != null){ //录音正常，已经执行到了stop()
            // Stops, resets and releases the recorder 300 ms later, then drops it; errors there
            // are ignored.
            new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					try {
						recorder.stop();
						recorder.reset();
						recorder.release();
						recorder = null;
					} catch (Exception e) {}
				}
			}, 300);

        }
    }
    
    /**
     * 以本次录音文件为输出路径，依次开始和停止录音
     */
    public void record(){
    	setOutputPath(filePath);
    	startRecording();
    	stopRecording();
    }

    public long getDuration(){
        return stopTime - startTime;
    }

    public void deleteRecordFile(){
        // The 500 ms delay outlasts the 300 ms stop delay, so when both are posted together the
        // recorder is released before its file is deleted.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                File file = new File(filePath);
                if(file != null && file.exists()){
                    file.delete();
                }
            }
        }, 500);
    }
}
