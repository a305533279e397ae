/*
 * Renders a throwable's printed stack trace, causes included, into a String.
 */
package com.weltaria.common.utils;

import java.io.PrintWriter;
import java.io.StringWriter;

public class CommonUtil {

	/** 异常的完整堆栈文本 */
	public static String getExceptionMsg(Throwable e) {
		StringWriter sw = new StringWriter();
		e.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}
}
