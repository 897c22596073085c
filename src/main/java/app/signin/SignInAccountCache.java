/*
 * Reads the cached default sign-in account from a private SharedPreferences file. getInstance
 * lazily creates one process-wide instance under a static lock. getSignInAccount first looks up
 * the default account id, then fetches the JSON stored under a key combined from a prefix and that
 * id, and parses it. A missing id, missing JSON or failed parse all yield null. Each preference
 * read goes through getString, which holds a per-instance lock.
 */
package app.signin;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;

import com.google.android.gms.common.internal.Preconditions;

public class SignInAccountCache {

    private static SignInAccountCache instance;
    private static final Lock LOCK = new ReentrantLock();

    private static final String DEFAULT_GOOGLE_SIGN_IN_ACCOUNT = "defaultGoogleSignInAccount";

    private static final String KEY_GOOGLE_SIGN_IN_ACCOUNT = "googleSignInAccount";
    private final SharedPreferences prefs;
    private final Lock storageLock;

    SignInAccountCache(Context context) {
        this.storageLock = new ReentrantLock();
        this.prefs = context.getSharedPreferences("com.google.android.gms.signin", Context.MODE_PRIVATE);
    }

    public static SignInAccountCache getInstance(Context context) {
        Preconditions.checkNotNull(context);
        LOCK.lock();
        try {
            if (instance == null) {
                // The application context is stored instead of the caller's context, because the
                // singleton outlives any single screen.
                instance = new SignInAccountCache(context.getApplicationContext());
            }
            return instance;

        } finally {
            LOCK.unlock();
        }
    }


    private static final String combineKey(String prefix, String suffix) {
        // For example, combineKey("googleSignInAccount", "42") gives "googleSignInAccount:42".
        return prefix + ":" + suffix;
    }


    public GoogleSignInAccount getSignInAccount() {
        GoogleSignInAccount googleSignInAccount = null;
        String accountId = getString(DEFAULT_GOOGLE_SIGN_IN_ACCOUNT);
        // TextUtils.isEmpty is true for both null and "", so neither leads to a second lookup.
        if (!TextUtils.isEmpty(accountId)) {
            String jsonGoogleSignInAccount = getString(combineKey(KEY_GOOGLE_SIGN_IN_ACCOUNT, accountId));
            if (jsonGoogleSignInAccount != null) {
                try {
                    // A JSONException is swallowed, so a corrupt entry reads the same as no entry
                    // (null).
                    googleSignInAccount = GoogleSignInAccount.zab(jsonGoogleSignInAccount);
                } catch (JSONException e) {
                }
            }
        }
        return googleSignInAccount;
    }

    /**
     * Returns null when the key is absent, since null is passed as the default.
     */
    protected final String getString(String key) {
        this.storageLock.lock();
        String value;
        try {
            value = this.prefs.getString(key, null);
        } finally {
            this.storageLock.unlock();
        }
        return value;
    }
}
