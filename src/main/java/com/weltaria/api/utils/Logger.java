/*
 * Forwards debug log calls to UserApp.LogD with the same tag and message.
 */
package com.weltaria.api.utils;

import com.weltaria.common.UserApp;

public class Logger {

	public static void LogD(String tag, String msg) {
		UserApp.LogD(tag, msg);
	}
}
