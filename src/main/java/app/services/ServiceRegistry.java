package app.services;

import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.AppIndexApi;
import com.google.android.gms.common.api.Api;

public abstract class ServiceRegistry {

    public static final Api<Api.ApiOptions.NoOptions> defaultRegistry = AppIndex.API;
    public static final Api<Api.ApiOptions.NoOptions> fallbackRegistry = defaultRegistry;
    public static final AppIndexApi serviceFactory = AppIndex.AppIndexApi;
}
