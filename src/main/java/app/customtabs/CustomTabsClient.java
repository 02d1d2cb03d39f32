package app.customtabs;

import android.content.ComponentName;
import android.content.Context;
import android.support.customtabs.ICustomTabsService;

/** The client of a connected Custom Tabs service: the service, its component and the context. */
public abstract class CustomTabsClient {

    final ICustomTabsService service;
    final ComponentName componentName;
    final Context context;

    CustomTabsClient(ICustomTabsService service, ComponentName componentName, Context context) {
        this.service = service;
        this.componentName = componentName;
        this.context = context;
    }
}
