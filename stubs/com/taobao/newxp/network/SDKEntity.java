/*
 * Stand-in for the AFP mediation SDK (alimama/taobao): the ration that the framework hands to a
 * custom adapter. Its key is what the adapter reads through getAPPID().
 */
package com.taobao.newxp.network;

public class SDKEntity {

	public static class Ration {
		public String key;

		public Ration(String key) {
			this.key = key;
		}
	}
}
