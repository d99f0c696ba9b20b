/*
 * Shows a vehicle's health readings and alert list, which it parses from a JSON string, and sends
 * taps on each reading to a detail screen or a repair-shop list. onCreate reads the vehicle fields
 * from the arguments. onViewCreated sets up the host activity's toolbar, binds the views and
 * passes Dashboard.vHealthAlertStr to callIssueListKB. When the network is up and a web service
 * directory is stored, callIssueListKB turns the JSON into an array and hands it to
 * setRecurciveData. setRecurciveData reads the UTC time, the RES readings and the ALRTS alerts,
 * fills the tiles through setIssueName and the list through setIssueAlert, then starts a
 * CountDownTimer whose onFinish renders the same string again. Tile taps share one Bundle and one
 * IssueScoreList instance, and the timer field is cancelled before each new render and in onPause
 * and onDestroyView.
 */
package com.valsatec.myproject.fragments;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valsatec.myproject.R;
import com.valsatec.myproject.activity.MainActivity;
import com.valsatec.myproject.adapter.IssueAdapter;
import com.valsatec.myproject.dto.IssueDTO;
import com.valsatec.myproject.util.AppConstants;
import com.valsatec.myproject.util.AppSession;
import com.valsatec.myproject.util.BaseFragment;
import com.valsatec.myproject.util.BaseUrlTask;
import com.valsatec.myproject.util.GPSTracker;
import com.valsatec.myproject.util.OnItemClickListener;
import com.valsatec.myproject.util.Utilities;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class IssuesList extends BaseFragment implements View.OnClickListener, AppConstants {

    /**
     * Every reading tile opens this one instance. Each tap sets its arguments to the shared bundle
     * below.
     */
    Fragment fragment = new IssueScoreList();
    Context context;
    Utilities utilities;
    /**
     * Every reading tile writes the same five keys (issue_name, result, normal, code, make), so
     * each tap overwrites what the previous tap stored.
     */
    Bundle bundle = new Bundle();
    CountDownTimer countDownTimer;

    private ImageView ivEmission, ivBattery, ivMPG, ivTemp, ivPerformance, ivFaultCode, ivFaultCodeECU,
            ivCheckEngine, ivReadiness;
    /**
     * Replaced in onCreate by argument values. Bundle.getString returns null for an absent key, so
     * these may be null after onCreate.
     */
    private String userId = "", vinNo = "", date = "";
    private String vehicleMake = "", vehicleName = "", currentYear = "";
    private RelativeLayout rlEmission, rlBattery, rlMPG, rlTemp, rlPerformance, rlFaultCode, rlFaultCodeECU, rlCheckEngine, rlReadiness,
            rlRepairShop, rlRepair;
    RelativeLayout rlMain;
    private TextView tvEmission, tvBattery, tvMPG, tvTemp, tvLastUpdated, tvIssueDtected,
            tvPerformance, tvFaultCode, tvFaultCodeECU, tvCheckEngine, tvReadiness, tvCheckEngineValue, tvMPGValue,
            tvEmissionValue, tvBatteryValue,tvTempValue,tvFaultCodeValue,tvFaultCodeECUValue,tvReadinessValue,tvPerformanceValue;

    AppSession appSession;
    private IssueAdapter issueAdapter;
    /**
     * Default coordinates. onViewCreated overwrites them with the GPS tracker's values before any
     * tap can send them to ShopList.
     */
    private String currentLat = "37.4133028";
    private String currentLong = "-122.151307";
    private RecyclerView rvAlert;
    private LinearLayout llMain, llAlertsHeading;
    private TextView tvWarning, tvAlerts;

    /**
     * Drives the periodic re-render in setRecurciveData. Each render cancels it first and then
     * assigns a new one, so the field holds at most one live timer.
     */
    CountDownTimer timer;
    /**
     * Alert count and its text form, taken from the last successful alert parse.
     */
    int alertsizeint = 0;
    String alertSize = "";

    public static final int SPLASH_DELAY = 3;
    private GPSTracker gpsTracker;

    LocationManager locationManager;
    String lastIssueDate = "";

    String type = "";
    /**
     * The battery reading with a " V" suffix. The battery tile sends it as "result" instead of
     * reading the text view.
     */
    String batValue = "";
    /**
     * Low, High or Normal, chosen by the battery thresholds in setIssueName.
     */
    String Bresult = "";

    /**
     * Static, so every instance shares it, and each parse in setRecurciveData replaces it. If
     * ALRTS is absent, the previous list survives.
     */
    static List<IssueDTO.ALRT> alertList = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only inflates the layout. Views are bound later, in onViewCreated.
        return inflater.inflate(R.layout.issues_list, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keys expected from the caller: vehicle_name, vinno, make, date, userid, year and type.
        // With no arguments, the empty-string defaults remain.
        Bundle arguments = getArguments();
        if (arguments != null) {
            vehicleName = arguments.getString("vehicle_name");
            vinNo = arguments.getString("vinno");
            vehicleMake = arguments.getString("make");
            date = arguments.getString("date");
            userId = arguments.getString("userid");
            currentYear = arguments.getString("year");
            type = arguments.getString("type");
        }


    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The host activity is cast to MainActivity throughout, so this fragment must be hosted by
        // MainActivity or the casts throw ClassCastException.
        context = getActivity();
        appSession = new AppSession(getActivity());
        utilities = Utilities.getInstance(getContext());

        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        gpsTracker = new GPSTracker(context);
        // String concatenation turns the tracker's doubles into decimal text, which is the form
        // the repair tap puts into the ShopList bundle.
        currentLat = gpsTracker.getLatitude() + "";
        currentLong = gpsTracker.getLongitude() + "";

        // Toolbar setup comes before the MainActivity calls that hide the other toolbar icons and
        // show only the delete icon, which is then turned into a reload button.
        initToolbar();

        ((MainActivity) context).hideCar();
        ((MainActivity) context).hideCloud();
        ((MainActivity) context).hidePhone();
        ((MainActivity) context).hideBell();
        ((MainActivity) context).hideSpinner();
        ((MainActivity) context).showDelete();


        ((MainActivity) context).iv_delete.setImageDrawable(context.getResources().getDrawable(R.drawable.reload));


        // The reload button re-parses the same Dashboard string, so this fragment fetches nothing
        // new itself. A failure while attaching the listener is only printed.
        try{

            ((MainActivity) context).iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The dialog flag is passed as true, but callIssueListKB does not read it.
                    callIssueListKB(true, Dashboard.vHealthAlertStr);

                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }



        // Must run before callIssueListKB. setRecurciveData writes into the bound views, and
        // unbound views would make it fail inside its silent catch, so nothing would show.
        initView(view);

        callIssueListKB(true,Dashboard.vHealthAlertStr);

    }

    /**
     * Makes the activity title visible and installs a back button labelled with the vehicle name.
     */
    private void initToolbar() {


        ((MainActivity) context).mTitle.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).createBackButton(vehicleName);
        ColorDrawable colorDrawable = new ColorDrawable();
        colorDrawable.setColor(getResources().getColor(R.color.white));


    }


    /**
     * Looks up every tile's container, label, icon and value view, connects the click handlers and
     * colours the repair card according to the type argument.
     */
    private void initView(View view) {

        rvAlert = view.findViewById(R.id.rv_alerts_list);

        rlRepair = view.findViewById(R.id.rl_repair1);
        llAlertsHeading = view.findViewById(R.id.ll_alerts_heading);
        llMain = view.findViewById(R.id.ll_main);

        rlBattery = view.findViewById(R.id.rl_bat);
        tvBattery = view.findViewById(R.id.tv_bat_name);
        ivBattery = view.findViewById(R.id.iv_bat);
        tvBatteryValue = view.findViewById(R.id.tv_bat_value);

        rlEmission = view.findViewById(R.id.rl_emission);
        tvEmission = view.findViewById(R.id.tv_emission_name);
        ivEmission = view.findViewById(R.id.iv_emission);
        tvEmissionValue = view.findViewById(R.id.tv_emission_value);

        tvIssueDtected = view.findViewById(R.id.tv_issue_number);
        tvLastUpdated = view.findViewById(R.id.tv_last_updated_date);

        rlMPG = view.findViewById(R.id.rl_mpg);
        tvMPG = view.findViewById(R.id.tv_mpg_name);
        ivMPG = view.findViewById(R.id.iv_mpg);
        tvMPGValue = view.findViewById(R.id.tv_mpg_value);

        rlTemp = view.findViewById(R.id.rl_temp);
        tvTemp = view.findViewById(R.id.tv_temp_name);
        ivTemp = view.findViewById(R.id.iv_temp);
        tvTempValue = view.findViewById(R.id.tv_temp_value);

        rlPerformance = view.findViewById(R.id.rl_performance);
        tvPerformance = view.findViewById(R.id.tv_performance_name);
        ivPerformance = view.findViewById(R.id.iv_performance);
        tvPerformanceValue = view.findViewById(R.id.tv_performance_value);

        rlFaultCodeECU = view.findViewById(R.id.rl_fault_ecu);
        tvFaultCodeECU = view.findViewById(R.id.tv_fault_ecu_name);
        ivFaultCodeECU = view.findViewById(R.id.iv_fault_ecu);
        tvFaultCodeECUValue = view.findViewById(R.id.tv_fault_ecu_value);

        rlFaultCode = view.findViewById(R.id.rl_fault);
        tvFaultCode = view.findViewById(R.id.tv_fault_name);
        ivFaultCode = view.findViewById(R.id.iv_fault);
        tvFaultCodeValue = view.findViewById(R.id.tv_fault_value);

        rlCheckEngine = view.findViewById(R.id.rl_check_engine);
        tvCheckEngine = view.findViewById(R.id.tv_check_engine_name);
        ivCheckEngine = view.findViewById(R.id.iv_check_engine);
        tvCheckEngineValue = view.findViewById(R.id.tv_check_engine_value);


        rlReadiness = view.findViewById(R.id.rl_readiness);
        tvReadiness = view.findViewById(R.id.tv_readiness);
        ivReadiness = view.findViewById(R.id.iv_readiness);
        tvReadinessValue = view.findViewById(R.id.tv_readiness_value);
        tvWarning = view.findViewById(R.id.tv_warning);
        tvAlerts = view.findViewById(R.id.tv_alerts_label);

        // All nine reading tiles share this fragment's onClick, which tells them apart by view id.
        rlBattery.setOnClickListener(this);
        rlEmission.setOnClickListener(this);
        rlMPG.setOnClickListener(this);
        rlTemp.setOnClickListener(this);
        rlPerformance.setOnClickListener(this);
        rlCheckEngine.setOnClickListener(this);
        rlReadiness.setOnClickListener(this);
        rlFaultCode.setOnClickListener(this);
        rlFaultCodeECU.setOnClickListener(this);

        // The click handler is attached to rl_repair, while the background colouring below is
        // applied to rl_repair1.
        rlRepairShop = view.findViewById(R.id.rl_repair);
        rlRepairShop.setOnClickListener(this);

        // Only QUOTED_ON_ESTIMATE and DECLINE_APPOINTMENT, compared without regard to case, give
        // the red card and show the warning text. Any other value, including the empty default,
        // gives green and hides the warning.
        if (type.equalsIgnoreCase("QUOTED_ON_ESTIMATE")) {

            rlRepair.setBackground(getResources().getDrawable(R.drawable.shadow_red));
            tvWarning.setVisibility(View.VISIBLE);

        } else if (type.equalsIgnoreCase("DECLINE_APPOINTMENT")) {

            rlRepair.setBackground(getResources().getDrawable(R.drawable.shadow_red));
            tvWarning.setVisibility(View.VISIBLE);

        } else {

            rlRepair.setBackground(getResources().getDrawable(R.drawable.shadow_green));
            tvWarning.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {

        // Each reading case hides the keyboard and ignores any error from that. It then fills the
        // shared bundle with a display name, the tile's current value text, a normal-range label
        // and a code, and replaces the container with IssueScoreList under a back-stack entry.
        switch (v.getId()) {

            case R.id.rl_bat:


                try {
                    Utilities.hideKeyboard();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                bundle.putString("issue_name", getString(R.string.battery));
                bundle.putString("result", batValue);
                // The normal range shown on the detail screen is fixed text here. The colour
                // thresholds in setIssueName use 11 V and 15 V.
                bundle.putString("normal", "12V-15V");
                bundle.putString("code", "BAT");
                bundle.putString("make", vehicleMake);
                fragment.setArguments(bundle);
                replaceFragmentWithBack(R.id.container, fragment, "IssueScoreList", "IssuesList");
                break;
            case R.id.rl_emission:

                try {
                    Utilities.hideKeyboard();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                bundle.putString("issue_name", getString(R.string.emission));
                // The result is whatever the value view currently shows, for example "High" after
                // an EMI code of H.
                bundle.putString("result", tvEmissionValue.getText().toString());
                bundle.putString("normal", "Normal");
                bundle.putString("code", "EMI");
                bundle.putString("make", vehicleMake);
                fragment.setArguments(bundle);
                replaceFragmentWithBack(R.id.container, fragment, "IssueScoreList", "IssuesList");
                break;
            case R.id.rl_mpg:

                try {
                    Utilities.hideKeyboard();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                bundle.putString("issue_name", getString(R.string.mpg));
                bundle.putString("result", tvMPGValue.getText().toString());
                bundle.putString("normal","Normal");
                bundle.putString("code", "MPG");
                bundle.putString("make", vehicleMake);
                fragment.setArguments(bundle);
                replaceFragmentWithBack(R.id.container, fragment, "IssueScoreList", "IssuesList");
                break;
            case R.id.rl_temp:

                try {
                    Utilities.hideKeyboard();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                bundle.putString("issue_name", getString(R.string.cooltant_temperature));
                // The bundle passed here is the same object that the following puts write into.
                fragment.setArguments(bundle);
                bundle.putString("result", tvTempValue.getText().toString());
                bundle.putString("normal", "195-220F");
                bundle.putString("code", "ECT");
                bundle.putString("make", vehicleMake);
                replaceFragmentWithBack(R.id.container, fragment, "IssueScoreList", "IssuesList");
                break;
            case R.id.rl_performance:

                try {
                    Utilities.hideKeyboard();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                bundle.putString("issue_name", getString(R.string.performance));
                bundle.putString("result", tvPerformanceValue.getText().toString());
                bundle.putString("code", "PERF");
                bundle.putString("normal", "Normal");
                bundle.putString("make", vehicleMake);
                fragment.setArguments(bundle);
                replaceFragmentWithBack(R.id.container, fragment, "IssueScoreList", "IssuesList");
                break;
            case R.id.rl_fault:

                try {
                    Utilities.hideKeyboard();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                bundle.putString("issue_name", getString(R.string.fault_code));
                fragment.setArguments(bundle);
                bundle.putString("code", "FLT");
                bundle.putString("make", vehicleMake);
                bundle.putString("result", tvFaultCodeValue.getText().toString());
                // "0" is the normal fault count, matching the green state that setIssueName sets
                // when no codes are present.
                bundle.putString("normal", "0");

                replaceFragmentWithBack(R.id.container, fragment, "IssueScoreList", "IssuesList");
                break;
            case R.id.rl_fault_ecu:

                try {
                    Utilities.hideKeyboard();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                bundle.putString("issue_name", getString(R.string.fault_code_ecu));
                bundle.putString("result", tvFaultCodeECUValue.getText().toString());
                bundle.putString("normal", "0");
                // The ECU tile sends the same FLT code as the fault tile. The two differ only in
                // issue_name and result.
                bundle.putString("code", "FLT");
                bundle.putString("make", vehicleMake);
                fragment.setArguments(bundle);
                replaceFragmentWithBack(R.id.container, fragment, "IssueScoreList", "IssuesList");
                break;
            case R.id.rl_check_engine:

                try {
                    Utilities.hideKeyboard();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                bundle.putString("issue_name", getString(R.string.check_engine));

                bundle.putString("result", tvCheckEngineValue.getText().toString());
                // Matches the "OFF" text that setIssueName writes when MIL is OFF.
                bundle.putString("normal", "OFF");
                bundle.putString("code", "ENG");
                bundle.putString("make", vehicleMake);
                fragment.setArguments(bundle);
                replaceFragmentWithBack(R.id.container, fragment, "IssueScoreList", "IssuesList");
                break;
            case R.id.rl_readiness:

                try {
                    Utilities.hideKeyboard();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                bundle.putString("issue_name", getString(R.string.readiness_status));
                bundle.putString("result", tvReadinessValue.getText().toString());
                // The readiness value text is never set in this class, so the result is whatever
                // the layout gives that view.
                bundle.putString("normal", "READY");
                bundle.putString("code", "READINESS");
                bundle.putString("make", vehicleMake);
                fragment.setArguments(bundle);
                replaceFragmentWithBack(R.id.container, fragment, "IssueScoreList", "IssuesList");
                break;

            // Uses a fresh local Fragment and Bundle that hide the fields of the same name, so the
            // shared IssueScoreList bundle is left untouched. class_status, shop_type and category
            // are fixed values for this entry point.
            case R.id.rl_repair:

                try {
                    Fragment fragment = new ShopList();
                    Bundle bundle = new Bundle();
                    bundle.putString("lat", currentLat);
                    bundle.putString("long", currentLong);
                    bundle.putString("class_status", "2");
                    bundle.putString("make", vehicleMake);
                    bundle.putString("shop_type", "Repair");
                    bundle.putString("category", "Repair");
                    fragment.setArguments(bundle);
                    // The back-stack name here is "IssueList", while the tile cases use
                    // "IssuesList".
                    replaceFragmentWithBack(R.id.container, fragment, "ShopList", "IssueList");

                    Utilities.hideKeyboard();

                } catch (Exception e) {

                    e.printStackTrace();
                }

                break;

        }

    }

    /**
     * Does nothing without a network. When the stored URL configuration lacks a web service
     * directory, it starts BaseUrlTask to fetch one and skips parsing this time, so the data shows
     * only on a later call such as a reload tap.
     */
    public void callIssueListKB(boolean isShowDialog, String response) {
        AppSession appSession = new AppSession(context);

        if (utilities.isNetworkAvailable()) {
            if (appSession.getUrls() != null && appSession.getUrls().getResult().getWebServiceDirectory() != null
                    && !appSession.getUrls().getResult().getWebServiceDirectory().equals("")) {
                try {

                    // Skips parsing once the fragment is detached, because rendering needs its
                    // views and resources.
                    if (getActivity() != null && isAdded()) {
                        // nextValue tells an array from an object. Any other JSON value, such as a
                        // bare string or number, matches neither branch and is ignored.
                        Object json = new JSONTokener(response).nextValue();
                        if (json instanceof JSONArray) {


                            // Stops any pending re-render before rendering the new string.
                            if (timer != null) {
                                timer.cancel();
                            }

                            setRecurciveData(response);


                        } else if (json instanceof JSONObject) {
                            // A single object is wrapped into an array so it can be parsed the same way
                            JSONObject object = new JSONObject(response);

                            JSONArray jsonArray = new JSONArray();
                            jsonArray.put(object);

                            if (timer != null) {
                                timer.cancel();
                            }

                            // String concatenation gives the array's JSON text, which
                            // setRecurciveData parses again.
                            String dataa = "" + jsonArray;

                            setRecurciveData(dataa);

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                new BaseUrlTask(context, false).execute(new String[]{"https://auto.example/app/api/auth2/baseUrl", "", appSession.getLanguage()});
            }
        }
    }

    /**
     * Builds a new SimpleDateFormat on every call, so no formatter state is shared. The Calendar
     * uses the device's default time zone, so the same millisecond value can give different text
     * on different devices.
     */
    public static String getDate(long milliSeconds, String dateFormat) {
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return formatter.format(calendar.getTime());
    }

    /**
     * Maps the RES codes to text, colour and icon for each tile. Most fields use N, H or L, where
     * N is green and the others red or orange.
     */
    private void setIssueName(IssueDTO.RES res) {

        tvBatteryValue.setText(res.getBAT().toString()+" V");

        // Stored for the battery tap, which sends this value and not the view text.
        batValue = res.getBAT().toString()+" V";

        // Any EMI value other than N or H, including an unexpected code, is shown as Low.
        if (res.getEMI().equals("N")) {

            tvEmissionValue.setText("Normal");
            tvEmissionValue.setTextColor(context.getResources().getColor(R.color.light_green));

            ivEmission.setImageResource(R.drawable.ic_emission_green);
        } else if(res.getEMI().equals("H")){

            ivEmission.setImageResource(R.drawable.ic_emission_red);
            tvEmissionValue.setTextColor(context.getResources().getColor(R.color.red_dark));
            tvEmissionValue.setText("High");

        }else{

            ivEmission.setImageResource(R.drawable.ic_emission_red);
            tvEmissionValue.setTextColor(context.getResources().getColor(R.color.red_dark));
            tvEmissionValue.setText("Low");

        }

        // Example: "10.5" is below 11 and gives red Low, "15.2" is above 15 and gives red High,
        // and "12.6" gives green Normal. Exactly 11 or 15 count as Normal. A value that is not
        // numeric makes parseFloat throw, which ends rendering in setRecurciveData's catch before
        // the timer is started.
        if(Float.parseFloat(res.getBAT()) < 11f){

            ivBattery.setImageResource(R.drawable.ic_battery_red);
            tvBatteryValue.setTextColor(context.getResources().getColor(R.color.red_dark));
            Bresult = "Low";
        }else if(Float.parseFloat(res.getBAT()) > 15f){

            ivBattery.setImageResource(R.drawable.ic_battery_red);
            Bresult = "High";
            tvBatteryValue.setTextColor(context.getResources().getColor(R.color.red_dark));
        }else{

            ivBattery.setImageResource(R.drawable.ic_battery_green);
            tvBatteryValue.setTextColor(context.getResources().getColor(R.color.light_green));
            Bresult = "Normal";
        }

        // Only N, H and L change the MPG tile. Any other code leaves its previous text and icon.
        if (res.getMPG().equals("N")) {

            tvMPGValue.setText("Normal");
            ivMPG.setImageResource(R.drawable.ic_mpg_green);
            tvMPGValue.setTextColor(context.getResources().getColor(R.color.light_green));
        } else if(res.getMPG().equals("H")){

            tvMPGValue.setText("High");
            ivMPG.setImageResource(R.drawable.ic_mpg_red);
            tvMPGValue.setTextColor(context.getResources().getColor(R.color.red_dark));
        }else if(res.getMPG().equals("L")){


            tvMPGValue.setText("Low");
            ivMPG.setImageResource(R.drawable.ic_mpg_red);
            tvMPGValue.setTextColor(context.getResources().getColor(R.color.red_dark));
        }

        // These three ifs test exclusive values, so at most one applies. L alone uses orange
        // rather than red.
        if (res.getTEMP().equals("N")) {
            tvTempValue.setText("Normal");
            ivTemp.setImageResource(R.drawable.ect_green);
            tvTempValue.setTextColor(context.getResources().getColor(R.color.light_green));
        }

        if (res.getTEMP().equals("H")) {

            tvTempValue.setText("High");
            ivTemp.setImageResource(R.drawable.ect_red);

            tvTempValue.setTextColor(context.getResources().getColor(R.color.red_dark));
        }

        if (res.getTEMP().equals("L")) {
            tvTempValue.setText("Low");
            ivTemp.setImageResource(R.drawable.ect_orange);
            tvTempValue.setTextColor(context.getResources().getColor(R.color.light_orange));
        }


        // As with emission, any PERF value other than N or H is shown as Low.
        if (res.getPERF().equals("N")) {
            tvPerformanceValue.setText("Normal");
            ivPerformance.setImageResource(R.drawable.ic_performance_green);
            tvPerformanceValue.setTextColor(getActivity().getResources().getColor(R.color.light_green));
        }else if(res.getPERF().equals("H")){

            tvPerformanceValue.setText("High");
            ivPerformance.setImageResource(R.drawable.ic_performance_red);
            tvPerformanceValue.setTextColor(getActivity().getResources().getColor(R.color.red_dark));

        }else{
            tvPerformanceValue.setText("Low");
            ivPerformance.setImageResource(R.drawable.ic_performance_red);
            tvPerformanceValue.setTextColor(getActivity().getResources().getColor(R.color.red_dark));
        }

        // getDTCI returns a Number, so its text is a numeric string such as "2" or "2.0". When it
        // is 0, the ECU tile keeps its layout defaults.
        if(!TextUtils.isEmpty(res.getDTCI().toString())){



            if(Double.parseDouble(res.getDTCI().toString()) > 0){

                tvFaultCodeECUValue.setTextColor(getResources().getColor(R.color.red_dark));
                ivFaultCodeECU.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_fault_red));
                tvFaultCodeECUValue.setText(res.getDTCI().toString());
            }
        }


        // Readiness comes from the static Dashboard flag, not from RES. Only the colour and icon
        // change here.
        if (Dashboard.ReadinessStatus == false) {
            tvReadinessValue.setTextColor(getActivity().getResources().getColor(R.color.red_dark));
            ivReadiness.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_thunbs_dn));
        } else {
            tvReadinessValue.setTextColor(getActivity().getResources().getColor(R.color.light_green));
            ivReadiness.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_thumbs_up));
        }

        // With MIL ON, the fault tile also turns red and shows the DTCI count, which the block
        // below may then replace with a token count. MIL values other than ON or OFF, compared
        // without regard to case, leave the check-engine tile unchanged.
        if(res.getMIL().equalsIgnoreCase("ON")){

            tvCheckEngineValue.setText("ON");

            tvCheckEngineValue.setTextColor(getActivity().getResources().getColor(R.color.red_dark));
            ivCheckEngine.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_check_engine_red));
            tvFaultCodeValue.setText(""+res.getDTCI());
            tvFaultCodeValue.setTextColor(getActivity().getResources().getColor(R.color.red_dark));
            ivFaultCode.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_fault_red));
        }else  if(res.getMIL().equalsIgnoreCase("OFF")){

            tvCheckEngineValue.setTextColor(getResources().getColor(R.color.light_green));
            ivCheckEngine.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_check_engine_green));
            tvCheckEngineValue.setTextColor(getActivity().getResources().getColor(R.color.light_green));
            tvCheckEngineValue.setText("OFF");


        }

        // With DTCI above 0, the shown count becomes the number of space-separated DTC entries.
        // Example: DTC "P0300 P0171" gives 2, whatever the DTCI value is.
        if (res.getDTCI().intValue() > 0){

            tvFaultCodeValue.setText(""+res.getDTCI());
            tvFaultCodeValue.setTextColor(getActivity().getResources().getColor(R.color.red_dark));
            ivFaultCode.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_fault_red));

            String[] arrDRC = null;
            arrDRC = res.getDTC().split(" ");

            if(arrDRC != null){

                tvFaultCodeValue.setText(Integer.toString(arrDRC.length));
            }


        }else if(res.getDTC().isEmpty() || res.getDTC().contains("None")){

            tvFaultCodeValue.setText("0");
            tvFaultCodeValue.setTextColor(getActivity().getResources().getColor(R.color.light_green));
            ivFaultCode.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_fault_green));

        }else if(!res.getDTC().isEmpty() && !res.getDTC().contains("None")){

            String[] arrID = null;
            arrID = res.getDTC().split(" ");

            if(arrID != null && !res.getDTC().contains("None")){

                tvFaultCodeValue.setText(Integer.toString(arrID.length));
            }

            tvFaultCodeValue.setTextColor(getActivity().getResources().getColor(R.color.red_dark));
            ivFaultCode.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_fault_red));
        }

        Log.i("EMI",res.getEMI());

    }

    /**
     * Tapping an alert row only writes a log line.
     */
    private OnItemClickListener.OnItemClickCallback onItemClickCallback = new OnItemClickListener.OnItemClickCallback() {
        @Override
        public void onItemClicked(View view, int position) {
            Log.i(getClass().getName(), "click");
        }
    };

    /**
     * Builds a new adapter on every render, so each 10-second pass rebinds the whole list.
     */
    private void setIssueAlert(List<IssueDTO.ALRT> alertList) {
        Log.i(getClass().getName(), "Alert list size...." + alertList.size());

        LinearLayoutManager manager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        rvAlert.setLayoutManager(manager);
        // Auto-measure lets the list size itself to its rows, and nested scrolling is turned off
        // so it does not scroll on its own.
        manager.setAutoMeasureEnabled(true);
        rvAlert.setNestedScrollingEnabled(false);
        rvAlert.setHasFixedSize(false);
        issueAdapter = new IssueAdapter(context, alertList, onItemClickCallback, R.layout.list_item_issue_detected);
        rvAlert.setAdapter(issueAdapter);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops the re-render loop while the fragment is paused. onResume does not restart it, so
        // the data stays as it is until a reload tap or a new view. Any exception from either
        // cancel is ignored.
        try {
            if (timer != null) {
                timer.cancel();
            }

            countDownTimer.cancel();
        } catch (Exception e) {

        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Cancelling here keeps onFinish from rendering into views that have been destroyed.
        try {
            if (timer != null) {
                timer.cancel();
            }

            countDownTimer.cancel();
        } catch (Exception e) {

        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            // Only countDownTimer is cancelled here. The re-render timer has already been
            // cancelled in onDestroyView.
            countDownTimer.cancel();
        } catch (Exception e) {

        }
    }

    /**
     * Expects a JSON array of at least four objects. Any parse or rendering error falls into the
     * silent catch at the end, which skips the rest, including scheduling the next pass.
     */
    public void setRecurciveData(String status) {

        try {

            if (timer != null) {
                timer.cancel();

            }

            JSONArray jsonArray = new JSONArray(status);
            JSONObject UTCobject = jsonArray.getJSONObject(0);
            // Element 1 is unused, but getJSONObject still requires it to be an object, or the
            // whole render is abandoned.
            jsonArray.getJSONObject(1);
            JSONObject respObject = jsonArray.getJSONObject(2);
            JSONObject alntObject = jsonArray.getJSONObject(3);

            // optLong returns 0 when UTC is missing or not numeric. Zero skips all rendering and
            // timer setup, which also ends the re-render cycle.
            long utcValue = UTCobject.optLong("UTC");
            Gson gson = new Gson();

            if (utcValue != 0) {

                lastIssueDate = getDate(utcValue, "MM/dd/yyyy, HH:mm:ss");
                // Publishes the date without a time into IssueDetail's static field for that
                // screen.
                IssueDetail.lastDate = getDate(utcValue, "MM/dd/yyyy");
                tvLastUpdated.setText("Last Update:  " + lastIssueDate);

                // Without RES, the tiles keep their previous values, but the alert section below
                // still renders.
                if (respObject.optJSONObject("RES") != null) {

                    IssueDTO.RES res = gson.fromJson((respObject.optJSONObject("RES")).toString(), IssueDTO.RES.class);
                    // This parse is repeated below whenever ALRTS is non-empty. Here it only
                    // matters when ALRTS is an empty array, which empties alertList.
                    if (alntObject.optJSONArray("ALRTS") != null) {
                        alertList = gson.fromJson((alntObject.optJSONArray("ALRTS")).toString(), new TypeToken<ArrayList<IssueDTO.ALRT>>() {
                        }.getType());
                    }
                    setIssueName(res);

                }

                // A missing or empty ALRTS shows "0 Issues detected" but leaves the alert
                // section's visibility and list as they were.
                if (alntObject.optJSONArray("ALRTS") != null && alntObject.optJSONArray("ALRTS").length() > 0) {

                    try {

                        alertList = gson.fromJson((alntObject.optJSONArray("ALRTS")).toString(),
                                new TypeToken<ArrayList<IssueDTO.ALRT>>() {
                                }.getType());

                        // Shows the alert heading and list and sets the count text, for example "3
                        // Issues detected" for three alerts.
                        if (alertList.size() > 0) {
                            llAlertsHeading.setVisibility(View.VISIBLE);
                            llMain.setVisibility(View.VISIBLE);
                            tvAlerts.setVisibility(View.VISIBLE);
                            rvAlert.setVisibility(View.VISIBLE);

                            setIssueAlert(alertList);
                            alertsizeint = alertList.size();
                            alertSize = String.valueOf(alertsizeint);
                            tvIssueDtected.setText(alertSize + "  Issues detected");

                        } else {

                            llAlertsHeading.setVisibility(View.GONE);
                            llMain.setVisibility(View.GONE);
                            tvAlerts.setVisibility(View.GONE);
                            rvAlert.setVisibility(View.GONE);

                        }

                    } catch (Exception e) {
                        // An alert parse or render failure is reported as zero issues instead of
                        // ending the method, so the timer below still starts.
                        tvIssueDtected.setText("0  Issues detected");

                    }
                }else {

                    tvIssueDtected.setText("0  Issues detected");

                }


                // Re-render the same data every 10 seconds
                timer = new CountDownTimer(10000, 1000) {


                    // 10000 ms in total with a 1000 ms tick interval. The ticks do nothing, and
                    // only onFinish matters.
                    public void onTick(long millisUntilFinished) {

                    }

                    // Feeds the captured string back in, so the cycle goes on until a lifecycle
                    // callback cancels it, or a zero UTC or an exception ends a pass before the
                    // next timer is set.
                    public void onFinish() {
                        String response = status;
                        setRecurciveData(response);
                    }

                }.start();

            }




        } catch (Exception  e) {
        }

    }

}
