/*
 * Stand-in for the Mg mediation SDK core: the ration handed to an adapter; key holds its ids.
 */
package com.weltaria.ads.mg.model.obj;

public class Ration {
	public String key;

	public Ration(String key) {
		this.key = key;
	}
}
