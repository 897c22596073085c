/*
 * Shows the signed-in user's profile as read-only text, filled from one server call. onCreateView
 * inflates the layout, colors a status banner from stored preferences, loads the profile photo
 * with Glide and binds every view to a field. Only after that does it call loadProfile, when the
 * network is available, or show a retry dialog when it isn't. loadProfile posts the stored login
 * id and last login time, decodes the reply and writes each field to its view, substituting "Not
 * Available" for empty values and turning numeric codes into words. A failed or non-200 reply
 * opens a blocking dialog whose retry button calls loadProfile again and whose exit button closes
 * the task's activities.
 */
package app.complaint;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.prilano.bjpynr.ConfigForAPIURL;
import com.prilano.bjpynr.R;
import com.prilano.bjpynr.Setters.RoundedImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import app.network.ApiClient;
import app.network.ApiService;
import app.network.RequestFactory;
import app.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import com.google.gson.JsonObject;

/**
 * Silences the lint check about static fields holding views or contexts for the whole class; it
 * changes nothing at runtime.
 */
@SuppressLint("StaticFieldLeak")
public class TransporterProfileFragment extends Fragment {

    static {
        // Runs once, when the class is first initialized; if the library cannot be found,
        // loadLibrary throws UnsatisfiedLinkError and the class cannot be used.
        System.loadLibrary("native-lib");
    }

    /**
     * These spinners and error views belong to this fragment's view. Each onCreateView rebinds them
     * to the newest inflated layout.
     */
    public TextView stateErrorText, districtErrorText, cityErrorText, areaErrorText, companyTypeErrorText,
            maritalStatusErrorText, currentStatusErrorText, genderErrorText, nationalityErrorText;
    /**
     * Spinners for the editable choices; they sit inside the edit layouts that onCreateView hides.
     */
    Spinner stateSpinner, citySpinner, districtSpinner, areaSpinner, companyTypeSpinner, maritalStatusSpinner;
    /**
     * Date-of-birth input and its error text; the date shown from the response goes to
     * dateOfBirthView instead.
     */
    EditText dateOfBirthEdit;
    TextView dateOfBirthErrorText;
    Spinner currentStatusSpinner, genderSpinner, nationalitySpinner;

    /**
     * Read-only views the response callback writes into; each must be bound in onCreateView before
     * loadProfile runs, or the callback's setText calls would throw NullPointerException.
     */
    TextView fullNameView, firstNameView, lastNameView, mobileNoView, emailView, cardNoView,  panNoView, tinView, landlineView,
            websiteView, webProfileView, fatherNameView, motherNameView, sonNameView, daughterNameView, maritalStatusView, currentStatusView, qualificationView, genderView,
            nationalityView,  achievementView, voterIdView, wardNoView, aadharNumberView, alternateContactView, dateOfBirthView, profileMobileView;
    /**
     * Company section views, filled from TransportName, CompanyType, ServiceTaxNo and
     * YearOfEstablished.
     */
    TextView companyNameView, companyTypeView, serviceTaxNoView, establishedYearView;
    /**
     * Address section views; all but countryView fall back to "Not Available" when the value is
     * empty.
     */
    TextView address1View, address2View, pincodeView, countryView, stateView, districtView, cityView, areaView;

    /**
     * Target of the Glide load in onCreateView; the profile response does not touch it.
     */
    private RoundedImageView profileImageView;

    /**
     * Edit fields inside the hidden edit layouts; onCreateView also disables mobileNoEdit.
     */
    MaterialEditText firstNameEdit, lastNameEdit, mobileNoEdit, emailEdit, cardNoEdit, panNoEdit, tinEdit, landlineEdit, websiteEdit, webProfileEdit,
            fatherNameEdit, motherNameEdit, sonNameEdit, daughterNameEdit, qualificationEdit, achievementEdit, voterIdEdit,
            wardNoEdit, aadharNoEdit, alternateMobileEdit, addressLine1Edit, addressLine2Edit, countryEdit;
    MaterialEditText companyNameEdit, serviceTaxNoEdit, establishedYearEdit;
    /**
     * Created on the first loadProfile call and then kept, so every retry reuses the same dialog
     * instead of stacking new ones.
     */
    ProgressDialog progressDialog;
    RelativeLayout unverifiedLayout;
    /**
     * Each section has an edit, a save and a cancel button; onCreateView hides every edit button,
     * leaving the sections read-only.
     */
    Button basicInfoEditButton, basicInfoSaveButton, basicInfoCancelButton, addressInfoEditButton, addressInfoSaveButton, addressInfoCancelButton;
    Button companyInfoEditButton, companyInfoSaveButton, companyInfoCancelButton,familyInfoEditButton,
            familyInfoSaveButton, familyInfoCancelButton, otherInfoEditButton, otherInfoSaveButton, otherInfoCancelButton;
    /**
     * Paired layouts per section: the "Edit" layout holds inputs and starts GONE, and the other
     * holds the read-only views.
     */
    LinearLayout basicInfoEditLayout, basicInfoLayout, addressInfoEditLayout, addressInfoLayout, companyTypeEditLayout, companyTypeLayout,
            familyInfoEditLayout, familyInfoLayout, otherInfoEditLayout, otherInfoLayout;
    ProgressBar progressBar;
    /**
     * Set from IsTruckOperator in each successful response. onCreateView declares a local of the
     * same name read from preferences, so the banner color does not depend on this field.
     */
    boolean isTruckOperator = false;

    /**
     * Starts an asynchronous profile request and returns at once; the result arrives later in the
     * callback. The retry buttons call it again, reusing the progress dialog field, and each
     * successful reply rewrites the views.
     */
    private void loadProfile() {
        // Lazy creation keeps one dialog per fragment instance across retries.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(requireActivity());
        }

        // Not cancelable, so the user cannot dismiss it while the request is pending; only the
        // callbacks dismiss it.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));

        // Showing is skipped while the activity is finishing. The callbacks check isShowing before
        // dismissing, so a dialog that was never shown is left alone.
        if (!requireActivity().isFinishing())
            progressDialog.show();

        // Both values come from stored login state; createProfileRequest builds the request body
        // from them.
        PreferenceStore preferenceStore = new PreferenceStore(requireActivity());
        String loginID = preferenceStore.getLoginId();
        String lastLoginTime = preferenceStore.getLastLoginTime();

        /* step-1: create request factory */
        RequestFactory requestFactory = new RequestFactory();

        /* step-2: create request for encoding*/
        JsonObject request = requestFactory.createProfileRequest(loginID, lastLoginTime);

        /* step-3: create service */
        ApiService apiService = ApiClient.getApiClient().create(ApiService.class);

        /* step-4: call the service*/
        apiService.postWithBody(ConfigForAPIURL.userProfile, request).enqueue(new Callback<JsonObject>() {
            // Handles every HTTP reply. Only a code of exactly 200 is decoded and shown. Any other
            // code, including other 2xx codes such as 204, opens the error dialog.
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // The user may have left the screen while the request was in flight.
                if (!isAdded()) return;
                // Because of the isAdded check above, requireActivity returns here instead of
                // throwing IllegalStateException.
                if(!requireActivity().isFinishing() && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Read before the status check; Retrofit leaves the body null for non-2xx replies,
                // and it is used only in the 200 branch.
                JsonObject responseBody = response.body();
                if (response.code() == 200) {

                    try {
                        // The decoder turns the encoded response body back into JSON. A missing
                        // key anywhere below throws JSONException, which skips all remaining
                        // views.
                        JSONObject responseObject = new RequestFactory().decodeResponse(responseBody);
                        // When IsValid is false, only the Message text is toasted and no view
                        // changes. When IsAuthorisedUser is false, the user is sent to the splash
                        // screen and the task's activities are closed.
                        if (responseObject.getBoolean("IsValid")) {
                            if (responseObject.getBoolean("IsAuthorisedUser")) {
                                // Joined with one space, so FirstName "A" and LastName "B" show "A
                                // B". This line has no fallback, so a JSON null shows as the text
                                // "null".
                                fullNameView.setText(responseObject.getString("FirstName") + " " + responseObject.getString("LastName"));
                                profileMobileView.setText(responseObject.getString("UserName"));

                                // getBoolean accepts true/false or the strings "true"/"false"; any
                                // other value throws and skips every view below.
                                isTruckOperator = responseObject.getBoolean("IsTruckOperator");

                                // getString never returns null: a missing key throws, and a JSON
                                // null comes back as the text "null", so that text is treated like
                                // an empty value. The same three-part test guards each optional
                                // field below.
                                if (responseObject.getString("FirstName") != null && !responseObject.getString("FirstName").isEmpty() && !responseObject.getString("FirstName").equals("null")) {
                                    firstNameView.setText(responseObject.getString("FirstName"));
                                } else {
                                    firstNameView.setText("Not Available");
                                }
                                if (responseObject.getString("LastName") != null && !responseObject.getString("LastName").isEmpty() && !responseObject.getString("LastName").equals("null")) {
                                    lastNameView.setText(responseObject.getString("LastName"));
                                } else {
                                    lastNameView.setText("Not Available");
                                }
                                // Shown without a fallback, like profileMobileView above.
                                mobileNoView.setText(responseObject.getString("UserName"));
                                if (responseObject.getString("PANNo") != null && !responseObject.getString("PANNo").isEmpty() && !responseObject.getString("PANNo").equals("null")) {
                                    // Uppercased for display only, so "abcde1234f" shows as
                                    // "ABCDE1234F"; toUpperCase uses the device's default locale.
                                    panNoView.setText(responseObject.getString("PANNo").toUpperCase());
                                } else {
                                    panNoView.setText("Not Available");
                                }
                                if (responseObject.getString("LandLineNo") != null && !responseObject.getString("LandLineNo").isEmpty() && !responseObject.getString("LandLineNo").equals("null")) {
                                    landlineView.setText(responseObject.getString("LandLineNo"));
                                } else {
                                    landlineView.setText("Not Available");
                                }
                                if (responseObject.getString("TinNo") != null && !responseObject.getString("TinNo").isEmpty() && !responseObject.getString("TinNo").equals("null")) {
                                    tinView.setText(responseObject.getString("TinNo"));
                                } else {
                                    tinView.setText("Not Available");
                                }
                                if (responseObject.getString("Website") != null && !responseObject.getString("Website").isEmpty() && !responseObject.getString("Website").equals("null")) {
                                    websiteView.setText(responseObject.getString("Website"));
                                } else {
                                    websiteView.setText("Not Available");
                                }
                                if (responseObject.getString("Email") != null && !responseObject.getString("Email").isEmpty() && !responseObject.getString("Email").equals("null")) {
                                    emailView.setText(responseObject.getString("Email"));
                                } else {
                                    emailView.setText("Not Available");
                                }
                                if (responseObject.getString("AddressLine1") != null && !responseObject.getString("AddressLine1").isEmpty() && !responseObject.getString("AddressLine1").equals("null")) {
                                    address1View.setText(responseObject.getString("AddressLine1"));
                                } else {
                                    address1View.setText("Not Available");
                                }
                                if (responseObject.getString("AddressLine2") != null && !responseObject.getString("AddressLine2").isEmpty() && !responseObject.getString("AddressLine2").equals("null")) {
                                    address2View.setText(responseObject.getString("AddressLine2"));
                                } else {
                                    address2View.setText("Not Available");
                                }
                                if (responseObject.getString("PinCode") != null && !responseObject.getString("PinCode").isEmpty() && !responseObject.getString("PinCode").equals("null")) {
                                    pincodeView.setText(responseObject.getString("PinCode"));
                                } else {
                                    pincodeView.setText("Not Available");
                                }
                                if (responseObject.getString("State") != null && !responseObject.getString("State").isEmpty() && !responseObject.getString("State").equals("null")) {
                                    stateView.setText(responseObject.getString("State"));
                                } else {
                                    stateView.setText("Not Available");
                                }
                                if (responseObject.getString("District") != null && !responseObject.getString("District").isEmpty() && !responseObject.getString("District").equals("null")) {
                                    districtView.setText(responseObject.getString("District"));
                                } else {
                                    districtView.setText("Not Available");
                                }
                                if (responseObject.getString("City") != null && !responseObject.getString("City").isEmpty() && !responseObject.getString("City").equals("null")) {
                                    cityView.setText(responseObject.getString("City"));
                                } else {
                                    cityView.setText("Not Available");
                                }
                                if (responseObject.getString("Area") != null && !responseObject.getString("Area").isEmpty() && !responseObject.getString("Area").equals("null")) {
                                    areaView.setText(responseObject.getString("Area"));
                                } else {
                                    areaView.setText("Not Available");
                                }
                                // Country is shown as sent, with no "Not Available" fallback.
                                countryView.setText(responseObject.getString("Country"));
                                if (responseObject.getString("TransportName") != null && !responseObject.getString("TransportName").isEmpty() && !responseObject.getString("TransportName").equals("null")) {
                                    companyNameView.setText(responseObject.getString("TransportName"));
                                } else {
                                    companyNameView.setText("Not Available");
                                }
                                if (responseObject.getString("CompanyType") != null && !responseObject.getString("CompanyType").isEmpty() && !responseObject.getString("CompanyType").equals("null")) {
                                    companyTypeView.setText(responseObject.getString("CompanyType"));
                                } else {
                                    companyTypeView.setText("Not Available");
                                }
                                if (responseObject.getString("ServiceTaxNo") != null && !responseObject.getString("ServiceTaxNo").isEmpty() && !responseObject.getString("ServiceTaxNo").equals("null")) {
                                    serviceTaxNoView.setText(responseObject.getString("ServiceTaxNo"));
                                } else {
                                    serviceTaxNoView.setText("Not Available");
                                }
                                if (responseObject.getString("YearOfEstablished") != null && !responseObject.getString("YearOfEstablished").isEmpty() && !responseObject.getString("YearOfEstablished").equals("null")) {
                                    establishedYearView.setText(responseObject.getString("YearOfEstablished"));
                                } else {
                                    establishedYearView.setText("Not Available");
                                }
                                if (responseObject.getString("FatherName") != null && !responseObject.getString("FatherName").isEmpty() && !responseObject.getString("FatherName").equals("null")) {
                                    fatherNameView.setText(responseObject.getString("FatherName"));
                                } else {
                                    fatherNameView.setText("Not Available");
                                }
                                if (responseObject.getString("MotherName") != null && !responseObject.getString("MotherName").isEmpty() && !responseObject.getString("MotherName").equals("null")) {
                                    motherNameView.setText(responseObject.getString("MotherName"));
                                } else {
                                    motherNameView.setText("Not Available");
                                }
                                if (responseObject.getString("SonName") != null && !responseObject.getString("SonName").isEmpty() && !responseObject.getString("SonName").equals("null")) {
                                    sonNameView.setText(responseObject.getString("SonName"));
                                } else {
                                    sonNameView.setText("Not Available");
                                }
                                if (responseObject.getString("DaughterName") != null && !responseObject.getString("DaughterName").isEmpty() && !responseObject.getString("DaughterName").equals("null")) {
                                    daughterNameView.setText(responseObject.getString("DaughterName"));
                                } else {
                                    daughterNameView.setText("Not Available");
                                }
                                // matches takes a regular expression that must match the whole
                                // string, so only exactly "1" gives "UnMarried"; "0", "2", "" or
                                // "null" all show "Married".
                                if (responseObject.getString("MaritalStatus").matches("1")) {
                                    maritalStatusView.setText("UnMarried");
                                } else {
                                    maritalStatusView.setText("Married");
                                }
                                if (responseObject.getString("Qualification") != null && !responseObject.getString("Qualification").isEmpty() && !responseObject.getString("Qualification").equals("null")) {
                                    qualificationView.setText(responseObject.getString("Qualification"));
                                } else {
                                    qualificationView.setText("Not Available");
                                }
                                if (responseObject.getString("DOB") != null && !responseObject.getString("DOB").isEmpty() && !responseObject.getString("DOB").equals("null")) {
                                    // Drops a midnight time suffix, so "1990-05-14T00:00:00"
                                    // becomes "1990-05-14". Any other suffix stays, but parse
                                    // reads only the leading date and ignores trailing text.
                                    String initialDate = responseObject.getString("DOB").replace("T00:00:00", "");
                                    // No locale is given, so parsing and the month names in the
                                    // display format follow the device's default locale.
                                    // SimpleDateFormat is lenient by default, so a month of 13
                                    // rolls into the next year instead of failing.
                                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                                    Date date = null;
                                    try {
                                        // On ParseException, date stays null and only the stack
                                        // trace is printed; the display line then falls back to
                                        // the stripped text.
                                        date = format.parse(initialDate);
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                    // This reformats the parsed date for display. For example,
                                    // 1990-05-14 is shown as "14 May 1990".
                                    // A date in any other format is shown as the server sent it.
                                    SimpleDateFormat postFormatter = new SimpleDateFormat("dd MMM yyyy");
                                    String newDateString = date == null ? initialDate : postFormatter.format(date);
                                    dateOfBirthView.setText(newDateString);
                                } else {
                                    dateOfBirthView.setText("Not Available");
                                }
                                if (responseObject.getString("Achievement") != null && !responseObject.getString("Achievement").isEmpty() && !responseObject.getString("Achievement").equals("null")) {
                                    achievementView.setText(responseObject.getString("Achievement"));
                                } else {
                                    achievementView.setText("Not Available");
                                }
                                if (responseObject.getString("VoterId") != null && !responseObject.getString("VoterId").isEmpty() && !responseObject.getString("VoterId").equals("null")) {
                                    voterIdView.setText(responseObject.getString("VoterId"));
                                } else {
                                    voterIdView.setText("Not Available");
                                }
                                if (responseObject.getString("WardNo") != null && !responseObject.getString("WardNo").isEmpty() && !responseObject.getString("WardNo").equals("null")) {
                                    wardNoView.setText(responseObject.getString("WardNo"));
                                } else {
                                    wardNoView.setText("Not Available");
                                }
                                if (responseObject.getString("AadharCard") != null && !responseObject.getString("AadharCard").isEmpty() && !responseObject.getString("AadharCard").equals("null")) {
                                    aadharNumberView.setText(responseObject.getString("AadharCard"));
                                } else {
                                    aadharNumberView.setText("Not Available");
                                }
                                // The alternate-contact view is filled from PartyId.
                                if (responseObject.getString("PartyId") != null && !responseObject.getString("PartyId").isEmpty() && !responseObject.getString("PartyId").equals("null")) {
                                    alternateContactView.setText(responseObject.getString("PartyId"));
                                } else {
                                    alternateContactView.setText("Not Available");
                                }
                                // Exact "0" shows "Indian"; every other value, including "null",
                                // shows "NA".
                                if (responseObject.getString("Nationality").matches("0")) {
                                    nationalityView.setText("Indian");
                                } else {
                                    nationalityView.setText("NA");
                                }
                                // Exact "0" shows "Male"; any other value shows "Female".
                                if (responseObject.getString("Gender").matches("0")) {
                                    genderView.setText("Male");
                                } else {
                                    genderView.setText("Female");
                                }
                                // Codes "0" to "4" map to five labels. Any other value leaves
                                // currentStatusView with the text it already had, from the layout
                                // or an earlier load.
                                if (responseObject.getString("CurrentStatus").matches("0")) {
                                    currentStatusView.setText("Unemployed");
                                } else if (responseObject.getString("CurrentStatus").matches("1")) {
                                    currentStatusView.setText("Employed");
                                } else if (responseObject.getString("CurrentStatus").matches("2")) {
                                    currentStatusView.setText("Student");
                                } else if (responseObject.getString("CurrentStatus").matches("3")) {
                                    currentStatusView.setText("BusinessMan");
                                } else if (responseObject.getString("CurrentStatus").matches("4")) {
                                    currentStatusView.setText("Other");
                                }
                            } else {
                                // restartToSplash runs first, then the toast is queued, then
                                // finishAffinity finishes this activity and those below it in the
                                // task with the same affinity. The system draws toasts, so the
                                // message can still appear after the activities close.
                                AppUtils.restartToSplash(requireActivity());
                                Toast.makeText(requireActivity(), responseObject.getString("Message"), Toast.LENGTH_SHORT).show();
                                requireActivity().finishAffinity();
                            }
                        } else {
                            // The views keep their previous text and no retry is offered.
                            Toast.makeText(requireActivity(), responseObject.getString("Message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Non-200 path. The dialog_demo layout supplies the header, the info text and
                    // the two buttons that every error dialog in this class reuses.
                    final Dialog dialog = new Dialog(requireActivity());
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_demo);
                    TextView info = dialog.findViewById(R.id.dialog_info);
                    TextView header = dialog.findViewById(R.id.header);
                    // A 500 with the reason "Internal Server Error" shows "Internal Server Error -
                    // 500".
                    header.setText(response.message()+" - "+response.code());
                    info.setText(getString(R.string.error_msg));
                    Button retryBtn = dialog.findViewById(R.id.dialog_ok);
                    Button exitBtn = dialog.findViewById(R.id.dialog_cancel);
                    // Retry starts a fresh request; exit closes the task's activities that share
                    // this affinity.
                    retryBtn.setOnClickListener(v -> onFailureRetry(dialog, v));
                    exitBtn.setOnClickListener(v -> onFailureExit(v));
                    // Both flags make the dialog modal, so its buttons are the only way to close
                    // it.
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    dialog.show();
                }
            }

            // Finishes this activity and every activity below it in the task that shares its
            // affinity.
            private void onFailureExit(View v) {
                requireActivity().finishAffinity();
            }

            // Starts the new request before dismissing, so the progress dialog is already showing
            // when this dialog closes.
            private void onFailureRetry(Dialog dialog, View v) {
                loadProfile();
                dialog.dismiss();
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (!isAdded()) return;
                if(!requireActivity().isFinishing() && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // Same layout and modal settings as the non-200 dialog; only the header text
                // differs.
                Dialog dialog = new Dialog(requireActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_demo);
                TextView info = dialog.findViewById(R.id.dialog_info);
                TextView headerText = dialog.findViewById(R.id.header);
                headerText.setText(getString(R.string.error));
                info.setText(getString(R.string.error_msg));
                Button retryBtn = dialog.findViewById(R.id.dialog_ok);
                Button exitBtn = dialog.findViewById(R.id.dialog_cancel);
                retryBtn.setOnClickListener(v -> onErrorRetry(dialog, v));
                exitBtn.setOnClickListener(v -> onErrorExit(v));
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.show();
            }

            // Same effect as onFailureExit.
            private void onErrorExit(View v) {
                requireActivity().finishAffinity();
            }

            // Same order as onFailureRetry: the request starts first, then this dialog is
            // dismissed.
            private void onErrorRetry(Dialog dialog, View v) {
                loadProfile();
                dialog.dismiss();
            }

        });
    }

    /**
     * Used by the offline dialog. It dismisses first, then calls loadProfile without rechecking
     * the network, so a device that is still offline reaches onFailure and its error dialog.
     */
    private void retryLoad(Dialog dialog, View v) {
        dialog.dismiss();
        loadProfile();
    }

    /**
     * Builds the view tree and starts loading. The load must come last, because the response
     * callback writes into the fields bound here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.transporter_profile, container, false);

        // set the title
        requireActivity().setTitle(getString(R.string.user_profile));

        unverifiedLayout = rootView.findViewById(R.id.unverifiedLayout);

        // Read from default shared preferences with fallbacks of 0 and false, so a device with
        // nothing stored takes the unverified branch.
        int rollId = PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("RollID", 0);
        boolean isVerified = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("IsVerified", false);
        // This local hides the isTruckOperator field, so only the stored preference steers the
        // color below.
        boolean isTruckOperator = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("IsTruckOperator", false);

        // Unverified users always get one color. Verified users get one of two colors, chosen by
        // rollId 2 or 6 and the truck-operator flag. A verified user with any other rollId keeps
        // the layout's own background.
        if(isVerified) {
            if (rollId == 2) {
                if(!isTruckOperator) {
                    unverifiedLayout.setBackgroundColor(Color.parseColor("#3498db"));
                } else {
                    unverifiedLayout.setBackgroundColor(Color.parseColor("#9E906E"));
                }
            } else if (rollId == 6) {
                unverifiedLayout.setBackgroundColor(Color.parseColor("#9E906E"));
            }
        } else {
            unverifiedLayout.setBackgroundColor(Color.parseColor("#ff766c"));
        }

        progressBar = rootView.findViewById(R.id.progress_bar);

        fullNameView = rootView.findViewById(R.id.profileFullName);
        profileMobileView = rootView.findViewById(R.id.profileMobileNo);
        profileImageView = rootView.findViewById(R.id.profileImageView);

        // ImageURL falls back to an empty string when nothing is stored, which selects the
        // default-image branch below.
        String profilePhotoPath = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("ImageURL", "");

        // Uses the same empty and "null" test as the response fields. Both branches prefix
        // ConfigForAPIURL.serverPath, so the stored value is read as a path relative to it.
        if (profilePhotoPath != null && !profilePhotoPath.isEmpty() && !profilePhotoPath.equals("null")) {
            // Glide.with(activity) ties the load to the activity's lifecycle, so it stops when the
            // activity is destroyed.
            Glide.with(requireActivity())
                    .load(ConfigForAPIURL.serverPath + profilePhotoPath)
                    .into(profileImageView);
        } else {
            Glide.with(requireActivity())
                    .load(ConfigForAPIURL.serverPath + ConfigForAPIURL.defaultImage)
                    .into(profileImageView);
        }

        firstNameView = rootView.findViewById(R.id.firstName);
        firstNameEdit = rootView.findViewById(R.id.firstNameEdit);

        lastNameView = rootView.findViewById(R.id.lastName);
        lastNameEdit = rootView.findViewById(R.id.lastNameEdit);

        mobileNoView = rootView.findViewById(R.id.mobileNo);
        mobileNoEdit = rootView.findViewById(R.id.mobileNoEdit);
        // The mobile number field stays uneditable even if its section's edit layout is shown.
        mobileNoEdit.setEnabled(false);

        emailView = rootView.findViewById(R.id.emailId);
        emailEdit = rootView.findViewById(R.id.emailIdEdit);

        panNoView = rootView.findViewById(R.id.panNo);
        panNoEdit = rootView.findViewById(R.id.panNoEdit);

        cardNoView = rootView.findViewById(R.id.cardNo);
        cardNoEdit = rootView.findViewById(R.id.cardNoEdit);

        landlineView = rootView.findViewById(R.id.landline_number);
        landlineEdit = rootView.findViewById(R.id.landlineNumberEdit);

        tinView = rootView.findViewById(R.id.TIN_CIN_No);
        tinEdit = rootView.findViewById(R.id.TIN_CIN_NoEdit);

        websiteView = rootView.findViewById(R.id.website_url);
        websiteEdit = rootView.findViewById(R.id.webSiteURL_edit);

        webProfileView = rootView.findViewById(R.id.web_profile);
        webProfileEdit = rootView.findViewById(R.id.web_profileEdit);

        basicInfoEditLayout = rootView.findViewById(R.id.basicInfoEdit);
        // Every section follows this pattern: the edit layout and its edit button start GONE,
        // leaving only the read-only layout visible.
        basicInfoEditLayout.setVisibility(View.GONE);
        basicInfoLayout = rootView.findViewById(R.id.basicInfo);
        basicInfoEditButton = rootView.findViewById(R.id.btnBasicInfoEdit);
        basicInfoEditButton.setVisibility(View.GONE);
        basicInfoSaveButton = rootView.findViewById(R.id.btnBasicInfoSave);
        basicInfoCancelButton = rootView.findViewById(R.id.btnBasicInfoCancel);

        address1View = rootView.findViewById(R.id.address1);
        address2View = rootView.findViewById(R.id.address2);
        pincodeView = rootView.findViewById(R.id.pincode);
        countryView = rootView.findViewById(R.id.country);
        stateView = rootView.findViewById(R.id.state);
        districtView = rootView.findViewById(R.id.district);
        cityView = rootView.findViewById(R.id.city);
        areaView = rootView.findViewById(R.id.area);

        addressLine1Edit = rootView.findViewById(R.id.addressLine1Edit);
        addressLine2Edit = rootView.findViewById(R.id.addressLine2Edit);
        countryEdit = rootView.findViewById(R.id.countryEdit);

        stateSpinner = rootView.findViewById(R.id.stateEdit);
        stateErrorText = rootView.findViewById(R.id.stateError);

        districtSpinner = rootView.findViewById(R.id.districtEdit);
        districtErrorText = rootView.findViewById(R.id.districtError);

        citySpinner = rootView.findViewById(R.id.cityEdit);
        cityErrorText = rootView.findViewById(R.id.cityError);

        areaSpinner = rootView.findViewById(R.id.areaEdit);
        areaErrorText = rootView.findViewById(R.id.areaError);

        addressInfoEditLayout = rootView.findViewById(R.id.addressInfoEditLayout);
        addressInfoEditLayout.setVisibility(View.GONE);
        addressInfoLayout = rootView.findViewById(R.id.addressInfoLayout);
        addressInfoEditButton = rootView.findViewById(R.id.btnAddInfoEdit);
        addressInfoEditButton.setVisibility(View.GONE);
        addressInfoSaveButton = rootView.findViewById(R.id.btnAddressInfoSave);
        addressInfoCancelButton = rootView.findViewById(R.id.btnAddressInfoCancel);

        companyNameView = rootView.findViewById(R.id.company_name);
        companyNameEdit = rootView.findViewById(R.id.companyNameEdit);

        serviceTaxNoView = rootView.findViewById(R.id.service_tax_no);
        serviceTaxNoEdit = rootView.findViewById(R.id.serviceTaxNoEdit);

        establishedYearView = rootView.findViewById(R.id.established_year);
        establishedYearEdit = rootView.findViewById(R.id.establishedYearEdit);

        // Company type uses a spinner in edit mode; its display view receives the CompanyType text
        // directly.
        companyTypeSpinner = rootView.findViewById(R.id.company_type_spinner);
        companyTypeView = rootView.findViewById(R.id.company_type);
        companyTypeErrorText = rootView.findViewById(R.id.companyTypeErrorTxvw);

        companyTypeEditLayout = rootView.findViewById(R.id.companyTypeInfoEdit);
        companyTypeEditLayout.setVisibility(View.GONE);
        companyTypeLayout = rootView.findViewById(R.id.companyTypeInfo);
        companyInfoEditButton = rootView.findViewById(R.id.btnCompanyInfoEdit);
        companyInfoEditButton.setVisibility(View.GONE);
        companyInfoSaveButton = rootView.findViewById(R.id.btnCompanyInfoSave);
        companyInfoCancelButton = rootView.findViewById(R.id.btnCompanytInfoCancel);


        fatherNameView = rootView.findViewById(R.id.father_name);
        fatherNameEdit = rootView.findViewById(R.id.fatherNameEdit);


        motherNameView = rootView.findViewById(R.id.mother_name);
        motherNameEdit = rootView.findViewById(R.id.motherNameEdit);

        sonNameView = rootView.findViewById(R.id.son_name);
        sonNameEdit = rootView.findViewById(R.id.sonNameEdit);

        daughterNameView = rootView.findViewById(R.id.daughter_name);
        daughterNameEdit = rootView.findViewById(R.id.daughterNameEdit);

        // Marital status, current status, gender and nationality each pair a display view with a
        // spinner and an error text. The response fills only the display view, mapping a code to a
        // word.
        maritalStatusView = rootView.findViewById(R.id.marital_status);
        maritalStatusSpinner = rootView.findViewById(R.id.marital_status_spinner);
        maritalStatusErrorText = rootView.findViewById(R.id.maritalStatusErrorTxvw);

        familyInfoEditLayout = rootView.findViewById(R.id.familyInfoEdit);
        familyInfoEditLayout.setVisibility(View.GONE);
        familyInfoLayout = rootView.findViewById(R.id.familyInfo);
        familyInfoEditButton = rootView.findViewById(R.id.btnFamilyInfoEdit);
        familyInfoEditButton.setVisibility(View.GONE);
        familyInfoSaveButton = rootView.findViewById(R.id.btnFamilyInfoSave);
        familyInfoCancelButton = rootView.findViewById(R.id.btnFamilyInfoCancel);

        currentStatusView = rootView.findViewById(R.id.current_status);
        currentStatusSpinner = rootView.findViewById(R.id.current_status_spinner);
        currentStatusErrorText = rootView.findViewById(R.id.currentStatusErrorTxvw);

        qualificationView = rootView.findViewById(R.id.qualification);
        qualificationEdit = rootView.findViewById(R.id.qualificationEdit);

        genderView = rootView.findViewById(R.id.gender);
        genderSpinner = rootView.findViewById(R.id.gender_spinner);
        genderErrorText = rootView.findViewById(R.id.genderErrorTxvw);

        dateOfBirthEdit = rootView.findViewById(R.id.dateOfBirth);
        dateOfBirthErrorText = rootView.findViewById(R.id.dateOfBirthError);

        nationalityView = rootView.findViewById(R.id.nationality);
        nationalitySpinner = rootView.findViewById(R.id.nationality_spinner);
        nationalityErrorText = rootView.findViewById(R.id.nationalityErrorTxvw);

        achievementView = rootView.findViewById(R.id.achievement);
        achievementEdit = rootView.findViewById(R.id.achievementEdit);

        voterIdView = rootView.findViewById(R.id.voter_id_no);
        voterIdEdit = rootView.findViewById(R.id.voter_idEdit);

        wardNoView = rootView.findViewById(R.id.ward_no);
        wardNoEdit = rootView.findViewById(R.id.wardNoEdit);

        aadharNumberView = rootView.findViewById(R.id.aadhar_number);
        aadharNoEdit = rootView.findViewById(R.id.aadharNoEdit);

        alternateContactView = rootView.findViewById(R.id.alternate_contact_person);

        dateOfBirthView = rootView.findViewById(R.id.date_of_birth);
        alternateMobileEdit = rootView.findViewById(R.id.alternateMobileNoEdit);

        otherInfoEditLayout = rootView.findViewById(R.id.otherInfoEdit);
        otherInfoEditLayout.setVisibility(View.GONE);
        otherInfoLayout = rootView.findViewById(R.id.otherInfo);
        otherInfoEditButton = rootView.findViewById(R.id.btnOtherInfoEdit);
        otherInfoEditButton.setVisibility(View.GONE);
        otherInfoSaveButton = rootView.findViewById(R.id.btnOtherInfoSave);
        otherInfoCancelButton = rootView.findViewById(R.id.btnOtherInfoCancel);

        panNoView = rootView.findViewById(R.id.panNo);
        panNoEdit = rootView.findViewById(R.id.panNoEdit);

        // Invoke profile API
        if (AppUtils.isNetworkAvailable(requireActivity())) {
            loadProfile();
        } else {
            final Dialog dialog = new Dialog(requireActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_demo);

            TextView dialogInfo = dialog.findViewById(R.id.dialog_info);
            TextView header = dialog.findViewById(R.id.header);
            header.setText(getString(R.string.internet_error));
            dialogInfo.setText(getString(R.string.internet_error_msg));
            Button retryButton = dialog.findViewById(R.id.dialog_ok);
            Button exitButton = dialog.findViewById(R.id.dialog_cancel);
            // With the exit button hidden and the dialog not cancelable, retry is the only way to
            // leave it.
            exitButton.setVisibility(View.GONE);
            retryButton.setOnClickListener(v -> retryLoad(dialog, v));
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.show();
        }

        // Returned before any response arrives; the views fill in later from the callback.
        return rootView;
    }
}
