// Stand-in for play-services-appindexing's AppIndexApi (not served here): the type of
// AppIndex.AppIndexApi, which ServiceRegistry keeps; nothing calls its methods, so it declares none.
package com.google.android.gms.appindexing;

public interface AppIndexApi {
}
