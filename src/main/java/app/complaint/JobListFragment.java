/*
 * Shows job candidates fetched from the server in a RecyclerView, with pull-to-refresh, a category
 * filter dialog, and a CV download and dial action on each row. onCreateView, onRefresh and the
 * filter dialog's search and clear buttons each empty the shared static candidateList and then
 * call fetchJobs. fetchJobs posts the saved login id, last login time and selected categoryId,
 * appends each returned record as a Complaint, and binds a JobAdapter over that same list. The
 * filter dialog loads categories through fetchJobCategories into two parallel lists that map
 * spinner positions to category ids. Offline and server failures open a dialog that cannot be
 * cancelled, whose retry button repeats the same request.
 */
package app.complaint;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.network.ApiClient;
import app.network.ApiService;
import app.network.RequestFactory;
import app.util.AppUtils;
import app.util.Complaint;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.prilano.bjpynr.ConfigForAPIURL;
import com.prilano.bjpynr.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import com.google.gson.JsonObject;

/**
 * Registers itself as the swipe-refresh listener in onCreateView, so a pull-down gesture calls
 * onRefresh.
 */
public class JobListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener
{
    /**
     * Static, so the list view and adapter are shared by every instance of this fragment;
     * onCreateView points recyclerView at the newly inflated list each time it runs.
     */
    private static RecyclerView recyclerView;
    /**
     * fetchJobs replaces this with a new adapter for each parsed record, so it is non-null once
     * any record has been added to candidateList.
     */
    private static JobAdapter adapter;
    /**
     * Raw list of Complaint objects, shared by all instances and held by the adapter as the same
     * list object. fetchJobs only appends to it, so each caller empties it first; otherwise
     * records already shown would appear twice.
     */
    static List candidateList =new ArrayList();
    /**
     * Visible when the server sends no job data or an empty array, and hidden when records arrive.
     */
    TextView noDataView;
    /**
     * A new FilterDialog is built on every tap of the filter button, so its views and its category
     * request are rebuilt each time.
     */
    FilterDialog filterDialog;
    FloatingActionButton filterButton;
    /**
     * Created lazily by the first fetchJobs call and reused for every later request.
     */
    ProgressDialog progressDialog;
    /**
     * The filter dialog's search and clear buttons reset this to 0, and fetchJobs reads it to
     * choose the scroll position after a load.
     */
    int currentPage = 0;
    /**
     * FilterDialog.onCreate assigns these, not onCreateView, so they stay null until the filter
     * dialog has been shown once.
     */
    Button searchButton,clearButton;
    LinearLayoutManager layoutManager;
    /**
     * Parallel to categoryIds: the name at index i belongs to the id at index i, and the spinner
     * position serves as that index.
     */
    ArrayList categoryNames=new ArrayList();
    ArrayList categoryIds=new ArrayList();
    /**
     * Category sent with every job request. null means no filter has been chosen; the spinner's
     * placeholder row maps to "0".
     */
    String categoryId = null;
    /**
     * FilterDialog.onCreate sets this, and populateCategorySpinner uses it, so a category response
     * has to arrive after the dialog has been created.
     */
    Spinner categorySpinner;
    ProgressBar progressBar;
SwipeRefreshLayout swipeRefreshLayout;
View rootView;

    static {
        // Loads the named native library once, when the class is initialised, before any instance
        // is created.
        System.loadLibrary("native-lib");
    }

    /**
     * Posts to the category endpoint without a body. On HTTP 200 it rebuilds the two category
     * lists and binds them to the spinner; otherwise it shows a retry/exit dialog.
     */
    private void fetchJobCategories() {
        Call<JsonObject> call = ApiClient.getApiClient().create(ApiService.class).postWithoutBody(ConfigForAPIURL.jobSearchingFor);
        call.enqueue(new Callback<JsonObject>() {


            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // The user may have left the screen while the request was in flight.
                if (!isAdded()) return;
                JsonObject responseBody = response.body();
                int code = response.code();
                if (code == 200) {
                    try {
                        // The raw body goes through RequestFactory.decodeResponse before it is
                        // read as JSON.
                        JSONObject jsonObject = new RequestFactory().decodeResponse(responseBody);
                        // New lists are created instead of clearing the old ones. A second load,
                        // from a newly opened filter dialog, therefore replaces the categories
                        // rather than adding to them.
                        categoryNames=new ArrayList();
                        categoryIds=new ArrayList();
                        // The "JobSearchingFor" value is read as a string and then parsed as a
                        // JSON array in a second step.
                        JSONArray jobCategoriesArray = new JSONArray(jsonObject.getString("JobSearchingFor"));
                        // The placeholder at index 0 keeps names and ids aligned with spinner
                        // positions. With categories A and B, names are [placeholder, A, B] and
                        // ids are ["0", idA, idB], so choosing position 2 selects idB.
                        categoryNames.add("Select Job Category");
                        categoryIds.add("0");
                        for (int i = 0; i < jobCategoriesArray.length(); i++) {
                            JSONObject jobCategoryObj = jobCategoriesArray.getJSONObject(i);
                            categoryNames.add(jobCategoryObj.getString("JobName"));
                           categoryIds.add(jobCategoryObj.getString("Id"));

                        }

                        populateCategorySpinner();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A parse error reuses the failure handler, so a malformed body shows the
                        // same generic error dialog, with retry, as a network failure.
                        onFailure(call, e);
                    }
                } else {
                    // For a non-200 status, the header shows the HTTP message and code joined by "
                    // - ", for example "Not Found - 404".
                    final Dialog dialog = new Dialog(requireActivity());
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_demo);
                    TextView errorMsg = (TextView) dialog.findViewById(R.id.dialog_info);
                    TextView header = (TextView) dialog.findViewById(R.id.header);
                    String str = response.message() + " - " + response.code();
                    header.setText(str);
                    errorMsg.setText(getString(R.string.error_msg));
                    Button retry = (Button) dialog.findViewById(R.id.dialog_ok);
                    retry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Retry queues a fresh category request and then closes this dialog;
                            // the new request shows its own dialog if it fails again.
                            fetchJobCategories();
                            dialog.dismiss();
                        }

                    });
                    Button exit = (Button) dialog.findViewById(R.id.dialog_cancel);
                    exit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Closes this activity together with the activities below it in the
                            // task that share its affinity.
                            requireActivity().finishAffinity();
                        }
                    });
                    // Neither a touch outside nor the back key closes the dialog, so the user has
                    // to pick retry or exit.
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    dialog.show();
                    }
                }
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Same guard as in onResponse: requireActivity and getString throw once the
                // fragment is no longer attached.
                if (!isAdded()) return;
                final Dialog dialog = new Dialog(requireActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_demo);
                TextView errorMsg = (TextView) dialog.findViewById(R.id.dialog_info);
                TextView header = (TextView) dialog.findViewById(R.id.header);
                header.setText(getString(R.string.error));
                errorMsg.setText(getString(R.string.error_msg));
                Button retry = (Button) dialog.findViewById(R.id.dialog_ok);
                retry.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fetchJobCategories();
                        dialog.dismiss();
                    }
                });
                Button exit = (Button) dialog.findViewById(R.id.dialog_cancel);
                exit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        requireActivity().finishAffinity();
                    }
                });
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.show();
            }
        });
    }

    @Override
    public void onRefresh() {
        // fetchJobs appends, so the shared list is emptied before reloading. Clearing the recycled
        // view pool drops row views still bound to the old records.
        if (candidateList.size() != 0) {
            candidateList.clear();
            recyclerView.getRecycledViewPool().clear();
            adapter.notifyDataSetChanged();
        }

// Connectivity is checked once, here; the offline dialog's retry calls fetchJobs directly without
// checking again.
if (AppUtils.isNetworkAvailable(requireActivity())) {
            fetchJobs();
        } else {
    final Dialog dialog = new Dialog(requireActivity());
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setContentView(R.layout.dialog_demo);
    TextView errorMsg = (TextView) dialog.findViewById(R.id.dialog_info);
    TextView header = (TextView) dialog.findViewById(R.id.header);
    header.setText(getString(R.string.internet_error));
    errorMsg.setText(getString(R.string.internet_error_msg));
    Button retry = (Button) dialog.findViewById(R.id.dialog_ok);
    retry.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dialog.dismiss();
            fetchJobs();
        }
    });
    Button exit = (Button) dialog.findViewById(R.id.dialog_cancel);
    // This offline variant hides the exit button, so retry is the only way out of a dialog that
    // cannot be cancelled.
    exit.setVisibility(View.GONE);
    dialog.setCanceledOnTouchOutside(false);
    dialog.setCancelable(false);
    dialog.show();
            }
        }
 /**
  * An inner, non-static class, so it can assign the fragment's view fields and call
  * fetchJobCategories and fetchJobs directly.
  */
 private class FilterDialog extends Dialog {
     Context context;
     public FilterDialog(@NonNull Context context) {
         super(context);
         this.context=context;
     }

     @Override
     protected void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         requestWindowFeature(Window.FEATURE_NO_TITLE);
         setContentView(R.layout.job_list_filter);
         // These lookups store the dialog's views in fragment fields, which
         // populateCategorySpinner and the listeners below read later.
         progressBar =(ProgressBar)findViewById(R.id.progress_bar);
         searchButton =(Button)findViewById(R.id.btnSearch);
         clearButton =(Button)findViewById(R.id.btnClear);
         categorySpinner = (Spinner) findViewById(R.id.job_category_spinner);
         // Categories are requested each time a dialog is created, which happens on every tap of
         // the filter button.
         if (AppUtils.isNetworkAvailable(requireActivity())) {
             fetchJobCategories();
         } else {

             final Dialog dialog = new Dialog(requireActivity());
             dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
             dialog.setContentView(R.layout.dialog_demo);
             TextView errorMsg = (TextView) dialog.findViewById(R.id.dialog_info);
             TextView header = (TextView) dialog.findViewById(R.id.header);
             header.setText(getString(R.string.internet_error));
             errorMsg.setText(getString(R.string.internet_error_msg));
             Button retry = (Button) dialog.findViewById(R.id.dialog_ok);
             retry.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                     dialog.dismiss();
                     fetchJobCategories();
                 }
             });
             Button exit = (Button) dialog.findViewById(R.id.dialog_cancel);
             exit.setVisibility(View.GONE);
             dialog.setCanceledOnTouchOutside(false);
             dialog.setCancelable(false);
             dialog.show();
         }
         // Each selection copies the matching id into the fragment's categoryId, which the next
         // fetchJobs call sends.
         categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
             @Override
             public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                         // The spinner position indexes categoryIds directly; this relies on the
                         // placeholder at index 0 keeping both lists aligned.
                         categoryId= (String)categoryIds.get(position);

             }

             @Override
             public void onNothingSelected(AdapterView<?> adapterView) {

             }
         });
         searchButton.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 // Search keeps the chosen categoryId, resets the page and empties the list, so
                 // fetchJobs starts from an empty list.
                 currentPage=0;
                 if (candidateList.size() != 0) {
                     candidateList.clear();
                     recyclerView.getRecycledViewPool().clear();
                     adapter.notifyDataSetChanged();
                 }

                 if (AppUtils.isNetworkAvailable(requireActivity())) {
                     fetchJobs();
                 } else {

                     final Dialog dialog = new Dialog(requireActivity());
                     dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                     dialog.setContentView(R.layout.dialog_demo);
                     TextView errorMsg = (TextView) dialog.findViewById(R.id.dialog_info);
                     TextView header = (TextView) dialog.findViewById(R.id.header);
                     header.setText(getString(R.string.internet_error));
                     errorMsg.setText(getString(R.string.internet_error_msg));
                     Button retry = (Button) dialog.findViewById(R.id.dialog_ok);
                     retry.setOnClickListener(new View.OnClickListener() {
                         @Override
                         public void onClick(View v) {
                                 dialog.dismiss();fetchJobs();
                         }
                     });
                     Button exit = (Button) dialog.findViewById(R.id.dialog_cancel);
                     exit.setVisibility(View.GONE);
                     dialog.setCanceledOnTouchOutside(false);
                     dialog.setCancelable(false);
                     dialog.show();
                 }
                 // The filter dialog closes whether or not a request was sent; when offline, only
                 // the retry dialog stays on screen.
                 dismiss();
             }
         });

         clearButton.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 // Clear removes the category filter by setting categoryId to null, then reloads
                 // exactly as search does.
                 currentPage=0;
                 categoryId=null;
                 if (candidateList.size() != 0) {
                     candidateList.clear();
                     recyclerView.getRecycledViewPool().clear();
                     adapter.notifyDataSetChanged();
                 }
                 if (AppUtils.isNetworkAvailable(requireActivity())) {
                     fetchJobs();
                 } else {

                     final Dialog dialog = new Dialog(requireActivity());
                     dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                     dialog.setContentView(R.layout.dialog_demo);
                     TextView errorMsg = (TextView) dialog.findViewById(R.id.dialog_info);
                     TextView header = (TextView) dialog.findViewById(R.id.header);
                     header.setText(getString(R.string.internet_error));
                     errorMsg.setText(getString(R.string.internet_error_msg));
                     Button retry = (Button) dialog.findViewById(R.id.dialog_ok);
                     retry.setOnClickListener(new View.OnClickListener() {
                         @Override
                         public void onClick(View v) {
                                 dialog.dismiss();fetchJobs();
                         }
                     });
                     Button exit = (Button) dialog.findViewById(R.id.dialog_cancel);
                     exit.setVisibility(View.GONE);
                     dialog.setCanceledOnTouchOutside(false);
                     dialog.setCancelable(false);
                     dialog.show();
                 }
                 dismiss();
             }
         });

     }
 }

    /**
     * Creates and shows a new filter dialog. Showing it runs FilterDialog.onCreate, which starts
     * the category request, and the window is then resized.
     */
    private void showFilterDialog(View view)
    {
        filterDialog=new FilterDialog(requireActivity());
        filterDialog.setTitle("Forgot Password");
        filterDialog.show();
        // Copies the window's current attributes so that only width and height change. This runs
        // after show(), when the dialog's window has already been set up.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = filterDialog.getWindow();
        lp.copyFrom(window.getAttributes());
//This makes the dialog take up the full width
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The static recyclerView is repointed at this inflation's list, so earlier instances'
        // views are no longer referenced through it.
        rootView = inflater.inflate(R.layout.job_listed_layout, container, false);
        requireActivity().setTitle(getString(R.string.candidate_list ));
        layoutManager = new LinearLayoutManager(requireActivity());
        recyclerView=(RecyclerView) rootView.findViewById(R.id.loadboardListView);
        noDataView=(TextView) rootView.findViewById(R.id.noCount);
        filterButton=(FloatingActionButton)rootView.findViewById(R.id.fab_filter);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        // Every pull-down gesture on this layout goes to onRefresh.
        swipeRefreshLayout.setOnRefreshListener(this);

        // post runs the runnable later on the UI thread, once the view is attached, rather than
        // inside onCreateView.
        swipeRefreshLayout.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    stopRefreshAndClear();
                                                }
                                                                    }
        );
        // The tapped view is passed along but not read; each tap builds a new dialog.
        filterButton.setOnClickListener(v -> showFilterDialog(v));

        // A non-empty list means an earlier fetch added records, and each addition assigned the
        // static adapter, so adapter is non-null here.
        if (candidateList.size() != 0) {
            candidateList.clear();
            recyclerView.getRecycledViewPool().clear();
            adapter.notifyDataSetChanged();
        }




        // First load for this view; the offline path shows the retry-only dialog instead.
        if (AppUtils.isNetworkAvailable(requireActivity())) {
            fetchJobs();
        } else {

            final Dialog dialog = new Dialog(requireActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_demo);
            TextView errorMsg = (TextView) dialog.findViewById(R.id.dialog_info);
            TextView header = (TextView) dialog.findViewById(R.id.header);
            header.setText(getString(R.string.internet_error));
            errorMsg.setText(getString(R.string.internet_error_msg));
            Button retry = (Button) dialog.findViewById(R.id.dialog_ok);
            retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    fetchJobs();

                }
            });
            Button exit = (Button) dialog.findViewById(R.id.dialog_cancel);
            exit.setVisibility(View.GONE);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.show();
        }

        return rootView;
    }

    /**
     * Sends the saved login id, last login time and current categoryId, and appends each returned
     * record to candidateList. Callers clear that list first, because this method never does.
     */
    private void fetchJobs() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(requireActivity());
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));
        // The progress dialog is shown only while the activity is not finishing, since a finishing
        // activity's window is being torn down.
        if (!requireActivity().isFinishing()) {
            progressDialog.show();
        }
        // Stops the pull-to-refresh spinner straight away; the progress dialog is the busy
        // indicator for the rest of the request.
        swipeRefreshLayout.setRefreshing(false);
        PreferenceStore pref = new PreferenceStore(requireActivity());
        String LoginId = pref.getLoginId();
        // The last login time from PreferenceStore is sent in the user-token position of the
        // request.
        String UserToken = pref.getLastLoginTime();
        RequestFactory requestFactory = new RequestFactory();
        JsonObject requestBody = requestFactory.createJobCategoryRequest(LoginId, UserToken,categoryId);
        Call<JsonObject> call = ApiClient.getApiClient().create(ApiService.class).postWithBody(ConfigForAPIURL.allJobDetails, requestBody);
        call.enqueue(new Callback<JsonObject>() {

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // The user may have left the screen while the request was in flight.
                if (!isAdded()) return;
                swipeRefreshLayout.setRefreshing(false);
                // progressDialog was assigned before the request was queued, so it is non-null in
                // both callbacks.
                if (!requireActivity().isFinishing() && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                JsonObject responseBody = response.body();
                int code = response.code();
                if (code == 200) {
                    try {
                        JSONObject jsonObject = new RequestFactory().decodeResponse(responseBody);
                        // When IsValid is false, the server's Message is shown as a toast and the
                        // list is left unchanged.
                        boolean isValid = jsonObject.getBoolean("IsValid");
                        if (isValid) {
                            // getString throws when "JobData" is missing, which ends in the catch
                            // below. The text "null" is treated the same as an empty value and
                            // shows the no-data view.
                            if((jsonObject.getString("JobData")!=null)&&(!jsonObject.getString("JobData").isEmpty())&&(!jsonObject.getString("JobData").equals("null")))
                            {
                                noDataView.setVisibility(View.GONE);
                                // Like the categories, the job data arrives as a JSON array
                                // carried inside a string.
                                JSONArray candidateArray = new JSONArray(jsonObject.getString("JobData"));
                                if (candidateArray.length() != 0) {
                                    noDataView.setVisibility(View.GONE);
                                } else {
                                    noDataView.setVisibility(View.VISIBLE);
                                }


                                // Every field is read with getString, so a single missing key
                                // throws and stops the loop; records added before it stay in the
                                // list.
                                for (int i = 0; i < candidateArray.length(); i++) {
                                    JSONObject candidateObj = candidateArray.getJSONObject(i);
                                    Complaint complaint =new Complaint();
                                    complaint.id = candidateObj.getString("Id");
                                    complaint.name = candidateObj.getString("Name");
                                    complaint.jobName = candidateObj.getString("JobName");
                                    complaint.achievement = candidateObj.getString("Achivement");
                                    complaint.path = candidateObj.getString("Path");
                                    complaint.mobileNo = candidateObj.getString("MobileNo");
                                    complaint.qualification = candidateObj.getString("Qualification");
                                    complaint.city = candidateObj.getString("City");
                                    // The record goes into the shared list, which is the same list
                                    // object the new adapter below is given.
                                    candidateList.add(complaint);

                                    //create the adapter with data

                                    adapter = new JobAdapter(getActivity(), candidateList); //passes the candidate list to the constructor

                                    //bind the adapter to Recycler view which will ultimately populate items in list
                                    recyclerView.setAdapter(adapter);
                                    recyclerView.setLayoutManager(layoutManager);

                                }
                                // The scroll target is derived from currentPage, which the filter
                                // buttons reset to 0.
                                recyclerView.scrollToPosition(currentPage - 1);
                            }
                            else{
                                // Reached when JobData is empty or the text "null"; nothing is
                                // added to the list.
                                noDataView.setVisibility(View.VISIBLE);
                            }


                        } else {
                            Toast.makeText(requireActivity(), jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        // Any exception, JSONException included, is only logged. The progress
                        // dialog has already been dismissed, so the screen keeps whatever the list
                        // held.
                        e.printStackTrace();
                    }


                } else {
                    final Dialog dialog = new Dialog(requireActivity());
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_demo);
                    TextView errorMsg = (TextView) dialog.findViewById(R.id.dialog_info);
                    TextView header = (TextView) dialog.findViewById(R.id.header);
                    String str = response.message() + " - " + response.code();
                    header.setText(str);
                    errorMsg.setText(getString(R.string.error_msg));
                    Button retry = (Button) dialog.findViewById(R.id.dialog_ok);
                    retry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Retry repeats the request with the current categoryId without
                            // clearing the list; this path appended nothing.
                            fetchJobs();
                            dialog.dismiss();

                        }
                    });
                    Button exit = (Button) dialog.findViewById(R.id.dialog_cancel);
                    exit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            requireActivity().finishAffinity();
                        }
                    });
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    dialog.show();
                }



                }
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // requireActivity, the swipe layout and getString are only touched while the
                // fragment is still attached.
                if (!isAdded()) return;
                swipeRefreshLayout.setRefreshing(false);
                if (!requireActivity().isFinishing()&&progressDialog.isShowing())
                {
                    progressDialog.dismiss();
                }
                final Dialog dialog = new Dialog(requireActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_demo);
                TextView errorMsg = (TextView) dialog.findViewById(R.id.dialog_info);
                TextView header = (TextView) dialog.findViewById(R.id.header);
                header.setText(getString(R.string.error));
                errorMsg.setText(getString(R.string.error_msg));
                Button retry = (Button) dialog.findViewById(R.id.dialog_ok);
                retry.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A network failure appends nothing, so retrying without clearing the list
                        // cannot duplicate rows.
                        fetchJobs();
                        dialog.dismiss();

                    }
                });
                Button exit = (Button) dialog.findViewById(R.id.dialog_cancel);
                exit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Exit closes the activity and its affinity group, as in the other
                        // server-error dialogs.
                        requireActivity().finishAffinity();
                    }
                });
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.show();
            }
        });
    }

    // Fills the job category spinner with the loaded category names.
    private void populateCategorySpinner() {
        // Create an instance of ArrayAdapter to connect Spinner to the data source
        ArrayAdapter adapter = new ArrayAdapter<>(
                requireActivity(),             // context
                R.layout.custom_spinner,   // layout for the spinner data items
                categoryNames          // categories to be displayed in the spinner
                );

        // Assign the adapter to the Spinner
        categorySpinner.setAdapter(adapter);
    }



    /**
     * Binds Complaint records to rows that show text fields and offer a CV download and a dial
     * action. As an inner class, it reaches the fragment's requireActivity and startActivity.
     */
    private class JobAdapter extends RecyclerView.Adapter<JobAdapter.JobViewHolder> {

        private final LayoutInflater inflater;
        /**
         * Holds the list passed to the constructor, candidateList from fetchJobs, so clearing that
         * list empties the adapter's data too.
         */
        List jobs;
        /**
         * Set by a call-button tap and consumed by dialNumber, so each tap opens the dialer once.
         */
        boolean callRequested= false;
        public JobAdapter(Context context, List jobs) {
            inflater = LayoutInflater.from(context);
            this.jobs = jobs;
        }





        @Override
        public JobViewHolder onCreateViewHolder(ViewGroup container, int viewType) {
            View view = inflater.inflate(R.layout.expandable_job_list, container, false);
            return new JobViewHolder(view);
        }

        /**
         * Each of the five text fields shows its value, or "NA" when the value is null, empty or
         * the text "null". The click listeners capture this bind's position.
         */
        @Override
        public void onBindViewHolder(final JobViewHolder holder, final int position) {
            //setting the name
            if((((Complaint)jobs.get(position)).name!=null)&&(!((Complaint)jobs.get(position)).name.isEmpty())&&(!((Complaint)jobs.get(position)).name.equals("null"))) {
                holder.nameView.setText(((Complaint) jobs.get(position)).name);
            }
            else{
                holder.nameView.setText("NA");
            }
            //setting the Qualification
            if((((Complaint)jobs.get(position)).qualification!=null)&&(!((Complaint)jobs.get(position)).qualification.isEmpty())&&(!((Complaint)jobs.get(position)).qualification.equals("null"))) {
                holder.qualificationView.setText(((Complaint) jobs.get(position)).qualification);
            }
            else{
                holder.qualificationView.setText("NA");
            }

            //setting the achievement
            if((((Complaint)jobs.get(position)).achievement!=null)&&(!((Complaint)jobs.get(position)).achievement.isEmpty())&&(!((Complaint)jobs.get(position)).achievement.equals("null"))) {
                holder.achievementView.setText(((Complaint) jobs.get(position)).achievement);
            }
            else{
                holder.achievementView.setText("NA");
            }
            //setting the category

            if((((Complaint)jobs.get(position)).jobName!=null)&&(!((Complaint)jobs.get(position)).jobName.isEmpty())&&(!((Complaint)jobs.get(position)).jobName.equals("null"))) {
                holder.jobCategoryView.setText(((Complaint) jobs.get(position)).jobName);
            }
            else{
                holder.jobCategoryView.setText("NA");
            }

            //setting the City
            if((((Complaint)jobs.get(position)).city!=null)&&(!((Complaint)jobs.get(position)).city.isEmpty())&&(!((Complaint)jobs.get(position)).city.equals("null"))) {
                holder.cityView.setText(((Complaint) jobs.get(position)).city);
            }
            else{
                holder.cityView.setText("NA");
            }

            holder.downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Keeps the path after the last "~" plus one more character. "~/docs/cv.pdf"
                    // gives "docs/cv.pdf". With no "~", lastIndexOf returns -1 and the substring
                    // starts at 1, dropping only the first character.
                    String relativePath = ((Complaint) jobs.get(position)).path.substring(((Complaint) jobs.get(position)).path.lastIndexOf("~") + 2);
                    // The download URL is ConfigForAPIURL.serverPath followed by that relative
                    // path.
                    String fileUrl= ConfigForAPIURL.serverPath + relativePath;
                    int permissionCheck;
                    // From API 33 (TIRAMISU) the check uses the media-images permission; on older
                    // versions it uses read external storage.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                        permissionCheck = androidx.core.content.ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.READ_MEDIA_IMAGES);
                    else {
                        permissionCheck = androidx.core.content.ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
                    }
                        // If the permission is missing, the request flow downloads after a grant;
                        // otherwise the file downloads straight away.
                        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {

                            requestPermissionsAndDownload(fileUrl);
                        } else {
                            AppUtils.downloadFile(requireActivity(), fileUrl, "Document");
                        }

                }
            });

            holder.callButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Arms the flag that dialNumber checks before it opens the dialer.
                    callRequested=true;
                    String mobile=((Complaint) jobs.get(position)).mobileNo;
                    dialNumber(mobile);
                }
            });
        }

        @Override
        public int getItemCount() {
            return jobs.size();
        }

        //ViewHolder Pattern
        class JobViewHolder extends RecyclerView.ViewHolder {
            /**
             * Row views looked up once per holder and reused whenever the holder is bound to
             * another record.
             */
            TextView nameView,qualificationView,jobCategoryView,achievementView,cityView;
            Button downloadButton,callButton;
            RelativeLayout cardLayout;
            public JobViewHolder(View itemView) {
                super(itemView);
                nameView = (TextView) itemView.findViewById(R.id.name);
                qualificationView=(TextView) itemView.findViewById(R.id.qualificationTxtVw);
                jobCategoryView=(TextView) itemView.findViewById(R.id.job_cat);
                achievementView=(TextView) itemView.findViewById(R.id.achievementTxtvw);
                cityView=(TextView) itemView.findViewById(R.id.cityTxtvw);
                downloadButton=(Button) itemView.findViewById(R.id.Btn_download_cv);
                callButton=(Button) itemView.findViewById(R.id.btnCallNow);
                cardLayout = (RelativeLayout)itemView.findViewById(R.id.card);
            }
        }

        /**
         * Asks for the permissions that match the SDK level and downloads only when every
         * requested permission is granted.
         */
        private void requestPermissionsAndDownload(final String fileUrl) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                Dexter.withContext(requireActivity())
                        .withPermissions(Manifest.permission.READ_MEDIA_IMAGES)
                        .withListener(new MultiplePermissionsListener() {
                            @Override
                            public void onPermissionsChecked(MultiplePermissionsReport report) {
                                // The grant and permanent-denial checks are independent, so a
                                // partial denial that is not permanent does nothing.
                                if (report.areAllPermissionsGranted()) {
                                    AppUtils.downloadFile(requireActivity(), fileUrl, "Document");
                                }

                                // After a permanent denial the system will not ask again, so the
                                // user is offered the app settings instead.
                                if (report.isAnyPermissionPermanentlyDenied()) {
                                    showPermissionDeniedDialog();
                                }
                            }
                            @Override
                            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissionRequests, PermissionToken token) {
                                // Continues without showing a rationale, so the system prompt
                                // appears directly.
                                token.continuePermissionRequest();
                            }
                        })
                        .withErrorListener(error -> onMediaPermissionError(error))
                        .onSameThread()
                        .check();
            }

            // Older devices require both READ and WRITE permissions
            else {
                // Below API 33 the request asks for both read and write external storage, and all
                // of them must be granted for the download to run.
                Dexter.withContext(requireActivity())
                        .withPermissions(
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        )
                        .withListener(new MultiplePermissionsListener() {
                            @Override
                            public void onPermissionsChecked(MultiplePermissionsReport report) {
                                if (report.areAllPermissionsGranted()) {
                                    AppUtils.downloadFile(requireActivity(), fileUrl, "Document");
                                }

                                if (report.isAnyPermissionPermanentlyDenied()) {
                                    showPermissionDeniedDialog();
                                }
                            }

                            @Override
                            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissionRequests, PermissionToken token) {
                                // As on newer devices, the request continues without a rationale.
                                token.continuePermissionRequest();
                            }
                        })
                        .withErrorListener(error -> onStoragePermissionError(error))
                        .onSameThread()
                        .check();
            }
        }
        /**
         * A Dexter error leads to the same settings dialog as a permanent denial.
         */
        private void onMediaPermissionError(DexterError error) {
            showPermissionDeniedDialog();
        }

        /**
         * Same handling as onMediaPermissionError, used by the pre-API-33 request.
         */
        private void onStoragePermissionError(DexterError error) {
            showPermissionDeniedDialog();
        }
        /**
         * Offers a settings button, which opens this app's details page, and a cancel button,
         * which only closes the dialog.
         */
        private void showPermissionDeniedDialog() {
            AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
            builder.setTitle(getString(R.string.need_permissions));
            builder.setMessage(getString(R.string.this_app_needs_to_permission));
            builder.setPositiveButton(getString(R.string.go_to_settings), (dialog, which) -> onSettingsClicked(dialog, which));
            builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> onCancelClicked(dialog, which));
            builder.show();
        }

        /**
         * Cancels the dialog before leaving for the settings screen.
         */
        private void onSettingsClicked(DialogInterface dialog, int which) {
            dialog.cancel();
            openAppSettings();
        }

        private static void onCancelClicked(DialogInterface dialog, int which) {
            dialog.cancel();
        }

        /**
         * The "package" URI built from this app's package name opens its own details page, where
         * permissions can be granted by hand.
         */
        private void openAppSettings() {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", requireActivity().getPackageName(), null);
            intent.setData(uri);
            startActivity(intent);
        }

        /**
         * ACTION_DIAL opens the dialer with the number filled in and places no call itself. The
         * fixed "+91" text is put before the stored mobile number, and the flag is reset so the
         * next dial needs a new tap.
         */
        private void dialNumber(String mobile) {
            if(callRequested) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:+91" + mobile));
                startActivity(intent);
                callRequested = false;
            }
        }
    }

    /**
     * Runs from the runnable posted in onCreateView: it stops the refresh indicator and empties
     * the shared candidate list.
     */
    private void stopRefreshAndClear() {
        swipeRefreshLayout.setRefreshing(false);
        candidateList.clear();
    }




}
