/*
 * Shows a paged list of estimates in a RecyclerView, requested from "shop/estimate_list" for the
 * session's vehicle and the shop passed in the arguments. Arguments read in onCreate decide, in
 * onViewCreated, whether the toolbar shows a plus button that opens AddEstimate and whether the
 * first page is requested at once. The scroll listener and the response callback share page and
 * isLoading: isLoading gates new requests, is cleared just before a scroll-triggered request and
 * set again when a page arrives, and page advances after each successful page.
 * callEstimateListFromNotification fetches one estimate from "shop/estimate" and fills the same
 * backing list.
 */
package com.valsatec.myproject.fragments;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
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

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Every method casts context to MainActivity, so this fragment only works inside that activity;
 * AppConstants is implemented so its constants can be used unqualified.
 */
public class EstimationList extends BaseFragment implements AppConstants {
    Context context;
    AppSession appSession;
    Utilities utilities;
    private TextView tv_norecord;
    private RecyclerView rvEstimate;
    private EstimateAdapter estimateAdapter;
    /**
     * Stays empty when the "shop_id" argument is absent, and is sent as is in every list request
     * and passed on to AddEstimate.
     */
    private String shopId = "";
    private String estimateId = "";
    /**
     * Compared with "notificationType" in onViewCreated; with the empty default, the normal list
     * path with the plus button runs.
     */
    private String fromClass = "";
    private Bundle bundle;
    private Fragment fragment;
    /**
     * One-based page number sent as "page". It is reset to 1 in onViewCreated and incremented
     * after each successful page in callEstimageList.
     */
    private int page = 1;
    /**
     * True means onScrolled may start another request. It starts true so the first scroll to the
     * end can load page 2.
     */
    private boolean isLoading = true;
    /**
     * Backing list handed to EstimateAdapter; it accumulates all loaded pages, so it must be
     * changed in place rather than replaced.
     */
    List<EstimateDTO> estimateDTOList = new ArrayList<>();
    /**
     * Holds only the most recent response, parsed by Gson, before it is copied into
     * estimateDTOList.
     */
    List<EstimateDTO> estimateDTOLists = new ArrayList<>();
    private LinearLayoutManager linearLayoutManager;
    private RecyclerView.OnScrollListener recyclerViewOnScrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            int visibleItemCount = linearLayoutManager.getChildCount();
            int totalItemCount = linearLayoutManager.getItemCount();
            int pastVisiblesItems = linearLayoutManager.findFirstVisibleItemPosition();
            // Load the next page once the end of the list is reached
            if (isLoading) {
                // Example: 5 rows visible starting at position 10 with 15 items gives 5 + 10 >=
                // 15, so the last row is on screen.
                if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                    // findFirstVisibleItemPosition returns -1 when no row is visible; that case is
                    // skipped.
                    if (pastVisiblesItems >= 0) {
                        // With fewer than 4 items the list is treated as complete and no further
                        // page is requested.
                        if (totalItemCount >= 4) {
                            // Cleared before the call so that further scroll events during the
                            // request do not start duplicate requests; the callback or the error
                            // branches set it again.
                            isLoading = false;
                            callEstimageList(appSession.getVehicleId(), shopId);
                        }
                    }
                }
            }
        }

    };
    public static List<EstimateDTO.Image> estimateImage;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.estimate_list, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Local variable, separate from the bundle field that is later filled for AddEstimate.
        // Arguments are read here, before the view exists, so onViewCreated can already branch on
        // fromClass.
        Bundle bundle = getArguments();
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
        // context, appSession and utilities are first set here, so every later method, including
        // callEstimateListFromNotification, must run after onViewCreated.
        context = getActivity();
        appSession = new AppSession(getActivity());
        utilities =Utilities.getInstance(getContext());



        // Must follow the context assignment above, because initToolbar casts context to
        // MainActivity.
        initToolbar();
        ((MainActivity) context).hideCar();
        ((MainActivity) context).hideCloud();
        ((MainActivity) context).hidePhone();
        ((MainActivity) context).hideBell();
        ((MainActivity) context).hideSpinner();
        ((MainActivity) context).iv_delete.setVisibility(View.GONE);

        // The notification branch hides the delete icon. The non-notification branch shows
        // iv_delete as a plus button that opens AddEstimate.
        if (fromClass.equals("notificationType")) {
            ((MainActivity) context).hideDelete();
        } else {
            ((MainActivity) context).showDelete();
            ((MainActivity) context).iv_delete.setImageDrawable(context.getResources().getDrawable(R.drawable.plus));

            ((MainActivity) context).iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Passes the shop id through, leaves every request flag empty, and marks the
                    // call with "from_list" = "1".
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
                    // Adds the replacement to the back stack, so Back returns to this list.
                    replaceFragmentWithBack(R.id.container, fragment, "AddEstimate", "EstimateList");
                }
            });
        }
        initView(view);
        // page and both lists are fields that outlive the view. They are reset here so a recreated
        // view starts again from page 1 instead of appending to old rows.
        page = 1;
        estimateDTOList.clear();

        // In the notification path no request is made here; the list is filled only when
        // callEstimateListFromNotification is called.
        if (!fromClass.equals("notificationType")) {
            callEstimageList(appSession.getVehicleId(), shopId);
        }


    }

    /**
     * The layout manager is kept in a field because the scroll listener reads its child count,
     * item count and first visible position.
     */
    private void initView(View view) {
        tv_norecord = (TextView) view.findViewById(R.id.tv_norecord);
        rvEstimate = (RecyclerView) view.findViewById(R.id.rv_estimage);
        linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        rvEstimate.setLayoutManager(linearLayoutManager);
        rvEstimate.addOnScrollListener(recyclerViewOnScrollListener);
    }

    private void initToolbar() {
        ((MainActivity) context).mTitle.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).crateMenuButton("My Estimations");
        ColorDrawable colorDrawable = new ColorDrawable();
        colorDrawable.setColor(getResources().getColor(R.color.white));
    }

    /**
     * Handed to every EstimateAdapter created here; its callback body is empty.
     */
    private OnItemClickListener.OnItemClickCallback onItemClick = new OnItemClickListener.OnItemClickCallback() {
        @Override
        public void onItemClicked(View view, int position) {
        }
    };
    /**
     * Requests a single estimate by id and shows the parsed result in the same list. With no
     * network it only shows a dialog. Without a stored web service directory, it starts
     * BaseUrlTask to fetch the base URLs and asks the user to check the connection.
     */
    public void callEstimateListFromNotification(String estimateId) {

        HashMap<String, String> hashMap = new HashMap<>();
        // Local session object that shadows the field; the base URL and auth token are read from
        // it.
        final AppSession appSession = new AppSession(context);
        if (!utilities.isNetworkAvailable()) {
            utilities.dialogOK(context, "", context.getResources().getString(R.string.network_error), context.getString(R.string.ok), false);
        } else if (appSession.getUrls() != null && appSession.getUrls().getResult().getWebServiceDirectory() != null && !appSession.getUrls().getResult().getWebServiceDirectory().equals("")) {
            ArrayList<HashMap<String, String>> arrayList = new ArrayList<>();

            hashMap = new HashMap<>();
            hashMap.put("name", "estimate_id");
            hashMap.put("value", estimateId);
            arrayList.add(hashMap);

            OnTaskCompleted onTaskCompleted = new OnTaskCompleted() {
                @Override
                public void onTaskCompleted(String serverString) {

                    try {

                        // Only JSON objects are handled. Any other JSON value is ignored, and text
                        // that cannot be parsed ends in the catch below.
                        if (new JSONTokener(serverString).nextValue() instanceof JSONObject) {
                            JSONObject jsonObjectParent = new JSONObject(serverString);
                            String message = jsonObjectParent.optString("message");
                            boolean success = jsonObjectParent.optBoolean("success");

                            Gson gson = new Gson();
                            if (success) {
                                JSONArray jsonArray = jsonObjectParent.optJSONArray("result");
                                if (jsonObjectParent.optJSONArray("result") != null) {
                                    // Gson turns the "result" array into EstimateDTO objects. When
                                    // "result" is missing, estimateDTOLists keeps whatever it held
                                    // before.
                                    estimateDTOLists = gson.fromJson(jsonArray.toString(),
                                            new TypeToken<ArrayList<EstimateDTO>>() {
                                            }.getType());

                                }
                                tv_norecord.setVisibility(View.GONE);
                                rvEstimate.setVisibility(View.VISIBLE);
                                if (estimateDTOLists != null) {

                                    // On the first page the backing list is replaced and a new
                                    // adapter is attached; later pages are appended and the
                                    // existing adapter is notified.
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
                                Log.i(getClass().getName(), "list size " + estimateDTOList.isEmpty());
                                // The empty-state text is shown only when no rows were loaded
                                // before, so a failed request after earlier pages keeps them
                                // visible.
                                if (estimateDTOList.isEmpty()) {
                                    tv_norecord.setVisibility(View.VISIBLE);
                                    rvEstimate.setVisibility(View.GONE);

                                }
                                isLoading = false;
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            boolean bool = true;

            // The request carries the session user's auth token; appSession.getUser() must not be
            // null here.
            new YourAsyncTask(context, onTaskCompleted, arrayList, appSession.getUser().getAuthToken(), 0, bool).execute(appSession.getUrls().getResult().getWebServiceDirectory() + "shop/estimate");

        } else {
            new BaseUrlTask(context, false).execute("https://auto.example/app/api/auth2/baseUrl", "", appSession.getLanguage());
            utilities.dialogOK(context, "", context.getResources().getString(R.string.check_connection), context.getString(R.string.ok), false);
        }
    }
    /**
     * Posts page, vehicle_id and shop_id. Example: the first call sends page=1; on success the
     * list is replaced and page becomes 2, so the next scroll-triggered call sends page=2, whose
     * rows are appended, and page becomes 3.
     */
    public void callEstimageList(String vehicle_id, String shop_id) {

        HashMap<String, String> hashMap = new HashMap<>();
        if (!utilities.isNetworkAvailable()) {
            utilities.dialogOK(context, "", context.getResources().getString(R.string.network_error), context.getString(R.string.ok), false);
            // Set back to true so that scrolling to the end again retries once the network
            // returns.
            isLoading = true;
        } else if (appSession.getUrls() != null && appSession.getUrls().getResult().getWebServiceDirectory() != null && !appSession.getUrls().getResult().getWebServiceDirectory().equals("")) {
            ArrayList<HashMap<String, String>> arrayList = new ArrayList<>();

            hashMap = new HashMap<>();
            hashMap.put("name", "page");
            hashMap.put("value", page + "");
            arrayList.add(hashMap);

            hashMap = new HashMap<>();
            hashMap.put("name", "vehicle_id");
            hashMap.put("value", vehicle_id);
            arrayList.add(hashMap);

            hashMap = new HashMap<>();
            hashMap.put("name", "shop_id");
            hashMap.put("value", shop_id);
            arrayList.add(hashMap);

            OnTaskCompleted onTaskCompleted = new OnTaskCompleted() {
                @Override
                public void onTaskCompleted(String serverString) {

                    try {

                        if (new JSONTokener(serverString).nextValue() instanceof JSONObject) {
                            JSONObject jsonObjectParent = new JSONObject(serverString);
                            String message = jsonObjectParent.optString("message");
                            boolean success = jsonObjectParent.optBoolean("success");
                            // Read only in the failure branch, where it signals that the session
                            // has expired.
                            boolean expireToken = jsonObjectParent.optBoolean("expire_token");

                            Gson gson = new Gson();
                            if (success) {
                                JSONArray jsonArray = jsonObjectParent.optJSONArray("result");
                                if (jsonObjectParent.optJSONArray("result") != null) {
                                    estimateDTOLists = gson.fromJson(jsonArray.toString(),
                                            new TypeToken<ArrayList<EstimateDTO>>() {
                                            }.getType());

                                } else {
                                    // Without this reset, the previous page still held in
                                    // estimateDTOLists would be appended a second time.
                                    estimateDTOLists = null;
                                }
                                tv_norecord.setVisibility(View.GONE);
                                rvEstimate.setVisibility(View.VISIBLE);
                                // When "result" is missing, estimateDTOLists is null and nothing
                                // is added.
                                if (estimateDTOLists != null) {

                                    if (page == 1) {
                                        if (!estimateDTOList.isEmpty()) {
                                            estimateDTOList.clear();
                                        }
                                        estimateDTOList.addAll(estimateDTOLists);

                                        // The adapter wraps estimateDTOList itself, so later
                                        // appends only need notifyDataSetChanged.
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
                            } else {
                                Log.i(getClass().getName(), "list size " + estimateDTOList.isEmpty());
                                if (expireToken) {
                                    // Clears the stored user and login flag before showing the
                                    // expiry dialog, so the session no longer looks logged in.
                                    appSession.setUser(null);
                                    appSession.setLogin(false);
                                    utilities.dialogExpireToken(getActivity(), "", getResources().getString(R.string.your_session_has_been_expired_please_login_again), getString(R.string.ok), false);
                                }
                                if (estimateDTOList.isEmpty()) {
                                    tv_norecord.setVisibility(View.VISIBLE);
                                    rvEstimate.setVisibility(View.GONE);

                                }
                                // Leaving isLoading false stops onScrolled from requesting more
                                // pages, so a response without success ends paging until a later
                                // call succeeds.
                                isLoading = false;
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            boolean bool = true;

            new YourAsyncTask(context, onTaskCompleted, arrayList, appSession.getUser().getAuthToken(), 0, bool).execute(appSession.getUrls().getResult().getWebServiceDirectory() + "shop/estimate_list");

        } else {
            new BaseUrlTask(context, false).execute("https://auto.example/app/api/auth2/baseUrl", "", appSession.getLanguage());
            utilities.dialogOK(context, "", context.getResources().getString(R.string.check_connection), context.getString(R.string.ok), false);
            // Set back to true so a later scroll can retry once BaseUrlTask has stored the URLs.
            isLoading = true;
        }
    }

}
