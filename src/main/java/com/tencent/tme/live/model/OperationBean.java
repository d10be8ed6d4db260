/*
 * Converts an operation broadcast message into a bean, passing the text through
 * LangUtil.getLangText and the numeric fields through LangUtil.toIntOrZero, and replacing null
 * strings with empty ones so readers need no null checks on msgContent, msgId or roomId.
 */
package com.tencent.tme.live.model;

import com.tencent.protocol.tme.broadcastMsg.OperationMsg;
import com.tencent.tme.live.emoji.LangUtil;

public class OperationBean {
    public int msgType;
    public String roomId;
    public String msgContent;
    public String msgId;
    public int duration = 0;

    /**
     * Assumes operationMsg is non-null; unlike QuestionBean.fromNotify it has no null guard.
     */
    public static OperationBean fromMsg(OperationMsg operationMsg) {
        OperationBean operationBean = new OperationBean();
        operationBean.msgContent = LangUtil.getLangText(operationMsg.msg_content);
        if (operationBean.msgContent == null) {
            operationBean.msgContent = "";
        }
        operationBean.msgId = operationMsg.msgid;
        if (operationBean.msgId == null) {
            operationBean.msgId = "";
        }
        operationBean.msgType = LangUtil.toIntOrZero(operationMsg.msg_type);
        operationBean.duration = LangUtil.toIntOrZero(operationMsg.duration);
        operationBean.roomId = operationMsg.roomid;
        if (operationBean.roomId == null) {
            operationBean.roomId = "";
        }
        return operationBean;
    }
}
