package com.arcsoft.closeli;

import com.v2.cloud.standin.CloudServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;

/**
 * Tests that reach the cloud: the stand-in listens on 127.0.0.1 for the whole test class and the
 * app is pointed at it before Robolectric creates the application. Each test seeds what it needs.
 */
public abstract class CloudTestBase extends AppTestBase {
    protected static CloudServer cloud;

    @BeforeClass
    public static void startCloud() throws Exception {
        cloud = CloudServer.start();
        cloud.pointAppHere();
    }

    @AfterClass
    public static void stopCloud() {
        cloud.stop();
    }
}
