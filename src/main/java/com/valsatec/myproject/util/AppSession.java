/*
 * Keeps the app's session values in one private SharedPreferences file, one key per value, and
 * each getter supplies a default when its key is absent. Objects such as UrlDto, UserDTO and the
 * issue list are stored as Gson JSON strings and parsed back on read, while flags, numbers and
 * plain strings use the matching typed getter and put call. Most setters open a fresh editor and
 * commit synchronously, but the four Boolean-typed setters reuse the editor held in the field.
 * Several key strings begin with "get", so other code reading this file must use the literal keys,
 * not the method names.
 */
package com.valsatec.myproject.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valsatec.myproject.dto.IssueDTO;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class AppSession {
    /**
     * Every AppSession built from any Context of the app opens this same file, so separate
     * instances see each other's committed values.
     */
    private static final String SESSION_NAME = "it.com.valsatec";
    private static final String APP_DEFAULT_LANGUAGE = "en";
    private SharedPreferences mSharedPreferences;
    /**
     * Shared by all setters; most replace it with a new editor, so the Boolean-typed setters write
     * through whichever editor was created last.
     */
    private SharedPreferences.Editor prefsEditor;


    public AppSession(Context mContext) {
        mSharedPreferences = mContext.getSharedPreferences(SESSION_NAME,
                Context.MODE_PRIVATE);
        // Gives the Boolean-typed setters an editor even if no other setter has run yet on this
        // instance.
        prefsEditor = mSharedPreferences.edit();
    }

    public UrlDto getUrls() {
        // An absent key yields the "" default rather than null, and Gson parses "" to null, so
        // getUrls returns null when nothing has been saved.
        String driver = mSharedPreferences.getString("urls", "");
        if (driver == null) {
            return null;
        }
        java.lang.reflect.Type type = new TypeToken<UrlDto>() {
        }.getType();
        UrlDto gsonDriver = new Gson().fromJson(driver, type);
        return gsonDriver;
    }

    public void setUrls(UrlDto driver) {
        prefsEditor = mSharedPreferences.edit();
        if (driver == null) {
            // On Android, putString with null removes the key, so the next getUrls reads the ""
            // default and returns null.
            prefsEditor.putString("urls", null);
        } else {
            String jsonDriver = new Gson().toJson(driver);
            prefsEditor.putString("urls", jsonDriver);
        }
        // commit writes synchronously before returning, so a read right after setUrls already sees
        // the new JSON.
        prefsEditor.commit();
    }

    public String getLanguage() {
        // No setter in this class writes "getLanguage", so this returns "en" unless that key is
        // written elsewhere.
        return mSharedPreferences.getString("getLanguage", APP_DEFAULT_LANGUAGE);

    }

    public UserDTO getUser() {
        // Same absent-key path as getUrls: "" parses to null, so an unsaved user comes back as
        // null.
        String driver = mSharedPreferences.getString("getUser", "");
        if (driver == null) {
            return null;
        }
        java.lang.reflect.Type type = new TypeToken<UserDTO>() {
        }.getType();
        UserDTO gsonDriver = new Gson().fromJson(driver, type);
        return gsonDriver;
    }

    public void setUser(UserDTO driver) {
        prefsEditor = mSharedPreferences.edit();
        if (driver == null) {
            prefsEditor.putString("getUser", null);
        } else {
            String jsonDriver = new Gson().toJson(driver);
            prefsEditor.putString("getUser", jsonDriver);
        }
        prefsEditor.commit();
    }

    public void setAlerts(String Issues) {
        prefsEditor = mSharedPreferences.edit();
        prefsEditor.putString("alerts", Issues);
        prefsEditor.commit();
    }

    public String getAlerts() {
        return mSharedPreferences.getString("alerts", "");
    }
    public void setTwitterToken(String Issues) {
        prefsEditor = mSharedPreferences.edit();
        prefsEditor.putString("twitterToken", Issues);
        prefsEditor.commit();
    }

    public String getTwitterToken() {
        return mSharedPreferences.getString("twitterToken", "");
    }

    public void setTwitterSecretToken(String Issues) {
        prefsEditor = mSharedPreferences.edit();
        prefsEditor.putString("twitterSecretToken", Issues);
        prefsEditor.commit();
    }

    public String getTwitterSecretToken() {
        return mSharedPreferences.getString("twitterSecretToken", "");
    }

    public List<IssueDTO.ALRT> getIssues() {
        String driver = mSharedPreferences.getString("Issues", "");
        // An empty string means the list was never saved; a new empty list is returned so callers
        // can iterate without a null check.
        if (driver.equals("")) {
            return new ArrayList<IssueDTO.ALRT>();
        }
        // The TypeToken keeps the generic element type, so Gson builds IssueDTO.ALRT objects
        // instead of generic maps.
        Type type = new TypeToken<List<IssueDTO.ALRT>>() {
        }.getType();
        List<IssueDTO.ALRT> gsonDriver = new Gson().fromJson(driver, type);
        return gsonDriver;
    }
    public void setIssues(List<IssueDTO.ALRT> driver) {
        prefsEditor = mSharedPreferences.edit();
        if (driver == null) {
            // An empty ArrayList prints as "[]", which getIssues parses back into an empty list
            // instead of taking its "" branch.
            prefsEditor.putString("Issues", "" + new ArrayList());
        } else {
            String jsonDriverData = new Gson().toJson(driver);
            prefsEditor.putString("Issues", jsonDriverData);
        }
        prefsEditor.commit();
    }
    public boolean isLogin() {
        return mSharedPreferences.getBoolean("Login", false);
    }

    public void setLogin(boolean Issues) {
        prefsEditor = mSharedPreferences.edit();
        prefsEditor.putBoolean("Login", Issues);
        prefsEditor.commit();
    }

    public boolean isRememberMe() {
        return mSharedPreferences.getBoolean("isRememberMe", false);
    }

    public void setRememberMe(boolean Issues) {
        prefsEditor = mSharedPreferences.edit();
        prefsEditor.putBoolean("isRememberMe", Issues);
        prefsEditor.commit();
    }
    public int getRating() {
        return mSharedPreferences.getInt("ratingVal", 0);
    }

    public void setRating(int Issues) {
        prefsEditor = mSharedPreferences.edit();
        prefsEditor.putInt("ratingVal", Issues);
        prefsEditor.commit();
    }
    /**
     * Key "notificationStaus" is separate from the "Notification" key used by isNotification.
     */
    public boolean isNotificationStaus() {
        return mSharedPreferences.getBoolean("notificationStaus", false);
    }

    public void seNotificationStaus(boolean Issues) {
        prefsEditor = mSharedPreferences.edit();
        prefsEditor.putBoolean("notificationStaus", Issues);
        prefsEditor.commit();
    }
    public int getNotification() {
        return mSharedPreferences.getInt("notification", 0);
    }

    public void setNotification(int Issues) {
        prefsEditor = mSharedPreferences.edit();
        prefsEditor.putInt("notification", Issues);
        prefsEditor.commit();
    }

    public boolean isVehicle() {
        return mSharedPreferences.getBoolean("isVehicle", false);
    }

    public void setVehicle(boolean Issues) {
        prefsEditor = mSharedPreferences.edit();
        prefsEditor.putBoolean("isVehicle", Issues);
        prefsEditor.commit();
    }

    /**
     * Shares the key "getPassword" with getPasswordCurrent, so setting either one overwrites the
     * other.
     */
    public String getPassword() {
        return mSharedPreferences.getString("getPassword", "");
    }

    public void setPassword(String Issues) {
        prefsEditor = mSharedPreferences.edit();
        prefsEditor.putString("getPassword", Issues);
        prefsEditor.commit();
    }

    public String getLatitude() {
        // Latitude defaults to "0.0", while getLongitude defaults to "", so callers parsing both
        // must handle the empty case.
        return mSharedPreferences.getString("Latitude", "0.0");
    }

    public void setLatitude(String Issues) {
        prefsEditor = mSharedPreferences.edit();
        prefsEditor.putString("Latitude", Issues);
        prefsEditor.commit();
    }

    public String getLongitude() {
        return mSharedPreferences.getString("Longitude", "");
    }

    public void setLongitude(String Issues) {
        prefsEditor = mSharedPreferences.edit();
        prefsEditor.putString("Longitude", Issues);
        prefsEditor.commit();
    }

    public String getVehicleMake() {
        return mSharedPreferences.getString("getVehicleMake", "");
    }

    public void setVehicleMake(String Issues) {
        prefsEditor = mSharedPreferences.edit();
        prefsEditor.putString("getVehicleMake", Issues);
        prefsEditor.commit();
    }

    public String getVehicleId() {
        return mSharedPreferences.getString("getVehicleId", "");
    }

    public void setVehicleId(String Issues) {
        prefsEditor = mSharedPreferences.edit();
        prefsEditor.putString("getVehicleId", Issues);
        prefsEditor.commit();
    }

    public String getVehicleVIN() {
        return mSharedPreferences.getString("getVehicleVIN", "");
    }

    public void setVehicleVIN(String Issues) {
        prefsEditor = mSharedPreferences.edit();
        prefsEditor.putString("getVehicleVIN", Issues);
        prefsEditor.commit();
    }

    /**
     * Reads the same "getPassword" key as getPassword.
     */
    public String getPasswordCurrent() {
        return mSharedPreferences.getString("getPassword", "");
    }

    public void setPasswordCurrent(String Issues) {
        prefsEditor = mSharedPreferences.edit();
        prefsEditor.putString("getPassword", Issues);
        prefsEditor.commit();
    }

    public String getLoginId() {
        return mSharedPreferences.getString("getLoginId", "");
    }

    public void setLoginId(String Issues) {
        prefsEditor = mSharedPreferences.edit();
        prefsEditor.putString("getLoginId", Issues);
        prefsEditor.commit();
    }

    public Uri getImageUri() {
        String value = mSharedPreferences.getString("getImageUri", "");
        // Returns null for a missing or empty value instead of calling Uri.parse on "".
        if (value == null || value.equals("")) {
            return null;
        }
        Uri fileUri = Uri.parse(value);
        return fileUri;
    }

    public void setImageUri(Uri Issues) {
        prefsEditor = mSharedPreferences.edit();
        // The Uri must be non-null; its toString form is the text that getImageUri later hands to
        // Uri.parse.
        prefsEditor.putString("getImageUri", Issues.toString());
        prefsEditor.commit();
    }

    public String getImagePath() {
        return mSharedPreferences.getString("getImagePath", "");
    }

    public void setImagePath(String Issues) {
        prefsEditor = mSharedPreferences.edit();
        prefsEditor.putString("getImagePath", Issues);
        prefsEditor.commit();
    }

    public String getCropImagePath() {
        return mSharedPreferences.getString("getCropImagePath", "");
    }

    public void setCropImagePath(String Issues) {
        prefsEditor = mSharedPreferences.edit();
        prefsEditor.putString("getCropImagePath", Issues);
        prefsEditor.commit();
    }

    public String getCropImageName() {
        return mSharedPreferences.getString("getCropImageName", "");
    }

    public void setCropImageName(String Issues) {
        prefsEditor = mSharedPreferences.edit();
        prefsEditor.putString("getCropImageName", Issues);
        prefsEditor.commit();
    }

    public String getFilter() {
        return mSharedPreferences.getString("filter", "");
    }

    public void setFilter(String Issues) {
        prefsEditor = mSharedPreferences.edit();
        prefsEditor.putString("filter", Issues);
        prefsEditor.commit();
    }

    /**
     * This overload writes key "Notification", distinct from the int overload's "notification"
     * because keys are case-sensitive; a null Boolean throws NullPointerException when unboxed for
     * putBoolean.
     */
    public void setNotification(Boolean status) {
        prefsEditor.putBoolean("Notification", status);
        prefsEditor.commit();
    }

    public boolean isNotification() {
        // These four flags default to true when unset, unlike the other booleans here.
        return mSharedPreferences.getBoolean("Notification", true);
    }

    public void setSound(Boolean status) {
        prefsEditor.putBoolean("Sound", status);
        prefsEditor.commit();
    }

    public boolean isSound() {
        return mSharedPreferences.getBoolean("Sound", true);
    }

    public void setVibration(Boolean status) {
        prefsEditor.putBoolean("Vibration", status);
        prefsEditor.commit();
    }

    public boolean isVibration() {
        return mSharedPreferences.getBoolean("Vibration", true);
    }

    public void setEmail(Boolean status) {
        prefsEditor.putBoolean("Email", status);
        prefsEditor.commit();
    }

    public boolean isEmail() {
        return mSharedPreferences.getBoolean("Email", true);
    }

    public String getFCMToken() {
        return mSharedPreferences.getString("FCMToken", "");
    }

    public void setFCMToken(String Issues) {
        prefsEditor = mSharedPreferences.edit();
        prefsEditor.putString("FCMToken", Issues);
        prefsEditor.commit();
    }

    public long getUTC() {
        // Returns 0 until setUTC has stored a value.
        return mSharedPreferences.getLong("getUTC", 0);
    }


    public void setUTC(long Issues) {
        prefsEditor = mSharedPreferences.edit();
        prefsEditor.putLong("getUTC", Issues);
        prefsEditor.commit();
    }


}
