/*
 * Plain holder that Gson fills from the user JSON and can write back to JSON; each field maps to
 * the key in its SerializedName, so Java names may change but keys must match the server's. Every
 * field is a String, counts and flags included, so callers parse or compare text themselves, e.g.
 * "on".equals(getObd()). Setters exist for the profile, emergency contact and settings flags; id,
 * token, admin id, verification status, vehicle count, periods, radius, distance and temperature
 * have getters only.
 */
package com.valsatec.myproject.util;

import com.google.gson.annotations.SerializedName;

/**
 * The logged-in user: the decrypted "result" of auth2/login and auth2/registration, kept in
 * AppSession as JSON. The settings flags hold "on" or "off".
 */
public class UserDTO {

    /**
     * Text even though it identifies the user; compare with equals.
     */
    @SerializedName("id")
    private String id;
    @SerializedName("username")
    private String username;
    @SerializedName("first_name")
    private String firstName;
    @SerializedName("last_name")
    private String lastName;
    @SerializedName("email")
    private String email;
    @SerializedName("contact_no")
    private String contactNo;
    /**
     * Whatever the JSON held under password, or null when it was absent.
     */
    @SerializedName("password")
    private String password;
    @SerializedName("auth_token")
    private String authToken;
    @SerializedName("admin_id")
    private String adminId;
    @SerializedName("verification_status")
    private String verificationStatus;
    /**
     * A count held as text; parse it before arithmetic, and expect null when the key is missing.
     */
    @SerializedName("no_of_vehicle")
    private String noOfVehicle;
    @SerializedName("emergency_no")
    private String emergencyNo;
    @SerializedName("emergency_email")
    private String emergencyEmail;
    @SerializedName("obd")
    private String obd;
    @SerializedName("tts")
    private String tts;
    @SerializedName("location")
    private String location;
    @SerializedName("update")
    private String update;
    @SerializedName("send_me_location")
    private String sendMeLocation;
    /**
     * Scan and update periods are text as the server sends them; this class neither parses them
     * nor states a unit.
     */
    @SerializedName("set_scan_period")
    private String setScanPeriod;
    @SerializedName("update_period")
    private String updatePeriod;
    /**
     * Radius, distance and temperature are also text and unparsed.
     */
    @SerializedName("geo_fence_radius")
    private String geoFenceRadius;
    @SerializedName("distance")
    private String distance;
    @SerializedName("temperature")
    private String temperature;
    @SerializedName("notification_status")
    private String notificationStatus;
    /**
     * Gson matches this key character for character; any other spelling would leave the field
     * null.
     */
    @SerializedName("appoitment_request")
    private String appoitmentRequest;
    @SerializedName("vehicle_service")
    private String vehicleService;
    @SerializedName("from_back_end")
    private String fromBackEnd;
    @SerializedName("shop_promotional")
    private String shopPromotional;
    @SerializedName("new_message")
    private String newMessage;

    /**
     * Null when the JSON had no id, as with every getter here.
     */
    public String getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    /**
     * Setters change only this object; nothing is sent or saved until a caller does so.
     */
    public void setUsername(String username) {
        this.username = username;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getContactNo() {
        return contactNo;
    }

    public void setContactNo(String contactNo) {
        this.contactNo = contactNo;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Null when the JSON had no auth_token; passed as token to the request class, a null or empty
     * value then sends no token header.
     */
    public String getAuthToken() {
        return authToken;
    }

    public String getAdminId() {
        return adminId;
    }

    public String getVerificationStatus() {
        return verificationStatus;
    }

    /**
     * Returns the raw text, for example "2", not a number.
     */
    public String getNoOfVehicle() {
        return noOfVehicle;
    }

    public String getEmergencyNo() {
        return emergencyNo;
    }

    public void setEmergencyNo(String emergencyNo) {
        this.emergencyNo = emergencyNo;
    }

    public String getEmergencyEmail() {
        return emergencyEmail;
    }

    public void setEmergencyEmail(String emergencyEmail) {
        this.emergencyEmail = emergencyEmail;
    }

    public String getObd() {
        return obd;
    }

    public void setObd(String obd) {
        this.obd = obd;
    }

    public String getTts() {
        return tts;
    }

    public void setTts(String tts) {
        this.tts = tts;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getUpdate() {
        return update;
    }

    public void setUpdate(String update) {
        this.update = update;
    }

    public String getSendMeLocation() {
        return sendMeLocation;
    }

    public void setSendMeLocation(String sendMeLocation) {
        this.sendMeLocation = sendMeLocation;
    }

    public String getSetScanPeriod() {
        return setScanPeriod;
    }

    public String getUpdatePeriod() {
        return updatePeriod;
    }

    public String getGeoFenceRadius() {
        return geoFenceRadius;
    }

    public String getDistance() {
        return distance;
    }

    public String getTemperature() {
        return temperature;
    }

    /**
     * Holds "on" or "off" like the other notification flags below.
     */
    public String getNotificationStatus() {
        return notificationStatus;
    }

    public void setNotificationStatus(String notificationStatus) {
        this.notificationStatus = notificationStatus;
    }

    public String getAppoitmentRequest() {
        return appoitmentRequest;
    }

    public void setAppoitmentRequest(String appoitmentRequest) {
        this.appoitmentRequest = appoitmentRequest;
    }

    public String getVehicleService() {
        return vehicleService;
    }

    public void setVehicleService(String vehicleService) {
        this.vehicleService = vehicleService;
    }

    public String getFromBackEnd() {
        return fromBackEnd;
    }

    public void setFromBackEnd(String fromBackEnd) {
        this.fromBackEnd = fromBackEnd;
    }

    public String getShopPromotional() {
        return shopPromotional;
    }

    public void setShopPromotional(String shopPromotional) {
        this.shopPromotional = shopPromotional;
    }

    public String getNewMessage() {
        return newMessage;
    }

    public void setNewMessage(String newMessage) {
        this.newMessage = newMessage;
    }
}
