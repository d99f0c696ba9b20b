/*
 * Parses a JSON envelope holding one OBD reading, derives vehicle health flags and a list of
 * alerts from it, and serializes them into a four-element JSON array string. processOBDDataStr
 * drives the work: processOBDString unwraps the nested "data" text into the OBD object and the UTC
 * and LOC strings, processOBDData resets and then fills the static flags, healthStatus and the
 * alertarr buffer through addAlert, and makeAlertObject reads those statics to build the output.
 * All working state is static, so the three steps must run in that order and every instance and
 * concurrent caller shares one set of values. Each FLT alert makes a blocking HTTPS request
 * through getDTCInfo.
 */
package com.valsatec.myproject;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class processOBDDataStr {
    /**
     * Running fuel-economy figures kept across calls because they are static and never reset: mpg
     * is the sum of rounded per-reading estimates and mpgAvg is that sum divided by mpgCount with
     * integer division.
     */
    public static int mpgAvg=0;
    public static int mpg =0;
    /**
     * healthStatus only rises through comparisons such as "< FWARNING", so the order NORMAL 0 <
     * PWARNING 1 < FWARNING 2 < CRITICAL 3 decides which level wins; HIGH and LOW are only the
     * values of the EMI, TEMP, PERF and MPG flags.
     */
    public static final int PWARNING = 1;
    public static final int FWARNING = 2;
    public static final int CRITICAL = 3;
    public static final int HIGH = 5;
    public static final int NORMAL = 0;
    public static final int LOW = 4;
    public static JSONObject OBDDataObj;
    public static JSONObject utcObj;
    public static JSONObject locObj;
    public static int healthStatus;
    public static int EMI,TEMP,PERF,MPG;
    public static String vHealthAlertStr;
    public static int mpgCount;
    static String dtci,datastr,mph,maf,fst,bat,iat,ect,resp,result,utcstr,locstr;
    static String ltf1,stf1,ltf2,stf2,ob11,ob12,ob21,ob22;
    static String dtc,mil,rpm,tps,clv;
    static boolean isMILON;
    static int ndtci;
    /**
     * Entries have the form "SUBJECT:text", for example "FLT:P0301"; alertarr_ptr counts the
     * filled slots, and makeAlertObject reads only that many.
     */
    static String[] alertarr;
    public static int alertarr_ptr;
    /**
     * Template copied for each alert in makeAlertObject, which then overwrites SUB, CODE, TYP and
     * DES.
     */
    String newalertstr="{\"SUB\":\"FLT\",\"CODE\":\"FLT\",\"TYP\":\"ECU\",\"DES\":\"DTC CODE\"}";
    String fltalertstr="{\"SUB\":\"FLT\",\"CODE\":\"FLT\",\"TYP\":\"ECU\",\"DES\":\"DTC CODE\"}";
    String batalertstr="{\"SUB\":\"BAT\",\"CODE\":\"BAT\",\"TYP\":\"SYS\",\"DES\":\"Voltage Normal\"}";
    String engalertstr="{\"SUB\":\"ENG\",\"CODE\":\"None\",\"TYP\":\"ECU\",\"DES\":\"None\"}";
    String ectalertstr="{\"SUB\":\"ECT\",\"CODE\":\"ECT\",\"TYP\":\"SYS\",\"DES\":\"Engine Temp Normal\"}";
    /**
     * Default summary with every indicator normal; makeAlertObject changes only the fields whose
     * flags are set.
     */
    String resalertstr="{\"BAT\":\"15.7\",\"EMI\":\"N\",\"MPG\":\"N\",\"PERF\":\"N\",\"MIL\":\"OFF\",\"TEMP\":\"N\",\"DTCI\":\"0\",\"DTC\":\"None\"}";
    static String alerts;

    /**
     * Returns null when the input is null or no OBD object could be parsed, and the alert array
     * string otherwise.
     */
    public String processOBDDataStr(String OBDObj){
        if(OBDObj!=null){
            JSONObject obdobj = (JSONObject) processOBDString(OBDObj);
            if(obdobj!=null) {
                processOBDData(obdobj);
                return makeAlertObject();
            }
        }
        return null;
    }
    private JSONObject processOBDString(String OBDstr){
        JSONObject jDataObj=null;
        // Cleared first so that input which fails to parse returns null rather than the previous
        // reading.
        OBDDataObj=null;
        // Input containing "OBDReadError" is not parsed at all, which yields null.
        if((OBDstr!=null)&&(!OBDstr.contains("OBDReadError"))){
            try {
                JSONObject jsonObject = new JSONObject(OBDstr);
                datastr = jsonObject.getString("data");
                if (datastr != null) {
                    jDataObj = new JSONObject(datastr);
                    OBDDataObj = jDataObj.getJSONObject("OBD");
                }
                // A missing UTC or LOC key throws after OBDDataObj is already set, so the OBD
                // object is still returned while utcstr and locstr keep their earlier values.
                utcstr =  jDataObj.getString("UTC");
                locstr =  jDataObj.getString("LOC");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return OBDDataObj;
    }


    /**
     * Returns only the first line of the stream, with every double quote removed, or null when the
     * stream is empty; the stream is closed either way.
     */
    public static String readStream(InputStream is) throws IOException {
        String result = null;
        StringBuilder sb = new StringBuilder();
        BufferedReader br = new BufferedReader(new InputStreamReader(is), 1000);
        result = br.readLine();
        if(result!=null)result=result.replace("\"", "");
        is.close();
        return result;
    }
    /**
     * Makes a blocking request for the description of one DTC code and returns the first line of
     * the reply, or null if reading it fails; a null code returns a fixed message with no request.
     */
    String getDTCInfo(String dtccode){
        String res;
        String dtcurlstr=null;
        URL url = null;
        if(dtccode==null)return "NULL DTC code";
        try {
            // The code is URL-encoded so that any character is passed safely as the query value.
            url = new URL("https://obd-service.example/control/carinsights/vdtc.php?dtc="+URLEncoder.encode(dtccode, "UTF-8"));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        HttpsURLConnection urlConnection = null;
        try {
            urlConnection = (HttpsURLConnection) url.openConnection();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            res = readStream(new BufferedInputStream(urlConnection.getInputStream()));
            dtcurlstr = res;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs whether or not the read succeeded, so the connection is released after each
            // lookup.
            urlConnection.disconnect();
        }
        return dtcurlstr;
    }
    /**
     * Builds [ {UTC}, {LOC:{lat,lng}}, {RES:summary}, {ALRTS:[...]} ], keeps it in vHealthAlertStr
     * and returns it; any JSONException leaves vHealthAlertStr null.
     */
    private String makeAlertObject(){
        JSONObject jresObj=null,jbatObj,jOutObj,janrObj,jutcObj,jlocObj;
        JSONArray jsonArray0,jsonArray;
        try {
            jresObj = new JSONObject(resalertstr);
            jresObj.put("BAT",bat);
            jbatObj = new JSONObject(batalertstr);
            jsonArray    = new JSONArray();
            // Battery alerts use the stripped ARV text: "11.8" gives "Voltage Below Normal",
            // "15.9" gives "Voltage Above Normal", anything from 12.0 to 15.5 adds none, and
            // non-numeric text is ignored.
            if(bat!=null && isThisNumeric(bat.trim())){
                Double vbat = Double.parseDouble(bat.trim());
                if(vbat<12.0)
                    jsonArray.put(jbatObj.put("DES","Voltage Below Normal"));
                else if (vbat>15.5)
                    jsonArray.put(jbatObj.put("DES","Voltage Above Normal"));
            }
            if(alertarr_ptr>0 && alertarr!=null){
                for(int i=0;i<alertarr_ptr; i++){
                    JSONObject jnewalertObj = new JSONObject(newalertstr);
                    // "FLT:P0301" splits into ["FLT","P0301"] and "LFT: 12 High Fuel Trim Bank1"
                    // into ["LFT"," 12 High Fuel Trim Bank1"]; only the first two parts are used.
                    String[] tempalertarr=alertarr[i].split(":");

                    jnewalertObj.put("SUB",tempalertarr[0]);
                    jnewalertObj.put("CODE",tempalertarr[0]);
                    jnewalertObj.put("DES",tempalertarr[1]);
                    // For fault codes the description comes from the lookup service and CODE holds
                    // the DTC itself instead of the prefix.
                    if(tempalertarr[0].equals("FLT")){
                        jnewalertObj.put("TYP","ECU");
                        jnewalertObj.put("DES",getDTCInfo(tempalertarr[1]));
                        jnewalertObj.put("CODE",tempalertarr[1]);
                        jsonArray.put(jnewalertObj);
                    }
                    else if(tempalertarr[0].equals("ENG")){
                        jnewalertObj.put("TYP","ECU");
                        jnewalertObj.put("DES","Service Engine Soon");
                        jnewalertObj.put("CODE","MILON");
                        jsonArray.put(jnewalertObj);
                    }
                    else {
                        jnewalertObj.put("TYP","SYS");
                        jsonArray.put(jnewalertObj);
                    }
                }
            }
            // Uses the same filter as processOBDData: any DTC text containing "ERROR" or "NO" in
            // any case leaves the default "None" and "0".
            if((dtc!=null)&&(!dtc.toUpperCase().contains("ERROR")) && (!dtc.toUpperCase().contains("NO"))) {
                jresObj.put("DTC", dtc);
                jresObj.put("DTCI", Integer.toString(ndtci));
            }
            // Each flag set by processOBDData turns one summary field from "N" or "OFF" into its
            // alert letter or "ON".
            if(TEMP==HIGH)jresObj.put("TEMP","H");
            if(PERF==LOW)jresObj.put("PERF","L");
            if(EMI==HIGH)jresObj.put("EMI","H");
            if(MPG==LOW)jresObj.put("MPG","L");
            if(isMILON)jresObj.put("MIL","ON");
            janrObj= new JSONObject();
            janrObj.put("ALRTS",jsonArray);
            jOutObj= new JSONObject();
            jOutObj.put("RES",jresObj);
            jutcObj= new JSONObject();
            if(utcstr!=null) jutcObj.put("UTC",utcstr);
            jlocObj= new JSONObject();
            JSONObject locObj1=new JSONObject();
            // LOC must be JSON text with string fields lat and lng; when it is absent the fixed
            // fallback coordinates are used, so the LOC entry is always present.
            if(locstr!=null){
                JSONObject locstrObj = new JSONObject(locstr);
                jlocObj.put("lat",locstrObj.getString("lat"));
                jlocObj.put("lng",locstrObj.getString("lng"));
                locObj1.put("LOC",jlocObj);
            }
            else {
                jlocObj.put("lat", 37.35800194);
                jlocObj.put("lng", -122.034346);
                locObj1.put("LOC", jlocObj);
            }

            // Fixed positions: index 0 time, 1 location, 2 summary, 3 alert list.
            jsonArray0= new JSONArray();
            jsonArray0.put(0,jutcObj);
            jsonArray0.put(1,locObj1);
            jsonArray0.put(2,jOutObj);
            jsonArray0.put(3,janrObj);

            vHealthAlertStr=jsonArray0.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            vHealthAlertStr = null;
        }
        return vHealthAlertStr;
    }
    /**
     * Resets the alert buffer, MIL flag, health level and indicator flags before each reading so
     * nothing carries over; the sensor strings that are not reset here, such as mph, bat, maf and
     * the oxygen sensor values, keep the previous reading's value when their key is absent.
     */
    private void processOBDData(JSONObject jobdObj){
        String[] dtcarr;
        String[] mar;
        fst=null;
        alertarr = new String[50];
        alertarr_ptr=0;
        healthStatus=NORMAL;
        isMILON=false;
        EMI=TEMP=MPG=PERF=NORMAL;
        if(jobdObj!=null)
        try {
            if (jobdObj.has("MPH")) {
                mph = jobdObj.getString("MPH");
                // Non-numeric text becomes null so that the later Double.parseDouble calls are
                // skipped for that value.
                if (!isThisNumeric(mph)) mph = null;
            }
            if (jobdObj.has("ARV")) {
                bat = jobdObj.getString("ARV");
                if(bat!=null) {
                    // "14.2V" becomes "14.2" so makeAlertObject can test it as a number.
                    bat = bat.replace("V", "");
                    bat=bat.trim();
                }
            }
            iat=null;
            if (jobdObj.has("IAT")) {
                iat = jobdObj.getString("IAT");
                if (!isThisNumeric(iat)) iat = null;
            }
            ect=null;
            if (jobdObj.has("ECT")) {
                ect = jobdObj.getString("ECT");
                if (!isThisNumeric(ect)) ect = null;
            }
            dtci=null; dtc=null; ltf1=null; ltf2=null; ndtci=0;
            if (jobdObj.has("DTCI")) {
                dtci = jobdObj.getString("DTCI");
                 }
            if (jobdObj.has("DTC")) {
                dtc = jobdObj.getString("DTC");
             }
            if (jobdObj.has("LTF1")) {
                ltf1 = jobdObj.getString("LTF1");
                if (!isThisNumeric(ltf1)) ltf1 = null;
            }
            if (jobdObj.has("STF1")) {
                stf1 = jobdObj.getString("STF1");
                if (!isThisNumeric(stf1)) stf1 = null;
            }

            if (jobdObj.has("LTF2")) {
                ltf2 = jobdObj.getString("LTF2");
                if (!isThisNumeric(ltf2)) ltf2 = null;
            }
            if (jobdObj.has("STF2")) {
                stf2 = jobdObj.getString("STF2");
                if (!isThisNumeric(stf2)) stf2 = null;
            }
            if (jobdObj.has("FST")) {
                fst = jobdObj.getString("FST");
            }
            if (jobdObj.has("OB11")) {
                ob11 = jobdObj.getString("OB11");
                if (!isThisNumeric(ob11)) ob11 = null;
            }
            if (jobdObj.has("OB12")) {
                ob12 = jobdObj.getString("OB12");
                if (!isThisNumeric(ob12)) ob12 = null;
            }
            if (jobdObj.has("OB21")) {
                ob21 = jobdObj.getString("OB21");
                if (!isThisNumeric(ob21)) ob21 = null;
            }
            if (jobdObj.has("OB22")) {
                ob22 = jobdObj.getString("OB22");
                if (!isThisNumeric(ob22)) ob22 = null;
            }

            if (jobdObj.has("MAF")) {
                maf = jobdObj.getString("MAF");
                if (!isThisNumeric(maf)) maf = null;
            }
            if (jobdObj.has("TPS")) {
                tps = jobdObj.getString("TPS");
                if (!isThisNumeric(tps)) tps = null;
            }
            if (jobdObj.has("CLV")) {
                clv = jobdObj.getString("CLV");
                if (!isThisNumeric(clv)) clv = null;
            }
            // DTCI is read as "count,MILON:flag"; any text containing "ERROR" or "NO" in any case
            // is ignored.
            if ((dtci!=null) && (!dtci.toUpperCase().contains("ERROR")) && (!dtci.toUpperCase().contains("NO")))
                dtcarr = dtci.split(",");
            else dtcarr=null;
            if ((dtcarr != null) && (dtcarr.length > 1)) {
                if(dtcarr[1] != null )mar = dtcarr[1].split(":");
                else mar = null;
                // For "2,MILON:1" this gives ndtci = 2 and mar = ["MILON","1"]; a count that is
                // not an integer throws NumberFormatException, which the JSONException handler
                // does not catch.
                if (dtcarr[0] != null) ndtci = Integer.parseInt(dtcarr[0].trim());
            } else mar = null;
            // A MIL flag of 1 is the only path to CRITICAL, and it also marks the MIL as on.
            if ((mar != null) && (mar.length > 1) && (mar[1].trim().equals("1")) && (mar[0].trim().equals("MILON"))) {
                isMILON = true;
                healthStatus = CRITICAL;
                addAlert("ENG:Check Engine Soon");
            }
            // DTC holds space-separated codes: "P0301 P0420" adds two FLT alerts, while tokens
            // shorter than five characters or equal to "ERROR" are skipped.
            if ((dtc!=null) && (!dtc.toUpperCase().contains("ERROR")) && (!dtc.toUpperCase().contains("NO"))) {
                dtcarr = dtc.split(" ");
                for (int i = 0; (dtcarr != null) && (i < dtcarr.length); i++) {
                    if ((dtcarr[i]!=null) && (!dtcarr[i].equals("ERROR")) && (dtcarr[i].length()>=5)) {
                        addAlert("FLT:" + dtcarr[i]);
                    }
                }
                // Raises health to FWARNING only when the MIL check has not already made it
                // CRITICAL and DTCI reported a count above zero.
                if(healthStatus < CRITICAL && ndtci > 0 && dtcarr != null) {
                    healthStatus =FWARNING;
                }
            }
            // When the fuel system status contains "CLOSE" and an oxygen sensor reads above 0.9,
            // EMI is set to HIGH and health rises to PWARNING unless it is already higher.
            if((fst!=null) &&(fst.toUpperCase().contains("CLOSE")) && (ob11!=null) && (Double.parseDouble(ob11.trim()) > 0.9)  ){
                addAlert("EMI:High CO2 Bank1 Sensor1");
                EMI=HIGH;
                if (healthStatus < FWARNING)
                    healthStatus = PWARNING;
            }
            if((fst!=null) && (fst.toUpperCase().contains("CLOSE")) && (ob12!=null) && (Double.parseDouble(ob12.trim()) > 0.9)  ){
                addAlert("EMI:High CO2 Bank2 Sensor1");
                EMI=HIGH;
                if (healthStatus < FWARNING)
                    healthStatus = PWARNING;
            }

            if((fst!=null) && (fst.toUpperCase().contains("CLOSE")) && (ob21!=null) && (Double.parseDouble(ob21.trim()) > 0.9)  ){
                EMI=HIGH;
                addAlert("EMI:High CO2 Bank2 Sensor1");
                if (healthStatus < FWARNING)
                    healthStatus = PWARNING;
            }
            if((fst!=null) && (fst.toUpperCase().contains("CLOSE")) && (ob22!=null) && (Double.parseDouble(ob22.trim()) > 0.9)  ){
                EMI=HIGH;
                addAlert("EMI:High CO2 Bank2 Sensor2");
                if (healthStatus < FWARNING)
                    healthStatus = PWARNING;
            }
            // A long-term trim outside the range -10 to 10 marks MPG low; "12.5" gives the alert
            // "LFT: 12 High Fuel Trim Bank1" because the cast drops the fraction.
            if((ltf1 != null) && ((Double.parseDouble(ltf1.trim()) > 10) || (Double.parseDouble(ltf1.trim()))<-10 )) {
                addAlert("LFT: " + (int) Double.parseDouble(ltf1.trim()) + " High Fuel Trim Bank1");
                MPG=LOW;
                if (healthStatus < FWARNING)
                    healthStatus = PWARNING;
            }
            if((ltf2 != null) && ((Double.parseDouble(ltf2.trim()) > 10) || (Double.parseDouble(ltf2.trim()))<-10 )) {
                addAlert("LFT: " + (int) Double.parseDouble(ltf2.trim()) + " High Fuel Trim Bank2");
                MPG=LOW;
                if (healthStatus < FWARNING)
                    healthStatus = PWARNING;
            }
            // With MPH "60" and MAF "10", 60 / 10 = 6.0, then 6.0 * 7.718 = 46.308, which rounds
            // to 46 and is added to mpg; only positive estimates count, and MPH must parse as an
            // integer here.
            if((mph != null) && (maf != null) && (Double.parseDouble(maf.trim())!=0)) {
                double mpgd = Integer.parseInt(mph.trim()) / Double.parseDouble(maf.trim());
                mpgd = mpgd * 7.718;
                if (mpgd > 0) {
                    mpgCount++;
                    mpg = mpg + ((int) Math.round(mpgd));
                    mpgAvg = mpg / mpgCount;
                }
             }
            // Intake air temperature above 145 adds an alert and a PWARNING but sets no flag;
            // coolant above 220 also sets TEMP to HIGH.
            if((iat!=null) && (Double.parseDouble(iat.trim())>145)) {
                addAlert("IAT: "+(int) Double.parseDouble(iat.trim())+" Abnormal Intake Air Temp");
                if(healthStatus<FWARNING)
                    healthStatus=PWARNING;
            }
            if((ect!=null) && (Double.parseDouble(ect.trim())>220)) {
                addAlert("ECT: "+(int) Double.parseDouble(ect.trim())+" Engine Over Heating");
                TEMP=HIGH;
                if(healthStatus<FWARNING)
                    healthStatus=PWARNING;
            }
            // PERF becomes LOW whenever healthStatus is above NORMAL, whatever level it reached.
            if(healthStatus==CRITICAL){
                PERF=LOW;
            }
            else if((healthStatus>NORMAL)&&(healthStatus<CRITICAL)){
                PERF=LOW;
            }
            else PERF=NORMAL;

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Doubles the buffer when it is full, so more than 50 alerts still fit; Math.max keeps a
     * zero-length array growing, and processOBDData must have created alertarr first.
     */
    private static void addAlert(String alert) {
        if (alertarr_ptr >= alertarr.length) {
            alertarr = Arrays.copyOf(alertarr, Math.max(1, alertarr.length * 2));
        }
        alertarr[alertarr_ptr++] = alert;
    }

    // checks whether the string is a number, optionally signed and with a decimal part
    public boolean isThisNumeric(String str) {
        // Exponents such as "1e5", a leading "+", ".5" and the empty string all return false.
        return str.matches("-?\\d+(\\.\\d+)?");
    }
    private void displayStatusText(final String message) {
    }
}
