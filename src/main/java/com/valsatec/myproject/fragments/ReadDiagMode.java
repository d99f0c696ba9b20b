/*
 * Reads diagnostic results for one mode number passed in the fragment arguments and shows them as
 * "id;name;value" rows in a RecyclerView through PIDListAdapter. onCreate parses the mode, and
 * onViewCreated sets up the views and then calls setPIDList, which picks a reader for that mode.
 * Each reader calls readPIDSupported and appends rows to the shared resultList. Modes 2, 3 and 9
 * then upload that list as JSON. Mode 9 replies are decoded per ECU by processMode9Msg, which
 * hands off to calculateMode9Msg or, for the A6, AB and A8 protocols in BtOBDService.OBD_PROTO, to
 * processMode9MsgA6 and its two helpers.
 */
package com.valsatec.myproject.fragments;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.valsatec.myproject.BtOBDService;
import com.valsatec.myproject.R;
import com.valsatec.myproject.activity.MainActivity;
import com.valsatec.myproject.adapter.PIDListAdapter;
import com.valsatec.myproject.diagConstants;
import com.valsatec.myproject.readPIDSupported;
import com.valsatec.myproject.util.AppConstants;
import com.valsatec.myproject.util.AppSession;
import com.valsatec.myproject.util.BaseFragment;
import com.valsatec.myproject.util.OnItemClickListener;
import com.valsatec.myproject.util.OnTaskCompleted;
import com.valsatec.myproject.util.Utilities;
import com.valsatec.myproject.util.obdUploadAsyncTask;
import com.valsatec.myproject.vstorage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.json.JSONTokener;

public class ReadDiagMode extends BaseFragment implements AppConstants ,diagConstants,View.OnClickListener {


    /**
     * Stays 0 when the "$Mode" argument is absent, which sends setPIDList to its default branch.
     */
    private int mode=0;
    /**
     * Raw "$Mode" argument text. initiView shows it before setPIDList runs, so the readers' later
     * rewrites such as "Mode : $3" never reach the heading.
     */
    private String modeLabel=null;
    private Context context;
    private String[] pidvalue = new String[2];
    List<String[][]> PIDlist = null;

    private String[][][][] PIDMasterArr = null;
    String[][] pidArray = null;
    private TextView spinner_msg,tv_mode_value;
    private RecyclerView rvPIDlist;
    private vstorage vstg=null;
    private Utilities utilities;


    /**
     * Shared row list: setPIDList creates it fresh before any reader appends to it, and the
     * adapter and the upload both read it afterwards.
     */
    private ArrayList resultList = null;
    private ProgressBar spinner;
    private  AppSession appSession;

    String testPid4Str = "013\r 0: 49 04 01 36 38 33\r 1: 36 38 37 34 35 41 4B\r 2: 00 00 00 00 00 00 4B\r 013\r0: 49 04 01 36 38 33\r1: 36 30 30 38 36 41 4B\r2: 00 00 00 00 00 00 AA\r";

    String testPidAStr = "017\r 0: 49 0A 01 45 43 4D\r 1: 00 2D 45 6E 67 69 6E\r 2: 65 43 6F 6E 74 72 6F\r 3: 6C 00 00 6E 74 72 6F";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this.getContext();
        Bundle arg = this.getArguments();
        if ((arg != null) && (arg.containsKey("$Mode"))) {
            modeLabel = arg.getString("$Mode");
            // A label such as "9" gives mode 9; a non-numeric label makes Integer.valueOf throw
            // NumberFormatException.
            mode=Integer.valueOf(modeLabel);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.diagnostics, container, false);

        return view;
    }

    private String dateTime() {
        // Formats the current time to the millisecond, in the default time zone.
        SimpleDateFormat mdformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        return mdformat.format(new Date());
    }

    public void storeToFile(String sval) {

        vstorage vstg = new vstorage(this.context);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Replaces the context taken in onCreate with the host activity; the MainActivity casts
        // below need the host to be a MainActivity.
        context = getActivity();
        appSession = new AppSession(getActivity());
        utilities = Utilities.getInstance(getContext());
        vstg = new vstorage(this.context);
        storeToFile("ReadDiagMode " + dateTime());
        // Both setup calls must come before setPIDList, which uses rvPIDlist and spinner_msg.
        initToolbar();
        initiView(view);
        ((MainActivity)context).hideCar();
        ((MainActivity)context).hideCloud();
        ((MainActivity)context).hidePhone();
        ((MainActivity)context).hideBell();
        ((MainActivity)context).hideDelete();
        ((MainActivity)context).hideSpinner();


        setPIDList(mode);
    }

    private void initiView(View view) {
        rvPIDlist=(RecyclerView) view.findViewById(R.id.rv_pid_list);
        TextView tv_mode_value = (TextView) view.findViewById(R.id.tv_mode);
        tv_mode_value.setText("Mode: $"+modeLabel);
        spinner_msg=(TextView)view.findViewById(R.id.progressBarMessage);
    }

    private void initToolbar() {
        ((MainActivity)context).mTitle.setVisibility(View.VISIBLE);
        ((MainActivity)getActivity()).createBackButton("$Mode");
        ColorDrawable colorDrawable = new ColorDrawable();
        colorDrawable.setColor(getResources().getColor(R.color.white));

    }
    /**
     * Fills resultList for the given mode and then binds it to the list view. Every branch except
     * mode 1 keeps the fresh empty list made here and only appends to it.
     */
    private void setPIDList(int mode){
        resultList = new ArrayList();
        Gson gson=new Gson();
        switch (mode) {
            case 1:
                readPIDSupported readPIDS = new readPIDSupported(this.context);
                // Mode 1 replaces the list with the reader's result; this branch does not upload
                // it.
                resultList = readPIDS.getMode$1Arr(1, Diagnostics.ECUList);
                break;

            case 2:
                 // getPIDList leaves out entries whose id is "00"; the rows are then serialized by
                 // Gson and uploaded together with the mode number.
                 getPIDList(2);
                uploadDiagData(gson.toJson(resultList),mode);
                break;
            case 3:
                getFaultCodes();
                uploadDiagData(gson.toJson(resultList),mode);
                break;

            case 4:
                // Modes 4, 5 and 6 only fill the list and are not uploaded.
                clearDTC();
                break;

            case 5:
                 getPIDList(5);
                break;

            case 6:
                getPIDList(6);
                break;
            case 9:
                  readPIDSupported readPIDS1 = new readPIDSupported(this.context);
                  // calculateMode9Values builds its own list, which replaces resultList rather
                  // than adding to it.
                  resultList = calculateMode9Values((List<String[][]>) readPIDS1.readMode$PIDs(9));
                  modeLabel = "Mode : $9";
                  uploadDiagData(gson.toJson(resultList),mode);
                break;
            default:
                // Sets pidArray but adds no rows, so the adapter is built over an empty list.
                pidArray = $Mode1;
                modeLabel = "Mode: $1";
                break;

        }
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        rvPIDlist.setLayoutManager(mLinearLayoutManager);
        spinner_msg.setVisibility(View.GONE);
        // A null result from the mode 1 reader leaves the view with no adapter.
        if(resultList!=null) {
            PIDListAdapter adapter = new PIDListAdapter(context, resultList, mode, onItemClickCallback, R.layout.pidlist);
            rvPIDlist.setAdapter(adapter);
        }
    }

    /**
     * Row clicks only hide the progress message; the clicked position is not used.
     */
    private OnItemClickListener.OnItemClickCallback onItemClickCallback = new OnItemClickListener.OnItemClickCallback() {
        @Override
        public void onItemClicked(View view, int position) {
            spinner_msg.setVisibility(View.GONE);

        }
    };


    @Override
    public void onClick(View view) {
        int id=view.getId();


    }

    /**
     * Appends one row per reply entry that has a non-null id, formed from the first three cells of
     * its first row. For example, {"A","B","C"} becomes "A;B;C". The returned list is the reader's
     * raw list, not the formatted rows.
     */
    private List<String[][]> getFaultCodes()
    {
        List<String[][]> PIDlist = new ArrayList<>();
        readPIDSupported readPIDS = new readPIDSupported(this.context);
        PIDlist = readPIDS.readMode$PIDs(3);

        modeLabel="Mode : $3";
        storeToFile("START Mode$3 PIDlist");
        for (int i=0;i< PIDlist.size();i++) {
            String[][] pListArr = PIDlist.get(i);

            if(pListArr[0][0]!=null) {
                String res = pListArr[0][0] + ";" + pListArr[0][1] + ";" + pListArr[0][2];
                resultList.add(res);
                storeToFile(res);
            }
        }
        storeToFile("END Mode$3 PIDlist");
        return PIDlist;
    }


    /**
     * Same row building as getFaultCodes, applied to the mode 4 reply.
     */
    private List<String[][]> clearDTC() {
        {
            List<String[][]> PIDlist = new ArrayList<>();
            readPIDSupported readPIDS = new readPIDSupported(this.context);
            PIDlist = readPIDS.readMode$PIDs(4);
            modeLabel = "Mode : $4";
            storeToFile("START Mode$4 PIDlist");
            for (int i = 0; i < PIDlist.size(); i++) {
                String[][] pListArr = PIDlist.get(i);
                if(pListArr[0][0]!=null) {
                    String res = pListArr[0][0] + ";" + pListArr[0][1] + ";" + pListArr[0][2];
                    resultList.add(res);
                    storeToFile(res);
                }
            }
            storeToFile("END Mode$4 PIDlist");
            return PIDlist;
        }
    }


    /**
     * Like getFaultCodes for any mode, except that entries whose id is "00" are also skipped
     * before formatting.
     */
    private void getPIDList(int mode)
    {
        storeToFile("START " + String.valueOf(mode) + " PIDlist");
        List<String[][]> PIDlist = new ArrayList<>();

        readPIDSupported readPIDS = new readPIDSupported(this.context);
        PIDlist = readPIDS.readMode$PIDs(mode);

        modeLabel="Mode : " + String.valueOf(mode);

        for (int i=0;i<PIDlist.size();i++) {

            String[][] pListArr = PIDlist.get(i);
            if (pListArr[0][0] != null) {
                if (pListArr[0][0].equals("00")) continue;
                String res = pListArr[0][0] + ";" + pListArr[0][1] + ";" + pListArr[0][2];
                resultList.add(res);
                storeToFile(res);
            }
        }

        storeToFile("END " + String.valueOf(mode) + " PIDlist");

    }


     //This function removes <CR> & > from a response
    public String removeCR(String msg) {
        // Drops every carriage return (0x0D) and '>' (0x3E) byte. For example, "49 02\r>" becomes
        // "49 02". The input must fit the fixed 1000-byte buffer.
        byte msgContainer[] = new byte[1000];
        byte bytes[] = msg.getBytes();
        int nLength = msg.length();
        int index = 0;

        for (int i = 0;i < nLength;i++) {
            if (bytes[i] != 0x0D && bytes[i] != 0x3E) {
                msgContainer[index++] = bytes[i];
            }
        }

        return new String(msgContainer,0,index);
    }

    public void delay(int time) {
        try {
            // An interrupt ends the sleep early and is only printed.
            TimeUnit.MILLISECONDS.sleep(time);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns one line "ECUn : text\n\r" for each ECU in Diagnostics.ECUList, with n counting from
     * 1, when the reply has lines addressed to that ECU. It returns "" for a null reply or one
     * containing ERROR, DATA or UNABLE.
     */
    private String processMode9Msg(String reply,int msgCnt) {
        int nsz = Diagnostics.ECUList.size();

        String mode9Msg[] = new String[nsz];

        String mode9Value = "";

        if (reply == null || reply.toUpperCase().contains("ERROR") || reply.toUpperCase().contains("DATA") || reply.toUpperCase().contains("UNABLE")) {
            return mode9Value;
        }

        // The reply is split into lines on carriage returns, and each line is matched against
        // every ECU in turn.
        String[] tokens = reply.split("\r");

        for (int i = 0;i < nsz;i++) {
            String[] mode9Arr = new String[tokens.length];
            int index = 0;

            for (int j = 0;j < tokens.length;j++) {
                // Scanning for this ECU stops at the first line of four or fewer characters, so
                // later lines are ignored.
                if (tokens[j].length() <= 4) break;
                String ecuAddr = getECUAddress(tokens[j]);
                // Matching lines are collected in their original order, and calculateMode9Msg
                // receives only the first index slots.
                if (ecuAddr != null && ecuAddr.equals(Diagnostics.ECUList.get(i)[0])) {
                    mode9Arr[index++] = removeCR(tokens[j]);
                }
            }

            if (index > 0) {
                mode9Msg[i] = calculateMode9Msg(mode9Arr, index);
                mode9Value += "ECU" + Integer.toString(i+1) + " : " + mode9Msg[i] + "\n\r";
            }


        }


        return mode9Value;
    }

    /**
     * Picks the ECU address field from one reply line. For A6, AB and A8 it is the first
     * space-separated token; for the others it is the third, so "AA BB CC DD EE" gives "CC". Lines
     * that start with "7F" or have four or fewer tokens give null.
     */
    private String getECUAddress(String str) {
        if (str != null) {
            String[] token = str.split(" ");
            if (token == null || token[0].equals("7F") || token.length <= 4) return null;
            if (!BtOBDService.OBD_PROTO.equalsIgnoreCase("A6") && !BtOBDService.OBD_PROTO.equalsIgnoreCase("AB") && !BtOBDService.OBD_PROTO.equalsIgnoreCase("A8")) {
                return token[2];
            }

            return token[0];
        }
        return null;
    }

    /**
     * Decodes one ECU's reply lines into text. Each line carries a service id in token 4 and a
     * block number in token 5, and its data starts at token 6. Blocks are stored by number minus
     * one and joined in that order. The block number must not exceed cnt.
     */
    private String calculateMode9Msg(String[] str,int cnt) {
        byte mode9Msg[];

        if (BtOBDService.OBD_PROTO.equalsIgnoreCase("A6") || BtOBDService.OBD_PROTO.equalsIgnoreCase("AB") || BtOBDService.OBD_PROTO.equalsIgnoreCase("A8")) {
            return processMode9MsgA6(str,cnt);
        }

        // A count of 0 falls back to the array length.
        if (cnt == 0) {
            cnt = str.length;
        }

        String[] mode9Arr = new String[cnt];

        for (int i = 0;i < cnt;i++) {
            mode9Arr[i] = null;
        }

        int index = 0;

        if (str != null && str.length > 0) {
            for (int i = 0;i < str.length && i < cnt;i++) {
                String rcvdMsg = str[i];
                // Lines shorter than 16 characters are ignored.
                if (rcvdMsg != null && rcvdMsg.length() >= 16) {
                    rcvdMsg = removeCR(rcvdMsg);
                    rcvdMsg = rcvdMsg.trim();
                    String token[] = rcvdMsg.split(" ");
                    int serviceID = Integer.parseInt(token[4].trim(),16);
                    int blkID = Integer.parseInt(token[5].trim(),16) - 1;
                    // Block numbers 0 and 1 both go to the first slot.
                    if (blkID < 0) {
                        blkID = 0;
                    }
                    mode9Msg = new byte[4];
                    // For service ids 0x06 and 0x0A each data token is kept as its two hex
                    // characters in an 8-byte buffer; other ids decode each token to a byte in a
                    // 4-byte buffer.
                    if (serviceID == 0x06 || serviceID == 0x0A) {
                        mode9Msg = new byte[8];
                    }
                    index = 0;
                    for (int x = 6;x < token.length;x++) {
                        if (index >= mode9Msg.length) break;
                        // A run of "00" tokens becomes one '-'. For example, data "41 42 00 00 43"
                        // with a 4-byte buffer yields "AB-C", and under 0x06 "1A 00 2B" yields
                        // "1A-2B".
                        if (!token[x].equals("00")) {
                            if (serviceID == 0x06 || serviceID == 0x0A) {
                                mode9Msg[index++] = (byte)token[x].charAt(0);
                                mode9Msg[index++] = (byte)token[x].charAt(1);
                            }
                            else {
                                mode9Msg[index++] = (byte)Integer.parseInt(token[x].trim(),16);
                            }
                        }
                        else {

                            if (token[x] != null && token[x].equals("00") && index == 0) {
                                mode9Msg[index++] = (byte)'-';
                            }
                            else if (token[x] != null && token[x].equals("00") && mode9Msg[index - 1] != '-'){
                                mode9Msg[index++] = (byte)'-';
                            }


                        }
                    }

                   // A line that produced no bytes leaves its slot null, and null slots are
                   // skipped when joining.
                   if (index > 0) mode9Arr[blkID] = new String(mode9Msg,0,index);
                }
            }
        }

        String resultMsg = "";

        for (int i = 0;i < cnt;i++) {
            if (mode9Arr[i] != null) {
                resultMsg += mode9Arr[i];
            }
        }

        return resultMsg;
    }

    // Parses mode 9 replies for the A6, AB and A8 protocols
    private String processMode9MsgA6(String[] strArr,int cnt) {
        // For the A6, AB and A8 protocols, collects the data tokens of all lines, finds the first
        // "49" token and reads the service id and pid from the two tokens after it. Everything
        // after the pid is passed to the counter or text decoder.
        String msg = "";

        String[][] token = new String[cnt][10];
        String[] rcvData = new String[cnt * 10];
        String[] value = new String[cnt * 10];
        int index = 0;
        for (int k = 0;k < cnt;k++) {
            if (strArr[k] == null) break;
            token[k] = null;
            rcvData[k] = null;
            strArr[k] = strArr[k].trim();
            // Only lines longer than six characters are split, and each of the first cnt entries
            // is expected to have been split here.
            if (strArr[k].length() > 6) {
                token[k] = strArr[k].split(" ");
            }
        }

        int dataIndex = 0;
        for (int i = 0;i < cnt;i++) {
            // The first two tokens of each line are dropped, and the rest are joined into one flat
            // list. For example, "AA BB 49 02 01 41 42" contributes 49, 02, 01, 41, 42.
            for (int j = 2;j < token[i].length;j++) {
                rcvData[dataIndex++] = token[i][j];
            }
        }

        int i = 0;
        int j = 0;
        // A "49" token must be present among the collected data; i then points at it.
        for (i = 0;i < rcvData.length;i++) {
            if (rcvData[i].equals("49")) {
                break;
            }
        }

        int serviceID = Integer.parseInt(rcvData[i+1].trim(),16);
        int pid = Integer.parseInt(rcvData[i+2].trim(),16);
        // j is pre-incremented, so values start three places after the "49". In the example above
        // the service id is 2, the pid is 1 and the values are 41, 42, followed by unused null
        // slots.
        for (j = i + 2;j < rcvData.length - 1;) {
            value[index++] = rcvData[++j];
        }

        if (serviceID == 8) {
            msg = getMode9Pid8Counters(value,pid);
        }
        else {
            msg = getMode9A6Msg(value, serviceID, pid);
        }
        return msg;
    }

    /**
     * Reads value tokens in pairs as big-endian 16-bit counts and labels each with the matching
     * $Mode9PID8 entry. It reads at most pid pairs and no more than the table holds.
     */
    private String getMode9Pid8Counters(String[] value,int pid) {
        String counterMsg = "";
        int index = 0;
        for (int i = 0,j = 0;i < $Mode9PID8.length && i < pid && j < value.length;i++,j += 2) {
            if (value[j] != null && !value[j].equals("00")) {
                // A pair is skipped when either byte is "00", so a count such as 0x0005 is not
                // reported.
                if (value[j + 1].equals("00")) continue;
                // For example, "01","2C" gives 1*256+44 = 300, which is emitted as "label:300\r".
                index = Integer.parseInt(value[j].trim(),16) * 256 + Integer.parseInt(value[j + 1].trim(),16);
                counterMsg += $Mode9PID8[i][0] + ":" + Integer.toString(index) + "\r";
            }
        }
        return  counterMsg;
    }

    /**
     * Converts value tokens to text and returns null when nothing was collected. Tokens ordering
     * after "7E" as strings, or any token when serviceID is 6, are kept as their two characters;
     * others are decoded to a byte. Runs of "00" become one '-'.
     */
    private String getMode9A6Msg(String[] value,int serviceID,int pid) {
        String msg = null;
        byte[] msgContainer = new byte[value.length + 1];
        int index = 0;

        for (int i = 0;index < value.length && i < value.length;i++) {
            if (value[i] != null && !value[i].equals("00")) {
                if ((value[i].compareTo("7E") > 0) || serviceID == 6) {
                    msgContainer[index++] = (byte)value[i].charAt(0);
                    msgContainer[index++] = (byte)value[i].charAt(1);
                }
                else {
                    msgContainer[index++] = (byte)Integer.parseInt(value[i].trim(),16);
                }
            }
            else if (value[i] != null && value[i].equals("00") && index == 0) {
                // A leading "00" always writes '-'; later ones only write '-' when the previous
                // byte was not already '-'. For example, "41","00","00","42" gives "A-B".
                msgContainer[index++] = (byte)'-';
            }
            else if (value[i] != null && value[i].equals("00") && msgContainer[index - 1] != '-'){
                msgContainer[index++] = (byte)'-';
            }
        }

        if (index > 0) msg = new String(msgContainer,0,index);
        return msg;
    }

    /**
     * Turns the raw mode 9 reply rows into display rows and writes the decoded values back into
     * the caller's arrays. The first row is added as given. Each other row must pass the checks
     * below before it is decoded by its hex id.
     */
    private ArrayList calculateMode9Values(List<String[][]> PIDlist) {
        int mode1Len = 0;
        int mode2Len = 0;
        int mode3Len = 0;
        int mode4Len = 0;
        int mode5Len = 0;

        ArrayList resultList = new ArrayList();
        String[][] pListArr = null;
        String[] token = null;
        int mode = 0;


        storeToFile("START Mode$9 PIDValue");

        if (PIDlist != null && PIDlist.size() > 0) {
            pListArr = PIDlist.get(0);

            String res = pListArr[0][0] + ";" + pListArr[0][1] + ";" + pListArr[0][2];

            resultList.add(res);
            storeToFile(res);


            for (int i = 1;i < PIDlist.size();i++) {
                pListArr = PIDlist.get(i);

                // Rows with an id of null, "00" or "7F", a null value, an ERROR, DATA or UNABLE
                // reply, or a reply that starts with "7F" or has fewer than five tokens are
                // dropped.
                if (pListArr[0][0] == null || pListArr[0][0].equals("00") || pListArr[0][0].equals("7F")) continue;
                String str = pListArr[0][2];
                if (str == null) continue;
                if (str.toUpperCase().contains("ERROR") || str.toUpperCase().contains("DATA") || str.toUpperCase().contains("UNABLE")) continue;
                str = str.trim();
                token = str.split(" ");
                if (token == null || token[0].equals("7F") || token.length <= 4) continue;

                mode = Integer.parseInt(pListArr[0][0].trim(),16);
                switch (mode) {

                    // Odd ids 0x01 to 0x09 replace the value with the count read from token 5 as
                    // hex; for example, "05" shows as "5".
                    case 0x01:
                        mode1Len = Integer.parseInt(token[5].trim(),16);
                        pListArr[0][2] = String.valueOf(mode1Len);

                        break;
                    // Id 0x02 shows the VIN held by BtOBDService rather than the reply.
                    case 0x02: //VIN
                        String vid = BtOBDService.VIN;
                        pListArr[0][2] = vid;
                        break;
                    case 0x03:
                        mode2Len = Integer.parseInt(token[5].trim(),16);
                        pListArr[0][2] = String.valueOf(mode2Len);
                        break;
                    // Even ids 0x04 to 0x0A decode the full reply per ECU, each passing the count
                    // saved by the odd id before it.
                    case 0x04:
                        pListArr[0][2] = processMode9Msg(pListArr[0][2],mode2Len);
                        break;
                    case 0x05:
                        mode3Len = Integer.parseInt(token[5].trim(),16);
                        pListArr[0][2] = String.valueOf(mode3Len);
                        break;
                    case 0x06:
                        pListArr[0][2] = processMode9Msg(pListArr[0][2],mode3Len);
                        break;
                    case 0x07:
                        mode4Len = Integer.parseInt(token[5].trim(),16);
                        pListArr[0][2] = String.valueOf(mode4Len);
                        break;
                    case 0x08:
                        pListArr[0][2] = processMode9Msg(pListArr[0][2],mode4Len);
                        break;
                    case 0x09:
                        mode5Len = Integer.parseInt(token[5].trim(),16);
                        pListArr[0][2] = String.valueOf(mode5Len);
                        break;
                    case 0x0A:
                        pListArr[0][2] = processMode9Msg(pListArr[0][2],mode5Len);
                        break;
                    default:
                        break;
                }

                // Id 0x08 becomes a "Counters" header row followed by one " ;label;value" row for
                // each "label:value" line.
                if (mode == 0x08 && pListArr[0][2] != null) {
                    res = pListArr[0][0] + ";" + pListArr[0][1] + ";" + "Counters";
                    resultList.add(res);
                    storeToFile(res);
                    String[] counter = pListArr[0][2].split("\r");
                    for (int j = 0; counter != null && j < counter.length; j++) {
                        // Strips the "ECUn : " prefix at the start of a line and then splits on
                        // ':'; lines without a ':' are skipped.
                        String[] str1 = counter[j].replaceFirst("^ECU\\d+ : ", "").split(":");
                        if (str1 != null && str1.length > 1) {
                            res = " " + ";" + str1[0] + ";" + str1[1];
                            resultList.add(res);
                            storeToFile(res);
                        }
                    }
                }

                else {
                    res = pListArr[0][0] + ";" + pListArr[0][1] + ";" + pListArr[0][2];
                    resultList.add(res);
                    storeToFile(res);
                }

            }
        }

        storeToFile("END Mode$9 PID Values");
        return resultList;
    }



   /**
    * Reads the bit string as a signed number whose width is the string length. For example, "1110"
    * inverts to "0001" = 1, which gives -(1+1) = -2, while "0110" gives 6.
    */
   public static int getTwosComplement(String binary) {
        if (binary.charAt(0) == '1') {
            return -1 * (Integer.parseInt(invertDigits(binary), 2) + 1);
        } else {
            return Integer.parseInt(binary, 2);
        }
    }

    public static String invertDigits(String binary) {
        // The space is a temporary marker, so the second replacement does not turn the new ones
        // back. Any characters other than '0' and '1' pass through unchanged, except that spaces
        // in the input become '1'.
        return  binary.replace("0", " ") //Replace 0 with empty space
                      .replace("1", "0") //Replace 1 with 0
                      .replace(" ", "1"); //Replace empty space with 1
    }

    public String getDayOfYear() {
        Calendar calendar = Calendar.getInstance();
        // Ranges from 1 to 366 in the device's default calendar and time zone.
        int dayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
        return Integer.toString(dayOfYear);
    }


    /**
     * Posts the rows for one mode only when the network is available and json_data is non-null. It
     * sends five name/value fields: username, vid, mode, json_data and day.
     */
    public void uploadDiagData(String json_data, int mode) {

        HashMap<String,String> user = new HashMap<>();
        final AppSession appSession = new AppSession(context);

        if (utilities.isNetworkAvailable()) {

            ArrayList<HashMap<String, String>> param = new ArrayList<>();
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("name", "username");
            hashMap.put("value", BtOBDService.userID);
            param.add(hashMap);
            HashMap<String, String> hashMap2 = new HashMap<>();
            hashMap2.put("name", "vid");
            hashMap2.put("value", BtOBDService.VIN);
            param.add(hashMap2);
            HashMap<String, String> hashMap3 = new HashMap<>();
            hashMap3.put("name", "mode");
            hashMap3.put("value", Integer.toString(mode));
            param.add(hashMap3);
            HashMap<String, String> hashMap4 = new HashMap<>();
            hashMap4.put("name", "json_data");
            hashMap4.put("value", json_data);
            param.add(hashMap4);
            HashMap<String, String> hashMap5 = new HashMap<>();
            hashMap5.put("name", "day");
            hashMap5.put("value", getDayOfYear());

            param.add(hashMap5);

            // Only a JSON object response is examined; other responses and parse errors are
            // printed and ignored.
            final OnTaskCompleted MyListener = new OnTaskCompleted() {
                public void onTaskCompleted(final String response) {
                    try {

                        JSONTokener parserx = new JSONTokener(response);
                        Object json = parserx.nextValue();
                        if (json instanceof JSONObject) {
                            JSONObject jobj = new JSONObject(response);
                            boolean success = jobj.optBoolean("success");
                            boolean is_expire_token = jobj.optBoolean("expire_token");
                            if (success) {
                                // When a successful response also reports an expired token, the
                                // stored user is cleared and the session is marked logged out.
                                if (is_expire_token) {
                                    appSession.setUser(null);
                                    appSession.setLogin(false);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            if(json_data!=null) {
                String url = appSession.getUrls().getResult().getWebServiceDirectory() ;

                // Needs a logged-in user for the auth token; the upload path is appended to the
                // configured web service directory.
                new obdUploadAsyncTask(context, MyListener, param, appSession.getUser().getAuthToken(), 0, true).execute(url + "vehicle3/upload_diag_data");
            }
        }
    }
}
