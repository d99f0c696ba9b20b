package com.valsatec.myproject.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A car colour; code is a Color.parseColor string such as "#FF0000".
 */
public class ColorDTO {

    @SerializedName("code")
    @Expose
    private String code;

    public String getCode() {
        return code;
    }

}
