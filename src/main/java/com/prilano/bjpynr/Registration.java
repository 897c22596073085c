/*
 * Runs a registration form screen. onCreate binds the views, fetches states, job categories and
 * company types from the server, and wires the spinners so that choosing a state loads its
 * districts, a district its cities and a city its areas. Each choice is kept as a server id in a
 * selected...Id field, read from an id list kept index-aligned with the label list the spinner
 * shows. Field checks run when a field loses focus and again, all together, in validateForm, which
 * calls submitRegistration only when no blocking check fails and the network is up.
 * submitRegistration sends the fields, the chosen ids and the Base64 text of a document picked
 * through onActivityResult as one JSON request, and on success updates PreferenceStore and closes
 * the screen. Failed or non-200 replies show a non-cancelable dialog whose buttons either repeat
 * the same request or close the task's activities.
 */
package com.prilano.bjpynr;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.rengwuxian.materialedittext.MaterialEditText;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Objects;

import app.complaint.FileUtils;
import app.complaint.PreferenceStore;

import app.network.ApiClient;
import app.network.ApiService;
import app.network.RequestFactory;

import app.util.AppUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.google.gson.JsonObject;

/**
 * The lint suppression covers the static view fields dateOfBirthEdit and dateOfBirthErrorView,
 * which the static nested DatePickerFragment writes to. Every network callback is an anonymous
 * inner class that reads and writes this activity's fields directly, so a reply always lands on
 * the Registration instance that started the request.
 */
@SuppressLint("StaticFieldLeak")
public class Registration extends AppCompatActivity
{
    /**
     * Selected ids are held as strings, and "0" means nothing is chosen; this matches the id
     * stored for the prompt row of each list. Going back to the state prompt sets the district,
     * city and area ids back to "0".
     */
    String selectedStateId = "0";
    String selectedDistrictId = "0";
    String selectedCityId = "0";
    String selectedAreaId = "0";
    /**
     * Each label list is paired with the id list below it: entry i of both describes the same
     * item, and index 0 is the "Select ..." prompt with id "0". The load methods replace both
     * lists together, so the spinner position a listener receives can index straight into the id
     * list. The lists use raw types, so entries are cast to String when read.
     */
    ArrayList stateLabels = new ArrayList();
    ArrayList stateIds = new ArrayList();
    ArrayList districtLabels = new ArrayList();
    ArrayList districtIds = new ArrayList();
    ArrayList cityLabels = new ArrayList();
    ArrayList cityIds = new ArrayList();
    ArrayList areaLabels = new ArrayList();
    ArrayList areaIds = new ArrayList();
    /**
     * Company type and job category ids are not reset when the prompt is picked again, and
     * validateForm does not check these spinners, so submitRegistration sends "0" unless the user
     * chose a row.
     */
    String selectedCompanyTypeId = "0";
    String selectedJobCategoryId = "0";
    ArrayList jobCategoryLabels = new ArrayList();
    ArrayList jobCategoryIds = new ArrayList();
    ArrayList companyTypeLabels = new ArrayList();
    ArrayList companyTypeIds = new ArrayList();
    Button selectCvButton;
    Button createAccountButton;
    Spinner stateSpinner;
    TextView stateErrorView;
    TextView cityErrorView;
    TextView areaErrorView;
    TextView termsTextView;
    CheckBox termsCheckBox;
    TextView termsErrorView;
    Spinner citySpinner;
    Spinner areaSpinner;
    Spinner companyTypeSpinner;
    Spinner maritalStatusSpinner;
    Spinner currentStatusSpinner;
    Spinner jobSearchingForSpinner;
    Spinner genderSpinner;
    Spinner nationalitySpinner;
    ProgressBar progressBar;
    Spinner districtSpinner;
    TextView districtErrorView;
    TextView companyTypeErrorView;
    TextView maritalStatusErrorView;
    TextView currentStatusErrorView;
    TextView jobSearchingForErrorView;
    TextView genderErrorView;
    TextView nationalityErrorView;
    TextView photoIdProofView;
    TextView selectFileErrorView;
    MaterialEditText firstNameEdit;
    MaterialEditText lastNameEdit;
    MaterialEditText mobileNumberEdit;
    MaterialEditText emailEdit;
    MaterialEditText addressLine1Edit;
    MaterialEditText addressLine2Edit;
    MaterialEditText countryEdit;
    MaterialEditText companyNameEdit;
    MaterialEditText serviceTaxEdit;
    MaterialEditText panEdit;
    MaterialEditText websiteEdit;
    MaterialEditText stdCodeEdit;
    MaterialEditText landlineEdit;
    MaterialEditText fatherNameEdit;
    MaterialEditText motherNameEdit;
    MaterialEditText sonsNameEdit;
    MaterialEditText daughtersNameEdit;
    MaterialEditText qualificationEdit;
    MaterialEditText achievementEdit;
    MaterialEditText voterIdEdit;
    MaterialEditText wardNoEdit;
    MaterialEditText aadhaarEdit;
    MaterialEditText alternateMobileEdit;
    ImageButton backButton;
    TextView toolbarTitleView;
    /**
     * Static so that the static DatePickerFragment can write to it. onCreate reassigns it on each
     * creation, so it refers to the field of the most recently created Registration.
     */
    static EditText dateOfBirthEdit;

    static
    {
        // The native library is loaded once, when the class is first initialized. If it cannot be
        // found, System.loadLibrary throws UnsatisfiedLinkError and the class cannot be used.
        System.loadLibrary("native-lib");
    }

    /**
     * Set only by DatePickerFragment.onDateSet, as month, day and year separated by spaces, for
     * example "3 5 Y" for day 5 of month 3. Because it is static, a value chosen on one
     * Registration stays set when another instance is opened in the same process. validateForm
     * treats null as no date picked.
     */
    static String dateOfBirth;
    static TextView dateOfBirthErrorView;
    /**
     * photoIdPath and photoIdExtension describe the last document picked. photoIdBase64 holds that
     * document's content, is sent as the "Filename" property, and stays null until a file has been
     * read.
     */
    String photoIdPath = null;
    String photoIdBase64;
    String photoIdExtension = null;
    /**
     * A single progress dialog is created lazily and shared by loadDistricts, loadCities,
     * loadAreas and submitRegistration. Each of them shows it before enqueuing a request, and its
     * callbacks dismiss it.
     */
    ProgressDialog progressDialog;

    /**
     * Receives the document chosen in the chooser that openFilePicker starts with request code 12.
     * Other request codes and canceled results leave every field untouched.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK)
        {
            if (requestCode == 12 && data != null && data.getData() != null)
            {
                Uri uri = data.getData();
                // FileUtils.getPath turns the content Uri into a file system path, which the steps
                // below need in order to open the file with FileInputStream.
                photoIdPath = FileUtils.getPath(getApplication(), uri);
                // A document that cannot be read is not taken.
                if (photoIdPath == null) return;
                // For a path such as /storage/docs/id.pdf, the extension becomes ".pdf" and the
                // label shows "id.pdf", which is the text after the last slash.
                photoIdExtension = photoIdPath.substring(photoIdPath.lastIndexOf("."));
                photoIdProofView.setText(photoIdPath.substring(photoIdPath.lastIndexOf("/") + 1));
                File file = new File(photoIdPath);
                // The buffer is sized from File.length() cast to int, so the whole file is held in
                // memory before it is encoded.
                byte[] bFile = new byte[(int) file.length()];
                try
                {
                    FileInputStream fileInputStream = new FileInputStream(file);
                    fileInputStream.read(bFile);
                    fileInputStream.close();
                    // Base64.DEFAULT wraps its output into lines, so the encoded text contains
                    // line breaks. This string is what submitRegistration later attaches to the
                    // request.
                    photoIdBase64 = Base64.encodeToString(bFile, Base64.DEFAULT);
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                    // The unread file is not sent, nor an earlier one under its name.
                    photoIdBase64 = null;
                    photoIdProofView.setText("");
                    if (progressDialog != null) progressDialog.dismiss();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Views are looked up before any listener or load call uses them. The three list requests
        // each check connectivity on their own, so with no network up to three blocking dialogs
        // can be stacked, each retrying only its own list.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registration);

        setupToolbar();
        stateSpinner = findViewById(R.id.stateSpinner);
        districtSpinner = findViewById(R.id.districtSpinner);
        citySpinner = findViewById(R.id.citySpinner);
        areaSpinner = findViewById(R.id.areaSpinner);
        companyTypeSpinner = findViewById(R.id.company_type_spinner);
        maritalStatusSpinner = findViewById(R.id.marital_status_spinner);
        currentStatusSpinner = findViewById(R.id.current_status_spinner);
        jobSearchingForSpinner = findViewById(R.id.jobSearchingFor_spinner);
        genderSpinner = findViewById(R.id.gender_spinner);
        nationalitySpinner = findViewById(R.id.nationality_spinner);
        progressBar = findViewById(R.id.progress_bar);
        stateErrorView = findViewById(R.id.stateError);
        districtErrorView = findViewById(R.id.districtError);
        cityErrorView = findViewById(R.id.cityError);
        areaErrorView = findViewById(R.id.areaError);
        companyTypeErrorView = findViewById(R.id.companyTypeErrorTxvw);
        maritalStatusErrorView = findViewById(R.id.maritalStatusErrorTxvw);
        currentStatusErrorView = findViewById(R.id.currentStatusErrorTxvw);
        jobSearchingForErrorView = findViewById(R.id.jobSearchingForErrorTxvw);
        genderErrorView = findViewById(R.id.genderErrorTxvw);
        nationalityErrorView = findViewById(R.id.nationalityErrorTxvw);
        photoIdProofView = findViewById(R.id.showPhotoIdProof);
        selectFileErrorView = findViewById(R.id.selectFileError);
        firstNameEdit = findViewById(R.id.firstName);
        lastNameEdit = findViewById(R.id.lastName);
        mobileNumberEdit = findViewById(R.id.mobileNumber);
        emailEdit = findViewById(R.id.emailId);
        addressLine1Edit = findViewById(R.id.addressLine1);
        addressLine2Edit = findViewById(R.id.addressLine2);
        countryEdit = findViewById(R.id.counrty_edit);
        // The country is fixed: the field is filled with India, disabled so it cannot be edited,
        // and given black text.
        countryEdit.setText("India");
        countryEdit.setEnabled(false);
        countryEdit.setTextColor(Color.BLACK);
        companyNameEdit = findViewById(R.id.companyName);
        serviceTaxEdit = findViewById(R.id.serviceTaxNo);
        panEdit = findViewById(R.id.panNumber);
        websiteEdit = findViewById(R.id.webSiteURL);
        stdCodeEdit = findViewById(R.id.stdCode);
        landlineEdit = findViewById(R.id.landlineNumber);
        fatherNameEdit = findViewById(R.id.fatherName);
        motherNameEdit = findViewById(R.id.motherName);
        sonsNameEdit = findViewById(R.id.sonsName);
        daughtersNameEdit = findViewById(R.id.daughterName);
        qualificationEdit = findViewById(R.id.qualificationEdit);
        achievementEdit = findViewById(R.id.achievementEdit);
        voterIdEdit = findViewById(R.id.voterIdNo);
        wardNoEdit = findViewById(R.id.wardNo);
        aadhaarEdit = findViewById(R.id.aadharNumber);
        alternateMobileEdit = findViewById(R.id.alternateMobileNo);
        termsCheckBox = findViewById(R.id.CcheckBox);
        termsErrorView = findViewById(R.id.cCheckBoxError);
        PreferenceStore preferenceStore = new PreferenceStore(this);
        // When PreferenceStore reports isRegister, the mobile number saved there is filled in.
        // mobileNumberEdit has no check in validateForm, so whatever it holds is sent as it
        // stands.
        if (preferenceStore.isRegister())
        {
            mobileNumberEdit.setText(preferenceStore.getNewMobileNo());
        }
        selectCvButton = findViewById(R.id.select_cv);
        selectCvButton.setOnClickListener(this::onSelectCvClicked);
        createAccountButton = findViewById(R.id.createAccount);
        createAccountButton.setOnClickListener(this::onCreateAccountClicked);
        dateOfBirthEdit = findViewById(R.id.dateOfBirth);
        dateOfBirthErrorView = findViewById(R.id.dateOfBirthError);
        // Touches on the date field open the picker. onDateOfBirthTouch explains why only the
        // finger-up event does so.
        dateOfBirthEdit.setOnTouchListener((view, motionEvent) -> onDateOfBirthTouch(view, motionEvent));
        if (AppUtils.isNetworkAvailable(this))
        {
            loadStates();
        }
        else
        {
            // Offline at start: this dialog has no title and no cancel button, and it can be left
            // only through Retry. Retry dismisses it and calls loadStates without checking the
            // network again, so a failed request then reaches the onFailure dialog inside
            // loadStates.
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_demo);

            TextView dialogInfo = dialog.findViewById(R.id.dialog_info);
            TextView dialogInfoHeading = dialog.findViewById(R.id.header);
            dialogInfoHeading.setText(getString(R.string.internet_error));
            dialogInfo.setText(getString(R.string.internet_error_msg));

            Button retry = dialog.findViewById(R.id.dialog_ok);
            retry.setOnClickListener(view -> retryLoadStates(dialog, view));
            Button cancel = dialog.findViewById(R.id.dialog_cancel);
            cancel.setVisibility(View.GONE);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.show();
        }
        if (AppUtils.isNetworkAvailable(this))
        {
            loadJobCategories();
        }
        else
        {
            // The same blocking offline dialog as for states, here retrying the job category list.
            // When both are needed, the two dialogs are shown on top of each other.
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_demo);

            TextView dialogInfo = dialog.findViewById(R.id.dialog_info);
            TextView dialogInfoHeading = dialog.findViewById(R.id.header);
            dialogInfoHeading.setText(getString(R.string.internet_error));
            dialogInfo.setText(getString(R.string.internet_error_msg));

            Button retry = dialog.findViewById(R.id.dialog_ok);
            retry.setOnClickListener(view -> retryLoadJobCategories(dialog, view));
            Button cancel = dialog.findViewById(R.id.dialog_cancel);
            cancel.setVisibility(View.GONE);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.show();
        }
        if (AppUtils.isNetworkAvailable(this))
        {
            loadCompanyTypes();
        }
        else
        {
            // The third blocking offline dialog, retrying the company type list. Each dialog has
            // its own Retry, so clearing one does not reload the other lists.
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_demo);

            TextView dialogInfo = dialog.findViewById(R.id.dialog_info);
            TextView dialogInfoHeading = dialog.findViewById(R.id.header);
            dialogInfoHeading.setText(getString(R.string.internet_error));
            dialogInfo.setText(getString(R.string.internet_error_msg));

            Button retry = dialog.findViewById(R.id.dialog_ok);
            retry.setOnClickListener(view -> retryLoadCompanyTypes(dialog, view));
            Button cancel = dialog.findViewById(R.id.dialog_cancel);
            cancel.setVisibility(View.GONE);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.show();
        }
        stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // Position 0 is the prompt row. A real state stores the id found in stateIds at
                // the same position, then requests that state's districts.
                if (position > 0)
                {
                    stateErrorView.setVisibility(View.GONE);
                    selectedStateId = (String) stateIds.get(position);
                    if (AppUtils.isNetworkAvailable(Registration.this))
                    {
                        loadDistricts();
                    }
                    else
                    {
                        // Offline: the district request waits behind this dialog. Retry dismisses
                        // it and calls loadDistricts for the state already stored in
                        // selectedStateId.
                        final Dialog dialog = new Dialog(Registration.this);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.dialog_demo);

                        TextView dialogInfo = dialog.findViewById(R.id.dialog_info);
                        TextView dialogInfoHeading = dialog.findViewById(R.id.header);
                        dialogInfoHeading.setText(getString(R.string.internet_error));
                        dialogInfo.setText(getString(R.string.internet_error_msg));

                        Button retry = dialog.findViewById(R.id.dialog_ok);
                        retry.setOnClickListener(view1 -> retryLoadDistricts(dialog, view1));
                        Button cancel = dialog.findViewById(R.id.dialog_cancel);
                        cancel.setVisibility(View.GONE);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setCancelable(false);
                        dialog.show();
                    }
                }
                else if (position == 0)
                {
                    // Going back to the prompt clears everything below the state. The three ids
                    // return to "0" and the dependent spinners lose their adapters, so they show
                    // nothing and report position -1, which validateForm rejects.
                    selectedDistrictId = "0";
                    selectedCityId = "0";
                    selectedAreaId = "0";
                    districtSpinner.setAdapter(null);
                    citySpinner.setAdapter(null);
                    areaSpinner.setAdapter(null);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }

            // Kept on the listener so that the Retry lambda can reach it. It does not read the
            // spinner again; it reuses the selectedStateId stored before the dialog appeared.
            private void retryLoadDistricts(Dialog dialog, View view)
            {
                dialog.dismiss();
                loadDistricts();
            }
        });
        districtSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // The same cascade one level down: a real district stores its id from districtIds
                // and requests its cities, with the same offline dialog when the network is down.
                if (position > 0)
                {
                    districtErrorView.setVisibility(View.GONE);
                    selectedDistrictId = (String) districtIds.get(position);
                    if (AppUtils.isNetworkAvailable(Registration.this))
                    {
                        loadCities();
                    }
                    else
                    {
                        final Dialog dialog = new Dialog(Registration.this);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.dialog_demo);

                        TextView dialogInfo = dialog.findViewById(R.id.dialog_info);
                        TextView dialogInfoHeading = dialog.findViewById(R.id.header);
                        dialogInfoHeading.setText(getString(R.string.internet_error));
                        dialogInfo.setText(getString(R.string.internet_error_msg));

                        Button retry = dialog.findViewById(R.id.dialog_ok);
                        retry.setOnClickListener(view1 -> retryLoadCities(dialog, view1));
                        Button cancel = dialog.findViewById(R.id.dialog_cancel);
                        cancel.setVisibility(View.GONE);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setCancelable(false);
                        dialog.show();
                    }
                }
                else if (position == 0)
                {
                    // Picking the district prompt clears city and area, so no id taken from an
                    // earlier district remains selected.
                    selectedCityId = "0";
                    selectedAreaId = "0";
                    citySpinner.setAdapter(null);
                    areaSpinner.setAdapter(null);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }

            private void retryLoadCities(Dialog dialog, View view)
            {
                dialog.dismiss();
                loadCities();
            }
        });
        citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // The cascade one level further: a real city stores its id from cityIds and
                // requests its areas.
                if (position > 0)
                {
                    cityErrorView.setVisibility(View.GONE);
                    selectedCityId = (String) cityIds.get(position);
                    if (AppUtils.isNetworkAvailable(Registration.this))
                    {
                        loadAreas();
                    }
                    else
                    {
                        final Dialog dialog = new Dialog(Registration.this);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.dialog_demo);

                        TextView dialogInfo = dialog.findViewById(R.id.dialog_info);
                        TextView dialogInfoHeading = dialog.findViewById(R.id.header);
                        dialogInfoHeading.setText(getString(R.string.internet_error));
                        dialogInfo.setText(getString(R.string.internet_error_msg));

                        Button retry = dialog.findViewById(R.id.dialog_ok);
                        retry.setOnClickListener(view1 -> retryLoadAreas(dialog, view1));
                        Button cancel = dialog.findViewById(R.id.dialog_cancel);
                        cancel.setVisibility(View.GONE);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setCancelable(false);
                        dialog.show();
                    }
                }
                else if (position == 0)
                {
                    // Clearing the area adapter leaves areaSpinner with no items, so
                    // validateForm's position check blocks submission until a city is picked
                    // again.
                    selectedAreaId = "0";
                    areaSpinner.setAdapter(null);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }

            private void retryLoadAreas(Dialog dialog, View view)
            {
                dialog.dismiss();
                loadAreas();
            }
        });
        areaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // The area listener has no prompt branch. Picking the prompt again keeps the
                // earlier selectedAreaId, but validateForm then sees position 0 and blocks
                // submission, so that earlier id is never sent.
                if (position > 0)
                {
                    areaErrorView.setVisibility(View.GONE);
                    selectedAreaId = (String) areaIds.get(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });
        companyTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // As with the area, picking the prompt again keeps the earlier company type id.
                // validateForm does not look at this spinner at all.
                if (position > 0)
                {
                    companyTypeErrorView.setVisibility(View.GONE);
                    selectedCompanyTypeId = (String) companyTypeIds.get(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });
        jobSearchingForSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // This listener fills selectedJobCategoryId from jobCategoryIds, which
                // loadJobCategories keeps aligned with the job labels shown here.
                if (position > 0)
                {
                    jobSearchingForErrorView.setVisibility(View.GONE);
                    selectedJobCategoryId = (String) jobCategoryIds.get(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });

        // Focus listeners give early feedback when a field is left. validateForm repeats most of
        // these checks and is the step that decides submission; it has no PAN check, so a PAN mark
        // never blocks.
        firstNameEdit.setOnFocusChangeListener((view, hasFocus) -> validateFirstNameFocus(view, hasFocus));
        lastNameEdit = findViewById(R.id.lastName);
        lastNameEdit.setOnFocusChangeListener((view, hasFocus) -> validateLastNameFocus(view, hasFocus));
        addressLine1Edit.setOnFocusChangeListener((view, hasFocus) -> validateAddressFocus(view, hasFocus));
        alternateMobileEdit.setOnFocusChangeListener((view, hasFocus) -> validateAlternateMobileFocus(view, hasFocus));
        stdCodeEdit = findViewById(R.id.stdCode);
        stdCodeEdit.setOnFocusChangeListener((view, hasFocus) -> validateStdCodeFocus(view, hasFocus));
        landlineEdit.setOnFocusChangeListener((view, hasFocus) -> validateLandlineFocus(view, hasFocus));
        websiteEdit.setOnFocusChangeListener((view, hasFocus) -> validateWebsiteFocus(view, hasFocus));
        panEdit.setOnFocusChangeListener((view, hasFocus) -> validatePanFocus(view, hasFocus));
        termsTextView = findViewById(R.id.chkTxt);
        SpannableString spannableString = new SpannableString(termsTextView.getText().toString());
        termsTextView.setText(spannableString);
        termsTextView.setMovementMethod(LinkMovementMethod.getInstance());

    }

    /**
     * Installs the layout's toolbar as the action bar and clears the default title text. The image
     * button acts as back and simply finishes this activity.
     */
    private void setupToolbar()
    {
        Toolbar toolbar = findViewById(R.id.mtool_bar);
        setSupportActionBar(toolbar);

        toolbarTitleView = findViewById(R.id.tvapp_barforregistertitle);
        backButton = findViewById(R.id.imageappbar);
        backButton.setOnClickListener(this::onBackClicked);
        setTitle("");

    }

    private void onBackClicked(View view)
    {
        finish();
    }

    /**
     * Retry from the offline dialog that validateForm shows. It skips validation and the network
     * check and submits the current field values directly.
     */
    private void retrySubmit(Dialog dialog, View view)
    {
        dialog.dismiss();
        submitRegistration();
    }

    /**
     * The retry handlers for the offline dialogs in onCreate dismiss first and then reload. They
     * do not check the network again.
     */
    private void retryLoadStates(Dialog dialog, View view)
    {
        dialog.dismiss();
        loadStates();
    }

    private void retryLoadJobCategories(Dialog dialog, View view)
    {
        dialog.dismiss();
        loadJobCategories();
    }

    private void retryLoadCompanyTypes(Dialog dialog, View view)
    {
        dialog.dismiss();
        loadCompanyTypes();
    }

    /**
     * A tap sends both ACTION_DOWN and ACTION_UP to this listener, and opening the picker only on
     * ACTION_UP shows one dialog per tap. Returning false leaves the event to the EditText's own
     * handling. Any touch hides the date error.
     */
    private boolean onDateOfBirthTouch(View view, MotionEvent motionEvent)
    {
        if (motionEvent.getAction() == MotionEvent.ACTION_UP)
        {
            showDatePicker();
        }
        dateOfBirthErrorView.setVisibility(View.GONE);
        return (false);
    }

    /**
     * The button only starts validation; validateForm itself calls submitRegistration when every
     * check passes.
     */
    private void onCreateAccountClicked(View view)
    {
        validateForm();
    }

    /**
     * Hides the file error before opening the chooser, so a stale message is not shown next to a
     * new pick.
     */
    private void onSelectCvClicked(View view)
    {
        selectFileErrorView.setVisibility(View.GONE);
        openFilePicker();
    }

    /**
     * Text that is empty after trimming gets the required-name error. Otherwise the untrimmed text
     * must fully match 2 to 20 letters, apostrophes, dots or whitespace: "Jo" passes, "J" and
     * "Anna-Marie" fail, and trailing spaces count toward the 20.
     */
    private void validateFirstNameFocus(View view, boolean hasFocus)
    {
        if (!hasFocus)
        {
            if (TextUtils.isEmpty(firstNameEdit.getText().toString().trim()))
            {
                firstNameEdit.setError(getString(R.string.provide_first_name));
                firstNameEdit.setErrorColor(Color.parseColor("#CC0000"));
            }
            else if (!firstNameEdit.getText().toString().matches("^[a-zA-Z'.\\s]{2,20}"))
            {
                firstNameEdit.setError(getString(R.string.first_name_alphabet));
                firstNameEdit.setErrorColor(Color.parseColor("#CC0000"));
            }
        }
    }

    /**
     * Last name is optional, so the error appears only for non-empty text whose trimmed form fails
     * the same 2 to 20 character pattern as the first name. Text made only of spaces is not empty,
     * trims to "" and so fails the pattern.
     */
    private void validateLastNameFocus(View view, boolean hasFocus)
    {
        if (!hasFocus)
        {
            if (!lastNameEdit.getText().toString().trim().matches("^[a-zA-Z'.\\s]{2,20}") && !TextUtils.isEmpty(lastNameEdit.getText().toString()))
            {
                lastNameEdit.setError(getString(R.string.last_name_alphabet));
                lastNameEdit.setErrorColor(Color.parseColor("#CC0000"));
            }
        }
    }

    private void validateAddressFocus(View view, boolean hasFocus)
    {
        if (!hasFocus)
        {
            if (TextUtils.isEmpty(addressLine1Edit.getText().toString().trim()))
            {
                addressLine1Edit.setError(getString(R.string.provide_address_line));
                addressLine1Edit.setErrorColor(Color.parseColor("#CC0000"));
            }
        }
    }

    /**
     * The alternate number is optional. When given, the trimmed text must be exactly 10 digits
     * starting with 6 to 9: "9876543210" passes, while "5876543210" and "98765" fail.
     */
    private void validateAlternateMobileFocus(View view, boolean hasFocus)
    {
        if (!hasFocus)
        {
            if (!alternateMobileEdit.getText().toString().trim().matches("^[6-9][0-9]{9}") && !TextUtils.isEmpty(alternateMobileEdit.getText().toString()))
            {
                alternateMobileEdit.setError(getString(R.string.alternate_mobile_number_regex));
                alternateMobileEdit.setErrorColor(Color.parseColor("#CC0000"));
            }
        }
    }

    /**
     * Matched against AppUtils.SHORT_CODE_PATTERN, and empty input is accepted here. validateForm
     * adds the rule that links the STD code to the landline.
     */
    private void validateStdCodeFocus(View view, boolean hasFocus)
    {
        if (!hasFocus)
        {
            if (!stdCodeEdit.getText().toString().trim().matches(AppUtils.SHORT_CODE_PATTERN) && !TextUtils.isEmpty(stdCodeEdit.getText().toString()))
            {
                stdCodeEdit.setError(getString(R.string.std_code_regex));
                stdCodeEdit.setErrorColor(Color.parseColor("#CC0000"));
            }
        }
    }

    /**
     * The landline is matched against AppUtils.PIN_CODE_PATTERN as that constant stands, and empty
     * input is accepted.
     */
    private void validateLandlineFocus(View view, boolean hasFocus)
    {
        if (!hasFocus)
        {
            if (!landlineEdit.getText().toString().trim().matches(AppUtils.PIN_CODE_PATTERN) && !TextUtils.isEmpty(landlineEdit.getText().toString()))
            {
                landlineEdit.setError(getString(R.string.landline_number_regex));
                landlineEdit.setErrorColor(Color.parseColor("#CC0000"));
            }
        }
    }

    /**
     * The website is optional and is matched against AppUtils.URL_PATTERN only when non-empty,
     * using the trimmed text.
     */
    private void validateWebsiteFocus(View view, boolean hasFocus)
    {
        if (!hasFocus)
        {
            if (!websiteEdit.getText().toString().trim().matches(AppUtils.URL_PATTERN) && !TextUtils.isEmpty(websiteEdit.getText().toString()))
            {
                websiteEdit.setError(getString(R.string.invalid_url));
                websiteEdit.setErrorColor(Color.parseColor("#CC0000"));
            }
        }
    }

    /**
     * A PAN, when given, must be five letters, four digits and one letter in either case, such as
     * "ABCDE1234F". The emptiness test trims but the pattern runs on the untrimmed text, so
     * surrounding spaces make it fail.
     */
    private void validatePanFocus(View view, boolean hasFocus)
    {
        if (!hasFocus)
        {
            if (!TextUtils.isEmpty(panEdit.getText().toString().trim()))
            {
                if (!panEdit.getText().toString().matches("[a-zA-Z]{5}\\d{4}[a-zA-Z]"))
                {
                    panEdit.setError(getString(R.string.invalid_pan_no));
                }
            }
        }
    }

    /**
     * Requests any type and uses EXTRA_MIME_TYPES to narrow the choice to Word, plain text and PDF
     * documents. The result comes back to onActivityResult under request code 12, so the two
     * values must stay equal.
     */
    private void openFilePicker()
    {
        String[] mimetypes = {"application/msword", "application/vnd.openxmlformats-officedocument.wordprocessingml.document", "text/plain", "application/pdf"};
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimetypes);
        startActivityForResult(Intent.createChooser(intent, "ChooseFile"), 12);
    }

    /**
     * DatePickerFragment writes its result into the static dateOfBirth fields, not back through
     * this activity.
     */
    private void showDatePicker()
    {
        DatePickerFragment datePickerFragment = new DatePickerFragment();
        datePickerFragment.show(getFragmentManager(), "Date Picker");
    }

    /**
     * Fetches the state list with no request body. On HTTP 200 the decoded JSON's "States" value
     * is parsed as an array of objects with "Name" and "Id", and both lists are rebuilt with the
     * prompt at index 0. A JSON error is only logged and leaves the spinner as it was. Unlike the
     * district, city and area loads, this one has no IsValid check and no progress dialog.
     */
    private void loadStates()
    {
        Call<JsonObject> call = ApiClient.getApiClient().create(ApiService.class).postWithoutBody(ConfigForAPIURL.states);
        call.enqueue(new Callback<JsonObject>()
        {
            @Override
            public void onResponse(Call<JsonObject> apiCall, Response<JsonObject> apiResponse)
            {
                // body() is read before the status check, but it is used only on the 200 branch.
                JsonObject apiResponseBody = apiResponse.body();
                if (apiResponse.code() == 200)
                {
                    try
                    {
                        JSONObject apiResponseJson = new RequestFactory().decodeResponse(apiResponseBody);
                        stateLabels = new ArrayList();
                        stateIds = new ArrayList();
                        // getString returns the value as text, and new JSONArray parses that text
                        // back into an array, whether the value arrives as an array or as a string
                        // holding one.
                        JSONArray statesJsonArray = new JSONArray(apiResponseJson.getString("States"));
                        stateLabels.add("Select State");
                        stateIds.add("0");
                        for (int i = 0; i < statesJsonArray.length(); i++)
                        {
                            JSONObject stateJson = statesJsonArray.getJSONObject(i);
                            stateLabels.add(stateJson.getString("Name"));
                            stateIds.add(stateJson.getString("Id"));
                        }
                        populateStateSpinner();
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                {
                    // A non-200 reply shows a heading with the HTTP message and code, for example
                    // "Not Found - 404". Back and outside taps cannot dismiss the dialog; Retry
                    // repeats loadStates, and Cancel calls finishAffinity.
                    final Dialog dialog = new Dialog(Registration.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_demo);

                    TextView dialogInfo = dialog.findViewById(R.id.dialog_info);
                    TextView dialogInfoHeading = dialog.findViewById(R.id.header);
                    dialogInfoHeading.setText(apiResponse.message() + " - " + apiResponse.code());
                    dialogInfo.setText(getString(R.string.error_msg));

                    Button retry = dialog.findViewById(R.id.dialog_ok);
                    retry.setOnClickListener(view -> retryFromError(dialog, view));
                    Button cancel = dialog.findViewById(R.id.dialog_cancel);
                    cancel.setOnClickListener(view -> exitFromError(view));

                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    dialog.show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> apiCall, Throwable t)
            {
                // A transport failure, where no reply arrives at all, gets the same dialog with a
                // generic heading.
                final Dialog dialog = new Dialog(Registration.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_demo);

                TextView dialogInfo = dialog.findViewById(R.id.dialog_info);
                TextView dialogInfoHeading = dialog.findViewById(R.id.header);
                dialogInfoHeading.setText(getString(R.string.error));
                dialogInfo.setText(getString(R.string.error_msg));

                Button retry = dialog.findViewById(R.id.dialog_ok);
                retry.setOnClickListener(view -> retryFromFailure(dialog, view));
                Button cancel = dialog.findViewById(R.id.dialog_cancel);
                cancel.setOnClickListener(view -> exitFromFailure(view));

                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.show();
            }

            // Retry enqueues the new request before dismissing the dialog. If that request fails
            // again, a fresh dialog is built.
            private void retryFromFailure(Dialog dialog, View view)
            {
                loadStates();
                dialog.dismiss();
            }

            // finishAffinity closes this activity and the activities below it in the task that
            // share its affinity, so Cancel leaves the whole flow rather than only this screen.
            private void exitFromFailure(View view)
            {
                Registration.this.finishAffinity();
            }

            private void retryFromError(Dialog dialog, View view)
            {
                loadStates();
                dialog.dismiss();
            }

            private void exitFromError(View view)
            {
                Registration.this.finishAffinity();
            }
        });
    }

    /**
     * The adapter wraps the current stateLabels list. loadStates replaces that list object on each
     * load, so each load needs a new adapter.
     */
    private void populateStateSpinner()
    {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(Registration.this, R.layout.custom_spinner, stateLabels);
        stateSpinner.setAdapter(adapter);
    }

    /**
     * Shows the shared progress dialog, then posts the selected state id. The id string goes
     * through Integer.parseInt, so it must hold an integer; the listener never sends "0", because
     * only positions above 0 call this method.
     */
    private void loadDistricts()
    {
        if (progressDialog == null)
        {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));
        // The show is skipped while the activity is finishing, but the request is still enqueued.
        if (!this.isFinishing())
        {
            progressDialog.show();
        }

        JsonObject apiRequestBody = new RequestFactory().createStateRequest(Integer.parseInt(selectedStateId));
        Call<JsonObject> call = ApiClient.getApiClient().create(ApiService.class).postWithBody(ConfigForAPIURL.districtsByStateId, apiRequestBody);
        call.enqueue(new Callback<JsonObject>()
        {
            @Override
            public void onResponse(Call<JsonObject> apiCall, Response<JsonObject> apiResponse)
            {
                // The progress dialog is dismissed first on every reply, so the toast or error
                // dialog below is not hidden behind it.
                if (!isFinishing() && progressDialog.isShowing())
                {
                    progressDialog.dismiss();
                }

                JsonObject apiResponseBody = apiResponse.body();
                if (apiResponse.code() == 200)
                {
                    try
                    {
                        JSONObject apiResponseJson = new RequestFactory().decodeResponse(apiResponseBody);
                        // A 200 reply can still carry IsValid false. In that case only the
                        // server's Message is toasted, and the district list keeps its previous
                        // content.
                        boolean isValid = apiResponseJson.getBoolean("IsValid");
                        if (isValid)
                        {
                            // Rebuilt as new lists with the prompt at index 0, so that positions
                            // line up with districtIds for the listener's
                            // districtIds.get(position).
                            districtLabels = new ArrayList();
                            districtIds = new ArrayList();
                            JSONArray districtsJsonArray = new JSONArray(apiResponseJson.getString("Districts"));
                            districtLabels.add("Select District");
                            districtIds.add("0");
                            for (int i = 0; i < districtsJsonArray.length(); i++)
                            {
                                JSONObject districtJson = districtsJsonArray.getJSONObject(i);
                                districtLabels.add(districtJson.getString("Name"));
                                districtIds.add(districtJson.getString("Id"));
                            }
                            populateDistrictSpinner();
                        }
                        else
                        {
                            Toast.makeText(Registration.this, apiResponseJson.getString("Message"), Toast.LENGTH_SHORT).show();
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                {
                    // A non-200 reply gets the same dialog as in loadStates. Its Retry calls
                    // loadDistricts again for the stored selectedStateId.
                    final Dialog dialog = new Dialog(Registration.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_demo);

                    TextView dialogInfo = dialog.findViewById(R.id.dialog_info);
                    TextView dialogInfoHeading = dialog.findViewById(R.id.header);
                    dialogInfoHeading.setText(apiResponse.message() + " - " + apiResponse.code());
                    dialogInfo.setText(getString(R.string.error_msg));

                    Button retry = dialog.findViewById(R.id.dialog_ok);
                    retry.setOnClickListener(view -> retryFromError(dialog, view));
                    Button cancel = dialog.findViewById(R.id.dialog_cancel);
                    cancel.setOnClickListener(view -> exitFromError(view));

                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    dialog.show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> apiCall, Throwable t)
            {
                // A failure also dismisses the shared progress dialog before its error dialog
                // appears.
                if (!isFinishing() && progressDialog.isShowing())
                {
                    progressDialog.dismiss();
                }
                final Dialog dialog = new Dialog(Registration.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_demo);

                TextView dialogInfo = dialog.findViewById(R.id.dialog_info);
                TextView dialogInfoHeading = dialog.findViewById(R.id.header);
                dialogInfoHeading.setText(getString(R.string.error));
                dialogInfo.setText(getString(R.string.error_msg));

                Button retry = dialog.findViewById(R.id.dialog_ok);
                retry.setOnClickListener(view -> retryFromFailure(dialog, view));
                Button cancel = dialog.findViewById(R.id.dialog_cancel);
                cancel.setOnClickListener(view -> exitFromFailure(view));

                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.show();
            }

            // Retry reuses the shared progress dialog, because loadDistricts only creates one when
            // the field is null.
            private void retryFromFailure(Dialog dialog, View view)
            {
                loadDistricts();
                dialog.dismiss();
            }

            private void exitFromFailure(View view)
            {
                Registration.this.finishAffinity();
            }

            private void retryFromError(Dialog dialog, View view)
            {
                loadDistricts();
                dialog.dismiss();
            }

            private void exitFromError(View view)
            {
                Registration.this.finishAffinity();
            }
        });
    }

    /**
     * A new adapter over the rebuilt districtLabels list, matching the district ids by position.
     */
    private void populateDistrictSpinner()
    {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(Registration.this, R.layout.custom_spinner, districtLabels);
        districtSpinner.setAdapter(adapter);
    }

    /**
     * The same flow as loadDistricts one level down: it posts selectedDistrictId and fills the
     * city lists from the "Cities" array.
     */
    private void loadCities()
    {
        if (progressDialog == null)
        {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));
        if (!this.isFinishing())
        {
            progressDialog.show();
        }

        JsonObject apiRequestBody = new RequestFactory().createDistrictRequest(Integer.parseInt(selectedDistrictId));
        Call<JsonObject> call = ApiClient.getApiClient().create(ApiService.class).postWithBody(ConfigForAPIURL.citiesByDistrictId, apiRequestBody);
        call.enqueue(new Callback<JsonObject>()
        {
            @Override
            public void onResponse(Call<JsonObject> apiCall, Response<JsonObject> apiResponse)
            {
                // Dismissed before any other reply handling, as in loadDistricts.
                if (!isFinishing() && progressDialog.isShowing())
                {
                    progressDialog.dismiss();
                }

                JsonObject apiResponseBody = apiResponse.body();
                if (apiResponse.code() == 200)
                {
                    try
                    {
                        JSONObject apiResponseJson = new RequestFactory().decodeResponse(apiResponseBody);
                        // With IsValid false, only the server message is shown and the city
                        // spinner keeps its earlier list.
                        boolean isValid = apiResponseJson.getBoolean("IsValid");
                        if (isValid)
                        {
                            // Fresh city lists with the prompt first, so cityIds.get(position) in
                            // the city listener matches the label shown.
                            cityLabels = new ArrayList();
                            cityIds = new ArrayList();
                            JSONArray citiesJsonArray = new JSONArray(apiResponseJson.getString("Cities"));
                            cityLabels.add("Select City");
                            cityIds.add("0");
                            for (int i = 0; i < citiesJsonArray.length(); i++)
                            {
                                JSONObject cityJson = citiesJsonArray.getJSONObject(i);
                                cityLabels.add(cityJson.getString("Name"));
                                cityIds.add(cityJson.getString("Id"));
                            }
                            populateCitySpinner();
                        }
                        else
                        {
                            Toast.makeText(Registration.this, apiResponseJson.getString("Message"), Toast.LENGTH_SHORT).show();
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                {
                    // A non-200 reply for cities; Retry reloads cities for the stored
                    // selectedDistrictId.
                    final Dialog dialog = new Dialog(Registration.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_demo);

                    TextView dialogInfo = dialog.findViewById(R.id.dialog_info);
                    TextView dialogInfoHeading = dialog.findViewById(R.id.header);
                    dialogInfoHeading.setText(apiResponse.message() + " - " + apiResponse.code());
                    dialogInfo.setText(getString(R.string.error_msg));

                    Button retry = dialog.findViewById(R.id.dialog_ok);
                    retry.setOnClickListener(view -> retryFromError(dialog, view));
                    Button cancel = dialog.findViewById(R.id.dialog_cancel);
                    cancel.setOnClickListener(view -> exitFromError(view));

                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    dialog.show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> apiCall, Throwable t)
            {
                // A failure dismisses the shared progress dialog before showing the error dialog.
                if (!isFinishing() && progressDialog.isShowing())
                {
                    progressDialog.dismiss();
                }
                final Dialog dialog = new Dialog(Registration.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_demo);

                TextView dialogInfo = dialog.findViewById(R.id.dialog_info);
                TextView dialogInfoHeading = dialog.findViewById(R.id.header);
                dialogInfoHeading.setText(getString(R.string.error));
                dialogInfo.setText(getString(R.string.error_msg));

                Button retry = dialog.findViewById(R.id.dialog_ok);
                retry.setOnClickListener(view -> retryFromFailure(dialog, view));
                Button cancel = dialog.findViewById(R.id.dialog_cancel);
                cancel.setOnClickListener(view -> exitFromFailure(view));

                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.show();
            }

            // Retry enqueues loadCities again and then drops this dialog.
            private void retryFromFailure(Dialog dialog, View view)
            {
                loadCities();
                dialog.dismiss();
            }

            private void exitFromFailure(View view)
            {
                Registration.this.finishAffinity();
            }

            private void retryFromError(Dialog dialog, View view)
            {
                loadCities();
                dialog.dismiss();
            }

            private void exitFromError(View view)
            {
                Registration.this.finishAffinity();
            }
        });
    }

    /**
     * The city adapter wraps the rebuilt cityLabels list.
     */
    private void populateCitySpinner()
    {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(Registration.this, R.layout.custom_spinner, cityLabels);
        citySpinner.setAdapter(adapter);
    }

    /**
     * Posts selectedCityId, and the areas come back under "AreaList". Each entry still carries
     * "Name" and "Id", read the same way as districts and cities.
     */
    private void loadAreas()
    {
        if (progressDialog == null)
        {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));
        if (!this.isFinishing())
        {
            progressDialog.show();
        }
        JsonObject apiRequestBody = new RequestFactory().createCityRequest(Integer.parseInt(selectedCityId));
        Call<JsonObject> call = ApiClient.getApiClient().create(ApiService.class).postWithBody(ConfigForAPIURL.areasByCityId, apiRequestBody);
        call.enqueue(new Callback<JsonObject>()
        {
            @Override
            public void onResponse(Call<JsonObject> apiCall, Response<JsonObject> apiResponse)
            {
                // Dismissed before any other reply handling, as in the other dependent loads.
                if (!isFinishing() && progressDialog.isShowing())
                {
                    progressDialog.dismiss();
                }
                JsonObject apiResponseBody = apiResponse.body();
                if (apiResponse.code() == 200)
                {
                    try
                    {
                        JSONObject apiResponseJson = new RequestFactory().decodeResponse(apiResponseBody);
                        boolean isValid = apiResponseJson.getBoolean("IsValid");
                        // With IsValid false, only the message is shown and the area list keeps
                        // its earlier content.
                        if (isValid)
                        {
                            // Fresh area lists with the prompt first, aligned with areaIds for the
                            // area listener.
                            areaLabels = new ArrayList();
                            areaIds = new ArrayList();
                            JSONArray areasJsonArray = new JSONArray(apiResponseJson.getString("AreaList"));
                            areaLabels.add("Select Area");
                            areaIds.add("0");
                            for (int i = 0; i < areasJsonArray.length(); i++)
                            {
                                JSONObject areaJson = areasJsonArray.getJSONObject(i);
                                areaLabels.add(areaJson.getString("Name"));
                                areaIds.add(areaJson.getString("Id"));
                            }
                            populateAreaSpinner();
                        }
                        else
                        {
                            Toast.makeText(Registration.this, apiResponseJson.getString("Message"), Toast.LENGTH_SHORT).show();
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                {
                    // A non-200 reply for areas; Retry reloads areas for the stored
                    // selectedCityId.
                    final Dialog dialog = new Dialog(Registration.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_demo);

                    TextView dialogInfo = dialog.findViewById(R.id.dialog_info);
                    TextView dialogInfoHeading = dialog.findViewById(R.id.header);
                    dialogInfoHeading.setText(apiResponse.message() + " - " + apiResponse.code());
                    dialogInfo.setText(getString(R.string.error_msg));

                    Button retry = dialog.findViewById(R.id.dialog_ok);
                    retry.setOnClickListener(view -> retryFromError(dialog, view));
                    Button cancel = dialog.findViewById(R.id.dialog_cancel);
                    cancel.setOnClickListener(view -> exitFromError(view));

                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    dialog.show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> apiCall, Throwable t)
            {
                // A failure dismisses the shared progress dialog first.
                if (!isFinishing() && progressDialog.isShowing())
                {
                    progressDialog.dismiss();
                }
                final Dialog dialog = new Dialog(Registration.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_demo);

                TextView dialogInfo = dialog.findViewById(R.id.dialog_info);
                TextView dialogInfoHeading = dialog.findViewById(R.id.header);
                dialogInfoHeading.setText(getString(R.string.error));
                dialogInfo.setText(getString(R.string.error_msg));

                Button retry = dialog.findViewById(R.id.dialog_ok);
                retry.setOnClickListener(view -> retryFromFailure(dialog, view));
                Button cancel = dialog.findViewById(R.id.dialog_cancel);
                cancel.setOnClickListener(view -> exitFromFailure(view));

                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.show();
            }

            // Retry enqueues loadAreas again and then dismisses this dialog.
            private void retryFromFailure(Dialog dialog, View view)
            {
                loadAreas();
                dialog.dismiss();
            }

            private void exitFromFailure(View view)
            {
                Registration.this.finishAffinity();
            }

            private void retryFromError(Dialog dialog, View view)
            {
                loadAreas();
                dialog.dismiss();
            }

            private void exitFromError(View view)
            {
                Registration.this.finishAffinity();
            }
        });
    }

    /**
     * The area adapter wraps the rebuilt areaLabels list.
     */
    private void populateAreaSpinner()
    {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(Registration.this, R.layout.custom_spinner, areaLabels);
        areaSpinner.setAdapter(adapter);
    }

    /**
     * Fetched once at start with no request body, like the states. It fills the company type lists
     * from "CompanyTypes", with no IsValid check and no progress dialog.
     */
    private void loadCompanyTypes()
    {
        Call<JsonObject> call = ApiClient.getApiClient().create(ApiService.class).postWithoutBody(ConfigForAPIURL.companyTypes);
        call.enqueue(new Callback<JsonObject>()
        {
            @Override
            public void onResponse(Call<JsonObject> apiCall, Response<JsonObject> apiResponse)
            {
                JsonObject apiResponseBody = apiResponse.body();
                if (apiResponse.code() == 200)
                {
                    try
                    {
                        JSONObject apiResponseJson = new RequestFactory().decodeResponse(apiResponseBody);
                        // Both lists are replaced together, with the prompt and id "0" at index 0.
                        companyTypeLabels = new ArrayList();
                        companyTypeIds = new ArrayList();
                        JSONArray companyTypesJsonArray = new JSONArray(apiResponseJson.getString("CompanyTypes"));
                        companyTypeLabels.add("Select Company Type");
                        companyTypeIds.add("0");
                        for (int i = 0; i < companyTypesJsonArray.length(); i++)
                        {
                            JSONObject companyTypeJson = companyTypesJsonArray.getJSONObject(i);
                            companyTypeLabels.add(companyTypeJson.getString("Name"));
                            companyTypeIds.add(companyTypeJson.getString("Id"));
                        }
                        populateCompanyTypeSpinner();
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                {
                    // A non-200 reply; Retry repeats loadCompanyTypes, and Cancel closes the
                    // task's activities.
                    final Dialog dialog = new Dialog(Registration.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_demo);

                    TextView dialogInfo = dialog.findViewById(R.id.dialog_info);
                    TextView dialogInfoHeading = dialog.findViewById(R.id.header);
                    dialogInfoHeading.setText(apiResponse.message() + " - " + apiResponse.code());
                    dialogInfo.setText(getString(R.string.error_msg));

                    Button retry = dialog.findViewById(R.id.dialog_ok);
                    retry.setOnClickListener(view -> retryFromError(dialog, view));
                    Button cancel = dialog.findViewById(R.id.dialog_cancel);
                    cancel.setOnClickListener(view -> exitFromError(view));

                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    dialog.show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> apiCall, Throwable t)
            {
                // A transport failure gets the generic error dialog with the same two buttons.
                final Dialog dialog = new Dialog(Registration.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_demo);

                TextView dialogInfo = dialog.findViewById(R.id.dialog_info);
                TextView dialogInfoHeading = dialog.findViewById(R.id.header);
                dialogInfoHeading.setText(getString(R.string.error));
                dialogInfo.setText(getString(R.string.error_msg));

                Button retry = dialog.findViewById(R.id.dialog_ok);
                retry.setOnClickListener(view -> retryFromFailure(dialog, view));
                Button cancel = dialog.findViewById(R.id.dialog_cancel);
                cancel.setOnClickListener(view -> exitFromFailure(view));

                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.show();
            }

            // Retry starts a new request before dismissing this dialog.
            private void retryFromFailure(Dialog dialog, View view)
            {
                loadCompanyTypes();
                dialog.dismiss();
            }

            private void exitFromFailure(View view)
            {
                Registration.this.finishAffinity();
            }

            private void retryFromError(Dialog dialog, View view)
            {
                loadCompanyTypes();
                dialog.dismiss();
            }

            private void exitFromError(View view)
            {
                Registration.this.finishAffinity();
            }
        });
    }

    /**
     * A new adapter over the rebuilt company type labels.
     */
    private void populateCompanyTypeSpinner()
    {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(Registration.this, R.layout.custom_spinner, companyTypeLabels);
        companyTypeSpinner.setAdapter(adapter);
    }

    /**
     * Fetched once at start with no body. Each entry's label is read from "JobName" rather than
     * "Name", and its id from "Id".
     */
    private void loadJobCategories()
    {
        Call<JsonObject> call = ApiClient.getApiClient().create(ApiService.class).postWithoutBody(ConfigForAPIURL.jobSearchingFor);
        call.enqueue(new Callback<JsonObject>()
        {
            @Override
            public void onResponse(Call<JsonObject> apiCall, Response<JsonObject> apiResponse)
            {
                JsonObject apiResponseBody = apiResponse.body();
                if (apiResponse.code() == 200)
                {
                    try
                    {
                        JSONObject apiResponseJson = new RequestFactory().decodeResponse(apiResponseBody);
                        // The prompt sits at index 0 with id "0", so an untouched spinner leaves
                        // selectedJobCategoryId at "0".
                        jobCategoryLabels = new ArrayList();
                        jobCategoryIds = new ArrayList();
                        JSONArray jobSearchingForJsonArray = new JSONArray(apiResponseJson.getString("JobSearchingFor"));
                        jobCategoryLabels.add("Select Job Category");
                        jobCategoryIds.add("0");
                        for (int i = 0; i < jobSearchingForJsonArray.length(); i++)
                        {
                            JSONObject jobSearchingForJson = jobSearchingForJsonArray.getJSONObject(i);
                            jobCategoryLabels.add(jobSearchingForJson.getString("JobName"));
                            jobCategoryIds.add(jobSearchingForJson.getString("Id"));
                        }
                        populateJobCategorySpinner();
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                {
                    // A non-200 reply; Retry repeats loadJobCategories.
                    final Dialog dialog = new Dialog(Registration.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_demo);

                    TextView dialogInfo = dialog.findViewById(R.id.dialog_info);
                    TextView dialogInfoHeading = dialog.findViewById(R.id.header);
                    dialogInfoHeading.setText(apiResponse.message() + " - " + apiResponse.code());
                    dialogInfo.setText(getString(R.string.error_msg));

                    Button retry = dialog.findViewById(R.id.dialog_ok);
                    retry.setOnClickListener(view -> retryFromError(dialog, view));
                    Button cancel = dialog.findViewById(R.id.dialog_cancel);
                    cancel.setOnClickListener(view -> exitFromError(view));

                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    dialog.show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> apiCall, Throwable t)
            {
                // A transport failure gets the generic error dialog.
                final Dialog dialog = new Dialog(Registration.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_demo);

                TextView dialogInfo = dialog.findViewById(R.id.dialog_info);
                TextView dialogInfoHeading = dialog.findViewById(R.id.header);
                dialogInfoHeading.setText(getString(R.string.error));
                dialogInfo.setText(getString(R.string.error_msg));

                Button retry = dialog.findViewById(R.id.dialog_ok);
                retry.setOnClickListener(view -> retryFromFailure(dialog, view));
                Button cancel = dialog.findViewById(R.id.dialog_cancel);
                cancel.setOnClickListener(view -> exitFromFailure(view));

                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.show();
            }

            // Retry enqueues the request again before dismissing the dialog.
            private void retryFromFailure(Dialog dialog, View view)
            {
                loadJobCategories();
                dialog.dismiss();
            }

            private void exitFromFailure(View view)
            {
                Registration.this.finishAffinity();
            }

            private void retryFromError(Dialog dialog, View view)
            {
                loadJobCategories();
                dialog.dismiss();
            }

            private void exitFromError(View view)
            {
                Registration.this.finishAffinity();
            }
        });
    }

    /**
     * The job category adapter feeds jobSearchingForSpinner, whose listener reads jobCategoryIds
     * by the same position.
     */
    private void populateJobCategorySpinner()
    {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(Registration.this, R.layout.custom_spinner, jobCategoryLabels);
        jobSearchingForSpinner.setAdapter(adapter);
    }

    /**
     * Clears earlier marks, then runs every check without stopping, so all failing fields show
     * their errors at once. Each failure sets cancel and overwrites focusView, so the focused
     * field is the last failing one in this order, not the first on screen: with both an empty
     * first name and a bad Aadhaar number, focus goes to the Aadhaar field.
     */
    private void validateForm()
    {
        // cancel becomes true once any check fails. focusView is non-null exactly when cancel is
        // true, because every failing branch sets both.
        boolean cancel = false;
        View focusView = null;
        firstNameEdit.setError(null);
        lastNameEdit.setError(null);
        dateOfBirthErrorView.setVisibility(View.GONE);
        emailEdit.setError(null);
        addressLine1Edit.setError(null);
        addressLine2Edit.setError(null);
        stateErrorView.setVisibility(View.GONE);
        districtErrorView.setVisibility(View.GONE);
        cityErrorView.setVisibility(View.GONE);
        areaErrorView.setVisibility(View.GONE);
        currentStatusErrorView.setVisibility(View.GONE);
        maritalStatusErrorView.setVisibility(View.GONE);
        alternateMobileEdit.setError(null);
        stdCodeEdit.setError(null);
        landlineEdit.setError(null);
        companyNameEdit.setError(null);
        websiteEdit.setError(null);
        // The terms box is checked first, so its focus survives only when no later check fails.
        if (!termsCheckBox.isChecked())
        {
            cancel = true;
            termsErrorView.setVisibility(View.VISIBLE);
            termsErrorView.setText(R.string.agree_to_condition);
            termsErrorView.setTextSize(12);
            focusView = termsCheckBox;
        }
        else
        {
            termsErrorView.setVisibility(View.GONE);
        }
        // The website is optional and is checked against AppUtils.URL_PATTERN only when non-empty.
        if (!websiteEdit.getText().toString().trim().matches(AppUtils.URL_PATTERN) && !TextUtils.isEmpty(websiteEdit.getText().toString()))
        {
            cancel = true;
            websiteEdit.setError(getString(R.string.invalid_url));
            websiteEdit.setErrorColor(Color.parseColor("#CC0000"));
            focusView = websiteEdit;
        }
        // The landline is matched against AppUtils.PIN_CODE_PATTERN as that constant stands; empty
        // input passes.
        if (!landlineEdit.getText().toString().trim().matches(AppUtils.PIN_CODE_PATTERN) && !TextUtils.isEmpty(landlineEdit.getText().toString()))
        {
            cancel = true;
            landlineEdit.setError(getString(R.string.landline_number_regex));
            landlineEdit.setErrorColor(Color.parseColor("#CC0000"));
            focusView = landlineEdit;
        }
        // An invalid STD code is only marked; it does not block submission
        if (!stdCodeEdit.getText().toString().trim().matches(AppUtils.SHORT_CODE_PATTERN) && !TextUtils.isEmpty(stdCodeEdit.getText().toString()))
        {
            stdCodeEdit.setError(getString(R.string.std_code_regex));
            stdCodeEdit.setErrorColor(Color.parseColor("#CC0000"));
        }
        // The STD code and landline go together: a valid STD code needs a landline, and a valid
        // landline needs an STD code. With the STD code filled and the landline empty, the
        // landline error blocks; with both empty, the check passes.
        if (stdCodeEdit.getText().toString().matches(AppUtils.SHORT_CODE_PATTERN))
        {
            if (TextUtils.isEmpty(landlineEdit.getText().toString().trim()))
            {
                cancel = true;
                landlineEdit.setError(getString(R.string.provide_landline_number));
                landlineEdit.setErrorColor(Color.parseColor("#CC0000"));
                focusView = landlineEdit;
            }
        }
        if (landlineEdit.getText().toString().trim().matches(AppUtils.PIN_CODE_PATTERN))
        {
            if (TextUtils.isEmpty(stdCodeEdit.getText().toString()))
            {
                cancel = true;
                stdCodeEdit.setError(getString(R.string.provide_std_code));
                stdCodeEdit.setErrorColor(Color.parseColor("#CC0000"));
                focusView = stdCodeEdit;
            }
        }
        // The same 10-digit rule starting with 6 to 9 as the focus check, but here it blocks
        // submission.
        if (!alternateMobileEdit.getText().toString().trim().matches("^[6-9][0-9]{9}") && !TextUtils.isEmpty(alternateMobileEdit.getText().toString()))
        {
            cancel = true;
            alternateMobileEdit.setError(getString(R.string.enter_only_number));
            alternateMobileEdit.setErrorColor(Color.parseColor("#CC0000"));
            focusView = alternateMobileEdit;
        }
        // Position 0 is the "Select ..." prompt row added by each load method; a spinner with no
        // adapter reports an invalid position below 0, and no place is chosen then either.
        if (stateSpinner.getSelectedItemPosition() <= 0)
        {
            cancel = true;
            stateErrorView.setVisibility(View.VISIBLE);
            stateErrorView.setText(getString(R.string.please_select_state));
            stateErrorView.setTextSize(12);
            focusView = stateSpinner;
        }
        else if (stateSpinner.getSelectedItemPosition() > 0)
        {
            stateErrorView.setVisibility(View.GONE);
        }
        if (districtSpinner.getSelectedItemPosition() <= 0)
        {
            cancel = true;
            districtErrorView.setVisibility(View.VISIBLE);
            districtErrorView.setText(getString(R.string.please_select_district));
            districtErrorView.setTextSize(12);
            focusView = districtSpinner;
        }
        else if (districtSpinner.getSelectedItemPosition() > 0)
        {
            districtErrorView.setVisibility(View.GONE);
        }
        if (citySpinner.getSelectedItemPosition() <= 0)
        {
            cancel = true;
            cityErrorView.setVisibility(View.VISIBLE);
            cityErrorView.setText(getString(R.string.please_select_city));
            cityErrorView.setTextSize(12);
            focusView = citySpinner;
        }
        else if (citySpinner.getSelectedItemPosition() > 0)
        {
            cityErrorView.setVisibility(View.GONE);
        }
        if (areaSpinner.getSelectedItemPosition() <= 0)
        {
            cancel = true;
            areaErrorView.setVisibility(View.VISIBLE);
            areaErrorView.setText(getString(R.string.please_select_area));
            areaErrorView.setTextSize(12);
            focusView = areaSpinner;
        }
        else if (areaSpinner.getSelectedItemPosition() > 0)
        {
            areaErrorView.setVisibility(View.GONE);
        }
        // These two spinners are compared with == 0. With no adapter their position is -1, and
        // neither branch runs.
        if (currentStatusSpinner.getSelectedItemPosition() == 0)
        {
            cancel = true;
            currentStatusErrorView.setVisibility(View.VISIBLE);
            currentStatusErrorView.setText(getString(R.string.please_select_current_status));
            currentStatusErrorView.setTextSize(12);
            focusView = currentStatusSpinner;
        }
        else if (currentStatusSpinner.getSelectedItemPosition() > 0)
        {
            currentStatusErrorView.setVisibility(View.GONE);
        }
        if (maritalStatusSpinner.getSelectedItemPosition() == 0)
        {
            cancel = true;
            maritalStatusErrorView.setVisibility(View.VISIBLE);
            maritalStatusErrorView.setText(getString(R.string.please_select_marital_status));
            maritalStatusErrorView.setTextSize(12);
            focusView = maritalStatusSpinner;
        }
        else if (maritalStatusSpinner.getSelectedItemPosition() > 0)
        {
            maritalStatusErrorView.setVisibility(View.GONE);
        }
        // The email is optional. When given, the trimmed text must match AppUtils.EMAIL_PATTERN.
        if (!emailEdit.getText().toString().trim().matches(AppUtils.EMAIL_PATTERN) && !TextUtils.isEmpty(emailEdit.getText().toString()))
        {
            cancel = true;
            emailEdit.setError(getString(R.string.invalid_email));
            emailEdit.setErrorColor(Color.parseColor("#CC0000"));
            focusView = emailEdit;
        }
        // dateOfBirth is the static value set by the picker, and null means no date has been
        // chosen in this process. When a date is present, the error view stays visible but empty
        // instead of being hidden.
        if (dateOfBirth == null)
        {
            cancel = true;
            dateOfBirthErrorView.setVisibility(View.VISIBLE);
            dateOfBirthErrorView.setText(getString(R.string.please_enter_date_of_birth));
            focusView = dateOfBirthEdit;
        }
        else
        {
            dateOfBirthErrorView.setVisibility(View.VISIBLE);
            dateOfBirthErrorView.setText("");
        }
        if (!lastNameEdit.getText().toString().trim().matches("^[a-zA-Z'.\\s]{2,20}") && !TextUtils.isEmpty(lastNameEdit.getText().toString()))
        {
            cancel = true;
            lastNameEdit.setError(getString(R.string.last_name_alphabet));
            lastNameEdit.setErrorColor(Color.parseColor("#CC0000"));
            focusView = lastNameEdit;
        }
        if (TextUtils.isEmpty(addressLine1Edit.getText().toString().trim()))
        {
            cancel = true;
            addressLine1Edit.setError(getString(R.string.provide_address));
            addressLine1Edit.setErrorColor(Color.parseColor("#CC0000"));
            focusView = addressLine1Edit;
        }
        // The first name is checked near the end, so its failure takes focus over every earlier
        // check except the Aadhaar check that follows.
        if (TextUtils.isEmpty(firstNameEdit.getText().toString().trim()))
        {
            cancel = true;
            firstNameEdit.setError(getString(R.string.provide_first_name));
            firstNameEdit.setErrorColor(Color.parseColor("#CC0000"));
            focusView = firstNameEdit;
        }
        else if (!firstNameEdit.getText().toString().matches("^[a-zA-Z'.\\s]{2,20}"))
        {
            cancel = true;
            firstNameEdit.setError(getString(R.string.first_name_alphabet));
            firstNameEdit.setErrorColor(Color.parseColor("#CC0000"));
            focusView = firstNameEdit;
        }
        // Aadhaar is optional. When the trimmed text is non-empty, the untrimmed text must be
        // exactly 12 digits.
        if (!TextUtils.isEmpty(aadhaarEdit.getText().toString().trim()))
        {
            if (!aadhaarEdit.getText().toString().matches("^[0-9]{12}"))
            {
                cancel = true;
                aadhaarEdit.setError(getString(R.string.provide_full_aadhaar_number));
                aadhaarEdit.setErrorColor(Color.parseColor("#CC0000"));
                focusView = aadhaarEdit;
            }
        }
        // cancel implies focusView was set, so requestFocus never runs on null here.
        if (cancel)
        {
            focusView.requestFocus();
        }
        else
        {
            if (AppUtils.isNetworkAvailable(this))
            {
                submitRegistration();
            }
            else
            {
                // Offline after validation passed: Retry goes through retrySubmit, which submits
                // without validating again.
                final Dialog dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_demo);

                TextView dialogInfo = dialog.findViewById(R.id.dialog_info);
                TextView dialogInfoHeading = dialog.findViewById(R.id.header);
                dialogInfoHeading.setText(getString(R.string.internet_error));
                dialogInfo.setText(getString(R.string.internet_error_msg));

                Button retry = dialog.findViewById(R.id.dialog_ok);
                retry.setOnClickListener(view -> retrySubmit(dialog, view));
                Button cancelView = dialog.findViewById(R.id.dialog_cancel);
                cancelView.setVisibility(View.GONE);

                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.show();
            }
        }
    }

    /**
     * Collects the current form values, turns spinner positions into codes and posts one
     * registration request. On a reply where both IsValid and IsSaved are true, it updates
     * PreferenceStore and finishes; in other cases it toasts the server message and stays open.
     */
    private void submitRegistration()
    {
        if (progressDialog == null)
        {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));
        if (!this.isFinishing())
        {
            progressDialog.show();
        }

        // Objects.requireNonNull throws a NullPointerException if a field returns null text,
        // instead of sending the word "null".
        String firstName = Objects.requireNonNull(firstNameEdit.getText()).toString().trim();
        String lastName = Objects.requireNonNull(lastNameEdit.getText()).toString().trim();
        String mobile = Objects.requireNonNull(mobileNumberEdit.getText()).toString().trim();
        String email = Objects.requireNonNull(emailEdit.getText()).toString().trim();
        String address1 = Objects.requireNonNull(addressLine1Edit.getText()).toString().trim();
        // The selected area id is sent separately from the two address lines.
        String address2 = addressLine2Edit.getText().toString().trim();
        String companyType = selectedCompanyTypeId;
        String companyName = Objects.requireNonNull(companyNameEdit.getText()).toString().trim();
        String serviceTax = Objects.requireNonNull(serviceTaxEdit.getText()).toString().trim();
        String pan = Objects.requireNonNull(panEdit.getText()).toString().trim();
        String website = Objects.requireNonNull(websiteEdit.getText()).toString().trim();
        String std = Objects.requireNonNull(stdCodeEdit.getText()).toString().trim();
        String landline = Objects.requireNonNull(landlineEdit.getText()).toString().trim();
        String fatherName = Objects.requireNonNull(fatherNameEdit.getText()).toString().trim();
        String motherName = Objects.requireNonNull(motherNameEdit.getText()).toString().trim();
        // Status codes are the position minus 1, so position 2 becomes "1" and Integer.parseInt
        // turns it back into 1 for the request. validateForm blocks position 0 for the marital
        // status and current status spinners.
        String maritalStatus = String.valueOf(maritalStatusSpinner.getSelectedItemPosition() - 1);
        String sonsName = Objects.requireNonNull(sonsNameEdit.getText()).toString().trim();
        String daughtersName = Objects.requireNonNull(daughtersNameEdit.getText()).toString().trim();
        String currentStatus = String.valueOf(currentStatusSpinner.getSelectedItemPosition() - 1);
        String qualification = Objects.requireNonNull(qualificationEdit.getText()).toString().trim();
        String achievement = Objects.requireNonNull(achievementEdit.getText()).toString().trim();
        // Gender uses the same minus-1 mapping but is not checked in validateForm, so position 0
        // maps to -1.
        String gender = String.valueOf(genderSpinner.getSelectedItemPosition() - 1);
        String dob = dateOfBirth;
        // Nationality has no offset, so position 0 sends 0 and position 1 sends 1.
        String nationality = String.valueOf(nationalitySpinner.getSelectedItemPosition());
        String voterId = Objects.requireNonNull(voterIdEdit.getText()).toString().trim();
        String wardNo = Objects.requireNonNull(wardNoEdit.getText()).toString().trim();
        String aadhaar = Objects.requireNonNull(aadhaarEdit.getText()).toString().trim();
        String alternateMobile = Objects.requireNonNull(alternateMobileEdit.getText()).toString().trim();

        RequestFactory requestFactory = new RequestFactory();
        // The area id is the only place id in the request; the state, district and city ids are
        // not passed to createRegistrationRequest.
        JsonObject apiRequestBody = requestFactory.createRegistrationRequest(firstName, lastName, mobile, email, address1, address2, selectedAreaId, companyName, companyType, serviceTax, pan, website, std, landline, fatherName, motherName, Integer.parseInt(maritalStatus), sonsName, daughtersName, Integer.parseInt(currentStatus), qualification, selectedJobCategoryId, achievement, Integer.parseInt(gender), dob, Integer.parseInt(nationality), voterId, wardNo, aadhaar, alternateMobile);
        // Added after the factory call, so this property is not one of createRegistrationRequest's
        // parameters. Gson's addProperty stores a null string as JSON null, which is what goes out
        // when no document was read.
        apiRequestBody.addProperty("Filename", photoIdBase64);

        Call<JsonObject> call = ApiClient.getApiClient().create(ApiService.class).postWithBody(ConfigForAPIURL.userRegistrationInBJPYNR, apiRequestBody);
        call.enqueue(new Callback<JsonObject>()
        {
            @Override
            public void onResponse(Call<JsonObject> apiCall, Response<JsonObject> apiResponse)
            {
                if (!isFinishing() && progressDialog.isShowing())
                {
                    progressDialog.dismiss();
                }
                JsonObject apiResponseBody = apiResponse.body();
                if (apiResponse.code() == 200)
                {
                    try
                    {
                        JSONObject apiResponseJson = new RequestFactory().decodeResponse(apiResponseBody);
                        // Success needs both IsValid and IsSaved to be true. IsValid false gets a
                        // short toast, IsSaved false a long one, and the screen stays open in both
                        // cases so the user can edit and resubmit.
                        boolean isValid = apiResponseJson.getBoolean("IsValid");
                        if (isValid)
                        {
                            boolean isSaved = apiResponseJson.getBoolean("IsSaved");
                            if (isSaved)
                            {
                                String message = apiResponseJson.getString("Message");
                                PreferenceStore preferenceStore = new PreferenceStore(Registration.this);
                                // The registration flags change before finish(). isRegister is
                                // cleared, so a later Registration no longer pre-fills the saved
                                // mobile number, and hasRegisterIn is set.
                                preferenceStore.setIsRegister(false);
                                preferenceStore.setHasRegisterIn(true);
                                // The server message is reworded before display: "sent by smsmail
                                // to your mobileemail" becomes "sent by sms/mail to your
                                // mobile/email". The application context is used because finish()
                                // follows at once and the toast outlives this activity.
                                Toast.makeText(getApplicationContext(), message.replace("mobileemail", "mobile/email").replace("smsmail", "sms/mail"), Toast.LENGTH_LONG).show();
                                finish();
                            }
                            else
                            {
                                Toast.makeText(getApplicationContext(), apiResponseJson.getString("Message"), Toast.LENGTH_LONG).show();
                            }
                        }
                        else
                        {
                            Toast.makeText(Registration.this, apiResponseJson.getString("Message"), Toast.LENGTH_SHORT).show();
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                {
                    // A non-200 reply; Retry resubmits the form as it stands without running
                    // validateForm again.
                    final Dialog dialog = new Dialog(Registration.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_demo);

                    TextView dialogInfo = dialog.findViewById(R.id.dialog_info);
                    TextView dialogInfoHeading = dialog.findViewById(R.id.header);
                    dialogInfoHeading.setText(apiResponse.message() + " - " + apiResponse.code());
                    dialogInfo.setText(getString(R.string.error_msg));

                    Button retry = dialog.findViewById(R.id.dialog_ok);
                    retry.setOnClickListener(view -> retryFromError(dialog, view));
                    Button cancel = dialog.findViewById(R.id.dialog_cancel);
                    cancel.setOnClickListener(view -> exitFromError(view));

                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    dialog.show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> apiCall, Throwable t)
            {
                if (!isFinishing() && progressDialog.isShowing())
                {
                    progressDialog.dismiss();
                }
                // A transport failure gets the generic error dialog after the progress dialog is
                // dismissed.
                final Dialog dialog = new Dialog(Registration.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_demo);

                TextView dialogInfo = dialog.findViewById(R.id.dialog_info);
                TextView dialogInfoHeading = dialog.findViewById(R.id.header);
                dialogInfoHeading.setText(getString(R.string.error));
                dialogInfo.setText(getString(R.string.error_msg));

                Button retry = dialog.findViewById(R.id.dialog_ok);
                retry.setOnClickListener(view -> retryFromFailure(dialog, view));
                Button cancel = dialog.findViewById(R.id.dialog_cancel);
                cancel.setOnClickListener(view -> exitFromFailure(view));

                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.show();
            }

            // Retry resubmits the values the fields hold at that moment. The dialog is not
            // cancelable, so the form cannot change in between.
            private void retryFromFailure(Dialog dialog, View view)
            {
                submitRegistration();
                dialog.dismiss();
            }

            private void exitFromFailure(View view)
            {
                Registration.this.finishAffinity();
            }

            private void retryFromError(Dialog dialog, View view)
            {
                submitRegistration();
                dialog.dismiss();
            }

            private void exitFromError(View view)
            {
                Registration.this.finishAffinity();
            }
        });
    }

    /**
     * A static nested dialog fragment with no reference to a Registration instance. It reaches the
     * form only through the static dateOfBirth, dateOfBirthEdit and dateOfBirthErrorView fields,
     * which onCreate must have set before it is shown.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener
    {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            // The dialog starts on today's date and uses this fragment as its date listener.
            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT, this, year, month, day);
            DatePicker datePicker = datePickerDialog.getDatePicker();
            // The latest selectable date is the current day and month eighteen years back, so only
            // birth dates at least 18 years old can be picked. The time of day comes from the
            // current time, because the calendar was not cleared.
            final int minBackYear = -18;
            calendar.add(Calendar.YEAR, minBackYear);
            datePicker.setMaxDate(calendar.getTimeInMillis());
            return (datePickerDialog);
        }

        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int day)
        {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(0);
            // DatePicker months start at 0, so month is incremented first: picking day 5 of the
            // third month arrives as month 2 and is stored as 3.
            ++month;
            calendar.set(year, month, day, 0, 0, 0);
            dateOfBirthErrorView.setVisibility(View.GONE);
            // The field is written twice: first as "month day year" so that text can be copied
            // into dateOfBirth, then as "day/month/year" for display. For day 5, month 3 of year
            // Y, dateOfBirth is "3 5 Y" while the field shows "5/3/Y".
            dateOfBirthEdit.setText(month + " " + day + " " + year);
            dateOfBirth = dateOfBirthEdit.getText().toString();
            dateOfBirthEdit.setText(day + "/" + month + "/" + year);
        }
    }
}
