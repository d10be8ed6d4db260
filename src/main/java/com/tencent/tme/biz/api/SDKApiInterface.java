/*
 * Binder contract through which a client registers a HostListener, removes it, and sends event
 * commands that return an int. The service side extends Stub, which checks each request's
 * interface token and dispatches by transaction code. asInterface hands callers the local Stub
 * when in process, or a Proxy that parcels the arguments, calls transact and unpacks the reply.
 * Transaction codes, DESCRIPTOR and argument order must match on both ends.
 */
package com.tencent.tme.biz.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The SDK service's binder interface (written as the aidl tool would generate it, since the build
 * has no aidl step): the host registers its listener and sends commands.
 */
public interface SDKApiInterface extends IInterface {

    void registerListener(HostListener listener) throws RemoteException;

    void unRegisterListener() throws RemoteException;

    int sendCommand(String event, String data) throws RemoteException;

    abstract class Stub extends Binder implements SDKApiInterface {
        static final String DESCRIPTOR = "com.tencent.tme.biz.api.SDKApiInterface";
        /**
         * The codes are FIRST_CALL_TRANSACTION plus 0, 1 and 2 in declaration order; inserting a
         * method in the middle would shift them and break an older peer.
         */
        static final int TRANSACTION_registerListener = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_unRegisterListener = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_sendCommand = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static SDKApiInterface asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof SDKApiInterface) {
                return (SDKApiInterface) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_registerListener:
                    data.enforceInterface(DESCRIPTOR);
                    // The listener arrives as a raw binder and is wrapped by
                    // HostListener.Stub.asInterface; a null binder sent by the Proxy becomes a
                    // null listener.
                    registerListener(HostListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_unRegisterListener:
                    data.enforceInterface(DESCRIPTOR);
                    unRegisterListener();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_sendCommand:
                    data.enforceInterface(DESCRIPTOR);
                    // Arguments are read in the order they were written, event then data. The
                    // no-exception marker goes into the reply before the int, matching the Proxy,
                    // which reads the exception first and the int second.
                    int result = sendCommand(data.readString(), data.readString());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        static class Proxy implements SDKApiInterface {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * Sends data, which is recycled on every path, and returns the reply for the caller to
             * read and recycle. If the call throws, the reply is recycled here before the
             * exception is rethrown.
             */
            private Parcel call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                } catch (RemoteException | RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
                return reply;
            }

            @Override
            public void registerListener(HostListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                // A null listener is sent as a null binder.
                data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                call(TRANSACTION_registerListener, data).recycle();
            }

            @Override
            public void unRegisterListener() throws RemoteException {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                call(TRANSACTION_unRegisterListener, data).recycle();
            }

            @Override
            public int sendCommand(String event, String eventData) throws RemoteException {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeString(event);
                data.writeString(eventData);
                Parcel reply = call(TRANSACTION_sendCommand, data);
                try {
                    // The finally block returns the reply Parcel to the pool even if readInt
                    // throws.
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }
        }
    }
}
