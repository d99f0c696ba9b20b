/*
 * Holds one appointment as Gson fills it from JSON: every field is a String or a list matched by
 * its @SerializedName key, and there are no setters, so values change only through
 * deserialization. A key missing from the response leaves its field null, and the photo list
 * reuses EstimateDTO.Image so appointment and estimate photos share one shape.
 */
package com.valsatec.myproject.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of one appointment with its car and request details. The flags is_drivable,
 * need_ride, is_tow_needed and high_priority are "Yes" or "No"; color_code is "#RRGGBB".
 */
public class AppointmentDetailsDTO {

    /**
     * appointment_datetime and appointment_status are kept as raw strings; nothing here parses
     * them.
     */
    @SerializedName("appointment_datetime")
    @Expose
    private String appointment_datetime;
    @SerializedName("appointment_status")
    @Expose
    private String appointment_status;
    @SerializedName("vin_number")
    @Expose
    private String vinNumber;
    @SerializedName("color")
    @Expose
    private String color;
    @SerializedName("color_code")
    @Expose
    private String colorCode;
    @SerializedName("make_code")
    @Expose
    private String makeCode;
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
    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("images")
    @Expose
    private List<EstimateDTO.Image> images;

    public String getAppointment_datetime() {
        return appointment_datetime;
    }

    public String getAppointment_status() {
        return appointment_status;
    }

    public String getVinNumber() {
        return vinNumber;
    }

    public String getColor() {
        return color;
    }

    public String getColorCode() {
        return colorCode;
    }

    public String getMakeCode() {
        return makeCode;
    }

    public String getIsDrivable() {
        return isDrivable;
    }

    public String getNeedRide() {
        return needRide;
    }

    public String getIsTowNeeded() {
        return isTowNeeded;
    }

    public String getHighPriority() {
        return highPriority;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Returns the deserialized list itself, not a copy, so changes made through it alter this
     * object; it is null when the response has no "images" key.
     */
    public List<EstimateDTO.Image> getImages() {
        return images;
    }

}
