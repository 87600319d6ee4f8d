/*
 * Runs file conversion with the convertor library on a dedicated HandlerThread: callers post
 * start, finish or cancel messages, and the handler acts on them on that thread. Setup creates the
 * convertor and its config and reads the file at licPath into memory. Setup runs once in the
 * constructor and again when the thread's looper is prepared. The library's results arrive through
 * the callback overrides here, which forward them to the caller's ConvertCallBack. The thread
 * quits after a failed start, a finish or a cancel, and messages sent after that are not handled.
 */
package com.quavatro.meelivevideo.meishe;

import android.app.Activity;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.meicam.nvconvertorlib.f;
import com.meicam.nvconvertorlib.g;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ConvertFiles implements g.a_2, g.b{
    private static final String TAG = "ConvertFiles";
    private static final int MESSAGE_CONVERT_START = 0X01;
    private static final int MESSAGE_CONVERT_FINISH = 0X02;
    private static final int MESSAGE_CONVERT_CANCEL = 0X03;

    private g mFileConvertor;
    private f mConfig;
    private String mLicPath;
    private String mSrcPath;
    private String mDstPath;
    private Activity mActivity;
    private ConvertThread mConvertThread;
    private Handler mConvertHandler;
    /**
     * Must be set before a conversion starts, because both callback overrides call it without a
     * null check.
     */
    private ConvertCallBack mConertCallBack;

    public interface ConvertCallBack {
        void convertComplete();
        void convertProgress(int progress);
    }

    public void setConertCallBack(ConvertCallBack callBack) {
        this.mConertCallBack = callBack;
    }

    public ConvertFiles(Activity activity, String licPath) {
        mActivity = activity;
        mLicPath = licPath;
        convertPrePare();
        mConvertThread = new ConvertThread("convert thread");
        mConvertThread.start();
        // The handler is bound to the convert thread's looper, so convertFile and cancelConvert
        // run there while the send methods may be called from any thread.
        mConvertHandler = new Handler(mConvertThread.getLooper()){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case MESSAGE_CONVERT_START:
                        // A rejected start quits the thread; a successful one keeps it alive until
                        // a finish or cancel message arrives.
                        if (!convertFile(mSrcPath, mDstPath)) {
                            mConvertThread.quit();
                        }
                        break;
                    case MESSAGE_CONVERT_FINISH:
                        finishConvert();
                        mConvertThread.quit();
                        break;
                    case MESSAGE_CONVERT_CANCEL:
                        cancelConvert();
                        mConvertThread.quit();
                    default:
                }
            }
        };
    }

    private class ConvertThread extends HandlerThread {

        public ConvertThread(String name) {
            super(name);
        }

        public ConvertThread(String name, int priority) {
            super(name, priority);
        }

        @Override
        protected void onLooperPrepared() {
            super.onLooperPrepared();
            convertPrePare();
        }
    }

    private void convertPrePare() {
        mFileConvertor = new g(this);
        mFileConvertor.a(this);

        mConfig = new f();
        mConfig.d = 4;

        mConfig.a = 0;
        mConfig.b = Integer.MAX_VALUE;

        // After this swap, a holds Integer.MAX_VALUE as a float and b holds 0.
        float tmp = mConfig.a;
        mConfig.a = mConfig.b;
        mConfig.b = tmp;
        File file = new File(mLicPath);
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (fileInputStream == null) {
            Log.e(TAG, "File open fail!");
        } else {
            // The file is read into this 1024-byte buffer in chunks of available() bytes, then
            // passed with the activity to g.a.
            byte[] buffer = new byte[1024];
            try {
                try {
                    int size = 0;
                    int readSize = fileInputStream.available();
                    while (readSize != 0) {
                        fileInputStream.read(buffer, size, readSize);
                        size += readSize;
                        readSize = fileInputStream.available();
                    }
                    g.a(mActivity, buffer);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } finally {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void sendConvertFileMsg(String srcPath, String dstPath) {
        // The paths are stored in fields and read later on the convert thread, so a second call
        // made before the first start message runs replaces the paths for both.
        mSrcPath = srcPath;
        mDstPath = dstPath;
        mConvertHandler.sendEmptyMessage(MESSAGE_CONVERT_START);
    }

    public void sendFinishConvertMsg() {
        mConvertHandler.sendEmptyMessage(MESSAGE_CONVERT_FINISH);
    }

    public void sendCancelConvertMsg() {
        mConvertHandler.sendEmptyMessage(MESSAGE_CONVERT_CANCEL);
    }

    private void finishConvert() {
    }

    private void cancelConvert() {
        mFileConvertor.f();
        Log.d("jdoe", "cancelConvert: mFileConvertor.cancle()");
    }

    public boolean convertFile(String path, String dstPath) {
        // Null paths, or no convertor, fail without calling the library and return false.
        if (path == null || dstPath == null || mFileConvertor == null) {
            Log.e(TAG, "param invalid!");
            return false;
        }

        int nRet = mFileConvertor.a(path, dstPath, mConfig);
        // A negative code from the library means failure; otherwise c() is called on the convertor
        // and true is returned.
        if (nRet < 0) {
            Log.d(TAG, "转码失败！" + nRet);
            return false;
        } else {
            mFileConvertor.c();
            return true;
        }
    }

    @Override
    public void convertComplete(String newPath) {
        // On completion, b() is called on the convertor and the finish message is queued to stop
        // the thread before the caller is told.
        mFileConvertor.b();
        sendFinishConvertMsg();
        mConertCallBack.convertComplete();

    }

    @Override
    public void convertProgress(int i) {
        // Progress values are forwarded to the caller as given, then logged.
        mConertCallBack.convertProgress(i);
        Log.d(TAG, "convertProgress: " + i);
    }

}
