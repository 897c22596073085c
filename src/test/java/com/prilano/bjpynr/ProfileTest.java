/*
 * Robolectric tests of the member profile screen in NavigationDrawer, run against the in-process
 * Backend. A member is registered and logged in through AppHost helpers, and the profile is opened
 * from the drawer menu or the header name. Each field's text, the banner colour and the avatar are
 * then checked. Fields stored empty are expected as "Not Available", and coded fields such as
 * marital status and gender as words. Backend.profile passes those codes through unchanged, so the
 * decoding checked here is the app's own. Banner colours follow the role and verification kept in
 * PreferenceStore, which the second test changes between openings.
 */
package com.prilano.bjpynr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import app.complaint.PreferenceStore;
import app.network.ApiClient;
import app.network.ApiService;
import app.network.RequestFactory;
import standin.Backend;

public class ProfileTest extends AppHost {

    @Test
    public void drawerProfileShowsWhatTheMemberRegistered() throws Exception {
        String mobile = newMobileNo();
        // registerMember's result goes where the second test passes Backend.lastPassword, the
        // password issued at registration.
        NavigationDrawer drawer = startAsMember(mobile, registerMember(mobile, "Asha", "0", null));
        waitFor(() -> true);
        Menu menu = ((NavigationView) drawer.findViewById(R.id.nav_view)).getMenu();
        // Visibility is asserted first because performIdentifierAction would run the item's action
        // even if a user could not see the item.
        assertTrue(menu.findItem(R.id.nav_profile).isVisible());
        menu.performIdentifierAction(R.id.nav_profile, 0);
        // The full name is the sign that the backend's profile answer has been applied; the
        // registered last name is Tester.
        waitFor(() -> text(drawer, R.id.profileFullName).equals("Asha Tester"));

        String[][] shown = {
                {"profileMobileNo", mobile}, {"firstName", "Asha"}, {"lastName", "Tester"}, {"mobileNo", mobile},
                {"emailId", "asha@example.com"}, {"panNo", "ABCDE1234F"}, {"address1", "12 Main Road"},
                {"address2", "Near Station"}, {"country", "India"}, {"state", "North State"},
                {"district", "Hill District"}, {"city", "Hill Town"}, {"area", "Market Area"},
                {"company_name", "Acme"}, {"company_type", "Proprietorship"}, {"father_name", "Father"},
                {"mother_name", "Mother"}, {"marital_status", "UnMarried"}, {"current_status", "Employed"},
                {"gender", "Male"}, {"nationality", "Indian"}, {"date_of_birth", "05 Mar 1990"},
                {"qualification", "B.Com"}, {"achievement", "Prize"}, {"voter_id_no", "VOT123"},
                {"ward_no", "7"}, {"aadhar_number", "123412341234"},
                // registered empty
                {"son_name", "Not Available"}, {"daughter_name", "Not Available"}, {"website_url", "Not Available"},
                {"landline_number", "Not Available"}, {"service_tax_no", "Not Available"},
                {"alternate_contact_person", "Not Available"}, {"pincode", "Not Available"}};
        // Each row holds a view id name and its expected text. The name is resolved with
        // getIdentifier at run time so the table can use plain strings, and it is also the
        // assertion message, naming the field that differs.
        for (String[] each : shown)
            assertEquals(each[0], each[1], text(drawer, drawer.getResources().getIdentifier(each[0], "id", drawer.getPackageName())));
        // role 2, verified (the backend verified the number by SMS): blue banner
        assertEquals(Color.parseColor("#3498db"), banner(drawer));
        // no image stored: Glide loads the server's default image
        ImageView avatar = drawer.findViewById(R.id.profileImageView);
        // Login answers Image as empty, so the wait ends only once a bitmap has been set, decoded
        // from the grey PNG the backend serves for GET defaultImage.
        waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void headerNameOpensProfileWithCodedValuesAndBannerByRoleAndVerification() throws Exception {
        String mobile = newMobileNo();
        // married, business man, female, not Indian, no date of birth, a landline
        JsonObject request = new RequestFactory().createRegistrationRequest("Bina", "", mobile, "", "4 Lake Road", "",
                "2211", "", "0", "ST-9", "", "www.bina.in", "0755", "123456", "", "", 0, "Ravi", "", 3, "", "0", "",
                1, "", 1, "", "", "", "9876543210");
        // This registers through ApiService directly rather than the form, so values the form
        // would not send can be stored. The answer is not checked: a refused registration issues
        // no password, and lastPassword then returns null.
        ApiClient.getApiClient().create(ApiService.class).postWithBody(ConfigForAPIURL.userRegistrationInBJPYNR, request).execute();
        NavigationDrawer drawer = startAsMember(mobile, Backend.lastPassword(mobile));
        View header = ((NavigationView) drawer.findViewById(R.id.nav_view)).getHeaderView(0);
        // Tapping the header name is a second route to the profile, besides the menu item the
        // first test uses.
        header.findViewById(R.id.name).performClick();
        waitFor(() -> text(drawer, R.id.firstName).equals("Bina"));
        assertEquals("Not Available", text(drawer, R.id.lastName));
        assertEquals("Married", text(drawer, R.id.marital_status));
        assertEquals("BusinessMan", text(drawer, R.id.current_status));
        assertEquals("Female", text(drawer, R.id.gender));
        assertEquals("NA", text(drawer, R.id.nationality));
        assertEquals("Not Available", text(drawer, R.id.date_of_birth));
        assertEquals("Not Available", text(drawer, R.id.emailId));
        assertEquals("Not Available", text(drawer, R.id.company_type));
        // Backend.profile resolves the registered AreaId to its name through the state, district,
        // city and area tree in backend-data.json.
        assertEquals("Garden Area", text(drawer, R.id.area));
        assertEquals("Ravi", text(drawer, R.id.son_name));
        // Backend.profile joins the STD code and the number with a hyphen only when both are set,
        // so 0755 and 123456 arrive as 0755-123456.
        assertEquals("0755-123456", text(drawer, R.id.landline_number));
        assertEquals("www.bina.in", text(drawer, R.id.website_url));
        assertEquals("ST-9", text(drawer, R.id.service_tax_no));
        // Backend.profile sends the alternate mobile number under PartyId, and the screen must
        // show it as the alternate contact.
        assertEquals("9876543210", text(drawer, R.id.alternate_contact_person));

        // the banner follows the stored role and verification
        PreferenceStore preferenceStore = new PreferenceStore(RuntimeEnvironment.getApplication());
        // The store is opened on the application context. The next tap reopens the profile, which
        // must read the changed value for the banner to change, with no new login.
        preferenceStore.setIsVerified(false);
        header.findViewById(R.id.name).performClick();
        waitFor(() -> banner(drawer) == Color.parseColor("#ff766c"));
        preferenceStore.setIsVerified(true);
        // Verified with role 6 gives a different colour from role 2, so the colour depends on the
        // role as well as on verification.
        preferenceStore.setRollId(6);
        header.findViewById(R.id.name).performClick();
        waitFor(() -> banner(drawer) == Color.parseColor("#9E906E"));
    }

    @Test
    public void answerAfterTheProfileIsGoneIsDropped() throws Exception {
        String mobile = newMobileNo();
        NavigationDrawer drawer = startAsMember(mobile, registerMember(mobile, "Usha", "0", null));
        waitFor(() -> true);
        ((NavigationView) drawer.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_profile, 0);
        shadowOf(Looper.getMainLooper()).idle(); // the profile shows and asks the backend
        // There is no assertion in this method. What it checks lies in recreateBeforeTheAnswer,
        // called after the looper is idle so the profile screen has been shown first.
        recreateBeforeTheAnswer(drawer);
    }

    private static String text(NavigationDrawer drawer, int id) {
        // An unknown id, or a view that is not a TextView, fails with "no view" and the id rather
        // than with a NullPointerException or ClassCastException.
        View view = drawer.findViewById(id);
        assertTrue("no view " + id, view instanceof TextView);
        return ((TextView) view).getText().toString();
    }

    private static int banner(NavigationDrawer drawer) {
        // The cast requires a plain colour background; any other drawable throws
        // ClassCastException here.
        return ((ColorDrawable) drawer.findViewById(R.id.unverifiedLayout).getBackground()).getColor();
    }
}
