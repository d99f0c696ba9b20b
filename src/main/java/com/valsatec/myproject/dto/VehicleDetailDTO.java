/*
 * Gson model of one vehicle service record: ids for the user, vehicle and shop, a shop name, a
 * description, several status flags, a status, an estimate price and timestamps. Each field is
 * bound to its JSON key through SerializedName and marked with Expose for Gson setups that skip
 * unannotated fields. Almost every value stays as raw text, so callers do any parsing.
 */
package com.valsatec.myproject.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VehicleDetailDTO {

    /**
     * Ids are strings, so numeric JSON ids are kept as their text and no range checks apply.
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

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    /**
     * Typed String here, so a JSON string or null fits, but a nested JSON object under shop_name
     * makes Gson fail with a JsonSyntaxException.
     */
    @SerializedName("shop_name")
    @Expose
    private String shopName;

    @SerializedName("description")
    @Expose
    private String description;
    /**
     * This and the next three flags are kept as raw strings rather than booleans; callers must
     * compare the text the server sends.
     */
    @SerializedName("is_drivable")
    @Expose
    private String isDrivable;
    @SerializedName("need_ride")
    @Expose
    private String needRide;
    @SerializedName("is_tow_needed")
    @Expose
    private String isTowNeeded;
    @SerializedName("high_priority")
    @Expose
    private String highPriority;
    @SerializedName("status")
    @Expose
    private String status;
    /**
     * The price stays as text with no numeric conversion, so any format the server uses passes
     * through unchanged.
     */
    @SerializedName("estimate_price")
    @Expose
    private String estimatePrice;
    /**
     * Timestamps are raw strings; no date parsing or time-zone handling happens here.
     */
    @SerializedName("created_at")
    @Expose
    private String createdAt;
    @SerializedName("updated_at")
    @Expose
    private String updatedAt;
    /**
     * Object typing accepts whatever JSON shape arrives; the field stays null when the key is
     * absent or JSON null.
     */
    @SerializedName("deleted_at")
    @Expose
    private Object deletedAt;

    public String getId() {
        return id;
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getIsDrivable() {
        return isDrivable;
    }

    public void setIsDrivable(String isDrivable) {
        this.isDrivable = isDrivable;
    }

    public String getNeedRide() {
        return needRide;
    }

    public void setNeedRide(String needRide) {
        this.needRide = needRide;
    }

    public String getIsTowNeeded() {
        return isTowNeeded;
    }

    public void setIsTowNeeded(String isTowNeeded) {
        this.isTowNeeded = isTowNeeded;
    }

    public String getHighPriority() {
        return highPriority;
    }

    public void setHighPriority(String highPriority) {
        this.highPriority = highPriority;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getEstimatePrice() {
        return estimatePrice;
    }

    public void setEstimatePrice(String estimatePrice) {
        this.estimatePrice = estimatePrice;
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
