/*
 * Static helpers shared across screens: blocking progress dialogs and inline progress bars,
 * one-button alerts and toasts, a connectivity check, regex input checks, inspection of server
 * JSON replies by their "status" and "message" keys, and string storage in private
 * SharedPreferences files. Most UI helpers skip a null context and catch and print exceptions
 * instead of throwing; showAlert and checkLocation have no such guard. showLoading returns the
 * dialog it showed, and the caller must keep that reference and later pass it to hideLoading.
 */
package com.valsatec.myproject.util;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class UtilMethod {
	public static boolean flag = false;
	/**
	 * Reuses pDialog when non-null, else builds one. It is made non-cancelable so back presses
	 * leave it up. The returned reference is what hideLoading needs, and it is returned even if
	 * show threw.
	 */
	public static ProgressDialog showLoading(ProgressDialog pDialog,
			Context context) {
		try {
			if (pDialog == null) {
				pDialog = new ProgressDialog(context);
			}
			pDialog.setTitle("Loading");
			pDialog.setMessage("Please Wait...");
			pDialog.setCancelable(false);
			pDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pDialog;
	}
	 
	/**
	 * Returns title as a SpannableString with no spans, so showToast and showAlert display the
	 * text unchanged; context must be non-null because its assets are read first.
	 */
	public static SpannableString setTitle(String title, Context context) {
         Typeface castFont = Typeface.createFromAsset(context.getAssets(),
                 "fonts/BARIOL_REGULAR_0.OTF");
         SpannableString s = new SpannableString(title);
         return s;
 }

	/**
	 * True as soon as any running task's base activity is in this app's package, compared
	 * case-insensitively; false for no match or an empty list.
	 */
	public static boolean isRunning(Context ctx) {
		ActivityManager activityManager = (ActivityManager) ctx
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = activityManager
				.getRunningTasks(Integer.MAX_VALUE);

		for (ActivityManager.RunningTaskInfo task : tasks) {
			if (ctx.getPackageName().equalsIgnoreCase(
					task.baseActivity.getPackageName()))
				return true;
		}
		return false;
	}

	public static void showServerError(Context context) {
		try {
			if (context != null) {
				Toast.makeText(context, "", Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void showNetworkError(Context context) {
		try {
			if (context != null) {
				final AlertDialog adialog = new AlertDialog.Builder(context).create();
				adialog.setTitle(" Network Message");
				adialog.setMessage("Please establish network connection");
				adialog.setButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						adialog.dismiss();
					}
				});
				adialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static void showNoResponseError(Context context) {
		try {
			if (context != null) {
				final AlertDialog adialog = new AlertDialog.Builder(context).create();
				adialog.setTitle("Message");
				adialog.setButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						adialog.dismiss();
					}
				});
				adialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void showNoEventsMessage(Context context) {
		try {
			if (context != null) {
				final AlertDialog adialog = new AlertDialog.Builder(context).create();
				adialog.setTitle("Message");
				adialog.setMessage("No events to display");
				adialog.setButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						adialog.dismiss();
					}
				});
				adialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void showMessage(Context context, String msg) {
		try {
			if (context != null) {
				final AlertDialog adialog = new AlertDialog.Builder(context).create();
				adialog.setTitle("Message");
				adialog.setMessage(msg);
				adialog.setButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						adialog.dismiss();
					}
				});
				adialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing for null or an already hidden dialog, so it can run on every exit path after
	 * showLoading.
	 */
	public static void hideLoading(ProgressDialog pDialog) {
		try {
			if (pDialog != null) {
				if (pDialog.isShowing()) {
					pDialog.dismiss();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void showDownloading(ProgressBar pbloading) {
		if (pbloading != null) {
			pbloading.setVisibility(View.VISIBLE);
		}
	}

	public static void hideDownloading(ProgressBar pbloading) {
		if (pbloading != null) {
			pbloading.setVisibility(View.GONE);
		}
	}

	/**
	 * True only with an active network that reports connected; any exception, for example from a
	 * null context, is reported as no network.
	 */
	@SuppressWarnings("deprecation")
	public static boolean isNetworkAvailable(Context context) {
		boolean status;
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = cm.getActiveNetworkInfo();

			if (netInfo != null && netInfo.isConnected()) {
				status = true;
			} else {
				status = false;
			}
		} catch (Exception e) {
			status = false;
		}
		return status;
	}

	/**
	 * Null, "" and the literal text "null" count as blank; nothing is trimmed, so " " returns
	 * false.
	 */
	public static boolean isStringNullOrBlank(String string) {
		boolean status = false;
		if (string == null) {
			status = true;
		} else {
			if (string.equals("null") || string.equals("")) {
				status = true;
			} else {
				status = false;
			}
		}

		return status;
	}

	public static void showToast(String messageToast, Context context) {
		try {
			if (context != null) {
				Toast.makeText(context, setTitle(messageToast, context), Toast.LENGTH_SHORT)
						.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final static boolean isValidEmail(CharSequence target) {
		return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
	}

	/**
	 * Whole-string match: "ab 1@x" passes, "abc12" fails on length, "abc12!" fails on the '!'; a
	 * null password throws.
	 */
	public static boolean passwordValidation(String strPassword) {
		// at least 6 characters: letters, digits, whitespace or ' @ & # .
		String strRegex = "^[a-zA-Z0-9'@&#.\\s]{6,}$";
		Pattern pattern = null;
		pattern = Pattern.compile(strRegex);

		Matcher matcher = null;
		matcher = pattern.matcher(strPassword);
		return matcher.matches();
	}
	/**
	 * "9876543210" passes and "+919876543210" fails on the '+'; there is no upper length limit.
	 */
	public static boolean mobileNumberValidation(String strMobileNo) {
		// digits only, at least 10 of them
		String strRegex = "^[0-9]{10,}$";
		Pattern pattern = null;
		pattern = Pattern.compile(strRegex);

		Matcher matcher = null;
		matcher = pattern.matcher(strMobileNo);
		return matcher.matches();
	}
	/**
	 * Has no null check or catch, unlike the helpers above, so failures reach the caller; title,
	 * message and button text all pass through setTitle.
	 */
	public static final void showAlert(String msg, Context context) {

		final AlertDialog adialog = new AlertDialog.Builder(context).create();
		adialog.setTitle(setTitle("Message",context));
		adialog.setMessage(setTitle(msg,context));
		adialog.setButton(setTitle("OK",context), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

				adialog.dismiss();
			}
		});
		adialog.show();
	}

	/**
	 * True only for a non-blank string that parses as a JSON object with a "status" key of any
	 * value; e.g. {"status":"false"} is valid, while {"ok":1} and "[1]" are not.
	 */
	public static final boolean isJSONValid(Context objContext,
			String JSONObjectString) {

		boolean isValid;
 		if (!isStringNullOrBlank(JSONObjectString)) {

			try {
				JSONObject objJSON = new JSONObject(JSONObjectString);
 				if (objJSON.has("status")) {
					isValid = true;
 				} else {
					isValid = false;
				}
			} catch (JSONException e) {
				isValid = false;
 			}

		} else {
			isValid = false;
		}
		return isValid;
	}

	/**
	 * Returns false for blank or unparseable input, or when status is the text "false" and a
	 * "message" key exists; that message then shows as a dialog if isAlert is true, else as a
	 * toast. Every other case returns true: no status key, any other status, or "false" without a
	 * message. E.g. {"status":"false","message":"Bad"} shows "Bad" and returns false, while
	 * {"status":"true"} returns true.
	 */
	public static final boolean checkStatusfromJSON(Context objContext,
			String JSONObjectString, boolean isAlert) {

		boolean isShowAlert = true;
		if (!isStringNullOrBlank(JSONObjectString)) {

			try {
				JSONObject objJSON = new JSONObject(JSONObjectString);
				if (objJSON.has("status")) {
					String status = objJSON.getString("status");
					if (status.equals("false")) {
						if (objJSON.has("message")) {
							String strMessage = objJSON.getString("message");
							final AlertDialog adialog = new AlertDialog.Builder(objContext).create();
							adialog.setTitle("Message");
							adialog.setMessage(strMessage);
							adialog.setButton("OK",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {

											adialog.dismiss();
										}
									});
							if (isAlert) {
								adialog.show();
							} else {
								showToast(strMessage, objContext);
							}
							isShowAlert = false;
						}

					} else {
						isShowAlert = true;
					}
				}
			} catch (Exception e) {
				// Catches any Exception, so a failure while showing the dialog or toast also
				// returns false.
				isShowAlert = false;

			}

		} else {
			isShowAlert = false;
		}
		return isShowAlert;
	}

	public static void setSharedPreference(Context context,String key,String value) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("User_login",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor      = sharedPreferences.edit();
		editor.putString(key,value);
		editor.commit();
	}
	/**
	 * Writes to a separate "User_location" file, which getSharedPreference does not read.
	 */
	public static void setLongSharedPreference(Context context,String key,String value) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("User_location",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor      = sharedPreferences.edit();
		editor.putString(key,value);
		editor.commit();
	}
	/**
	 * Reads the "User_login" file written by setSharedPreference; an absent key gives "", the same
	 * as a stored empty string.
	 */
	public static String getSharedPreference(Context context,String key){
		SharedPreferences prefke= context.getSharedPreferences("User_login",Context.MODE_PRIVATE);
	  	String chat=prefke.getString(key, "");
		return chat;
	}

	/**
	 * True when mobile is not letters only and phone has 10 to 13 characters; mobile's length is
	 * never checked, and an empty mobile passes the letters test because the pattern needs at
	 * least one letter. E.g. phone "9876543210" with mobile "98765" gives true, and a 14-character
	 * phone gives false; phone must not be null.
	 */
	public static boolean isValidMobile(String phone, CharSequence mobile) {
		boolean check;
		if(!Pattern.matches("[a-zA-Z]+", mobile) && phone.length() > 9 && phone.length() <= 13) {
			check = true;
		} else {
			check = false;
		}
		return check;
	}
	/**
	 * The dialog ignores back presses; "Yes" opens the system location settings through context
	 * and "No" only cancels the dialog.
	 */
	public static void checkLocation(final Context context) {
		final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE );
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("Your GPS seems to be disabled, do you want to enable it?")
				.setCancelable(false)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {
						context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {
						dialog.cancel();
					}
				});
		final AlertDialog alert = builder.create();
		alert.show();
	}
}
