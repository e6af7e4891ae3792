/*
 * Robolectric tests of AnalyticsClient against an AnalyticsServer started for each test. setUp
 * clears the process-wide singletons (the client through reflection, the PreferenceStore and the
 * detecting flag), creates the client, and waits until site detection ends. The tests switch
 * connectivity off and on through the shadow ConnectivityManager, which sends events into the
 * ScoreDbHelper database and later replays them. waitFor runs main-looper work until a condition
 * holds. The tests also cover a failed post, a failed site detection and an expired access token.
 */
package com.app.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.app.analytics.AnalyticsClient;
import com.app.analytics.event.EventType;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.AnalyticsServer;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsClientTest {

    private AnalyticsServer server;
    private Context context;
    private AnalyticsClient client;

    @Before
    public void setUp() throws Exception {
        server = AnalyticsServer.start(0);
        // The property must be set before the client is created so that it posts to this server.
        System.setProperty("analytics.opx.baseurl", server.getOpxBaseUrl());
        // the client and the preference store are process-wide singletons
        Field instance = AnalyticsClient.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        PreferenceStore.instance = null;
        AnalyticsClient.detecting = false;
        context = RuntimeEnvironment.getApplication();
        client = AnalyticsClient.getInstance(context, "key", "secret");
        // Waits for site detection to finish so the tests start with it done.
        waitFor(() -> !AnalyticsClient.detecting);
    }

    @After
    public void tearDown() {
        System.clearProperty("analytics.opx.baseurl");
        server.stop();
    }

    @Test
    public void eventsPostOnlineAndOfflineOnesLaterUnderTheirOwnTypeAndTime() {
        client.sendEvent(EventType.GAME_LAUNCHED);
        waitFor(() -> server.getEvents().size() == 1);

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network the client stores the event in the database instead of posting
        // it.
        shadowOf(cm).setActiveNetworkInfo(null);
        client.sendEvent(EventType.PLAY_BEGAN);
        waitFor(() -> storedEvents() == 1);
        // The time the event was stored is kept, to check that the later post carries that time
        // rather than the time of the post.
        String storedTime = ScoreDbHelper.loadEvents(
                new ScoreDbHelper(context).getReadableDatabase()).get(0).getEventTime();

        shadowOf(cm).setActiveNetworkInfo(online);
        // Back online, sending one event also posts the stored one, so the server gets three
        // events and the store empties.
        client.sendEvent(EventType.GAME_EXITED);
        waitFor(() -> server.getEvents().size() == 3 && storedEvents() == 0);

        List<String> names = new ArrayList<String>();
        for (Map<String, String> event : server.getEvents()) {
            names.add(event.get("Event"));
            if (event.get("Event").equals("PLAY_BEGAN")) {
                assertEquals(storedTime, event.get("CurrentTime"));
            }
        }
        // Sorted because the test does not fix the order in which the events arrive.
        Collections.sort(names);
        assertEquals(Arrays.asList("GAME_EXITED", "GAME_LAUNCHED", "PLAY_BEGAN"), names);
    }

    @Test
    public void aStoredEventStaysWhenItsPostFails() {
        assertEquals(0, storedEvents());
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        client.sendEvent(EventType.PLAY_BEGAN);
        waitFor(() -> storedEvents() == 1);

        // With the server stopped, the replay post fails.
        server.stop();
        shadowOf(cm).setActiveNetworkInfo(online);
        client.sendEvent(EventType.GAME_EXITED);
        // Runs the looper for a fixed 3 seconds, since a failure changes nothing that waitFor
        // could wait on; the stored event must still be there afterwards.
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, storedEvents());
    }

    @Test
    public void aFailedSiteDetectionEndsTheWaitOfTheEvents() {
        server.stop();
        // Marks detection as running; with the server down, detectSite with empty arguments must
        // fail and clear the flag, or waitFor times out.
        AnalyticsClient.detecting = true;
        new SiteDetector().detectSite("", "");
        waitFor(() -> !AnalyticsClient.detecting);
    }

    @Test
    public void invalidTokenReplyFetchesANewTokenAndResends() {
        // The server rejects this token, so the client has to fetch a new one, store it and send
        // the event again with it.
        PreferenceStore.getInstance().setAccessToken("expired");
        client.sendEvent(EventType.PLAY_ENDED);
        waitFor(() -> server.getEvents().size() == 1);

        String token = PreferenceStore.getInstance().getAccessToken();
        assertNotEquals("expired", token);
        assertEquals("PLAY_ENDED", server.getEvents().get(0).get("Event"));
        assertEquals(token, server.getEvents().get(0).get("AccessToken"));
        assertTrue("with the time it happened", !server.getEvents().get(0).get("CurrentTime").isEmpty());
    }

    private int storedEvents() {
        // A new helper on each call reads the current count from the database.
        return ScoreDbHelper.countEvents(new ScoreDbHelper(context).getReadableDatabase());
    }

    /** Runs main-looper work (Volley delivers there) until the condition holds. */
    private static void waitFor(BooleanSupplier condition) {
        // The assert in the loop fails the test with "timed out" after 15 seconds.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // idle runs the tasks queued on the main looper, where responses are delivered; the
            // sleep gives background threads time to make progress.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
