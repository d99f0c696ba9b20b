/*
 * Holds the header of one shop's detail response as Gson parses it; every value is a string, null
 * when its key is missing. favStatus is the only field with a setter, so it alone can change after
 * parsing, while rating, review and ratingStatus stay as the server sent them.
 */
package com.valsatec.myproject.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the shop header in shop/detail. fav_status is "1" for a favourite, "0"
 * otherwise; rating_status "2" means this user has already rated the shop.
 */
public class ShopDetailDTO {

    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("filename")
    @Expose
    private String filename;
    @SerializedName("contact_number")
    @Expose
    private String contactNumber;
    @SerializedName("address")
    @Expose
    private String address;
    /**
     * rating and review are text, so numeric display needs them parsed first.
     */
    @SerializedName("rating")
    @Expose
    private String rating;
    @SerializedName("review")
    @Expose
    private String review;
    /**
     * specialities is one string rather than a list; nothing here splits it.
     */
    @SerializedName("specialities")
    @Expose
    private String specialities;
    @SerializedName("fav_status")
    @Expose
    private String favStatus;
    @SerializedName("rating_status")
    @Expose
    private String ratingStatus;
    /**
     * weblink and ad_url are returned exactly as received; nothing here checks that they are
     * well-formed addresses.
     */
    @SerializedName("weblink")
    @Expose
    private String weblink;
    @SerializedName("ad_url")
    @Expose
    private String adUrl;

    public String getName() {
        return name;
    }

    public String getFilename() {
        return filename;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public String getAddress() {
        return address;
    }

    public String getRating() {
        return rating;
    }

    public String getReview() {
        return review;
    }

    public String getSpecialities() {
        return specialities;
    }

    public String getFavStatus() {
        return favStatus;
    }

    public void setFavStatus(String favStatus) {
        this.favStatus = favStatus;
    }

    public String getRatingStatus() {
        return ratingStatus;
    }

    public String getWeblink() {
        return weblink;
    }

    public String getAdUrl() {
        return adUrl;
    }

}
