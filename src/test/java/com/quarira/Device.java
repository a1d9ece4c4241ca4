package com.quarira;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.provider.FirebaseInitProvider;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Does the device's part for the launcher and the tests: providers, the backend stand-in, the main looper. */
public class Device {

    public static final String PHONE = "0555123456";

    /** What a device does when the app starts: its content providers are created; the stand-in serves. */
    public static void boot() {
        com.bumptech.glide.Glide.tearDown();
        backend.Backend.start();
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.quarira.firebaseinitprovider");
    }

    /** The preferences that signing in with the seeded client's phone number and loading the account leave. */
    public static void signedIn() {
        prefs().edit().putBoolean("SESSION", true).putString("PHONE_NUMBER", PHONE)
                .putBoolean("CONFIGURATION", true).putInt("CLIENT_ID", 1).commit();
    }

    public static android.content.SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("DataSaved", Context.MODE_PRIVATE);
    }

    /** Runs the main looper until the condition holds; replies of the stand-in arrive there. */
    public static boolean await(BooleanSupplier condition, long millis) {
        // Counted in steps: Robolectric's clock stands still while the looper only idles.
        for (long waited = 0; ; waited += 50) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            if (waited >= millis) return false;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public static boolean await(BooleanSupplier condition) {
        return await(condition, 15000);
    }

    /** The texts of the shown TextViews under a view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** Sets the device's network (null: offline) and returns the one it had. */
    public static NetworkInfo network(NetworkInfo info) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo was = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(info);
        return was;
    }

    /** Copies of the stand-in's tables, to put back with restore (the admin side and the app's requests change them). */
    public static JsonObject snapshot(String... tables) {
        synchronized (backend.Backend.class) {
            JsonObject copy = new JsonObject();
            for (String t : tables) copy.add(t, backend.Backend.db.get(t).deepCopy());
            return copy;
        }
    }

    public static void restore(JsonObject copy) {
        synchronized (backend.Backend.class) {
            copy.entrySet().forEach(e -> backend.Backend.db.add(e.getKey(), e.getValue()));
        }
    }

    /** The live network threads of the app's Volley queues, four for each queue ever started. */
    public static long volleyThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof com.android.volley.NetworkDispatcher).count();
    }

    public static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
