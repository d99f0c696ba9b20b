/*
 * Reads OBD mode 09 data through BtOBDService: it asks PID "00" for the supported-PID bitmask,
 * decodes that into rows from the $Mode9 table, then requests each listed PID and stores the reply
 * text in its row. listPID lives in the instance and is shared across calls; each decode adds a
 * header row, and every later row is a one-row array holding PID, description and value. PIDs
 * already in the list are skipped, so repeated reads do not add rows twice.
 */
package com.valsatec.myproject;

import android.content.Context;

import com.valsatec.myproject.util.AppConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class read$9PIDs implements AppConstants, diagConstants{
    String[][] mode$9arr = $Mode9;
    Context context=null;
    vstorage vstg=null;
    List<String [][]> listPID = new ArrayList<String [][]>();
    String [][] mode9PIDlist = null;

    public read$9PIDs(Context context) {
        this.context=context;
        vstg = new vstorage(context);
    }
    /**
     * Returns null when the request cannot be sent; the reply bytes become a String in the
     * platform default charset.
     */
    private String read$9piddata(String mode9pid){
        String buffer9pids=null;
        btDataRec dataRec;
        String str09pid = "09"+mode9pid;
        boolean ok = BtOBDService.sendOBDMessage(str09pid);
        if(ok) {
            dataRec = BtOBDService.diagOBDIOreadOBD(mode9pid);
            buffer9pids=new String(dataRec.buffer,0,dataRec.length);
            storeToFile("09"+mode9pid+" :"+'\r'+'>'+buffer9pids);
        }
        return buffer9pids;
    }
    /**
     * Removes every carriage-return byte (13) and '>' byte; the output buffer holds at most 1000
     * bytes.
     */
    public String removeCR(String str){
       byte [] outarr = new byte[1000];
        byte[] strbytes = str.getBytes();
        int len=str.length();
        int ai=0;
        for(int i=0;i<len;i++){
            if((strbytes[i]==13)||(strbytes[i]=='>'));
            else {
                outarr[ai]=strbytes[i];
                ai++;
            }
        }
        return new String(outarr,0,ai);
    }
    /**
     * Lines shorter than 17 characters are ignored, and a reply with fewer than two lines yields
     * only the header row.
     */
    private List<String [][]> decodeMode$9PIDSupportedResp(String buffer, int mode){
        String[] strline=null;
        String [][] tempstr = {{"PID","Description","Value"}};

        listPID.add(tempstr);
        if (buffer!=null) strline = buffer.split("\r");
        if((strline==null)||(strline.length<2)) return listPID;
        for(int i=0;i<strline.length;i++){
            if(strline[i].length()<17)continue;
            String strline0=removeCR(strline[i]);
            strline0=strline0.trim();
            String[] lineString = strline0.split(" ");
            // The first two space-separated tokens of each line are dropped, and only lines with
            // exactly four remaining hex bytes are decoded.
            String[] RespPIDs = new String[Math.max(lineString.length - 2, 0)];
            for (int j = 2; j < (lineString.length); j++){
                    RespPIDs[j-2]=lineString[j];
            }
            if(RespPIDs.length!=4)continue;
            // each response byte is a bitmask of supported PIDs, MSB first
            for(int j=0;j < 4; j++){
                int pid = Integer.parseInt(RespPIDs[j], 16);
                int mask = 128;
                int pidp=1;
                for(int k=0;k<8;k++){
                   if ((pid&mask)==mask){
                       // Bit k of byte j, counted from the most significant bit, means PID k+1+8j:
                       // byte 0 = "54" (01010100) marks PIDs 2, 4 and 6.
                       pidp=k+1+(j*8);
                       tempstr = new String[1][2];
                       tempstr[0][0]=null;
                       boolean pidExits=false;
                       // Starts at 1 to skip the header row; existing PIDs are parsed as hex so
                       // that a match is found whatever the case of their letters.
                       for(int ii=1;ii<listPID.size();ii++){
                           int listPIDint=Integer.valueOf(listPID.get(ii)[0][0],16);
                           if(pidp==listPIDint){
                               pidExits=true;
                               break;
                           }
                       }
                       if(!pidExits) {
                           // Only PIDs listed in $Mode9 are added, with an empty value that
                           // readMode$9PIDs fills in later.
                           for (int ii = 1; ii < $Mode9.length; ii++) {
                               int pidlistint = Integer.valueOf($Mode9[ii][0], 16);
                               if (pidp == pidlistint) {
                                   tempstr = new String[1][3];
                                   tempstr[0][0] = $Mode9[ii][0];
                                   tempstr[0][1] = $Mode9[ii][1];
                                   tempstr[0][2] = "";
                                   listPID.add(tempstr);
                                   break;
                               }
                           }
                       }
                   }
                   mask = mask/2;
               }
            }
        }
        return listPID;
    }
    /**
     * A reply containing "ERROR" or "DATA" is not decoded; then only rows already in the list are
     * read, each followed by a 5 ms pause.
     */
    public List<String [][]> readMode$9PIDs(){
        String readbuffer=null;
        readbuffer = read$9piddata("00");
        if((readbuffer!=null) && (!readbuffer.toUpperCase().contains("ERROR")) && (!readbuffer.toUpperCase().contains("DATA")))
             decodeMode$9PIDSupportedResp(readbuffer, 0);
        for(int i=1;i< listPID.size();i++){
           String[][] pistr = new String[1][3];
            pistr[0]= new String[]{"", "", ""};
            String[][] readpistr=listPID.get(i);
            String gpid = readpistr[0][0];
            // Rows with a null PID or PID "00" keep their current value.
            if(gpid!=null && !gpid.equals("00") ) {
                String piddata = read$9piddata(gpid);
                if(piddata!=null) readpistr[0][2]= removeCR(piddata) ;
            }
            listPID.set(i,readpistr);
            delay(5);
        }
        return listPID;
    }

    public void delay(int time){
        try {
            TimeUnit.MILLISECONDS.sleep(time);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
    public void storeToFile(String data){
    }
}
