package a;

import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** The Custom Tabs service: a command with extras, and a URL with or without extras. */
public interface b_2 extends IInterface {

    String DESCRIPTOR = "android.support.customtabs.ICustomTabsService";

    int C6(a.a_2 callback, String commandName, Bundle args) throws RemoteException;

    boolean v1(a.a_2 callback, Uri url) throws RemoteException;

    boolean p7(a.a_2 callback, Uri url, Bundle extras) throws RemoteException;

    /** Turns a binder into the service: the local object when in process, else a proxy. */
    abstract class a_2 {

        public static b_2 m0(IBinder binder) {
            if (binder == null) return null;
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof b_2) return (b_2) local;
            return new Proxy(binder);
        }
    }

    /** Sends each call across the binder as a transaction numbered in declaration order. */
    final class Proxy implements b_2 {

        private final IBinder remote;

        Proxy(IBinder remote) {
            this.remote = remote;
        }

        @Override
        public IBinder asBinder() {
            return remote;
        }

        private Parcel call(int code, a.a_2 callback, String text, Uri url, Bundle extras)
                throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeStrongBinder(callback == null ? null : callback.asBinder());
                if (text != null) data.writeString(text);
                if (url != null) data.writeTypedObject(url, 0);
                data.writeTypedObject(extras, 0);
                remote.transact(code, data, reply, 0);
                reply.readException();
                return reply;
            } finally {
                data.recycle();
            }
        }

        @Override
        public int C6(a.a_2 callback, String commandName, Bundle args) throws RemoteException {
            Parcel reply = call(IBinder.FIRST_CALL_TRANSACTION, callback, commandName, null, args);
            int result = reply.readInt();
            reply.recycle();
            return result;
        }

        @Override
        public boolean v1(a.a_2 callback, Uri url) throws RemoteException {
            Parcel reply = call(IBinder.FIRST_CALL_TRANSACTION + 1, callback, null, url, null);
            boolean result = reply.readInt() != 0;
            reply.recycle();
            return result;
        }

        @Override
        public boolean p7(a.a_2 callback, Uri url, Bundle extras) throws RemoteException {
            Parcel reply = call(IBinder.FIRST_CALL_TRANSACTION + 2, callback, null, url, extras);
            boolean result = reply.readInt() != 0;
            reply.recycle();
            return result;
        }
    }
}
