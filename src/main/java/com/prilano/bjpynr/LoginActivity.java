/*
 * Runs a two-step sign-in screen: once a ten-digit mobile number starting with 6 to 9 is typed,
 * the server is asked whether that number is registered, and the answer either reveals the
 * password field for a login request or opens registration. Both requests pass through
 * startLoginFlow, which first fills the static currentLocation and ipAddress fields that the
 * request bodies carry. On creation the screen checks connectivity, then location permission, then
 * the device location settings. The isExistingUser flag decides which request the button sends,
 * and one shared ProgressDialog covers every request. Support links dial, email or message a shown
 * number, and an inner dialog asks for a forgotten-password message.
 */
package com.prilano.bjpynr;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.Formatter;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.rengwuxian.materialedittext.MaterialEditText;

import app.complaint.PreferenceStore;
import app.complaint.LocationTracker;
import app.network.ApiClient;
import app.network.ApiService;
import app.network.RequestFactory;
import app.services.ServiceRegistry;
import app.util.AppUtils;

import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import com.google.android.gms.common.api.GoogleApiClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity
{
    /**
     * Support contact views; their displayed text is read at click time, so the numbers and
     * address come from the layout rather than from code.
     */
    TextView emailIdView, callNoLink, whatsappNoLink, forgotPasswordLink;
    EditText mobileInput, passwordInput;
    /**
     * Created lazily and shared by the login, user-check and forgot-password requests, so one
     * spinner is reused and each callback dismisses it before showing its result.
     */
    ProgressDialog progressDialog;
    /**
     * Static and filled by startLoginFlow; a request sent before that method has run carries an
     * empty string here.
     */
    static String ipAddress = "";
    private ForgotPasswordDialog forgotPasswordDialog;
    LocationTracker locationTracker;
    /**
     * Holds "latitude,longitude" text built in startLoginFlow, for example "12.97,77.59", and is
     * sent with the login and user-check requests.
     */
    public static String currentLocation = "";
    /**
     * isExistingUser switches the button between the user check and the password login;
     * callPending records that the user tapped the call link, so a permission grant that arrives
     * later can still place the call.
     */
    boolean isExistingUser = false, callPending = false;
    Button loginButton;
    LinearLayout emailLayout;
    /**
     * Set on the first requestLocationUpdates call; once it is non-null, later calls to that
     * method return without doing anything.
     */
    private GoogleApiClient locationClient;

    /**
     * Builds a fresh dialog on every tap, so text typed into an earlier forgot-password dialog is
     * not kept.
     */
    private void showForgotPasswordDialog(View view){
        forgotPasswordDialog = new ForgotPasswordDialog(LoginActivity.this);
        forgotPasswordDialog.setTitle("Forgot Password");
        // Showing a window for an activity that is finishing fails, so the dialog is shown only
        // while this screen is still alive.
        if(!isFinishing())
            forgotPasswordDialog.show();
    }

    /**
     * Hides the keyboard first so that error messages and dialogs are not covered by it.
     */
    private void onLoginClicked(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
        // After the server has confirmed the number, both fields are validated before logging in;
        // before that, only the number is checked and the user check is started.
        if (isExistingUser) {
            validateFields();
        } else if (!isExistingUser && !mobileInput.getText().toString().isEmpty()) {
            // String.matches needs the whole text to match: "9876543210" passes, while
            // "5876543210" and the eleven-digit "98765432101" fail.
            if (mobileInput.getText().toString().matches("^[6-9][0-9]{9}"))
                startLoginFlow();
            else
                mobileInput.setError(getString(R.string.provide_mobile_no));
        } else {
            // This branch is reached only when the number is empty, so any stale password error is
            // cleared and the mobile field gets the prompt.
            passwordInput.setError(null);
            if (TextUtils.isEmpty(mobileInput.getText().toString()))
                mobileInput.setError(getString(R.string.provide_mobile_no));
        }
    }

    /**
     * Restarts this screen as a new instance with a fade, which runs onCreate's connectivity check
     * again; finish removes the old instance from the back stack.
     */
    private void restartActivity(View view) {
        startActivity(new Intent(LoginActivity.this, LoginActivity.class));
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    private void exitApp(View view) {
        // Closes this activity and every activity below it in the same task.
        finishAffinity();
    }

    private void onCallClicked(View view) {
        // The flag is set before callNumber so that, if permission has to be requested first, the
        // grant callback still knows a call was asked for.
        callPending = true;
        callNumber();
    }

    private void onWhatsAppClicked(View view) {
        // Hyphens are removed so that "98-765-43210" becomes "9876543210" before it is placed in
        // the link.
        openWhatsApp(whatsappNoLink.getText().toString().replaceAll("-", ""));
    }

    private void onEmailClicked(View view) {
        sendEmail();
    }

    /**
     * With CALL_PHONE missing, it requests the permission under code 102 and returns;
     * onRequestPermissionsResult calls back in here once the permission is granted.
     */
    private void callNumber() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 102);
        else if (callPending) {
            // ACTION_DIAL opens the dialer with the number already entered and leaves placing the
            // call to the user.
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + callNoLink.getText().toString().replaceAll("-", "")));
            startActivity(intent);
            callPending = false;
        }
    }

    private void sendEmail() {
        Intent intent = new Intent(Intent.ACTION_SEND);

        // Setting the package limits the intent to the Gmail app, so when that app is missing
        // startActivity throws and the catch below shows a toast.
        intent.setPackage("com.google.android.gm");

        intent.setType("text/plain");
        // EXTRA_EMAIL expects an array of addresses, so the single address shown on screen is
        // wrapped in one.
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailIdView.getText().toString()});
        intent.putExtra(Intent.EXTRA_SUBJECT, "");
        intent.putExtra(Intent.EXTRA_TEXT, "");

        try {
            startActivity(intent);
        } catch (android.content.ActivityNotFoundException ex) {
            Toast.makeText(LoginActivity.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens a chat link in the WhatsApp app; when no activity can handle it, nothing at all is
     * shown to the user.
     */
    private void openWhatsApp(String phoneNo) {
        PackageManager packageManager = getPackageManager();
        Intent intent = new Intent(Intent.ACTION_VIEW);

        try {
            // URLEncoder.encode declares a checked encoding exception, which the catch below
            // absorbs; here it encodes an empty message.
            String url = "https://api.whatsapp.com/send?phone=" + phoneNo + "&text=" + URLEncoder.encode("", "UTF-8");
            intent.setPackage("com.whatsapp");
            intent.setData(Uri.parse(url));
            if (intent.resolveActivity(packageManager) != null)
                startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Below Android M, permissions are granted at install time, so location updates are requested
     * straight away; otherwise the request code 101 result returns through
     * onRequestPermissionsResult.
     */
    private void checkLocationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 101);
            else
                requestLocationUpdates();
        } else
            requestLocationUpdates();
    }

    //If user is existing then login with mobile and password
    private void loginWithPassword() {
        // The spinner is created once and reused; it is made non-cancelable so the user cannot
        // dismiss it while the request is pending.
        if (progressDialog == null)
            progressDialog = new ProgressDialog(LoginActivity.this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));
        if (!isFinishing()){
            progressDialog.show();
        }
        // requireNonNull throws at once if the field has no Editable, rather than failing later
        // inside the request builder.
        String mobile = Objects.requireNonNull(mobileInput.getText()).toString().trim();
        String pwd = Objects.requireNonNull(passwordInput.getText()).toString().trim();
        String appSource = getApplicationContext().getPackageName();
        String projectName = getString(R.string.app_name);
        RequestFactory requestFactory = new RequestFactory();
        // The body also carries the static location and IP values, so startLoginFlow has to set
        // them before this method runs.
        JsonObject requestBody = requestFactory.createLoginRequest(mobile, pwd, currentLocation, ipAddress, appSource, projectName);
        ApiService apiService = ApiClient.getApiClient().create(ApiService.class);
        Call<JsonObject> loginAPICall = apiService.postWithBody(ConfigForAPIURL.authorisedUser, requestBody);
        // enqueue runs the call in the background, and the callbacks run later on the main thread,
        // which lets them touch views and dialogs.
        loginAPICall.enqueue(new Callback<JsonObject>() {
            @Override
            public void onFailure(Call<JsonObject> call, Throwable throwable) {
                // Any network or parsing failure ends up here, including JSONException from
                // onResponse; the dialog offers a retry or closes the whole app.
                if (!isFinishing() && progressDialog.isShowing())
                    progressDialog.dismiss();
                Dialog dialog = new Dialog(LoginActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_demo);
                TextView dialogText = dialog.findViewById(R.id.dialog_info);
                TextView dialogHeader = dialog.findViewById(R.id.header);
                dialogHeader.setText(getString(R.string.error));
                dialogText.setText(getString(R.string.error_msg));
                dialog.findViewById(R.id.dialog_ok).setOnClickListener(view -> {
                    // Retrying sends a new login request with the field values read again at that
                    // moment.
                    loginWithPassword();
                    dialog.dismiss();
                });
                // Cancel closes every activity in the task, not only this dialog.
                dialog.findViewById(R.id.dialog_cancel).setOnClickListener(view -> finishAffinity());
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.show();
            }

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> apiResponse) {
                if (!isFinishing() && progressDialog.isShowing())
                    progressDialog.dismiss();
                JsonObject apiResponseBody = apiResponse.body();
                // Only HTTP 200 is parsed; any other code goes to the retry dialog below, whose
                // header shows the status text and code, for example "Not Found - 404".
                if (apiResponse.code() == 200) {
                    try {
                        RequestFactory requestFactory = new RequestFactory();
                        // decodeResponse turns the Gson body into an org.json object; a missing
                        // key in it makes the getters below throw JSONException, which sends the
                        // flow to onFailure.
                        JSONObject loginResObject = requestFactory.decodeResponse(apiResponseBody);
                        boolean isLoginValid = loginResObject.getBoolean("IsValid");
                        if (isLoginValid) {
                            // AuthorizedUser arrives as a JSON string rather than a nested object,
                            // so it is parsed a second time here.
                            JSONObject authorizedUser = new JSONObject(loginResObject.getString("AuthorizedUser"));
                            boolean isAuthorised = authorizedUser.getBoolean("IsAuthorised");
                            if (isAuthorised) {
                                PreferenceStore preferenceStore = new PreferenceStore(LoginActivity.this);
                                // These settings are written before NavigationDrawer starts, so
                                // the next screen can read them.
                                preferenceStore.setLastLoginTime(authorizedUser.getString("ApiSecret"));
                                preferenceStore.setLoginId(authorizedUser.getString("UId"));
                                preferenceStore.setRollId(authorizedUser.getInt("MemberRoleId"));
                                preferenceStore.setMobileNo(mobileInput.getText().toString());
                                preferenceStore.setPassword(Objects.requireNonNull(passwordInput.getText()).toString());
                                preferenceStore.setFullName(authorizedUser.getString("FullName"));
                                preferenceStore.setEmail(authorizedUser.getString("Email"));
                                preferenceStore.setMobileNo(authorizedUser.getString("UserName"));
                                preferenceStore.setIsVerified(authorizedUser.getBoolean("IsVerified"));
                                preferenceStore.setHasLoggedIn(true);
                                // Both counters are read and stored again plus one; a first login
                                // takes each from its stored value, for example 0, to 1.
                                preferenceStore.setUseCount(preferenceStore.getUseCount() + 1);
                                preferenceStore.setPackageUseCount(preferenceStore.getPackageUseCount() + 1);
                                String img = authorizedUser.getString("Image");
                                // Both an empty value and the literal text "null" mean there is no
                                // image; for "~/img/a.jpg", lastIndexOf gives 0, and adding 2
                                // keeps "img/a.jpg".
                                if(!img.isEmpty() && !img.equals("null"))
                                    preferenceStore.setImageUrl(img.substring(img.lastIndexOf("~")+2));
                                else
                                    preferenceStore.setImageUrl(null);
                                preferenceStore.setIsPopup(true);
                                startActivity(new Intent(LoginActivity.this, NavigationDrawer.class));
                                // Clearing the whole task after starting the drawer keeps Back
                                // from returning to this login screen.
                                finishAffinity();
                            } else {
                                // The request succeeded but the account is not authorised, so only
                                // the server's message is shown and the screen stays open.
                                String message = authorizedUser.getString("Message");
                                Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // An invalid login shows the server's message; OK clears the password
                            // for another try, and since only outside touches are blocked, the
                            // Back key can still close this dialog.
                            Dialog dialog = new Dialog(LoginActivity.this);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.dialog_demo);
                            TextView dialogText = dialog.findViewById(R.id.dialog_info);
                            dialogText.setText(loginResObject.getString("Message"));
                            dialog.findViewById(R.id.dialog_ok).setOnClickListener(view -> {
                                passwordInput.setText("");
                                dialog.dismiss();
                            });
                            dialog.findViewById(R.id.dialog_cancel).setOnClickListener(view -> finishAffinity());
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        onFailure(call, e);
                    }
                } else {
                    Dialog dialog = new Dialog(LoginActivity.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_demo);
                    TextView dialogText = dialog.findViewById(R.id.dialog_info);
                    TextView dialogHeader = dialog.findViewById(R.id.header);
                    dialogHeader.setText(apiResponse.message() + " - " + apiResponse.code());
                    dialogText.setText(getString(R.string.error_msg));
                    dialog.findViewById(R.id.dialog_ok).setOnClickListener(view -> {
                        loginWithPassword();
                        dialog.dismiss();
                    });
                    dialog.findViewById(R.id.dialog_cancel).setOnClickListener(view -> finishAffinity());
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    dialog.show();
                }
            }
        });

    }

    /**
     * Sends the number with the location and IP to ask whether it is registered; its answer either
     * unlocks the password step or hands off to registration.
     */
    private void checkUserExists() {
        if (progressDialog == null)
            progressDialog = new ProgressDialog(LoginActivity.this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));
        if (!isFinishing()){
            progressDialog.show();
        }
        String mobile = Objects.requireNonNull(mobileInput.getText()).toString().trim();
        RequestFactory requestFactory = new RequestFactory();
        // Although it uses createLocationRequest, the body carries the mobile number together with
        // the static currentLocation and ipAddress values.
        JsonObject requestBody = requestFactory.createLocationRequest(mobile, currentLocation, ipAddress);
        ApiService apiService = ApiClient.getApiClient().create(ApiService.class);
        Call<JsonObject> userCheckAPICall = apiService.postWithBody(ConfigForAPIURL.checkUserNameExist, requestBody);
        userCheckAPICall.enqueue(new Callback<JsonObject>() {
            @Override
            public void onFailure(Call<JsonObject> call, Throwable throwable) {
                // The same retry or quit dialog as the login failure, but its retry calls
                // checkUserExists again.
                if (!isFinishing() && progressDialog.isShowing())
                    progressDialog.dismiss();
                Dialog dialog = new Dialog(LoginActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_demo);
                TextView dialogText = dialog.findViewById(R.id.dialog_info);
                TextView dialogHeader = dialog.findViewById(R.id.header);
                dialogHeader.setText(getString(R.string.error));
                dialogText.setText(getString(R.string.error_msg));
                dialog.findViewById(R.id.dialog_ok).setOnClickListener(view -> {
                    checkUserExists();
                    dialog.dismiss();
                });
                dialog.findViewById(R.id.dialog_cancel).setOnClickListener(view -> finishAffinity());
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.show();
            }

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> apiResponse) {
                if (!isFinishing() && progressDialog.isShowing())
                    progressDialog.dismiss();
                JsonObject apiResponseBody = apiResponse.body();
                if (apiResponse.code() == 200) {
                    try {
                        PreferenceStore preferenceStore = new PreferenceStore(LoginActivity.this);
                        RequestFactory requestFactory = new RequestFactory();
                        JSONObject jsonObject = requestFactory.decodeResponse(apiResponseBody);
                        boolean isValid = jsonObject.getBoolean("IsValid");
                        if (isValid) {
                            // For a known number, the password field and forgot link are shown and
                            // isExistingUser becomes true, so the next button press goes to
                            // validateFields and then the password login.
                            if (jsonObject.getBoolean("IsExistUserName")) {
                                passwordInput.setVisibility(View.VISIBLE);
                                forgotPasswordLink.setVisibility(View.VISIBLE);
                                isExistingUser = true;
                                loginButton.setText(getString(R.string.login));
                            } else {
                                // For an unknown number, the number is saved and flagged for
                                // registration, and it is also passed to Registration as the
                                // MobileNo extra.
                                preferenceStore.setNewMobileNo(mobileInput.getText().toString());
                                preferenceStore.setIsRegister(true);
                                Intent registrationIntent = new Intent(LoginActivity.this, Registration.class);
                                registrationIntent.putExtra("MobileNo", mobileInput.getText().toString());
                                startActivity(registrationIntent);
                            }
                        } else {
                            // IsValid false means the server rejected the check itself; its
                            // message is shown and the form stays as it was.
                            String message = jsonObject.getString("Message");
                            Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        onFailure(call, e);
                    }
                } else {
                    Dialog dialog = new Dialog(LoginActivity.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_demo);
                    TextView dialogText = dialog.findViewById(R.id.dialog_info);
                    TextView dialogHeader = dialog.findViewById(R.id.header);
                    dialogHeader.setText(apiResponse.message() + " - " + apiResponse.code());
                    dialogText.setText(getString(R.string.error_msg));
                    dialog.findViewById(R.id.dialog_ok).setOnClickListener(view -> {
                        checkUserExists();
                        dialog.dismiss();
                    });
                    dialog.findViewById(R.id.dialog_cancel).setOnClickListener(view -> finishAffinity());
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    dialog.show();
                }
            }
        });

    }

    /**
     * Fills currentLocation and ipAddress, then sends either the password login or the user check,
     * based on isExistingUser and network availability; nothing is sent if the tracker cannot
     * provide a location.
     */
    private void startLoginFlow() {
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        // The previous tracker's updates are stopped before a new tracker registers its own.
        if (locationTracker != null) locationTracker.stopUsingGPS();
        locationTracker = new LocationTracker(LoginActivity.this);
        // Formatter turns the packed integer address of the Wi-Fi connection into dotted text and
        // stores it in the static field.
        ipAddress = Formatter.formatIpAddress(((WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE))
                .getConnectionInfo().getIpAddress());
        if (locationTracker.canGetLocation()) {
            double currentLatitude = locationTracker.getLatitude();
            double currentLongitude = locationTracker.getLongitude();
            // Double.toString keeps full precision, so a location reads like "12.9716,77.5946".
            currentLocation = Double.toString(currentLatitude) + "," + Double.toString(currentLongitude);
            // Because the string is built from two doubles, its content does not decide the
            // branch; the choice between login and user check comes from isExistingUser.
            if (currentLocation != null && !currentLocation.isEmpty() && !currentLocation.equals("null") && isExistingUser) {
                if (AppUtils.isNetworkAvailable(LoginActivity.this)) {
                    loginWithPassword();
                } else {
                    final Dialog dialog = new Dialog(LoginActivity.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_demo);
                    TextView dialogText = dialog.findViewById(R.id.dialog_info);
                    TextView dialogHeader = dialog.findViewById(R.id.header);
                    dialogHeader.setText(getString(R.string.internet_error));
                    dialogText.setText(getString(R.string.internet_error_msg));
                    // With no network, a dialog that can only be closed by its OK button retries
                    // the password login, and the cancel button is hidden.
                    dialog.findViewById(R.id.dialog_ok).setOnClickListener(view -> retryPasswordLogin(dialog, view));
                    dialog.findViewById(R.id.dialog_cancel).setVisibility(View.GONE);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    dialog.show();
                }
            } else if (currentLocation != null && !currentLocation.isEmpty() && !currentLocation.equals("null") && !isExistingUser){
                if (AppUtils.isNetworkAvailable(LoginActivity.this)){
                    checkUserExists();
                }
                else {
                    final Dialog dialog = new Dialog(LoginActivity.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_demo);
                    TextView dialogText = dialog.findViewById(R.id.dialog_info);
                    TextView dialogHeader = dialog.findViewById(R.id.header);
                    dialogHeader.setText(getString(R.string.internet_error));
                    dialogText.setText(getString(R.string.internet_error_msg));
                    // The same offline dialog, but OK retries the user check instead of the login.
                    dialog.findViewById(R.id.dialog_ok).setOnClickListener(view -> retryUserCheck(dialog, view));
                    dialog.findViewById(R.id.dialog_cancel).setVisibility(View.GONE);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    dialog.show();
                }
            }
            else
                recreate();
        }
    }

    /**
     * Starts a Play services client and checks whether the device settings allow high-accuracy
     * location, asking resolveLocationSettings to handle the result.
     */
    private void requestLocationUpdates() {
        if (locationClient == null) {
            locationClient = new GoogleApiClient.Builder(getApplicationContext()).addApi(LocationServices.API).build();
            locationClient.connect();
            LocationRequest locationRequest = LocationRequest.create();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            // 30 * 1000 gives a 30000 ms interval between updates.
            locationRequest.setInterval(30 * 1000);
            // Integer division gives 30 / 6 = 5, so the fastest interval is 5000 ms.
            locationRequest.setFastestInterval(30 / 6 * 1000);
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
            // This marks location as required, which changes how the settings dialog is worded.
            builder.setAlwaysShow(true);
            LocationServices
                    .SettingsApi
                    .checkLocationSettings(locationClient, builder.build())
                    .setResultCallback(locationSettingsResult -> resolveLocationSettings(locationSettingsResult));
            locationClient = new GoogleApiClient.Builder(LoginActivity.this).addApi(ServiceRegistry.API).build();
        }
    }

    /**
     * Returns true only when an active network exists and is connected; only onCreate uses it, and
     * the other paths call AppUtils.isNetworkAvailable.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * The offline dialog is dismissed before the retry so that the spinner started by the login is
     * not stacked under it.
     */
    private void retryPasswordLogin(Dialog dialog, View view) {
        dialog.dismiss();
        loginWithPassword();
    }

    private void retryUserCheck(Dialog dialog, View view) {
        dialog.dismiss();
        checkUserExists();
    }

    /**
     * Only RESOLUTION_REQUIRED is acted on, by showing the system dialog for code 1000, whose
     * result arrives in onActivityResult; all other status codes and a failed send are ignored.
     */
    private void resolveLocationSettings(LocationSettingsResult locationSettingsResult) {
        Status status = locationSettingsResult.getStatus();
        // The location settings can be fixed by showing the user a dialog.
        if (status.getStatusCode() == LocationSettingsStatusCodes.RESOLUTION_REQUIRED) {
            try {
                status.startResolutionForResult(LoginActivity.this, 1000);
            } catch (IntentSender.SendIntentException ignored) {
            }
        }
    }

    /**
     * Both fields are checked on their own so both can show errors at once; focus goes to the last
     * failing field, so with both empty the password field gets focus.
     */
    public void validateFields() {
        View focusView = null;
        boolean isError = false;
        mobileInput.setError(null);
        passwordInput.setError(null);
        if (TextUtils.isEmpty(mobileInput.getText().toString())) {
            mobileInput.setError(getString(R.string.provide_mobile_no));
            focusView = mobileInput;
            isError = true;
        } else if (!mobileInput.getText().toString().matches("^[6-9][0-9]{9}")) {
            mobileInput.setError(getString(R.string.invalid_mobile_no));
            focusView = mobileInput;
            isError = true;
        }
        if (TextUtils.isEmpty(passwordInput.getText().toString())) {
            passwordInput.setError(getString(R.string.provide_password));
            focusView = passwordInput;
            isError = true;
        }
        if (isError) {
            focusView.requestFocus();
        } else {
            // Only a valid pair reaches startLoginFlow, which with isExistingUser true sends the
            // password login.
            startLoginFlow();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1000 is the request code passed to startResolutionForResult; if the user declines to
        // turn on location, the screen closes after the toast.
        if (requestCode == 1000) {
            if (resultCode == RESULT_OK) {
                requestLocationUpdates();
            } else {
                Toast.makeText(LoginActivity.this, "Please turn on GPS.", Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before any findViewById call, or the lookups return null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        callNoLink = findViewById(R.id.callNo);
        callNoLink.setOnClickListener(this::onCallClicked);

        whatsappNoLink = findViewById(R.id.whatsappNo);
        whatsappNoLink.setOnClickListener(this::onWhatsAppClicked);

        emailLayout = findViewById(R.id.email);
        emailIdView = findViewById(R.id.emailId);
        emailLayout.setOnClickListener(this::onEmailClicked);

        mobileInput = findViewById(R.id.mobileNo);
        passwordInput = findViewById(R.id.password);
        forgotPasswordLink = findViewById(R.id.forgotPassword);
        loginButton = findViewById(R.id.btnLogin);
        // Each edit is checked; a complete valid number resets the form to the submit state and
        // starts the user check at once, so no button press is needed.
        mobileInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (mobileInput.getText().toString().matches("^[6-9][0-9]{9}")) {
                    // A valid number hides the password field with GONE, which also removes its
                    // layout space.
                    passwordInput.setVisibility(View.GONE);
                    forgotPasswordLink.setVisibility(View.GONE);
                    loginButton.setText(getString(R.string.submit));
                    isExistingUser = false;
                    startLoginFlow();
                } else if (!mobileInput.getText().toString().matches("^[6-9][0-9]{9}")) {
                    passwordInput.setVisibility(View.INVISIBLE);
                    forgotPasswordLink.setVisibility(View.GONE);
                    loginButton.setText(getString(R.string.submit));
                    isExistingUser = false;
                }
            }
        });
        forgotPasswordLink.setOnClickListener(this::showForgotPasswordDialog);
        loginButton.setOnClickListener(this::onLoginClicked);
        // With no network, the location setup is skipped; the dialog's OK restarts this screen and
        // Cancel closes the app, and Back can still dismiss it because only outside touches are
        // blocked.
        if (isNetworkConnected())
            checkLocationPermission();
        else {
            final Dialog dialog = new Dialog(LoginActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_demo);
            TextView dialogText = dialog.findViewById(R.id.dialog_info);
            TextView dialogHeader = dialog.findViewById(R.id.header);
            dialogHeader.setText(getString(R.string.internet_error));
            dialogText.setText(getString(R.string.internet_error_msg));
            dialog.findViewById(R.id.dialog_ok).setOnClickListener(this::restartActivity);
            dialog.findViewById(R.id.dialog_cancel).setOnClickListener(this::exitApp);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the tracker's updates so that it does not keep running after the activity is gone.
        if (locationTracker != null) locationTracker.stopUsingGPS();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // 101 is the location permission asked for by checkLocationPermission.
            case 101:
                // An empty result array means the request was interrupted, so the length is
                // checked before reading the first entry; a denied location permission does
                // nothing further.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    requestLocationUpdates();
                break;
            // Code 102 comes from callNumber; once granted, it calls callNumber again, which dials
            // because callPending is still set.
            case 102:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    callNumber();
                else
                    Toast.makeText(this, "Call Permission Not Granted", Toast.LENGTH_LONG).show();
        }
    }

    static {
        // Runs once when the class is first loaded; if the native library cannot be found,
        // System.loadLibrary throws UnsatisfiedLinkError and the activity cannot start.
        System.loadLibrary("native-lib");
    }

    /**
     * As an inner class it shares the outer activity's progressDialog, getString and isFinishing,
     * so its spinner and lifecycle checks refer to the login screen.
     */
    private class ForgotPasswordDialog extends Dialog {
        MaterialEditText forgetInput;
        Button cancelButton, okButton;
        /**
         * Kept for the network check and for the offline dialog in validateAndSubmit.
         */
        Context context;

        private void closeDialog(View view) {
            ForgotPasswordDialog.this.dismiss();
        }

        private void submitForgotPassword(View view) {
            validateAndSubmit();
        }

        /**
         * It checks the entered number against AppUtils.MOBILE_PATTERN; the request is sent only
         * when it is not empty and matches, and otherwise the error is shown on the field.
         */
        private void validateAndSubmit() {
            boolean cancel = false;
            View focusView = null;
            forgetInput.setError(null);
            // Check for a valid mobile number.
            if (TextUtils.isEmpty(Objects.requireNonNull(forgetInput.getText()).toString().trim())) {
                forgetInput.setError(getString(R.string.provide_mobile_no));
                focusView = forgetInput;
                cancel = true;
            } else if (!forgetInput.getText().toString().matches(AppUtils.MOBILE_PATTERN)) {
                forgetInput.setError(getString(R.string.invalid_mobile_no));
                focusView = forgetInput;
                cancel = true;
            }
            if (cancel) {
                // There was an error; focus the field with the error.
                focusView.requestFocus();
            } else {
                // With no network, an offline dialog appears whose OK button sends the request
                // anyway through dismissAndResend.
                if(AppUtils.isNetworkAvailable(context))
                    sendForgotPasswordRequest();
                else {
                    final Dialog dialog = new Dialog(context);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_demo);
                    TextView dialogText = dialog.findViewById(R.id.dialog_info);
                    TextView dialogHeader = dialog.findViewById(R.id.header);
                    dialogHeader.setText(getString(R.string.internet_error));
                    dialogText.setText(getString(R.string.internet_error_msg));
                    dialog.findViewById(R.id.dialog_ok).setOnClickListener(view -> dismissAndResend(dialog, view));
                    dialog.findViewById(R.id.dialog_cancel).setVisibility(View.GONE);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    dialog.show();
                }
            }
        }

        private void sendForgotPasswordRequest(){
            if (progressDialog == null)
                progressDialog = new ProgressDialog(LoginActivity.this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.please_wait_colon));
            if (!isFinishing()){
                progressDialog.show();
            }
            RequestFactory requestFactory = new RequestFactory();
            // The request body holds only the trimmed number the user entered in this dialog.
            JsonObject apiRequestBody = requestFactory.createUserLookupRequest(Objects.requireNonNull(forgetInput.getText()).toString().trim());
            ApiService apiService = ApiClient.getApiClient().create(ApiService.class);
            // The callbacks reuse the outer spinner and send failures to a retry dialog, as the
            // login requests do.
            Call<JsonObject> forgotPasswordAPICall = apiService.postWithBody(ConfigForAPIURL.sendForgotPassword, apiRequestBody);
            forgotPasswordAPICall.enqueue(new Callback<JsonObject>() {
                @Override
                public void onFailure(Call<JsonObject> call, Throwable throwable) {
                    if (!isFinishing() && progressDialog.isShowing())
                        progressDialog.dismiss();
                    Dialog dialog = new Dialog(LoginActivity.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_demo);
                    TextView dialogText = dialog.findViewById(R.id.dialog_info);
                    TextView dialogHeader = dialog.findViewById(R.id.header);
                    dialogHeader.setText(getString(R.string.error));
                    dialogText.setText(getString(R.string.error_msg));
                    dialog.findViewById(R.id.dialog_ok).setOnClickListener(view -> {
                        sendForgotPasswordRequest();
                        dialog.dismiss();
                    });
                    dialog.findViewById(R.id.dialog_cancel).setOnClickListener(view -> finishAffinity());
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    dialog.show();
                }

                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> apiResponse) {
                    if (!isFinishing() && progressDialog.isShowing())
                        progressDialog.dismiss();
                    JsonObject apiResponseBody = apiResponse.body();
                    if (apiResponse.code() == 200) {
                        try {
                            Toast toast;
                            RequestFactory requestFactory = new RequestFactory();
                            JSONObject response = requestFactory.decodeResponse(apiResponseBody);
                            // The server's message is always shown; this dialog closes only when
                            // IsValid and IsSend are both true, so the user can fix the number and
                            // try again.
                            if (response.getBoolean("IsValid")) {
                                if(response.getBoolean("IsSend"))
                                    dismiss();
                                toast = Toast.makeText(LoginActivity.this, response.getString("Message"), Toast.LENGTH_SHORT);
                            } else {
                                toast = Toast.makeText(LoginActivity.this, response.getString("Message"), Toast.LENGTH_SHORT);
                            }
                            toast.show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Dialog dialog = new Dialog(LoginActivity.this);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.dialog_demo);
                        TextView dialogText = dialog.findViewById(R.id.dialog_info);
                        TextView dialogHeader = dialog.findViewById(R.id.header);
                        dialogHeader.setText(apiResponse.message() + " - " + apiResponse.code());
                        dialogText.setText(getString(R.string.error_msg));
                        dialog.findViewById(R.id.dialog_ok).setOnClickListener(view -> {
                            sendForgotPasswordRequest();
                            dialog.dismiss();
                        });
                        dialog.findViewById(R.id.dialog_cancel).setOnClickListener(view -> finishAffinity());
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setCancelable(false);
                        dialog.show();
                    }
                }
            });
        }

        /**
         * Dismissing the offline dialog first means the retry's spinner is not shown under it;
         * connectivity is not checked again before resending.
         */
        private void dismissAndResend(Dialog dialog, View view){
            dialog.dismiss();
            sendForgotPasswordRequest();
        }

        /**
         * The context is kept because Dialog exposes its own context in a wrapped form, and this
         * one is passed straight to AppUtils and to child dialogs.
         */
        public ForgotPasswordDialog(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The no-title feature has to be requested before setContentView, because Android
            // rejects feature requests once content has been added.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.forgot_password);
            forgetInput = findViewById(R.id.forget);
            cancelButton = findViewById(R.id.dialog_cancel);
            cancelButton.setOnClickListener(this::closeDialog);
            okButton = findViewById(R.id.dialog_ok);
            okButton.setOnClickListener(this::submitForgotPassword);
        }
    }
}
