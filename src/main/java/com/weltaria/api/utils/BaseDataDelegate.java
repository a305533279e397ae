/*
 * Callbacks for delivering one ad, a list of ads or an error message.
 */
package com.weltaria.api.utils;

import java.util.List;

/** BaseData 的数据回调 */
public interface BaseDataDelegate {
	void onRecieveSuccess(ResponseData data);

	void onRecieveSuccess(List<ResponseData> list);

	void onRecieveFailed(String error);
}
