/*
 * Wraps a feed ad SDK. requestAds builds the request from the stored size and an ad position ID
 * and attaches it to the SDK. On success, each returned ad becomes a FeedAdsInfo that holds only
 * its content, and the list goes to the caller's callback. The raw ads from the latest non-empty
 * reply stay in mInfoList, so trackAds positions index into that batch and only mean something
 * after a success callback has arrived.
 */
package com.weltaria.ad;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.alimama.config.MMUAdInfo;
import com.alimama.listener.MMUFeedListener;
import com.alimama.mobile.sdk.MMUSDK;
import com.alimama.mobile.sdk.config.MMUFeedProperties;
import com.alimama.mobile.sdk.config.MMUSDKFactory;
import com.alimama.mobile.sdk.config.MmuProperties;
import com.weltaria.common.UserApp;

import java.util.ArrayList;
import java.util.List;

/**
 * Feed信息流广告管理类
 */
public class FeedAdsManager {
    private static final String Tag = "FEED";
    private Context ctx;
    /**
     * Default 100 by 100 size sent with each request. The size is read when the request is built,
     * so setAdSize must be called before requestAds to take effect.
     */
    private int adWidth = 100, adHeight = 100;
    private List<MMUAdInfo> mInfoList = new ArrayList<>();

    public FeedAdsManager(Context ctx) {
        this.ctx = ctx;
    }

    public void setAdSize(int adWidth, int adHeight) {
        this.adWidth = adWidth;
        this.adHeight = adHeight;
    }

    public void requestAds(String LocalID, int reqCount, final AdsFeedCallback callback) {
        requestAds("", LocalID, reqCount, callback);
    }

    public void requestAds(String AppID, String LocalID, int reqCount, final AdsFeedCallback callback) {
        UserApp.LogD(Tag + ", 开始请求广告...........");
        // ctx must be an Activity here; otherwise the cast throws ClassCastException before any
        // request is made.
        MMUFeedProperties properties = new MMUFeedProperties((Activity) ctx,LocalID);
        properties.setReqCount(reqCount);
        properties.setAcct(MmuProperties.ACCT.DATA);
        properties.setMMUFeedListener(new MMUFeedListener(){
            @Override
            public void onRequestFeedAdSuccess(String pid, List<MMUAdInfo> infoList) {
                // An empty reply only logs. The callback is not invoked and mInfoList keeps the
                // previous batch.
                if (infoList.size() == 0) {
                    UserApp.LogD(Tag + ", 广告条数为0");
                } else {
                    List<FeedAdsInfo> listFeedAds = new ArrayList<>();
                    // Replacing the list keeps positions aligned, so index i in the callback list
                    // and in mInfoList refer to the same ad.
                    mInfoList = infoList;
                    for(MMUAdInfo mmuAdInfo : infoList){
                        FeedAdsInfo feedAds = new FeedAdsInfo();
                        feedAds.setContent(mmuAdInfo.getContent());
                        listFeedAds.add(feedAds);
                    }

                    callback.onRequestFeedAdSuccess(pid, listFeedAds);
                }
            }
            @Override
            public void onRequestFeedAdFail(String pid, int errorCode) {
                UserApp.LogD(Tag + ", 请求数据失败....." + pid + ","+errorCode);
            }
            @Override
            public void onClicked(String s) {
                UserApp.LogD(Tag + ", 点击上报.....");
            }
        });

        properties.setAdSize(adWidth, adHeight);
        MMUSDK mmuSDK = MMUSDKFactory.getMMUSDK();
        mmuSDK.init(UserApp.curApp());
        mmuSDK.attach(properties);
    }

    public void trackAds(TrackType trackType, int pos, View mAdView){
        // Positions at or beyond the stored batch size are logged and ignored; for example, with
        // three stored ads, pos 3 returns here.
        if(mInfoList.size() <= pos){
            UserApp.LogD(Tag, "下标错误");
            return;
        }

        MMUAdInfo mmuAdInfo = mInfoList.get(pos);
        int type = trackType.ordinal();

        // Only TRACK_SHOW and TRACK_CLICK act, and the other track types fall through and do
        // nothing. Showing needs mAdView to be a ViewGroup.
        if(TrackType.TRACK_SHOW.ordinal() == type){
            mmuAdInfo.attachAdView((ViewGroup)mAdView);
        }else if(TrackType.TRACK_CLICK.ordinal() == type){
            UserApp.LogD(Tag, "点击广告");
            mmuAdInfo.onClickAd();
        }
    }

    public interface AdsFeedCallback {
        void onRequestFeedAdSuccess(String pid, List<FeedAdsInfo> infoList);
    }

    public enum TrackType {
        TRACK_DRAW,         //生成
        TRACK_SHOW,         //展示
        TRACK_CLOSE,        //关闭
        TRACK_CLICK,        //点击
        TRACK_DOWN,         //下载
        TRACK_INSTALL,      //安装
        TRACK_OPEN          //打开
    }
}
