/*
 * Base for video ad managers: subclasses post messages to a main-thread handler, which updates
 * videoStatus and, on completion, passes the placement stored by showVideo to the registered
 * reward listener. The reward uses whatever placement the latest showVideo stored, so showVideo
 * must run before the completion message is handled, and onDestory drops messages still pending.
 */
package com.weltaria.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.weltaria.common.UserApp;

/**
 * 视频广告管理基类. 子类通过 handler 报告状态: what 0 时 arg1 为 0 失败, 1 播放中, 2 已就绪;
 * what 1 为播放完成, 此时把 showVideo 收到的 placement 作为奖励交给业务侧.
 */
public class VideoManagerTemplate {
    private static final String TAG = "VideoManagerTemplate";

    public static final int VIDEO_FAILED = 0;
    public static final int VIDEO_PLAYING = 1;
    public static final int VIDEO_READY = 2;
    public static final int VIDEO_COMPLETED = 3;

    /** 业务侧接收视频奖励 */
    public interface VideoRewardListener {
        void onVideoReward(int placement);
    }

    protected Context ctx;
    /**
     * Stays VIDEO_FAILED until a subclass reports otherwise; a what 0 message stores arg1 as sent.
     */
    private int videoStatus = VIDEO_FAILED;
    private int placement;
    private VideoRewardListener rewardListener;

    /**
     * Bound to the main looper, so status updates and reward callbacks run on the UI thread
     * whichever thread the subclass posts from.
     */
    protected Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                videoStatus = msg.arg1;
            } else if (msg.what == 1) {
                videoStatus = VIDEO_COMPLETED;
                UserApp.LogD(TAG, "视频播放完成, 奖励位置:" + placement);
                if (rewardListener != null) {
                    rewardListener.onVideoReward(placement);
                }
            }
        }
    };

    public void initVideo(Context context) {
        ctx = context;
    }

    public void showVideo(Context context, int placement) {
        this.placement = placement;
    }

    /**
     * The base answers true unconditionally.
     */
    public boolean isAllowShowVideo() {
        return true;
    }

    public int getVideoStatus() {
        return videoStatus;
    }

    public void setVideoRewardListener(VideoRewardListener listener) {
        rewardListener = listener;
    }

    public void onDestory() {
        // Passing null removes every pending message and callback, so a completion still queued at
        // destruction no longer triggers a reward.
        handler.removeCallbacksAndMessages(null);
    }

    public void onPause() {
    }

    public void onResume() {
    }
}
