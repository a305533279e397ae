/*
 * Stand-in for the AFP feed SDK (alimama): the accounting mode of a feed request.
 */
package com.alimama.mobile.sdk.config;

public class MmuProperties {
	public enum ACCT {
		DATA
	}
}
