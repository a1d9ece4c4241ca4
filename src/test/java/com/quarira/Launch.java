package com.quarira;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start under Robolectric, standing in for the device: starts SplashActivity, lets the
 * splash delay pass, starts each activity the app asks for, and prints where it arrives.
 * Run by the README's start command; -Dsession=true starts with the seeded client signed in.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() {
        Device.boot();
        if (Boolean.getBoolean("session")) Device.signedIn();
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        show(activity);
        for (int hops = 0; hops < 5; hops++) {
            Intent[] next = new Intent[1];
            if (!Device.await(() -> (next[0] = Device.next()) != null, 5000)) break;
            if (next[0].getComponent() == null) {
                System.out.println("-> " + next[0]);
                break;
            }
            activity = Robolectric.buildActivity(classOf(next[0]), next[0]).setup().get();
            Device.await(() -> false, 8000);
            show(activity);
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void show(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        for (String text : Device.texts(activity.getWindow().getDecorView())) System.out.println("   " + text.replace('\n', ' '));
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("   [dialog] " + String.join(" | ", Device.texts(dialog.getWindow().getDecorView())));
        }
    }
}
