package com.cyrero.sanguo.xxsgz;

import com.dalterio.testing.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Starts the app in Robolectric against the stand-in of stubs/: see the README. */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void run() {
        TestSupport.startServer(System.getProperty("stub.args", "").split(" +"));
        TestSupport.startSignedIn();
    }
}
