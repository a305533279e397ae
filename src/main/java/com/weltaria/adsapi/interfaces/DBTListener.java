package com.weltaria.adsapi.interfaces;

import com.weltaria.api.utils.DBTDelegate;

/**
 * 适配器使用的广告回调, 与 BaseView 的 DBTDelegate 相同.
 */
public interface DBTListener extends DBTDelegate {
}
