/*
 * Exposes CDMA roaming mode, roaming indicator, roaming-guard flag and an MSID string over Binder
 * IPC. Stub is the receiving side: it decodes each incoming transaction by its numeric code,
 * checks the interface token, and calls the matching abstract method, which a subclass implements.
 * It then writes the result into the reply parcel, with booleans sent as ints.
 */
package com.qualcomm.atfwd;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IAtCmdSprintService extends IInterface {
    int getCdmaRoamingIndicator() throws RemoteException;

    int getCdmaRoamingMode() throws RemoteException;

    String getMsid() throws RemoteException;

    boolean getRoamingGuardEnabled() throws RemoteException;

    void setAllRoamingGuardEnabled(boolean enabled) throws RemoteException;

    boolean setCdmaRoamingMode(int mode) throws RemoteException;

    public static abstract class Stub extends Binder implements IAtCmdSprintService {
        public Stub() {
            // Registering the descriptor lets callers in the same process get this object back
            // directly from the binder, and it is the token every transaction below checks.
            attachInterface(this, "com.qualcomm.atfwd.IAtCmdSprintService");
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    // enforceInterface throws if the caller's token differs from this descriptor,
                    // so the service method never runs for a mismatched parcel.
                    data.enforceInterface("com.qualcomm.atfwd.IAtCmdSprintService");
                    int mode = getCdmaRoamingMode();
                    // The no-exception header must precede the result, because the caller reads
                    // the reply in that order.
                    reply.writeNoException();
                    reply.writeInt(mode);
                    return true;
                case 2:
                    data.enforceInterface("com.qualcomm.atfwd.IAtCmdSprintService");
                    boolean succeeded = setCdmaRoamingMode(data.readInt());
                    reply.writeNoException();
                    // Booleans travel as 1 for true and 0 for false.
                    reply.writeInt(succeeded ? 1 : 0);
                    return true;
                case 3:
                    data.enforceInterface("com.qualcomm.atfwd.IAtCmdSprintService");
                    // Any nonzero int counts as true, so 2 enables the guard just as 1 does.
                    setAllRoamingGuardEnabled(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                case 4:
                    data.enforceInterface("com.qualcomm.atfwd.IAtCmdSprintService");
                    boolean enabled = getRoamingGuardEnabled();
                    reply.writeNoException();
                    reply.writeInt(enabled ? 1 : 0);
                    return true;
                case 5:
                    data.enforceInterface("com.qualcomm.atfwd.IAtCmdSprintService");
                    int indicator = getCdmaRoamingIndicator();
                    reply.writeNoException();
                    reply.writeInt(indicator);
                    return true;
                case 6:
                    data.enforceInterface("com.qualcomm.atfwd.IAtCmdSprintService");
                    String msid = getMsid();
                    reply.writeNoException();
                    reply.writeString(msid);
                    return true;
                // The descriptor query is answered without a token check.
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.qualcomm.atfwd.IAtCmdSprintService");
                    return true;
                default:
                    // Codes other than 1–6 and the descriptor query fall through to Binder's
                    // default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
