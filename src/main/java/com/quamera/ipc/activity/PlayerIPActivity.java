/*
 * Shows a device's live video on a SurfaceView through the shared DoyogAPI singleton, which
 * reports back through the callback methods here. onCreate registers this screen as the SDK
 * callback and starts decoding on a worker thread. When the SDK reports a device network status of
 * 1, the id is stored and, after a 500 ms delay, live view is switched on from the UI handler.
 * Each video frame is copied into a 640x360 RGB_565 bitmap and drawn scaled onto the surface, and
 * the first drawn frame hides the loading bar through the handler. onDestroy unregisters the
 * callback and switches live view off for the stored device.
 */
package com.quamera.ipc.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.libdoyog.sdk.DoyogAPI;
import com.quamera.ipc.R;
import com.quamera.ipc.listener.TitleLBtnOnclickListener;
import com.quamera.ipc.util.ScreenUtil;
import com.quamera.ipc.util.Utils;
import com.quamera.ipc.util.VideoEntity;
import com.quamera.ipc.view.TitleBarView;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class PlayerIPActivity extends BaseActivity implements
        DoyogAPI.DoyogSDKCallBack ,SurfaceHolder.Callback {
    private DoyogAPI doyogAPI;
    private String strID = "doyog";
    /**
     * Created in onCreate on the main thread, so its messages run there; worker threads and SDK
     * callbacks use it to reach views and to start live view.
     */
    private UiHandler handler;
    /**
     * Set only when a network status of 1 arrives; onDestroy treats null as live view never having
     * been requested.
     */
    private String deviceId; // 设备ID
    /**
     * Written by both the decode thread and the handler, and only ever logged.
     */
    private int apiResult;
    private TitleBarView play_title_bar; // 标题栏
    private SurfaceView surfaceView_video;
    private SurfaceHolder mSurfaceHolder;
    /**
     * One bitmap is reused for every frame, so its 640x360 RGB_565 size fixes how much data each
     * frame must carry.
     */
    private Bitmap VideoBit;
    private RectF RectOfScale;
    /**
     * Left null so drawBitmap uses the whole bitmap as its source.
     */
    private Rect RectOfRegion;
    private int surfaceWidth;
    private int surfaceHeight;
    private ProgressBar loading_pb;
    /**
     * Cleared by the first frame actually drawn, so the hide-loading message is sent only once.
     */
    private boolean showLoading=true;
    private ViewPager album_ViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_ip);
        initTitleBar();
        initView();
        handler = new UiHandler();

        // The draw target is 16:9 of the screen width, not the size reported by surfaceChanged; a
        // width of 1080 gives 1080*9/16 = 607 after integer division.
        surfaceWidth= Utils.SCREEN_WIDTH;
        surfaceHeight=Utils.SCREEN_WIDTH*9/16;

        RectOfRegion = null;
        VideoBit = Bitmap.createBitmap(640, 360, Bitmap.Config.RGB_565);
        RectOfScale = new RectF(0, 0,surfaceWidth,surfaceHeight);

        doyogAPI=DoyogAPI.getInstance();
        doyogAPI.setSDKCallBak(this);

        // Decoding starts off the main thread, and the rest of onCreate runs without waiting for
        // its result.
        new Thread(new StartDecVideoThread()).start();

        VideoEntity videoEntity1 =new VideoEntity();
        VideoEntity videoEntity2 =new VideoEntity();
        VideoEntity videoEntity3 =new VideoEntity();
        VideoEntity videoEntity4 =new VideoEntity();
        VideoEntity videoEntity5 =new VideoEntity();
        // Three lists of three, four and five entries that share the same VideoEntity objects.
        ArrayList<List<VideoEntity>>  albumList =new ArrayList<>();
        List<VideoEntity> list1 =new ArrayList<>();
        list1.add(videoEntity1);
        list1.add(videoEntity2);
        list1.add(videoEntity3);

        List<VideoEntity> list2 =new ArrayList<>();
        list2.add(videoEntity1);
        list2.add(videoEntity2);
        list2.add(videoEntity3);
        list2.add(videoEntity4);

        List<VideoEntity> list3 =new ArrayList<>();
        list3.add(videoEntity1);
        list3.add(videoEntity2);
        list3.add(videoEntity3);
        list3.add(videoEntity4);
        list3.add(videoEntity5);

        albumList.add(list1);
        albumList.add(list2);
        albumList.add(list3);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The SDK is shared: it must no longer call back into this screen or stream for it.
        doyogAPI.setSDKCallBak(null);
        if (deviceId != null) {
            // The off counterpart of the 1 sent when the handler receives message 2.
            doyogAPI.DoyogLibStartLiveViewOnOff(0, deviceId);
        }
    }

    /**
     * 标题栏设置
     */
    private void initTitleBar() {
        play_title_bar = findViewById(R.id.play_title_bar);
        play_title_bar.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE);
        play_title_bar.setTitleTextStr("大门");
        play_title_bar.setBtnLeftImage(R.drawable.back);
        play_title_bar.setBtnRightImage(R.drawable.title_setting_btn);
        play_title_bar.setBtnLeftOnclickListener(new TitleLBtnOnclickListener(this));
        play_title_bar.setBtnRightOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 实现跳转

                Intent settingIntent = new Intent(PlayerIPActivity.this, DeviceIPSettingActivity.class);
                startActivity(settingIntent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
        //设置顶部占位view的高度
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT){
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            int statusBarHeight = ScreenUtil.getStatusBarHeight(getBaseContext());
            play_title_bar.setTitleTopMaging(statusBarHeight);
        }
    }

    public void initView(){
        surfaceView_video = findViewById(R.id.surfaceView_video);
        mSurfaceHolder = surfaceView_video.getHolder();
        mSurfaceHolder.addCallback(this);
        loading_pb = findViewById(R.id.loading_pb);
        album_ViewPager= findViewById(R.id.album_ViewPager);
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        Log.i("DoyogAPI", "surfaceChanged---");


    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        Log.i("DoyogAPI", "surfaceDestroyed---");
    }

    @Override
    public void RespDeviceItem(String devId, String devAlias) {
        Log.i("DoyogAPI", "RespDeviceItem---devId:" + devId + ",devAlias:" + devAlias);

    }

    @Override
    public void RespDeviceNetworkStatus(String devId, int status) {
        Log.i("DoyogAPI", "RespDeviceNetworkStatus---devId:" + devId + ",status:" + status);

        // Any other status is only logged; each report of 1 starts a new delay thread and so
        // another live view request.
        if (status==1){
            deviceId=devId;
            new openVideoThread().start();
        }
    }

    @Override
    public void RespDeviceNotifyStatus(String devId, int name, int status) {
        Log.i("DoyogAPI", "RespDeviceNotifyStatus---");
    }

    @Override
    public void GetAudioStreamData(String devId, byte[] data, int length) {
        Log.i("DoyogAPI", "GetAudioStreamData---");
    }

    @Override
    public void GetVideoStreamData(String devId, byte[] data, int length, int size_type, int data_type, int timestamp) {
        Log.i("DoyogAPI", "GetVideoStreamData---Fragment:" + devId + ",data:" + data + ",length:" + length + ",size_type:" + size_type + ",data_type:" + data_type);
        // lockCanvas returns null while the surface is unavailable, and the frame is then dropped
        // without touching showLoading.
        Canvas canvas = mSurfaceHolder.lockCanvas(null);
        if (canvas != null) {
            if (showLoading){
                    showLoading=false;
                    // The progress bar is hidden via the handler so the view change runs on the
                    // main thread that owns it.
                    handler.sendEmptyMessage(1);
            }
            canvas.drawColor(Color.BLACK);
            ByteBuffer buff = ByteBuffer.wrap(data);
            buff.rewind();
            Log.i("DoyogAPI", buff+"");
            // copyPixelsFromBuffer needs 640*360*2 = 460800 bytes from the buffer's position and
            // throws if fewer remain; it also advances the position, which the next line resets.
            VideoBit.copyPixelsFromBuffer(buff);
            buff.position(0);
            // The whole frame is stretched into RectOfScale, so any source aspect ratio is forced
            // to 16:9 of the screen width.
            canvas.drawBitmap(VideoBit, RectOfRegion, RectOfScale, null);
            mSurfaceHolder.unlockCanvasAndPost(canvas);
        }
    }

    @Override
    public void RespCurrentDownloadFileBytes(String devId, String filename, int totalbytes, int sentbytes) {
        Log.i("DoyogAPI", "RespCurrentDownloadFileBytes---");
    }

    @Override
    public void RespDevicePushNotify(String devId, int type, String text) {
        // The notification type is ignored; only the device id and text are passed on.
        Utils.MessageNotify(PlayerIPActivity.this, devId, text);

    }

    class UiHandler extends Handler {

        public UiHandler() {
        }

        public UiHandler(Looper looper) {
            super(looper);
        }

        // 子类必须重写此方法，接受数据
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 此处可以更新UI
            switch (msg.what){
                case 1:
                    loading_pb.setVisibility(View.GONE);
                    break;
                case 2:
                    // Runs on the main thread once the 500 ms wait in openVideoThread has passed.
                    apiResult = doyogAPI.DoyogLibStartLiveViewOnOff(1, deviceId);
                    Log.i("DoyogAPI", "开启视频传输result：" + apiResult);
                    break;
                default:break;
            }

        }
    }


    class openVideoThread extends Thread {
        public void run() {
            try {
                // The pause happens on this worker thread so the main thread is not blocked; the
                // live view request itself is left to the handler.
                Thread.sleep(500);
                handler.sendEmptyMessage(2);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    class StartDecVideoThread extends Thread {
        public void run() {
            // This call blocks only the worker thread; its result is stored in the shared
            // apiResult and logged.
            apiResult = doyogAPI.DoyogLibStartDecVideo(3);
            Log.i("DoyogAPI", "开启视频解码result：" + apiResult);
        }
    }



}
