/*
 * Mutable holder for a feed ad's JSON content; get and set pass the same object through without
 * copying.
 */
package com.weltaria.ad;

import org.json.JSONObject;

/**
 * 交给业务侧的一条信息流广告的内容.
 */
public class FeedAdsInfo {
    private JSONObject content;

    public JSONObject getContent() {
        return content;
    }

    public void setContent(JSONObject content) {
        this.content = content;
    }
}
