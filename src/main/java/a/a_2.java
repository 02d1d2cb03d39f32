package a;

import android.os.IInterface;

/** The callback a Custom Tabs session hands to the service; asBinder() identifies the session. */
public interface a_2 extends IInterface {
}
