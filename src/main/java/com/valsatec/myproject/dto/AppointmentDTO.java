/*
 * Holds one appointment record mapped from JSON by Gson, with each field bound to its key through
 * SerializedName. Expose marks the fields Gson reads when it is configured to skip unannotated
 * ones. Most values are strings. The shop name, issue details and deletion time are typed Object,
 * so they hold whatever JSON shape arrives.
 */
package com.valsatec.myproject.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AppointmentDTO {

    /**
     * Identifiers are kept as strings, so numeric JSON ids arrive as their text and no numeric
     * checks happen here.
     */
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("users_id")
    @Expose
    private String usersId;
    @SerializedName("vehicle_id")
    @Expose
    private String vehicleId;
    @SerializedName("shop_id")
    @Expose
    private String shopId;

    public Object getShop_name() {
        return shop_name;
    }

    public void setShop_name(Object shop_name) {
        this.shop_name = shop_name;
    }

    /**
     * Being Object, Gson fills this with a String for a JSON string, a Double for a number, a map
     * or list for nested JSON, or null. Callers must check the type before using it.
     */
    @SerializedName("shop_name")
    @Expose
    private Object shop_name;
    /**
     * Field and accessors keep the JSON key's underscore form, unlike the camel-case fields around
     * it.
     */
    @SerializedName("estimate_id")
    @Expose
    private String estimate_id;
    /**
     * Same Object typing as shop_name: the shape of the issue details is whatever the JSON
     * carries.
     */
    @SerializedName("issue_details")
    @Expose
    private Object issueDetails;
    @SerializedName("status")
    @Expose
    private String status;
    /**
     * Stored as the raw JSON text; this class does no date parsing, so the format is whatever the
     * server sends.
     */
    @SerializedName("appointment_datetime")
    @Expose
    private String appointmentDatetime;
    @SerializedName("created_at")
    @Expose
    private String createdAt;
    @SerializedName("updated_at")
    @Expose
    private String updatedAt;
    /**
     * Stays null when the key is absent or JSON null; otherwise it holds whatever JSON type
     * arrives.
     */
    @SerializedName("deleted_at")
    @Expose
    private Object deletedAt;

    public String getId() {
        return id;
    }

    public String getEstimate_id() {
        return estimate_id;
    }

    public void setEstimate_id(String estimate_id) {
        this.estimate_id = estimate_id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUsersId() {
        return usersId;
    }

    public void setUsersId(String usersId) {
        this.usersId = usersId;
    }

    public String getVehicleId() {
        return vehicleId;
    }

    public void setVehicleId(String vehicleId) {
        this.vehicleId = vehicleId;
    }

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public Object getIssueDetails() {
        return issueDetails;
    }

    public void setIssueDetails(Object issueDetails) {
        this.issueDetails = issueDetails;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getAppointmentDatetime() {
        return appointmentDatetime;
    }

    public void setAppointmentDatetime(String appointmentDatetime) {
        this.appointmentDatetime = appointmentDatetime;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public Object getDeletedAt() {
        return deletedAt;
    }

    public void setDeletedAt(Object deletedAt) {
        this.deletedAt = deletedAt;
    }

}
