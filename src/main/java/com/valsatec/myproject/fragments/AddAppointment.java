/*
 * Lets the user pick a date, an hour and issue text for a shop, then either books a new
 * appointment or moves an existing one through the web service. The static classStatus sets the
 * mode: onCreate reads the matching arguments, initView shows either the submit or the reschedule
 * button, and callAddAppointmentApi picks its estimate_id value from it. The shop's weekly timings
 * and holidays in the EstimateDTO mark days that cannot be picked on the calendar. A long-pressed
 * open day fills the hour list from that weekday's opening and closing hours. The dateText and
 * timeText fields are filled by the calendar and hour callbacks, checked by isValid and joined
 * into the date-time sent to the server; on success the back stack is popped and the appointment
 * list is shown.
 */
package com.valsatec.myproject.fragments;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.valsatec.myproject.R;
import com.valsatec.myproject.activity.MainActivity;
import com.valsatec.myproject.adapter.TimeAdapter;
import com.valsatec.myproject.dto.EstimateDTO;
import com.valsatec.myproject.dto.TimeDTO;
import com.valsatec.myproject.util.AppConstants;
import com.valsatec.myproject.util.AppSession;
import com.valsatec.myproject.util.BaseFragment;
import com.valsatec.myproject.util.BaseUrlTask;
import com.valsatec.myproject.util.CalendarView;
import com.valsatec.myproject.util.OnItemClickListener;
import com.valsatec.myproject.util.OnTaskCompleted;
import com.valsatec.myproject.util.Utilities;
import com.valsatec.myproject.util.YourAsyncTask;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Fragment that serves both booking and rescheduling, switching between them only through
 * classStatus, so the caller must set classStatus before the fragment is created.
 */
public class AddAppointment extends BaseFragment implements AppConstants, View.OnClickListener {

	/**
	 * Shop data taken from the arguments; initView reads its weekly timings and holidays, so it
	 * must be set before the view is built.
	 */
	EstimateDTO dto;

	private Context context;

	private Utilities utilities;

	private RecyclerView recyclerView;

	private EditText et_message;

	private TextView tv_submit;
	private TextView tvReschedule;

	private TimeAdapter timeAdapter;

	/**
	 * Hour slots shown in recyclerView; setTimeList refills this same list, and onTimeClick reads
	 * an entry by the adapter position.
	 */
	private List<TimeDTO> timeDTOList = new ArrayList<TimeDTO>();

	/**
	 * Static, so one value is shared by every instance; "shopdetails" and "estimatelist" book,
	 * while "appoitnmentlist" and any other value reschedule.
	 */
	public static String classStatus = "";

	private AppSession appSession;
	String vehicleId = "";
	String shopId = "";

	/**
	 * dateText holds "year-month-day" without zero padding, timeText holds "hour:00", and an empty
	 * value means nothing is picked yet.
	 */
	String dateText = "";
	String timeText = "";
	String dateTime = "";
	String issueText = "";
	String estimate_id;
	String appointmentId ="";
	String appointmentDateTime ="";

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		try {
			// Each mode loads only the arguments it uses; in "shopdetails" estimate_id stays null,
			// and the two rescheduling branches also read appointmentId.
			if (classStatus.equals("shopdetails")) {
				Log.d("shopdetails", "shopdetails");
				if (args != null) {
					shopId = args.getString("shop_id");
					dto = (EstimateDTO) args.getSerializable("dto");
				}
			} else if (classStatus.equals("estimatelist")) {
				Log.d("estimatelist", "estimatelist");
				if (args != null) {
					shopId = args.getString("shop_id");
					estimate_id = args.getString("estimate_id");
					dto = (EstimateDTO) args.getSerializable("dto");
				}
			}
			else if (classStatus.equals("appoitnmentlist")) {
				Log.d("estimatelist", "estimatelist");
				if (args != null) {
					shopId = args.getString("shop_id");
					estimate_id = args.getString("estimate_id");
					dto = (EstimateDTO) args.getSerializable("dto");
					appointmentId = args.getString("appointmentId");
				}
			} else {
				Log.d("appointmentdetails", "appointmentdetails");

				if (args != null) {
					shopId = args.getString("shop_id");
					estimate_id = args.getString("estimate_id");
					appointmentId = args.getString("appointmentId");
					appointmentDateTime = args.getString("appointmentDateTime");
					dto = (EstimateDTO) args.getSerializable("dto");
					Log.d("appointmentId", appointmentId);
					Log.d("appointmentDateTime", appointmentDateTime);
				}
			}
		}
		catch (Exception e){
			// Any exception is only logged, so fields that were not yet read keep their defaults.
			Log.d("adexception",e.toString());
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {


		return inflater.inflate(R.layout.add_appointment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		super.onViewCreated(view, savedInstanceState);
		// The activity must be a MainActivity, because it is cast to one here and in initToolbar.
		context = getActivity();
		utilities = Utilities.getInstance(context);
		appSession = new AppSession(context);
		vehicleId = appSession.getVehicleId();
		initToolbar();
		((MainActivity) context).hideCar();
		((MainActivity) context).hideCloud();
		((MainActivity) context).hidePhone();
		((MainActivity) context).hideBell();
		((MainActivity) context).hideDelete();
		((MainActivity) context).hideSpinner();

		initView(view);
		// selectionIndex is static, so it is cleared here so that no hour looks selected in a new
		// view.
		TimeAdapter.selectionIndex = -1;
	}

	private void initView(View view) {
		try{
			// A null dto or a non-numeric day throws here or below; the catch at the end only logs
			// it, and every setup step after the failing one is skipped.
			List<EstimateDTO.ShopWeeklyTiming> weeklyTimingsweeklyTimings =dto.getShopWeeklyTiming();
			List<EstimateDTO.ShopHoliday> shopHoliday =dto.getShopHoliday();

			new Date();

			final List<Integer> weeklyTimings = new ArrayList<>();

			// Collects the weekday numbers whose status is exactly "close"; onDayLongPress rejects
			// those weekdays.
			for(int i=0;i< weeklyTimingsweeklyTimings.size();i++) {
				int day = Integer.parseInt(weeklyTimingsweeklyTimings.get(i).getDay());
				String status = weeklyTimingsweeklyTimings.get(i).getStatus();
				if (status.equals("close")) {
					weeklyTimings.add(day);
				}
			}
			final List<String> dateslist = new ArrayList<>();
			// Expands each holiday range into one key per day, so the long-press check can test a
			// single day with contains.
			for(int i=0;i< shopHoliday.size();i++) {
				dateslist.addAll(getDates(shopHoliday.get(i).getFromDate(),shopHoliday.get(i).getToDate()));
			}

			recyclerView = (RecyclerView) view.findViewById(R.id.rv_color);
			et_message = (EditText) view.findViewById(R.id.et_message);
			tv_submit = (TextView) view.findViewById(R.id.tv_submit);

			tvReschedule = (TextView) view.findViewById(R.id.tv_reschdeule);
			// The anonymous listener set just below replaces this one for tv_submit; it runs the
			// same steps as the tv_submit case in onClick.
			tv_submit.setOnClickListener(this);
			tvReschedule.setOnClickListener(this);

			tv_submit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					issueText = et_message.getText().toString().trim();
					if (isValid()) {
						dateTime = dateText + " " + timeText;
						callAddAppointmentApi(vehicleId, shopId, dateTime, issueText,estimate_id);
					}
				}
			});
			// Booking modes show submit and hide reschedule; every other mode does the reverse.
			if (classStatus.equals("estimatelist")) {
				tv_submit.setVisibility(View.VISIBLE);
				tvReschedule.setVisibility(View.GONE);
			} else if (classStatus.equals("shopdetails")) {
				tv_submit.setVisibility(View.VISIBLE);
				tvReschedule.setVisibility(View.GONE);
			}
			else if (classStatus.equals("appoitnmentlist")) {
				tv_submit.setVisibility(View.GONE);
				tvReschedule.setVisibility(View.VISIBLE);
			}
			else {
				tv_submit.setVisibility(View.GONE);
				tvReschedule.setVisibility(View.VISIBLE);
			}
			// Only today is passed as an event, together with the holiday keys and the closed
			// weekdays.
			HashSet<Date> events = new HashSet<>();
			events.add(new Date());


			CalendarView cv = (CalendarView) view.findViewById(R.id.calendar_view);
			cv.updateCalendar(events,dateslist,weeklyTimings);
			cv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

				}
			});
			// assign event handler
			cv.setEventHandler(new CalendarView.EventHandler() {
				@Override
				public void onDayLongPress(Date date) {
					// These Date getters give the day of the month, the zero-based month, the
					// years since 1900 and the weekday (0 is Sunday). The first three match the
					// key layout in getDates, so contains can find holidays. Weekday numbers are
					// compared directly with the parsed getDay values.
					int currentdate = date.getDate();
					int currentmonth = date.getMonth();
					int currentyear = date.getYear();
					int currentday = date.getDay();
					// holidays, closed weekdays and past dates cannot be picked
					Calendar startOfToday = Calendar.getInstance();
					// Midnight today is the cutoff, so today can still be picked and only earlier
					// days are rejected.
					startOfToday.set(Calendar.HOUR_OF_DAY, 0);
					startOfToday.set(Calendar.MINUTE, 0);
					startOfToday.set(Calendar.SECOND, 0);
					startOfToday.set(Calendar.MILLISECOND, 0);
					// On a rejected day nothing changes, and any earlier dateText and hour list
					// stay as they were.
					if (dateslist.contains("" + currentdate + "-" + currentmonth + "-" + currentyear) || weeklyTimings.contains(currentday) || date.before(startOfToday.getTime())) {

					} else {
						// Example: 5 March 2024 gives year 124, month 2 and day 5, so dateText
						// becomes "2024-3-5".
						dateText = (currentyear + 1900) + "-" + (currentmonth + 1) + "-" + currentdate;
						// Every timing for the picked weekday rebuilds the hour list, so if
						// several match, the last one wins.
						for (int i = 0; i < weeklyTimingsweeklyTimings.size(); i++) {
							int day = Integer.parseInt(weeklyTimingsweeklyTimings.get(i).getDay());
							if (currentday == day) {
								String openTime = weeklyTimingsweeklyTimings.get(i).getOpen();
								String closeTime = weeklyTimingsweeklyTimings.get(i).getClose();
								String[] openTimeArray = openTime.split(":");
								String[] closeTimeArray = closeTime.split(":");
								// Only the hour part counts. For example, open "09:00" and close
								// "17:30" give 9 and 17, which become nine slots from "9:00" to
								// "17:00".
								int firstElement = Integer.parseInt(openTimeArray[0]);
								int endValue = Integer.parseInt(closeTimeArray[0]);
								setTimeList(firstElement, endValue);
							}
						}
					}
					Log.i(getClass().getName(), "dateText " + dateText);
				}
			});
		}
		catch(Exception e){
			Log.d("edewe",e.toString());
		}

	}

	// Builds keys of day of month, zero-based month and years since 1900 for each day in the range
	private static List<String> getDates(String dateString1, String dateString2)
	{
		ArrayList<String> dates = new ArrayList<String>();
		// A failed parse leaves its date null.
		DateFormat df1 = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");

		Date date1 = null;
		Date date2 = null;

		try {
			date1 = df1.parse(dateString1);
			date2 = df1.parse(dateString2);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		Calendar cal1 = Calendar.getInstance();
		cal1.setTime(date1);
		// Only the day counts, so the start's time of day is cleared.
		cal1.set(Calendar.HOUR_OF_DAY, 0);
		cal1.set(Calendar.MINUTE, 0);
		cal1.set(Calendar.SECOND, 0);
		cal1.set(Calendar.MILLISECOND, 0);

		Calendar cal2 = Calendar.getInstance();
		// The end keeps its time of day while cal1 steps through midnights. For example,
		// "2024-03-05 10:00:00" to "2024-03-07 00:00:00" yields the keys for the 5th, 6th and 7th,
		// since midnight of the 7th is not after the end.
		cal2.setTime(date2);

		while(!cal1.after(cal2))
		{
			Date currentdate1 = cal1.getTime();
			int currentdate = currentdate1.getDate();
			int currentmonth = currentdate1.getMonth();
			int currentyear = currentdate1.getYear();
			// Key is day, month and year joined by "-". Example: 5 March 2024
			// gives 5, 2 and 124, so the key is "5-2-124". onDayLongPress builds the same string to
			// test membership.
			dates.add(currentdate + "-" + currentmonth + "-" + currentyear);
			cal1.add(Calendar.DATE, 1);
		}
		Log.e("Dates", "" + dates);
		return dates;
	}
	/**
	 * Replaces the hour slots with one per whole hour from firstElement to endValue inclusive; if
	 * firstElement is greater than endValue, the list is left empty.
	 */
	private void setTimeList(int firstElement, int endValue) {
		timeDTOList.clear();
		// Clearing the selection and timeText means an hour picked for an earlier day cannot be
		// sent with the new day.
		TimeAdapter.selectionIndex = -1;
		timeText = "";
		for(int i = firstElement; i <= endValue; i++) {
			TimeDTO dto = new TimeDTO();
			// Every slot gets the same id; only the position and the time text identify it.
			dto.setId("1");
			dto.setTimeText(i+":00");
			timeDTOList.add(dto);
		}
		// A new adapter and layout manager are attached on every call; the adapter uses
		// onTimeClick for taps.
		timeAdapter = new TimeAdapter(context, timeDTOList, onTimeClick);
		LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
		mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		recyclerView.setLayoutManager(mLayoutManager);
		recyclerView.setAdapter(timeAdapter);
	}


	/**
	 * Shows the toolbar title and a close-style back button labelled for appointment requests.
	 */
	private void initToolbar() {
		((MainActivity) context).mTitle.setVisibility(View.VISIBLE);
		((MainActivity) getActivity()).createBackButtonCross("Request an Appointment");
		ColorDrawable mColorDrawable = new ColorDrawable();
		mColorDrawable.setColor(getResources().getColor(R.color.white));
	}

	/**
	 * Sends a new appointment. With no network, it only shows an error. With no stored base URL,
	 * it starts a fetch for one and asks the user to try again, which means the user must tap
	 * submit a second time. Otherwise it posts the form and handles the JSON reply.
	 */
	public void callAddAppointmentApi(String vehicleId, String shopId, String dateTime, String isssueValue,String estimate_id) {
		Map<String, String> map = new HashMap<String, String>();

		if (!utilities.isNetworkAvailable()) {
			utilities.dialogOK(context, "", context.getResources().getString(R.string.network_error),
					context.getString(R.string.ok), false);
		} else if (!(appSession.getUrls()!=null && appSession.getUrls().getResult().getWebServiceDirectory()!=null
				&& !appSession.getUrls().getResult().getWebServiceDirectory().equals(""))){
			new BaseUrlTask(context, false)
					.execute("https://service.example/app/api/auth2/baseUrl","",appSession.getLanguage());
			utilities.dialogOK(context, "", context.getResources().getString(R.string.check_connection),
					context.getString(R.string.ok), false);
		} else {
			// Each parameter is a map with a "name" key and a "value" key, added in a fixed order.
			List<HashMap<String, String>> params = new ArrayList<HashMap<String, String>>();

			// Booking from shop details sends an empty estimate_id; every other mode sends the
			// estimate_id that came from the arguments.
			if (classStatus.equals("shopdetails")) {
				HashMap<String, String> paramsObj1 = new HashMap<String, String>();
				paramsObj1.put("name", "vehicle_id");
				paramsObj1.put("value", vehicleId);
				params.add(paramsObj1);
				HashMap<String, String> paramsObj2 = new HashMap<String, String>();
				paramsObj2.put("name", "shop_id");
				paramsObj2.put("value", shopId);
				params.add(paramsObj2);

				HashMap<String, String> paramsObj3 = new HashMap<String, String>();
				paramsObj3.put("name", "appointment_datetime");
				paramsObj3.put("value", dateTime);
				params.add(paramsObj3);

				HashMap<String, String> paramsObj4 = new HashMap<String, String>();
				paramsObj4.put("name", "issue_details");
				paramsObj4.put("value", isssueValue);
				params.add(paramsObj4);
				HashMap<String, String> paramsObj5 = new HashMap<String, String>();
				paramsObj5.put("name", "estimate_id");
				paramsObj5.put("value", "");
				params.add(paramsObj5);
			}
			else{
				HashMap<String, String> paramsObj1 = new HashMap<String, String>();
				paramsObj1.put("name", "vehicle_id");
				paramsObj1.put("value", vehicleId);
				params.add(paramsObj1);
				HashMap<String, String> paramsObj2 = new HashMap<String, String>();
				paramsObj2.put("name", "shop_id");
				paramsObj2.put("value", shopId);
				params.add(paramsObj2);

				HashMap<String, String> paramsObj3 = new HashMap<String, String>();
				paramsObj3.put("name", "appointment_datetime");
				paramsObj3.put("value", dateTime);
				params.add(paramsObj3);

				HashMap<String, String> paramsObj4 = new HashMap<String, String>();
				paramsObj4.put("name", "issue_details");
				paramsObj4.put("value", isssueValue);
				params.add(paramsObj4);
				HashMap<String, String> paramsObj5 = new HashMap<String, String>();
				paramsObj5.put("name", "estimate_id");
				paramsObj5.put("value", estimate_id);
				params.add(paramsObj5);
			}

			OnTaskCompleted response = new OnTaskCompleted() {

				@Override
				public void onTaskCompleted(String response) {

					try {
						// A reply that is not a JSON object is ignored, with no dialog.
						Object json = new JSONTokener(response).nextValue();
						if (json instanceof JSONObject) {
							JSONObject mainObject = new JSONObject(response);
							String message = mainObject.optString("message");
							boolean success = mainObject.optBoolean("success");
							boolean expire_token = mainObject.optBoolean("expire_token");

							Gson gson = new Gson();

							JSONArray result = mainObject.optJSONArray("result");

							if (success) {
								utilities.dialogOK(getActivity(), "", message, getString(R.string.ok), false);
								// The picked date-time is cleared once the booking succeeds.
								AddAppointment.this.dateTime = "";
								FragmentManager fm = getFragmentManager();
								// Popping inclusively back to the first entry clears the whole
								// back stack before the appointment list is shown. With an empty
								// stack, getBackStackEntryAt throws, and the catch below only
								// prints it.
								FragmentManager.BackStackEntry first = fm.getBackStackEntryAt(0);
								fm.popBackStack(first.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
								showFragment(new AppointmentList(), "AppointmentList");
							} else {
								// An expired token logs the user out of the session and shows the
								// expiry dialog; the server message dialog is shown after it in
								// either case.
								if (expire_token) {
									appSession.setUser(null);
									appSession.setLogin(false);
									utilities.dialogExpireToken(getActivity(), "",
											getResources().getString(R.string.your_session_has_been_expired_please_login_again),
											getString(R.string.ok), false);
								}
								utilities.dialogOK(getActivity(), "", message, getString(R.string.ok), false);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};

			// The request needs a logged-in user, because the auth token is read from the session
			// user.
			new YourAsyncTask(context, response, params, appSession.getUser().getAuthToken(), 0, true).execute(
					appSession.getUrls().getResult().getWebServiceDirectory()+"shop/add_appointment");
		}
	}

	@Override
	public void onClick(View v) {
		// Both buttons first check the same fields and build the same "date hour" string; submit
		// books, and reschedule moves the appointment held in appointmentId.
		int id = v.getId();


		switch (id) {
			case R.id.tv_submit:
				issueText = et_message.getText().toString().trim();
				if (isValid()) {
					dateTime = dateText + " " + timeText;
					callAddAppointmentApi(vehicleId, shopId, dateTime, issueText,estimate_id);
				}
				break;

			case R.id.tv_reschdeule:
				issueText = et_message.getText().toString().trim();
				if (isValid()) {
					dateTime = dateText + " " + timeText;
					callReschedule(dateTime);
				}
				break;
		}

	}

	/**
	 * Checks are made in order (date, then hour, then issue text), and only the first missing one
	 * is reported; a missing issue also puts focus on the text box.
	 */
	public boolean isValid() {
		if (dateText == null || dateText.equals("")) {
			utilities.dialogOK(context, getString(R.string.validation_title), "Please select date",
					getString(R.string.ok), false);
			return false;
		} else if (timeText == null || timeText.equals("")) {
			utilities.dialogOK(context, getString(R.string.validation_title), "Please select time",
					getString(R.string.ok), false);
			return false;
		} else if (issueText == null || issueText.equals("")) {
			utilities.dialogOK(context, getString(R.string.validation_title), "Please enter issue details",
					getString(R.string.ok), false);
			et_message.requestFocus();
			return false;
		}
		return true;
	}

	/**
	 * Tapping the selected hour again deselects it and clears timeText; tapping any other hour
	 * selects it and copies its text. The whole adapter is then redrawn so the highlight moves.
	 */
	private OnItemClickListener.OnItemClickCallback onTimeClick = new OnItemClickListener.OnItemClickCallback() {
		@Override
		public void onItemClicked(View v, int position) {
			Log.i(getClass().getName(), "color click");
			if (position == TimeAdapter.selectionIndex) {
				TimeAdapter.selectionIndex = -1;
				timeText = "";
				Log.i(getClass().getName(), "selectedBank 1 ");
			} else {
				TimeAdapter.selectionIndex = position;
				timeText = timeDTOList.get(position).getTimeText();
				Log.i(getClass().getName(), "selectedBank 2 ");
			}
			timeAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * Moves an existing appointment to datevalue, with the same network and base-URL checks as
	 * booking. Only the appointment id and the new date-time are sent.
	 */
	public void callReschedule(String datevalue) {
		Map<String, String> map = new HashMap<String, String>();

		// This local session object is used for this call and its reply in place of the field.
		AppSession appSession = new AppSession(context);

		if (!utilities.isNetworkAvailable()) {
			utilities.dialogOK(context, "", context.getResources().getString(R.string.network_error),
					context.getString(R.string.ok), false);
		} else if (!(appSession.getUrls()!=null && appSession.getUrls().getResult().getWebServiceDirectory()!=null
				&& !appSession.getUrls().getResult().getWebServiceDirectory().equals(""))){
			new BaseUrlTask(context, false)
					.execute("https://service.example/app/api/auth2/baseUrl","",appSession.getLanguage());
			utilities.dialogOK(context, "", context.getResources().getString(R.string.check_connection),
					context.getString(R.string.ok), false);
		} else {
			List<HashMap<String, String>> params = new ArrayList<HashMap<String, String>>();

			HashMap<String, String> paramsObj1 = new HashMap<String, String>();
			paramsObj1.put("name", "appointment_id");
			paramsObj1.put("value", appointmentId);
			params.add(paramsObj1);
			HashMap<String, String> paramsObj2 = new HashMap<String, String>();
			paramsObj2.put("name", "appointment_datetime");
			paramsObj2.put("value", datevalue);
			params.add(paramsObj2);

			OnTaskCompleted response = new OnTaskCompleted() {

				@Override
				public void onTaskCompleted(String response) {

					try {
						Object json = new JSONTokener(response).nextValue();
						if (json instanceof JSONObject) {
							JSONObject mainObject = new JSONObject(response);
							String message = mainObject.optString("message");
							boolean success = mainObject.optBoolean("success");
							boolean expire_token = mainObject.optBoolean("expire_token");

							Gson gson = new Gson();

							// On success it shows the message, clears the back stack and opens the
							// appointment list, the same way booking does.
							if (success) {
								utilities.dialogOK(getActivity(), "", message, getString(R.string.ok), false);
								FragmentManager fm = getFragmentManager();
								FragmentManager.BackStackEntry first = fm.getBackStackEntryAt(0);
								fm.popBackStack(first.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
								showFragment(new AppointmentList(), "AppointmentList");

							} else {
								if (expire_token) {
									appSession.setUser(null);
									appSession.setLogin(false);
									utilities.dialogExpireToken(getActivity(), "",
											getResources().getString(R.string.your_session_has_been_expired_please_login_again),
											getString(R.string.ok), false);
								}
								utilities.dialogOK(getActivity(), "", message, getString(R.string.ok), false);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};

			// The posted form goes to the reschedule endpoint under the stored service directory,
			// using the session user's auth token.
			new YourAsyncTask(context, response, params, appSession.getUser().getAuthToken(), 0, true).execute(
					appSession.getUrls().getResult().getWebServiceDirectory()+"shop/reschedule_appointment");
		}
	}

}
