package app.customtabs;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.customtabs.ICustomTabsCallback;
import android.support.customtabs.ICustomTabsService;

/**
 * A session to interact with Custom Tabs provider.
 */
public final class CustomTabsSession {
    /**
     * postMessage calls the service while holding this lock; requestPostMessageChannel does not
     * take it.
     */
    private final Object lock= new Object();
    private final ICustomTabsService service;
    private final ICustomTabsCallback callback;
    private final ComponentName componentName;
    private final PendingIntent sessionId;

    CustomTabsSession(ICustomTabsService service, ICustomTabsCallback callback,
                      ComponentName componentName, PendingIntent sessionId) {
        this.service= service;
        this.callback= callback;
        this.componentName= componentName;
        this.sessionId= sessionId;
    }

    /**
     * Copies the caller's extras into a new Bundle, so adding the session id never changes the
     * caller's bundle. Null extras give a bundle holding only the session id, if one is set.
     */
    private Bundle createBundleWithId(Bundle extras) {
        Bundle bundle= new Bundle();
        if (extras != null) bundle.putAll(extras);
        addIdToBundle(bundle);
        return bundle;
    }

    /**
     * Passes a string and extras to the service.
     * @return the service's result, or -2 if the remote call fails
     */
    public int postMessage(String commandName, Bundle args) {
        // The extras are built before the lock is taken.
        Bundle extras = createBundleWithId(args);
        synchronized (lock) {
            try {
                return service.postMessage(callback, commandName, extras);
            } catch (RemoteException e) {
                return -2;
            }
        }
    }

    /**
     * Passes the uri to the service, with the session extras when a session id is set.
     * @return false if the remote call fails
     */
    public boolean requestPostMessageChannel(Uri url) {
        try {
            // Without a session id, requestPostMessageChannel is called with no extras. With one,
            // requestPostMessageChannelWithExtras receives a bundle carrying the id.
            return sessionId == null ? service.requestPostMessageChannel(callback, url)
                    : service.requestPostMessageChannelWithExtras(callback, url,
                            createBundleWithId(null));
        } catch (RemoteException e) {
            return false;
        }
    }

    /**
     * The id is added only when non-null, under the key the Custom Tabs provider reads.
     */
    private void addIdToBundle(Bundle in) {
        if (sessionId != null)
            in.putParcelable("android.support.customtabs.extra.SESSION_ID", sessionId);
    }

    IBinder getBinder() { return callback.asBinder(); }

    ComponentName getComponentName() { return componentName; }

    PendingIntent getId() { return sessionId; }
}
