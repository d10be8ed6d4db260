/*
 * Accepts only push frames, meaning the connection command with the push subcommand. The payload
 * is decoded as a PushNotify and each body entry as an ExpressMsg. Each message either triggers a
 * relogin on the ConnectController singleton or goes to the dispatcher. Any exception is logged
 * and ends handling of that frame.
 */
package com.tencent.tme.live.connect;

import com.tencent.protocol.tme.conn.conn_cmd_types;
import com.tencent.protocol.tme.conn.conn_subcmd;
import com.tencent.protocol.tme.expressmsg.ExpressMsg;
import com.tencent.protocol.tme.expressmsg.PushNotify;
import com.tencent.protocol.tme.expressmsg.SystemNotifyType;
import com.tencent.tme.live.protocol2.Message2;
import com.tencent.tme.live.protocol2.MessageHandler;
import com.tencent.tme.live.dispatch.MessageDispatcher;
import com.tencent.tme.live.logging.TmeLog;
import com.tencent.tme.live.message.ExpressMsgDispatcher;
import com.tencent.tme.live.prefs.WireHolder;

import okio.ByteString;

public class NetBroadNotifyHandler implements MessageHandler {

    /**
     * Assigned from outside after construction; while null, every message other than relogin is
     * dropped, and a non-null value is cast to ExpressMsgDispatcher.
     */
    public MessageDispatcher dispatcher;

    public NetBroadNotifyHandler() {
    }

    @Override
    public boolean checkHeader(final int cmdType, final int subCmd, final int clientType) {
        // Both the command type and the subcommand must match; any other frame is left for other
        // handlers.
        if (cmdType == conn_cmd_types.CMD_CONN.getValue()) {
            if (subCmd == conn_subcmd.SUBCMD_CONN_PUSH.getValue()) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void handleMessage(final Message2 msg) {
        if (msg != null && msg.payload != null) {

            try {
                PushNotify pushNotify = WireHolder.getWire().parseFrom(msg.payload, PushNotify.class);
                TmeLog.info("NetBroadNotify", "pushNotify : " + pushNotify.toString());
                for (ByteString byteString : pushNotify.body) {
                    ExpressMsg expressMsg = WireHolder.getWire().parseFrom(byteString.toByteArray(), ExpressMsg.class);
                    // The first entry lacking business_type or content ends the whole loop, so
                    // later entries in the same push are skipped too.
                    if (expressMsg != null && expressMsg.business_type != null && expressMsg.content != null) {
                        TmeLog.info("NetBroadNotify", "expressMsg business_type : " + expressMsg.business_type + ",content:" + (expressMsg.content == null ? "" : expressMsg.content.utf8()));
                        // A relogin notice is handled here and never reaches the dispatcher.
                        if (expressMsg.business_type == (int) SystemNotifyType.BUSINESS_TYPE_RELOGIN_NOTIFY.getValue()) {//服务器要求重连
                            ConnectController.getInstance().relogin();
                        } else if (dispatcher != null) {
                            ((ExpressMsgDispatcher) dispatcher).dispatch(expressMsg);
                        }
                    } else {
                        //消息无效则停止处理剩余消息
                        return;
                    }
                }

            } catch (Exception e) {
                // A decode failure in any entry also abandons the entries after it, since the
                // catch is outside the loop.
                ConnectErrorLog.logException(e, new StringBuilder("match error : "), "NetBroadNotify", null);
            }
        }
    }
}
