/*
 * Replaces start-up only to put SoLoader in test mode before ApplicationContext.onCreate
 * initializes Fresco. The order matters: test mode has to be set first.
 */
package com.wellaren;

import com.facebook.soloader.SoLoader;
import com.wellaren.context.ApplicationContext;

/**
 * The app as Robolectric starts it (robolectric.properties). Robolectric gives the app no native
 * library folder, so the image library's native loader is put in its test mode first.
 */
public class TestApplicationContext extends ApplicationContext {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
