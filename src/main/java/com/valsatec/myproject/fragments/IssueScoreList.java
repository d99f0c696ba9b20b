/*
 * Lists the alerts for one category and, for the readiness category, the monitor results. onCreate
 * takes the toolbar title from "issue_name". onViewCreated sets up the toolbar, hides the host's
 * icons, and reads the result, normal value, code and make from the arguments. setIssueAlert then
 * filters the shared IssuesList.alertList to the entries whose SUB equals that code. For the code
 * "READINESS" with Dashboard's readiness JSON present, it builds "name value" rows, colors the
 * score view from STATUS and shows them in readinessAdapter. Otherwise IssueAdapter shows the
 * filtered alerts, and a tap opens IssueDetail with the alert's code, description and the make.
 */
package com.valsatec.myproject.fragments;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valsatec.myproject.R;
import com.valsatec.myproject.activity.MainActivity;
import com.valsatec.myproject.adapter.IssueAdapter;
import com.valsatec.myproject.adapter.readinessAdapter;
import com.valsatec.myproject.dto.IssueDTO;
import com.valsatec.myproject.util.AppConstants;
import com.valsatec.myproject.util.AppSession;
import com.valsatec.myproject.util.BaseFragment;
import com.valsatec.myproject.util.OnItemClickListener;
import com.valsatec.myproject.util.Utilities;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host activity must be MainActivity, because the code casts the activity to it.
 */
public class IssueScoreList extends BaseFragment implements AppConstants {


    private AppSession appSession;
    private Utilities utilities;
    private Context context;
    private IssueAdapter issueAdapter;
    private RecyclerView rvAlert;
    private String issueName = "";
    private TextView tv_result_value;
    private TextView tv_normal_value;
    /**
     * The category key comes from the "code" argument. Filtering compares it with SUB
     * case-sensitively, while the readiness checks ignore case, so "readiness" enters the
     * readiness branch but matches only alerts whose SUB is exactly "readiness".
     */
    String CODE = "";
    private String vehicleMake = "";
    /**
     * Keeps the root view so setIssueAlert can find the score view after initiView returns.
     */
    private View v = null;
    private List<IssueDTO.ALRT> alert = null;
    /**
     * A raw list of "name value" strings. It stays null unless the readiness branch in
     * setIssueAlert runs.
     */
    private ArrayList rArrayList = null;


    /**
     * The keys "issue_code", "issue_description" and "make" are the ones IssueDetail.onCreate
     * reads. The new screen replaces the container content with back-stack navigation.
     */
    private OnItemClickListener.OnItemClickCallback onItemClickCallback = new OnItemClickListener.OnItemClickCallback() {
        @Override
        public void onItemClicked(View v, int position) {
            Log.i(getClass().getName(), "click");
            IssueDetail issueDetail = new IssueDetail();
            Bundle bundle = new Bundle();
            // position indexes alert, which is the same list handed to IssueAdapter, so rows and
            // data line up.
            bundle.putString("issue_code", alert.get(position).getCODE());
            bundle.putString("issue_description", alert.get(position).getDES());
            bundle.putString("make", vehicleMake);
            issueDetail.setArguments(bundle);
            replaceFragmentWithBack(R.id.container, issueDetail, "IssueDetail", "IssueScoreList");
        }
    };
    /**
     * This callback only logs a click.
     */
    private OnItemClickListener.OnItemClickCallback onItemClickPast = new OnItemClickListener.OnItemClickCallback() {
        @Override
        public void onItemClicked(View v, int position) {
            Log.i(getClass().getName(), "click");
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.issue_score, container, false);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null)
            issueName = bundle.getString("issue_name");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = getActivity();
        appSession = new AppSession(getActivity());
        utilities = Utilities.getInstance(getContext());
        initToolbar();
        // initiView must run before setIssueAlert, because it sets CODE, vehicleMake, v and the
        // text views that setIssueAlert uses.
        initiView(view);
        ((MainActivity) context).hideCar();
        ((MainActivity) context).hideCloud();
        ((MainActivity) context).hidePhone();
        ((MainActivity) context).hideBell();
        ((MainActivity) context).hideDelete();
        ((MainActivity) context).hideSpinner();
        // Reads the static list held by IssuesList, which must be non-null because setIssueAlert
        // calls size() on it first.
        setIssueAlert(IssuesList.alertList);


    }

    private void initiView(View view) {
        rvAlert = view.findViewById(R.id.rv_issue_alerts_list);
        tv_result_value =  view.findViewById(R.id.tv_result_value);
        tv_normal_value = view.findViewById(R.id.tv_normal_value);
        v=view;
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Each key is optional; a missing key keeps the layout text or the empty default.
            if (bundle.containsKey("result"))
                tv_result_value.setText(bundle.getString("result"));
            if (bundle.containsKey("normal"))
                tv_normal_value.setText(bundle.getString("normal"));
            if (bundle.containsKey("code"))
                CODE = bundle.getString("code");
            if (bundle.containsKey("make"))
                vehicleMake = bundle.getString("make");
        }
        if(CODE.equalsIgnoreCase("READINESS"))
        {
           // Dashboard.ReadinessStatus sets the first color and label. setIssueAlert may overwrite
           // them when the readiness JSON parses.
           if(Dashboard.ReadinessStatus)
           {
               view.findViewById(R.id.tv_issue_score).setBackgroundColor(Color.GREEN);
               tv_result_value.setText("READY");
           }
           else if(!Dashboard.ReadinessStatus)
           {
               view.findViewById(R.id.tv_issue_score).setBackgroundColor(Color.RED);
               tv_result_value.setText("NOT READY");
           }
        }
    }

    private void initToolbar() {
        ((MainActivity) context).mTitle.setVisibility(View.VISIBLE);
        String title = issueName;
        Log.i(getClass().getName(), "cap " + title);
        ((MainActivity) getActivity()).createBackButton(title);
        ColorDrawable colorDrawable = new ColorDrawable();
        colorDrawable.setColor(getResources().getColor(R.color.white));
    }
    private void setIssueAlert(List<IssueDTO.ALRT> list) {
        Log.i(getClass().getName(),"Alert list size...." + list.size());
        alert = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            // Matching uses exact, case-sensitive equality, and getSUB must not be null for any
            // entry.
            if (list.get(i).getSUB().equals(CODE)) {
                alert.add(list.get(i));
            }
        }
        // When the code is READINESS but the string is null, rArrayList stays null and the
        // filtered alerts are shown instead.
        if(CODE.equalsIgnoreCase("READINESS") && Dashboard.ReadinessStr!=null)
        {
               rArrayList = new ArrayList<>();
            try {
                JSONObject objResponse = new JSONObject(Dashboard.ReadinessStr);
                String s=null;
                // A missing test key makes getString throw, which ends the loop. The rows added so
                // far remain, and the STATUS coloring is skipped.
                for(int i=0;i<MONITOR_STATUS_TESTS.length;i++) {
                     s = objResponse.getString(MONITOR_STATUS_TESTS[i]);
                    String sad = MONITOR_STATUS_TESTS[i]+" " +s;
                    rArrayList.add(sad);
                }
                // A missing STATUS throws too, leaving the color and label that initiView set.
                String str = objResponse.getString("STATUS");
                String[] myStringArray = null;
                // STATUS is split on single spaces, and a second token of Y (any case) means ready.
                // For example, "Y Y" gives READY, while "Y N" gives NOT_READY.
                if(str!=null)
                   myStringArray = str.split(" ");
                if(myStringArray!=null && myStringArray.length>1 && myStringArray[1].equalsIgnoreCase("Y"))
                {
                    v.findViewById(R.id.tv_issue_score).setBackgroundColor(Color.GREEN);
                    tv_result_value.setText("READY");
                }
                else
                {
                    v.findViewById(R.id.tv_issue_score).setBackgroundColor(Color.RED);
                    tv_result_value.setText("NOT_READY");
                }

            } catch (JSONException e) {
                // rArrayList was created before the try, so after any parse failure it is
                // non-null, possibly empty or partial. The readiness adapter is still used.
                e.printStackTrace();
            }
        }
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        rvAlert.setLayoutManager(linearLayoutManager);
        // Auto-measure with nested scrolling off lets the list size itself to its content inside a
        // scrolling parent.
        linearLayoutManager.setAutoMeasureEnabled(true);
        rvAlert.setNestedScrollingEnabled(false);
        rvAlert.setHasFixedSize(false);
        // A non-null rArrayList implies the READINESS code and a non-null readiness string, since
        // it is only created in that branch.
        if(CODE.equalsIgnoreCase("READINESS") && rArrayList!=null)
        {
            readinessAdapter readAdapter = new readinessAdapter(context,rArrayList,R.layout.readiness_list);
            rvAlert.setAdapter(readAdapter);
        }
        else {
            // The adapter receives the filtered alert list together with the click callback that
            // opens the detail screen.
            issueAdapter = new IssueAdapter(context, alert, onItemClickCallback, R.layout.list_item_issue_score);
            rvAlert.setAdapter(issueAdapter);
        }
    }
}
