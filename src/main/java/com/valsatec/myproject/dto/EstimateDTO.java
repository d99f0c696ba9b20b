/*
 * Models the JSON of an estimate, a delivery order or a shop's schedule, filled by Gson through
 * the @SerializedName keys; keys a given response does not carry simply stay null. The three
 * nested types describe list elements, and RepairDTO reuses ShopWeeklyTiming and ShopHoliday for
 * the same shape of data. All fields are Strings or lists with getters only, so Gson is the sole
 * writer, and the class and each nested type implement Serializable so the whole object graph can
 * be written into a Bundle.
 */
package com.valsatec.myproject.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Gson model of an estimate request or delivery order. Also carries a shop's weekly timing and
 * holidays (shop/get_shop_holiday). Serializable, so it travels in a Bundle as "dto".
 */
public class EstimateDTO implements Serializable {

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("shop_id")
    @Expose
    private String shopId;
    @SerializedName("shop_name")
    @Expose
    private String shopName;
    @SerializedName("description")
    @Expose
    private String description;
    /**
     * is_drivable, need_ride, safe_place, is_tow_needed and high_priority stay raw strings;
     * nothing here turns them into booleans, so any test compares the text.
     */
    @SerializedName("is_drivable")
    @Expose
    private String isDrivable;
    @SerializedName("need_ride")
    @Expose
    private String needRide;
    @SerializedName("safe_place")
    @Expose
    private String safePlace;
    @SerializedName("is_tow_needed")
    @Expose
    private String isTowNeeded;
    @SerializedName("high_priority")
    @Expose
    private String highPriority;
    /**
     * "Quoted" or "Accepted" for estimates.
     */
    @SerializedName("status")
    @Expose
    private String status;
    /**
     * estimate_price is kept as text, so arithmetic needs it parsed first, and a missing key gives
     * null.
     */
    @SerializedName("estimate_price")
    @Expose
    private String estimatePrice;
    @SerializedName("assigned")
    @Expose
    private String assigned;
    /**
     * "1" when an appointment is already booked for this estimate.
     */
    @SerializedName("is_appointment")
    @Expose
    private String is_appointment;
    /**
     * order_list holds one String as sent; nothing here splits it into items.
     */
    @SerializedName("order_list")
    @Expose
    private String order_list;
    @SerializedName("is_delivery")
    @Expose
    private String isDelivery;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("phone")
    @Expose
    private String phone;
    @SerializedName("address")
    @Expose
    private String address;
    @SerializedName("created_at")
    @Expose
    private String createdAt;
    /**
     * Each list getter returns the deserialized list itself, so edits through it change this
     * object; Gson fills a List field with an ArrayList, which is Serializable, so the lists
     * survive the trip through a Bundle.
     */
    @SerializedName("images")
    @Expose
    private List<Image> images;
    @SerializedName("shop_weekly_timing")
    @Expose
    private List<ShopWeeklyTiming> shopWeeklyTiming;
    @SerializedName("shop_holiday")
    @Expose
    private List<ShopHoliday> shopHoliday;

    public String getId() {
        return id;
    }

    public String getShopId() {
        return shopId;
    }

    public String getShopName() {
        return shopName;
    }

    public String getDescription() {
        return description;
    }

    public String getIsDrivable() {
        return isDrivable;
    }

    public String getNeedRide() {
        return needRide;
    }

    public String getSafePlace() {
        return safePlace;
    }

    public String getIsTowNeeded() {
        return isTowNeeded;
    }

    public String getHighPriority() {
        return highPriority;
    }

    public String getStatus() {
        return status;
    }

    public String getEstimatePrice() {
        return estimatePrice;
    }

    public String getAssigned() {
        return assigned;
    }

    public String getIs_appointment() {
        return is_appointment;
    }

    public String getOrder_list() {
        return order_list;
    }

    public String getIsDelivery() {
        return isDelivery;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getAddress() {
        return address;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public List<Image> getImages() {
        return images;
    }

    public List<ShopWeeklyTiming> getShopWeeklyTiming() {
        return shopWeeklyTiming;
    }

    public List<ShopHoliday> getShopHoliday() {
        return shopHoliday;
    }

    /**
     * A photo attached to a request; filename is appended to the base URL.
     */
    public static class Image implements Serializable {

        /**
         * Image must be Serializable because EstimateDTO holds a List<Image>; otherwise writing an
         * estimate that has photos would throw NotSerializableException.
         */
        @SerializedName("filename")
        @Expose
        private String filename;

        public String getFilename() {
            return filename;
        }

    }

    /**
     * Opening hours of one weekday: day "0" is Sunday, status "open" or "close", open/close "HH:mm".
     */
    public static class ShopWeeklyTiming implements Serializable {

        /**
         * day, status, open and close all stay strings, so a check against the current weekday or
         * time needs parsing first, e.g. Integer.parseInt(day) giving 0 for Sunday.
         */
        @SerializedName("day")
        @Expose
        private String day;
        @SerializedName("status")
        @Expose
        private String status;
        @SerializedName("open")
        @Expose
        private String open;
        @SerializedName("close")
        @Expose
        private String close;

        public String getDay() {
            return day;
        }

        public String getStatus() {
            return status;
        }

        public String getOpen() {
            return open;
        }

        public String getClose() {
            return close;
        }

    }

    /**
     * A closed period, both ends "yyyy-MM-dd hh:mm:ss" and inclusive.
     */
    public static class ShopHoliday implements Serializable {

        /**
         * Both ends are unparsed; testing whether a moment is closed needs both parsed with the
         * same pattern, and since both ends are inclusive a time equal to toDate still counts as
         * closed.
         */
        @SerializedName("from_date")
        @Expose
        private String fromDate;
        @SerializedName("to_date")
        @Expose
        private String toDate;

        public String getFromDate() {
            return fromDate;
        }

        public String getToDate() {
            return toDate;
        }

    }
}
