package com.arcsoft.closeli;

import com.squareup.picasso.Picasso;

import org.junit.After;

import java.lang.reflect.Field;

/**
 * Robolectric makes a new IPCamApplication for every test in one class loader, while Picasso
 * takes its singleton once per process: clear it after each test so that the next onCreate can
 * set it again.
 */
public abstract class AppTestBase {
    @After
    public void clearPicassoSingleton() throws Exception {
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
    }
}
