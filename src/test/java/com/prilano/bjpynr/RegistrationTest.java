/*
 * Robolectric tests of the registration form, driven from the login screen as a user would drive
 * it. Typing an unknown mobile number opens Registration, whose spinners load their lists from the
 * in-process Backend. The first test fills every section, picks a date of birth and a CV, and
 * submits. It then logs in with the issued password and reads the profile and the job list
 * straight from the backend, checking what was saved down to the CV's bytes. The second test
 * leaves fields empty or malformed and checks each error message and that nothing was sent.
 */
package com.prilano.bjpynr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Calendar;

import app.complaint.PreferenceStore;
import app.network.ApiClient;
import app.network.ApiService;
import app.network.RequestFactory;
import standin.Backend;

public class RegistrationTest extends AppHost {

    /** Types a new number on the login screen: Registration opens, and its lists load. */
    static Registration openRegistration(LoginActivity login, String mobileNo) {
        ((EditText) login.findViewById(R.id.mobileNo)).setText(mobileNo);
        // No button is pressed: setting the text alone must make the login screen start an
        // activity, and that activity must be Registration.
        Intent next = nextStartedActivity();
        assertEquals(Registration.class.getName(), next.getComponent().getClassName());
        Registration form = (Registration) launch(next);
        // This waits for the three lists the form loads on opening, answered by the backend's
        // states, companyTypes and jobSearchingFor endpoints; a count of 0 means the answer has
        // not been applied yet.
        waitFor(() -> spinner(form, R.id.stateSpinner).getCount() > 0 && spinner(form, R.id.company_type_spinner).getCount() > 0
                && spinner(form, R.id.jobSearchingFor_spinner).getCount() > 0);
        return form;
    }

    static Spinner spinner(Activity activity, int id) {
        return activity.findViewById(id);
    }

    /**
     * Chooses a row; with a next spinner, waits for the list the choice loads into it. The row is set as
     * a tap does on a device: the spinner lays it out and announces it once, from the looper.
     * (Robolectric's setSelection(position) also calls the listener at once, so each choice was announced
     * twice, the app loaded the next list twice, and the late second answer undid later choices.)
     */
    static void choose(Activity activity, int id, int position, int next) {
        // Settling first lets any selection still pending from an earlier choice be announced
        // before this one.
        settle();
        // The two-argument form is used for the reason given above; its single announcement
        // arrives while the looper runs in the wait and settle below.
        spinner(activity, id).setSelection(position, false);
        // next is 0 when no list depends on this spinner, as for area, job and status. Otherwise
        // it waits until the dependent spinner has rows; for example, choosing state 2 waits for
        // districtSpinner.
        waitFor(() -> next == 0 || spinner(activity, next).getCount() > 0);
        // Settling again means the caller's next step starts only after any announcement the newly
        // loaded list triggers.
        settle();
    }

    /** Lets a few frames pass, as between a user's taps: spinners announce their selections on them. */
    static void settle() {
        // idleFor moves the main looper's clock on by 300 ms and runs every task due in that time,
        // delayed ones included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String error(Activity activity, int id) {
        CharSequence error = ((EditText) activity.findViewById(id)).getError();
        // Returns null when the field shows no error, so an absent error stays distinct from an
        // empty message.
        return error == null ? null : error.toString();
    }

    static JSONObject ask(String url, JsonObject request) throws Exception {
        // Sends the request straight to the backend through the app's own ApiService and decodes
        // the reply with RequestFactory. The test can then see what the server saved without going
        // through a screen.
        return new RequestFactory().decodeResponse(ApiClient.getApiClient().create(ApiService.class).postWithBody(url, request).execute().body());
    }

    @Test
    public void newMemberRegistersWithACvAndLogsInWithTheIssuedPassword() throws Exception {
        String mobileNo = newMobileNo();
        LoginActivity login = LoginTest.openLogin();
        Registration form = openRegistration(login, mobileNo);
        assertEquals(mobileNo, ((EditText) form.findViewById(R.id.mobileNumber)).getText().toString());
        // The counts and names checked here come from backend-data.json, through the backend's
        // list endpoints.
        assertEquals(3, spinner(form, R.id.stateSpinner).getCount());
        assertEquals("Proprietorship", spinner(form, R.id.company_type_spinner).getItemAtPosition(1));
        assertEquals("Teacher", spinner(form, R.id.jobSearchingFor_spinner).getItemAtPosition(2));

        // Each place choice loads the next level: state 2 fills districts, district 1 fills cities
        // and city 1 fills areas. Area position 2 is the one the profile later returns as Beach
        // Area.
        choose(form, R.id.stateSpinner, 2, R.id.districtSpinner);
        assertEquals("Coast District", spinner(form, R.id.districtSpinner).getItemAtPosition(1));
        choose(form, R.id.districtSpinner, 1, R.id.citySpinner);
        assertEquals(3, spinner(form, R.id.citySpinner).getCount());
        choose(form, R.id.citySpinner, 1, R.id.areaSpinner);
        choose(form, R.id.areaSpinner, 2, 0);
        choose(form, R.id.jobSearchingFor_spinner, 2, 0);
        choose(form, R.id.marital_status_spinner, 2, 0);
        choose(form, R.id.current_status_spinner, 1, 0);
        // The digit is typed on purpose: the first submit below must refuse this name.
        type(form, R.id.firstName, "Meera2");
        type(form, R.id.lastName, "Joshi");
        type(form, R.id.addressLine1, "4 Lake Road");
        type(form, R.id.addressLine2, "Behind the Post Office");

        // The date field reacts to a touch-up event rather than a click, so a bare ACTION_UP at
        // 0,0 is dispatched to open the picker.
        form.findViewById(R.id.dateOfBirth).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar adult = Calendar.getInstance();
        adult.add(Calendar.YEAR, -18);
        // The latest date allowed is 18 years before now; the 60000 ms tolerance covers the time
        // between the app setting it and this Calendar being built.
        assertEquals(adult.getTimeInMillis(), picker.getDatePicker().getMaxDate(), 60000);
        picker.updateDate(1990, Calendar.MARCH, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The date is shown as day/month/year without padding. Calendar.MARCH is 2, so the month
        // shown as 3 means the app adds one.
        waitFor(() -> ((EditText) form.findViewById(R.id.dateOfBirth)).getText().toString().equals("5/3/1990"));

        // a document that cannot be read (gone from the phone since) is not taken
        form.findViewById(R.id.select_cv).performClick();
        // The chooser intent is kept so receiveResult can answer it.
        Intent gone = shadowOf(form).getNextStartedActivityForResult().intent;
        // This also removes the same start from the application's started list, for the reason
        // noted at the second pick below.
        nextStartedActivity();
        // new File(getFilesDir(), "old-cv.pdf") was never written, so the form cannot open it and
        // must leave the file name empty.
        shadowOf(form).receiveResult(gone, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(form.getFilesDir(), "old-cv.pdf"))));
        assertEquals("", ((TextView) form.findViewById(R.id.showPhotoIdProof)).getText().toString());

        // The bytes begin with %PDF, so Backend.register stores the CV as ~/Uploads/CV/CV_
        // followed by the member id and .pdf.
        byte[] cv = "%PDF-1.4 Meera Joshi, teacher".getBytes(StandardCharsets.UTF_8);
        Uri picked = Uri.parse("content://com.example.documents/document/meera-cv.pdf");
        // This makes the content resolver return these bytes for that URI, as a documents provider
        // would.
        shadowOf(form.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(cv));
        form.findViewById(R.id.select_cv).performClick();
        Intent chooser = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, nextStartedActivity().getAction()); // off the started list too, or logIn may take it
        // The chooser must wrap a GET_CONTENT request, the intent through which a user picks a
        // document.
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        shadowOf(form).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        // The label shows the URI's last path segment.
        assertEquals("meera-cv.pdf", ((TextView) form.findViewById(R.id.showPhotoIdProof)).getText().toString());

        ((CheckBox) form.findViewById(R.id.CcheckBox)).setChecked(true);
        form.findViewById(R.id.createAccount).performClick(); // the digit in the name is refused
        // Submitting with "Meera2" stops at the first name and the form stays open, so the second
        // submit below is the one that is sent.
        assertEquals(form.getString(R.string.first_name_alphabet), error(form, R.id.firstName));
        type(form, R.id.firstName, "Meera");
        form.findViewById(R.id.createAccount).performClick();
        // The form finishes only after a successful answer; the toast text begins as the backend's
        // success message does.
        waitFor(form::isFinishing);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Registration successful"));

        // Pressing login with the number still typed must bring up the password field before logIn
        // can fill it.
        login.findViewById(R.id.btnLogin).performClick(); // back on the login screen with the number typed
        waitFor(() -> login.findViewById(R.id.password).getVisibility() == View.VISIBLE);
        // Backend.lastPassword reads the password issued at registration from the system property
        // the backend set.
        NavigationDrawer drawer = LoginTest.logIn(login, Backend.lastPassword(mobileNo));
        // The backend builds the full name from the first and last names joined by a space, then
        // trimmed.
        assertEquals("Meera Joshi", LoginTest.header(drawer, R.id.name).getText().toString());

        PreferenceStore session = new PreferenceStore(drawer);
        // The profile is read from the backend with the session the login stored, so this checks
        // what was saved rather than what a screen shows.
        JSONObject profile = ask(ConfigForAPIURL.userProfile, new RequestFactory().createProfileRequest(session.getLoginId(), session.getLastLoginTime()));
        assertEquals("4 Lake Road", profile.getString("AddressLine1"));
        assertEquals("Behind the Post Office", profile.getString("AddressLine2"));
        assertEquals("Beach Area", profile.getString("Area"));
        // Backend.profile expects the stored DOB as three whitespace-separated numbers, in the
        // order month, day, year. Sent as "3 5 1990", it gives 1990-03-05T00:00:00. Any other
        // shape comes back as an empty string and fails here.
        assertEquals("1990-03-05T00:00:00", profile.getString("DOB"));
        // allJobDetails with category "2" lists only members registered with that job category id
        // who also have a CV; "" or "0" would list them all.
        JSONArray candidates = new JSONArray(ask(ConfigForAPIURL.allJobDetails,
                new RequestFactory().createJobCategoryRequest(session.getLoginId(), session.getLastLoginTime(), "2")).getString("JobData"));
        String path = null; // the CV the stand-in stored for this member
        // If this member is not listed, path stays null, the substring below throws, and the test
        // fails.
        for (int i = 0; i < candidates.length(); i++)
            if (candidates.getJSONObject(i).getString("MobileNo").equals(mobileNo)) path = candidates.getJSONObject(i).getString("Path");
        // Everything up to and including "~/" is cut from the stored path, so
        // ~/Uploads/CV/CV_5.pdf becomes Uploads/CV/CV_5.pdf. The backend serves that path by GET
        // under serverPath.
        try (InputStream in = new URL(ConfigForAPIURL.serverPath + path.substring(path.lastIndexOf("~") + 2)).openStream()) {
            // The downloaded bytes must equal the picked file byte for byte.
            assertArrayEquals(cv, in.readAllBytes());
        }
    }

    @Test
    public void incompleteFormShowsEachErrorAndSendsNothing() {
        LoginActivity login = LoginTest.openLogin();
        Registration form = openRegistration(login, newMobileNo());
        Registration.dateOfBirth = null; // as in a new process: no date picked yet
        // Each value below is meant to fail its own check; for example, an STD code with no
        // landline number must give provide_landline_number. The expected messages are checked
        // after the submit.
        type(form, R.id.webSiteURL, "my site");
        type(form, R.id.stdCode, "01234");
        type(form, R.id.alternateMobileNo, "12345");
        type(form, R.id.emailId, "meera@example");
        type(form, R.id.aadharNumber, "1234 5678");
        // PAN is checked when focus leaves the field, so the field gets focus before typing and
        // loses it after.
        form.findViewById(R.id.panNumber).requestFocus();
        // ABCDE12345 ends in a digit, where a PAN has five letters, four digits and one letter, as
        // ABCDE1234F in ProfileTest does.
        type(form, R.id.panNumber, "ABCDE12345");
        form.findViewById(R.id.firstName).requestFocus(); // leaving PAN checks it
        assertEquals(form.getString(R.string.invalid_pan_no), error(form, R.id.panNumber));

        // One submit must report every problem at once, not just the first; all the errors below
        // come from this single click.
        form.findViewById(R.id.createAccount).performClick();
        // The terms, state, marital status and date of birth errors are read from separate
        // TextViews, since those inputs are not EditTexts with setError.
        assertEquals(form.getString(R.string.agree_to_condition), ((TextView) form.findViewById(R.id.cCheckBoxError)).getText().toString());
        assertEquals(form.getString(R.string.invalid_url), error(form, R.id.webSiteURL));
        assertEquals(form.getString(R.string.provide_landline_number), error(form, R.id.landlineNumber));
        assertEquals(form.getString(R.string.enter_only_number), error(form, R.id.alternateMobileNo));
        assertEquals(form.getString(R.string.invalid_email), error(form, R.id.emailId));
        assertEquals(form.getString(R.string.provide_full_aadhaar_number), error(form, R.id.aadharNumber));
        assertEquals(form.getString(R.string.provide_first_name), error(form, R.id.firstName));
        assertEquals(form.getString(R.string.provide_address), error(form, R.id.addressLine1));
        assertEquals(form.getString(R.string.please_select_state), ((TextView) form.findViewById(R.id.stateError)).getText().toString());
        assertEquals(form.getString(R.string.please_select_marital_status), ((TextView) form.findViewById(R.id.maritalStatusErrorTxvw)).getText().toString());
        assertEquals(form.getString(R.string.please_enter_date_of_birth), ((TextView) form.findViewById(R.id.dateOfBirthError)).getText().toString());

        // With the STD code cleared and a 3-digit landline, the landline error changes from the
        // missing-number message to the format message.
        type(form, R.id.stdCode, "");
        type(form, R.id.landlineNumber, "123");
        form.findViewById(R.id.createAccount).performClick();
        assertEquals(form.getString(R.string.landline_number_regex), error(form, R.id.landlineNumber));
        // Pending work runs before the checks that nothing was sent: unlike the success path, the
        // form did not finish and no toast appeared.
        waitFor(() -> true);
        assertFalse(form.isFinishing());
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
