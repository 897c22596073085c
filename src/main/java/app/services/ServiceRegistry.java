/*
 * Exposes the App Indexing API handle under two names, plus the AppIndexApi entry point, as static
 * constants.
 */
package app.services;

import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.AppIndexApi;
import com.google.android.gms.common.api.Api;

public abstract class ServiceRegistry {

    public static final Api<Api.ApiOptions.NoOptions> API = AppIndex.API;
    public static final Api<Api.ApiOptions.NoOptions> APP_INDEX_API = API;
    public static final AppIndexApi AppIndexApi = AppIndex.AppIndexApi;
}
