/*
 * Binder contract for a single call, onMessage, carrying a type string and a data string. The
 * receiving side extends Stub, whose onTransact unpacks each transaction. asInterface gives
 * callers either that local object or a Proxy that packs the two strings into a Parcel and sends
 * them through the binder. Both ends must agree on DESCRIPTOR, the transaction code and the order
 * of the strings.
 */
package com.tencent.tme.biz.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The host's binder callback (written as the aidl tool would generate it): the SDK service hands
 * its messages for the game to it.
 */
public interface HostListener extends IInterface {

    void onMessage(String type, String data) throws RemoteException;

    abstract class Stub extends Binder implements HostListener {
        /**
         * Written into every request and checked by enforceInterface, so a change here has to be
         * made on both ends at once.
         */
        static final String DESCRIPTOR = "com.tencent.tme.biz.api.HostListener";
        static final int TRANSACTION_onMessage = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * When the binder lives in this process, the object itself is returned and nothing is
         * parceled; a null binder gives null.
         */
        public static HostListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof HostListener) {
                return (HostListener) local;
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
                case TRANSACTION_onMessage:
                    data.enforceInterface(DESCRIPTOR);
                    // The strings are read in the order the Proxy wrote them, type first.
                    onMessage(data.readString(), data.readString());
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        static class Proxy implements HostListener {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onMessage(String type, String message) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(type);
                    data.writeString(message);
                    // Flag 0 makes the call synchronous: the caller waits until onMessage returns
                    // on the far side, and readException then rethrows any exception reported from
                    // there.
                    remote.transact(TRANSACTION_onMessage, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
