/*
 * Holds one review as Gson parses it; names, date, average rating and feedback are read-only
 * strings, null when their key is absent.
 */
package com.valsatec.myproject.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One customer review of a shop (shop/rating_list).
 */
public class RatingDTO {

    @SerializedName("first_name")
    @Expose
    private String firstName;
    @SerializedName("last_name")
    @Expose
    private String lastName;
    @SerializedName("created_at")
    @Expose
    private String createdAt;
    @SerializedName("avg_rating")
    @Expose
    private String avgRating;
    @SerializedName("feedback")
    @Expose
    private String feedback;

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    /**
     * avg_rating is text, so numeric display needs it parsed, e.g. Float.parseFloat("4.5") gives
     * 4.5f.
     */
    public String getAvgRating() {
        return avgRating;
    }

    public String getFeedback() {
        return feedback;
    }

}
