/*
 * Checked exception carrying the error text from a failed API reply.
 */
package com.weltaria.api.utils;

/** API 服务器返回错误状态 */
public class SDKException extends Exception {

	public SDKException(String msg) {
		super(msg);
	}
}
