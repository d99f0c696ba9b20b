/*
 * A screen that loads the user's vehicles from the web service into a list, lets them pick one as
 * the current VIN, or sends them to the add-car screen. onViewCreated sets the context, Utilities
 * and AppSession first, then runs initToolbar and initView; initView wires the clicks and the
 * toolbar icons, attaches the row listener and starts callVehicleList. The request callback
 * replaces vehicleListDTOList and binds a new adapter over that same list. Picking a row writes
 * the VIN to BtOBDService.VIN, Dashboard.CURRENT_VIN and the session, so the list and the adapter
 * must stay in step for the row position to index the right entry.
 */
package com.valsatec.myproject;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valsatec.myproject.activity.MainActivity;
import com.valsatec.myproject.dto.VehicleListDTO;
import com.valsatec.myproject.fragments.AddCar;
import com.valsatec.myproject.fragments.Dashboard;
import com.valsatec.myproject.util.AppConstants;
import com.valsatec.myproject.util.AppSession;
import com.valsatec.myproject.util.BaseFragment;
import com.valsatec.myproject.util.BaseUrlTask;
import com.valsatec.myproject.util.OnTaskCompleted;
import com.valsatec.myproject.util.Utilities;
import com.valsatec.myproject.util.YourAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The host activity must be a MainActivity: initToolbar and initView cast the context to it, and
 * any other host fails with a ClassCastException.
 */
public class VinReadFailed extends BaseFragment implements View.OnClickListener,AppConstants {

    private Utilities utilities;
    private AppSession appSession;
    private ImageView ivBack;
    private Context context;
    View view;
    private TextView tvAddCar,tv_vlist;
    private ListView rvVlist;
    private ArrayAdapter<VehicleListDTO> vehicleListDTOArrayAdapter;
    /**
     * Starts empty and is swapped wholesale by the request callback; the row click indexes into
     * whatever list this field holds at the moment of the click.
     */
    private List<VehicleListDTO> vehicleListDTOList = new ArrayList<>();
    private LinearLayout ll_parent;
    /**
     * Stays "" until a row is picked.
     */
    private String vinNo="";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.vin_read_failed, container, false);
        return rootView;

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // These three must be set before the calls below, because both calls use context and
        // callVehicleList uses utilities.
        context = getActivity();
        utilities = Utilities.getInstance(context);
        appSession = new AppSession(context);

        initToolbar();
        initView(view);
    }

    private void initToolbar() {
        ((MainActivity) context).mTitle.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).createBackButton("Verify VIN");

        ColorDrawable colorDrawable = new ColorDrawable();
        colorDrawable.setColor(getResources().getColor(R.color.base_color));

    }

    void initView(View rootView) {

        ScrollView sv_layout = (ScrollView) rootView.findViewById(R.id.sv_layout);

        ll_parent = (LinearLayout) rootView.findViewById(R.id.ll_parent);
        // Together with the ll_parent case in onClick, a tap on empty screen area hides the
        // keyboard.
        ll_parent.setOnClickListener(this);

        tv_vlist = rootView.findViewById(R.id.tv_vehicle_list);
        rvVlist =  rootView.findViewById(R.id.rv_vehicle_list);

        tvAddCar = (TextView) rootView.findViewById(R.id.tv_add_car);
        tvAddCar.setClickable(true);
        tvAddCar.setOnClickListener(this);
        // The ListView reports row taps through the item listener set in setupListView, not
        // through onClick.
        rvVlist.setClickable(true);

        ((MainActivity)context).hideCar();
        ((MainActivity)context).hideCloud();
        ((MainActivity)context).hidePhone();
        ((MainActivity)context).showBell();


        // The listener is attached to the ListView itself, so it stays in place when the callback
        // later calls setAdapter with a new adapter.
        setupListView();
        callVehicleList();

    }

    @Override
    public void onClick(View view) {
        // Only ll_parent and tv_add_car are registered with this listener in initView.
        switch (view.getId()) {
            case R.id.iv_header_back: {
                getActivity().onBackPressed();
            }
            break;
            case R.id.ll_parent: {
                Utilities.hideKeyboard();
            }
                break;
            case R.id.tv_add_car:
            {
                // Opens AddCar in R.id.container, passing the two tags as given.
                replaceFragmentWithBack(R.id.container, new AddCar(), "AddCar", "Dashboard");
            }
                break;
        }
    }

    private void setupListView(){
        rvVlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    final int position, long id) {
                // ListView Clicked item value
                String itemValue;
                // The cast needs the root of the my_single_choice row layout to be a TextView; any
                // other root throws here before the VIN is read.
                itemValue    = ((TextView) view).getText().toString();
                if(vehicleListDTOList!=null)
                {
                    // Position matches the list index because the adapter at the bind step was
                    // built on this same list object.
                    vinNo= vehicleListDTOList.get(position).getVinNumber();

                    tv_vlist.setTextColor(Color.YELLOW);
                    tv_vlist.setText("Selected VIN: " +vinNo);
                    // These static fields make the choice visible to the service and the dashboard
                    // without passing it along; both are overwritten on every pick.
                    BtOBDService.VIN=vinNo;
                    Dashboard.CURRENT_VIN=vinNo;

                    // Also kept in the session, beyond the static fields.
                    appSession.setVehicleVIN(vinNo);
                }
            }

        });
    }

    /**
     * Three outcomes: with no network only an error dialog is shown; with no stored service
     * directory a base URL fetch is started and a dialog shown, but the list is not loaded;
     * otherwise page 1 of the vehicle list is requested.
     */
    public void callVehicleList() {


        Map<String, List<HashMap<String, String>>> data = new HashMap<>();

        AppSession session= new AppSession(context);
        if (!utilities.isNetworkAvailable()){

            utilities.dialogOK(context,"",context.getResources().getString(R.string.network_error),context.getString(R.string.ok),false);
        }else if (session.getUrls() == null || session.getUrls().getResult().getWebServiceDirectory() == null || session.getUrls().getResult().getWebServiceDirectory().equals("")){
            // if something wrong get service Root Directory again before call any webservice
            new BaseUrlTask(context,false).execute("https://api.example/api/auth2/baseUrl", "",session.getLanguage());
            // This branch sends no list request, so the list stays empty until callVehicleList
            // runs again.
            utilities.dialogOK(context,"",context.getResources().getString(R.string.check_connection),context.getString(R.string.ok),false);
        }else {

            // Parameters are sent as name/value maps; the single entry page=1 asks for the first
            // page only.
            ArrayList<HashMap<String, String>> obj = new ArrayList();
            HashMap<String, String > obj3 = new HashMap<String, String>();
            obj3.put("name", "page");
            obj3.put("value", "1");
            obj.add(obj3);


            OnTaskCompleted l= new OnTaskCompleted() {
                @Override
                public void onTaskCompleted(String response) {
                    try {

                        // Peeking at the first token skips any response that is not a JSON object,
                        // for example "[]", which yields a JSONArray, instead of letting the
                        // JSONObject constructor throw.
                        if (new JSONTokener(response).nextValue() instanceof JSONObject) {

                            JSONObject obj = new JSONObject(response);

                            // optBoolean gives false when "success" is missing or not a boolean,
                            // so such a response binds nothing.
                            boolean success =obj.optBoolean("success");

                            Gson g =new Gson();

                            if (success) {
                                if (obj.optJSONArray("result")!=null) {

                                    // Gson maps each element of "result" to a VehicleListDTO and
                                    // the field points at the new list; if "result" is absent, the
                                    // old list is kept.
                                    vehicleListDTOList = g.fromJson(obj.optJSONArray("result").toString(), new TypeToken<ArrayList<VehicleListDTO>>() {}.getType());
                                }

                                // The adapter is rebuilt on every success and shows each item
                                // through its toString().
                                vehicleListDTOArrayAdapter = new ArrayAdapter<VehicleListDTO>(context, R.layout.my_single_choice, vehicleListDTOList);
                                rvVlist.setAdapter(vehicleListDTOArrayAdapter);


                            }
                        }


                    } catch (Exception e) {
                        // Any parse or binding error is only printed, so the screen keeps its
                        // previous list.
                        e.printStackTrace();


                    }


                }
            };

            // Make request for JSONObject
            YourAsyncTask task = new YourAsyncTask(context, l, obj, session.getUser().getAuthToken(),0, true);

            // The path is joined to the directory with no separator added, so the stored directory
            // value decides whether a slash sits between them.
            task.execute(session.getUrls().getResult().getWebServiceDirectory() + "vehicle/list");


        }
    }

}
