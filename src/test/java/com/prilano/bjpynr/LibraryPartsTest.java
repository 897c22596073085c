/*
 * Runs library code kept inside the project through its public calls, with each test building only
 * the objects it needs. One test uses the Play Services auth storage. Others use a real
 * CoordinatorLayout, a TypedArray from an attribute set, a Parcel round trip, and a drawer
 * launched under Robolectric. Nothing is shared between tests except the Robolectric application.
 */
package com.prilano.bjpynr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Application;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.view.ContextThemeWrapper;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.Storage;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.internal.ParcelableSparseArray;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import app.compat.SuppressionStrategy;
import app.expand.ExpandableWidgetHelper;
import app.res.ResourceIds;
import app.resources.TypedArrayResolver;
import app.services.ServiceRegistry;
import app.signin.SignInAccountCache;
import app.text.TextSeparators;

/** The library classes kept in the project, through their public calls. */
public class LibraryPartsTest extends AppHost {

    /**
     * The Robolectric application used as the context for every object built here.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void signInAccountCacheReadsTheAccountPlayServicesAuthStored() {
        // The cache starts empty. After Storage saves an account, this same instance returns it,
        // so the cache does not keep what it saw first.
        SignInAccountCache cache = SignInAccountCache.getInstance(app);
        assertNull(cache.getSignInAccount());
        // The account is built from a plain Android account of the Google type and saved with the
        // default sign-in options.
        GoogleSignInAccount account = GoogleSignInAccount.fromAccount(new Account("asha@example.com", "com.google"));
        Storage.getInstance(app).saveDefaultGoogleSignInAccount(account, GoogleSignInOptions.DEFAULT_SIGN_IN);
        assertEquals("asha@example.com", cache.getSignInAccount().getEmail());
    }

    @Test
    public void expandableWidgetHelperSavesAndRestoresAndTellsTheCoordinatorLayout() {
        // The theme wrapper gives the widget the app theme's attributes, which a bare application
        // context does not carry.
        CoordinatorLayout coordinator = new CoordinatorLayout(new ContextThemeWrapper(app, R.style.AppTheme));
        FloatingActionButton widget = new FloatingActionButton(coordinator.getContext());
        View dependent = new View(coordinator.getContext());
        // An array, so the anonymous behavior below can set it. It records whether the coordinator
        // reported a change of the widget to the dependent view.
        boolean[] told = {false};
        CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(10, 10);
        // The dependent view's behavior depends only on the widget, so a dependent-view-changed
        // call means the coordinator was told about the widget.
        params.setBehavior(new CoordinatorLayout.Behavior<View>() {
            @Override
            public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
                return dependency == widget;
            }

            @Override
            public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
                return told[0] = true;
            }
        });
        coordinator.addView(widget);
        coordinator.addView(dependent, params);
        // Measuring makes the coordinator sort out its children's dependencies, so the behavior
        // above is linked to the widget before any notice is sent.
        coordinator.measure(100, 100);

        ExpandableWidgetHelper helper = new ExpandableWidgetHelper(widget);
        helper.setExpandedComponentIdHint(42);
        // The bundle carries the hint 42 and the expanded flag, which is still false here.
        Bundle state = helper.onSaveInstanceState();
        ExpandableWidgetHelper restored = new ExpandableWidgetHelper(widget);
        restored.onRestoreInstanceState(state);
        assertEquals(42, restored.getExpandedComponentIdHint());
        assertFalse(restored.isExpanded());
        // Restoring a collapsed state sends no notice to dependents.
        assertFalse(told[0]);
        // The helper reads the expanded flag back under this key. Setting it to true makes the
        // next restore expand the widget and notify the coordinator, which reaches the behavior
        // above.
        state.putBoolean("expanded", true);
        restored.onRestoreInstanceState(state);
        assertTrue(restored.isExpanded());
        assertTrue(told[0]);
    }

    @Test
    public void typedArrayResolverResolvesAColourStateListAndADrawable() {
        // The attribute set places a colour state list at index 0 and a drawable at index 1, and
        // those indices are what the resolver calls receive.
        TypedArray array = app.obtainStyledAttributes(Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.textColor, "@color/abc_primary_text_material_light")
                .addAttribute(android.R.attr.src, "@drawable/ic_fab").build(), new int[]{android.R.attr.textColor, android.R.attr.src});
        ColorStateList colours = TypedArrayResolver.resolveColorStateList(app, array, 0);
        // isStateful shows the resolver loaded the whole state list rather than a single colour.
        assertTrue(colours.isStateful());
        assertNotNull(TypedArrayResolver.resolveDrawable(app, array, 1));
        // The TypedArray goes back to the pool once both values are read.
        array.recycle();
    }

    @Test
    public void suppressionStrategyAndParcelableSparseArray() {
        Throwable cause = new IllegalStateException("first"), later = new RuntimeException("second");
        // An empty anonymous subclass, so the call runs SuppressionStrategy's own addSuppressed,
        // which attaches the second throwable to the first.
        new SuppressionStrategy() {
        }.addSuppressed(cause, later);
        assertSame(later, cause.getSuppressed()[0]);

        // Keys 3 and 7 leave gaps, so the round trip must keep keys, not just positions.
        ParcelableSparseArray array = new ParcelableSparseArray();
        array.put(3, new Rect(1, 2, 3, 4));
        array.put(7, new Rect(5, 6, 7, 8));
        Parcel parcel = Parcel.obtain();
        array.writeToParcel(parcel, 0);
        // Rewinds the parcel so the creator reads from the start of what was written.
        parcel.setDataPosition(0);
        ParcelableSparseArray copy = ParcelableSparseArray.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals(2, copy.size());
        assertEquals(new Rect(1, 2, 3, 4), copy.get(3));
        assertEquals(new Rect(5, 6, 7, 8), copy.get(7));
    }

    @Test
    public void navigationViewAndFloatingActionButtonWorkOnTheProjectsCopies() {
        NavigationDrawer drawer = (NavigationDrawer) launch(new Intent(app, NavigationDrawer.class));
        NavigationView navigationView = drawer.findViewById(R.id.nav_view);
        // The view starts with willNotDraw set; insets of 24 at the top and 16 at the bottom are
        // then dispatched to it.
        assertTrue(navigationView.willNotDraw());
        ViewCompat.dispatchApplyWindowInsets(navigationView,
                new WindowInsetsCompat.Builder().setSystemWindowInsets(Insets.of(0, 24, 0, 16)).build());
        assertFalse(navigationView.willNotDraw()); // the inset strips are drawn now
        // Selection goes through the drawer's item listener, and the title is read only after
        // waitFor.
        navigationView.getMenu().performIdentifierAction(R.id.nav_about_us, 0);
        waitFor(() -> true);
        assertEquals(drawer.getString(R.string.about_us), drawer.getTitle().toString());

        FloatingActionButton fab = drawer.findViewById(R.id.fab);
        fab.hide();
        // hide and show animate, so the main looper is advanced one second of virtual time before
        // visibility is read. Hide ends in GONE, not INVISIBLE.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, fab.getVisibility());
        fab.show();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, fab.getVisibility());
    }

    @Test
    public void textSeparatorsResourceIdsAndServiceRegistry() {
        assertEquals(" ", TextSeparators.space.value);
        assertEquals(0x7f04002c, ResourceIds.firstResourceId);
        assertEquals(0x7f040192, ResourceIds.secondResourceId);
        assertEquals(0x7f040242, ResourceIds.thirdResourceId);
        // A client built with ServiceRegistry.API reports APP_INDEX_API as added, so the two
        // constants name the same API.
        GoogleApiClient client = new GoogleApiClient.Builder(app).addApi(ServiceRegistry.API).build();
        assertTrue(client.hasApi(ServiceRegistry.APP_INDEX_API));
        assertNotNull(ServiceRegistry.AppIndexApi);
    }
}
