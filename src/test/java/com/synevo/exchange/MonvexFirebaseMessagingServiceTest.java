/*
 * Robolectric tests of the push service. A new token becomes readable through the page bridge, and
 * a received message posts a notification whose tap reopens the main screen at the message's url.
 * Missing fields fall back to defaults, and nothing is posted while push is off.
 */
package com.synevo.exchange;

import static com.synevo.exchange.TestSupport.context;
import static com.synevo.exchange.TestSupport.unlockedMain;
import static com.synevo.exchange.TestSupport.webOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MonvexFirebaseMessagingServiceTest {

    private static MonvexFirebaseMessagingService service() {
        return Robolectric.buildService(MonvexFirebaseMessagingService.class).create().get();
    }

    private static List<Notification> posted() {
        // Reads every notification that Robolectric's shadow NotificationManager has recorded for
        // the app.
        return shadowOf(context().getSystemService(NotificationManager.class)).getAllNotifications();
    }

    private static String extra(Notification notification, String key) {
        // String.valueOf turns a missing extra into the text null rather than throwing.
        return String.valueOf(notification.extras.getCharSequence(key));
    }

    @Test
    public void newTokenReachesTheBridge() throws Exception {
        service().onNewToken("fcm-token");
        // The main screen is opened only after the service call, so the token has to have been
        // saved by the service.
        MainActivity main = unlockedMain(new Intent(context(), MainActivity.class));
        MonvexAppBridge bridge = (MonvexAppBridge) webOf(main).getJavascriptInterface("MonvexApp");
        assertEquals("fcm-token", bridge.getPushToken());
    }

    @Test
    public void messageTapOpensMainAtItsUrl() throws Exception {
        Bundle bundle = new Bundle();
        bundle.putString("gcm.n.e", "1");
        bundle.putString("gcm.n.title", "Order filled");
        bundle.putString("gcm.n.body", "BTC bought");
        bundle.putString("url", "https://app.example/exchange/orders");
        // The bundle's title and body keys become the notification's title and text, and its url
        // extra is checked on the tap intent below.
        service().onMessageReceived(new RemoteMessage(bundle));

        Notification notification = posted().get(0);
        assertEquals(MonvexFirebaseMessagingService.CHANNEL_ID, notification.getChannelId());
        assertEquals("Order filled", extra(notification, Notification.EXTRA_TITLE));
        assertEquals("BTC bought", extra(notification, Notification.EXTRA_TEXT));

        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        // Replaying the saved tap intent in an unlocked main screen loads the orders page.
        assertEquals("https://app.example/exchange/orders", webOf(unlockedMain(tap)).getLastLoadedUrl());
    }

    @Test
    public void dataOnlyMessageGetsFallbacks() {
        // A data-only message with an empty url: the title falls back to the app name, the text to
        // empty, and the url to the default page.
        service().onMessageReceived(new RemoteMessage.Builder("x@fcm.googleapis.com").addData("url", "").build());
        Notification notification = posted().get(0);
        assertEquals("Monvex Exchange", extra(notification, Notification.EXTRA_TITLE));
        assertEquals("", extra(notification, Notification.EXTRA_TEXT));
        assertEquals("https://app.example/exchange/app.html",
                shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("url"));
    }

    @Test
    public void nothingIsPostedWhilePushIsOff() {
        new SecurityStore(context()).setPushEnabled(false);
        // With push disabled in the store, even a data message posts nothing.
        service().onMessageReceived(new RemoteMessage.Builder("x@fcm.googleapis.com").addData("k", "v").build());
        assertTrue(posted().isEmpty());
    }
}
