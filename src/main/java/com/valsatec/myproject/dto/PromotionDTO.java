package com.valsatec.myproject.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A shop promotion or catalog page. image is a path relative to the base URL.
 */
public class PromotionDTO {

    @SerializedName("image")
    @Expose
    private String image;
    @SerializedName("link")
    @Expose
    private String link;
    @SerializedName("date")
    @Expose
    private String date;

    public String getImage() {
        return image;
    }

    public String getLink() {
        return link;
    }

    public String getDate() {
        return date;
    }

}
