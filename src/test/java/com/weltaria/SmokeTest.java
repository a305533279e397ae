package com.weltaria;

import static org.junit.Assert.*;

import org.robolectric.RuntimeEnvironment;

import com.weltaria.common.UserApp;

import org.junit.Test;

public class SmokeTest extends AdTestBase {
	@Test
	public void starts() throws Exception {
		assertTrue(RuntimeEnvironment.getApplication() instanceof UserApp);
		assertEquals("local", UserApp.curApp().getAppChannel());
		System.out.println("debug=" + UserApp.isDebugVersion() + " hits=" + server.hits);
	}
}
