/*
 * Shows a paged list of estimates in a RecyclerView, loading each page from the
 * "shop/estimate_list" web service with the session's vehicle id and the shop id taken from the
 * fragment arguments, or loading by estimate id from "shop/estimate" when opened with fromClass
 * "notificationType". Rows are collected in estimateDTOList, which the adapter is built on, so
 * later pages are appended and the adapter notified instead of rebuilt. A scroll listener asks for
 * the next page when the last row comes into view, using isLoading as a gate that it clears before
 * the request and that a successful response sets again. Tapping a row opens AddEstimate for a
 * priced, quoted estimate or AddAppointment for an accepted one, and the activity's plus icon
 * opens AddEstimate for a new estimate.
 */
package com.valsatec.myproject.fragments;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valsatec.myproject.R;
import com.valsatec.myproject.activity.MainActivity;
import com.valsatec.myproject.adapter.EstimateAdapter;
import com.valsatec.myproject.dto.EstimateDTO;
import com.valsatec.myproject.util.AppConstants;
import com.valsatec.myproject.util.AppSession;
import com.valsatec.myproject.util.BaseFragment;
import com.valsatec.myproject.util.BaseUrlTask;
import com.valsatec.myproject.util.OnItemClickListener;
import com.valsatec.myproject.util.OnTaskCompleted;
import com.valsatec.myproject.util.Utilities;
import com.valsatec.myproject.util.YourAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.json.JSONTokener;

/*
 * EstimateList CLASS
 * It displays the the list of estimates
 * estimateImage : temporary holds images for estimage add class
 * onScrollStateChanged : Callback method to be invoked when RecyclerView's scroll state changes.
 * onScrolled : Callback method to be invoked when the RecyclerView has been scrolled.
 *              We use this to find out when the user has scrolled to the bottom of the list
 * onItemClick : Item click listner of recyclerview of list and call adapter
 * onCreateView : Fragment inflates the estimate_list xml layout and returns the view
 * onCreate() : This method initializes objects of this class
 * onViewCreated() : method is called automatically after the view has been created that is in the onCreateView() function
 * initView() : Initialise all the views in layout file
 * initToolbar() : Create a tool bar for logo and back navigation
 * callEstimageList() : call service for list of estimage
 * callEstimateListFromNotification() : Call list service of particular estimage when opened from a notification
 * */


public class EstimateList extends BaseFragment implements AppConstants {

    Context context;
    /**
     * These default to empty strings, so onCreate leaves "" for any argument key that is absent
     * and the fromClass.equals checks in onViewCreated still run.
     */
    private String shopId = "", estimateId = "", fromClass = "";
    /**
     * Next page number to send to the list service. It starts at 1, is reset in onViewCreated and
     * goes up by one after each successful list response; for example, the first response moves it
     * from 1 to 2, so the next scroll request sends "2".
     */
    private int page = 1;
    private TextView tv_norecord;
    private RecyclerView rvEstimate;
    private EstimateAdapter estimateAdapter;
    private Fragment fragment;
    private Bundle bundle;
    Utilities utilities;
    private LinearLayoutManager linearLayoutManager;
    /**
     * True means a new page may be requested. The scroll listener sets it false before a request
     * so the stream of onScrolled events does not send duplicates; a success response sets it true
     * again, and a failure response leaves it false, which stops scroll-driven requests.
     */
    private boolean isLoading = true;
    AppSession appSession;

    /**
     * estimateDTOList holds every row shown and is the list the adapter is built on;
     * estimateDTOLists holds only the page parsed from the latest response before it is added to
     * estimateDTOList.
     */
    List<EstimateDTO> estimateDTOList = new ArrayList<>();
    List<EstimateDTO> estimateDTOLists = new ArrayList<>();
    /**
     * Static, so it outlives this fragment; it is set to the clicked estimate's getImages() result
     * instead of carrying the images in the Bundle.
     */
    public static List<EstimateDTO.Image> estimateImage;


    private RecyclerView.OnScrollListener recyclerViewOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // Example: with 10 items loaded, 4 child views on screen and the first visible at
            // position 6, 4 + 6 = 10 is at least 10, so the last row is visible and a request is
            // made.
            int visibleItemCount = linearLayoutManager.getChildCount();
            int totalItemCount = linearLayoutManager.getItemCount();
            int pastVisibleItems = linearLayoutManager.findFirstVisibleItemPosition();

            if (isLoading == true) {
                if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
                    // findFirstVisibleItemPosition returns -1 when nothing is laid out, and the
                    // check of at least 4 items keeps a list shorter than that from requesting
                    // more pages.
                    if (pastVisibleItems >= 0) {
                        if (totalItemCount >= 4) {
                            // Cleared before the call so the scroll events that keep arriving
                            // while the request runs do not start another one.
                            isLoading = false;
                            callEstimageList(appSession.getVehicleId(), shopId);
                        }
                    }
                }
            }
        }
    };

    /**
     * The position indexes estimateDTOList, the same list the adapter displays, so it must stay in
     * step with the adapter's data.
     */
    private OnItemClickListener.OnItemClickCallback onItemClick = new OnItemClickListener.OnItemClickCallback() {
        @Override
        public void onItemClicked(View view, int position) {

            // Only an estimate whose price is not the string "0.00" and whose status is "Quoted"
            // (case-insensitive) opens AddEstimate, with its fields passed as string arguments and
            // from_list "2"; the plus icon uses from_list "1" for a new estimate.
            if (!estimateDTOList.get(position).getEstimatePrice().equalsIgnoreCase("0.00")) {
                if (estimateDTOList.get(position).getStatus().equalsIgnoreCase("Quoted")) {
                    fragment = new AddEstimate();
                    bundle = new Bundle();
                    bundle.putString("estimate_id", estimateDTOList.get(position).getId());
                    bundle.putString("shop_id", estimateDTOList.get(position).getShopId());
                    bundle.putString("is_drivable", estimateDTOList.get(position).getIsDrivable());
                    bundle.putString("need_ride", estimateDTOList.get(position).getNeedRide());
                    bundle.putString("safe_place", estimateDTOList.get(position).getSafePlace());
                    bundle.putString("is_tow_needed", estimateDTOList.get(position).getIsTowNeeded());
                    bundle.putString("high_priority", estimateDTOList.get(position).getHighPriority());
                    bundle.putString("description", estimateDTOList.get(position).getDescription());
                    bundle.putString("status", estimateDTOList.get(position).getStatus());
                    bundle.putString("estimate_price", estimateDTOList.get(position).getEstimatePrice());
                    estimateImage = new ArrayList<>();
                    estimateImage = estimateDTOList.get(position).getImages();
                    bundle.putString("from_list", "2");
                    fragment.setArguments(bundle);
                    replaceFragmentWithBack(R.id.container, fragment, "AddEstimate", "EstimateList");
                }
            }
            // Checked separately from the block above, so an accepted estimate is handled here
            // whatever its price; when getIs_appointment is "1" only a dialog is shown, otherwise
            // AddAppointment gets the whole DTO as a Serializable.
            if (estimateDTOList.get(position).getStatus().equalsIgnoreCase("Accepted")) {
                if (estimateDTOList.get(position).getIs_appointment().equals("1")) {
                    utilities.dialogOK(getActivity(), "", "You have already booked your appointment for this estimation.", "Ok", false);
                } else {
                    try {
                        fragment = new AddAppointment();
                        // Static field on AddAppointment, assigned before the fragment is shown.
                        AddAppointment.classStatus = "estimatelist";
                        bundle = new Bundle();
                        bundle.putString("shop_id", estimateDTOList.get(position).getShopId());
                        bundle.putString("estimate_id", estimateDTOList.get(position).getId());
                        bundle.putSerializable("dto", estimateDTOList.get(position));
                        fragment.setArguments(bundle);
                        replaceFragmentWithBack(R.id.container, fragment, "AddAppointment", "ShopDetails");
                    } catch (Exception e) {
                    }
                }
            }
        }

    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.estimate_list, container, false);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read here so shopId, estimateId and fromClass are set before onViewCreated
        // decides which service to call.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            if (bundle.containsKey("shop_id")) {
                shopId = bundle.getString("shop_id");
            }

            if (bundle.containsKey("estimate_id")) {
                estimateId = bundle.getString("estimate_id");
            }

            if (bundle.containsKey("fromClass")) {
                fromClass = bundle.getString("fromClass");
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // context, appSession and utilities are first assigned here, and the click handlers and
        // service calls use them, so those can run only after this point; the casts require the
        // host activity to be MainActivity.
        context = getActivity();
        appSession = new AppSession(getActivity());
        utilities = Utilities.getInstance(getContext());
        initToolbar();
        ((MainActivity) context).hideCar();
        ((MainActivity) context).hideCloud();
        ((MainActivity) context).hidePhone();
        ((MainActivity) context).hideBell();
        ((MainActivity) context).hideSpinner();
        // When opened from a notification the activity's iv_delete icon is hidden; otherwise it is
        // given the plus drawable and a click handler that starts a new estimate.
        if (fromClass.equals("notificationType")) {
            ((MainActivity) context).hideDelete();
        } else {
            ((MainActivity) context).showDelete();
            ((MainActivity) context).iv_delete.setImageDrawable(context.getResources().getDrawable(R.drawable.plus));
            ((MainActivity) context).iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // A new estimate is opened with the current shopId and empty strings for all
                    // other fields.
                    fragment = new AddEstimate();
                    bundle = new Bundle();
                    bundle.putString("shop_id", shopId);
                    bundle.putString("is_drivable", "");
                    bundle.putString("need_ride", "");
                    bundle.putString("safe_place", "");
                    bundle.putString("is_tow_needed", "");
                    bundle.putString("high_priority", "");
                    bundle.putString("description", "");
                    bundle.putString("from_list", "1");
                    fragment.setArguments(bundle);
                    replaceFragmentWithBack(R.id.container, fragment, "AddEstimate", "EstimateList");
                }
            });
        }
        // initView must run before either service call because the response callbacks write to
        // rvEstimate and tv_norecord.
        initView(view);
        // Resetting page and clearing the rows means a recreated view reloads from page 1 instead
        // of appending to old rows.
        page = 1;
        estimateDTOList.clear();
        if (fromClass.equals("notificationType")) {
            callEstimateListFromNotification(estimateId);
        } else {
            callEstimageList(appSession.getVehicleId(), shopId);
        }
    }

    /*
     *
     * Initialise all the views in Estimate list  fragment
     * */
    private void initView(View view) {
        tv_norecord = (TextView) view.findViewById(R.id.tv_norecord);
        rvEstimate = (RecyclerView) view.findViewById(R.id.rv_estimage);
        // Kept in a field because the scroll listener reads its child count, item count and first
        // visible position.
        linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        rvEstimate.setLayoutManager(linearLayoutManager);
        rvEstimate.addOnScrollListener(recyclerViewOnScrollListener);
    }

    /*
     *
     * This method create a tool bar for logo and back navigation
     * */

    private void initToolbar() {
        ((MainActivity) context).mTitle.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).createBackButton("My Estimate");
        new ColorDrawable().setColor(getResources().getColor(R.color.white));
    }

    /*
     *
     * Call list service of particular estimage when opened from a notification
     * */
    public void callEstimateListFromNotification(String estimateId) {
        final HashMap<String, String> map = new HashMap<>();
        final AppSession appSession = new AppSession(context);
        // With no network only a dialog is shown and no request is sent.
        if (!utilities.isNetworkAvailable()) {
            utilities.dialogOK(context, "", context.getResources().getString(R.string.network_error), context.getString(R.string.ok), false);
        } else if (appSession.getUrls() != null && appSession.getUrls().getResult().getWebServiceDirectory() != null
                && !appSession.getUrls().getResult().getWebServiceDirectory().equals("")) {
            // Each parameter is a map with a "name" and a "value" key, collected in a list for
            // YourAsyncTask; only estimate_id is sent here.
            ArrayList params = new ArrayList<>();

            HashMap<String, String> map_estimate_id = new HashMap<>();
            map_estimate_id.put("name", "estimate_id");
            map_estimate_id.put("value", estimateId);
            params.add(map_estimate_id);


            OnTaskCompleted responseListener = new OnTaskCompleted() {
                @Override
                public void onTaskCompleted(String response) {
                    try {
                        // The body is handled only when its top-level value is a JSON object; any
                        // other body is ignored, and parse errors are printed and dropped.
                        if (new JSONTokener(response).nextValue() instanceof JSONObject) {
                            final JSONObject jsonObject = new JSONObject(response);
                            String msg = jsonObject.optString("message");
                            boolean success = jsonObject.optBoolean("success");

                            Gson gson = new Gson();
                            if (success) {
                                if (jsonObject.optJSONArray("result") != null) {
                                    // The TypeToken gives Gson the generic list type, so each
                                    // element of "result" becomes an EstimateDTO.
                                    estimateDTOLists = gson.fromJson(jsonObject.optJSONArray("result").toString(), new TypeToken<ArrayList<EstimateDTO>>() {
                                    }.getType());
                                }
                                tv_norecord.setVisibility(View.GONE);
                                rvEstimate.setVisibility(View.VISIBLE);

                                if (estimateDTOLists != null) {

                                    // This response replaces any rows shown and binds a new
                                    // adapter to estimateDTOList.
                                    if (page == 1) {
                                        if (!estimateDTOList.isEmpty()) {
                                            estimateDTOList.clear();
                                        }
                                        estimateDTOList.addAll(estimateDTOLists);
                                        estimateAdapter = new EstimateAdapter(context, estimateDTOList, onItemClick);
                                        rvEstimate.setAdapter(estimateAdapter);
                                        isLoading = true;
                                    } else {
                                        page++;
                                        isLoading = true;
                                        estimateDTOList.addAll(estimateDTOLists);
                                        estimateAdapter.notifyDataSetChanged();
                                    }
                                }
                            } else {
                                // A failure with nothing loaded hides the list and shows the
                                // empty-state text.
                                if (estimateDTOList.isEmpty()) {
                                    tv_norecord.setVisibility(View.VISIBLE);
                                    rvEstimate.setVisibility(View.GONE);
                                }
                                isLoading = false;
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            };

            // Sends estimate_id to the service directory plus "shop/estimate" with the user's auth
            // token; the reply comes back through responseListener.
            new YourAsyncTask(context, responseListener, params, appSession.getUser().getAuthToken(), 0, true).execute(appSession.getUrls().getResult().getWebServiceDirectory() + "shop/estimate");
        } else {

            // When the stored URLs or service directory are missing or empty, BaseUrlTask is
            // started to load them and the user is told to check the connection; the estimate
            // request is not retried here.
            new BaseUrlTask(context, false).execute("https://backend.example/api/auth2/baseUrl", "", appSession.getLanguage());
            utilities.dialogOK(context, "", context.getResources().getString(R.string.check_connection), context.getString(R.string.ok), false);
        }
    }

    /*
     *
     * This method calls a service for estimage list
     * */
    public void callEstimageList(String vehicleId, String shopId) {
        final HashMap<String, String> map = new HashMap<>();
        if (!utilities.isNetworkAvailable()) {
            utilities.dialogOK(context, "", context.getResources().getString(R.string.network_error), context.getString(R.string.ok), false);
            // Set back to true so that scrolling to the bottom again makes another attempt.
            isLoading = true;
        } else if (appSession.getUrls() != null && appSession.getUrls().getResult().getWebServiceDirectory() != null
                && !appSession.getUrls().getResult().getWebServiceDirectory().equals("")) {
            ArrayList params = new ArrayList<>();

            // The page number is sent as a string, for example "2" for the second page.
            HashMap<String, String> pages = new HashMap<>();
            pages.put("name", "page");
            pages.put("value", "" + page);
            params.add(pages);

            HashMap<String, String> m = new HashMap<>();
            m.put("name", "vehicle_id");
            m.put("value", vehicleId);
            params.add(m);

            HashMap<String, String> n = new HashMap<>();
            n.put("name", "shop_id");
            n.put("value", shopId);
            params.add(n);

            OnTaskCompleted responseListener = new OnTaskCompleted() {
                @Override
                public void onTaskCompleted(String response) {
                    try {
                        if (new JSONTokener(response).nextValue() instanceof JSONObject) {
                            final JSONObject object = new JSONObject(response);
                            String msg = object.optString("message");
                            boolean success = object.optBoolean("success");
                            boolean expire_token = object.optBoolean("expire_token");
                            Gson gson = new Gson();
                            if (success){
                                // If "result" is missing, estimateDTOLists stays empty.
                                estimateDTOLists = new ArrayList<>();
                                if (object.optJSONArray("result") != null) {
                                    estimateDTOLists = gson.fromJson(object.optJSONArray("result").toString(), new TypeToken<ArrayList<EstimateDTO>>() {
                                    }.getType());
                                }
                                tv_norecord.setVisibility(View.GONE);
                                rvEstimate.setVisibility(View.VISIBLE);
                                if (estimateDTOLists != null) {
                                    // The first page replaces any rows and binds a new adapter to
                                    // estimateDTOList; later pages are appended to that same list
                                    // and notifyDataSetChanged shows them. Example: the response
                                    // for page 1 moves page to 2, and the response for page 2
                                    // appends its rows and moves page to 3.
                                    if (page == 1) {
                                        if (!estimateDTOList.isEmpty()) {
                                            estimateDTOList.clear();
                                        }
                                        estimateDTOList.addAll(estimateDTOLists);
                                        estimateAdapter = new EstimateAdapter(context, estimateDTOList, onItemClick);
                                        rvEstimate.setAdapter(estimateAdapter);
                                        isLoading = true;
                                        page++;
                                    } else {
                                        page++;
                                        isLoading = true;
                                        estimateDTOList.addAll(estimateDTOLists);
                                        estimateAdapter.notifyDataSetChanged();
                                    }
                                }
                            }
                            else {
                                // An expired token clears the stored user and the login flag
                                // before the expiry dialog is shown.
                                if (expire_token) {
                                    appSession.setUser(null);
                                    appSession.setLogin(false);
                                    utilities.dialogExpireToken(getActivity(), "", getResources().getString(R.string.your_session_has_been_expired_please_login_again), getString(R.string.ok), false);
                                }
                                // Rows from earlier pages stay on screen when a later page fails;
                                // the empty-state text appears only if nothing has been loaded.
                                if (estimateDTOList.isEmpty()) {
                                    tv_norecord.setVisibility(View.VISIBLE);
                                    rvEstimate.setVisibility(View.GONE);
                                }
                                // Leaving isLoading false stops the scroll listener from asking
                                // for further pages after a failure response.
                                isLoading = false;
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            };

            // Sends page, vehicle_id and shop_id to the service directory plus
            // "shop/estimate_list" with the user's auth token.
            new YourAsyncTask(context, responseListener, params, appSession.getUser().getAuthToken(), 0, true).execute(appSession.getUrls().getResult().getWebServiceDirectory() + "shop/estimate_list");
        } else {
            // Same handling as in callEstimateListFromNotification: the base URL is requested
            // again and a connection dialog is shown, with no list request made.
            new BaseUrlTask(context, false).execute("https://backend.example/api/auth2/baseUrl", "", appSession.getLanguage());
            utilities.dialogOK(context, "", context.getResources().getString(R.string.check_connection), context.getString(R.string.ok), false);
        }
    }


}
