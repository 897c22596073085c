/*
 * Screen where the user changes their password. Submit runs validateAndSubmit, which checks the
 * three fields locally, including matching the current entry against the password held in
 * PreferenceStore. If every check passes and the network is up, submitChangePassword posts a
 * request built by RequestFactory to ConfigForAPIURL.changePassword through Retrofit. On a
 * successful reply the callback stores the new password and clears the fields. Request failures
 * and non-200 codes show a dialog whose retry calls submitChangePassword again and whose cancel
 * ends the task.
 */
package com.prilano.bjpynr;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.Objects;

import app.complaint.PreferenceStore;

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

public class ChangePassword extends Activity {
    Button submitButton;
    MaterialEditText currentPasswordField, newPasswordField, confirmPasswordField;
    ImageButton imageButton;
    ProgressDialog progressDialog;

    static {
        // Loads native-lib once, when the class is initialized and before onCreate runs.
        System.loadLibrary("native-lib");
    }

    private void validateAndSubmit(){
        // flag[0] becomes true when any single check fails, and then nothing is sent.
        final boolean[] flag = {false};
        // Each failing check overwrites this. Because the blocks run confirm, new, then current,
        // focus lands on the topmost failing field.
        View focusView = null;
        // Clears errors left from an earlier attempt before the checks run again.
        currentPasswordField.setError(null);
        newPasswordField.setError(null);
        confirmPasswordField.setError(null);



        // Read on every submit, so after a successful change it holds the new password.
        String existingPassword = new PreferenceStore(this).getPassword();

        //check confirm new password is null
        if (TextUtils.isEmpty(Objects.requireNonNull(confirmPasswordField.getText()).toString().trim())){
            confirmPasswordField.setError(getString(R.string.confirm_new_password_error));
            focusView = confirmPasswordField;
            flag[0] = true;
        }
        else if (confirmPasswordField.getText().toString().length() < 6){
            confirmPasswordField.setError(getString(R.string.password_length));
            focusView = confirmPasswordField;
            flag[0] = true;
        }
        else if (!Objects.requireNonNull(newPasswordField.getText()).toString().trim()
                .equals(confirmPasswordField.getText().toString())) {
            confirmPasswordField.setError(getString(R.string.match_confirm_new_password_error));
            focusView = confirmPasswordField;
            flag[0] = true;
        }

        //check new password is null
        if (TextUtils.isEmpty(Objects.requireNonNull(newPasswordField.getText()).toString().trim())){
            newPasswordField.setError(getString(R.string.provide_new_password_error));
            focusView = newPasswordField;
            flag[0] = true;
        }
        else if (newPasswordField.getText().toString().length() < 6){
            newPasswordField.setError(getString(R.string.password_length));
            focusView = newPasswordField;
            flag[0] = true;
        }
        else if (Objects.requireNonNull(currentPasswordField.getText()).toString().trim()
                .equalsIgnoreCase(newPasswordField.getText().toString())) {
            newPasswordField.setError(getString(R.string.same_old_new_password_error));
            focusView = newPasswordField;
            flag[0] = true;
        }


        // check the old password against the stored one
        if (TextUtils.isEmpty(Objects.requireNonNull(currentPasswordField.getText()).toString().trim())) {
            currentPasswordField.setError(getString(R.string.provide_old_password_error));
            focusView = currentPasswordField;
            flag[0] = true;
        }
        else if (!currentPasswordField.getText().toString()
                .equals(existingPassword)) {
            currentPasswordField.setError(getString(R.string.old_password_error));
            newPasswordField.setText("");
            confirmPasswordField.setText("");
            focusView = currentPasswordField;
            flag[0] = true;
        }

        if (flag[0]) {
            focusView.requestFocus();
        }
        else{
            // The network is checked only here. The retry button below calls submitChangePassword
            // directly, without validating again or checking the network again.
            boolean isNetConnected = AppUtils.isNetworkAvailable(ChangePassword.this);
            if(isNetConnected) {
                submitChangePassword();
            } else {
                // The cancel button is hidden and the dialog cannot be dismissed, so retry is the
                // only way out.
                final Dialog dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_demo);
                TextView dialogInfo = dialog.findViewById(R.id.dialog_info);

                TextView header = dialog.findViewById(R.id.header);
                String interNetHeader = getString(R.string.internet_error);
                header.setText(interNetHeader);

                String interNet = getString(R.string.internet_error_msg);
                dialogInfo.setText(interNet);

                Button buttonRetry = dialog.findViewById(R.id.dialog_ok);
                buttonRetry.setOnClickListener(v -> retryChangePassword(dialog, v));
                Button buttonCancel = dialog.findViewById(R.id.dialog_cancel);
                buttonCancel.setVisibility(View.GONE);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.show();
            }
        }
    }

    private void retryChangePassword(Dialog dialog, View v) {
        dialog.dismiss();
        submitChangePassword();
    }

    private void submitChangePassword(){
        // Created once and reused on retries, so repeated submits show the same progress dialog.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(ChangePassword.this);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));
        // Skips showing the dialog while the activity is finishing.
        if (!isFinishing()) {
            progressDialog.show();
        }

        // The callback also uses this instance to save the new password on success.
        PreferenceStore preferenceStore = new PreferenceStore(ChangePassword.this);
        String loginId = preferenceStore.getLoginId();
        String lastLoginDateTime = preferenceStore.getLastLoginTime();
        String oldPassword = Objects.requireNonNull(currentPasswordField.getText()).toString()
                .trim();
        String newPassword = Objects.requireNonNull(newPasswordField.getText()).toString()
                .trim();

        RequestFactory requestFactory = new RequestFactory();
        JsonObject requestBody = requestFactory.createPasswordChangeRequest(loginId, lastLoginDateTime, oldPassword, newPassword );

        ApiService apiService = ApiClient.getApiClient().create(ApiService.class);
        // enqueue runs the request asynchronously, and Retrofit on Android delivers the callbacks
        // on the main thread, where the views below are updated.
        Call<JsonObject> call = apiService.postWithBody(ConfigForAPIURL.changePassword,requestBody);

        call.enqueue(new Callback<JsonObject>() {

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Network or conversion failure. The same retry/cancel dialog pattern is used as
                // for non-200 codes.
                if (!isFinishing() && progressDialog.isShowing()) progressDialog.dismiss();
                final Dialog dialog = new Dialog(ChangePassword.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_demo);
                TextView dialogInfo = dialog.findViewById(R.id.dialog_info);
                String error = ChangePassword.this.getString(R.string.error);
                TextView header = dialog.findViewById(R.id.header);
                header.setText(error);
                String errorMsg = ChangePassword.this.getString(R.string.error_msg);
                dialogInfo.setText(errorMsg);

                Button buttonRetry = dialog.findViewById(R.id.dialog_ok);
                buttonRetry.setOnClickListener(v -> retryAfterFailure(dialog, v));
                Button buttonCancel = dialog.findViewById(R.id.dialog_cancel);
                // finishAffinity closes this activity and the ones below it in the same task.
                buttonCancel.setOnClickListener(v -> exitAfterFailure(v));
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.show();
            }

            private void exitAfterFailure(View v) {
                ChangePassword.this.finishAffinity();
            }

            // Starts the new request before dismissing, so the progress dialog appears while this
            // one closes.
            private void retryAfterFailure(Dialog dialog, View v) {
                ChangePassword.this.submitChangePassword();
                dialog.dismiss();
            }

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (!isFinishing() && progressDialog.isShowing()) progressDialog.dismiss();
                JsonObject apiResponseBody = response.body();
                // Retrofit gives a body only for successful codes. It is read here but used only
                // in the 200 branch.
                int responseCode = response.code();

                // Code 200 is decoded and judged by three nested flags, IsValid, then
                // IsAuthorisedUser, then IsSuccess. Each outcome shows the server's Message.
                if (responseCode == 200) {
                    JSONObject jsonObject;
                    try {
                        RequestFactory requestFactory = new RequestFactory();
                        jsonObject = requestFactory.decodeResponse(apiResponseBody);

                        // getBoolean throws JSONException when a key is missing. That is caught
                        // below and only printed, so the user sees no message.
                        boolean isValid = jsonObject.getBoolean("IsValid"); /*returns True/False*/
                        if(isValid) { //if valid then check is authorised user
                            boolean isAuthorised = jsonObject.getBoolean("IsAuthorisedUser"); /*returns True/False*/
                            if(isAuthorised) {
                                boolean isSuccess = jsonObject.getBoolean("IsSuccess"); /*returns True/False*/
                                if(isSuccess) { //if password change success
                                    // Saving the new password keeps the local check in
                                    // validateAndSubmit matching the server after the change.
                                    preferenceStore.setPassword(newPassword);
                                    currentPasswordField.setText("");
                                    newPasswordField.setText("");
                                    confirmPasswordField.setText("");

                                    Toast.makeText(ChangePassword.this,
                                            jsonObject.getString("Message"),
                                            Toast.LENGTH_LONG).show();
                                } else {//Failed
                                    Toast.makeText(ChangePassword.this,
                                            jsonObject.getString("Message"),
                                            Toast.LENGTH_LONG).show();
                                }
                            } else { //it's not an authorised user
                                // An unauthorised user is sent back to the splash screen, and this
                                // task is then closed.
                                AppUtils.restartToSplash(ChangePassword.this);
                                Toast.makeText(ChangePassword.this,
                                        jsonObject.getString("Message"),
                                        Toast.LENGTH_LONG).show();
                                ChangePassword.this.finishAffinity();
                            }
                        } else {//Invalid and show Message for alert
                            Toast.makeText(ChangePassword.this,
                                    jsonObject.getString("Message"),
                                    Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else { //API is unsuccessful... show a dialog here
                    // For any other code the header shows the HTTP message and code, for example
                    // "Not Found - 404".
                    final Dialog dialog = new Dialog(ChangePassword.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_demo);
                    TextView dialogInfo = dialog.findViewById(R.id.dialog_info);

                    TextView header = dialog.findViewById(R.id.header);
                    String headerText = response.message() + " - " + response.code();
                    header.setText(headerText);

                    String errorMsg = ChangePassword.this.getString(R.string.error_msg);
                    dialogInfo.setText(errorMsg);

                    Button buttonRetry = dialog.findViewById(R.id.dialog_ok);
                    buttonRetry.setOnClickListener(v -> retryAfterError(dialog, v));
                    Button buttonCancel = dialog.findViewById(R.id.dialog_cancel);
                    buttonCancel.setOnClickListener(v -> exitAfterError(v));
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    dialog.show();
                }

            }

            private void exitAfterError(View v) {
                ChangePassword.this.finishAffinity();
            }

            private void retryAfterError(Dialog dialog, View v) {
                ChangePassword.this.submitChangePassword();
                dialog.dismiss();
            }
        });

    }
    private void onBackClicked(View v){
        // CLEAR_TOP brings an existing NavigationDrawer to the front and finishes any activities
        // above it. This screen then finishes itself.
        Intent intent = new Intent(ChangePassword.this, NavigationDrawer.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
    private void onSubmitClicked(View v){
        validateAndSubmit();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_password);

        // All views must exist in change_password, because the listeners and validateAndSubmit use
        // these fields without null checks.
        currentPasswordField = findViewById(R.id.currentPassword);
        newPasswordField = findViewById(R.id.newPassword);
        confirmPasswordField = findViewById(R.id.confirmPassword);
        submitButton = findViewById(R.id.btnSubmit);
        imageButton = findViewById(R.id.btnImage);
        imageButton.setOnClickListener(v -> onBackClicked(v));
        submitButton.setOnClickListener(v -> onSubmitClicked(v));
    }

}
