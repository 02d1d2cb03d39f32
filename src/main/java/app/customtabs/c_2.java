package app.customtabs;

import android.content.ComponentName;
import android.content.Context;

/** The client of a connected Custom Tabs service: the service, its component and the context. */
public abstract class c_2 {

    final a.b_2 service;
    final ComponentName componentName;
    final Context context;

    c_2(a.b_2 service, ComponentName componentName, Context context) {
        this.service = service;
        this.componentName = componentName;
        this.context = context;
    }
}
