/*
 * Runs the SDK side of the binder. Bound hosts call sendCommand, which routes initOrUpdate to
 * SDKAPIImplement.init with this service and every other event to SDKAPIImplement.sendCommand. A
 * host registers one HostListener, and sendMessageToHost pushes messages back through it. The
 * lifecycle overrides only call their super methods.
 */
package com.tencent.tme.live.aov.api;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.tencent.tme.biz.api.HostListener;
import com.tencent.tme.biz.api.SDKApiInterface;
import com.tencent.tme.live.logging.TmeLog;

public class SDKProcessService extends Service {

    private static final String TAG = "SDKProcessService";

    /**
     * Holds only the most recently registered listener. It is volatile so a listener set on a
     * binder thread is seen by sendMessageToHost on another thread.
     */
    private volatile HostListener mHostListener;

    private final SDKApiInterface.Stub mBinder = new SDKApiInterface.Stub() {
        @Override
        public void registerListener(HostListener listener) {
            // A null listener is ignored rather than clearing the current one; only
            // unRegisterListener clears it.
            if (listener != null) {
                mHostListener = listener;
            }
        }

        @Override
        public void unRegisterListener() {
            mHostListener = null;
        }

        @Override
        public int sendCommand(String event, String eventData) {
            if (event.equals("initOrUpdate")) {
                return SDKAPIImplement.getInstance().init(eventData, SDKProcessService.this);
            } else {
                return SDKAPIImplement.getInstance().sendCommand(event, eventData);
            }
        }


        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // An exception from dispatch becomes a normal reply carrying 406 and the message. A
            // caller reading an int result therefore gets 406 instead of a remote exception.
            try {
                return super.onTransact(code, data, reply, flags);
            } catch (Exception e) {
                e.printStackTrace();
                TmeLog.error(TAG, "onTransact Exception:" + e.getMessage(), null);
                reply.writeNoException();
                reply.writeInt(406);
                reply.writeString(e.getMessage());
            }
            return true;
        }

    };

    public SDKProcessService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void sendMessageToHost(String type, String data) {
        // Reads the field once, so an unregister between the null check and the call cannot leave
        // it null.
        HostListener listener = mHostListener;
        if (listener != null) {
            try {
                listener.onMessage(type, data);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
