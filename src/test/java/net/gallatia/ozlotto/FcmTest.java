/*
 * Drives FCMMessagingService directly, with no message delivery in between. Messages handed to
 * onMessageReceived are checked through the NotificationManager shadow, and onNewToken through the
 * stored token and the feed server's output lines.
 */
package net.gallatia.ozlotto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;

import com.google.firebase.messaging.RemoteMessage;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

public class FcmTest extends AppTestBase {
    private final FCMMessagingService service =
            Robolectric.buildService(FCMMessagingService.class).create().get();

    /**
     * Asserts that exactly one notification is active, then returns it for the title and text
     * checks.
     */
    private Notification posted() {
        List<Notification> all = shadowOf(service.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, all.size());
        return all.get(0);
    }

    @Test
    public void aDataCodePostsItsOwnMessageInsteadOfThePayload() {
        service.onMessageReceived(new RemoteMessage(Map.of("code", "2"),
                new RemoteMessage.Notification("title", "body")));
        Notification notification = posted();
        assertEquals(service.getString(R.string.fcm_title), shadowOf(notification).getContentTitle());
        assertEquals(service.getString(R.string.fcm_msg_2), shadowOf(notification).getContentText());
    }

    @Test
    public void withoutACodeOrWithAnUnknownOneTheNotificationPayloadIsPosted() {
        service.onMessageReceived(new RemoteMessage(Map.of("other", "x"),
                new RemoteMessage.Notification("title", "body")));
        // Both messages carry the same payload, so the one active notification shows that title
        // and body whichever was posted last.
        service.onMessageReceived(new RemoteMessage(Map.of("code", "unknown"),
                new RemoteMessage.Notification("title", "body")));
        Notification notification = posted();
        assertEquals("title", shadowOf(notification).getContentTitle());
        assertEquals("body", shadowOf(notification).getContentText());
    }

    @Test
    public void aNewTokenIsStoredAndRegisteredTwoSecondsLater() throws Exception {
        service.onNewToken("token-1");
        assertEquals("token-1", AppSettings.getInstance().getTokenId());
        // 1.9 seconds of looper time plus half a second of real time for any network call: no REG
        // line may appear before the two-second delay is reached.
        ShadowLooper.idleMainLooper(1900, TimeUnit.MILLISECONDS);
        Thread.sleep(500);
        assertTrue(server.output.stream().noneMatch(line -> line.startsWith("REG")));
        // The extra 100 ms reaches 2000 ms; the registration line then carries the token, the
        // stored language and the topic string.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        String expected = "REG regid=token-1 lang=" + MyApp.getInstance().getLanguage()
                + " user=" + service.getString(R.string.fcm_topic);
        loopUntil(() -> server.output.contains(expected));
    }
}
