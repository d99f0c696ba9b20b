/*
 * Shows a paged list of delivery estimates for the session's vehicle and a shop, or a single
 * estimate opened from a notification. Tapping an entry opens a DeliveryEstimate screen for it,
 * and the plus button opens one for a new order. Arguments read in onCreate pick the mode.
 * onViewCreated sets up the MainActivity toolbar, resets paging and starts the first request.
 * Response callbacks fill estimateDTOList, the list the adapter shows, while the scroll listener
 * asks for further pages through the shared page counter and isLoading flag. The hosting activity
 * must be a MainActivity, because every toolbar change casts to it.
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

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONTokener;

public class DeliveryOrderList extends BaseFragment implements AppConstants {
    Context context;
    AppSession appSession;
    Utilities utilities;
    private Fragment fragment;
    private Bundle bundle;
    private LinearLayoutManager linearLayoutManager;
    private RecyclerView rvEstimate;
    private EstimateAdapter estimateAdapter;
    private TextView tv_norecord;
    /**
     * Both stay empty when the argument is absent. shopId is sent with every list request and
     * passed on for a new order; estimateId is used only in notification mode.
     */
    private String shopId = "", estimateId = "";
    /**
     * Only the value "notificationType" changes behaviour: it hides the plus button and loads the
     * single estimate instead of the paged list.
     */
    private String fromClass = "";
    /**
     * Number of the next page to request from the list endpoint. It starts at 1, and each
     * successful list response advances it, so it reads 2 once the first page has arrived.
     */
    private int page = 1;
    private boolean isLoading = true;
    /**
     * Everything loaded so far. The adapter is built on this same list, so item positions index
     * into it, and every change must be followed by a notify or a new adapter.
     */
    List<EstimateDTO> estimateDTOList = new ArrayList<>();
    /**
     * Latest page parsed from a response, which is then copied into estimateDTOList.
     */
    List<EstimateDTO> estimateDTOLists = new ArrayList<>();
    /**
     * Static, so the images of the most recently tapped estimate stay reachable after this
     * fragment instance is gone; each item tap replaces it.
     */
    public static List<EstimateDTO.Image> estimateImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.estimate_list, container, false);
        return root;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keys that are absent keep the empty-string defaults set on the fields.
        final Bundle bundle = getArguments();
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
        context = getActivity();
        appSession = new AppSession(getActivity());
        utilities = Utilities.getInstance(getContext());
        // initToolbar casts context, so it must run after context is assigned above.
        initToolbar();
        ((MainActivity) context).hideCar();
        ((MainActivity) context).hideCloud();
        ((MainActivity) context).hidePhone();
        ((MainActivity) context).hideBell();
        ((MainActivity) context).hideSpinner();
        // In normal mode the activity's delete icon is reused as a plus button that opens
        // DeliveryEstimate for a new order on this shop. from_list "1" marks that case, while a
        // tapped list entry sends "2".
        if(fromClass.equals("notificationType")) {
            ((MainActivity) context).hideDelete();
        }else{
            ((MainActivity) context).showDelete();
            ((MainActivity) context).iv_delete.setImageDrawable(context.getResources().getDrawable(R.drawable.plus));
            ((MainActivity) context).iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fragment = new DeliveryEstimate();
                    bundle = new Bundle();
                    bundle.putString("shop_id",shopId);
                    bundle.putString("from_list","1");
                    fragment.setArguments(bundle);
                    replaceFragmentWithBack(R.id.container, fragment, "DeliveryEstimate", "DeliveryOrderList");
                }
            });
        }
        initView(view);
        // onViewCreated runs again whenever the view is rebuilt, for example on return from the
        // back stack, while the fields survive. Paging therefore restarts from page 1, and the old
        // entries are dropped before reloading.
        page = 1;
        estimateDTOList.clear();
        if(fromClass.equals("notificationType")){
            callEstimateListFromNotification(estimateId);
        }else{
            // The vehicle comes from the session and the shop from the fragment arguments.
            callEstimageList(appSession.getVehicleId(), shopId);
        }
    }

    private void initView(View rootView) {
        tv_norecord = rootView.findViewById(R.id.tv_norecord);
        rvEstimate = rootView.findViewById(R.id.rv_estimage);
        linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        rvEstimate.setLayoutManager(linearLayoutManager);
        // The listener is attached in both modes.
        rvEstimate.addOnScrollListener(recyclerViewOnScrollListener);
    }

    private void initToolbar() {
        ((MainActivity) context).mTitle.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).createBackButton("My Orders");
        ColorDrawable colorDrawable = new ColorDrawable();
        colorDrawable.setColor(getResources().getColor(R.color.white));
    }

    // Loads the next page once the end of the list has been scrolled into view.
    private RecyclerView.OnScrollListener recyclerViewOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(final RecyclerView recyclerView, final int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
            super.onScrolled(recyclerView, dx, dy);
            int visibleItemCount = linearLayoutManager.getChildCount();
            int totalItemCount = linearLayoutManager.getItemCount();
            int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
            // isLoading gates paging: it is cleared before the request so further scroll events
            // cannot start a second one, and only a successful response, or no network, sets it
            // back. Lists with fewer than 4 items never page. For example, with 10 items, 4 on
            // screen and the first visible at position 6, 6 + 4 >= 10 loads the next page.
            if (isLoading && visibleItemCount + firstVisibleItemPosition >= totalItemCount && firstVisibleItemPosition >= 0 && totalItemCount >= 4) {
                isLoading = false;
                callEstimageList(appSession.getVehicleId(), shopId);
            }
        }
    };

    /**
     * Fetches one estimate by id from the delivery/estimate endpoint and shows it through the same
     * adapter as the paged list. It never changes page, so while page is 1 each successful
     * response replaces the shown entries.
     */
    public void callEstimateListFromNotification(String estimateId) {
        HashMap<String, String> param = new HashMap<>();
        AppSession appSession = new AppSession(context);
        // Unlike callEstimageList, a missing network here leaves isLoading as it is.
        if (!utilities.isNetworkAvailable()) {
            utilities.dialogOK(context, "", context.getResources().getString(R.string.network_error), context.getString(R.string.ok), false);
        } else {
            // Requests go only to the web service directory stored in the session; if it is
            // missing or empty, the else branch fetches it instead.
            if (appSession.getUrls() != null && appSession.getUrls().getResult().getWebServiceDirectory() != null && !appSession.getUrls().getResult().getWebServiceDirectory().equals("")) {
                String url1 = appSession.getUrls().getResult().getWebServiceDirectory();
                List<Map<String, String>> stringMapListt;
                stringMapListt = new ArrayList<>();
                Map<String, String> map;
                map = new HashMap<>();
                // The request parameters are passed as a list of name/value maps.
                map.put("name", "estimate_id");
                map.put("value", estimateId);
                stringMapListt.add(map);
                OnTaskCompleted onUnPhotoCompleted = new OnTaskCompleted() {
                    @Override
                    public void onTaskCompleted(String responseBody) {
                        try {
                            Object json = new JSONTokener(responseBody).nextValue();
                            // A body that is not a JSON object, such as an array or plain text,
                            // leaves the screen unchanged.
                            if (json instanceof JSONObject) {
                                JSONObject jsonObject = new JSONObject(responseBody);
                                String message = jsonObject.optString("message");
                                boolean success = jsonObject.optBoolean("success");
                                Gson gson = new Gson();
                                Type type;
                                if (success) {
                                    // Without a result array, estimateDTOLists keeps whatever an
                                    // earlier response left in it.
                                    if (jsonObject.optJSONArray("result") != null) {
                                        type = new TypeToken<ArrayList<EstimateDTO>>() {
                                        }.getType();
                                        estimateDTOLists = gson.fromJson(jsonObject.optJSONArray("result").toString(), type);
                                    }
                                    tv_norecord.setVisibility(View.GONE);
                                    rvEstimate.setVisibility(View.VISIBLE);
                                    if (estimateDTOLists != null) {
                                        if (page == 1) {
                                            if (!estimateDTOList.isEmpty()) {
                                                estimateDTOList.clear();
                                            }
                                            estimateDTOList.addAll(estimateDTOLists);
                                            estimateAdapter = new EstimateAdapter(context, estimateDTOList, onItemClick);
                                            rvEstimate.setAdapter(estimateAdapter);
                                            isLoading = true;
                                        } else {
                                            page += 1;
                                            isLoading = true;
                                            estimateDTOList.addAll(estimateDTOLists);
                                            estimateAdapter.notifyDataSetChanged();
                                        }
                                    }
                                } else {
                                    // With nothing loaded, the no-record text shows and the list
                                    // is hidden.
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
                // The auth token comes from the logged-in user stored in the session.
                YourAsyncTask baseTask = new YourAsyncTask(context, onUnPhotoCompleted, stringMapListt, appSession.getUser().getAuthToken(), 0, true);
                baseTask.execute(url1 + "delivery/estimate");
            } else {
                // With no directory stored, this asks the base URL service for one in the session
                // language and tells the user to check the connection. The estimate itself is not
                // requested in this call.
                String url = "https://auto.backend.example/app/api/auth2/baseUrl";
                BaseUrlTask baseTask = new BaseUrlTask(context, false);
                baseTask.execute(url, "", appSession.getLanguage());
                utilities.dialogOK(context, "", context.getResources().getString(R.string.check_connection), context.getString(R.string.ok), false);
            }
        }
    }

    /**
     * Requests the page of estimates numbered by page for the given vehicle and shop from
     * delivery/estimate_list. It is called once from onViewCreated with page 1, then by the scroll
     * listener for each later page. The callback replaces the list or appends to it depending on
     * page.
     */
    public void callEstimageList(String vehicleId, String shopId) {
        HashMap<String, String> param = new HashMap<>();
        if (!utilities.isNetworkAvailable()) {
            utilities.dialogOK(context, "", context.getResources().getString(R.string.network_error), context.getString(R.string.ok), false);
            // isLoading is set back so that a later scroll retries the same page, since page was
            // not advanced.
            isLoading = true;
        } else {
            if (appSession.getUrls() != null && appSession.getUrls().getResult().getWebServiceDirectory() != null && !appSession.getUrls().getResult().getWebServiceDirectory().equals("")) {
                List<Map<String, String>> stringMapListt;
                stringMapListt = new ArrayList<>();
                Map<String, String> map;
                map = new HashMap<>();
                // page, vehicle_id and shop_id are sent as a list of name/value maps.
                map.put("name", "page");
                map.put("value", page + "");
                stringMapListt.add(map);
                map = new HashMap<>();
                map.put("name", "vehicle_id");
                map.put("value", vehicleId);
                stringMapListt.add(map);
                map = new HashMap<>();
                map.put("name", "shop_id");
                map.put("value", shopId);
                stringMapListt.add(map);
                OnTaskCompleted onUnPhotoCompleted = new OnTaskCompleted() {
                    @Override
                    public void onTaskCompleted(String responseBody) {
                        try {
                            Object json = new JSONTokener(responseBody).nextValue();
                            Log.i("Delivery List", responseBody);
                            if (json instanceof JSONObject) {
                                JSONObject jsonObject = new JSONObject(responseBody);
                                String message = jsonObject.optString("message");
                                boolean success = jsonObject.optBoolean("success");
                                // expire_token is only consulted when success is false.
                                boolean expire_token = jsonObject.optBoolean("expire_token");
                                Gson gson = new Gson();
                                Type type;
                                if (success) {
                                    // Reset first, so a success without a result array appends
                                    // nothing yet still advances page.
                                    estimateDTOLists = new ArrayList<>();
                                    if (jsonObject.optJSONArray("result") != null) {
                                        type = new TypeToken<ArrayList<EstimateDTO>>() {
                                        }.getType();
                                        estimateDTOLists = gson.fromJson(jsonObject.optJSONArray("result").toString(), type);
                                    }
                                    tv_norecord.setVisibility(View.GONE);
                                    rvEstimate.setVisibility(View.VISIBLE);
                                    if (estimateDTOLists != null) {
                                        // Trace: the first response arrives with page 1, replaces
                                        // the list, installs a new adapter and sets page to 2. The
                                        // response to the next request takes the other branch,
                                        // appends, notifies the existing adapter and leaves page
                                        // at 3. Both branches set isLoading again, so scrolling
                                        // can request the next page.
                                        if (page == 1) {
                                            if (!estimateDTOList.isEmpty()) {
                                                estimateDTOList.clear();
                                            }
                                            estimateDTOList.addAll(estimateDTOLists);
                                            estimateAdapter = new EstimateAdapter(context, estimateDTOList, onItemClick);
                                            rvEstimate.setAdapter(estimateAdapter);
                                            isLoading = true;
                                            page += 1;
                                        } else {
                                            page += 1;
                                            isLoading = true;
                                            estimateDTOList.addAll(estimateDTOLists);
                                            estimateAdapter.notifyDataSetChanged();
                                        }
                                    }
                                } else {
                                    // An expired token logs the user out of the session and shows
                                    // the expiry dialog before the empty-list check below.
                                    if (expire_token) {
                                        appSession.setUser(null);
                                        appSession.setLogin(false);
                                        utilities.dialogExpireToken(getActivity(), "", getResources().getString(R.string.your_session_has_been_expired_please_login_again), getString(R.string.ok), false);
                                    }
                                    if (estimateDTOList.isEmpty()) {
                                        tv_norecord.setVisibility(View.VISIBLE);
                                        rvEstimate.setVisibility(View.GONE);
                                    }
                                    // With isLoading cleared, scrolling starts no further requests
                                    // until a later successful response sets it again.
                                    isLoading = false;
                                }
                            }
                        } catch (Exception e) {
                            // Any exception is printed and swallowed, so the list and flags keep
                            // whatever state they had reached.
                            e.printStackTrace();
                        }
                    }
                };
                YourAsyncTask baseTask = new YourAsyncTask(context, onUnPhotoCompleted, stringMapListt, appSession.getUser().getAuthToken(), 0, true);
                // Unlike the notification request, this reads the base directory from the session
                // again at call time.
                baseTask.execute(appSession.getUrls().getResult().getWebServiceDirectory() + "delivery/estimate_list");
            } else {
                String url = "https://auto.backend.example/app/api/auth2/baseUrl";
                BaseUrlTask baseTask = new BaseUrlTask(context, false);
                baseTask.execute(url, "", appSession.getLanguage());
                utilities.dialogOK(context, "", context.getResources().getString(R.string.check_connection), context.getString(R.string.ok), false);
            }
        }
    }

    /**
     * Opens DeliveryEstimate for the tapped entry. position indexes estimateDTOList because that
     * is the list the adapter was built with.
     */
    private OnItemClickListener.OnItemClickCallback onItemClick = new OnItemClickListener.OnItemClickCallback() {
        @Override
        public void onItemClicked(View view, int position) {
            fragment = new DeliveryEstimate();
            bundle = new Bundle();
            bundle.putString("estimate_id", estimateDTOList.get(position).getId());
            bundle.putString("shop_id",estimateDTOList.get(position).getShopId());
            bundle.putString("shop_name",estimateDTOList.get(position).getShopName());
            bundle.putString("high_priority",estimateDTOList.get(position).getHighPriority());
            bundle.putString("description",estimateDTOList.get(position).getDescription());
            bundle.putString("status",estimateDTOList.get(position).getStatus());
            bundle.putString("date_created",estimateDTOList.get(position).getCreatedAt());
            bundle.putString("assigned",estimateDTOList.get(position).getAssigned());
            bundle.putString("estimate_price",estimateDTOList.get(position).getEstimatePrice());
            bundle.putString("item_list",estimateDTOList.get(position).getOrder_list());
            bundle.putString("from_list","2");
            bundle.putString("delivery_type",estimateDTOList.get(position).getIsDelivery());
            bundle.putString("name",estimateDTOList.get(position).getName());
            bundle.putString("phone",estimateDTOList.get(position).getPhone());
            bundle.putString("address",estimateDTOList.get(position).getAddress());
            // The images go through the static field rather than the bundle.
            estimateImage = new ArrayList<>();
            estimateImage = estimateDTOList.get(position).getImages();
            fragment.setArguments(bundle);
            // The back-stack tag here is "EstimateList", while the plus button uses
            // "DeliveryOrderList".
            replaceFragmentWithBack(R.id.container, fragment, "DeliveryEstimate", "EstimateList");
        }
    };
}
