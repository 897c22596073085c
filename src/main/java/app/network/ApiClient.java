/*
 * Builds one shared Retrofit instance on first use, for the configured server base URL, with Gson
 * conversion. On API levels above 24 it uses an OkHttp client with six-minute call, connect, read
 * and write timeouts. On 24 and below it uses the builder from createTrustAllClientBuilder, which
 * sets an SSL socket factory backed by the platform's default X509 trust manager and keeps
 * OkHttp's default timeouts. The static block loads the native library when the class is
 * initialized, before either path can run.
 */
package app.network;

import android.os.Build;

import com.prilano.bjpynr.ConfigForAPIURL;

import okhttp3.OkHttpClient;

import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public abstract class ApiClient {

    static {
        System.loadLibrary("native-lib");
    }

    public static final String baseUrl = ConfigForAPIURL.serverPath;
    public static Retrofit apiClient = null;

    public static Retrofit getApiClient() {
        // Once apiClient is set, later calls return the same instance and never rebuild it, even
        // if the base URL would differ.
        if (apiClient == null) {
            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder()
                    .callTimeout(6, TimeUnit.MINUTES)
                    .connectTimeout(6, TimeUnit.MINUTES)
                    .readTimeout(6, TimeUnit.MINUTES)
                    .writeTimeout(6, TimeUnit.MINUTES);


            // VERSION_CODES.N is API 24, so only API 25 and above take this branch.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                /*Build and Create Retrofit Client For > Android7*/

                apiClient = new Retrofit.Builder()
                        .baseUrl(baseUrl)
                        .client(clientBuilder.build())
                        .addConverterFactory(GsonConverterFactory.create())
                        .build();
            } else {
                /*Build and Create Retrofit Client For Android7 And Lower*/

                OkHttpClient.Builder unsafeClientBuilder = createTrustAllClientBuilder();
                apiClient = new Retrofit.Builder()
                        .baseUrl(baseUrl)
                        .client(unsafeClientBuilder.build())
                        .addConverterFactory(GsonConverterFactory.create())
                        .build();
            }

        }


        return apiClient;
    }

    /**
     * Returns a fresh OkHttp builder whose TLS sockets come from an SSLContext initialized with
     * the system default X509 trust manager.
     */
    public static OkHttpClient.Builder createTrustAllClientBuilder() {
        try {
            TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the platform's default trust store.
            trustManagerFactory.init((KeyStore) null);

            X509TrustManager trustManager = null;
            // OkHttp's sslSocketFactory needs an X509TrustManager alongside the factory, so the
            // loop takes the first one found.
            for (TrustManager tm : trustManagerFactory.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    trustManager = (X509TrustManager) tm;
                    break;
                }
            }
            if (trustManager == null) {
                throw new IllegalStateException("No X509TrustManager available");
            }


            SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, new TrustManager[]{trustManager}, new SecureRandom());


            SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();


            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // The same trust manager goes to both the context and OkHttp, so certificate checks
            // and OkHttp's certificate chain cleaning agree.
            builder.sslSocketFactory(sslSocketFactory, trustManager);
            return builder;
        } catch (Exception e) {
            // Every setup failure, including the IllegalStateException above, is rethrown
            // unchecked and reaches the caller of getApiClient.
            throw new RuntimeException(e);
        }
    }
}
