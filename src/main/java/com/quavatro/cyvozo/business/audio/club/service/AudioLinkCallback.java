/*
 * The Java that the AIDL compiler makes of AudioLinkCallback.aidl: the events that AudioLinkService
 * reports back to the client that registered it (ClubManager extends Stub).
 */
package com.quavatro.cyvozo.business.audio.club.service;

/**
 * Defines three callback methods and carries them across Binder. A caller holding a Proxy turns
 * each call into a Parcel, tags it with a transaction code and sends it with transact. The
 * receiving Stub's onTransact reads the Parcel back in the same order and invokes the matching
 * method on itself. Stub and Proxy share DESCRIPTOR, which each request carries as its interface
 * token and which the Stub checks before reading any argument. They also share the TRANSACTION_
 * numbers, which both ends must agree on. Every call is two-way: the Proxy waits for the reply and
 * rethrows any exception written into it.
 */
public interface AudioLinkCallback extends android.os.IInterface {
    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends android.os.Binder implements com.quavatro.cyvozo.business.audio.club.service.AudioLinkCallback {
        /**
         * Written first by each Proxy call and verified by the Stub with enforceInterface. It also
         * keys attachInterface and queryLocalInterface, so the value must match on both ends or
         * every transaction is rejected.
         */
        private static final java.lang.String DESCRIPTOR = "com.quavatro.cyvozo.business.audio.club.service.AudioLinkCallback";

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Registering this object under DESCRIPTOR lets asInterface, given this binder in the
            // same process, return the object itself instead of wrapping it in a Proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an AudioLinkCallback interface, generating a proxy if needed.
         */
        public static com.quavatro.cyvozo.business.audio.club.service.AudioLinkCallback asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // queryLocalInterface finds an object only when the binder lives in this process and
            // was attached under this same descriptor; for a binder from another process it
            // returns null.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.quavatro.cyvozo.business.audio.club.service.AudioLinkCallback))) {
                return ((com.quavatro.cyvozo.business.audio.club.service.AudioLinkCallback) iin);
            }
            // Remote binder: each call on the returned Proxy is marshalled into a Parcel and sent
            // with transact.
            return new com.quavatro.cyvozo.business.audio.club.service.AudioLinkCallback.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                // Standard descriptor query, answered with DESCRIPTOR without reading data or
                // calling any method.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onLinkVolume: {
                    // Throws SecurityException unless the parcel starts with this interface's
                    // token, before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    com.quavatro.cyvozo.business.audio.club.msg.AudioLinkInfo _arg0;
                    // Nullable parcelable encoding: a leading 0 means null, and anything else
                    // means an AudioLinkInfo body follows. This must mirror the 1/0 flag the Proxy
                    // writes in onLinkVolume.
                    if ((0 != data.readInt())) {
                        _arg0 = com.quavatro.cyvozo.business.audio.club.msg.AudioLinkInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    // The volume comes after the AudioLinkInfo body because the Proxy writes it
                    // there; reading out of order would misparse the field.
                    int _arg1 = data.readInt();
                    this.onLinkVolume(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onSidGet: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    this.onSidGet(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onAudioSendKeepAlive: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onAudioSendKeepAlive();
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes not handled above go to Binder, which serves its built-in transactions and
            // returns false for unknown ones.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements com.quavatro.cyvozo.business.audio.club.service.AudioLinkCallback {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onLinkVolume(com.quavatro.cyvozo.business.audio.club.msg.AudioLinkInfo linkInfo, int volume) throws android.os.RemoteException {
                // Both parcels come from Parcel's pool and are returned in the finally block, also
                // when transact or readException throws.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((linkInfo != null)) {
                        _data.writeInt(1);
                        linkInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeInt(volume);
                    // Flags 0 makes this a two-way call: the thread blocks until the other side's
                    // onTransact returns.
                    mRemote.transact(Stub.TRANSACTION_onLinkVolume, _data, _reply, 0);
                    // Rethrows an exception the Stub side wrote into the reply; otherwise it just
                    // consumes the no-exception header.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onSidGet(int sid) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(sid);
                    mRemote.transact(Stub.TRANSACTION_onSidGet, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onAudioSendKeepAlive() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_onAudioSendKeepAlive, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Codes start at FIRST_CALL_TRANSACTION and follow declaration order. Proxy writes and
         * Stub dispatches on these same constants, so a peer using a different numbering would
         * invoke the wrong method.
         */
        static final int TRANSACTION_onLinkVolume = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onSidGet = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_onAudioSendKeepAlive = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
    }

    public void onLinkVolume(com.quavatro.cyvozo.business.audio.club.msg.AudioLinkInfo linkInfo, int volume) throws android.os.RemoteException;

    public void onSidGet(int sid) throws android.os.RemoteException;

    public void onAudioSendKeepAlive() throws android.os.RemoteException;
}
