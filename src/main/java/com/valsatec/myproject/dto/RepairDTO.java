/*
 * Carries one shop either as Gson parses it from a list response or as built field by field
 * through the setters, which is why it has a setter for nearly every scalar field. Location,
 * distance, rating and status all stay strings; pin is the only field set purely in code. Weekly
 * timing and holidays reuse EstimateDTO's nested types, and notifications arrive as a list of the
 * nested ShopNotification.
 */
package com.valsatec.myproject.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of a shop in the repair, assistance, insurance and delivery lists. The lists also
 * build copies in code for the map, with pin set to a drawable id. fav_status is "1" for a
 * favourite and "0" otherwise.
 */
public class RepairDTO {

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("address")
    @Expose
    private String address;
    /**
     * lat and long are strings; a map position needs both parsed, e.g. Double.parseDouble("12.5"),
     * and a null from a missing key would throw there.
     */
    @SerializedName("lat")
    @Expose
    private String lat;
    /**
     * The JSON key "long" is a Java keyword, so the field is named lng while the accessors keep
     * the key's name as getLong and setLong.
     */
    @SerializedName("long")
    @Expose
    private String lng;
    @SerializedName("distance")
    @Expose
    private String distance;
    @SerializedName("contact_number")
    @Expose
    private String contactNumber;
    @SerializedName("admin_type")
    @Expose
    private String adminType;
    @SerializedName("filename")
    @Expose
    private String filename;
    @SerializedName("image_path")
    @Expose
    private String imagePath;
    @SerializedName("rating")
    @Expose
    private String rating;
    @SerializedName("review")
    @Expose
    private String review;
    @SerializedName("status")
    @Expose
    private String status;
    /**
     * setFavStatus can change this after parsing; under the class rule any value other than "1"
     * reads as not a favourite.
     */
    @SerializedName("fav_status")
    @Expose
    private String favStatus;
    /**
     * notification_count is text and, like the three lists below, has only a getter, so only Gson
     * sets it.
     */
    @SerializedName("notification_count")
    @Expose
    private String notification_count;
    @SerializedName("shop_notification")
    @Expose
    private List<ShopNotification> shopNotification;
    @SerializedName("shop_weekly_timing")
    @Expose
    private List<EstimateDTO.ShopWeeklyTiming> shopWeeklyTiming;
    @SerializedName("shop_holiday")
    @Expose
    private List<EstimateDTO.ShopHoliday> shopHoliday;
    /**
     * Map marker drawable, set in code only.
     */
    private int pin;

    public String getId() {
        return id;
    }

    /**
     * Setters serve the copies built in code; each assigns its field directly with no checks, so
     * null or any text is accepted.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLong() {
        return lng;
    }

    public void setLong(String lng) {
        this.lng = lng;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public void setContactNumber(String contactNumber) {
        this.contactNumber = contactNumber;
    }

    public String getAdminType() {
        return adminType;
    }

    public void setAdminType(String adminType) {
        this.adminType = adminType;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getReview() {
        return review;
    }

    public void setReview(String review) {
        this.review = review;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getFavStatus() {
        return favStatus;
    }

    public void setFavStatus(String favStatus) {
        this.favStatus = favStatus;
    }

    /**
     * An int that stays 0 until setPin is called, so 0 means no drawable was assigned.
     */
    public int getPin() {
        return pin;
    }

    public void setPin(int pin) {
        this.pin = pin;
    }

    public String getNotification_count() {
        return notification_count;
    }

    /**
     * Returns the parsed list itself; it is null when the response had no "shop_notification" key,
     * so check before iterating.
     */
    public List<ShopNotification> getShopNotification() {
        return shopNotification;
    }

    public List<EstimateDTO.ShopWeeklyTiming> getShopWeeklyTiming() {
        return shopWeeklyTiming;
    }

    public List<EstimateDTO.ShopHoliday> getShopHoliday() {
        return shopHoliday;
    }

    /**
     * An unseen notification the shop sent to this user.
     */
    public static class ShopNotification {

        /**
         * id, title, message and estimate_id are read-only strings set only by Gson, null when a
         * key is missing.
         */
        @SerializedName("id")
        @Expose
        private String id;
        @SerializedName("title")
        @Expose
        private String title;
        @SerializedName("message")
        @Expose
        private String message;
        @SerializedName("estimate_id")
        @Expose
        private String estimateId;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getMessage() {
            return message;
        }

        public String getEstimateId() {
            return estimateId;
        }

    }
}
