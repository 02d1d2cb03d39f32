package app.customtabs;

import static org.junit.Assert.*;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CustomTabsTest {

    /** Keeps the last call's name and extras; throws while failing is set. */
    static class Service extends Binder implements a.b_2 {
        boolean failing;
        String called;
        Bundle extras;
        Service() { attachInterface(this, DESCRIPTOR); }
        @Override public IBinder asBinder() { return this; }
        private boolean call(String name, Bundle b) throws RemoteException {
            if (failing) throw new RemoteException();
            called = name;
            extras = b;
            return true;
        }
        @Override public int C6(a.a_2 c, String s, Bundle b) throws RemoteException {
            return call(s, b) ? 7 : 0;
        }
        @Override public boolean v1(a.a_2 c, Uri u) throws RemoteException { return call("v1", null); }
        @Override public boolean p7(a.a_2 c, Uri u, Bundle b) throws RemoteException { return call("p7", b); }
    }

    @Test public void connectionHandsOnAClientForTheBinderOnceGivenAContext() {
        Service service = new Service();
        c_2[] got = new c_2[1];
        CustomTabsServiceConnection conn = new CustomTabsServiceConnection() {
            @Override public void a(ComponentName n, c_2 client) { got[0] = client; }
            @Override public void onServiceDisconnected(ComponentName n) {}
        };
        try {
            conn.onServiceConnected(null, service);
            fail();
        } catch (IllegalStateException expected) {
        }
        conn.setApplicationContext(RuntimeEnvironment.getApplication());
        conn.onServiceConnected(null, service);
        assertSame(service, got[0].service);
    }

    @Test public void sessionCallsReachTheServiceWithTheSessionId() {
        String key = "android.support.customtabs.extra.SESSION_ID";
        Service service = new Service();
        a.a_2 callback = Binder::new;
        PendingIntent id = PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
                new Intent(), PendingIntent.FLAG_IMMUTABLE);
        CustomTabsSession plain = new CustomTabsSession(service, callback, null, null);
        CustomTabsSession withId = new CustomTabsSession(service, callback, null, id);
        Uri url = Uri.EMPTY;

        assertTrue(plain.g(url));
        assertEquals("v1", service.called);
        assertTrue(withId.g(url));
        assertEquals(id, service.extras.getParcelable(key));

        Bundle args = new Bundle();
        args.putString("k", "v");
        assertEquals(7, withId.f("cmd", args));
        assertEquals("v", service.extras.getString("k"));
        assertEquals(id, service.extras.getParcelable(key));
        assertFalse(args.containsKey(key));

        service.failing = true;
        assertEquals(-2, withId.f("cmd", args));
        assertFalse(plain.g(url));
        assertFalse(withId.g(url));
    }
}
