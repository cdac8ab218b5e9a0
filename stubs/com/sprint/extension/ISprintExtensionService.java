/*
 * Stand-in for the carrier's extension service interface, which can't be had here. The service
 * itself registers under "sprintextension" in ServiceManager and answers getString(id).
 */
package com.sprint.extension;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISprintExtensionService extends IInterface {
    String getString(int id) throws RemoteException;

    public static abstract class Stub extends Binder implements ISprintExtensionService {
        private static final String DESCRIPTOR = "com.sprint.extension.ISprintExtensionService";
        private static final int TRANSACTION_getString = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** Null for a null binder; the local object in the same process, else a proxy. */
        public static ISprintExtensionService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ISprintExtensionService) {
                return (ISprintExtensionService) local;
            }
            return new Proxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            if (code == TRANSACTION_getString) {
                data.enforceInterface(DESCRIPTOR);
                String result = getString(data.readInt());
                reply.writeNoException();
                reply.writeString(result);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ISprintExtensionService {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            public String getString(int id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    mRemote.transact(TRANSACTION_getString, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
