/*
 * Plain data holder for one chat message; its no-argument constructor and one getter and setter
 * per field let the realtime database map it to and from a child of "chats". Each field name,
 * time_stamp included, is the key it is stored under.
 */
package com.velnedor.strangerchat.randomchat;

public class COM_VELNEDOR_Message {
    private String sender;
    private String receiver;
    private String message;
    private String type;
    private long time_stamp;

    public COM_VELNEDOR_Message() {
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getReceiver() {
        return receiver;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getTime_stamp() {
        return time_stamp;
    }

    public void setTime_stamp(long time_stamp) {
        this.time_stamp = time_stamp;
    }
}
