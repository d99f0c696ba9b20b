/*
 * Gson model of a single report: a UTC timestamp, a location, a list of alerts and a block of
 * readings, each read from an upper-case JSON key. The three nested types are non-static inner
 * classes, each holding one part of the report. Java field names differ from the keys, and the
 * accessors are named after the keys, so getUTC returns utcTime. The SerializedName value, not the
 * field name, decides which JSON key fills a field.
 */
package com.valsatec.myproject.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class IssueDTO {

    /**
     * Integer field: the JSON value must be a whole number within int range for Gson to read it,
     * and the field stays null when the key is missing.
     */
    @SerializedName("UTC")
    @Expose
    private Integer utcTime;
    @SerializedName("LOC")
    @Expose
    private LOC location;
    /**
     * Starts as null and stays null when ALRTS is absent, so callers must check before iterating.
     * An empty JSON array gives an empty list instead.
     */
    @SerializedName("ALRTS")
    @Expose
    private List<ALRT> alerts = null;
    @SerializedName("RES")
    @Expose
    private RES readings;

    public Integer getUTC() {
        return utcTime;
    }

    public void setUTC(Integer utcTime) {
        this.utcTime = utcTime;
    }

    public LOC getLOC() {
        return location;
    }

    public void setLOC(LOC loc) {
        this.location = loc;
    }

    public RES getRES() {
        return readings;
    }

    public void setRES(RES readings) {
        this.readings = readings;
    }

    public List<ALRT> getALRTS() {
        return alerts;
    }

    public void setALRTS(List<ALRT> alerts) {
        this.alerts = alerts;
    }

    /**
     * Non-static inner class: code outside IssueDTO needs an IssueDTO instance to build one
     * directly, as in report.new ALRT().
     */
    public class ALRT {

        @SerializedName("TYP")
        @Expose
        private String type;
        @SerializedName("CODE")
        @Expose
        private String code;
        /**
         * The field keeps the JSON key's odd casing; its accessors are getSUB and setSUB.
         */
        @SerializedName("SUB")
        @Expose
        private String sUB;
        @SerializedName("DES")
        @Expose
        private String description;

        public String getSUB() {
            return sUB;
        }

        public void setSUB(String sUB) {
            this.sUB = sUB;
        }

        public String getCODE() {
            return code;
        }

        public void setCODE(String cODE) {
            this.code = cODE;
        }

        public String getTYP() {
            return type;
        }

        public void setTYP(String tYP) {
            this.type = tYP;
        }

        public String getDES() {
            return description;
        }

        public void setDES(String dES) {
            this.description = dES;
        }

    }

    /**
     * All three coordinates are Integer, so the JSON must supply whole numbers within int range. A
     * missing key leaves that coordinate null.
     */
    public class LOC {

        @SerializedName("alt")
        @Expose
        private Integer altitude;
        @SerializedName("lng")
        @Expose
        private Integer lng;
        @SerializedName("lat")
        @Expose
        private Integer lat;

        public Integer getAlt() {
            return altitude;
        }

        public void setAlt(Integer alt) {
            this.altitude = alt;
        }

        public Integer getLng() {
            return lng;
        }

        public void setLng(Integer lng) {
            this.lng = lng;
        }

        public Integer getLat() {
            return lat;
        }

        public void setLat(Integer lat) {
            this.lat = lat;
        }

    }

    /**
     * Most readings are kept as raw strings with no unit or number parsing. DTCI is the only
     * numeric field.
     */
    public class RES {

        @SerializedName("RPM")
        @Expose
        private String rpm;
        @SerializedName("MPH")
        @Expose
        private String mph;
        /**
         * The count and the DTC text below are filled independently; nothing here checks that they
         * agree.
         */
        @SerializedName("DTCI")
        @Expose
        private Integer dtcCount;
        /**
         * The codes arrive as one string and are not split into individual codes in this class.
         */
        @SerializedName("DTC")
        @Expose
        private String dtcCodes;
        @SerializedName("BAT")
        @Expose
        private String battery;
        @SerializedName("EMI")
        @Expose
        private String emissions;
        @SerializedName("MPG")
        @Expose
        private String mpg;
        @SerializedName("IAT")
        @Expose
        private String intakeAirTemp;
        @SerializedName("PERF")
        @Expose
        private String performance;
        @SerializedName("MIL")
        @Expose
        private String milStatus;
        @SerializedName("TEMP")
        @Expose
        private String temperature;

        public String getBAT() {
            return battery;
        }

        public void setBAT(String bAT) {
            this.battery = bAT;
        }

        public String getEMI() {
            return emissions;
        }

        public void setEMI(String eMI) {
            this.emissions = eMI;
        }

        public String getMPG() {
            return mpg;
        }

        public void setMPG(String mPG) {
            this.mpg = mPG;
        }

        public String getPERF() {
            return performance;
        }

        public void setPERF(String pERF) {
            this.performance = pERF;
        }

        public String getMIL() {
            return milStatus;
        }

        public void setMIL(String mIL) {
            this.milStatus = mIL;
        }

        public String getTEMP() {
            return temperature;
        }

        public void setTEMP(String tEMP) {
            this.temperature = tEMP;
        }

        public Integer getDTCI() {
            return dtcCount;
        }

        public void setDTCI(Integer dTCI) {
            this.dtcCount = dTCI;
        }

        public String getDTC() {
            return dtcCodes;
        }

        public void setDTC(String dTC) {
            this.dtcCodes = dTC;
        }

        public String getMPH() {
            return mph;
        }

        public void setMPH(String mph) {
            this.mph = mph;
        }

        public String getRPM() {
            return rpm;
        }

        public void setRPM(String rpm) {
            this.rpm = rpm;
        }

        public String getIAT() {
            return intakeAirTemp;
        }

        public void setIAT(String iAT) {
            this.intakeAirTemp = iAT;
        }

    }
}
