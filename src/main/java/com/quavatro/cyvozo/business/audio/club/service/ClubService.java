/*
 * The Java that the AIDL compiler makes of ClubService.aidl: the audio link service's interface
 * (AudioLinkService's binder implements ClubServiceStub; ClubManager talks to it through
 * asInterface, which answers the stub itself in the same process and a Proxy across processes).
 */
package com.quavatro.cyvozo.business.audio.club.service;

/**
 * Carries twenty-one audio link operations across Binder. A caller gets a ClubService from
 * asInterface. Its Proxy writes each call's arguments into a Parcel after the interface token and
 * sends it with a numbered transaction. ClubServiceStub.onTransact then reads them back in the
 * same order and runs the concrete implementation. Booleans travel as ints, and a nullable
 * parcelable goes behind a 1/0 flag; other values use typed lists, strings, floats and longs. Only
 * startSend and isMute send a value back. registerCallback passes an AudioLinkCallback binder so
 * the implementing side can call the registrant later. Every call blocks until its reply arrives.
 */
public interface ClubService extends android.os.IInterface {
    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class ClubServiceStub extends android.os.Binder implements com.quavatro.cyvozo.business.audio.club.service.ClubService {
        /**
         * Token written first by each Proxy call and verified by onTransact. It also keys
         * attachInterface and queryLocalInterface, so changing it on one side alone makes every
         * call fail enforceInterface.
         */
        private static final java.lang.String DESCRIPTOR = "com.quavatro.cyvozo.business.audio.club.service.ClubService";

        /**
         * Construct the stub at attach it to the interface.
         */
        public ClubServiceStub() {
            // Once attached, queryLocalInterface on this binder returns the object itself. That is
            // how asInterface skips the Proxy and parcel copying for a caller in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an ClubService interface, generating a proxy if needed.
         */
        public static com.quavatro.cyvozo.business.audio.club.service.ClubService asInterface(android.os.IBinder obj) {
            // A null binder yields null rather than a Proxy, so callers must check the result
            // before use.
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A local hit means each call is a direct Java method call on the caller's thread,
            // with no Parcel in between.
            if (((iin != null) && (iin instanceof com.quavatro.cyvozo.business.audio.club.service.ClubService))) {
                return ((com.quavatro.cyvozo.business.audio.club.service.ClubService) iin);
            }
            // Any other binder, typically one from another process, is wrapped so that calls are
            // marshalled and sent through transact.
            return new com.quavatro.cyvozo.business.audio.club.service.ClubService.ClubServiceStub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            // Returns the stub itself, since it is the binder that callers in other processes
            // reach.
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            // Each case checks the token, reads arguments in exactly the order the matching Proxy
            // method wrote them, and calls the method on this object. It then writes the
            // no-exception header, followed by the result for the two methods that return one.
            switch (code) {
                // Built-in descriptor query, answered with DESCRIPTOR and no token check.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_updateLinks: {
                    // Fails with SecurityException unless the request starts with DESCRIPTOR, so a
                    // parcel meant for another interface is never read as updateLinks arguments.
                    data.enforceInterface(DESCRIPTOR);
                    // Reads a count, then one flagged element per entry. A count of -1, which
                    // writeTypedList writes for a null list, gives null here, and a null element
                    // comes back as null.
                    java.util.List<com.quavatro.cyvozo.business.audio.club.msg.AudioLinkInfo> _arg0 = data.createTypedArrayList(com.quavatro.cyvozo.business.audio.club.msg.AudioLinkInfo.CREATOR);
                    // tsNs is read after the list because the Proxy writes it after the list; the
                    // Stub has no other way to locate it.
                    long _arg1 = data.readLong();
                    this.updateLinks(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_addReceivers: {
                    data.enforceInterface(DESCRIPTOR);
                    java.util.List<com.quavatro.cyvozo.business.audio.club.msg.AudioLinkInfo> _arg0 = data.createTypedArrayList(com.quavatro.cyvozo.business.audio.club.msg.AudioLinkInfo.CREATOR);
                    com.quavatro.cyvozo.common.plugin.model.LiveModel _arg1;
                    // 0 means the Proxy sent a null LiveModel; any other value means a LiveModel
                    // body follows.
                    if ((0 != data.readInt())) {
                        _arg1 = com.quavatro.cyvozo.common.plugin.model.LiveModel.CREATOR.createFromParcel(data);
                    } else {
                        _arg1 = null;
                    }
                    this.addReceivers(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setLinkMode: {
                    data.enforceInterface(DESCRIPTOR);
                    // Booleans cross as ints: 0 is false and any non-zero value is true, matching
                    // the 1/0 the Proxy writes.
                    boolean _arg0 = (0 != data.readInt());
                    this.setLinkMode(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_switchUrls: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _arg0 = (0 != data.readInt());
                    this.switchUrls(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setVolume: {
                    data.enforceInterface(DESCRIPTOR);
                    // Read with readFloat to match the Proxy's writeFloat; an int read here would
                    // misinterpret the bits.
                    float _arg0 = data.readFloat();
                    this.setVolume(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_startSend: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0 = data.readString();
                    java.lang.String _arg1 = data.readString();
                    int _arg2 = data.readInt();
                    // startSend is one of the two methods whose answer goes back, so the result is
                    // written after the no-exception header.
                    boolean _result = this.startSend(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    // Encoded as 1 or 0; Proxy.startSend reads it only after readException
                    // succeeds.
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_isMute: {
                    data.enforceInterface(DESCRIPTOR);
                    // isMute takes no arguments; its answer travels back the same way as
                    // startSend's.
                    boolean _result = this.isMute();
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_setMute: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _arg0 = (0 != data.readInt());
                    this.setMute(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setMusicGain: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    this.setMusicGain(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setMusicTone: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    this.setMusicTone(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setVoiceGain: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    this.setVoiceGain(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setVoiceEnvironment: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    this.setVoiceEnvironment(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setAudioEffectParams: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0 = data.readString();
                    this.setAudioEffectParams(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_playMusic: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0 = data.readString();
                    this.playMusic(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_resumeMusic: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0 = data.readString();
                    this.resumeMusic(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_pauseMusic: {
                    data.enforceInterface(DESCRIPTOR);
                    this.pauseMusic();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_stopMusic: {
                    data.enforceInterface(DESCRIPTOR);
                    this.stopMusic();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_stopSendingIfNeeded: {
                    data.enforceInterface(DESCRIPTOR);
                    this.stopSendingIfNeeded();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_registerCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    // The strong binder is turned back into an AudioLinkCallback. The result is
                    // the callback object itself when it lives in this process, a Proxy otherwise,
                    // or null if the caller passed null.
                    com.quavatro.cyvozo.business.audio.club.service.AudioLinkCallback _arg0 = com.quavatro.cyvozo.business.audio.club.service.AudioLinkCallback.Stub.asInterface(data.readStrongBinder());
                    this.registerCallback(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_showNotification: {
                    data.enforceInterface(DESCRIPTOR);
                    this.showNotification();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_stopForegroundService: {
                    data.enforceInterface(DESCRIPTOR);
                    this.stopForegroundService();
                    reply.writeNoException();
                    return true;
                }
            }
            // Unknown codes fall through to Binder, which handles its built-in transactions and
            // returns false for anything else.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Caller-side implementation returned by asInterface for a non-local binder. It holds no
         * state besides the remote binder.
         */
        private static class Proxy implements com.quavatro.cyvozo.business.audio.club.service.ClubService {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                // Returns the wrapped remote binder, so passing this Proxy on through
                // writeStrongBinder sends that binder rather than a new one.
                return mRemote;
            }

            /**
             * Same value the Stub checks with enforceInterface.
             */
            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void updateLinks(java.util.List<com.quavatro.cyvozo.business.audio.club.msg.AudioLinkInfo> links, long tsNs) throws android.os.RemoteException {
                // Parcels come from a shared pool; the finally block returns both even when
                // transact or readException throws.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    // The token must come first, because the Stub's enforceInterface reads it
                    // before any argument.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Writes the list size, or -1 for null, and then each AudioLinkInfo behind a
                    // 1/0 null flag. The Stub rebuilds the list with createTypedArrayList.
                    _data.writeTypedList(links);
                    _data.writeLong(tsNs);
                    // Flags 0 makes the call two-way: this thread blocks until the other side's
                    // onTransact returns. A dead remote process surfaces here as a
                    // RemoteException.
                    mRemote.transact(ClubServiceStub.TRANSACTION_updateLinks, _data, _reply, 0);
                    // Rethrows any exception the Stub side wrote into the reply; otherwise it
                    // consumes the no-exception header.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void addReceivers(java.util.List<com.quavatro.cyvozo.business.audio.club.msg.AudioLinkInfo> links, com.quavatro.cyvozo.common.plugin.model.LiveModel liveModel) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeTypedList(links);
                    // Nullable parcelable: 1 then the LiveModel's fields, or just 0 for null, as
                    // the Stub's addReceivers case expects.
                    if ((liveModel != null)) {
                        _data.writeInt(1);
                        liveModel.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(ClubServiceStub.TRANSACTION_addReceivers, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setLinkMode(boolean linkMode) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Booleans go as 1 or 0; the Stub treats any non-zero value as true.
                    _data.writeInt(((linkMode) ? (1) : (0)));
                    mRemote.transact(ClubServiceStub.TRANSACTION_setLinkMode, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void switchUrls(boolean audioLinkMode) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(((audioLinkMode) ? (1) : (0)));
                    mRemote.transact(ClubServiceStub.TRANSACTION_switchUrls, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setVolume(float volume) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Volume travels as a float, unlike the gain, tone and environment setters
                    // below, which take ints.
                    _data.writeFloat(volume);
                    mRemote.transact(ClubServiceStub.TRANSACTION_setVolume, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean startSend(java.lang.String uid, java.lang.String url, int accumulateMode) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                // Declared outside the try so it can be returned after the finally. It is assigned
                // only if transact and readException both succeed; otherwise the exception
                // propagates and nothing is returned.
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(uid);
                    _data.writeString(url);
                    _data.writeInt(accumulateMode);
                    mRemote.transact(ClubServiceStub.TRANSACTION_startSend, _data, _reply, 0);
                    _reply.readException();
                    // Read after readException because the Stub writes the result after the
                    // no-exception header.
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean isMute() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(ClubServiceStub.TRANSACTION_isMute, _data, _reply, 0);
                    _reply.readException();
                    // Same decoding as startSend: a non-zero int means true.
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void setMute(boolean mute) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(((mute) ? (1) : (0)));
                    mRemote.transact(ClubServiceStub.TRANSACTION_setMute, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setMusicGain(int imusicgain) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The int is passed through as given; no range is checked on this side.
                    _data.writeInt(imusicgain);
                    mRemote.transact(ClubServiceStub.TRANSACTION_setMusicGain, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setMusicTone(int toneup) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(toneup);
                    mRemote.transact(ClubServiceStub.TRANSACTION_setMusicTone, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setVoiceGain(int ivoicegain) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(ivoicegain);
                    mRemote.transact(ClubServiceStub.TRANSACTION_setVoiceGain, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setVoiceEnvironment(int env) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(env);
                    mRemote.transact(ClubServiceStub.TRANSACTION_setVoiceEnvironment, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setAudioEffectParams(java.lang.String params) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // writeString also encodes null, and the Stub's readString returns it as null.
                    _data.writeString(params);
                    mRemote.transact(ClubServiceStub.TRANSACTION_setAudioEffectParams, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void playMusic(java.lang.String path) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The path goes as-is; playMusic and resumeMusic use the same encoding and
                    // differ only in transaction code.
                    _data.writeString(path);
                    mRemote.transact(ClubServiceStub.TRANSACTION_playMusic, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void resumeMusic(java.lang.String path) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(path);
                    mRemote.transact(ClubServiceStub.TRANSACTION_resumeMusic, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void pauseMusic() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // No arguments: the parcel holds only the token, which the Stub still checks.
                    mRemote.transact(ClubServiceStub.TRANSACTION_pauseMusic, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void stopMusic() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(ClubServiceStub.TRANSACTION_stopMusic, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void stopSendingIfNeeded() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(ClubServiceStub.TRANSACTION_stopSendingIfNeeded, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void registerCallback(com.quavatro.cyvozo.business.audio.club.service.AudioLinkCallback callback) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Sends the callback's binder, not a copy of the object. A Stub passed here
                    // arrives on the other side as a Proxy back into this process, and a null
                    // callback is sent as a null binder.
                    _data.writeStrongBinder(((((callback != null)) ? (callback.asBinder()) : (null))));
                    mRemote.transact(ClubServiceStub.TRANSACTION_registerCallback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void showNotification() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(ClubServiceStub.TRANSACTION_showNotification, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void stopForegroundService() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(ClubServiceStub.TRANSACTION_stopForegroundService, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Codes follow declaration order from FIRST_CALL_TRANSACTION. Proxy writes and onTransact
         * dispatches on these same constants, so inserting a method anywhere but the end renumbers
         * every later call. A peer built against a different order would then run the wrong
         * method.
         */
        static final int TRANSACTION_updateLinks = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_addReceivers = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_setLinkMode = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_switchUrls = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_setVolume = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_startSend = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_isMute = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_setMute = (android.os.IBinder.FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_setMusicGain = (android.os.IBinder.FIRST_CALL_TRANSACTION + 8);
        static final int TRANSACTION_setMusicTone = (android.os.IBinder.FIRST_CALL_TRANSACTION + 9);
        static final int TRANSACTION_setVoiceGain = (android.os.IBinder.FIRST_CALL_TRANSACTION + 10);
        static final int TRANSACTION_setVoiceEnvironment = (android.os.IBinder.FIRST_CALL_TRANSACTION + 11);
        static final int TRANSACTION_setAudioEffectParams = (android.os.IBinder.FIRST_CALL_TRANSACTION + 12);
        static final int TRANSACTION_playMusic = (android.os.IBinder.FIRST_CALL_TRANSACTION + 13);
        static final int TRANSACTION_resumeMusic = (android.os.IBinder.FIRST_CALL_TRANSACTION + 14);
        static final int TRANSACTION_pauseMusic = (android.os.IBinder.FIRST_CALL_TRANSACTION + 15);
        static final int TRANSACTION_stopMusic = (android.os.IBinder.FIRST_CALL_TRANSACTION + 16);
        static final int TRANSACTION_stopSendingIfNeeded = (android.os.IBinder.FIRST_CALL_TRANSACTION + 17);
        static final int TRANSACTION_registerCallback = (android.os.IBinder.FIRST_CALL_TRANSACTION + 18);
        static final int TRANSACTION_showNotification = (android.os.IBinder.FIRST_CALL_TRANSACTION + 19);
        /**
         * Highest code in use; a method appended after this one would take FIRST_CALL_TRANSACTION
         * + 21.
         */
        static final int TRANSACTION_stopForegroundService = (android.os.IBinder.FIRST_CALL_TRANSACTION + 20);
    }

    public void updateLinks(java.util.List<com.quavatro.cyvozo.business.audio.club.msg.AudioLinkInfo> links, long tsNs) throws android.os.RemoteException;

    public void addReceivers(java.util.List<com.quavatro.cyvozo.business.audio.club.msg.AudioLinkInfo> links, com.quavatro.cyvozo.common.plugin.model.LiveModel liveModel) throws android.os.RemoteException;

    public void setLinkMode(boolean linkMode) throws android.os.RemoteException;

    public void switchUrls(boolean audioLinkMode) throws android.os.RemoteException;

    public void setVolume(float volume) throws android.os.RemoteException;

    public boolean startSend(java.lang.String uid, java.lang.String url, int accumulateMode) throws android.os.RemoteException;

    public boolean isMute() throws android.os.RemoteException;

    public void setMute(boolean mute) throws android.os.RemoteException;

    public void setMusicGain(int imusicgain) throws android.os.RemoteException;

    public void setMusicTone(int toneup) throws android.os.RemoteException;

    public void setVoiceGain(int ivoicegain) throws android.os.RemoteException;

    public void setVoiceEnvironment(int env) throws android.os.RemoteException;

    public void setAudioEffectParams(java.lang.String params) throws android.os.RemoteException;

    public void playMusic(java.lang.String path) throws android.os.RemoteException;

    public void resumeMusic(java.lang.String path) throws android.os.RemoteException;

    public void pauseMusic() throws android.os.RemoteException;

    public void stopMusic() throws android.os.RemoteException;

    public void stopSendingIfNeeded() throws android.os.RemoteException;

    public void registerCallback(com.quavatro.cyvozo.business.audio.club.service.AudioLinkCallback callback) throws android.os.RemoteException;

    public void showNotification() throws android.os.RemoteException;

    public void stopForegroundService() throws android.os.RemoteException;

}
