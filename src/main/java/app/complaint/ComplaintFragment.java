/*
 * Shows the signed-in user's complaints in a pull-to-refresh list fetched from the server, and
 * offers a full-width dialog for sending a new one. onCreateView wires the swipe layout and posts
 * a first refresh. refreshComplaints and onRefresh check the network and either call
 * fetchComplaints or show a retry dialog whose OK button calls it. fetchComplaints posts a list
 * request with Retrofit, decodes the reply through RequestFactory, appends Complaint records to
 * the shared complaints list and binds them through ComplaintAdapter. EnquiryDialog loads message
 * categories into a spinner, fills contact fields from PreferenceStore, validates input and posts
 * the enquiry. Every network callback returns early once the fragment is detached.
 */
package app.complaint;

import android.annotation.SuppressLint;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonObject;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.prilano.bjpynr.ConfigForAPIURL;
import com.prilano.bjpynr.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import app.network.ApiClient;
import app.network.ApiService;
import app.network.RequestFactory;
import app.util.AppUtils;
import app.util.Complaint;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComplaintFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Opens a new EnquiryDialog on each tap, wired in onCreateView.
     */
    Button add_button;
    LinearLayout _content;
    SwipeRefreshLayout Swipe_refresh_layout;
    /**
     * Created the first time fetchComplaints runs and reused after that. Both fetch callbacks
     * dismiss it only while it is showing and the activity is not finishing.
     */
    ProgressDialog progressDialog;
    TextView Count, noCount;//In UI
    /**
     * Assigned only inside the fetch loop, so it stays null until a fetch returns at least one
     * record. onRefresh touches it only when complaints is non-empty, which can only happen after
     * that same loop has run.
     */
    private RecyclerView recyclerView;
    /**
     * Inflated in onCreateView; the fetch callback looks up the list view inside it.
     */
    View rootView;
    private ComplaintAdapter adapter;
    /**
     * Raw list of Complaint objects. ComplaintAdapter stores this same list reference, so clearing
     * or adding here changes what the adapter reports from getItemCount.
     */
    List complaints = new ArrayList();
    /**
     * Replaced by a fresh dialog each time the add button is tapped.
     */
    private EnquiryDialog enquiryDialog;

    static {
        // Runs once, when the class is first initialized; if the native library cannot be found,
        // that initialization fails with UnsatisfiedLinkError.
        System.loadLibrary("native-lib");
    }

    public ComplaintFragment() {
    }

    /**
     * OK handler of the offline dialog shown by refreshComplaints. It does not recheck
     * connectivity; if the device is still offline, the request's onFailure shows the error dialog
     * instead.
     */
    private void reloadFromDialog(Dialog dialog, View view) {
        dialog.dismiss();
        fetchComplaints();

    }


    /**
     * First load, posted from onCreateView. The refresh indicator is switched on before the
     * connectivity check, so in the offline case it stays on until a retried fetch completes.
     */
    private void refreshComplaints() {
        Swipe_refresh_layout.setRefreshing(true);

        // fetchComplaints only appends, so the list is emptied first to keep a new fetch from
        // adding to old records.
        complaints.clear();
        if (AppUtils.isNetworkAvailable(requireActivity())) {
            fetchComplaints();
        } else {

            // The cancel button is hidden and the dialog cannot be dismissed by back or an outside
            // touch, so OK, which retries, is the only way out.
            final Dialog notification_dialog = new Dialog(requireActivity());
            notification_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            notification_dialog.setContentView(R.layout.dialog_demo);
            TextView header, info;
            header = notification_dialog.findViewById(R.id.header);
            info = notification_dialog.findViewById(R.id.dialog_info);

            header.setText(getString(R.string.internet_error));
            info.setText(getString(R.string.internet_error_msg));

            Button btnOk = notification_dialog.findViewById(R.id.dialog_ok);

            btnOk.setOnClickListener(v -> reloadFromDialog(notification_dialog, v));
            Button btnCancel = notification_dialog.findViewById(R.id.dialog_cancel);
            btnCancel.setVisibility(View.GONE);
            notification_dialog.setCanceledOnTouchOutside(false);
            notification_dialog.setCancelable(false);
            notification_dialog.show();

        }
    }

    /**
     * A new dialog is built on each tap. show is skipped when the activity is finishing, but the
     * window size below is still applied.
     */
    private void showEnquiryDialog(View view) {
        enquiryDialog = new EnquiryDialog(requireActivity());
        enquiryDialog.setTitle("Add Compliant");
        if (!requireActivity().isFinishing()) {
            enquiryDialog.show();
        }
        // The params are copied from the window's current attributes so that only width and height
        // change; everything else keeps the dialog's defaults.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = enquiryDialog.getWindow();
        Objects.requireNonNull(window);
        lp.copyFrom(window.getAttributes());
//This makes the dialog take up the full width
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    /**
     * OK handler of the offline dialog from onRefresh; like reloadFromDialog, it goes straight to
     * fetchComplaints without checking the network again.
     */
    private void reloadFromErrorDialog(Dialog dialog, View view) {
        dialog.dismiss();
        fetchComplaints();

    }


    /**
     * Shows the refresh indicator and a non-cancelable progress dialog, then posts the list
     * request asynchronously. On a valid reply the callback fills complaints and binds the list.
     * Any failure shows a dialog whose OK calls this method again, so retries can repeat without
     * limit.
     */
    private void fetchComplaints() {
        Swipe_refresh_layout.setRefreshing(true);
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(requireActivity());
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));
        if (!requireActivity().isFinishing()) {
            progressDialog.show();
        }
        //Setting values to post
        PreferenceStore store = new PreferenceStore(requireActivity());
        // Both values come from stored preferences and go into every request body as the caller's
        // credentials.
        String LoginID = store.getLoginId();
        String LastLoginTime = store.getLastLoginTime();

        // The fixed arguments false, 1 and 50 are sent unchanged on every call, so each refresh
        // repeats the same request.
        JsonObject body = new RequestFactory().createListRequest(LoginID, LastLoginTime, false, 1, 50);
        ApiService service = ApiClient.getApiClient().create(ApiService.class);
        // enqueue returns at once; Retrofit on Android delivers onResponse or onFailure on the
        // main thread, which is why the callbacks can touch views directly.
        Call<JsonObject> call = service.postWithBody(ConfigForAPIURL.allInquiryDetail, body);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // requireActivity throws IllegalStateException once the fragment is detached, so
                // the callback does nothing if the user has already left.
                if (!isAdded()) return;
                Swipe_refresh_layout.setRefreshing(false);
                if (!requireActivity().isFinishing()) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
                // Error dialog for a transport failure. OK refetches, while Cancel calls
                // finishAffinity and closes every activity of this task.
                Dialog dialog = new Dialog(requireActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_demo);
                TextView header, info;
                header = dialog.findViewById(R.id.header);
                info = dialog.findViewById(R.id.dialog_info);

                header.setText(getString(R.string.error));
                info.setText(getString(R.string.error_msg));

                Button btnOk = dialog.findViewById(R.id.dialog_ok);

                btnOk.setOnClickListener(v1 -> reloadOnOk(dialog, v1));
                Button btnCancel = dialog.findViewById(R.id.dialog_cancel);
                btnCancel.setOnClickListener(v -> exitOnCancel(v));
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.show();

            }

            // The new fetch is started before this dialog closes; fetchComplaints shows the
            // progress dialog again.
            private void reloadOnOk(Dialog dialog, View view) {
                fetchComplaints();
                dialog.dismiss();
            }

            private void exitOnCancel(View view) {
                requireActivity().finishAffinity();
            }

            @Override
            public void onResponse(Call<JsonObject> apicall, Response<JsonObject> response) {
                // The user may have left the screen while the request was in flight.
                if (!isAdded()) return;
                Swipe_refresh_layout.setRefreshing(false);
                if (!requireActivity().isFinishing()) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
                // The body is only read when the status is 200; for other codes Retrofit leaves it
                // null.
                JsonObject body = response.body();

                if (response.code() == 200) {
                    try {
                        RequestFactory builder = new RequestFactory();
                        // The decoded object is checked in order: IsValid, then IsAuthorisedUser.
                        // A missing key throws JSONException, which is only printed, leaving the
                        // list and indicator as they already are.
                        JSONObject responseFromBody = builder.decodeResponse(body);
                        boolean isValid = responseFromBody.getBoolean("IsValid");
                        if (isValid) {
                            boolean isAuthorisedUser = responseFromBody.getBoolean("IsAuthorisedUser");
                            if (isAuthorisedUser) {
                                // InquiryData holds a JSON array encoded as a string, so it is
                                // parsed a second time here.
                                String data = responseFromBody.getString("InquiryData");
                                JSONArray jsonArray = new JSONArray(data);
                                // Data response to be rendered in the adapter
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    // Each record must carry all nine keys read below. A missing
                                    // key throws, ends the loop and keeps the records already
                                    // added.
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    Complaint complaint = new Complaint();
                                    complaint.id = object.getString("Id");
                                    complaint.name = object.getString("Name");
                                    complaint.contactNo = object.getString("ContactNo");
                                    complaint.email = object.getString("Email");
                                    complaint.messageCategory = object.getString("MessageCategory");
                                    complaint.addedDt = object.getString("AddedDt");
                                    complaint.status = object.getString("Status");
                                    complaint.inquiryFor = object.getString("InquiryFor");
                                    complaint.message = object.getString("Message");
                                    complaints.add(complaint);
                                    // The view, adapter and layout manager are set inside the
                                    // loop. With three records they are set three times and the
                                    // last adapter shows all three; with an empty array none is
                                    // set here.
                                    recyclerView = rootView.findViewById(R.id.loadboardListView);
                                    adapter = new ComplaintAdapter(getContext(), complaints);
                                    recyclerView.setAdapter(adapter);
                                    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                                }
                            } else {
                                // Unauthorised: the splash restart is started, the server message
                                // is shown, and then the current task is closed with
                                // finishAffinity.
                                AppUtils.restartToSplash(requireActivity());
                                Toast.makeText(requireActivity(), responseFromBody.getString("Message"), Toast.LENGTH_LONG).show();
                                requireActivity().finishAffinity();
                            }
                        } else {
                            // When IsValid is false, only the server message is shown; the list
                            // stays empty because it was cleared before the request.
                            Toast.makeText(requireActivity(), responseFromBody.getString("Message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Non-200 status: the header combines the HTTP reason and the code, so a
                    // missing endpoint shows "Not Found - 404".
                    final Dialog notification_dialog = new Dialog(requireActivity());
                    notification_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    notification_dialog.setContentView(R.layout.dialog_demo);
                    TextView header, info;
                    header = notification_dialog.findViewById(R.id.header);
                    info = notification_dialog.findViewById(R.id.dialog_info);

                    header.setText(response.message() + " - " + response.code());
                    info.setText(getString(R.string.error_msg));

                    Button btnOk = notification_dialog.findViewById(R.id.dialog_ok);

                    btnOk.setOnClickListener(v1 -> reloadOnRetry(notification_dialog, v1));
                    Button btnCancel = notification_dialog.findViewById(R.id.dialog_cancel);
                    btnCancel.setOnClickListener(v -> exitOnRetry(v));
                    notification_dialog.setCanceledOnTouchOutside(false);
                    notification_dialog.setCancelable(false);
                    notification_dialog.show();

                }
            }

            // Same retry as reloadOnOk, used by the non-200 dialog.
            private void reloadOnRetry(Dialog dialog, View view) {
                fetchComplaints();
                dialog.dismiss();
            }

            // Cancel on the non-200 dialog closes the whole task.
            private void exitOnRetry(View view) {
                requireActivity().finishAffinity();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is also set in onCreateView; setting it here restores it when the screen
        // resumes after another one changed it.
        requireActivity().setTitle(getString(R.string.submit_complaint));
    }

    @Override
    public void onRefresh() {
        if (complaints.size() != 0) {
            complaints.clear();
            recyclerView.getRecycledViewPool().clear();
            adapter.notifyDataSetChanged();
        }

        // Offline: the indicator is left on and the dialog's OK goes to fetchComplaints through
        // reloadFromErrorDialog.
        if (AppUtils.isNetworkAvailable(requireActivity())) {
            fetchComplaints();
        } else {

            final Dialog notification_dialog = new Dialog(requireActivity());
            notification_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            notification_dialog.setContentView(R.layout.dialog_demo);
            TextView header, info;
            header = notification_dialog.findViewById(R.id.header);
            info = notification_dialog.findViewById(R.id.dialog_info);

            header.setText(getString(R.string.internet_error));
            info.setText(getString(R.string.internet_error_msg));

            Button btnOk = notification_dialog.findViewById(R.id.dialog_ok);

            btnOk.setOnClickListener(v -> reloadFromErrorDialog(notification_dialog, v));
            Button btnCancel = notification_dialog.findViewById(R.id.dialog_cancel);
            btnCancel.setVisibility(View.GONE);
            notification_dialog.setCanceledOnTouchOutside(false);
            notification_dialog.setCancelable(false);
            notification_dialog.show();

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container; the fragment manager attaches the returned
        // view.
        rootView = inflater.inflate(R.layout.submit_compaint, container, false);
        requireActivity().setTitle(getString(R.string.submit_complaint));
        Count = rootView.findViewById(R.id.count);
        _content = rootView.findViewById(R.id.an);
        noCount = rootView.findViewById(R.id.noCount);
        Swipe_refresh_layout = rootView.findViewById(R.id.swipe_refresh_layout);
        Swipe_refresh_layout.setOnRefreshListener(this);
        // Posting defers the first refresh until the layout is attached, so the refresh indicator
        // set inside refreshComplaints is actually drawn.
        Swipe_refresh_layout.post(() -> refreshComplaints());
        add_button = rootView.findViewById(R.id.btnAddComplaint);
        // The tapped view is passed along but not used by showEnquiryDialog.
        add_button.setOnClickListener(view -> showEnquiryDialog(view));
        return rootView;
    }

    /**
     * Raw-typed adapter over the fragment's shared complaints list. Each row binds one Complaint's
     * fields to a ComplaintViewHolder.
     */
    private static class ComplaintAdapter extends RecyclerView.Adapter {
        private final LayoutInflater inflater;
        List items;

        public ComplaintAdapter(Context context, List items) {
            inflater = LayoutInflater.from(context);
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The holder is always a ComplaintViewHolder, because onCreateViewHolder creates only
            // that type.
            ComplaintViewHolder holder1 = (ComplaintViewHolder) holder;
            holder1.id.setText(((Complaint) items.get(position)).id);
            holder1.name.setText(((Complaint) items.get(position)).name);
            holder1.emailId.setText(((Complaint) items.get(position)).email);
            holder1.category.setText(((Complaint) items.get(position)).messageCategory);
            String serverDate = ((Complaint) items.get(position)).addedDt;
            // Removes a midnight time suffix so that only the yyyy-MM-dd part is left to parse.
            // DateFormat.parse(String) ignores trailing text, so a value with any other time still
            // parses from its date part.
            String newDate = serverDate.replace("T00:00:00", "");

            //The date format of the server date. Note 2 digit d corresponds to date, and 2 digit M for the month.
            DateFormat fromFormat = new SimpleDateFormat("yyyy-MM-dd");
            // Stays null when parsing fails, which selects the raw server string below.
            Date date = null;
            try {
                date = fromFormat.parse(newDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // The display pattern uses the default locale for the month abbreviation. A date in
            // any other format is shown as the server sent it.
            @SuppressLint("SimpleDateFormat") DateFormat toFormat = new SimpleDateFormat("dd MMM yyyy");
            // The fallback shows serverDate, not newDate, so an unparsed value keeps any suffix it
            // had.
            holder1.postedDateTime.setText(date == null ? serverDate : toFormat.format(date));

            holder1.inquiryStatus.setText(((Complaint) items.get(position)).status);
            holder1.message.setText(((Complaint) items.get(position)).message);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflated without attaching; the RecyclerView adds the row itself.
            View view = inflater.inflate(R.layout.expandable_manage_complaint, parent, false);
            return new ComplaintViewHolder(view);
        }

        /**
         * Looks up every row view once, when the row is created, so binding only sets text.
         */
        static class ComplaintViewHolder extends RecyclerView.ViewHolder {
            TextView id, name, number, emailId, category, postedDateTime, inquiryStatus, message, inquiryForm, replyStatus;
            RelativeLayout card;

            public ComplaintViewHolder(View itemView) {
                super(itemView);
                this.id = itemView.findViewById(R.id.id);
                this.name = itemView.findViewById(R.id.name);
                this.number = itemView.findViewById(R.id.number);
                this.emailId = itemView.findViewById(R.id.emailId);
                this.category = itemView.findViewById(R.id.category);
                this.postedDateTime = itemView.findViewById(R.id.postedDateTime);
                this.inquiryStatus = itemView.findViewById(R.id.inquiryStatus);
                this.inquiryForm = itemView.findViewById(R.id.inquiryForm);
                this.replyStatus = itemView.findViewById(R.id.replyStatus);
                // The message id is taken from the fully qualified R class.
                this.message = itemView.findViewById(com.prilano.bjpynr.R.id.message);
                this.card = itemView.findViewById(R.id.card);
            }
        }
    }


    /**
     * Inner, non-static dialog, so it relies on the enclosing fragment's requireActivity, isAdded
     * and getString. Its network callbacks therefore stop doing anything once the fragment is
     * detached, even if the dialog itself is still open.
     */
    private class EnquiryDialog extends Dialog {
        /**
         * Parallel to categoryIds: index i of one matches index i of the other. Index 0 holds the
         * placeholder, whose id is "0".
         */
        ArrayList categoryNames = new ArrayList();
        ArrayList categoryIds = new ArrayList();
        /**
         * Stored by the constructor; used as the owner of the offline dialog in onCreate.
         */
        Context context;
        /**
         * A separate progress dialog from the fragment's field of the same name; this one is used
         * only by submitEnquiry.
         */
        ProgressDialog progressDialog;
        Button submitButton;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.enquiry);

            categorySpinner = findViewById(R.id.messageCategory);
            nameField = findViewById(R.id.nameEnquiry);
            emailField = findViewById(R.id.emailEnquiry);
            phoneField = findViewById(R.id.phoneEnquiry);
            messageField = findViewById(R.id.messageEnquiry);
            submitButton = findViewById(R.id.buttonEnquiry);
            categoryErrorText = findViewById(R.id.messageCategoryError);

            // For a logged-in user, name and phone are filled and locked. Email is locked only
            // when the stored value is non-empty; otherwise the user must type one.
            PreferenceStore store = new PreferenceStore(requireActivity());
            if (store.getHasLoggedIn()) {
                String fullName = store.getFullName();
                String MobileNo = store.getMobileNo();
                String Email = store.getEmail();

                nameField.setText(fullName);
                phoneField.setText(MobileNo);
                emailField.setText(Email);
                nameField.setEnabled(false);
                nameField.setTextColor(Color.BLACK);
                phoneField.setEnabled(false);
                phoneField.setTextColor(Color.BLACK);

                //Checking if email id is empty or not
                if (!Objects.requireNonNull(emailField.getText()).toString().isEmpty()) {
                    emailField.setEnabled(false);
                    emailField.setTextColor(Color.BLACK);
                } else {
                    emailField.setEnabled(true);
                }
            }


            // Categories are requested each time the dialog is created; while offline the spinner
            // stays empty until OK retries the load.
            if (AppUtils.isNetworkAvailable(requireActivity())) {
                loadCategories();
            } else {

                final Dialog notification_dialog = new Dialog(context);
                notification_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                notification_dialog.setContentView(R.layout.dialog_demo);
                TextView header, info;
                header = notification_dialog.findViewById(R.id.header);
                info = notification_dialog.findViewById(R.id.dialog_info);

                header.setText(requireActivity().getString(R.string.internet_error));
                info.setText(requireActivity().getString(R.string.internet_error_msg));

                Button btnOk = notification_dialog.findViewById(R.id.dialog_ok);

                btnOk.setOnClickListener(v -> loadCategoriesOnRetry(notification_dialog, v));
                Button btnCancel = notification_dialog.findViewById(R.id.dialog_cancel);
                btnCancel.setVisibility(View.GONE);
                notification_dialog.setCanceledOnTouchOutside(false);
                notification_dialog.setCancelable(false);
                notification_dialog.show();

            }

            categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parentView, View view, int position, long id) {
                    // Position 0 is the placeholder and is ignored, so the selected id and name
                    // keep their previous value; validation checks the position itself.
                    if (position > 0) {
                        //Getting the ID of the message category
                        selectedCategoryId = (String) categoryIds.get(position);
                        selectedCategoryName = (String) categoryNames.get(position);
                        categoryErrorText.setVisibility(View.GONE);
                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> parentView) {

                }
            });
            submitButton.setOnClickListener(view -> validateOnClick(view));
        }

        /**
         * Posts the category request and, on a valid authorised reply, rebuilds the parallel lists
         * with the placeholder first and fills the spinner. Failure paths show a dialog whose OK
         * calls this method again.
         */
        private void loadCategories() {
            PreferenceStore store = new PreferenceStore(requireActivity());
            String loginId = store.getLoginId();
            String lastLoginTime = store.getLastLoginTime();
            ApiService service = ApiClient.getApiClient().create(ApiService.class);
            JsonObject body = new RequestFactory().createSecretRequest(loginId, lastLoginTime);
            Call<JsonObject> call = service.postWithBody(ConfigForAPIURL.inquiryMessageCategories, body);
            call.enqueue(new Callback<JsonObject>() {

                @Override
                public void onResponse(Call<JsonObject> apiCall, Response<JsonObject> response) {
                    // Skips everything once the fragment is detached, because every branch below
                    // needs requireActivity.
                    if (!isAdded()) return;
                    JsonObject body = response.body();
                    if (response.code() == 200) {

                        RequestFactory factory = new RequestFactory();
                        try {
                            JSONObject responseFromBody = factory.decodeResponse(body);
                            boolean isValid = responseFromBody.getBoolean("IsValid");
                            if (isValid) {
                                boolean isAuthorisedUser = responseFromBody.getBoolean("IsAuthorisedUser");
                                if (isAuthorisedUser) {

                                    // Fresh lists on each successful load keep a retry from
                                    // duplicating entries. The spinner listener reads the fields,
                                    // not captured copies, so it sees the new lists.
                                    categoryNames = new ArrayList();
                                    categoryIds = new ArrayList();

                                    String categories = responseFromBody.getString("MessageCategories");

                                    JSONArray categoriesArray = new JSONArray(categories);

                                    // The placeholder comes first, so real categories start at
                                    // index 1. With two categories from the server, the names are
                                    // the placeholder, A and B, and the ids are "0", A's id and
                                    // B's id; picking position 2 selects B.
                                    categoryNames.add("Select Message Category");
                                    categoryIds.add("0");


                                    for (int j = 0; j < categoriesArray.length(); j++) {
                                        JSONObject categoryObject = categoriesArray.getJSONObject(j);

                                        String name = categoryObject.getString("Name");
                                        categoryNames.add(name);

                                        String id = categoryObject.getString("Id");
                                        categoryIds.add(id);

                                    }
                                    // Runs only after both lists are complete, so the spinner
                                    // never shows a half-filled list.
                                    populateCategorySpinner();
                                } else {
                                    AppUtils.restartToSplash(requireActivity());
                                    Toast.makeText(requireActivity(), responseFromBody.getString("Message"), Toast.LENGTH_SHORT).show();
                                    requireActivity().finishAffinity();
                                }
                            } else {
                                Toast.makeText(requireActivity(), responseFromBody.getString("Message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A reply that fails to parse is treated like a transport failure and
                            // shows the generic error dialog, which offers a retry.
                            onFailure(apiCall, e);
                        }
                    } else {

                        // Non-200 status: the header shows the HTTP reason and code; OK retries
                        // the load, and Cancel closes the task.
                        final Dialog notification_dialog = new Dialog(requireActivity());
                        notification_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        notification_dialog.setContentView(R.layout.dialog_demo);
                        TextView header, info;
                        header = notification_dialog.findViewById(R.id.header);
                        info = notification_dialog.findViewById(R.id.dialog_info);

                        header.setText(response.message() + " - " + response.code());
                        info.setText(requireActivity().getString(R.string.error_msg));

                        Button btnOk = notification_dialog.findViewById(R.id.dialog_ok);

                        btnOk.setOnClickListener(v1 -> reloadOnRetry(notification_dialog, v1));
                        Button btnCancel = notification_dialog.findViewById(R.id.dialog_cancel);
                        btnCancel.setOnClickListener(v -> exitOnRetry(v));
                        notification_dialog.setCanceledOnTouchOutside(false);
                        notification_dialog.setCancelable(false);
                        notification_dialog.show();

                    }
                }

                private void reloadOnRetry(Dialog dialog, View view) {
                    loadCategories();
                    dialog.dismiss();
                }

                private void exitOnRetry(View view) {
                    requireActivity().finishAffinity();
                }

                @Override
                public void onFailure(Call<JsonObject> apiCall, Throwable t) {
                    if (!isAdded()) return;
                    Dialog dialog = new Dialog(requireActivity());
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_demo);
                    TextView header, info;
                    header = dialog.findViewById(R.id.header);
                    info = dialog.findViewById(R.id.dialog_info);

                    header.setText(requireActivity().getString(R.string.error));
                    info.setText(requireActivity().getString(R.string.error_msg));

                    Button btnOk = dialog.findViewById(R.id.dialog_ok);

                    btnOk.setOnClickListener(v1 -> reloadOnOk(dialog, v1));
                    Button btnCancel = dialog.findViewById(R.id.dialog_cancel);
                    btnCancel.setOnClickListener(v -> exitOnCancel(v));
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    dialog.show();
                }

                private void reloadOnOk(Dialog dialog, View view) {
                    loadCategories();
                    dialog.dismiss();
                }

                private void exitOnCancel(View view) {
                    requireActivity().finishAffinity();
                }
            });
        }

        /**
         * Clears the old errors, then checks name, category, phone, email and message in that
         * order. Each failing check overwrites focusView, so focus goes to the last failure: an
         * empty name plus a bad email focuses the email field. The request is sent only when
         * nothing failed and the device is online.
         */
        private void validateAndSubmit() {
            boolean cancel = false;
            View focusView = null;
            nameField.setError(null);
            emailField.setError(null);
            phoneField.setError(null);
            messageField.setError(null);

            if (TextUtils.isEmpty(Objects.requireNonNull(nameField.getText()).toString().trim())) {
                nameField.setError(getContext().getString(R.string.provide_first_name));
                focusView = nameField;
                cancel = true;
            }

            // Position 0 is the placeholder entry added in loadCategories. A position below 0
            // means the list never loaded, so no category can be chosen either.
            if (categorySpinner.getSelectedItemPosition() <= 0) {
                categoryErrorText.setVisibility(View.VISIBLE);
                categoryErrorText.setText(getContext().getString(R.string.select_messge_category));
                focusView = categorySpinner;
                cancel = true;
            } else if (categorySpinner.getSelectedItemPosition() > 0) {
                categoryErrorText.setVisibility(View.GONE);
            }

            if (TextUtils.isEmpty(Objects.requireNonNull(phoneField.getText()).toString().trim())) {
                phoneField.setError(getContext().getString(R.string.provide_mobile_no));
                focusView = phoneField;
                cancel = true;
            } else if (!phoneField.getText().toString().matches(AppUtils.MOBILE_PATTERN)) {
                phoneField.setError(getContext().getString(R.string.mobile_no_characters));
                focusView = phoneField;
                cancel = true;
            }

            if (TextUtils.isEmpty(Objects.requireNonNull(emailField.getText()).toString().trim())) {
                emailField.setError(getContext().getString(R.string.provide_email));
                focusView = emailField;
                cancel = true;
            } else if (!emailField.getText().toString().trim()
                    .matches(AppUtils.EMAIL_PATTERN)) {
                emailField.setError(getContext().getString(R.string.invalid_email));
                focusView = emailField;
                cancel = true;
            }

            if (TextUtils.isEmpty(Objects.requireNonNull(messageField.getText()).toString().trim())) {
                messageField.setError(getContext().getString(R.string.write_your_messge));
                focusView = messageField;
                cancel = true;
            }
            // Every branch that sets cancel also sets focusView, so focusView is not null here.
            if (cancel) {
                // Focus Flow
                focusView.requestFocus();

            } else {

                if (AppUtils.isNetworkAvailable(requireActivity())) {
                    submitEnquiry();
                } else {

                    // Offline at submit time: the dialog's only button calls submitOnRetry, which
                    // sends without checking the network again.
                    final Dialog notification_dialog = new Dialog(requireActivity());
                    notification_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    notification_dialog.setContentView(R.layout.dialog_demo);
                    TextView header, info;
                    header = notification_dialog.findViewById(R.id.header);
                    info = notification_dialog.findViewById(R.id.dialog_info);

                    header.setText(requireActivity().getString(R.string.internet_error));
                    info.setText(requireActivity().getString(R.string.internet_error_msg));

                    Button btnOk = notification_dialog.findViewById(R.id.dialog_ok);

                    btnOk.setOnClickListener(v -> submitOnRetry(notification_dialog, v));
                    Button btnCancel = notification_dialog.findViewById(R.id.dialog_cancel);
                    btnCancel.setVisibility(View.GONE);
                    notification_dialog.setCanceledOnTouchOutside(false);
                    notification_dialog.setCancelable(false);
                    notification_dialog.show();

                }

            }

        }

        /**
         * Sends the values already in the fields; they are not validated again because they passed
         * validation before this dialog was shown.
         */
        private void submitOnRetry(Dialog dialog, View view) {
            dialog.dismiss();
            submitEnquiry();
        }

        /**
         * OK handler of the offline dialog in onCreate; it retries the category load directly.
         */
        private void loadCategoriesOnRetry(Dialog dialog, View view) {
            dialog.dismiss();
            loadCategories();
        }

        private void validateOnClick(View v) {
            validateAndSubmit();
        }

        /**
         * Shows this dialog's progress dialog, builds the body from stored credentials, the
         * trimmed fields and the chosen category, and posts it. A saved reply closes the dialog;
         * every failure path offers a retry that calls this method again.
         */
        private void submitEnquiry() {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(requireActivity());
            }
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.please_wait_colon));
            if (!requireActivity().isFinishing()) {
                progressDialog.show();
            }

            PreferenceStore store = new PreferenceStore(requireActivity());
            String LoginID = store.getLoginId();
            String LastLoginTime = store.getLastLoginTime();

            // Trimmed values are sent, matching the trimmed checks in validateAndSubmit.
            String fullName = Objects.requireNonNull(nameField.getText()).toString().trim();
            String MobileNo = Objects.requireNonNull(phoneField.getText()).toString().trim();
            String Email = Objects.requireNonNull(emailField.getText()).toString().trim();
            String message = Objects.requireNonNull(messageField.getText()).toString().trim();

            // The category id and name are set only through the spinner listener. Validation
            // requires a position above 0, so they hold a real category by the time this runs.
            JsonObject body = new RequestFactory().createContactMessageRequest(LoginID, LastLoginTime, fullName, MobileNo, Email, selectedCategoryId, selectedCategoryName, message);
            ApiService service = ApiClient.getApiClient().create(ApiService.class);
            Call<JsonObject> call = service.postWithBody(ConfigForAPIURL.saveInquiry, body);
            call.enqueue(new Callback<JsonObject>() {

                @Override
                public void onFailure(Call<JsonObject> apiCall, Throwable t) {
                    // Detached fragment: nothing is touched, and the progress dialog is left as it
                    // is.
                    if (!isAdded()) return;
                    if (!requireActivity().isFinishing()) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                    Dialog dialog = new Dialog(requireActivity());
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_demo);
                    TextView header, info;
                    header = dialog.findViewById(R.id.header);
                    info = dialog.findViewById(R.id.dialog_info);

                    header.setText(requireActivity().getString(R.string.error));
                    info.setText(requireActivity().getString(R.string.error_msg));

                    Button btnOk = dialog.findViewById(R.id.dialog_ok);

                    // OK resends the same request; Cancel closes the task.
                    btnOk.setOnClickListener(v1 -> reloadOnOk(dialog, v1));
                    Button btnCancel = dialog.findViewById(R.id.dialog_cancel);
                    btnCancel.setOnClickListener(v -> exitOnCancel(v));
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    dialog.show();

                }

                private void reloadOnOk(Dialog dialog, View view) {
                    submitEnquiry();
                    dialog.dismiss();
                }

                private void exitOnCancel(View view) {
                    requireActivity().finishAffinity();
                }

                @Override
                public void onResponse(Call<JsonObject> apiCall, Response<JsonObject> response) {
                    if (!isAdded()) return;
                    if (!requireActivity().isFinishing()) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                    JsonObject body = response.body();
                    if (response.code() == 200) {
                        try {
                            RequestFactory builder = new RequestFactory();
                            JSONObject responseFromBody = builder.decodeResponse(body);
                            boolean isValid = responseFromBody.getBoolean("IsValid");
                            if (isValid) {
                                boolean isAuthorisedUser = responseFromBody.getBoolean("IsAuthorisedUser");
                                if (isAuthorisedUser) {
                                    // IsSaved true closes the dialog after showing the message.
                                    // When it is false, the message is shown and the dialog stays
                                    // open with the input kept. Closing the dialog does not
                                    // refetch the fragment's list.
                                    boolean isSaved = responseFromBody.getBoolean("IsSaved");
                                    if (isSaved) {
                                        Toast.makeText(requireActivity(), responseFromBody.getString("Message"), Toast.LENGTH_SHORT).show();
                                        dismiss();
                                    } else {
                                        Toast.makeText(requireActivity(), responseFromBody.getString("Message"), Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    // Unauthorised: restart at the splash, show the message, then
                                    // close this task.
                                    AppUtils.restartToSplash(requireActivity());
                                    Toast.makeText(requireActivity(), responseFromBody.getString("Message"), Toast.LENGTH_SHORT).show();
                                    requireActivity().finishAffinity();
                                }
                            } else {
                                Toast.makeText(requireActivity(), responseFromBody.getString("Message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            // A reply that fails to parse is only printed; the progress dialog is
                            // already gone and the input stays for another try.
                            e.printStackTrace();
                        }
                    } else {

                        // Non-200 status: the header shows the reason and code; OK resends, and
                        // Cancel closes the task.
                        final Dialog notification_dialog = new Dialog(requireActivity());
                        notification_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        notification_dialog.setContentView(R.layout.dialog_demo);
                        TextView header, info;
                        header = notification_dialog.findViewById(R.id.header);
                        info = notification_dialog.findViewById(R.id.dialog_info);

                        header.setText(response.message() + " - " + response.code());
                        info.setText(requireActivity().getString(R.string.error_msg));

                        Button btnOk = notification_dialog.findViewById(R.id.dialog_ok);

                        btnOk.setOnClickListener(v -> reloadOnRetry(notification_dialog, v));
                        Button btnCancel = notification_dialog.findViewById(R.id.dialog_cancel);
                        btnCancel.setOnClickListener(v -> exitOnRetry(v));
                        notification_dialog.setCanceledOnTouchOutside(false);
                        notification_dialog.setCancelable(false);
                        notification_dialog.show();

                    }
                }

                private void reloadOnRetry(Dialog dialog, View view) {
                    submitEnquiry();
                    dialog.dismiss();
                }

                private void exitOnRetry(View view) {
                    requireActivity().finishAffinity();
                }
            });
        }

        /**
         * The context is kept for dialogs that must be owned by the same context as this one.
         */
        public EnquiryDialog(Context context) {
            super(context);
            this.context = context;
        }

        /**
         * A new adapter over categoryNames starts on position 0, the placeholder, which the
         * selection listener ignores.
         */
        private void populateCategorySpinner() {
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(requireActivity(), R.layout.custom_spinner, categoryNames);
            categorySpinner.setAdapter(arrayAdapter);
        }

        /**
         * Declared here but assigned in onCreate; they are null until the dialog is first shown.
         */
        private MaterialEditText nameField, emailField, phoneField, messageField;
        private Spinner categorySpinner;
        private TextView categoryErrorText;
        /**
         * Set only by the spinner listener for positions above 0; they stay null until a real
         * category is chosen.
         */
        String selectedCategoryId, selectedCategoryName;

    }

}
