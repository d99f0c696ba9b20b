/*
 * Talks to an OBD adapter through static BtOBDService calls, asks which PIDs a service mode
 * supports, and turns each supported PID's reply bytes into readable text. readMode$PIDs handles
 * one mode for the whole vehicle. It first decodes the supported-PID bitmaps into listPID, a
 * header row followed by one {PID, description, value} row per PID, and then fills each row's
 * value. getMode$1Arr does the same for mode 01 across a list of ECUs, labels each value with its
 * ECU, and uploads the result as encrypted JSON through uploadDiagData. Before each run the AT
 * header mode is switched, which decides which token of a reply line the decoders read as data.
 * The decoders read instance fields set earlier in the same run ($mode, $modearr, myECUList,
 * listMode$1PID), so these calls share state on one object.
 */
package com.valsatec.myproject;

import android.content.Context;
import android.text.TextUtils;

import com.valsatec.myproject.util.AppConstants;
import com.valsatec.myproject.util.AppSession;
import com.valsatec.myproject.util.MCrypt;
import com.valsatec.myproject.util.OnTaskCompleted;
import com.valsatec.myproject.util.Utilities;
import com.valsatec.myproject.util.obdUploadAsyncTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Reads the supported OBD PIDs of a mode and decodes their values.
 */
public class readPIDSupported implements AppConstants, diagConstants {
    /**
     * Result table of readMode$PIDs. Row 0 is the {"PID","Description","Value"} header, and each
     * later entry is a String[1][3] holding the PID in hex, its description and its value.
     * decodeMode$PIDSupportedResp appends the rows, and the second pass of readMode$PIDs writes
     * column 2 in place.
     */
    List <String[][]> listPID = null;
    /**
     * Description table for the current mode: each row holds a PID in hex at [0] and its
     * description at [1]. The searches start at row 1, so row 0 is never matched. When it is null,
     * each decoded PID gets a "TBD" row instead.
     */
    String [][] $modearr = null;
    /**
     * PID bases sent in the supported-PID pass of readMode$PIDs. A base's position in this array,
     * times 32, is the first PID number its bitmap covers.
     */
    String [] mode$PIDCmds = null;
    /**
     * Bases for the mode 01 supported-PID requests. Each reply carries a 32-bit map of the
     * following 32 PIDs, so "20" covers PIDs 0x21 to 0x40.
     */
    private String []mode$1PIDCmds = {"00", "20", "40", "60", "80", "A0"};

    /**
     * Parallel lists: listMode$1PID holds each supported mode 01 PID hex text once, and listPIDdes
     * holds its description at the same index. Nothing here clears them, so later calls on the
     * same object add to what earlier calls found.
     */
    List<String> listMode$1PID = new ArrayList<String>();
    List<String> listPIDdes = new ArrayList<String>();

    /**
     * Replaced in readMode$1PIDs by a table with one more row than listMode$1PID, where row 0 is
     * the header.
     */
    private String[][] vmode$1PIDs = new String[2][2];
    /**
     * Same shape as vmode$1PIDs: [n][0] holds the per-ECU decoded text and [n][1] the raw reply
     * for the PID in row n of vmode$1PIDs.
     */
    private String[][] vmode$1PIDValues;

    /**
     * Set by getMode$1Arr. Each entry holds an ECU address at [0] and a space-separated PID text
     * at [1], which decodeMode$1PIDSupportedResp extends. calculate$1PIDValue reads it to number
     * the ECUs in its output.
     */
    private List<String[]> myECUList = null;
    Context context = null;
    vstorage vstg = null;
    private AppSession appSession;
    private Utilities utilities;
    private MCrypt mcrypt;

    /**
     * Mode of the current readMode$PIDs run as two hex digits. decodeMode$PIDSupportedResp and the
     * value pass branch on it, so it must be set before they run.
     */
    String $mode = "00";

    public readPIDSupported(Context context){
        this.context = context;
        vstg = new vstorage(context);
        //initialize mcrypt
        mcrypt=new MCrypt();

    }

    /*
    Sends the PID scanning commands to MAIN ECU
     */
    private String read$piddata(String mode, String pid) {
            // The request text depends on the mode. Modes 03 and 04 send the mode alone and ignore
            // pid. Mode 02 sends the PID followed by " 00". Any other mode sends a space and then
            // the PID. For example, ("09","00") sends "09 00" and ("02","0C") sends "020C 00".
            String opid = "";
            String str = null;
        if (mode.equals("03") || mode.equals("04")) {
            //no PID for these modes
        } else if (mode.equals("02")) {
            opid = pid + " 00";
        } else {
            opid = " " + pid;
        }
            // A reply is read only when the send reports success; otherwise str stays null and
            // callers must handle a null result. The same opid text goes to the reader, and the
            // reply is taken as the first dt.length bytes of its buffer.
            if (BtOBDService.sendOBDMessage(mode + opid) == true) {
                btDataRec dt = BtOBDService.diagOBDIOreadOBD(opid);
                String st = new String(dt.buffer, 0, dt.length);
                storeToFile(mode + opid + " :" + '\r' + ">" + st);
                str = st;
            }
        return str;
    }

    /*
    Removes the carriage return and '>' prompt characters from the given string
     */
    public String removeCR(String arg) {
        // Copies every byte except '\r' and '>' into a fixed 1000-byte buffer, so the input must
        // keep no more than 1000 bytes after filtering. A null input gives null, and "41 00\r>"
        // gives "41 00".
        String outs = null;
        byte[] inb = null;
        byte[] ob = new byte[1000];
        int i, outp;

        int ilen = 0;

        if (arg != null) {

            inb = arg.getBytes();
            ilen = arg.length();
            outp = 0;
            for(i = 0; i < ilen; i++) {
                if (inb[i] == '\r' || inb[i] == '>') continue;
                ob[outp] = inb[i];
                outp++;
            }
            outs = new String(ob,0,outp);
        }
        return outs;
    }


    /*
    Decodes the supported PID bitmaps stored in arg and adds the PIDs to listPID
     */
    private void decodeMode$PIDSupportedResp(String arg, int index, int mode) {
        int i, j, k, inp, st;
        String st1 = null;
        String inputs = null;
        String[] stra= null;
        String[][] oValues = null;

        // The reply is split on '\r' and needs at least two pieces, so a null or single-piece
        // reply adds no rows. Mode 03 and 04 replies each become one row with PID "00". Every
        // other mode is read as PID-support bitmaps.
        if (arg != null) {
            stra = arg.split("\r");
        }
        // The four accumulators collect bitmap bytes A to D. Each parsed line is ORed in, so a PID
        // reported by any ECU that answered is kept. They restart at zero on every call, so each
        // base is decoded on its own.
        int mode1_a = 0;
        int mode1_b = 0;
        int mode1_c=0;
        int mode1_d=0;
        if ((stra != null) && (stra.length > 1)) {
            if ($mode.equals("03")){
                inputs = process$Mode3Data(arg);
                // For mode 03 the whole reply goes to process$Mode3Data, and its joined fault
                // codes become the value of a single row. The index and mode arguments play no
                // part here.
                oValues = new String[][]{{"", "", ""}};
                oValues[0][0] = "00";
                oValues[0][1] = "Fault Codes";
                oValues[0][2] = inputs;
                listPID.add(oValues);
            } else {
                if ($mode.equals("04")){
                    oValues = new String[][]{{"", "", ""}};
                    oValues[0][0] = "00";
                    oValues[0][1] = "Result";
                    // Mode 04 keeps only the first reply piece as its result text.
                    oValues[0][2] = stra[0];
                    listPID.add(oValues);
                } else {
                    // Lines are read until the first one of four or fewer characters, which ends
                    // the loop even if longer lines follow. Only lines longer than 16 characters
                    // are parsed.
                    for (i = 0; i < stra.length && stra[i].length() > 4; i++) {
                        st1 = stra[i];
                        if (st1.length() > 16) {
                            st1 = removeCR(st1).trim();
                            String[] newArray = st1.split(" ");
                            String $service = newArray[0];
                            // A line whose first token is 7F is skipped and adds no bits.
                            if (!$service.equals("7F")) {
                                // By default the bitmap bytes start at token 2, after the reply's
                                // mode and PID tokens. For example, "46 00 BE 1F A8 13" gives BE
                                // 1F A8 13.
                                int $indx = 2;
                                // For mode 02 the bytes start three tokens after the "42" token,
                                // which skips the PID and the frame number. "42 00 00 BE 1F A8 13"
                                // gives index 3. If no "42" appears, the default index 2 stays.
                                if ($mode.equals("02")) {
                                    int imode2;
                                    for (imode2 = 0; imode2 < newArray.length && !newArray[imode2].equals("42"); imode2++) {}
                                    if (imode2 < newArray.length) {
                                        $indx = imode2 + 3;
                                    }
                                }
                                // Mode 09 is recognised from the int argument, not from $mode. The
                                // bytes start two tokens after "49" when OBD_PROTO is A6, A8, AB
                                // or AC, and three tokens after it otherwise. Without a "49" the
                                // default index 2 is used.
                                if (mode==9){
                                    int imode9;
                                    for (imode9 = 0; imode9 < newArray.length && !newArray[imode9].equals("49"); imode9++) {}
                                    if (imode9 < newArray.length) {
                                        if (BtOBDService.OBD_PROTO.equals("A6") || BtOBDService.OBD_PROTO.equals("A8") || BtOBDService.OBD_PROTO.equals("AB") || BtOBDService.OBD_PROTO.equals("AC")) {
                                            $indx = imode9 + 2;
                                        } else {
                                            $indx = imode9 + 3;
                                        }
                                    }
                                }
                                //combine the bitmaps of all responding ECUs
                                int mode1_aint = Integer.parseInt(newArray[$indx].trim(), 16);
                                // Four hex tokens must follow $indx. Fewer tokens throw an index
                                // exception, and a non-hex token throws NumberFormatException,
                                // which ends the whole run.
                                int mode1_bint = Integer.parseInt(newArray[$indx+1].trim(), 16);
                                int mode1_cint = Integer.parseInt(newArray[$indx+2].trim(), 16);
                                int mode1_dint = Integer.parseInt(newArray[$indx+3].trim(), 16);
                                mode1_a= mode1_a | mode1_aint;
                                mode1_b= mode1_b | mode1_bint;
                                mode1_c= mode1_c | mode1_cint;
                                mode1_d= mode1_d | mode1_dint;
                            }
                        }
                    }
                    // Bytes are read in order A to D and bits from the MSB, so the PID number is
                    // index*32 + j*8 + k + 1. For example, with index 0 and A = 0xBE (1011 1110)
                    // the set bits are k = 0, 2, 3, 4, 5, 6, giving PIDs 1, 3, 4, 5, 6 and 7. With
                    // index 1, the MSB of A is PID 33 (0x21).
                    int [] inputArray = {mode1_a, mode1_b, mode1_c, mode1_d};
                    if (stra != null) {
                        for (j = 0; j < inputArray.length; j++) {
                            inp = inputArray[j];
                            if (inp != 0) {
                                st = 128;  //start value for bit extract, MSB first
                                for (k = 0; k < 8; k++) {
                                    if ((inp & st) == st) {
                                        //check if the PID already exists in listPID
                                        int apid = index * 32 + j * 8 + k + 1;
                                        boolean apidExist=false;
                                        // The duplicate check parses each existing row's PID as
                                        // hex and compares it with the new number, starting after
                                        // the header. A PID reported again is therefore added
                                        // once, but every stored PID text must parse as hex.
                                        for (i=1; i < listPID.size();i++) {
                                            String[][] arr1 = listPID.get(i);
                                            int hexAsInt = Integer.valueOf(arr1[0][0], 16);
                                            if (apid == hexAsInt) {
                                                apidExist = true;
                                                break;
                                            }

                                        }

                                        if (!apidExist){
                                            //add the description of the PID if it is known
                                            if ($modearr != null){
                                                // With a table, only PIDs found in it get a row.
                                                // That row carries the table's own hex text and
                                                // description with an empty value, and PIDs missing
                                                // from the table are dropped.
                                                for (int ixp = 1; ixp <$modearr.length;ixp++) {
                                                    if (apid == Integer.valueOf($modearr[ixp][0], 16)) {
                                                        oValues = new String[][]{{"", "", ""}};
                                                        oValues[0][0] = $modearr[ixp][0];
                                                        oValues[0][1] = $modearr[ixp][1];
                                                        oValues[0][2] = "";
                                                        listPID.add(oValues);
                                                        break;
                                                    }
                                                }
                                            }else{
                                                oValues = new String[][]{{"", "", ""}};
                                                // Without a table the PID is written by
                                                // Integer.toHexString, in lowercase and without
                                                // padding. PID 1 becomes "1" and PID 33 becomes
                                                // "21". Later duplicate checks still match because
                                                // they parse the text back as hex.
                                                oValues[0][0] = Integer.toHexString(apid);
                                                oValues[0][1] = "TBD";
                                                oValues[0][2] = "TBD";
                                                listPID.add(oValues);
                                                //without a description table every new PID of a byte is added
                                            }
                                        }
                                    }
                                    // Shifting the mask right each step pairs mask 128 >> k with
                                    // bit position k.
                                    st = st >> 1;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /*
    Reads the supported PIDs of the given mode and their values
     */
    public List<String[][]> readMode$PIDs(int $usmode){
        // Both tables are reset on each call, so the result holds only this run's rows. Codes 2,
        // 3, 4, 5, 6, 9 and 10 each set $mode and the bases. Modes 3, 4, 5, 9 and 2 also set a
        // description table. Any other value leaves $mode and mode$PIDCmds as the previous call
        // left them.
        $modearr = null;
        listPID = new ArrayList<String[][]>();
        String[][] oValues = new String[][]{{"PID","Description", "Value"}};
        listPID.add(oValues);
        if ($usmode==6) {
            $mode = "06";
            //headers off
            BtOBDService.sendATCommandStatic("H0");delay(5);
            BtOBDService.sendATCommandStatic("H0");
            // Mode 06 keeps $modearr null, so each supported PID gets a "TBD" row.
            mode$PIDCmds = new String[] {"00", "20", "40", "60", "80", "A0"};
        } else if ($usmode==5) {
            $mode = "05";
            $modearr = $Mode5;
            // Mode 05 sends a single request whose PID text is "0100", which read$piddata turns
            // into "05 0100".
            mode$PIDCmds = new String[] {"0100"};
        } else if ($usmode==4) {
            $mode = "04";
            //headers off
            BtOBDService.sendATCommandStatic("H0");delay(5);
            BtOBDService.sendATCommandStatic("H0");
            $modearr = $Mode4;
            mode$PIDCmds = new String[] {"00"};
        } else if ($usmode==3){
            $mode = "03";
            //headers off
            BtOBDService.sendATCommandStatic("H0");delay(5);
            BtOBDService.sendATCommandStatic("H0");
            $modearr = $Mode3;
            mode$PIDCmds = new String[] {"00"};
        } else if ($usmode==9){
            $mode = "09";
            $modearr = $Mode9;
            //headers on
            BtOBDService.sendATCommandStatic("H1");delay(5);
            BtOBDService.sendATCommandStatic("H1");
            mode$PIDCmds = new String[] {"00"};
        } else if ($usmode==2){
            $mode = "02";
            // Mode 02 looks up its descriptions in the $Mode1 table.
            $modearr = $Mode1;
            //headers off
            BtOBDService.sendATCommandStatic("H0");delay(5);
            BtOBDService.sendATCommandStatic("H0");
            mode$PIDCmds = new String[] {"00", "20", "40", "60", "80", "A0"};
        } else if ($usmode==10){
            $mode = "0A";
            // Mode 0A has no description table, so its rows get "TBD" as in mode 06.
            mode$PIDCmds = new String[] {"00"};
        }
        storeToFile("START get $"+ $mode + " supported PIDs");
        // Bases are sent in order, and the position i is passed as the bitmap index, so the base
        // at position 2 ("40") yields PIDs from 0x41. A reply containing ERROR, UNABLE, SEARCHING
        // or DATA (which also matches NO DATA) is skipped. A null reply is still passed on, and it
        // adds nothing.
        for (int i = 0; i < mode$PIDCmds.length; i++) {
            //send cmd
                String respP = read$piddata($mode, mode$PIDCmds[i]);
                if (respP != null) {
                    if (respP.toUpperCase().contains("ERROR")
                            || respP.toUpperCase().contains("UNABLE")
                            || respP.toUpperCase().contains("SEARCHING")
                            || respP.toUpperCase().contains("DATA"))
                        continue;
                }
                decodeMode$PIDSupportedResp(respP, i, $usmode);
        }
        storeToFile("START get $"+ $mode + " supported PID values");
        // The second pass fills values. Rows with PID "00" are left as they are. Modes 01 and 02
        // get decoded text. Modes 03, 04 and 06 end the pass, so the values set during decoding
        // stay. Modes 05, 09 and 0A store the raw reply, which is null when the send fails.
        for (int i =1; i < listPID.size(); i++) {
            String[][] arr1 = listPID.get(i);
            if (arr1[0][0]!=null && !arr1[0][0].equals("00")) {
                if ($mode.equals("01") || $mode.equals("02")) {
                    arr1[0][2] = calculatePIDValue($mode, arr1[0][0]);
                } else if ($mode.equals("06") || $mode.equals("03") ||$mode.equals("04")) {
                    break;
                } else {
                    arr1[0][2] = read$piddata($mode, arr1[0][0]);
                }
            }
            listPID.set(i, arr1);
            // A 5 ms pause follows every row, including the rows that were skipped.
            delay(5);
        }
        storeToFile("END get $"+ $mode + "\r\r");
        return listPID;
    }

    /**
     * Delay thread execution for the given parameter milliseconds
     * @param delaytime - Time to delay in milli seconds
     */
    public void delay(int delaytime) {
        try {
            // An interrupt ends the sleep early and is only printed. Throwing the exception clears
            // the thread's interrupt status, so callers cannot see that it happened.
            TimeUnit.MILLISECONDS.sleep(delaytime);
        } catch (InterruptedException e) {
            //handle exception
            e.printStackTrace();
        }
    }

    String calculatePIDValue(String mode, String pid){
        // Sends one request through read$piddata and decodes each reply line longer than 10
        // characters, then joins the texts. A null reply, or one containing ERROR, DATA or UNABLE,
        // returns "".
        String respP = read$piddata(mode, pid);
        String resultValue="";
        if (pid != null && respP != null
                && !respP.toUpperCase().contains("ERROR")
                && !respP.toUpperCase().contains("DATA")
                && !respP.toUpperCase().contains("UNABLE")) {
            String[] strArr = respP.split("\r");
            // A is the first byte, B second, etc.
            // D is the fourth byte like A, B and C.
            int fint=299,aint=0,bint=0,cint=0,dint=0;
            int aval=0;
            String textValue=null;
            for(int i=0; i < strArr.length; i++) {
                String ff = "";
                if (strArr[i].length() > 10) {
                    String line = strArr[i].trim();
                    String[] newArray = line.split(" ");
                    if (newArray[0] != null && !newArray[0].equals("7F")) {
                        int ilen = newArray.length;
                        // For mode 02 the PID is the token after "42", and the data bytes start
                        // two tokens further on, past the frame number. For example, "42 0C 00 1A
                        // F8" gives fint 0x0C = 12, A = 0x1A = 26 and B = 0xF8 = 248. For any
                        // other mode, fint is the first token of the line.
                        int $indx = 0;
                        if (mode.equals("02")){
                            int imode2;
                            for (imode2 = 0; imode2 < ilen && !newArray[imode2].equals("42"); imode2++) {}
                            $indx = imode2 + 1;
                        }
                        if (ilen > $indx) {
                            //Get the First byte
                            fint = Integer.parseInt(newArray[$indx].trim(), 16);
                        }
                        if (ilen > (2 + $indx)) {
                            aint = Integer.parseInt(newArray[2 + $indx].trim(), 16);
                        }
                        if (ilen > (3 + $indx)) {
                            bint = Integer.parseInt(newArray[3 + $indx].trim(), 16);
                        }
                        if (ilen > (4 + $indx)) {
                            cint = Integer.parseInt(newArray[4 + $indx].trim(), 16);
                        }
                        if (ilen > (5 + $indx)) {
                            dint = Integer.parseInt(newArray[5 + $indx].trim(), 16);
                        }
                        aval = aint;
                    } else {
                        // A line starting with 7F sets fint to 231. No case matches 231, so the
                        // raw line is shown.
                        fint = 231;
                    }

                    // A fint of 127 skips the switch, so an empty text is joined for that line.
                    if (fint != 127) {
                        switch (fint){
                            case 0: break;
                            case 1: {
//                    The first byte (A) contains two pieces of information.
//                    Bit A7 (the eighth bit of A) is used to determine whether or not the MIL ("Check Engine"
//                    idicator) is illuminated.  Bits A6 through A0 (bits 6-0) represent the number of diagnostic
//                    trouble codes currently flagged in the ECU.
                                int dtcCount;
                                // A = 0x83 (131) has the top bit set and gives "MIL ON, #DTC = 3".
                                // A = 0x02 gives "MIL OFF, #DTC = 2".
                                if ((aint & 0x80) == 0x80) {   //0x80 = 1000 0000
                                    dtcCount = aval - 128;
                                    textValue = "MIL ON, ";
                                } else{
                                    textValue = "MIL OFF, ";
                                    dtcCount = aval;
                                }
                                ff = textValue+"#DTC = "+String.valueOf(dtcCount);
                                break;
                            }
                            case 2: {
                                String[]newStr= new String[newArray.length];
                                // For mode 02 the copy drops the token at position 1 when it
                                // equals "02". The later tokens shift left and the last slot is
                                // left null. procMode3 then receives that array, and a result
                                // containing ERROR is replaced by a single space.
                                if (mode.equals("02")){
                                    //copy the response without the "02" frame byte
                                    for(int j=0, k=0; j < newArray.length; j++) {
                                        if(j==1 && newArray[j].equals("02"))
                                            j++;
                                        newStr[k++] = newArray[j];
                                    }
                                    newArray = newStr;
                                }
                                ff = BtOBDService.procMode3(newArray);
                                if (ff!=null){
                                    if (ff.toUpperCase().contains("ERROR"))
                                        ff=" ";
                                }
                                break;
                            }
                            case 3:
                                // 1 Open loop due to insufficient engine temperature
                                // 2 Closed loop, using oxygen sensor feedback to determine fuel mix
                                // 4 Open loop due to engine load OR fuel cut due to deceleration
                                // 8 Open loop due to system failure
                                // 16 Closed loop, using at least one oxygen sensor but there is a fault in the feedback system
                                if (aint == 1) {
                                    textValue="Open loop due to insufficient engine temperature";
                                }else if (aint == 2) {
                                    textValue="Closed loop, using oxygen sensor feedback to determine fuel mix";
                                }else if (aint == 4) {
                                    textValue="Open loop due to engine load OR fuel cut due to deceleration";
                                }else if (aint == 8) {
                                    textValue="Open loop due to system failure";
                                }else if (aint == 16) {
                                    textValue="Closed loop, using at least one oxygen sensor but there is a fault in the feedback system";
                                }
                                ff = textValue;
                                break;
                            case 4:
                                // A*100/255 "%"
                                ff = String.valueOf((aint * 100) / 255);
                                break;
                            case 5:
                                // A-40 "degree C", shown in F
                                ff = String.valueOf(((int)((aint - 40)*1.8))+32)+ " F";
                                break;
                            case 6:
                            case 7:
                            case 8:
                            case 9:
                                // (A-128) * 100/128 "%"
                                ff = String.valueOf((aint - 128) * 100 / 128);
                                break;
                            case 10:
                                // A*3 "kPa"
                                ff = String.valueOf((aint * 3)) + " kPa";
                                break;
                            case 11:
                                // A "kPa"
                                ff = String.valueOf(aint) + " kPa";
                                break;
                            case 12:
                                // ((A*256)+B) / 4    "RPM"
                                ff = String.valueOf((aint * 256 + bint) / 4);
                                break;
                            case 13:
                                // (A*5)/8
                                ff = String.valueOf(((aint * 5) / 8)) + " miles/h";
                                break;
                            case 14:
                                // (A-128)/2
                                ff = String.valueOf((aint - 128) / 2);
                                break;
                            case 15:
                                // (A-40) "degree C", shown in F
                                ff = String.valueOf((int)(((aint - 40) * 1.8)+32.0))+ "F";
                                break;
                            case 16:
                                // ((A*256)+B) / 100  [g/s]
                                ff = String.valueOf((float)(((aint * 256) + bint) / 100f)) + " grams/sec";
                                break;
                            case 17:
                                // A*100/255
                                ff = String.valueOf((aint * 100) / 255) + " %" ;
                                break;
                            case 18:
                                //A==0x01 Upstream
                                //A==0x02 Downstream of catalytic converter
                                //A==0x04 From the outside atmosphere or off
                                //A==0x08 Pump commanded on for diagnostics
                                if (aint==0x01)
                                    ff = "Upstream";
                                else if (aint == 0x02)
                                    ff = "Downstream of catalytic converter";
                                else if (aint == 0x04)
                                    ff="From the outside atmosphere or off";
                                else if (aint == 0x08)
                                    ff="Pump commanded on for diagnostics";

                                else
                                    ff = "Invalid Data: "+aval;
                                break;
                            case 19:
                                //A0 0000 0001 Bank 1, Sensor 1
                                //A0 0000 0010 Bank 1, Sensor 2
                                //A0 0000 0100 Bank 1, Sensor 3
                                //A0 0000 1000 Bank 1, Sensor 4
                                //A0 0001 0000 Bank 2, Sensor 1
                                //A0 0010 0000 Bank 2, Sensor 2
                                //A0 0100 0000 Bank 2, Sensor 3
                                //A0 1000 0000 Bank 2, Sensor 4
                                ff = "";
                                // Each set bit of A appends one bank and sensor label, lowest bit
                                // first. A = 0x03 gives "B1 OS1 B1 OS2". If bit 0 is clear, the
                                // text starts with a space.
                                if ((aint & 0x1)==0x1)
                                    ff = "B1 OS1";
                                if ((aint & 0x2)==0x2)
                                    ff = ff+" B1 OS2";
                                if ((aint & 0x4)==0x4)
                                    ff = ff+" B1 OS3";
                                if ((aint & 0x8)==0x8)
                                    ff = ff+" B1 OS4";
                                if ((aint & 0x10)==0x10)
                                    ff = ff+" B2 OS1";
                                if ((aint & 0x20)==0x20)
                                    ff = ff+" B2 OS2";
                                if ((aint & 0x40)==0x40)
                                    ff = ff+" B2 OS3";
                                if ((aint & 0x80)==0x80)
                                    ff = ff+" B2 OS4";
                                break;
                            case 20:
                            case 21:
                            case 22:
                            case 23:
                            case 24:
                            case 25:
                            case 26:
                            // The voltage keeps its fraction, and the trim uses int arithmetic
                            // first, so B=0x80 gives 100 - 100 = 0.0.
                            case 27: {
                                //O2SENSOR
                                float an = aint / 200f;
                                float bn = bint * 100 / 128 - 100.0F;
                                ff = "O2S: "+String.valueOf(an) + " SFT: " + String.valueOf(bn);
                                break;
                            }
                            case 28:
                                ff = "Reserved";
                                // Values 14 to 16, 22, 27 and 34 to 250 give "Reserved", and 0 or
                                // 251 to 255 give "Not available for assignment".
                                if (aint==1)
                                    ff="OBD-II as defined by the CARB";
                                else if (aint==2)
                                    ff="OBD as defined by the EPA";
                                else if (aint==3)
                                    ff="OBD and OBD-II";
                                else if (aint==4)
                                    ff="OBD-I";
                                else if (aint==5)
                                    ff="Not OBD compliant";
                                else if (aint==6)
                                    ff="EOBD (Europe)";
                                else if (aint==7)
                                    ff="EOBD and OBD-I";
                                else if (aint==8)
                                    ff="EOBD and OBD";
                                else if (aint==9)
                                    ff="EOBD, OBD and OBD II";
                                else if (aint==10)
                                    ff="JOBD (Japan)";
                                else if (aint==11)
                                    ff="JOBD and OBD II";
                                else if (aint==12)
                                    ff="JOBD and EOBD";
                                else if (aint==13)
                                    ff="JOBD, EOBD, and OBD II";
                                else if (aint==14)
                                    ff="Reserved";
                                else if (aint==15)
                                    ff="Reserved";
                                else if (aint==16)
                                    ff="Reserved";
                                else if (aint==17)
                                    ff="Engine Manufacturer Diagnostics(EMD)";
                                else if (aint==18)
                                    ff="Engine Manufacturer Diagnostics Enhanced(EMD+)";
                                else if (aint==19)
                                    ff="Heavy Duty On-Board Diagnostics (Child/Partial) (HD OBD-C)";
                                else if (aint==20)
                                    ff="Heavy Duty On-Board Diagnostics (HD OBD)";
                                else if (aint==21)
                                    ff="World Wide Harmonized OBD (WWH OBD)";
                                else if (aint==22)
                                    ff="Reserved";
                                else if (aint==23)
                                    ff="Heavy Duty Euro OBD Stage I without NOx control(HD EOBD-I)";
                                else if (aint==24)
                                    ff="Heavy Duty Euro OBD Stage I with NOx control(HD EOBD-I N)";
                                else if (aint==25)
                                    ff="Heavy Duty Euro OBD Stage II without NOx control(HD EOBD-II)";
                                else if (aint==26)
                                    ff="Heavy Duty Euro OBD Stage II with NOx control(HD EOBD-II N)";
                                else if (aint==27)
                                    ff="Reserved";
                                else if (aint==28)
                                    ff="Brazil OBD Phase 1 (OBDBr-1)";
                                else if (aint==29)
                                    ff="Brazil OBD Phase 2 (OBDBr-2)";
                                else if (aint==30)
                                    ff="Korean OBD (KOBD)";
                                else if (aint==31)
                                    ff="India OBD I (IOBD I)";
                                else if (aint==32)
                                    ff="India OBD II (IOBD II)";
                                else if (aint==33)
                                    ff="Heavy Duty Euro OBD Stage VI (HD EOBD-IV)";
                                else if (aint>=34 && aint<=250)
                                    ff="Reserved";
                                else
                                    ff="Not available for assignment";
                                break;
                            case 29:

                                ff = "";
                                if ((aint & 0x1)==0x1)
                                    ff = "B1 OS1";
                                if ((aint & 0x2)==0x2)
                                    ff = ff+" B1 OS2";
                                if ((aint & 0x4)==0x4)
                                    ff = ff+" B1 OS3";
                                if ((aint & 0x8)==0x8)
                                    ff = ff+" B1 OS4";
                                if ((aint & 0x10)==0x10)
                                    ff = ff+" B2 OS1";
                                if ((aint & 0x20)==0x20)
                                    ff = ff+" B2 OS2";
                                if ((aint & 0x40)==0x40)
                                    ff = ff+" B2 OS3";
                                if ((aint & 0x80)==0x80)
                                    ff = ff+" B2 OS4";
                                break;
                            case 31:
                                // A*256 + B "seconds"
                                ff = String.valueOf((aint * 256) + bint) + " Seconds";
                                break;
                            case 30:
                                if ((aint & 0x1)==0x1)
                                    ff = "PTO Active";
                                else
                                    ff = "PTO Not Active";
                                break;
                            case 33:
                                // ((A*256)+B) * 0.62    "Miles"
                                ff = String.valueOf(((aint * 256) + bint) * 0.62) + " Miles";
                                break;
                            case 34:
                                // ((A*256)+B) * 0.079   "kPa"
                                ff = String.valueOf(((aint * 256) + bint) * 0.079) + " kPa";
                                break;
                            case 35:
                                // ((A*256)+B) * 10      "kPa"
                                ff = String.valueOf(((aint * 256) + bint) * 10) + " kPa";
                                break;
                            case 36:
                            case 37:
                            case 38:
                            case 39:
                            case 40:
                            case 41:
                            case 42:
                            case 43:
                                ff="Ratio = "+String.valueOf((aint * 256 + bint) * 0.0);//Equivalence Ratio
                                ff = ff + ", "+ String.valueOf((cint * 256 + dint)*0.0)+"volts";//Voltage
                                break;
                            case 44:
                                // (100*A)/255 "%"
                                ff = String.valueOf((aint * 100) / 255) + "%";
                                break;
                            case 45:
                                ff = String.valueOf((aint * 100 / 255) - 100)  + "%";
                                break;
                            case 46:
                                // (100/255) * A "%"
                                ff = String.valueOf((aint * 100 / 255)) + "%";
                                break;
                            case 47:
                                // (100/255) * A "%"
                                ff = String.valueOf((aint * 100) / 255) + "%";
                                break;
                            case 48:
                                // A
                                ff = String.valueOf(aint);
                                break;
                            case 49:
                                // ((A*256)+B) * 0.62    "miles"
                                ff = String.valueOf(((float) ((aint * 256) + bint)*0.62)) + " miles";
                                break;
                            case 50:
                                // (((A*256)+B) / 4    "Pa"
                                //Convert Decimal to twos complement: A carries the sign, B stays unsigned
                                aint= getTwosComplement(String.format("%8s", Integer.toBinaryString(aint)).replace(' ', '0'));
                                // Division by 4 is done in int before the cast to double. A = 0xFF
                                // and B = 0x00 give a signed A of -1, then -256 / 4 = -64, shown
                                // as "-64.0Pa".
                                ff = String.valueOf((double)((aint * 256 + bint) / 4)) + "Pa";
                                break;
                            case 51:
                                // A "kPa"
                                ff = String.valueOf(aint) + "kPa";
                                break;
                            case 52:
                            case 53:
                            case 54 :
                            case 55:
                            case 56:
                            case 57:
                            case 58:
                            case 59:
                                ff="Ratio = "+String.valueOf((aint * 256 + bint) * 0.0);// Fuel Air Equivalence Ratio
                                // dint / 256 is integer division, which is 0 for any single byte,
                                // so the current part is C - 128 as a double. C = 0x90 gives 16.0
                                // "mA".
                                ff = ff + ", "+String.valueOf(dint / 256 + cint - 128.0)+"mA";
                                break;
                            case 60:
                            case 61:
                            case 62:
                            case 63:
                                //A*256 + B / 10 - 40 "Degree C", shown in F
                                ff = String.valueOf((((aint * 256 + bint) / 10) - 40) * 1.8 + 32.0) + "F";
                                break;
                            case 66:
//                    (A*256)+B/1000 "V"
                                ff= String.valueOf((double)((aint*256+bint)/1000.0))+"V";
                                break;
                            case 67:
                                //(A*256)+B)*100/255 "%"
                                int $ivar1;

                                // Int math throughout: A = 0x01 and B = 0x00 give 25600 / 255 =
                                // 100 " %".
                                $ivar1= (aint*256+bint);
                                $ivar1= ($ivar1 * 100);
                                $ivar1= $ivar1 /255;
                                ff = Integer.toString($ivar1)+" %";
                                break;

                            case 64:
                            case 65:
                            case 68:
                            case 69:
                            case 79:
                            case 80:
                            case 82:
                            case 85:
                            case 86:
                            case 87:
                            case 88:
                            case 89:
                            case 90:
                            case 93:
                            case 94:
                            case 95:
                                // These PIDs leave ff empty, so nothing is shown for them.
                                break;
                            case 92:
                                //A-40 "deg C", shown in F
                                ff = String.valueOf(((aint-40)*1.8)+32.0)+"F";
                                break;
                            case 91:
                                // hybrid battery pack percentage
                                // (100/255) * A "%"
                                ff = String.valueOf((aint * 100) / 255) + "%";
                                break;
                            case 84:
                                // ((A*256)+B)-32767 "Pa"
                                ff = String.valueOf(((aint * 256) + bint - 32767)) + "Pa";
                                break;
                            case 83:
                                // (A*256)+B "kPa"
                                ff = String.valueOf(((aint * 256) + bint)) + "kPa";
                                break;
                            case 70:
                                // A-40 "deg C", shown in F
                                ff = String.valueOf(((aint-40)*1.8)+32.0)+"F";
                                break;
                            case 71:
                            case 72:
                            case 73:
                            case 74:
                            case 75:
                                // A*100/255 "%"
                                ff = String.valueOf((double)(aint*100/255)) + "%";
                                break;
                            case 76:
                                // A*100/255 "%"
                                ff = String.valueOf((double)(aint*100/255)) + "%";
                                break;
                            case 77:
//                    Run Time Since Engine Start
//                    (A*256)+B minutes
                                ff = String.valueOf((aint*256) + bint) + "minutes";
                                break;
                            case 78:
//                    Run Time With Check Engine Light On
//                    (A*256)+B minutes
                                ff = String.valueOf((aint*256) + bint) + "minutes";
                                break;
                            case 81:
                                // fuel type
                                if (aint==0)
                                    ff ="Not available";
                                else if (aint==1)
                                    ff ="Gasoline";
                                else if (aint==2)
                                    ff ="Methanol";
                                else if (aint==3)
                                    ff ="\tEthanol";
                                else if (aint==4)
                                    ff ="\tDiesel";
                                else if (aint==5)
                                    ff ="\tLPG";
                                else if (aint==6)
                                    ff ="\tCNG";
                                else if (aint==7)
                                    ff ="\tPropane";
                                else if (aint==8)
                                    ff ="\tElectric";
                                else if (aint==9)
                                    ff ="\tBifuel running Gasoline";
                                else if (aint==10)
                                    ff ="\tBifuel running Methanol";
                                else if (aint==11)
                                    ff ="\tBifuel running Ethanol";
                                else if (aint==12)
                                    ff ="\tBifuel running LPG";
                                else if (aint==13)
                                    ff ="\tBifuel running CNG";
                                else if (aint==14)
                                    ff ="\tBifuel running Propane";
                                else if (aint==15)
                                    ff ="\tBifuel running Electricity";
                                else if (aint==16)
                                    ff ="\tBifuel running electric and combustion engine";
                                else if (aint==17)
                                    ff ="\tHybrid gasoline";
                                else if (aint==18)
                                    ff ="\tHybrid Ethanol";
                                else if (aint==19)
                                    ff ="\tHybrid Diesel";
                                else if (aint==20)
                                    ff ="\tHybrid Electric";
                                else if (aint==21)
                                    ff ="\tHybrid running electric and combustion engine";
                                else if (aint==22)
                                    ff ="\tHybrid Regenerative";
                                else if (aint==23)
                                    ff ="\tBifuel running diesel";
                                else ff = "Invalid";
                                break;
                            case 157:
                            case 158:
                            case 159:
                            case 160:
                            case 161:
                            case 162:
                            case 163:
                            case 164:
                            case 165:
                            case 166:
                                // PIDs 157 to 166 show nothing.
                                break;
                            default:
                                //unknown PID: show the raw response line
                                ff = line;
                                break;
                        }
                    }

                    // A space goes between texts only once the text so far is longer than four
                    // characters. "1726" followed by "1730" becomes "17261730".
                    if (resultValue.length() > 4){
                        resultValue = resultValue + " ";
                    }
                    resultValue=resultValue+ff;
                }
            } //for LOOP ends
        }
        return resultValue;
    }

    String calculate$1PIDValue(String pid, int modedata, String arg, int ecuSize){
        // Works only when ecuSize is positive, pid and arg are non-null, and arg contains none of
        // ERROR, DATA, BUFFER or UNABLE; otherwise the result is "". Lines are read until the
        // first one of four or fewer characters.
        String[] stra= new String[ecuSize];
        String resultValue="";
        if ((ecuSize > 0) && (pid != null) && (arg != null)
                && !arg.toUpperCase().contains("ERROR") && !arg.toUpperCase().contains("DATA")
                && !arg.toUpperCase().contains("BUFFER") && !arg.toUpperCase().contains("UNABLE")) {
            stra = arg.trim().split("\r");
            String apidECUID = null;
            //Calculate for each ECU line and label the value with the ECU number
            for (int i = 0; i < stra.length && stra[i].length() > 4; i++) {
                String[] newArray = removeCR(stra[i]).split(" ");//remove ENTER, then split to array
                // Each line is decoded on its own, so every ECU's reply gives its own value.
                String ecuValue = calculate$1ECUValue(pid, modedata, newArray);
                // The ECU address is the first token on these protocols and the third token
                // otherwise. A line with fewer than three tokens keeps the address from the line before.
                if (BtOBDService.OBD_PROTO.equals("A6") || BtOBDService.OBD_PROTO.equals("A8") || BtOBDService.OBD_PROTO.equals("AB") || BtOBDService.OBD_PROTO.equals("AC")) {//CANHEADER specific
                    apidECUID = newArray[0];
                } else if (newArray.length > 2) {
                    apidECUID = newArray[2];
                }
                // ECUs are numbered by their position in myECUList plus one. A null value, or an
                // address not found in the first ecuSize entries, adds nothing. A value "181 F"
                // from the second listed ECU adds "ECU2 : 181 F\n\r". myECUList must hold at least
                // ecuSize entries.
                for (int j = 0; j < ecuSize && ecuValue != null; j++) {
                    if (myECUList.get(j)[0].equals(apidECUID)) {
                        resultValue = resultValue + "ECU" + Integer.toString(j + 1) + " : " + ecuValue + "\n\r";
                    }
                }
            }
        }
        return resultValue;
    }

    String calculate$1ECUValue(String pid, int modedata, String[] newArray) {
        int fint, aint, bint, cint, dint;
        // Data is found relative to the first "41" token: the PID is the next token, and bytes A
        // to D are the four after it. For "AA 03 41 05 7B", "41" is at position 2, so fint = 0x05,
        // A = 0x7B and B to D are 0, which gives "181 F".
        if (newArray != null && !newArray[0].equals("7F")) {
            int $indx;
            for ($indx = 0; $indx < newArray.length && !newArray[$indx].equals("41"); $indx++) {}
            // remaining counts the tokens from "41" on, and each byte is read only when its index
            // falls inside the line, otherwise it is 0. With no "41", remaining is 0 and fint is
            // set to 299, which reaches the default branch.
            int remaining = newArray.length - $indx;
            if (remaining > 0) {
                fint = Integer.parseInt(newArray[$indx + 1].trim(), 16);   //First Byte
            } else {
                fint = 299;
            }
            if (remaining > 2) {
                aint = Integer.parseInt(newArray[$indx + 2].trim(), 16);
            } else {
                aint = 0;
            }
            if (remaining > 3) {
                bint = Integer.parseInt(newArray[$indx + 3].trim(), 16);
            } else {
                bint = 0;
            }
            if (remaining > 4) {
                cint = Integer.parseInt(newArray[$indx + 4].trim(), 16);
            } else {
                cint = 0;
            }
            if (remaining > 5) {
                dint = Integer.parseInt(newArray[$indx + 5].trim(), 16);
            } else {
                dint = 0;
            }
        } else {
            // A line starting with 7F sets fint to 231. No case matches it, so the line comes back
            // as its tokens joined by spaces.
            fint = 231;
            aint = 0;
            bint = 0;
            cint = 0;
            dint = 0;
        }
        String ff;
        // The PIDs listed together below break out and return null, and so does fint 127.
        // calculate$1PIDValue adds no text for them.
        if (fint != 127) {
            switch (fint) {
                case 0:
                case 2:
                case 32:
                case 64:
                case 65:
                case 68:
                case 69:
                case 79:
                case 80:
                case 82:
                case 89:
                case 90:
                case 93:
                case 94:
                case 95:
                    break;
                case 1:
                    //Check for MIL
                    if ((aint & 0x80) == 0x80) {   //0x80 = 1000 0000
                        ff = "MIL ON, ";
                        return ff + "#DTC = " + String.valueOf(aint - 128);
                    }
                    ff = "MIL OFF, ";
                    return ff + "#DTC = " + String.valueOf(aint);
                case 3:
                    if (aint == 1) {
                        return "Open loop due to insufficient engine temperature";
                    }else if (aint == 2) {
                        return "Closed loop, using oxygen sensor feedback to determine fuel mix";
                    }else if (aint == 4) {
                        return "Open loop due to engine load OR fuel cut due to deceleration";
                    }else if (aint == 8) {
                        return "Open loop due to system failure";
                    }else if (aint == 16) {
                        return "Closed loop, using at least one oxygen sensor but there is a fault in the feedback system";
                    }else{
                        // Values not listed return null, so no text is added for that ECU.
                        return null;
                    }
                case 4:
                    return String.valueOf((aint * 100) / 255);
                case 5:
                    return String.valueOf(((int)((aint - 40)*1.8))+32)+ " F";
                case 6:
                case 7:
                case 8:
                case 9:
                    // Computed as A * 100 / 128 - 100 in int: A = 0x90 gives 112 - 100 = 12.
                    return String.valueOf(((aint * 100) / 128 - 100));
                case 10:
                    return String.valueOf((aint * 3)) + " kPa";
                case 11:
                    return String.valueOf(aint) + " kPa";
                case 12:
                    return String.valueOf(((aint * 256 + bint)/4));
                case 13:
                    return String.valueOf(((aint*5) / 8)) + " miles/h";
                case 14:
                    // A = 0x90 gives 72 - 64 = 8.
                    return String.valueOf((aint / 2) - 64);
                case 15:
                    return String.valueOf((int)(((aint - 40) * 1.8)+32.0))+ "F";
                case 16:
                    return String.valueOf((float)(((aint * 256) + bint) / 100f)) + " grams/sec";
                case 17:
                    return String.valueOf((aint * 100) / 255) + " %" ;
                case 18:
                    if (aint==0x01)
                        return "Upstream";
                    else if (aint == 0x02)
                        return "Downstream of catalytic converter";
                    else if (aint == 0x04)
                        return "From the outside atmosphere or off";
                    else if (aint == 0x08)
                        return "Pump commanded on for diagnostics";
                    else
                        return "Invalid Data: "+aint;
                case 19:
                case 29:
                    ff = "";
                    if ((aint & 0x1)==0x1)
                        ff = "B1 OS1";
                    if ((aint & 0x2)==0x2)
                        ff = ff+" B1 OS2";
                    if ((aint & 0x4)==0x4)
                        ff = ff+" B1 OS3";
                    if ((aint & 0x8)==0x8)
                        ff = ff+" B1 OS4";
                    if ((aint & 0x10)==0x10)
                        ff = ff+" B2 OS1";
                    if ((aint & 0x20)==0x20)
                        ff = ff+" B2 OS2";
                    if ((aint & 0x40)==0x40)
                        ff = ff+" B2 OS3";
                    if ((aint & 0x80)==0x80)
                        ff = ff+" B2 OS4";
                    return ff;
                case 20:
                case 21:
                case 22:
                case 23:
                case 24:
                case 25:
                case 26:
                case 27: {
                    //O2SENSOR
                    float an = aint / 200f;
                    float bn = bint * 100 / 128 - 100.0F;
                    return "O2S: "+String.valueOf(an) + " SFT: " + String.valueOf(bn);
                }
                case 28:
                    if (aint==1)
                        return "OBD-II as defined by the CARB";
                    else if (aint==2)
                        return "OBD as defined by the EPA";
                    else if (aint==3)
                        return "OBD and OBD-II";
                    else if (aint==4)
                        return "OBD-I";
                    else if (aint==5)
                        return "Not OBD compliant";
                    else if (aint==6)
                        return "EOBD (Europe)";
                    else if (aint==7)
                        return "EOBD and OBD-I";
                    else if (aint==8)
                        return "EOBD and OBD";
                    else if (aint==9)
                        return "EOBD, OBD and OBD II";
                    else if (aint==10)
                        return "JOBD (Japan)";
                    else if (aint==11)
                        return "JOBD and OBD II";
                    else if (aint==12)
                        return "JOBD and EOBD";
                    else if (aint==13)
                        return "JOBD, EOBD, and OBD II";
                    else if (aint==14)
                        return "Reserved";
                    else if (aint==15)
                        return "Reserved";
                    else if (aint==16)
                        return "Reserved";
                    else if (aint==17)
                        return "Engine Manufacturer Diagnostics(EMD)";
                    else if (aint==18)
                        return "Engine Manufacturer Diagnostics Enhanced(EMD+)";
                    else if (aint==19)
                        return "Heavy Duty On-Board Diagnostics (Child/Partial) (HD OBD-C)";
                    else if (aint==20)
                        return "Heavy Duty On-Board Diagnostics (HD OBD)";
                    else if (aint==21)
                        return "World Wide Harmonized OBD (WWH OBD)";
                    else if (aint==22)
                        return "Reserved";
                    else if (aint==23)
                        return "Heavy Duty Euro OBD Stage I without NOx control(HD EOBD-I)";
                    else if (aint==24)
                        return "Heavy Duty Euro OBD Stage I with NOx control(HD EOBD-I N)";
                    else if (aint==25)
                        return "Heavy Duty Euro OBD Stage II without NOx control(HD EOBD-II)";
                    else if (aint==26)
                        return "Heavy Duty Euro OBD Stage II with NOx control(HD EOBD-II N)";
                    else if (aint==27)
                        return "Reserved";
                    else if (aint==28)
                        return "Brazil OBD Phase 1 (OBDBr-1)";
                    else if (aint==29)
                        return "Brazil OBD Phase 2 (OBDBr-2)";
                    else if (aint==30)
                        return "Korean OBD (KOBD)";
                    else if (aint==31)
                        return "India OBD I (IOBD I)";
                    else if (aint==32)
                        return "India OBD II (IOBD II)";
                    else if (aint==33)
                        return "Heavy Duty Euro OBD Stage VI (HD EOBD-IV)";
                    else if (aint>=34 && aint<=250)
                        return "Reserved";
                    else
                        return "Not available for assignment";
                case 30:
                    if ((aint & 0x1)==0x1)
                        return "PTO Active";
                    else
                        return "PTO Not Active";
                case 31:
                    return String.valueOf((aint * 256) + bint) + " Seconds";
                case 33:
                    return String.valueOf(((aint * 256) + bint) * 0.62) + " Miles";
                case 34:
                    return String.valueOf(((aint * 256) + bint) * 0.079) + " kPa";
                case 35:
                    return String.valueOf(((aint * 256) + bint) * 10) + " kPa";
                case 36:
                case 37:
                case 38:
                case 39:
                case 40:
                case 41:
                case 42:
                case 43:
                    ff="Ratio = "+String.valueOf((aint * 256 + bint) * 0.0);//Equivalence Ratio
                    return ff + ", "+ String.valueOf((cint * 256 + dint)*0.0)+"volts";//Voltage
                case 44:
                    return String.valueOf((aint * 100) / 255) + "%";
                case 45:
                    return String.valueOf((aint * 100 / 255) - 100)  + "%";
                case 46:
                    return String.valueOf((aint * 100 / 255)) + "%";
                case 47:
                    return String.valueOf((aint * 100) / 255) + "%";
                case 48:
                    return String.valueOf(aint);
                case 49:
                    return String.valueOf(((float) ((aint * 256) + bint)*0.62)) + " miles";
                case 50:
                    //Convert Decimal to twos complement: A carries the sign, B stays unsigned
                    return String.valueOf((double)((getTwosComplement(String.format("%8s", Integer.toBinaryString(aint)).replace(' ', '0')) * 256
                            + bint) / 4)) + "Pa";
                case 51:
                    return String.valueOf(aint) + "kPa";
                case 52:
                case 53:
                case 54 :
                case 55:
                case 56:
                case 57:
                case 58:
                case 59:
                    ff="Ratio = "+String.valueOf((aint * 256 + bint) * 0.0);// Fuel Air Equivalence Ratio
                    return ff + ", "+String.valueOf(cint + dint / 256 - 128.0)+"mA";
                case 60:
                case 61:
                case 62:
                case 63:
                    return String.valueOf((((aint * 256 + bint)/10) - 40) *1.8 + 32.0) + "F";
                case 66:
                    return String.valueOf((double)((aint*256+bint)/1000.0))+"V";
                case 67:
                    return Integer.toString((aint * 256+bint)*100/255) + " %";
                case 70:
                    return String.valueOf((aint-40)*1.8+32.0)+ "F";
                case 71:
                case 72:
                case 73:
                case 74:
                case 75:
                    return String.valueOf((double)(aint*100/255)) + "%";
                case 76:
                    return String.valueOf((double)(aint*100/255)) + "%";
                case 77:
                    return String.valueOf((aint*256) + bint) + "minutes";
                case 78:
                    return String.valueOf((aint*256) + bint) + "minutes";
                case 81:
                    if (aint==0)
                        return "Not available";
                    else if (aint==1)
                        return "Gasoline";
                    else if (aint==2)
                        return "Methanol";
                    else if (aint==3)
                        return "\tEthanol";
                    else if (aint==4)
                        return "\tDiesel";
                    else if (aint==5)
                        return "\tLPG";
                    else if (aint==6)
                        return "\tCNG";
                    else if (aint==7)
                        return "\tPropane";
                    else if (aint==8)
                        return "\tElectric";
                    else if (aint==9)
                        return "\tBifuel running Gasoline";
                    else if (aint==10)
                        return "\tBifuel running Methanol";
                    else if (aint==11)
                        return "\tBifuel running Ethanol";
                    else if (aint==12)
                        return "\tBifuel running LPG";
                    else if (aint==13)
                        return "\tBifuel running CNG";
                    else if (aint==14)
                        return "\tBifuel running Propane";
                    else if (aint==15)
                        return "\tBifuel running Electricity";
                    else if (aint==16)
                        return "\tBifuel running electric and combustion engine";
                    else if (aint==17)
                        return "\tHybrid gasoline";
                    else if (aint==18)
                        return "\tHybrid Ethanol";
                    else if (aint==19)
                        return "\tHybrid Diesel";
                    else if (aint==20)
                        return "\tHybrid Electric";
                    else if (aint==21)
                        return "\tHybrid running electric and combustion engine";
                    else if (aint==22)
                        return "\tHybrid Regenerative";
                    else if (aint==23)
                        return "\tBifuel running diesel";
                    else return "Invalid";
                case 83:
                    return String.valueOf(((aint * 256) + bint)) + "kPa";
                case 84:
                    return String.valueOf(((aint * 256) + bint - 32767)) + "Pa";
                case 85:
                case 86:
                case 87:
                case 88: {
                    int intcc = bint * 0 - 100;
                    return "A =" + String.valueOf(aint * 0 - 100)+" B =" + String.valueOf(intcc);
                }
                case 91:
                    return String.valueOf((aint * 100) / 255) + "%";
                case 92:
                    return String.valueOf((aint-40)*1.8+32.0)+"F";
                case 157:
                case 158:
                case 159:
                case 160:
                case 161:
                case 162:
                case 163:
                case 164:
                case 165:
                case 166:
                    break;
                default:
                    // Unknown PIDs return all of the line's tokens joined by single spaces.
                    return TextUtils.join(" ", newArray);
            }
        }
        return null;
    }


    public static String diagprocMode3(String[] arg) {
        // Turns a mode 03 token array into trouble codes joined with no separator, and returns "NO
        // ERROR" when none remain. Byte pairs containing a 00 byte are skipped, as are codes that
        // decode to "P0000".
        String retvalue = null;
        String dtc;
        String [] stra = new String[2];
        int ilen;
        int k, idtcnt, ix;

        ix = 2;
        ilen = arg.length;
        // When OBD_PROTO is A6, A7 or A8 in any case, token 1 is a code count and pairs start at
        // token 3. ilen counts down by 2 while ix moves up by 2, so pairs are read while ilen > 3:
        // a 7-token array reads pairs 3-4 and 5-6. The inner loop takes every pair on its first
        // pass, and a count of 0 reads none.
        if (BtOBDService.OBD_PROTO.equalsIgnoreCase("A6") || BtOBDService.OBD_PROTO.equalsIgnoreCase("A7") || BtOBDService.OBD_PROTO.equalsIgnoreCase("A8")) {
            idtcnt = Integer.parseInt(arg[1], 16);
            ix = 3;
            for (k = 0; k < idtcnt; k++) {
                for(; ilen > 3 ; ilen -= 2) {
                    stra[0] = arg[ix++];
                    stra[1] = arg[ix++];
                    if (stra[0].equals("00") || stra[1].equals("00"))
                        dtc = null;
                    else
                        dtc = BtOBDService.processDTC(stra);
                    if (dtc != null && !dtc.equalsIgnoreCase("P0000")) {
                        if (retvalue == null)
                            retvalue = dtc;
                        else
                            retvalue = retvalue + dtc;
                    }
                }
            }
        }
        else {
            // Other protocols start at token 2. A "43" or "42" token where a first byte is
            // expected is skipped, which takes one more token. The loop also stops at a null
            // token.
            for(; ilen > 3 && arg[ix] != null; ilen -= 2) {
                stra[0] = arg[ix++];
                if (stra[0].equals("43") || stra[0].equals("42")) stra[0] = arg[ix++];
                stra[1] = arg[ix++];
                if (stra[0].equals("00") || stra[1].equals("00")) dtc = null;
                else dtc = BtOBDService.processDTC(stra);
                if (dtc != null && !dtc.equalsIgnoreCase("P0000")) {
                    if (retvalue == null)
                        retvalue = dtc;
                    else
                        retvalue = retvalue + dtc;
                }
            }
        }
        if (retvalue == null) retvalue = "NO ERROR";
        return retvalue;
    }
    public static int getTwosComplement(String binary) {
        // The first character decides the sign. "10000000" inverts to "01111111" = 127, and adding
        // 1 gives -128, while "01111111" parses directly to 127. Any width works, so callers pad
        // to 8 bits first.
        if (binary.charAt(0) == '1') {
            return -1 * ((Integer.parseInt(invertDigits(binary), 2)) + 1);
        } else {
            return Integer.parseInt(binary, 2);
        }
    }

    public static String invertDigits(String binary) {
        // The space is a placeholder so swapped digits are not swapped back: "1010" becomes "1 1
        // ", then "0 0 ", then "0101".
        return binary.replace("0"," ").replace("1", "0").replace(" ", "1");
    }

    /*
     * Collects the fault codes of a mode 03 response
     */
    private String process$Mode3Data(String arg) {
        int i;
        String[] stra= null;
        String fcrec = null;
        // fcr has room for one entry per reply line.
        String[] fcr = new String[arg == null ? 0 : arg.split("\r").length];
        int idx = 0;

        if (arg != null) {
            stra = arg.split("\r");
        }
        if ((stra != null) && (stra.length > 1)) {
            for (i=0; i<stra.length; i++) {
                fcrec = removeCR(stra[i]);
                if (fcrec != null) {
                    // Lines of three or fewer characters after removeCR are skipped. A line
                    // starting with 7F adds "NOT AVAILABLE", other lines go through procMode3, and
                    // null or ERROR results are dropped.
                    if (fcrec.length() > 3) {
                        String[] codes = fcrec.trim().split(" ");
                        if(codes[0].equals("7F")) {
                            fcrec = "NOT AVAILABLE";
                        } else
                            fcrec = BtOBDService.procMode3(codes);
                        if (fcrec == null || fcrec.toUpperCase().contains("ERROR")) continue;
                        fcr[idx] = fcrec;
                        idx++;
                    }
                }
            }
        }
        // Entries are joined in line order with no separator, and no usable line gives "".
        fcrec = "";
        for (i=0; i < idx; i++)
            if (fcr[i] != null) fcrec = fcrec+fcr[i];
        return fcrec;
    }

    /** Reads the $Mode1 PIDs of the given ECUs, uploads them and returns them as list lines
     */
    public ArrayList getMode$1Arr(int apid, List<String[]> listECU){
        // The returned list holds text lines: first one "ECU :;address;pids" line per ECU, then
        // "PID;Description;Value" rows beginning with the header row. A null or empty ECU list
        // returns an empty list and sends nothing.
        ArrayList $Mode1Arr = new ArrayList();
        this.myECUList = listECU;
        if (listECU != null){
            if (listECU.size()>0) {
                try {
                    JSONArray ecuArray = new JSONArray();
                    JSONObject rootObject = new JSONObject();
                    // readMode$1PIDs must run before the ECU lines are built. It appends each
                    // ECU's supported PIDs to that ECU's [1] text and fills vmode$1PIDValues,
                    // which the PID loop reads.
                    String [][]str =  readMode$1PIDs(apid, this.myECUList);
                    storeToFile("START Mode$"+Integer.toString(apid)+" PIDlist");
                    for (int inxx = 0; inxx < this.myECUList.size(); inxx++) {
                        String inputline = "ECU :;" + this.myECUList.get(inxx)[0] + ";" + this.myECUList.get(inxx)[1];
                        if (inputline != null && !inputline.equals("")) {
                            $Mode1Arr.add(inputline);
                        }
                        //build the JSON data
                        JSONObject rootObjectData = new JSONObject();
                        rootObjectData.put("ECU", Integer.toString(inxx + 1));
                        rootObjectData.put("Address", this.myECUList.get(inxx)[0]);
                        rootObjectData.put("PIDS", this.myECUList.get(inxx)[1]);
                        ecuArray.put(rootObjectData);
                        storeToFile(inputline);
                    }
                    for (int inxy = 0; inxy < str.length; inxy++) {
                        String inputline = str[inxy][0] + ";" + str[inxy][1] + ";" + vmode$1PIDValues[inxy][0];
                        // Rows with an empty decoded value are left out of the list but still go
                        // into the JSON array. Row 0 is kept because its value column holds
                        // "Value".
                        if (!vmode$1PIDValues[inxy][0].equals("")) {
                            $Mode1Arr.add(inputline);
                        }
                        //build the JSON data
                        JSONObject rootObjectData = new JSONObject();
                        rootObjectData.put("PID", str[inxy][0]);
                        rootObjectData.put("VALUE", vmode$1PIDValues[inxy][0]);
                        rootObjectData.put("OBDDATA", vmode$1PIDValues[inxy][1]);
                        ecuArray.put(rootObjectData);
                        storeToFile(inputline);
                    }
                    storeToFile("END Mode$"+Integer.toString(apid)+" PIDlist");
                    // One array holds both the ECU objects and the PID objects, and it is sent
                    // with the current time in milliseconds while the mode travels separately. A
                    // JSONException skips the upload, but the list built so far is still returned.
                    rootObject.put("UTC", System.currentTimeMillis());
                    rootObject.put("OBDARR", ecuArray);
                    uploadDiagData(rootObject.toString(), apid);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return $Mode1Arr;
    }
    String[][] readMode$1PIDs(int modedata, List<String[]> listECU){

        // With headers on, each reply line begins with header tokens. decodeMode$1PIDSupportedResp
        // and calculate$1PIDValue take the ECU address from those tokens. The command is sent
        // twice, 5 ms apart.
        BtOBDService.sendATCommandStatic("H1");delay(5);
        BtOBDService.sendATCommandStatic("H1");
        for (int i = 0; i < mode$1PIDCmds.length; i++) {
            //send cmd
            if (BtOBDService.sendOBDMessage("01" + mode$1PIDCmds[i])) {
                btDataRec rec = BtOBDService.diagOBDIOreadOBD(mode$1PIDCmds[i]);
                String st = new String(rec.buffer, 0, rec.length);
                storeToFile("01"+mode$1PIDCmds[i] + " :" + '\r' + ">" + st);
                if (!st.toUpperCase().contains("ERROR") && !st.toUpperCase().contains("DATA"))
                    decodeMode$1PIDSupportedResp(st, listECU);
            }
        }
        // The tables are sized after all bases are decoded: one header row plus one row per PID in
        // listMode$1PID, which also holds PIDs found by earlier calls on this object.
        vmode$1PIDs = new String[listMode$1PID.size() + 1][2];
        vmode$1PIDValues = new String[listMode$1PID.size() + 1][2];
        vmode$1PIDs[0][0] = "PID";
        vmode$1PIDs[0][1] = "Description";
        vmode$1PIDValues[0][0] = "Value";
        storeToFile("START ReadMode$"+Integer.toString(modedata)+"PIDValue of size: "+listMode$1PID.size());
        for (int inx = 0,inx1=0; inx < listMode$1PID.size(); inx++){
            vmode$1PIDs[inx1+1][0] = listMode$1PID.get(inx).toString();
            vmode$1PIDs[inx1+1][1] = listPIDdes.get(inx).toString();
            // For each PID the raw reply is read, stored in column 1, and decoded per ECU into
            // column 0. The size of listECU sets how many ECU entries are matched.
            String tvmode$1PIDValues = readMode$1PIDValue(vmode$1PIDs[inx1+1][0]);
            String calcMode$1PIDValue = calculate$1PIDValue(vmode$1PIDs[inx1+1][0], modedata, tvmode$1PIDValues, listECU.size());
            vmode$1PIDValues[inx1+1][1] = tvmode$1PIDValues;
            vmode$1PIDValues[inx1+1][0] = calcMode$1PIDValue;

            inx1++;
            delay(5);
        }
        return vmode$1PIDs;
    }
    String readMode$1PIDValue(String pid){
        if (BtOBDService.sendOBDMessage("01" + pid)) {
            btDataRec rec = BtOBDService.diagOBDIOreadOBD(pid);
            storeToFile("01"+pid + " :" + '\r' + ">" + new String(rec.buffer, 0, rec.length));
            // A reply of four bytes or fewer counts as empty, and a failed send also gives "".
            if (rec != null && rec.length > 4)
                return new String(rec.buffer, 0, rec.length);
            else{
                return "";
            }

        }
        return "";
    }

    private String[] decodeMode$1PIDSupportedResp(String arg, List<String[]> listECU) {
        int i, j;
        String st1 = null;
        // arg must be non-null. Lines are read until the first one of six or fewer characters, and
        // each line is handled as one ECU's reply to a single base.
        int ecuSize = listECU.size();
        String[] ecuPids = new String[ecuSize];
        String[] stra = null;

        if (arg != null) {
            stra = arg.split("\r");
        }
        for (i=0; i<stra.length && stra[i].length()>6; i++) {
            st1 = removeCR(stra[i]);
            String[] newArray = st1.split(" ");
            String inputs1 = getECUSupported$Mode1PIDs(newArray);
            String apidECUID=null;
            // The ECU address is token 0 when OBD_PROTO is A6, A8, AB or AC, and token 2
            // otherwise.
            if (BtOBDService.OBD_PROTO.equals("A6") || BtOBDService.OBD_PROTO.equals("A8") || BtOBDService.OBD_PROTO.equals("AB") || BtOBDService.OBD_PROTO.equals("AC")) {//CANHEADER specific
                apidECUID = newArray[0];
            } else{
                apidECUID = newArray[2];
            }
            for(j=0; j<ecuSize; j++){
                // A matching ECU entry is replaced by a new array whose PID text has this line's
                // PIDs appended after a space, so the text grows with each base. ECUs without a
                // matching line keep their entry as it was.
                if (listECU.get(j)[0].equals(apidECUID)) {
                    //populate the supported PIDs with the ECUs that support them
                    listECU.set(j, new String[]{listECU.get(j)[0], listECU.get(j)[1] + " " + inputs1});
                    ecuPids[j]=inputs1;
                }
            }
        }
        return ecuPids;
    }
    //Insert the ECU pids into the main $1pids list if not present and return them
    private String getECUSupported$Mode1PIDs(String[] arr) {
        int i, j, k, inp, st;
        int i0 = 0;
        String inputs = "", apidp = "";
        int apid;
        String[] stra = new String[4];
        // The first "41" token is found; the token after it is the base PID, and the four after
        // that are the bitmap bytes. The line must hold a "41" followed by five tokens, since
        // fewer tokens leave null slots that fail parsing.
        while (i0 < arr.length && !arr[i0].equals("41")) {
            i0++;
        }
        //apid is the first value after 41
        i0++;
        apid = Integer.parseInt(arr[i0], 16);
        i0++;
        for (j = 0; ((j < 4) && (i0 < arr.length)); j++ ) {
            stra[j] = arr[i0];
            i0++;
        }

        // stra always has length 4, so the test depends only on the base being a multiple of 32,
        // such as 0x00, 0x20 or 0x40.
        if ((stra.length == 4) && (apid%32==0)) {//ONLY if the base is 0x00, 0x20, 0x40, etc.,
            for (i = 0; i < stra.length; i++) {
                inp = Integer.parseInt(stra[i], 16);
                st = 128;  //start value for bit extract, MSB first
                for (k = 0; k < 8; k++) {
                    if ((inp & st) == st) {
                        // For "41 00 BE 1F A8 13" the base is 0 and A = 0xBE, which gives PIDs 1,
                        // 3, 4, 5, 6 and 7 from A alone. The PID number is used as a row index
                        // into $Mode1, so row n is taken as PID n, and numbers at or past the
                        // table's length are ignored.
                        int pidIndex = (i * 8) + k + 1 + apid;
                        boolean fmode1List = false;
                        if (pidIndex < $Mode1.length) {
                            apidp = $Mode1[pidIndex][0];
                            // The ECU's own text lists every PID it supports, while the shared
                            // lists receive each PID only once.
                            inputs = inputs + apidp + " ";
                            for(j=0; j<listMode$1PID.size(); j++){
                                if (apidp.equals(listMode$1PID.get(j).toString())) {
                                    fmode1List=true;
                                    break;
                                }
                            }
                        }
                        if (!fmode1List && pidIndex < $Mode1.length){
                            listMode$1PID.add(apidp);
                            listPIDdes.add($Mode1[pidIndex][1]);
                        }
                    }
                    st = st >> 1; //shift toward bit D0
                }
            }
        }
        return inputs;
    }


//UPLOAD OBD DATA
public void uploadDiagData(final String obdData, final int obdReqMode){

    // A new local session built from the context hides the field of the same name. It supplies the
    // auth token and is the one the callback clears.
    AppSession appSession = new AppSession(context);
    ArrayList urlPostFileParams = new ArrayList();

    JSONObject childObject=new JSONObject();
    this.mcrypt=new MCrypt();

        try {
            // The profile JSON holds the mode, user ID, VIN and day of year. The profile and the
            // OBD data are each encrypted and sent as hex under the names "username" and "data".
            // An exception while building them is printed, and the request still goes out with
            // whatever parameters were added.
            childObject.put("mode", Integer.toString(obdReqMode));
            childObject.put("uname", BtOBDService.userID);
            childObject.put("vid", BtOBDService.VIN);
            childObject.put("day", getDayOfYear());

            //encrypted user data as hex string
            String encrypted= MCrypt.bytesToHex( mcrypt.encrypt(childObject.toString()));

        HashMap<String, String> encryProfile=new HashMap<>();
        encryProfile.put("name", "username");
        encryProfile.put("value", encrypted);
        urlPostFileParams.add(encryProfile);

        //enc data
        HashMap<String, String> encryData=new HashMap<>();
        encryData.put("name", "data");
            String encryOBD =  MCrypt.bytesToHex(mcrypt.encrypt(obdData));
            encryData.put("value", encryOBD);

        urlPostFileParams.add(encryData);

    } catch (JSONException e) {
        e.printStackTrace();
    } catch (Exception e) {    e.printStackTrace();}

    OnTaskCompleted onTaskCompleted = new OnTaskCompleted() {
        @Override
        public void onTaskCompleted(String result) {
            try {
                // The callback acts only on a JSON-object reply. When both "success" and
                // "expire_token" are true, the stored user is cleared and the session is marked
                // logged out. Any other reply, or a parse failure, changes nothing.
                Object json = new JSONTokener(result).nextValue();
                if (json instanceof JSONObject) {
                    JSONObject jsonObject = new JSONObject(result);
                    String message = jsonObject.optString("message");
                    boolean success = jsonObject.optBoolean("success");
                    if(success && jsonObject.optBoolean("expire_token"))
                    {
                        appSession.setUser(null);
                        appSession.setLogin(false);
                    }
                }
            } catch (Exception e) {e.printStackTrace();}
        }
    };
    // The request is sent only for non-null data. The auth token comes from the session's user and
    // the target from the session's web-service directory.
    if (obdData != null) {
        obdUploadAsyncTask obd = new obdUploadAsyncTask(context, onTaskCompleted, urlPostFileParams, appSession.getUser().getAuthToken(), 0, true);
        obd.execute(appSession.getUrls().getResult().getWebServiceDirectory() + "vehicle3/upload_diag_data");
    }
}//end of uploadDiagData function

    public String getDayOfYear(){
        // Day of year from the default calendar as text, from 1 to 366.
        Calendar calendar = Calendar.getInstance();
        String doy = Integer.toString(calendar.get(Calendar.DAY_OF_YEAR));
        return doy;
    }

    public void storeToFile(String msg1){
        return;
    }

}
