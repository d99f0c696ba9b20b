/*
 * Android fragment that shows the OBD diagnostic mode menu and finds the vehicle's ECUs before the
 * user picks a mode. When the view is created it sends ATH1, H1 and then the "01 00" request
 * through the static BtOBDService calls, and splits the reply into lines. It parses the lines into
 * a static list of [address, name] pairs kept in ascending address order, lists those addresses in
 * the message text, and fills the RecyclerView from $Modes. A tap on a row opens Console or
 * ReadDiagMode with a "$Mode" argument. Mode 4 asks for confirmation first.
 */
package com.valsatec.myproject.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import bolts.Task;

import com.valsatec.myproject.BtOBDService;
import com.valsatec.myproject.R;
import com.valsatec.myproject.activity.MainActivity;
import com.valsatec.myproject.adapter.PIDListAdapter;
import com.valsatec.myproject.btDataRec;
import com.valsatec.myproject.diagConstants;
import com.valsatec.myproject.util.AppConstants;
import com.valsatec.myproject.util.AppSession;
import com.valsatec.myproject.util.BaseFragment;
import com.valsatec.myproject.util.OnItemClickListener;
import com.valsatec.myproject.util.Utilities;

import java.util.ArrayList;
import java.util.List;

public class Diagnostics extends BaseFragment implements AppConstants, diagConstants, View.OnClickListener {

    private RecyclerView rvPIDlist;
    private TextView tv_mode_value;
    private ProgressBar spinner;
    private TextView spinner_msg;
    private Context context;
    private Utilities utilities;
    /**
     * Raw list of row strings handed to PIDListAdapter, one per $Modes row, rebuilt on every
     * setPIDList call.
     */
    private ArrayList rArrayList = null;
    private AppSession appSession;
    /**
     * Static, so it is shared by every instance of this fragment. Each element is {address, name},
     * and the parsers insert entries so the list stays in ascending string order of address.
     */
    public static List<String[]> ECUList;

    private OnItemClickListener.OnItemClickCallback onItemClickCallback = new OnItemClickListener.OnItemClickCallback() {
        @Override
        public void onItemClicked(View view, int position) {
            String mode = Integer.toString(position);
            spinner_msg.setVisibility(View.VISIBLE);
            // Dashboard.ECU_CONNECTED is checked before any polling, so a tap with no adapter
            // connection only shows a message and never talks to BtOBDService.
            if (!Dashboard.ECU_CONNECTED) {
                spinner_msg.setText("$MODE" + mode + ": OBD Not Connected. Please connect OBD, start your engine and restart this App.");
            } else {
                if (position == 4) {
                    Mode4AlertDialog();
                } else {
                    // With no known ECUs this tap only re-polls and stores the result; nothing
                    // opens until a later tap finds a non-empty list.
                    if ((ECUList == null) || (ECUList.size() <= 0)) {
                        ECUList = getECUList(ECUList);
                    } else {
                        spinner_msg.setText("$MODE" + mode + ": Loading, Please Wait ...");
                        // The row index doubles as the mode number. A row whose first $Modes
                        // column is "Console" gets the Console fragment, and every other row gets
                        // ReadDiagMode with the index passed as the "$Mode" string.
                        Fragment fragment = $Modes[position][0].equals("Console") ? new Console() : new ReadDiagMode();
                        Bundle bundle = new Bundle();
                        bundle.putString("$Mode", Integer.toString(position));
                        fragment.setArguments(bundle);
                        replaceFragmentWithBack(R.id.container, fragment, ReadDiagMode.class.getSimpleName(), Diagnostics.this.getClass().getSimpleName());
                    }
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arg = getArguments();
        // Sets the static service flag as soon as the fragment is created, before onViewCreated
        // starts polling for ECUs.
        BtOBDService.DIAG_MODE = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.diagnostics, container, false);
        return root;
    }

    @Override
    public void onViewCreated(View root, Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);
        context = getActivity();
        appSession = new AppSession(getActivity());
        utilities = Utilities.getInstance(getContext());
        initToolbar();
        initiView(root);
        ((MainActivity) context).hideCar();
        ((MainActivity) context).hideCloud();
        ((MainActivity) context).hidePhone();
        ((MainActivity) context).hideBell();
        ((MainActivity) context).hideDelete();
        ((MainActivity) context).hideSpinner();

        // spinner_msg must be bound before setPIDList runs, because setPIDList writes the ECU
        // addresses into it.
        spinner_msg = (TextView) root.findViewById(R.id.progressBarMessage);
        spinner_msg.setVisibility(View.GONE);
        // Mode 0 builds the top-level menu; this call also performs the ECU poll.
        setPIDList(0);
    }


    private void initiView(View root) {
        rvPIDlist = (RecyclerView) root.findViewById(R.id.rv_pid_list);
        TextView diag_mode = (TextView)root.findViewById(R.id.tv_mode);
        diag_mode.setText("OBD MODES");
    }

    private void initToolbar() {
        ((MainActivity) context).mTitle.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).createBackButton("Diagnostics");
        ColorDrawable colorDrawable = new ColorDrawable();
        colorDrawable.setColor(getResources().getColor(R.color.white));
    }

    /**
     * Resets ECUList to an empty list and polls again, so entries from an earlier visit are
     * dropped. It then writes the ECU summary and attaches a fresh adapter built from rArrayList.
     */
    private void setPIDList(int mode) {
        rArrayList = new ArrayList();

        // Check ECU ID list, if count = 0, poll for ECU ID List
        ECUList = new ArrayList<>();
        ECUList = getECUList(ECUList);

        if ((ECUList != null) && (ECUList.size() > 0)) {
            String string = "";
            spinner_msg.setVisibility(View.VISIBLE);
            for (int ii = 0; ii < ECUList.size(); ii++) {
                String[] addrProp = new String[2];
                // Parsers mark unrecognised addresses "TBD". Those get a name from their 1-based
                // position, so a TBD entry at index 2 becomes "ECU3".
                if (ECUList.get(ii)[1].equals("TBD")) {
                    addrProp[0] = ECUList.get(ii)[0]; // Address
                    addrProp[1] = "ECU" + Integer.toString(ii + 1); // Name
                    ECUList.set(ii, addrProp);
                }
                // The text accumulates one line per ECU, e.g. "ECU Address 7E8 : ENGINE CONTROL",
                // and the full text so far is rewritten on each pass.
                string += "\n\rECU Address " + ECUList.get(ii)[0] + " : " + ECUList.get(ii)[1];
                spinner_msg.setText(string);
            }
        }

        // Every branch here leaves mStr as $Modes, so the menu rows always come from $Modes
        // whatever mode is passed.
        String mStr[][] = $Modes; // init with default mode0
        if (mode == 0) {
            mStr = $Modes; // gets mode0 by default
        } else {
            if (mode == 1) {
                String mode1Str[][] = $Mode1;
            }
            mStr = $Modes;
        }

        for (int ii = 0; ii < mStr.length; ii++) {
            // Each row is the first two columns of a $Modes entry joined by ';', the form
            // PIDListAdapter receives.
            String str = mStr[ii][0] + ";" + mStr[ii][1];
            rArrayList.add(str);
        }

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        rvPIDlist.setLayoutManager(mLayoutManager);
        if (this.rArrayList != null) {
            PIDListAdapter mAdapter = new PIDListAdapter(context, this.rArrayList, mode, onItemClickCallback, R.layout.pidlist);
            rvPIDlist.setAdapter(mAdapter);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {

            default:
                break;
        }
    }

    /**
     * Extra confirmation for mode 4, because its message warns that DTCs and readiness monitor
     * results will be cleared.
     */
    private void Mode4AlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("Are you sure you want to clear the DTC and all the readiness monitor test results?" + "\n\r" + " (Warning: State Emission Inspection Test may Fail)").
                setPositiveButton("Yes", dialogClickListener)
                .setNegativeButton("No", dialogClickListener).show();
    }

    /**
     * Only the Yes button acts. It opens ReadDiagMode with "$Mode" set to "4", the same way as a
     * normal row tap, while No just lets the dialog close.
     */
    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    spinner_msg.setText("$MODE4: Loading, Please Wait ...");
                    Fragment fragment = new ReadDiagMode();
                    Bundle bundle = new Bundle();
                    bundle.putString("$Mode", Integer.toString(4));
                    fragment.setArguments(bundle);
                    replaceFragmentWithBack(R.id.container, fragment, ReadDiagMode.class.getSimpleName(), Diagnostics.this.getClass().getSimpleName());
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    //No button clicked, do something, or nothing.
                    break;
            }
        }

    };

    /**
     * Returns the list passed in unchanged if the ATH1 send reports failure. The ATH1 reply is
     * read into response but then overwritten by the "01 00" reply, which is split on "\r" into
     * one string per line.
     */
    public List<String[]> getECUList(List<String[]> ECUList) {
        String response = null;

        if (BtOBDService.sendOBDMessage("ATH1")) {

            btDataRec dataRec;
            dataRec = BtOBDService.diagOBDIOreadOBD("ATH1");
            response = new String(dataRec.buffer, 0, dataRec.length);

            Task.delay(5L);
            BtOBDService.sendATCommandStatic("H1");
            // Check PIDs available
            Task.delay(5L);
            BtOBDService.sendOBDMessage("01 00");
            dataRec = BtOBDService.diagOBDIOreadOBD("01 00");
            response = new String(dataRec.buffer, 0, dataRec.length);
            String string[] = response.split("\r");
            // Find ECUs
            if ((string != null) && (BtOBDService.OBD_PROTO.equals("A6") || BtOBDService.OBD_PROTO.equals("A8") || BtOBDService.OBD_PROTO.equals("AB") || BtOBDService.OBD_PROTO.equals("AC"))) {
                ECUList = prcessCANMessage(string, ECUList);
            } else {
                ECUList = prcessA3Message(string, ECUList);
            }
        }
        return ECUList;
    }

    /**
     * Each reply line becomes at most one entry, inserted in ascending address order, and
     * duplicate addresses are skipped.
     */
    public List<String[]> prcessA3Message(String string[], List<String[]> ECUList) {
        int addList;
        for (int ii = 0; ii < string.length; ii++) {
            addList = 0;
            // Lines of 6 characters or fewer are ignored. The rest lose CR and '>' bytes and are
            // split on single spaces.
            if (string[ii].length() > 6) {
                string[ii] = removeCR(string[ii]);
                String addr = string[ii];
                String[] addrProp = addr.split(" ");
                // Lines starting with 7F are skipped, and at least 6 tokens are required before
                // the third token (index 2) is used as the address.
                if (!addrProp[0].equals("7F")) {
                    if (addrProp.length > 5) {
                        String entry[] = new String[2];
                        entry[0] = addrProp[2];
                        if (entry[0].equals("10") || entry[0].equals("12")) {
                            entry[1] = "ENGINE CONTROL";
                        } else if (entry[0].equals("18")) {
                            entry[1] = "TRANSMISSION";
                        } else {
                            entry[1] = "TBD";
                        }
                        // Check if in list
                        if ((ECUList != null) && (ECUList.size() > 0)) {
                            // Sorted insert by carrying the larger value forward. With list [10,
                            // 18] and entry 12, index 1 holds "18", which is greater than "12", so
                            // it becomes 12 and 18 is carried on. The loop ends without a match,
                            // and 18 is appended, giving [10, 12, 18].
                            for (int jj = 0; jj < ECUList.size(); jj++) {
                                String str[] = ECUList.get(jj);
                                if (str[0].equals(entry[0])) {
                                    addList = 1; // already in list
                                    break;
                                } else {
                                    if (str[0].compareTo(entry[0]) > 0) {
                                        // add new entry
                                        ECUList.set(jj, entry);
                                        entry = str;    // add previous in list to end
                                    }
                                }
                            }
                        }
                        // addList stays 0 when no equal address was met. The entry appended is
                        // then the new one or the largest entry displaced during the walk.
                        if (addList == 0) {
                            ECUList.add(entry);
                        }
                    }
                }
            }
        }
        return ECUList;
    }


    /**
     * Same sorted, duplicate-skipping insert as the other parser, but the address is the first
     * token and only 7E8 gets a name. No token count is checked, since only index 0 is read.
     */
    public List<String[]> prcessCANMessage(String string[], List<String[]> ECUList) {
        int addList;
        for (int ii = 0; ii < string.length; ii++) {
            addList = 0;
            if (string[ii].length() > 6) {
                string[ii] = removeCR(string[ii]);
                String addr = string[ii];
                String[] addrProp = addr.split(" ");
                {
                    String entry[] = new String[2];
                    entry[0] = addrProp[0];
                    if (entry[0].equals("7E8"))
                        entry[1] = "ENGINE CONTROL"; // Name
                    else
                        entry[1] = "TBD";
                    // Check if in list
                    if ((ECUList != null) && (ECUList.size() > 0)) {
                        for (int jj = 0; jj < ECUList.size(); jj++) {
                            String str[] = ECUList.get(jj);
                            if (str[0].equals(entry[0])) {
                                addList = 1;
                                break;
                            } else {
                                if (str[0].compareTo(entry[0]) > 0) {
                                    // add new entry
                                    ECUList.set(jj, entry);
                                    entry = str;    // add previous in list to end
                                }
                            }
                        }
                    }
                    if (addList == 0) {
                        ECUList.add(entry);
                    }
                }
            }
        }
        return ECUList;
    }

    /**
     * Returns null for null input. Otherwise it copies every byte except 0x0D (carriage return)
     * and 0x3E ('>') into a 1000-byte buffer, so "7E8 06 41\r>" becomes "7E8 06 41".
     */
    public String removeCR(String bResp) {
        String respBuff = null;
        byte[] Buff = new byte[1000];
        byte[] bBuff;
        int len, jj = 0;

        if (bResp != null) {
            bBuff = bResp.getBytes();
            len = bResp.length();
            for (int ii = 0; ii < len; ii++) {
                if ((bBuff[ii] != 0xD) && (bBuff[ii] != 0x3E)) {
                    Buff[jj] = bBuff[ii];
                    jj += 1;
                }
            }
            respBuff = new String(Buff, 0, jj);
        }
        return respBuff;
    }
}
