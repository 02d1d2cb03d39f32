/*
 * Checks the custom-tabs connection and session against an in-process service. The service
 * attaches itself to its own Binder, so a client built from that binder reaches this same object.
 * It records the last call's name and extras so each session call can be inspected. The tests
 * cover the context the connection needs before a service connects, how a session adds its id to
 * the extras, and what sessions return when the service throws.
 */
package app.customtabs;

import static org.junit.Assert.*;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.*;
import android.support.customtabs.ICustomTabsCallback;
import android.support.customtabs.ICustomTabsService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CustomTabsTest {

    /** Keeps the last call's name and extras; throws while failing is set. */
    static class Service extends ICustomTabsService.Default {
        final Binder binder = new Binder();
        boolean failing;
        String called;
        Bundle extras;
        /**
         * attachInterface makes the binder's queryLocalInterface return this object, which is why
         * the connection's client holds the service itself.
         */
        Service() { binder.attachInterface(this, DESCRIPTOR); }
        @Override public IBinder asBinder() { return binder; }
        private boolean call(String name, Bundle b) throws RemoteException {
            if (failing) throw new RemoteException();
            called = name;
            extras = b;
            return true;
        }
        @Override public int postMessage(ICustomTabsCallback c, String s, Bundle b)
                throws RemoteException {
            // The message text is stored as the call name, and 7 is the value the session must
            // pass back.
            return call(s, b) ? 7 : 0;
        }
        @Override public boolean requestPostMessageChannel(ICustomTabsCallback c, Uri u)
                throws RemoteException {
            return call("requestPostMessageChannel", null);
        }
        @Override public boolean requestPostMessageChannelWithExtras(ICustomTabsCallback c, Uri u,
                Bundle b) throws RemoteException {
            return call("requestPostMessageChannelWithExtras", b);
        }
    }

    @Test public void connectionHandsOnAClientForTheBinderOnceGivenAContext() {
        Service service = new Service();
        CustomTabsClient[] got = new CustomTabsClient[1];
        CustomTabsServiceConnection conn = new CustomTabsServiceConnection() {
            @Override public void onCustomTabsServiceConnected(ComponentName n,
                    CustomTabsClient client) { got[0] = client; }
            @Override public void onServiceDisconnected(ComponentName n) {}
        };
        // Without an application context, onServiceConnected throws IllegalStateException.
        try {
            conn.onServiceConnected(null, service.binder);
            fail();
        } catch (IllegalStateException expected) {
        }
        conn.setApplicationContext(RuntimeEnvironment.getApplication());
        conn.onServiceConnected(null, service.binder);
        assertSame(service, got[0].service);
    }

    @Test public void sessionCallsReachTheServiceWithTheSessionId() {
        String key = "android.support.customtabs.extra.SESSION_ID";
        Service service = new Service();
        ICustomTabsCallback callback = new ICustomTabsCallback.Default();
        PendingIntent id = PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
                new Intent(), PendingIntent.FLAG_IMMUTABLE);
        // The last argument is the session id; null gives a session that has none, which calls the
        // variant without extras.
        CustomTabsSession plain = new CustomTabsSession(service, callback, null, null);
        CustomTabsSession withId = new CustomTabsSession(service, callback, null, id);
        Uri url = Uri.EMPTY;

        assertTrue(plain.requestPostMessageChannel(url));
        assertEquals("requestPostMessageChannel", service.called);
        // With an id, the session uses the extras variant and puts the PendingIntent under the
        // session id key.
        assertTrue(withId.requestPostMessageChannel(url));
        assertEquals(id, service.extras.getParcelable(key));

        Bundle args = new Bundle();
        args.putString("k", "v");
        assertEquals(7, withId.postMessage("cmd", args));
        assertEquals("v", service.extras.getString("k"));
        assertEquals(id, service.extras.getParcelable(key));
        // The caller's bundle is left without the session id, while the bundle the service
        // receives holds both the caller's entry and the id.
        assertFalse(args.containsKey(key));

        service.failing = true;
        // On a RemoteException, postMessage returns -2 and both channel requests return false.
        assertEquals(-2, withId.postMessage("cmd", args));
        assertFalse(plain.requestPostMessageChannel(url));
        assertFalse(withId.requestPostMessageChannel(url));
    }
}
