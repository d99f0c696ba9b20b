/*
 * Gson model of one notification with title, type, estimate id, user type and message. It
 * implements Serializable so instances can pass through Java serialization. notTitle is a separate
 * package-private field outside the JSON mapping.
 */
package com.valsatec.myproject.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class NotificationListDTO implements Serializable {

    @SerializedName("title")
    @Expose
    private String title;

    public String getNotTitle() {
        return notTitle;
    }

    // Does not store the value; notTitle keeps its initial value.
    public void setNotTitle(String notTitle) {
    }

    /**
     * Has no SerializedName or Expose annotation. getNotTitle returns this initial empty string
     * unless code in the same package assigns the field directly.
     */
    String notTitle="";

    /**
     * type and userType have no accessors in this class, so only Gson or reflection sets or reads
     * them.
     */
    @SerializedName("type")
    @Expose
    private String type;
    @SerializedName("estimate_id")
    @Expose
    private String estimateId;

    @SerializedName("user_type")
    @Expose
    private String userType;

    @SerializedName("message")
    @Expose
    private String message;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getEstimateId() {
        return estimateId;
    }

    public void setEstimateId(String estimateId) {
        this.estimateId = estimateId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
