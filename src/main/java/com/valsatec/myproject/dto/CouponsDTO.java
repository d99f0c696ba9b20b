/*
 * Holds one coupon as Gson parses it; the getters are read-only and every value, price and
 * end_date included, stays an unparsed string that is null when its key is missing, so callers
 * must parse or null-check before use.
 */
package com.valsatec.myproject.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A shop coupon or featured item from shop/detail. image_url is relative to the base URL.
 */
public class CouponsDTO {

    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("price")
    @Expose
    private String price;
    @SerializedName("sku")
    @Expose
    private String sku;
    @SerializedName("text1")
    @Expose
    private String text1;
    @SerializedName("promocode")
    @Expose
    private String promocode;
    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("end_date")
    @Expose
    private String endDate;
    @SerializedName("image_url")
    @Expose
    private String imageUrl;

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String getSku() {
        return sku;
    }

    public String getText1() {
        return text1;
    }

    public String getPromocode() {
        return promocode;
    }

    public String getDescription() {
        return description;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getImageUrl() {
        return imageUrl;
    }

}
