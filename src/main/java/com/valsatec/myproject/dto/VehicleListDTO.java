package com.valsatec.myproject.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one of the user's cars (vehicle/list). Dashboard also builds instances in code
 * as map points, with a status caption and a pin drawable id.
 */
public class VehicleListDTO {

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("make")
    @Expose
    private String make;
    @SerializedName("vin_number")
    @Expose
    private String vinNumber;
    @SerializedName("lat")
    @Expose
    private String lat;
    @SerializedName("long")
    @Expose
    private String lng;
    @SerializedName("status")
    @Expose
    private String status;
    private int pin;

    public String getId() {
        return id;
    }

    public String getMake() {
        return make;
    }

    public String getVinNumber() {
        return vinNumber;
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

    public void setStatus(String status) {
        this.status = status;
    }

    public void setPin(int pin) {
        this.pin = pin;
    }

    /**
     * The car's make: this is the text the vehicle spinners and lists show and search.
     */
    @Override
    public String toString() {
        return make;
    }

}
