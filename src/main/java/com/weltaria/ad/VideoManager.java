/*
 * Bridges a rewarded video SDK to the base template's handler. The shared instance initialises and
 * preloads a video when the business flag allows it, plays it when ready, and turns SDK events
 * into handler messages. Messages with what 0 carry a status in arg1 (ready, playing or failed),
 * while what 1 signals that playback reached its end. Each failure or completion starts a new load
 * so another video can become ready.
 */
package com.weltaria.ad;

import android.content.Context;
import android.os.Message;

import com.weltaria.common.UserApp;
import com.uniplay.adsdk.VideoAd;
import com.uniplay.adsdk.VideoAdListener;

public class VideoManager extends VideoManagerTemplate implements VideoAdListener {

    private static final String TAG = "Video Uniplay";

    private static VideoManager videoManager = null;

    /**
     * Lazily creates one shared instance on the first call.
     */
    static public VideoManager getInstance(){
        if(videoManager == null){
            videoManager = new VideoManager();
        }
        return videoManager;
    }

    public void initVideo(Context context) {
        super.initVideo(context);

        if(!isAllowShowVideo()){//如果业务不允许显示视频按钮，直接返回
            UserApp.LogD(TAG,"initVideo不显示视频按钮");
            return;
        }
        UserApp.LogD(TAG,"initVideo开始初始化");
        // A null or empty configured ID falls back to a fixed ID, so init never receives an empty
        // value.
        String appID = AdsContantReader.getAdsContantValueString("VIDEO_UNPLAY_ID", "");
        if (appID == null || appID.length() == 0) {
            appID = "YOUR_UNIPLAY_APP_ID";
        }
        VideoAd.getInstance().init(context, appID, this);
        VideoAd.getInstance().loadVideoAd();
    }

    public boolean isVideoReady(Context context){
        boolean isVideoReady = false;
        // When videos are not allowed, this returns false without asking the SDK.
        if(!isAllowShowVideo()){//如果业务不允许显示视频按钮，直接返回
            UserApp.LogD(TAG,"isVideoReady不显示视频按钮");
            return isVideoReady;
        }

        isVideoReady = VideoAd.getInstance().isVideoReady();
        return isVideoReady;
    }

    public void showVideo(Context context,int placement){
        super.showVideo(context, placement);

        // If no video is ready, nothing is played and no playing message is sent.
        if (VideoAd.getInstance().isVideoReady()) {
            VideoAd.getInstance().playVideoAd();

            Message msg = new Message();
            msg.what = 0;
            msg.arg1 = VIDEO_PLAYING;
            handler.sendMessage(msg);
        }
    }

    public void onDestory(){
        super.onDestory();
    }
    public void onPause(){
        super.onPause();
    }
    public void onResume(){
        super.onResume();
    }

    @Override
    public void onVideoAdClose() {
        UserApp.LogD(TAG, "onVideoAdClose");
    }

    @Override
    public void onVideoAdComplete() {
        UserApp.LogD(TAG, "onVideoAdComplete");
    }

    @Override
    public void onVideoAdFailed(String s) {
        UserApp.LogD(TAG, "onVideoAdFailed:" + s);

        Message msg = new Message();
        msg.what = 0;
        msg.arg1 = VIDEO_FAILED;
        handler.sendMessage(msg);
        // Reloading after the failure message lets a new video become ready for a later
        // isVideoReady check.
        VideoAd.getInstance().loadVideoAd();
    }

    @Override
    public void onVideoAdProgress(int current, int max) {
        UserApp.LogD(TAG, "onVideoAdProgress:" + current);
        // Completion is detected on the last progress step; for example, with max 30 the call with
        // current 29 sends the what 1 message and starts the next load.
        if (current + 1 == max) {
            UserApp.LogD(TAG, "播放完成");
            Message msg = new Message();
            msg.what = 1;
            handler.sendMessage(msg);
            VideoAd.getInstance().loadVideoAd();
        }
    }

    @Override
    public void onVideoAdReady() {
        UserApp.LogD(TAG, "onVideoAdReady");
        Message msg = new Message();
        msg.what = 0;
        msg.arg1 = VIDEO_READY;
        handler.sendMessage(msg);
    }

    @Override
    public void onVideoAdStart() {
        UserApp.LogD(TAG, "onVideoAdStart");
    }
}
