/*
 * Runs the sign-up screen: it shows a form, fills email, phone and user id from the fragment's
 * arguments, and reads the Wi-Fi IP and app version once the view exists. Tapping sign up or skip
 * reads the fields into shared string fields, fills a blank user id from the email or phone, and
 * calls registerAccount, which adds device and location values and sends only when isValid passes.
 * callRegistrationApi builds name/value pairs, several of them encrypted and hex-encoded with
 * MCrypt, and posts them to the session's web-service directory. A successful reply is decrypted
 * into a UserDTO, stored in AppSession, and the screen moves to CheckEmail. The terms link and the
 * provider checkbox open dialogs; the provider dialog builds providerType, which is sent with the
 * registration.
 */
package com.valsatec.myproject.fragments;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.valsatec.myproject.R;
import com.valsatec.myproject.util.ActivityLog;
import com.valsatec.myproject.util.AppConstants;
import com.valsatec.myproject.util.AppSession;
import com.valsatec.myproject.util.BaseFragment;
import com.valsatec.myproject.util.BaseUrlTask;
import com.valsatec.myproject.util.GPSTracker;
import com.valsatec.myproject.util.MCrypt;
import com.valsatec.myproject.util.OnTaskCompleted;
import com.valsatec.myproject.util.UserDTO;
import com.valsatec.myproject.util.Utilities;
import com.valsatec.myproject.util.YourAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Implementation Of Registration Screen.
 */

public class Registration extends BaseFragment implements View.OnClickListener, AppConstants
{
    /**
     * Request code that requestPermission passes to ActivityCompat.requestPermissions.
     */
    private static final int PERMISSION_REQUEST_CODE = 200;

    // Action Bar.
    private ImageView ivBack;

    // Widgets.
    private TextView tvSignUp, tvSkip;
    /**
     * Form inputs; onClick reads and trims each of them again on every sign up or skip tap.
     */
    private EditText etFirstName, etLastName, etEmail, etPhoneNumber, etUserId, etCreatePass, etConfirmPass;
    /**
     * Checking this opens askProviderDetails; unchecking it clears providerType so no provider
     * pair is sent.
     */
    private CheckBox cbProvider;
    private TextView tvTermCond;
    private RelativeLayout rl_main;

    // Objects.
    private Context context;
    /**
     * Set in onViewCreated, so they are null until the view has been created.
     */
    private Utilities utilities;
    /**
     * callRegistrationApi creates a new instance on each call, and its response callback decrypts
     * with whichever instance that field holds when the reply arrives.
     */
    private MCrypt mcrypt;
    private AppSession appSession;
    GPSTracker gpsTracker;
    HashMap<String, String> hashMap;
    LocationManager locationManager;
    /**
     * Filled from Build.VERSION.SDK_INT in registerAccount and sent as the "sdkVersion" pair.
     */
    int sdkVersion =0;

    /**
     * registerAccount copies these from currentLat, currentLong and myip just before the request
     * is built.
     */
    String latitude="0.0",longitude= "0.0",ip="0";

    /**
     * onClick fills these from the form on each submit; userId starts from the "username"
     * argument.
     */
    String userId="",firstName="",lastName="",email="",phoneCountryCode="",phone="",
            password="",confirmPassword="",deviceId= "",device_id="",device_type="",
            notification_id="",app_version="";
    String deviceType="",appVersion="",notiificationId="";

    /**
     * Overwritten by every JSON reply in both the registration and the terms callbacks.
     */
    private String message;
    private int code;
    private boolean success;
    String gender = "male";
    String zipcode = "";
    public String myip = "0";
    /**
     * The success callback stores these in the session only when they are not blank, "0.0" or
     * "0.00000".
     */
    String currentLat = "0.0", currentLong = "0.0";
    /**
     * Email and phone from the fragment arguments, used only to prefill the form.
     */
    String gemail="",mPhoneNumber="";

    private int result1 = 0;
    private int result2 = 0;
    private int result3 = 0;
    private int result4 = 0;
    private int result5 = 0;
    private int result6 = 0;
    private int result7 = 0;

    String possibleEmail = "";
    String username = "";
    /**
     * Counts calls to requestPermission; the first call shows the "Please Click SIGN UP" message,
     * and later calls show the location-permission message.
     */
    int permissionCount = 0;
    String[] wantLocationPermissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * Comma-joined list of chosen provider values, e.g. "Mobile"; an empty string means no
     * "provider" pair is added to the request.
     */
    String providerType = "";

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = layoutInflater.inflate(R.layout.registration, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // The host activity serves as the context for every dialog and service lookup in this
        // class.
        context = getActivity();
        utilities = Utilities.getInstance(context);
        appSession = new AppSession(context);
        locationManager = (LocationManager)context. getSystemService(Context.LOCATION_SERVICE);
        // The fragment must be created with an arguments Bundle; getString returns null for a
        // missing key, and intiView checks for that before prefilling.
        Bundle bundle = getArguments();
         gemail = bundle.getString("email");
         mPhoneNumber = bundle.getString("phone");
         userId = bundle.getString("username");
        // Runs last because it relies on context and utilities set above.
        intiView(view);
    }

    private void intiView(View view)
    {
        ScrollView sv_layout = (ScrollView)view.findViewById(R.id.sv_layout);
        rl_main = (RelativeLayout)view.findViewById(R.id.rl_main);
        // A tap on the background reaches onClick, which hides the soft keyboard.
        rl_main.setOnClickListener(this);
        ivBack = (ImageView)view.findViewById(R.id.iv_header_back);
        ivBack.setOnClickListener(this);

        etFirstName = (EditText)view.findViewById(R.id.et_first_name);
        etLastName = (EditText)view.findViewById(R.id.et_last_name);
        etEmail = (EditText)view.findViewById(R.id.et_email);
        etPhoneNumber = (EditText)view.findViewById(R.id.et_mobile_number);
        etUserId = (EditText)view.findViewById(R.id.et_user_id);
        etCreatePass = (EditText)view.findViewById(R.id.et_create_password);
        etConfirmPass = (EditText)view.findViewById(R.id.et_confirm_password);

        tvSignUp = (TextView)view.findViewById(R.id.tv_sign_up);
        tvTermCond = (TextView)view.findViewById(R.id.tv_terms);
        tvSkip = (TextView)view.findViewById(R.id.tv_skip_registration);
        tvSkip.setOnClickListener(this);
        cbProvider = (CheckBox)view.findViewById(R.id.cb_provider);
        cbProvider.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b)
            {
                // b is the new checked state: checked opens the business-type dialog, unchecked
                // drops any chosen type.
                if(b)
                    askProviderDetails();
                else
                    providerType = "";
            }
        });

        String fullText = context.getResources().getString(R.string.term_cond);
        // Wrapping the string in <u> makes Html.fromHtml render it underlined, so it reads as a
        // link.
        String text = "<u>" + fullText + "</u>";
        tvTermCond.setText(Html.fromHtml(text));
        tvTermCond.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        tvSignUp.setOnClickListener(this);
        // cb_provider has no case in onClick and falls to default; the checked-change listener
        // above does the work for it.
        cbProvider.setOnClickListener(this);
        tvTermCond.setOnClickListener(this);

        //getting IP address
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // The IP integer holds the first octet in its lowest byte.
        int ipAddress = wifiManager.getConnectionInfo().getIpAddress();
        myip = String.format("%d.%d.%d.%d",(ipAddress & 0xff),(ipAddress >> 8 & 0xff),(ipAddress >> 16 & 0xff),(ipAddress >> 24 & 0xff));
        try {
            // If the package lookup fails, app_version stays "" and is sent as such.
            app_version =  context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Prefills only the values that were present in the arguments, leaving the other fields as
        // the layout defines them.
        if(gemail !=null)
        {
            etEmail.setText(gemail);
        }
        if (mPhoneNumber!=null)
        {
            etPhoneNumber.setText(mPhoneNumber);
        }
        if (userId !=null)
        {
            etUserId.setText(userId);
        }

    }

    /**
     * Shows a one-item multi-choice dialog with the item already checked, so providerType is set
     * to match before the user touches anything.
     */
    private void askProviderDetails()
    {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this.context);
        alertDialog.setTitle("Select Business Type");
        // Matches the pre-checked item; without this, OK pressed straight away would leave
        // providerType empty even though the item shows as checked.
        providerType = "Mobile";

        String[]  businessTypes = {"Mobile Mechanic"};
        // Parallel to businessTypes: index i maps a shown label to the value sent to the server.
        String[] provider_enum = {"Mobile"};

        alertDialog.setMultiChoiceItems(businessTypes, new boolean[]{true}, new DialogInterface.OnMultiChoiceClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i, boolean b)
            {
                 // b is the item's new checked state and i its index in both arrays.
                 if(b)
                 {
                     // Appends with a comma separator unless the list is empty, e.g. "" becomes
                     // "Mobile" and "A" becomes "A,Mobile".
                     providerType = providerType.isEmpty() ? provider_enum[i] : providerType + "," + provider_enum[i];
                 }else{
                     // On uncheck it tries ",X", then "X,", then a bare "X", so the remaining list
                     // keeps single commas, e.g. "A,Mobile" gives "A", "Mobile,A" gives "A", and
                     // "Mobile" gives "".
                     String toReplace = "," + provider_enum[i];
                     if(providerType.contains(toReplace))
                     {
                         providerType = providerType.replace(toReplace,"");
                     }else
                     {
                         toReplace = provider_enum[i] + ",";
                         if(providerType.contains(toReplace))
                         {
                             providerType = providerType.replace(toReplace,"");
                         }else
                         {
                             if (providerType.contains("" + provider_enum[i]))
                             {
                                 providerType = providerType.replace(provider_enum[i], "");
                             }
                         }
                     }
                 }
                }

        });

        // OK keeps whatever providerType the item toggles have built.
        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {}
        });

        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                    // Cancel discards the selection, so the registration request carries no
                    // provider pair.
                    providerType = "";
            }
        });

        AlertDialog alert = alertDialog.create();
        alert.show();

    }

    @Override
    public void onClick(View v)
    {
        // Dispatches on the id of the tapped view; all clickable views registered in intiView
        // share this handler.
        switch (v.getId())
        {
            case R.id.iv_header_back:
                getActivity().onBackPressed();
                break;
            case R.id.rl_main:
                utilities.hideKeyboard();
                break;
            case R.id.tv_sign_up:
                // Fields are re-read on each tap, so edits made after a failed validation are used
                // on the next attempt.
                firstName = etFirstName.getText().toString().trim();
                lastName = etLastName.getText().toString().trim();
                email = etEmail.getText().toString().trim();
                phone = etPhoneNumber.getText().toString().trim();
                userId = etUserId.getText().toString().trim();
                password = etCreatePass.getText().toString().trim();
                confirmPassword = etConfirmPass.getText().toString().trim();


                // Check UserName
                if ((email != null && !email.isEmpty()) && (userId == null || (userId.isEmpty()))) {
                    String[] tempEmail = email.split("@");
                    if (tempEmail.length > 1)
                        userId = tempEmail[0];

                } /* Check Phone No -if user didnt enter Email (or email empty) using user Phone No instead*/ else if ((phone != null && !phone.isEmpty()) && (userId == null || (userId.isEmpty()))) {
                    // Reached only when the email is empty and the user id is blank; the phone
                    // number then becomes the user id.
                    userId = phone;
                }
                // Validation happens inside registerAccount, so a derived id such as "jo" is still
                // rejected there for being under 8 characters.
                registerAccount();


                break;
            case R.id.tv_skip_registration:
                firstName = etFirstName.getText().toString().trim();
                lastName = etLastName.getText().toString().trim();
                email = etEmail.getText().toString().trim();
                phone = etPhoneNumber.getText().toString().trim();
                userId = etUserId.getText().toString().trim();
                password = etCreatePass.getText().toString().trim();
                confirmPassword = etConfirmPass.getText().toString().trim();
                // Skipping replaces whatever was typed with a fixed 11-character password and
                // copies it to confirmPassword, so the length checks (8 to 20) and the match check
                // in isValid pass.
                this.password = "No pASSWORD";
                confirmPassword = password;
                // Check UserName
                if ((email != null && !email.isEmpty()) && (userId == null || (userId.isEmpty()))) {
                    String[] tempEmail = email.split("@");
                    if (tempEmail.length > 1)
                        userId = tempEmail[0];

                } /* Check Phone No -if user didnt enter Email (or email empty) using user Phone No instead*/ else if ((phone != null && !phone.isEmpty()) && (userId == null || (userId.isEmpty()))) {
                    userId = phone;
                }
                // Writes the derived id back into the field so the user sees what will be
                // submitted.
                if (userId != null && !userId.isEmpty())
                    etUserId.setText(userId);
                if (((password == null) || password.isEmpty()))
                    password = "No pASSWORD";


                // The fixed password is encrypted and sent like a typed one.
                registerAccount();


                break;
            case R.id.tv_terms:
                // Fetches the terms page from the server and shows it in a dialog.
                getResponseTaC();
                break;
            default:
        }
    }


    /**
     * Collects device and location values into fields, then validates; the request and the
     * activity log are sent only when isValid returns true.
     */
    private void registerAccount()
    {
            device_id = android.os.Build.SERIAL;
            int sdk = android.os.Build.VERSION.SDK_INT;
            sdkVersion = sdk;
            device_type = "android";
            // The FCM token comes from the session and is sent as notification_id.
            notification_id = appSession.getFCMToken();
            ip = myip;
            latitude = currentLat;
            longitude = currentLong;
            try {
                int currentapiVersion = android.os.Build.VERSION.SDK_INT;
                // isValid shows its own dialog and focuses the bad field, so nothing more is
                // needed here on failure.
                if (isValid())
                {
                    callRegistrationApi(firstName, lastName, email, phone, userId, password, device_id, device_type, notification_id, app_version, latitude, longitude, ip);
                    // The activity log is uploaded as soon as the request is started, not after
                    // the reply, so it is sent whatever the server answers.
                    uploadActivityLog(userId);
                }
            } catch (Exception e) {
                // Any exception from validation or from starting the request is only printed; the
                // user sees no message for it.
                e.printStackTrace();
            }

    }

    private void requestPermission()
    {
        // The first call shows "Please Click SIGN UP"; every later call shows the
        // location-permission message instead.
        if(permissionCount>0)
        {
            utilities.dialogOK(context, "Register", "This App requires Location Permission", getString(R.string.ok), false);
        }
        else {
            utilities.dialogOK(context, "Register", "Please Click SIGN UP", getString(R.string.ok), false);
        }
        permissionCount++;
        // Asks for fine and coarse location together under PERMISSION_REQUEST_CODE.
        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSION_REQUEST_CODE);
    }

    /**
     * Checks fields in a fixed order; the first failing check shows a dialog, focuses that field
     * and returns false, so only one problem is reported per tap.
     */
    public boolean isValid()
    {
        // Empty first names are accepted; only a name of exactly 1 character is rejected. The last
        // name follows the same rule.
        if(firstName.length() > 0 && firstName.length() < 2)
        {
            utilities.dialogOK(context, getString(R.string.validation_title), getString(R.string.sign_up_field_firstname), getString(R.string.ok), false);
            etFirstName.requestFocus();
            return false;
        }else if(lastName.length() > 0 && lastName.length() < 2)
        {
            utilities.dialogOK(context, getString(R.string.validation_title), getString(R.string.sign_up_field_lastname), getString(R.string.ok), false);
            etLastName.requestFocus();
            return false;
        }else if (!email.isEmpty() && !email.contains("@")){
            utilities.dialogOK(context, getString(R.string.validation_title), "Please enter a valid email address", getString(R.string.ok), false);
            etEmail.requestFocus();
            return false;
        }else if(!utilities.checkEmail(email))
        {
            utilities.dialogOK(context, getString(R.string.validation_title), getString(R.string.please_enter_valid_email), getString(R.string.ok), false);
            etEmail.requestFocus();
            return false;
        }else if(phone == null || phone.equals("")){
            utilities.dialogOK(context, getString(R.string.validation_title), "Phone number is required", "OK", false);
            etPhoneNumber.requestFocus();
            return false;
        }else if(!(utilities.checkMobile(phone)))
        {
            utilities.dialogOK(context, getString(R.string.validation_title), getString(R.string.mobile_number_invalid), getString(R.string.ok), false);
            etPhoneNumber.requestFocus();
            return false;
        }
        else if(userId == null || userId.equals("") || userId.length()<8){
            utilities.dialogOK(context, getString(R.string.validation_title), "UserId should be 8 or more characters", getString(R.string.ok), false);
            etUserId.requestFocus();
            return false;
        }
        else if(password !="" && password.trim().length() < 8)
        {
            utilities.dialogOK(context, getString(R.string.validation_title), "Password should contain 8 or more characters", getString(R.string.ok), false);
            etCreatePass.requestFocus();
            return false;
        }
        else if(password.length() < 6 || password.length() > 20)
        {
            utilities.dialogOK(context, getString(R.string.validation_title), getString(R.string.please_enter_valid_password), getString(R.string.ok), false);
            etCreatePass.requestFocus();
            return false;
        }
        else if(confirmPassword !="" && confirmPassword.trim().length() < 8)
        {
            utilities.dialogOK(context, getString(R.string.validation_title), getString(R.string.sign_up_field_message), getString(R.string.ok), false);
            etConfirmPass.requestFocus();
            return false;
        }else if(confirmPassword.length() < 6 || confirmPassword.length() > 20)
        {
            utilities.dialogOK(context, getString(R.string.validation_title), getString(R.string.please_enter_valid_password), getString(R.string.ok), false);
            etConfirmPass.requestFocus();
            return false;
        }
        else if(!password.isEmpty() && !password.trim().equals(confirmPassword))
        {
            utilities.dialogOK(context, getString(R.string.validation_title), getString(R.string.your_confirm_pass_doesnot), getString(R.string.ok), false);
            etConfirmPass.requestFocus();
            return false;
        }
        return true;
    }

    //Web service call for Api Registration
    void callRegistrationApi(String firstName,String lastName,String email,String phoneNumber,String userId,
                             String password,String deviceId,String deviceType,String notificationId, String version,String latitude,String longitude,String ip)
    {
        // A fresh MCrypt is made for each call; the callback below decrypts with the mcrypt field.
        mcrypt = new MCrypt();
        // Three outcomes: no network shows an error; a known web-service directory sends the
        // request; otherwise the base URL is fetched and the user must tap again.
        if (!utilities.isNetworkAvailable())
        {
            utilities.dialogOK(getActivity(), "", getResources().getString(R.string.network_error), getString(R.string.ok), false);
        }
        else if(appSession.getUrls()!= null && appSession.getUrls().getResult().getWebServiceDirectory()!= null && !appSession.getUrls().getResult().getWebServiceDirectory().equals(""))
        {
//      Sending data to server.
            ArrayList<HashMap<String, String>> nameValuePairs = new ArrayList<>();
            HashMap<String, String> keyValueData = null;
            try
            {
                // Optional fields are added only when non-empty; names, phone, password,
                // coordinates, IP and provider are encrypted and hex-encoded, while email,
                // username and the device values go as plain text.
                if(!firstName.isEmpty())
                {
                    keyValueData = new HashMap<>();
                    keyValueData.put("name", "first_name");
                    String encrypedText = mcrypt.bytesToHex(mcrypt.encrypt(firstName));
                    keyValueData.put("value", encrypedText);
                    nameValuePairs.add(keyValueData);
                }
                if(!lastName.isEmpty())
                {
                    keyValueData = new HashMap<>();
                    keyValueData.put("name", "last_name");
                    String encrypedText = mcrypt.bytesToHex(mcrypt.encrypt(lastName));
                    keyValueData.put("value", encrypedText);
                    nameValuePairs.add(keyValueData);
                }

                if(!email.isEmpty())
                {
                    keyValueData =new HashMap<>();
                    keyValueData.put("name", "email");
                    keyValueData.put("value", email);
                    nameValuePairs.add(keyValueData);
                }
                if(!phoneNumber.isEmpty())
                {
                    keyValueData =new HashMap<>();
                    keyValueData.put("name", "contact_no");
                    String encrypedText = mcrypt.bytesToHex(mcrypt.encrypt(phoneNumber));
                    keyValueData.put("value", encrypedText);
                    nameValuePairs.add(keyValueData);
                }

                if(!userId.isEmpty())
                {
                    keyValueData = new HashMap<>();
                    keyValueData.put("name", "username");
                    keyValueData.put("value", userId);
                    nameValuePairs.add(keyValueData);
                }

                // The password pair is always added, even if the password were empty.
                keyValueData = new HashMap<>();
                keyValueData.put("name", "password");
                String encrypedTextt = mcrypt.bytesToHex(mcrypt.encrypt(password));
                keyValueData.put("value", encrypedTextt);
                nameValuePairs.add(keyValueData);

                keyValueData = new HashMap<>();
                keyValueData.put("name", "device_id");
                keyValueData.put("value", deviceId);
                nameValuePairs.add(keyValueData);

                keyValueData = new HashMap<>();
                keyValueData.put("name", "device_type");
                keyValueData.put("value", deviceType);
                nameValuePairs.add(keyValueData);

                keyValueData = new HashMap<>();
                keyValueData.put("name", "notification_id");
                keyValueData.put("value", notificationId);
                nameValuePairs.add(keyValueData);

                keyValueData = new HashMap<>();
                keyValueData.put("name", "app_version");
                keyValueData.put("value", version);
                nameValuePairs.add(keyValueData);

                keyValueData = new HashMap<>();
                keyValueData.put("name", "sdkVersion");
                keyValueData.put("value", Integer.toString(sdkVersion));
                nameValuePairs.add(keyValueData);

                keyValueData = new HashMap<>();
                keyValueData.put("name", "lat");
                String encrypedText = mcrypt.bytesToHex(mcrypt.encrypt(latitude));
                keyValueData.put("value", encrypedText);
                nameValuePairs.add(keyValueData);

                keyValueData = new HashMap<>();
                keyValueData.put("name", "long");
                String encrypedTextLng = mcrypt.bytesToHex(mcrypt.encrypt(longitude));
                keyValueData.put("value", encrypedTextLng);
                nameValuePairs.add(keyValueData);

                keyValueData = new HashMap<>();
                keyValueData.put("name", "ip");
                String encrypedText2 = mcrypt.bytesToHex(mcrypt.encrypt(ip));
                keyValueData.put("value", encrypedText2);
                nameValuePairs.add(keyValueData);

                // Adds the provider pair only after a business type was chosen in
                // askProviderDetails.
                if(providerType !="" && !providerType.equals(""))
                {
                    keyValueData = new HashMap<>();
                    keyValueData.put("name", "provider");
                    String encrypedText3 = mcrypt.bytesToHex(mcrypt.encrypt(providerType));
                    keyValueData.put("value", encrypedText3);
                    nameValuePairs.add(keyValueData);
                }
            }
            catch (Exception e)
            {
                // If encryption throws, the pairs added before the failure are still sent, because
                // the request below runs after this catch.
                e.printStackTrace();
            }

            OnTaskCompleted onTaskCompleted = new OnTaskCompleted()
            {
                @Override
                public void onTaskCompleted(String result)
                {
                    try
                    {
                        // Replies that are not JSON objects, such as an array, are skipped with no
                        // dialog; text that cannot be parsed throws into the catch below.
                        if ((new JSONTokener(result).nextValue() instanceof JSONObject))
                        {
                            JSONObject jsonObject = new JSONObject(result);
                            code = jsonObject.optInt("code");
                            message = jsonObject.optString("message");
                            success = jsonObject.optBoolean("success");
                            Gson gson = new Gson();
                            UserDTO objDto = null;
                            // optString returns "" rather than null for a missing key, so the
                            // isEmpty check below decides whether there is a result to decrypt.
                            if(jsonObject.optString("result")!=null)
                            {
                                String encrypedText = jsonObject.optString("result");
                                if(!encrypedText.isEmpty())
                                {
                                    // The result is hex text that mcrypt decrypts into JSON for
                                    // UserDTO; with no result objDto stays null and that null is
                                    // stored by setUser.
                                    byte[] decrypedText = mcrypt.decrypt(encrypedText);
                                    objDto = gson.fromJson(new String(decrypedText),UserDTO.class);
                                }
                            }
                            if (success)
                            {
                                // Session maintained.
                                AppSession appSession = new AppSession(context);

                                // Skips storing coordinates that are blank or are the zero
                                // defaults in either written form.
                                if(currentLat!=null && !currentLat.equals("") && !currentLat.equals("0.0") && !currentLat.equals("0.00000") && currentLong!=null && !currentLong.equals("") && !currentLong.equals("0.0") && !currentLong.equals("0.00000") )
                                {
                                    appSession.setLatitude(currentLat);
                                    appSession.setLongitude(currentLong);
                                }
                                appSession.setUser(objDto);

                                utilities.hideKeyboard();
                                // Registration succeeded, so the form is replaced by the
                                // CheckEmail screen.
                                replaceFragmentWithoutBack(R.id.container, new CheckEmail(), "CheckEmail");
                            }
                            else
                            {
                                utilities.hideKeyboard();
                                // Removes anything between angle brackets from the server message,
                                // e.g. "<b>Taken</b>" becomes "Taken".
                                utilities.dialogOK(context, "", message.replaceAll("\\<[^>]*>", ""), "ok", false);
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        // Any parse or decrypt failure is reported as a connection problem.
                        utilities.dialogOK(context, "", context.getString(R.string.check_connection), context.getString(R.string.ok), false);
                    }
                }
            };
            // Sends the pairs to the session's web-service directory with "auth2/registration"
            // appended.
            new YourAsyncTask(context, onTaskCompleted, nameValuePairs, "", true).execute(appSession.getUrls().getResult().getWebServiceDirectory() + "auth2/registration");
        }
        else
        {
            // Starts BaseUrlTask to load the web-service directory, then asks the user to check
            // the connection; registration is not retried here.
            new BaseUrlTask(getActivity(), false).execute("https://auto.service.example/portal/api/auth2/baseUrl", "", "", "");
            utilities.dialogOK(getActivity(),"", getResources().getString(R.string.check_connection),getString(R.string.ok), false);
        }
    }

    //Api call for Activity Logs
    void uploadActivityLog(String userId)
    {
        // Records the "registration" event for this user id through ActivityLog.
        ActivityLog activityLog = new ActivityLog(context);
        String webServiceName="registration";
        activityLog.uploadActivityLog(userId,webServiceName);
    }

    //Web service call for Api Get Terms and conditions data
    void getResponseTaC()
    {
        // Same three-way branch as registration: no network, known directory, or fetching the base
        // URL.
        if (!utilities.isNetworkAvailable())
        {
            utilities.dialogOK(getActivity(),"", getResources().getString(R.string.network_error),getString(R.string.ok), false);
        }
        else if(appSession.getUrls()!= null && appSession.getUrls().getResult().getWebServiceDirectory()!= null && !appSession.getUrls().getResult().getWebServiceDirectory().equals(""))
        {
            // The page is chosen by a single pair, slug = "terms-and-conditions".
            HashMap<String, String> params = new HashMap<>();
            params.put("name", "slug");
            params.put("value", "terms-and-conditions");
            ArrayList<HashMap<String, String>> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(params);
            OnTaskCompleted onTaskCompleted = new OnTaskCompleted()
            {
                @Override
                public void onTaskCompleted(String result)
                {
                    try
                    {
                        if ((new JSONTokener(result).nextValue() instanceof JSONObject))
                        {
                            JSONObject jsonObject = new JSONObject(result);
                            code = jsonObject.optInt("code");
                            message = jsonObject.optString("message");
                            success = jsonObject.optBoolean("success");
                            if (success)
                            {
                                // optJSONObject returns null when "result" is missing; getString
                                // then throws into the catch and no dialog appears.
                                JSONObject jsonResult =  jsonObject.optJSONObject("result");
                               String description =  jsonResult.getString("description");
                               // The description is HTML and is rendered by showDialogTAC.
                               showDialogTAC(description, "Terms & Conditions");
                            }
                            else
                            {
                                utilities.dialogOK(getActivity(),"", message, getString(R.string.ok), false);
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        // Errors here are only printed, unlike the registration callback, which
                        // shows a dialog.
                        e.printStackTrace();
                    }
                }
            };
            new YourAsyncTask(context, onTaskCompleted, nameValuePairs, "", true).execute(appSession.getUrls().getResult().getWebServiceDirectory() + "content/pages");
        }
        else
        {
            // This call also passes the session language as the third argument.
            new BaseUrlTask(getActivity(), false).execute("https://auto.service.example/portal/api/auth2/baseUrl", "", appSession.getLanguage());
            utilities.dialogOK(getActivity(),"", getResources().getString(R.string.check_connection),getString(R.string.ok), false);
        }
    }

    private void showDialogTAC(String description ,String title)
    {
        final Dialog dialog = new Dialog(context);
        // The window feature must be requested before setContentView, as Android requires.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_box_terms_and_conditions);
        // A transparent window background leaves only the layout's own drawing visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        tvCancel = (TextView)dialog.findViewById(R.id.img_cancel);
        txtTermsAndConditions = (TextView)dialog.findViewById(R.id.txt_terms_and_conditions);
        txtTermsAndConditions.setText(title);
        txtTermsAndConditionsText = (TextView)dialog.findViewById(R.id.txt_terms_and_conditions_text);
        // Html.fromHtml turns the server's HTML markup into styled text.
        txtTermsAndConditionsText.setText(Html.fromHtml(description));
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
    /**
     * Reassigned each time showDialogTAC builds a dialog, so they refer to the latest dialog's
     * views.
     */
    TextView tvCancel, txtTermsAndConditions, txtTermsAndConditionsText;

    /**
     * Checks every permission without stopping early and returns true only if all are granted; an
     * empty list returns true.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean hasPermissions(Context context, String... permissions)
    {
        boolean allSuccess = true;
        for(String permission : permissions)
        {
            if(! hasPermission(context, permission))
                allSuccess = false;
        }
        return allSuccess;
    }
    /**
     * checkCallingOrSelfPermission grants if either the calling process or this app holds the
     * permission; each result is logged.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean hasPermission(Context context,String permission)
    {
        int res = context.checkCallingOrSelfPermission(permission);
        Log.v("", "permission: " + permission + " = \t\t" + (res == PackageManager.PERMISSION_GRANTED ? "GRANTED" : "DENIED"));
        return (res == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Whatever the request code, registerAccount runs after the loop, so answering a permission
     * prompt re-validates and resubmits with the field values last read by onClick.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch(requestCode)
        {
            case 106:
                for(int i = 0; i < grantResults.length; i++)
                {
                    int result = grantResults[i];
                }
                break;
        }
        registerAccount();
    }
}
