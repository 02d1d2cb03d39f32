package app.customtabs;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.customtabs.ICustomTabsService;

/**
 * A ServiceConnection to the Custom Tabs Service communication.
 */
public abstract class CustomTabsServiceConnection implements ServiceConnection {

    private Context applicationContext;

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // setApplicationContext must run before the service connects; otherwise connecting throws
        // IllegalStateException.
        if (applicationContext == null)
            throw new IllegalStateException(
                    "Custom Tabs Service connected before an applicationcontext has been provided.");
        // The client is built from the binder, the component name and the stored context, then
        // handed to onCustomTabsServiceConnected.
        onCustomTabsServiceConnected(componentName,
                new CustomTabsClient(ICustomTabsService.Stub.asInterface(iBinder), componentName,
                        applicationContext) {});
    }

    public abstract void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client);

    void setApplicationContext(Context context) {
        applicationContext= context;
    }
}
