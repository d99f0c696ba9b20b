/*
 * Holds what Gson maps from the server configuration JSON: the outer object carries status and
 * message, and Result carries the configured addresses and images. Each field takes the JSON key
 * in its SerializedName, so a Java field can be renamed freely while a changed key leaves that
 * field unset.
 */
package com.valsatec.myproject.util;

import com.google.gson.annotations.SerializedName;

/**
 * Server configuration returned by auth2/baseUrl and kept in AppSession as JSON.
 */
public class UrlDto {

    /**
     * Gson leaves it false when the key is missing.
     */
    @SerializedName("success")
    private boolean success;
    @SerializedName("message")
    private String message;
    /**
     * Null when the JSON has no result, so read getSuccess before using it.
     */
    @SerializedName("result")
    private Result result;

    public boolean getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public Result getResult() {
        return result;
    }

    public static class Result {
        /** Base of every web-service path, ending with "/". */
        @SerializedName("web_service_directory")
        private String webServiceDirectory;
        /** Base of uploaded files such as shop and promotion images. */
        @SerializedName("base_url")
        private String baseUrl;
        /**
         * The banner image and its link are the only Result fields with setters, so the app can
         * replace them after parsing.
         */
        @SerializedName("android_bottom_banner")
        private String androidBottomBanner;
        @SerializedName("android_bottom_banner_url")
        private String androidBottomBannerUrl;
        /**
         * These four image values are kept as the server sends them; no base URL is added in this
         * class.
         */
        @SerializedName("fault_mil_on_image")
        private String faultMilOnImage;
        @SerializedName("fault_mil_off_image")
        private String faultMilOffImage;
        @SerializedName("warning_image")
        private String warningImage;
        @SerializedName("no_fault_image")
        private String noFaultImage;

        public String getWebServiceDirectory() {
            return webServiceDirectory;
        }

        public String getBaseUrl() {
            return baseUrl;
        }

        public String getAndroidBottomBanner() {
            return androidBottomBanner;
        }

        public void setAndroidBottomBanner(String androidBottomBanner) {
            this.androidBottomBanner = androidBottomBanner;
        }

        /**
         * Reads the android_bottom_banner_url value that setAndroidBottomBannerUrl writes.
         */
        public String getAppdBottomBannerUrl() {
            return androidBottomBannerUrl;
        }

        public void setAndroidBottomBannerUrl(String androidBottomBannerUrl) {
            this.androidBottomBannerUrl = androidBottomBannerUrl;
        }

        public String getFaultMilOnImage() {
            return faultMilOnImage;
        }

        public String getFaultMilOffImage() {
            return faultMilOffImage;
        }

        public String getWarningImage() {
            return warningImage;
        }

        public String getNoFaultImage() {
            return noFaultImage;
        }
    }
}
