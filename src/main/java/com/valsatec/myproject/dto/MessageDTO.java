/*
 * Holds one chat-list row as Gson parses it; all six values are read-only strings and null when
 * their key is missing.
 */
package com.valsatec.myproject.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One conversation in the chat list: the shop, its last message and the unread count (as text).
 */
public class MessageDTO {

    @SerializedName("shop_id")
    @Expose
    private String shop_id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("filename")
    @Expose
    private String filename;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("created_at")
    @Expose
    private String created_at;
    @SerializedName("unread_msg_count")
    @Expose
    private String unread_msg_count;

    public String getShop_id() {
        return shop_id;
    }

    public String getName() {
        return name;
    }

    /**
     * filename is a bare name as received; no path is added here.
     */
    public String getFilename() {
        return filename;
    }

    public String getMessage() {
        return message;
    }

    public String getCreated_at() {
        return created_at;
    }

    /**
     * The count is text, so numeric use needs parsing: Integer.parseInt("3") gives 3, while null
     * or "" throws NumberFormatException.
     */
    public String getUnread_msg_count() {
        return unread_msg_count;
    }

}
