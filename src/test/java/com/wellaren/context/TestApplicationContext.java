/*
 * Starts the application under Robolectric after switching SoLoader to test mode, so that the
 * inherited onCreate can initialise Fresco on the host.
 */
package com.wellaren.context;

import com.facebook.soloader.SoLoader;

/**
 * Robolectric's application in place of ApplicationContext (Robolectric picks it by its name): the
 * host has no native library dir, so SoLoader runs in its test mode before Fresco starts.
 */
public class TestApplicationContext extends ApplicationContext {

	@Override
	public void onCreate() {
		SoLoader.setInTestMode();
		super.onCreate();
	}
}
