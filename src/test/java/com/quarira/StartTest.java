package com.quarira;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void boot() {
        Device.boot();
    }

    @Test
    public void splashOpensSlidersWithoutSessionAndDashboardWithOne() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent[] next = new Intent[1];
        assertTrue(Device.await(() -> (next[0] = Device.next()) != null));
        assertEquals(SlidersActivity.class.getName(), next[0].getComponent().getClassName());

        Device.signedIn();
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertTrue(Device.await(() -> (next[0] = Device.next()) != null));
        assertEquals(DashboardActivity.class.getName(), next[0].getComponent().getClassName());
    }
}
