package com.valsatec.myproject.activity;

import android.app.Application;

import com.valsatec.myproject.dto.IssueDTO;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Application object. Holds the dashboard's alert state for the life of the process, so it
 * survives the Dashboard fragment being recreated; MainActivity saves it to AppSession.
 */
public class ValsatecApplication extends Application {

    /** Alerts currently counted in the header badge. */
    public List<IssueDTO.ALRT> alertCountList = new ArrayList<>();
    /** UTC times of the alerts already seen, so each one is counted once. */
    public Set<Long> Setlist = new HashSet<>();
}
