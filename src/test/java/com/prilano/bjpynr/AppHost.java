package com.prilano.bjpynr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import app.complaint.PreferenceStore;
import app.network.ApiClient;
import app.network.ApiService;
import app.network.RequestFactory;
import standin.Backend;

/**
 * What the host does for the app, shared by the tests and the start: loads the app's native library
 * (Robolectric makes the app's own System.loadLibrary a no-op, and one class loader per JVM may hold it,
 * so every test class runs on this one config), starts the backend stand-in, and runs the main looper
 * while the app waits for the backend.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {

    @Before
    public void startHost() {
        Runtime.getRuntime().loadLibrary("native-lib");
        Backend.start();
    }

    /**
     * Runs the main looper until the condition holds, with the app's clock going on as on a device (views
     * lay out on its frames, before a network answer can arrive); the backend answers on OkHttp's threads.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000, last = System.currentTimeMillis();
        while (true) {
            long now = System.currentTimeMillis();
            // the app's clock keeps up with real time, a few frames at least per turn, as on a device
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(50, now - last)));
            last = now;
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for the app");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the app to start an activity and returns its intent. */
    public static Intent nextStartedActivity() {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Starts the activity an intent names, as Android would. */
    @SuppressWarnings("unchecked")
    public static Activity launch(Intent intent) {
        assertNotNull(intent.getComponent());
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // the screen is shown on its first frame, before the user can tap anything on it
            waitFor(() -> activity.isFinishing() || activity.getWindow().getDecorView().isAttachedToWindow());
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static final AtomicInteger numbers = new AtomicInteger((int) (System.currentTimeMillis() % 100000) * 1000);

    /** A mobile number no member has yet (numbers repeat across JVMs only after a day). */
    public static String newMobileNo() {
        return "9" + String.format("%09d", numbers.incrementAndGet());
    }

    /**
     * Registers a member through the app's own request (as Registration sends it) and returns the
     * password the backend stand-in sent by "SMS". A job category other than "0" with a CV makes the
     * member a job candidate.
     */
    public static String registerMember(String mobileNo, String firstName, String jobCategoryId, byte[] cv) throws IOException {
        JsonObject request = new RequestFactory().createRegistrationRequest(firstName, "Tester", mobileNo,
                firstName.toLowerCase() + "@example.com", "12 Main Road", "Near Station", "1111", "Acme", "1", "",
                "ABCDE1234F", "", "", "", "Father", "Mother", 1, "", "", 1, "B.Com", jobCategoryId, "Prize",
                0, "3 5 1990", 0, "VOT123", "7", "123412341234", "");
        if (cv != null) request.addProperty("Filename", Base64.encodeToString(cv, Base64.DEFAULT));
        JsonObject response = ApiClient.getApiClient().create(ApiService.class)
                .postWithBody(ConfigForAPIURL.userRegistrationInBJPYNR, request).execute().body();
        try {
            assertTrue(new RequestFactory().decodeResponse(response).getBoolean("IsSaved"));
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
        return Backend.lastPassword(mobileNo);
    }

    /**
     * A member who logged in before starts the app: Splash logs in with the saved number and password
     * and opens the drawer, which is returned.
     */
    public static NavigationDrawer startAsMember(String mobileNo, String password) {
        PreferenceStore preferenceStore = new PreferenceStore(RuntimeEnvironment.getApplication());
        preferenceStore.setMobileNo(mobileNo);
        preferenceStore.setPassword(password);
        preferenceStore.setHasLoggedIn(true);
        launch(new Intent(RuntimeEnvironment.getApplication(), Splash.class));
        Intent next = nextStartedActivity();
        assertEquals(NavigationDrawer.class.getName(), next.getComponent().getClassName());
        return (NavigationDrawer) launch(next);
    }

    /** The device turns while a screen waits for the backend: the screen is made anew and the answer comes after. */
    public static void recreateBeforeTheAnswer(Activity activity) {
        activity.recreate();
        long answered = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > answered);
    }

    /** The rows of a list as its adapter binds them. */
    public static List<View> rows(RecyclerView list) {
        List<View> rows = new ArrayList<>();
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            rows.add(holder.itemView);
        }
        return rows;
    }

    public static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
