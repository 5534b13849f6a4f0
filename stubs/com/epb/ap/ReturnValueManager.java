/*
 * STAND-IN for the maker's application server, which can't be had: the answer of a web service
 * call, "OK" or an error id with its message.
 */
package com.epb.ap;

public class ReturnValueManager {

    private final String msgID;
    private final String msg;

    public ReturnValueManager(String msgID, String msg) {
        this.msgID = msgID;
        this.msg = msg;
    }

    public String getMsgID() {
        return msgID;
    }

    public String getMsg() {
        return msg;
    }
}
