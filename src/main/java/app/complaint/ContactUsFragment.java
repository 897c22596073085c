/*
 * Shows a contact screen whose button opens a full-width enquiry form dialog that fetches message
 * categories from the server into a spinner, validates the user's entries and posts them as an
 * enquiry. EnquiryDialog.onCreate prefills fields for a logged-in user from PreferenceStore and
 * either starts the category load or shows an offline retry dialog. The category load and the
 * submit each build a request from the stored login id and last login time, enqueue it
 * asynchronously and share one progress dialog. The spinner listener records the chosen category
 * id and name, which submitEnquiry later sends, so categories must load before a valid submit is
 * possible.
 */
package app.complaint;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.prilano.bjpynr.ConfigForAPIURL;
import com.prilano.bjpynr.R;

import java.util.ArrayList;
import java.util.Objects;

import app.network.ApiClient;
import app.network.ApiService;
import app.network.RequestFactory;
import com.google.gson.JsonObject;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import app.util.AppUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactUsFragment extends Fragment {
    EnquiryDialog enquiryDialog;
    Button enquiryButton;
    View rootView;

    // Loads the bundled native library.
    static {
        // Runs once, when the class is first initialised; if the library cannot be found,
        // System.loadLibrary throws UnsatisfiedLinkError and the class fails to initialise.
        System.loadLibrary("native-lib");
    }

    /**
     * Builds a new EnquiryDialog on every tap, so typed text and loaded categories are not carried
     * over between openings. Showing is skipped while the activity is finishing, but the window
     * sizing below still runs.
     */
    private void showEnquiryDialog(View v) {
        enquiryDialog = new EnquiryDialog(requireActivity());
        enquiryDialog.setTitle("Add Enquiry");
        if (!requireActivity().isFinishing()) {
            enquiryDialog.show();
        }
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = enquiryDialog.getWindow();
        Objects.requireNonNull(window);
        // Starting from the window's current attributes means only width and height change: the
        // form fills the screen's width and is as tall as its content.
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        window.setAttributes(lp);
    }

    /**
     * Inner, non-static class, so it can call the fragment's requireActivity, getString and
     * isAdded. messageCategories and messageCategoriesIds are parallel lists: spinner position i
     * shows messageCategories[i], and messageCategoriesIds[i] is that category's server id.
     */
    private class EnquiryDialog extends Dialog {
        ProgressDialog progressDialog;
        Context context;
        private Spinner messageCategory;
        ArrayList<String> messageCategories = new ArrayList<>();
        ArrayList<String> messageCategoriesIds = new ArrayList<>();
        private MaterialEditText nameEnquiry, emailEnquiry, phoneEnquiry, messageEnquiry;
        private TextView messageCategoryError;
        /**
         * Set only by the spinner listener and null until a real category is picked; submitEnquiry
         * sends both values.
         */
        String MessageCategoryId, MessageCategoryName;
        Button buttonEnquiry;

        public EnquiryDialog(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.enquiry);
            messageCategory = findViewById(R.id.messageCategory);
            nameEnquiry = findViewById(R.id.nameEnquiry);
            emailEnquiry = findViewById(R.id.emailEnquiry);
            phoneEnquiry = findViewById(R.id.phoneEnquiry);
            messageEnquiry = findViewById(R.id.messageEnquiry);
            buttonEnquiry = findViewById(R.id.buttonEnquiry);
            messageCategoryError = findViewById(R.id.messageCategoryError);

            // For a logged-in user, name and phone come from stored profile data and are locked.
            // Email is locked only when a stored value exists, so a user without one can still
            // type it.
            PreferenceStore prefs = new PreferenceStore(requireActivity());
            boolean isLoggedIn = prefs.getHasLoggedIn();
            if (isLoggedIn) {
                nameEnquiry.setText(prefs.getFullName());
                phoneEnquiry.setText(prefs.getMobileNo());
                emailEnquiry.setText(prefs.getEmail());
                nameEnquiry.setEnabled(false);
                nameEnquiry.setTextColor(Color.BLACK);
                phoneEnquiry.setEnabled(false);
                phoneEnquiry.setTextColor(Color.BLACK);
                if (!Objects.requireNonNull(emailEnquiry.getText()).toString().isEmpty()) {
                    emailEnquiry.setEnabled(false);
                    emailEnquiry.setTextColor(Color.BLACK);
                } else {
                    emailEnquiry.setEnabled(true);
                }
            }


            // Offline here means the categories cannot be fetched. The retry button calls
            // loadMessageCategories directly without checking the network again, so a connection
            // that is still missing surfaces through the request's failure dialog. The cancel
            // button is hidden, and back or an outside touch cannot close this dialog.
            if (AppUtils.isNetworkAvailable(requireActivity())) {
                loadMessageCategories();
            } else {
                final Dialog dialog = new Dialog(context);          //create a new dialog
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_demo);      //set content

                TextView demoDialogInfo = dialog.findViewById(R.id.dialog_info);
                TextView demoDialogHeader = dialog.findViewById(R.id.header);
                demoDialogHeader.setText(requireActivity().getString(R.string.internet_error));
                demoDialogInfo.setText(requireActivity().getString(R.string.internet_error_msg));

                Button retryButton = dialog.findViewById(R.id.dialog_ok);
                retryButton.setOnClickListener(v ->
                        retryLoadCategories(dialog, v));
                Button cancel = dialog.findViewById(R.id.dialog_cancel);
                cancel.setVisibility(View.GONE);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.show();                    //show dialog
            }
            messageCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // Position 0 is the placeholder added by the load, so it leaves the stored id
                    // and name unchanged. E.g. with the spinner holding [placeholder, A, B],
                    // picking position 2 stores B's id and name. Going back to 0 keeps the old
                    // values, but validation still rejects position 0.
                    if (i > 0) {
                        MessageCategoryId = messageCategoriesIds.get(i);
                        MessageCategoryName = messageCategories.get(i);
                        messageCategoryError.setVisibility(View.GONE);
                    }
                }

                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
            buttonEnquiry.setOnClickListener(v -> onSubmitClicked(v));
        }

        /**
         * Shows the shared progress dialog, posts a request built from the stored login id and
         * last login time, and fills the spinner from the reply. The callbacks run later, and each
         * first checks isAdded, because requireActivity throws once the fragment is detached.
         */
        private void loadMessageCategories() {
            /******Start Progress Dialog********/
            progressDialog = EnquiryDialog.this.progressDialog == null ? new ProgressDialog(requireActivity()) : progressDialog;
            // The progress dialog is created on the first call and then reused, so the load, the
            // submit and their retries all show the same instance.
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.please_wait_colon));
            if (!requireActivity().isFinishing()) {
                progressDialog.show();
            }
            /******End Progress Dialog********/
            PreferenceStore prefs = new PreferenceStore(requireActivity());
            String loginId = prefs.getLoginId();
            String lastLoginTime = prefs.getLastLoginTime();

            ApiService service = ApiClient.getApiClient().create(ApiService.class);
            RequestFactory requestFactory = new RequestFactory();
            JsonObject body = requestFactory.createSecretRequest(loginId, lastLoginTime);

            // Retrofit on Android delivers onFailure and onResponse on the main thread, so the
            // callbacks below can create dialogs and update views directly.
            final Call<JsonObject> call = service.postWithBody(ConfigForAPIURL.inquiryMessageCategories, body);
            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onFailure(Call apiCall, Throwable th) {
                    // With no activity left to host an error dialog, the failure is dropped here.
                    if (!isAdded()) return;
                    if (!requireActivity().isFinishing()) {
                        if (progressDialog.isShowing())
                            progressDialog.dismiss();
                    }
                    final Dialog dialog = new Dialog(requireActivity());          //create a new dialog
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_demo);      //set content

                    TextView demoDialogInfo = dialog.findViewById(R.id.dialog_info);
                    TextView demoDialogHeader = dialog.findViewById(R.id.header);
                    demoDialogHeader.setText(requireActivity().getString(R.string.error));
                    demoDialogInfo.setText(requireActivity().getString(R.string.error_msg));

                    // Retry starts a fresh load before dismissing this dialog. Cancel calls
                    // exitApp, which closes the task's activities instead of returning to the
                    // form.
                    Button retryButton = dialog.findViewById(R.id.dialog_ok);
                    retryButton.setOnClickListener(v -> {
                        loadMessageCategories();
                        dialog.dismiss();
                    });
                    Button cancel = dialog.findViewById(R.id.dialog_cancel);
                    cancel.setOnClickListener(v ->
                            exitApp(v));

                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    dialog.show();                    //show dialog
                }

                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    // The user may have left the screen while the request was in flight.
                    if (!isAdded()) return;

                    if (!requireActivity().isFinishing()) {
                        if (progressDialog.isShowing())
                            progressDialog.dismiss();
                    }

                    JsonObject body = response.body();
                    int statusCode = response.code();
                    // Only status 200 is decoded. The body must carry IsValid and
                    // IsAuthorisedUser; a missing key throws JSONException, which takes the
                    // failure path with its retry dialog.
                    if (statusCode == 200) {
                        try {
                            JSONObject jsonObject = (new RequestFactory().decodeResponse(body));
                            Boolean IsValid = jsonObject.getBoolean("IsValid");
                            if (IsValid) {
                                Boolean isUserValid = jsonObject.getBoolean("IsAuthorisedUser");
                                if (isUserValid) {
                                    // Fresh lists replace the old ones, so a repeated load does
                                    // not append duplicates. Index 0 gets the placeholder label
                                    // with id "0" so that spinner positions line up with both
                                    // lists; e.g. a reply with two categories yields lists of size
                                    // 3.
                                    messageCategories = new ArrayList<>();
                                    messageCategoriesIds = new ArrayList<>();
                                    // The category array is read as text and parsed into a
                                    // JSONArray. Each element must carry Name and Id, otherwise
                                    // the JSONException path runs.
                                    JSONArray MessageCategories = new JSONArray(jsonObject.getString("MessageCategories"));
                                    messageCategories.add("Select Message Category");
                                    messageCategoriesIds.add("0");
                                    for (int i = 0; i < MessageCategories.length(); i++) {
                                        JSONObject MessageCategory = MessageCategories.getJSONObject(i);
                                        messageCategories.add(MessageCategory.getString("Name"));
                                        messageCategoriesIds.add(MessageCategory.getString("Id"));
                                    }
                                    setupCategorySpinner();
                                } else {
                                    // When the server reports the user as not authorised, the app
                                    // goes back to the splash screen, the server's message is
                                    // toasted, and finishAffinity closes the task's activities.
                                    AppUtils.restartToSplash(requireActivity());
                                    Toast.makeText(requireActivity(), jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                                    requireActivity().finishAffinity();
                                }
                            } else {
                                // When IsValid is false, only the server's message is shown. The
                                // spinner keeps its previous contents, which are empty on a first
                                // load, and no retry is offered.
                                Toast.makeText(requireActivity(), jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();

                            }
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                            onFailure(call, ex);
                        }

                    } else {
                        final Dialog dialog = new Dialog(requireActivity());          //create a new dialog
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.dialog_demo);      //set content

                        TextView demoDialogInfo = dialog.findViewById(R.id.dialog_info);
                        TextView demoDialogHeader = dialog.findViewById(R.id.header);
                        // The header shows the HTTP reason and status code, e.g. "Not Found -
                        // 404", in place of a generic title.
                        demoDialogHeader.setText(response.message() + " - " + response.code());
                        demoDialogInfo.setText(requireActivity().getString(R.string.error_msg));

                        Button retryButton = dialog.findViewById(R.id.dialog_ok);
                        retryButton.setOnClickListener(v -> {
                            loadMessageCategories();
                            dialog.dismiss();
                        });
                        Button cancel = dialog.findViewById(R.id.dialog_cancel);
                        cancel.setOnClickListener(v ->
                                exitApp(v));

                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setCancelable(false);
                        dialog.show();                    //show dialog

                    }

                }
            });

        }

        private void onSubmitClicked(View view) {
            validateAndSubmit();
        }

        /**
         * Checks name, category, phone, email and message in that order and marks every failing
         * field rather than stopping at the first one. E.g. with an empty name and a malformed
         * email, both fields show errors and focus lands on email. Only a fully valid form reaches
         * the network check and submitEnquiry.
         */
        private void validateAndSubmit() {
            // Clearing all errors first means a field that was corrected since the last attempt
            // loses its old message.
            nameEnquiry.setError(null);
            emailEnquiry.setError(null);
            phoneEnquiry.setError(null);
            messageEnquiry.setError(null);
            boolean cancel = false;
            View focusView = null;
            // trim() makes whitespace-only input count as empty.
            if (TextUtils.isEmpty(Objects.requireNonNull(nameEnquiry.getText()).toString().trim())) {
                nameEnquiry.setError(getContext().getString(R.string.provide_first_name));
                focusView = nameEnquiry;
                cancel = true;
            }
            // A position below 0 means the categories never loaded, so none can be chosen.
            if (messageCategory.getSelectedItemPosition() <= 0) {
                messageCategoryError.setVisibility(View.VISIBLE);
                messageCategoryError.setText(getContext().getString(R.string.select_messge_category));
                focusView = messageCategory;
                cancel = true;
            } else if (messageCategory.getSelectedItemPosition() > 0) {
                messageCategoryError.setVisibility(View.GONE);
            }
            if (TextUtils.isEmpty(Objects.requireNonNull(phoneEnquiry.getText()).toString().trim())) {
                phoneEnquiry.setError(getContext().getString(R.string.provide_mobile_no));
                focusView = phoneEnquiry;
                cancel = true;
            } else if (!phoneEnquiry.getText().toString().matches(AppUtils.MOBILE_PATTERN)) {
                phoneEnquiry.setError(getContext().getString(R.string.mobile_no_characters));
                focusView = phoneEnquiry;
                cancel = true;
            }
            if (TextUtils.isEmpty(Objects.requireNonNull(emailEnquiry.getText()).toString().trim())) {
                emailEnquiry.setError(getContext().getString(R.string.provide_email));
                focusView = emailEnquiry;
                cancel = true;
            } else if (!emailEnquiry.getText().toString().trim().matches(AppUtils.EMAIL_PATTERN)) {
                emailEnquiry.setError(getContext().getString(R.string.invalid_email));
                focusView = emailEnquiry;
                cancel = true;
            }
            if (TextUtils.isEmpty(Objects.requireNonNull(messageEnquiry.getText()).toString().trim())) {
                messageEnquiry.setError(getContext().getString(R.string.write_your_messge));
                focusView = messageEnquiry;
                cancel = true;
            }

            if (cancel) {
                // There was an error; don't submit and focus the last
                // form field with an error.
                focusView.requestFocus();

            } else {
                // Offline at submit time, the retry button calls submitEnquiry directly without
                // checking the network again, so a connection that is still missing ends up in the
                // request's failure dialog.
                if (AppUtils.isNetworkAvailable(requireActivity())) {
                    submitEnquiry();
                } else {
                    final Dialog dialog = new Dialog(requireActivity());          //create a new dialog
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_demo);      //set content

                    TextView demoDialogInfo = dialog.findViewById(R.id.dialog_info);
                    TextView demoDialogHeader = dialog.findViewById(R.id.header);
                    demoDialogHeader.setText(requireActivity().getString(R.string.internet_error));
                    demoDialogInfo.setText(requireActivity().getString(R.string.internet_error_msg));

                    Button retryButton = dialog.findViewById(R.id.dialog_ok);
                    retryButton.setOnClickListener(v ->
                            retrySubmit(dialog, v));
                    Button cancelButton = dialog.findViewById(R.id.dialog_cancel);
                    cancelButton.setVisibility(View.GONE);

                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    dialog.show();                    //show dialog
                }
            }
        }

        private void retrySubmit(Dialog dialog, View v) {
            dialog.dismiss();
            submitEnquiry();

        }

        private void retryLoadCategories(Dialog dialog, View v) {
            dialog.dismiss();
            loadMessageCategories();
        }

        private void exitApp(View v) {
            // finishAffinity finishes this activity and every activity below it in the task that
            // shares its affinity.
            requireActivity().finishAffinity();
        }

        /**
         * Sends the trimmed field values together with the category id and name stored by the
         * spinner listener. It uses the same stored login id, last login time and shared progress
         * dialog as the category load.
         */
        private void submitEnquiry() {
            /******Start Progress Dialog********/
            progressDialog = EnquiryDialog.this.progressDialog == null ? new ProgressDialog(requireActivity()) : progressDialog;
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.please_wait_colon));
            if (!requireActivity().isFinishing()) {
                progressDialog.show();
            }
            /******End Progress Dialog********/

            PreferenceStore prefs = new PreferenceStore(requireActivity());
            String loginId = prefs.getLoginId();
            String lastLoginTime = prefs.getLastLoginTime();
            String NameEnquiry = Objects.requireNonNull(nameEnquiry.getText()).toString().trim();
            String PhoneEnquiry = Objects.requireNonNull(phoneEnquiry.getText()).toString().trim();
            String EmailEnquiry = Objects.requireNonNull(emailEnquiry.getText()).toString().trim();
            String messageEnquiryText = Objects.requireNonNull(messageEnquiry.getText()).toString().trim();

            ApiService service = ApiClient.getApiClient().create(ApiService.class);
            RequestFactory requestFactory = new RequestFactory();
            JsonObject body = requestFactory.createContactMessageRequest(loginId, lastLoginTime, NameEnquiry, PhoneEnquiry, EmailEnquiry, MessageCategoryId, MessageCategoryName, messageEnquiryText);

            final Call<JsonObject> call = service.postWithBody(ConfigForAPIURL.saveInquiry, body);
            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onFailure(Call apiCall, Throwable th) {
                    if (!isAdded()) return;
                    if (!requireActivity().isFinishing()) {
                        if (progressDialog.isShowing())
                            progressDialog.dismiss();
                    }
                    final Dialog dialog = new Dialog(requireActivity());          //create a new dialog
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_demo);      //set content

                    TextView demoDialogInfo = dialog.findViewById(R.id.dialog_info);
                    TextView demoDialogHeader = dialog.findViewById(R.id.header);
                    demoDialogHeader.setText(requireActivity().getString(R.string.error));
                    demoDialogInfo.setText(requireActivity().getString(R.string.error_msg));

                    Button retryButton = dialog.findViewById(R.id.dialog_ok);
                    retryButton.setOnClickListener(v -> {
                        // Retry resubmits the form's current values. The form cannot change in the
                        // meantime because this dialog blocks back and outside touches.
                        submitEnquiry();
                        dialog.dismiss();
                    });
                    Button cancel = dialog.findViewById(R.id.dialog_cancel);
                    cancel.setOnClickListener(v ->
                            exitApp(v));

                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    dialog.show();                    //show dialog
                }

                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    // The user may have left the screen while the request was in flight.
                    if (!isAdded()) return;

                    if (!requireActivity().isFinishing()) {
                        if (progressDialog.isShowing())
                            progressDialog.dismiss();
                    }

                    JsonObject body = response.body();
                    int statusCode = response.code();
                    if (statusCode == 200) {
                        try {
                            JSONObject jsonObject = (new RequestFactory().decodeResponse(body));
                            Boolean IsValid = jsonObject.getBoolean("IsValid");
                            if (IsValid) {
                                Boolean isUserValid = jsonObject.getBoolean("IsAuthorisedUser");
                                if (isUserValid) {
                                    Boolean IsSaved = jsonObject.getBoolean("IsSaved");
                                    // dismiss() resolves to the enclosing EnquiryDialog, so the
                                    // form closes only when IsSaved is true. When IsSaved is
                                    // false, the server's message is shown and the form stays open
                                    // so the user can edit it and send it again.
                                    if (IsSaved) {

                                        Toast.makeText(requireActivity(), jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                                        dismiss();
                                    } else {
                                        Toast.makeText(requireActivity(), jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();

                                    }

                                } else {
                                    AppUtils.restartToSplash(requireActivity());
                                    Toast.makeText(requireActivity(), jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                                    requireActivity().finishAffinity();
                                }
                            } else {
                                Toast.makeText(requireActivity(), jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();

                            }
                        } catch (JSONException ex) {
                            // In this response handler a JSONException is only logged. No error
                            // dialog follows, and the form stays open.
                            ex.printStackTrace();
                        }

                    } else {
                        final Dialog dialog = new Dialog(requireActivity());          //create a new dialog
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.dialog_demo);      //set content

                        TextView demoDialogInfo = dialog.findViewById(R.id.dialog_info);
                        TextView demoDialogHeader = dialog.findViewById(R.id.header);
                        demoDialogHeader.setText(response.message() + " - " + response.code());
                        demoDialogInfo.setText(requireActivity().getString(R.string.error_msg));

                        Button retryButton = dialog.findViewById(R.id.dialog_ok);
                        retryButton.setOnClickListener(v -> {
                            submitEnquiry();
                            dialog.dismiss();
                        });
                        Button cancel = dialog.findViewById(R.id.dialog_cancel);
                        cancel.setOnClickListener(v ->
                                exitApp(v));

                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setCancelable(false);
                        dialog.show();                    //show dialog

                    }

                }
            });

        }

        /**
         * The load replaces messageCategories with a new list object, so a new adapter must be
         * bound after each load; an existing adapter would still hold the old list.
         */
        private void setupCategorySpinner() {
            ArrayAdapter<String> list_adapter = new ArrayAdapter<String>(requireActivity(), R.layout.custom_spinner, messageCategories);
            messageCategory.setAdapter(list_adapter);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Sets the title on every resume, which also covers resumes where onCreateView does not
        // run again.
        requireActivity().setTitle(getString(R.string.contact_us));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // Inflates the contact layout and wires its button so that each tap opens a fresh enquiry
        // dialog.
        rootView = inflater.inflate(R.layout.contact_us, container, false);
        requireActivity().setTitle(getString(R.string.contact_us));
        enquiryButton = rootView.findViewById(R.id.enquirybutton);
        enquiryButton.setOnClickListener(v -> showEnquiryDialog(v));
        return rootView;
    }
}
