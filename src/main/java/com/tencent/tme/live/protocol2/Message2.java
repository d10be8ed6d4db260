/*
 * Serializable value object for one protocol message. It carries command and subcommand codes,
 * client type, sequence number and result code, plus three raw byte arrays: reserved, payload and
 * extra. create fills every field in one call, and toString renders all of them, printing arrays
 * element by element.
 */
package com.tencent.tme.live.protocol2;

import com.tencent.tme.live.util.LogBuilder;

import java.io.Serializable;
import java.util.Arrays;

public class Message2 implements Serializable{

    /**
     * 命令码
     */
    public int command;
    /**
     * 子命令码
     */
    public int subcommand;
    /**
     * The client type.
     */
    public int clientType;

    /**
     * The (transaction) sequenceNumber.
     */
    public int sequenceNumber = 0;

    /**
     * 保留字段
     */
    public  byte[] reserved;
    /**
     * The message payload.
     */
    public  byte[] payload;
    /**
     * The extra data for the message.
     */
    public  byte[] extra;
    /**
     * 结果码
     */
    public int result;

    /**
     * Arrays are stored by reference, not copied, so later changes to a caller's array show in the
     * message. Note that payload comes before reserved in the parameter order.
     */
    public static Message2 create(int command, int subcommand, int clientType, int sequenceNumber, byte[] payload, byte[] reserved, byte[] extra, int result) {
        Message2 message=new Message2();
        message.command = command;
        message.subcommand = subcommand;
        message.clientType=clientType;
        message.sequenceNumber = sequenceNumber;
        message.payload=payload;
        message.reserved=reserved;
        message.extra=extra;
        message.result=result;
        return message;
    }

    @Override
    public String toString() {
        // Arrays.toString prints "null" for a null array, so unset byte fields are printed rather
        // than causing an exception.
        return LogBuilder.begin("Message{command=").append(command).append(", subcmd=").append(subcommand).append(", clientType=").append(clientType).append(", sequenceNumber=").append(sequenceNumber).append(", reserved=").append(Arrays.toString(reserved)).append(", payload=").append(Arrays.toString(payload)).append(", extra=").append(Arrays.toString(extra)).append(", result=").append(result).append('}').toString();
    }
}
