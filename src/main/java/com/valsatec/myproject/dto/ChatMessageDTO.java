/*
 * Holds one chat message as Gson parses it, with read-only getters; every field, including
 * created_at and sender_id, stays a raw string and is null when its key is absent.
 */
package com.valsatec.myproject.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One chat message; file is an uploaded image name, empty for text messages.
 */
public class ChatMessageDTO {

    @SerializedName("sender_id")
    @Expose
    private String sender_id;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("file")
    @Expose
    private String file;
    @SerializedName("created_at")
    @Expose
    private String created_at;

    public String getSender_id() {
        return sender_id;
    }

    public String getMessage() {
        return message;
    }

    public String getFile() {
        return file;
    }

    public String getCreated_at() {
        return created_at;
    }

}
