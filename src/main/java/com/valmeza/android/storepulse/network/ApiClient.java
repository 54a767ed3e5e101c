/*
 * Builds Retrofit service proxies and raw OkHttp requests against the backend, all sharing lazily
 * created static clients. The createService family wires a RestAdapter to the shared cached
 * client. It picks either a Gson converter or one that returns the body as a string, and either a
 * Referer-adding interceptor or a caller-supplied one. The post and send helpers build OkHttp
 * requests directly, adding Referer and token headers from preferences, and either enqueue them
 * with a Callback or execute them synchronously. Both clients carry an interceptor that posts a
 * logout event on HTTP 401 while the app is flagged online.
 */
package com.valmeza.android.storepulse.network;

import okio.BufferedSink;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.text.TextUtils;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.data.AppPreferences;
import com.valmeza.android.storepulse.events.BundleOwner;
import com.valmeza.android.storepulse.util.AppLogger;
import com.valmeza.android.storepulse.util.StorePulseUtils;
import com.squareup.okhttp.Cache;
import com.squareup.okhttp.CacheControl;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.converter.ConversionException;
import retrofit.converter.Converter;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedOutput;

/**
 * ApiClient - class for communicating with the API backend.
 */
public class ApiClient {

    /**
     * Shared client with cookies, a disk cache and the auth interceptor; created on first use by
     * buildHttpClient and reused by every later call, whatever Context is passed then.
     */
    private static OkHttpClient client;
    /**
     * Second shared client with no cache or cookie handler, used only by postJson; it holds just
     * the auth interceptor and the 180-second timeouts.
     */
    private static OkHttpClient longPollClient;
    /**
     * Max-age in seconds written into each response's Cache-Control by the network interceptor: 24
     * × 60 × 60 = 86,400, so cached replies count as fresh for one day.
     */
    private static int cacheMaxAgeSeconds = 24 * 60 * 60; // 1 day


    /**
     * Prefers the app's external cache directory and falls back to internal cache storage when
     * getExternalCacheDir returns null, as it does when shared storage is unavailable.
     */
    private static File getCacheDirectory(Context c) {
        File cacheDir = c.getApplicationContext().getExternalCacheDir();
        if (cacheDir == null) {
            cacheDir = c.getApplicationContext().getCacheDir();
        }
        return cacheDir;
    }

    /**
     * A service whose replies are read as plain strings.
     */
    public static <S> S createService(final Context context, Class<S> serviceClass, final String apiUrl) {
        // Same as createStringService with no explicit referer, so the Referer comes from the
        // stored preference when one exists.
        return createStringService(context, serviceClass, apiUrl);
    }

    public static <S> S createService(final Context context, Class<S> serviceClass, Class converterClass, final String apiUrl) {
        // Gson-converted service with no explicit referer; the interceptor then falls back to the
        // stored preference.
        return createServiceWithReferer(context, serviceClass, converterClass, apiUrl, null);
    }

    /**
     * Create instance of api service
     *
     * @param context        context
     * @param serviceClass   class of service interface
     * @param converterClass converter class
     * @param apiUrl         api url
     * @param <S>            parametrized class-type of service
     * @param refererUrl     referer url
     * @return instance of api service
     */
    public static <S> S createServiceWithReferer(final Context context, Class<S> serviceClass, Class converterClass, final String apiUrl, final String refererUrl) {
        // Each adapter wraps the one shared cached client, logs fully only in debuggable builds,
        // and converts bodies with a Gson converter built for converterClass.
        RestAdapter adapter = new RestAdapter.Builder()
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade request) {

                        // A non-empty refererUrl wins; otherwise the value stored under preference
                        // key "106" is sent if present, and with neither no Referer is added. The
                        // check runs on every request, so a preference saved after the service was
                        // created still applies.
                        if (!TextUtils.isEmpty(refererUrl)) {
                            request.addHeader("Referer", refererUrl);
                        } else if (AppPreferences.getInstance().contains("106")) {
                            request.addHeader("Referer", AppPreferences.getInstance().getString("106"));
                        }
                    }
                })
                .setClient(createOkClient(context))
                .setEndpoint(apiUrl)
                .setLogLevel(getLogLevel(context))
                .setConverter(StorePulseUtils.createGsonConverter(context, converterClass))
                .build();

        return adapter.create(serviceClass);
    }

    /**
     * Create instance of api service with interceptor function
     *
     * @param context          context
     * @param serviceClass     class of service interface
     * @param converterClass   converter class
     * @param apiUrl           api url
     * @param requestIntercept interceptor
     * @param <S>              parametrized class-type of service
     * @return instance of api service
     */
    public static <S> S createServiceWithInterceptor(final Context context, Class<S> serviceClass, Class converterClass, final String apiUrl, RequestInterceptor requestIntercept) {
        // The caller's interceptor replaces the Referer logic entirely, so any Referer or token
        // headers must be added by requestIntercept itself.
        RestAdapter adapter = new RestAdapter.Builder()
                .setRequestInterceptor(requestIntercept)
                .setClient(createOkClient(context))
                .setEndpoint(apiUrl)
                .setLogLevel(getLogLevel(context))
                .setConverter(StorePulseUtils.createGsonConverter(context, converterClass))
                .build();
        return adapter.create(serviceClass);
    }

    /**
     * Create instance of api service return only string
     *
     * @param context      context
     * @param serviceClass class of service interface
     * @param apiUrl       api url
     * @param <S>          parametrized class-type of service
     * @return instance of api service
     */

    public static <S> S createStringService(final Context context, Class<S> serviceClass, final String apiUrl) {
        // Passes a null referer so the interceptor falls back to the stored preference.
        return createStringServiceWithReferer(context, serviceClass, apiUrl, null);
    }

    /**
     * Create instance of api service return only string
     *
     * @param context      context
     * @param serviceClass class of service interface
     * @param apiUrl       api url
     * @param refererUrl   referer url
     * @param <S>          parametrized class-type of service
     * @return instance of api service
     */
    public static <S> S createStringServiceWithReferer(final Context context, Class<S> serviceClass, final String apiUrl, final String refererUrl) {
        // Same adapter setup as createServiceWithReferer, except StringConverter hands each reply
        // back as raw text, so service methods receive the body as a String.
        RestAdapter adapter = new RestAdapter.Builder()
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade request) {

                        // Same Referer precedence as createServiceWithReferer: explicit value,
                        // then stored preference, then none.
                        if (!TextUtils.isEmpty(refererUrl)) {
                            request.addHeader("Referer", refererUrl);
                        } else if (AppPreferences.getInstance().contains("106")) {
                            request.addHeader("Referer", AppPreferences.getInstance().getString("106"));
                        }
                    }
                })
                .setClient(createOkClient(context))
                .setEndpoint(apiUrl)
                .setLogLevel(getLogLevel(context))
                .setConverter(new StringConverter())
                .build();
        return adapter.create(serviceClass);
    }

    /**
     * Create instance of api service return only string with interceptor function
     *
     * @param context          context
     * @param serviceClass     class of service interface
     * @param apiUrl           api url
     * @param requestIntercept interceptor
     * @param <S>              parametrized class-type of service
     * @return instance of api service
     */
    public static <S> S createStringServiceWithInterceptor(final Context context, Class<S> serviceClass, final String apiUrl, RequestInterceptor requestIntercept) {
        // Raw-string variant in which requestIntercept alone decides the added request headers.
        RestAdapter adapter = new RestAdapter.Builder()
                .setRequestInterceptor(requestIntercept)
                .setClient(createOkClient(context))
                .setEndpoint(apiUrl)
                .setLogLevel(getLogLevel(context))
                .setConverter(new StringConverter())
                .build();
        return adapter.create(serviceClass);
    }


    /**
     * Always the shared cached client; the long-poll client is reached only through postJson.
     */
    public static OkHttpClient getHttpClient(Context context) {
        return getClient(context, false);
    }

    /**
     * Routes to one of the two lazily built clients; longPoll true picks the one without cache or
     * cookies.
     */
    private static OkHttpClient getClient(Context context, boolean longPoll) {
        if (longPoll) {
            return buildLongPollClient(context);
        } else {
            return buildHttpClient(context);
        }
    }

    /**
     * Cookie jar installed on the shared client; its default store keeps cookies in memory, so
     * they last only for the process lifetime.
     */
    private static CookieManager cookieManager;

    private static OkHttpClient buildHttpClient(Context context) {
        // Both fields are set together, so after the first call this returns the existing
        // instance, whose cache directory and auth interceptor are tied to the first Context
        // passed.
        if (client == null || cookieManager == null) {
            client = new OkHttpClient();

            cookieManager = new CookieManager();
            // ACCEPT_ALL stores cookies from any host, so cookies set by the backend are replayed
            // on later requests through this client.
            cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
            client.setCookieHandler(cookieManager);


            // 10 × 1024 × 1024 = 10,485,760 bytes of disk cache.
            final int cacheSize = 10 * 1024 * 1024; // 10MiB
            Cache cache = new Cache(getCacheDirectory(context), cacheSize);
            // Network interceptor: it sees the real server response, so it can mirror cookies and
            // rewrite caching before the Cache stores the reply.
            client.networkInterceptors().add(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Response originalResponse = chain.proceed(chain.request());
                    Request request2 = chain.request();
                    // Copies the Set-Cookie value for this URL into the WebView cookie store so
                    // WebViews loading it send the cookie too; headers().get returns a single
                    // value, so only one of several Set-Cookie headers is copied.
                    if (originalResponse.headers().get("Set-Cookie") != null) {
                        android.webkit.CookieManager.getInstance().setCookie(request2.urlString(), originalResponse.headers().get("Set-Cookie"));
                    }
                    // Replaces whatever Cache-Control the server sent with max-age=86400, so the
                    // cache may answer a repeated GET from disk for up to a day.
                    return originalResponse.newBuilder()
                            .header("Cache-Control", "max-age=" + cacheMaxAgeSeconds)
                            .build();
                }
            });
            client.setCache(cache);
            // Application interceptor: it runs once per call and sees the final response,
            // including one served from cache.
            client.interceptors().add(createAuthInterceptor(context));

            // 180-second write, read and connect timeouts, the same as on the long-poll client.
            client.setWriteTimeout(180, TimeUnit.SECONDS);
            client.setReadTimeout(180, TimeUnit.SECONDS);
            client.setConnectTimeout(180, TimeUnit.SECONDS);
        }
        return client;
    }

    private static OkHttpClient buildLongPollClient(Context context) {
        // Built once like the main client, but with no cache, no cookie handler and no response
        // rewriting.
        if (longPollClient == null) {
            longPollClient = new OkHttpClient();

            longPollClient.setWriteTimeout(180, TimeUnit.SECONDS);
            longPollClient.setReadTimeout(180, TimeUnit.SECONDS);
            longPollClient.setConnectTimeout(180, TimeUnit.SECONDS);
            longPollClient.interceptors().add(createAuthInterceptor(context));
        }
        return longPollClient;
    }

    /**
     * POST with an empty body on the shared client; the result arrives only through callback.
     */
    public static void postAsync(Context context, String url, Callback callback) {
        sendRequest(context, url, "POST", callback);
    }


    /**
     * Blocking variant: with no callback the call runs on the calling thread and returns the
     * Response, or null after a logged IOException. Android forbids network calls on the main
     * thread, so this must run on a background thread.
     */
    public static Response postJsonSync(Context context, String url, String formBody) {

        return postJson(context, url, formBody, null);

    }

    /**
     * Posts formBody as application/json on the long-poll client. With a callback the call is
     * enqueued and null is returned at once; without one it runs synchronously.
     */
    public static Response postJson(Context context, String url, String formBody, Callback callback) {

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.cacheControl(new CacheControl.Builder().noCache().build());
        requestBuilder.header("Referer", AppPreferences.getInstance().getString("106"));
        // The auth token is sent twice, as authToken and as the CSRF header on the next line.
        requestBuilder.header("authToken", StorePulseUtils.getAuthToken(context));
        requestBuilder.header("X-valmeza-csrf-token-X", StorePulseUtils.getAuthToken(context));

        Request request = requestBuilder
                .url(url)
                .post(RequestBody.create(MediaType.parse("application/json"), formBody))
                .build();


        //execute request
        if (callback != null) {
            getClient(context, true).newCall(request).enqueue(callback);
        } else {
            try {
                // The caller owns the returned Response and must close its body.
                return getClient(context, true).newCall(request).execute();
            } catch (IOException e) {
                AppLogger.logException("okHttpPostRequest", e);
            }
        }

        // Reached after enqueuing or after a logged IOException, so callers of the sync path must
        // handle null.
        return null;
    }


    /**
     * Only Referer is added here; no token header is sent, though the shared client's cookies
     * still go with the request.
     */
    private static void sendRequest(Context context, String url, String method, Callback callback) {
        Request.Builder requestBuilder = new Request.Builder();

        requestBuilder.header("Referer", AppPreferences.getInstance().getString("106"));
        // GET gets a null body, since OkHttp rejects a body on GET; any other method gets an empty
        // body with no content type, since OkHttp requires a body for POST. postAsync thus sends a
        // POST of zero bytes.
        Request request = requestBuilder
                .url(url)
                .method(method, method.equals("GET") ? null : new RequestBody() {
                    @Override
                    public MediaType contentType() {
                        return null;
                    }

                    @Override
                    public void writeTo(BufferedSink bufferedSink) throws IOException {

                    }
                })
                .build();

        //execute request
        getHttpClient(context).newCall(request).enqueue(callback);

    }

    /**
     * Builds and enqueues a multipart form post on a new thread, so the body, including each
     * file's length, is built there rather than on the caller's thread. Files are added as form
     * parts named by their map key, with their own file name and a MIME type from their extension.
     * Any exception while building is logged and reported through callback.onFailure with a bare
     * request to url, so callback must not be null.
     */
    public static void postMultipartWithFilesAsync(final Context context, final String url, final HashMap<String, File> filePaths, final HashMap<String, String> formFields, final Callback callback) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    Looper.prepare(); //Prepare a Looper for the child thread
                    HashMap<String, String> authHeadersMap = new HashMap<>(0);
                    // A caller-supplied authToken form field overrides the stored token; the
                    // chosen value is sent as the authToken header and as the CSRF header, and the
                    // field also stays among the form parts.
                    authHeadersMap.put("authToken", formFields.containsKey("authToken") ? formFields.get("authToken") : StorePulseUtils.getAuthToken(context));
                    MultipartBuilder multipartBuidler = new MultipartBuilder().type(MultipartBuilder.FORM);

                    for (HashMap.Entry<String, String> entry : formFields.entrySet()) {
                        multipartBuidler.addFormDataPart(entry.getKey(), entry.getValue());
                    }

                    // A null file map sends form fields only; formFields must be non-null, or the
                    // loop above throws and the failure goes to the callback.
                    if (filePaths != null) {
                        RequestBody fileBody = null;
                        for (HashMap.Entry<String, File> entry : filePaths.entrySet()) {
                            File file = entry.getValue();
                            String fileName = file.getName();
                            // The extension is the text after the last dot, lowercased:
                            // "IMG_01.JPG" gives "jpg". With no dot lastIndexOf is -1, so the
                            // whole name is used, e.g. "scan" gives "scan".
                            String extension = fileName.substring(fileName.lastIndexOf(".") + 1).toLowerCase();
                            fileBody = RequestBody.create(MediaType.parse(StorePulseUtils.getMimeType(extension)), file);
                            multipartBuidler.addFormDataPart(entry.getKey(), fileName, fileBody);
                        }
                    }

                    RequestBody requestBody = multipartBuidler.build();

                    AppLogger.logDebug("Multipart RequestBody", requestBody.toString());

                    // Content-Length comes from the built body, whose length covers every part,
                    // including each file's size.
                    Request.Builder builder = new Request.Builder()
                            .addHeader("Content-Type", "multipart/form-data")
                            .addHeader("Referer", AppPreferences.getInstance().getString("106"))
                            .addHeader("Content-Length", "" + requestBody.contentLength())
                            .addHeader("X-valmeza-csrf-token-X", authHeadersMap.get("authToken"))
                            .url(url)
                            .post(requestBody);

                    // Adds each collected auth header; with the single entry above this adds only
                    // authToken.
                    Iterator<String> iterator = authHeadersMap.keySet().iterator();

                    while (iterator.hasNext()) {
                        String key = iterator.next();

                        builder.addHeader(key, authHeadersMap.get(key));
                    }

                    Request request = builder.build();

                    // Enqueue hands the call to OkHttp's dispatcher, so this thread ends right
                    // after, and results reach callback on OkHttp's threads.
                    getHttpClient(context).newCall(request).enqueue(callback);

                } catch (Exception e) {
                    AppLogger.logError("Multipart Error - ", e.toString());
                    callback.onFailure(new Request.Builder().url(url).build(), new IOException(e.getMessage()));
                }
            }
        }).start();

    }


    /**
     * Files that do not exist are skipped. If an exception occurs, it is logged and reported
     * through callback.onFailure.
     */
    public static void postMultipart(Context context, String url, HashMap<String, String> filePaths, HashMap<String, String> formFields, Callback callback) {


        // Runs on the caller's thread up to enqueue. The file values here are path strings.
        try {

            MultipartBuilder multipartBuidler = new MultipartBuilder().type(MultipartBuilder.FORM);

            for (HashMap.Entry<String, String> entry : formFields.entrySet()) {
                multipartBuidler.addFormDataPart(entry.getKey(), entry.getValue());
            }

            if (filePaths != null) {
                RequestBody fileBody;
                for (String key : filePaths.keySet()) {
                    File file = new File(filePaths.get(key));
                    if (file.exists()) {
                        String fileName = file.getName();
                        // Unlike the async variant the extension is not lowercased, so "A.PNG"
                        // looks up "PNG".
                        String extension = fileName.substring(fileName.lastIndexOf(".") + 1);
                        // Part name and file name both become FILE_<key>_<name>: key "receipt"
                        // with "a.png" gives "FILE_receipt_a.png".
                        fileName = "FILE_" + key + "_" + fileName;
                        fileBody = RequestBody.create(MediaType.parse(StorePulseUtils.getMimeType(extension)), file);
                        multipartBuidler.addFormDataPart(fileName, fileName, fileBody);
                    }
                }
            }
            RequestBody requestBody = multipartBuidler.build();
            // The CSRF header takes the authToken form field directly, with no fallback to the
            // stored token, and no separate authToken header is added.
            Request request = new Request.Builder()
                    .addHeader("Content-Type", "multipart/form-data")
                    .addHeader("Referer", AppPreferences.getInstance().getString("106"))
                    .addHeader("X-valmeza-csrf-token-X", formFields.get("authToken"))
                    .url(url)
                    .post(requestBody) // set POST method
                    .build();

            //execute request
            getHttpClient(context).newCall(request).enqueue(callback);

        } catch (Exception ex) {
            AppLogger.logError("Multipart Error - ", ex.toString());
            callback.onFailure(new Request.Builder().url(url).build(), new IOException(ex.getMessage()));
        }

    }

    /**
     * Wraps the shared OkHttp client for Retrofit, so services share its cookies, cache and auth
     * interceptor.
     */
    private static OkClient createOkClient(Context context) {
        return new OkClient(getHttpClient(context));
    }

    /**
     * FULL request and response logging only when the app is marked debuggable; NONE otherwise.
     */
    private static RestAdapter.LogLevel getLogLevel(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0
                ? RestAdapter.LogLevel.FULL : RestAdapter.LogLevel.NONE;
    }

    /**
     * Package-visible interceptor attached to both clients. It passes each request through
     * unchanged and looks only at the status code.
     */
    static Interceptor createAuthInterceptor(final Context context) {
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Response response = chain.proceed(chain.request());
                if (response.code() == 401) {
                    // A 401 posts a BundleOwner event with isLogout set to true only when the
                    // boolean preference named by mwconfig_IS_APP_ONLINE is true. The 401 response
                    // is still returned to the caller either way.
                    if (StorePulseUtils.getBooleanPref(context.getString(R.string.mwconfig_IS_APP_ONLINE), context)) {
                        //request logout only while the app is online
                        BundleOwner be = new BundleOwner();
                        be.getBundle().putBoolean("isLogout", true);
                        EventBus.getDefault().post(be);
                    }
                }

                return response;
            }
        };
    }

    /**
     * This is a converter which will return string response without any conversion
     */
    private static class StringConverter implements Converter {

        /**
         * Reads line by line and appends the platform line separator after every line, including
         * the last, so "a\r\nb" becomes "a" + sep + "b" + sep. The reader uses the default
         * charset.
         */
        static String readStream(InputStream stream) throws IOException {
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
            StringBuilder result = new StringBuilder();
            String line;

            String newLine = System.getProperty("line.separator");
            while ((line = reader.readLine()) != null) {
                result.append(line);
                result.append(newLine);
            }
            return result.toString();
        }

        @Override
        public Object fromBody(TypedInput body, Type type) throws ConversionException {
            try {
                return readStream(body.in());
            } catch (IOException e) {
                throw new ConversionException(e);
            }
        }

        @Override
        public TypedOutput toBody(Object object) {
            return null; //not implemented
        }
    }

}
