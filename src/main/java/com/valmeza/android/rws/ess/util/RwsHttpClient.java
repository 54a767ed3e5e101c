/*
 * Builds HTTP requests to a server whose base URL comes from preferences or resources, and returns
 * each response body as a string. The send overloads put together the full URL and hand it to
 * executeRequest. executeRequest creates the shared static client through createHttpClient when
 * none is cached, attaches headers and cookies, runs the request, and discards the client in its
 * finally block through resetClient. The static fields hold shared state: the client, the cookie
 * store, the last probe response, an optional query string, the session-expired flag and the last
 * request time. A 401 sets sessionExpired, which blocks later app-URL sends until a non-app send
 * clears it. checkServerStatus is a separate probe that turns a POST outcome into a status code.
 */
package com.valmeza.android.rws.ess.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import ch.boye.httpclientandroidlib.Header;
import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.client.config.RequestConfig;
import ch.boye.httpclientandroidlib.client.methods.HttpDelete;
import ch.boye.httpclientandroidlib.client.methods.HttpGet;
import ch.boye.httpclientandroidlib.client.methods.HttpPost;
import ch.boye.httpclientandroidlib.client.methods.HttpPut;
import ch.boye.httpclientandroidlib.client.methods.HttpRequestBase;
import ch.boye.httpclientandroidlib.config.Registry;
import ch.boye.httpclientandroidlib.config.RegistryBuilder;
import ch.boye.httpclientandroidlib.conn.socket.PlainConnectionSocketFactory;
import ch.boye.httpclientandroidlib.conn.ssl.SSLConnectionSocketFactory;
import ch.boye.httpclientandroidlib.conn.ssl.SSLContextBuilder;
import ch.boye.httpclientandroidlib.conn.ssl.TrustSelfSignedStrategy;
import ch.boye.httpclientandroidlib.entity.StringEntity;
import ch.boye.httpclientandroidlib.entity.mime.MultipartEntityBuilder;
import ch.boye.httpclientandroidlib.entity.mime.content.FileBody;
import ch.boye.httpclientandroidlib.impl.client.BasicCookieStore;
import ch.boye.httpclientandroidlib.impl.client.HttpClientBuilder;
import ch.boye.httpclientandroidlib.impl.cookie.BasicClientCookie;
import ch.boye.httpclientandroidlib.protocol.BasicHttpContext;
import ch.boye.httpclientandroidlib.protocol.HttpContext;
import ch.boye.httpclientandroidlib.util.EntityUtils;

import com.valmeza.android.common.ViewUtils;
import com.valmeza.android.rws.ess.core.ESSApplication;
import com.valmeza.android.rws.ess.core.SessionKey;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.session.SessionChecker;

import java.io.File;
import java.net.URI;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class RwsHttpClient {

    private final static String logTag = "$" + ViewUtils.class.getSimpleName() + "$";
    /**
     * Shared client. It is created when null by executeRequest or checkServerStatus and set back
     * to null by resetClient, so most requests run on a newly built client.
     */
    private static HttpClient httpClient;
    /**
     * Replaced by createHttpClient and initSession with WebView cookies, and rebuilt by
     * executeRequest from the session cookie map.
     */
    private static BasicCookieStore cookieStore;
    /**
     * Holds the most recent checkServerStatus response, so its status can be read again after the
     * try block.
     */
    private static HttpResponse lastResponse;
    /**
     * When not blank, send appends it after "?" and then skips the secondary token. sendSimple
     * never reads it.
     */
    public static String queryString = "";
    /**
     * Set by a 401 in executeRequest. Every send with isAppUrl false clears it first; while it is
     * true, app-URL sends return "" without any network call.
     */
    public static boolean sessionExpired = false;
    /**
     * Epoch milliseconds, stamped at the end of every executeRequest, including failed ones.
     */
    public static long lastRequestTime = 0l;

    public static String getRwsUrl(Context context) {
        String rwsUrl = "";
        SharedPreferences sp = ESSApplication.getInstance().getPreferences();
        int appMode = context.getResources().getInteger(R.integer.ess_app_mode);
        if (appMode == 1) {
        	if(!ViewUtils.isBlank(sp.getString(context.getString(R.string.DefaultRWSUrl), ""))) {
        		rwsUrl = sp.getString(context.getString(R.string.DefaultRWSUrl), "");
        		if(!rwsUrl.endsWith("/"))
        			rwsUrl = rwsUrl + "/";
        	}
            else
               rwsUrl = context.getResources().getString(R.string.rws_url);
        }
        return rwsUrl;
    }


    /**
     * Uses the same mode check as getRwsUrl but has no resource fallback: a blank AppUrl
     * preference yields "". A non-blank value gets a trailing "/" added when missing.
     */
    public static String getAppUrl(Context context) {
        String serverUrl = "";
        SharedPreferences sp = ESSApplication.getInstance().getPreferences();
        int appMode = context.getResources().getInteger(R.integer.ess_app_mode);
        if (appMode == 1) {
            if(!ViewUtils.isBlank(sp.getString(context.getString(R.string.AppUrl), null)))
            {
                serverUrl = sp.getString(context.getString(R.string.AppUrl), null);
                if(!ViewUtils.isBlank(serverUrl) && !serverUrl.endsWith("/"))
                    serverUrl = serverUrl + "/";
            }
            else
            {
                serverUrl = "";
            }
        }
        return serverUrl;
    }

    /**
     * Because the reference is cleared, the next request builds a new client, which also replaces
     * cookieStore with fresh WebView cookies. Calling this when the client is already null does
     * nothing.
     */
    public static void resetClient() {
        if (httpClient != null) {
            // Closes the pool's idle sockets; a request still running on another thread keeps its own.
            httpClient.getConnectionManager().closeIdleConnections(0, TimeUnit.MILLISECONDS);
            httpClient = null;
        }
    }

    /**
     * Targets the RWS base URL with a plain body. Because isAppUrl is false, it also clears
     * sessionExpired.
     */
    public static String send(String valmezaUrl, String urlParam, String method, String extension, Context context) {
        return send(valmezaUrl, urlParam, method, extension, context, false, false, null);
    }

    public static String send(String valmezaUrl, String urlParam, String method, String extension, Context context, boolean isAppUrl) {
        return send(valmezaUrl, urlParam, method, extension, context, isAppUrl, false, null);
    }

    public static String send(String valmezaUrl, String urlParam, String method, String extension, Context context, boolean isAppUrl, boolean isMultiPart, List<String> attachments) {

        String responseString = "";
        // App-URL calls leave the flag as a previous 401 set it.
        if (!isAppUrl)
            sessionExpired = false;

        if (!sessionExpired) {
            String rwsUrl = isAppUrl ? getAppUrl(context) : getRwsUrl(context);
            rwsUrl += valmezaUrl;
            // A null method throws a NullPointerException here, before any URL is built.
            if (!method.equals("POST") && !method.equals("PUT"))
                rwsUrl += urlParam;

            rwsUrl = rwsUrl + ("".equals(extension) ? "" : ("." + extension));

            // A set queryString takes the place of the secondary token, so the token is not sent
            // on that call.
            if (!ViewUtils.isBlank(queryString))
                rwsUrl += "?" + queryString;
            else {
                ESSApplication app = (ESSApplication) context.getApplicationContext();
                String token = (String) app.get(SessionKey.AUTH_TOKEN);
                String secondaryToken = (String) app.get(SessionKey.SECONDARY_KEY);
                // The secondary token is added only when both the auth token and the secondary
                // token are non-blank.
                if (!ViewUtils.isBlank(token) && !ViewUtils.isBlank(secondaryToken)) {
                    // queryString is blank on this branch, so "&" is used only if the path or
                    // urlParam already brought in a "?".
                    rwsUrl += (rwsUrl.contains("?") ? "&" : "?") + "secondaryToken=" + secondaryToken;

                    // The secondary token is used only once for RWS calls.
                    if (rwsUrl.contains("RWS"))
                        app.put(SessionKey.SECONDARY_KEY, "");
                }
            }

            // When the request is made, the result is passed back unchanged: a body, "", "SSL
            // Certificate Error" or "NC".
            responseString = executeRequest(rwsUrl, context, method, isAppUrl, urlParam, isMultiPart, attachments);
        }
        return responseString;
    }

    /**
     * Same as the six-argument send; it inherits the sessionExpired handling.
     */
    public static String sendRequest(String valmezaUrl, String urlParam, String method, String extension, Context context, boolean isAppUrl) {
        return send(valmezaUrl, urlParam, method, extension, context, isAppUrl);
    }

    /**
     * Builds the URL the same way as send but skips the sessionExpired check, queryString and
     * secondary token. Because it still goes through executeRequest, a 401 still sets
     * sessionExpired and broadcasts logout.
     */
    public static String sendSimple(String valmezaUrl, String urlParam, String method, String extension, Context context, boolean isAppUrl) {
        String rwsUrl = isAppUrl ? getAppUrl(context) : getRwsUrl(context);
        rwsUrl += valmezaUrl;
        if (!method.equals("POST") && !method.equals("PUT"))
            rwsUrl += urlParam;

        rwsUrl = rwsUrl + ("".equals(extension) ? "" : ("." + extension));
        return executeRequest(rwsUrl, context, method, isAppUrl, urlParam, false, null);
    }

    /**
     * Sends an empty POST to rwsUrl and returns the status: 200, 302 or 495 directly, and any
     * other status after the try block. It returns 0 for a host-certificate mismatch or an
     * unresolved host, and -1 for other exceptions.
     */
    public static int checkServerStatus(Context context, String rwsUrl) {

        try {
            URL url = new URL(rwsUrl);
            // The multi-argument URI constructor quotes illegal characters such as spaces, which
            // the single-string constructor would reject.
            URI uri = new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), url.getPath(),
                    url.getQuery(), url.getRef());

            // A cached client is reused. A new one reads WebView cookies for rwsUrl's host.
            if (httpClient == null) {
                httpClient = createHttpClient(context, rwsUrl);
            }

            HttpPost httpPost = new HttpPost(uri);
            httpPost.addHeader("Referer", rwsUrl);
            lastResponse = httpClient.execute(httpPost);
            if (lastResponse.getStatusLine().getStatusCode() == 200 || lastResponse.getStatusLine().getStatusCode() == 302) {
                // Only 200 and 302 reset the client here. On 495 the method returns before any
                // reset, so the client stays cached.
                resetClient();
                return lastResponse.getStatusLine().getStatusCode();
            } else if (lastResponse.getStatusLine().getStatusCode() == 495) {
                return lastResponse.getStatusLine().getStatusCode();
            }
        } catch (Exception e) {
            EssLog.infoException(logTag, e);
            // Checked before toLowerCase, which would throw on a null message.
            if (e.getMessage() == null)
                return -1;
            // 0 separates a certificate-name or DNS failure from the -1 returned for other
            // exceptions.
            if (e.getMessage().toLowerCase().contains("certificate didn't match".toLowerCase()))
                return 0;
            else if (e.getMessage().toLowerCase().contains("unable to resolve host"))
                return 0;
            else
                return -1;
        }
        // Reached for statuses other than 200, 302 and 495. execute returned a response here, so
        // that status is returned.
        resetClient();
        if (lastResponse != null)
            return lastResponse.getStatusLine().getStatusCode();
        else
            return -1;
    }

    /**
     * Returns "" when offline, on a 401 or when there is no entity; "SSL Certificate Error" on
     * 495; "NC" on any exception; otherwise the body as a string. Corporate credentials are read
     * from preferences for every call.
     */
    private static String executeRequest(String rwsUrl, Context context, String method, boolean isAppUrl, String urlParam, boolean isMultiPart, List<String> attachments) {
        String responseString = "";
        SharedPreferences sp = ESSApplication.getInstance().getPreferences();
        String user = sp.getString("corpUserName", "");
        String password = sp.getString("corpPassword", "");
        boolean isCorpReq = sp.getBoolean("isCorpCredentailsReqd", false);
        try {
            URL url = new URL(rwsUrl);
            EssLog.debug(logTag, rwsUrl);
            EssLog.debug(logTag, urlParam);
            // Same URI quoting as in checkServerStatus, so spaces in paths or parameters do not
            // fail parsing.
            URI uri = new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), url.getPath(),
                    url.getQuery(), url.getRef());

            // The client is built for the base URL, not the full request URL, so WebView cookies
            // are taken from the base host.
            if (httpClient == null) {
                if (isAppUrl)
                    httpClient = createHttpClient(context, getAppUrl(context));
                else
                    httpClient = createHttpClient(context, getRwsUrl(context));
            }

            HttpRequestBase reqBase = null;
            // Any method other than GET, POST, DELETE or PUT falls back to a GET.
            if ("GET".equals(method)) {
                reqBase = new HttpGet(uri);
            } else if ("POST".equals(method)) {
                reqBase = new HttpPost(uri);
                // The body is built only when urlParam is non-blank or there are attachments. An
                // empty POST still gets an empty JSON entity below.
                if (!ViewUtils.isBlank(urlParam) || !ViewUtils.isEmptyList(attachments)) {

                    // If this is true but attachments is null, the loop throws and the call ends
                    // as "NC". In multipart mode urlParam is not sent.
                    if (isMultiPart) {

                        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
                        // Null or empty paths are skipped. Each file becomes its own part named
                        // "attachments".
                        for (String transaction : attachments) {
                            if (transaction != null && !transaction.equals("")) {
                                File file = new File(transaction);
                                FileBody fileBody = new FileBody(file);
                                builder.addPart("attachments", fileBody);
                            }
                        }
                        final HttpEntity multipartEntity = builder.build();
                        ((HttpPost)reqBase).setEntity(multipartEntity);

                    } else {
                        // The JSON body is UTF-8. App-URL and invalidatesession calls also get a
                        // form-urlencoded content-type header.
                        StringEntity entity = new StringEntity(urlParam, "UTF-8");
                        entity.setContentEncoding("UTF-8");
                        entity.setContentType("application/json");
                        if (isAppUrl || rwsUrl.contains("invalidatesession")) {
                            reqBase.addHeader("content-type", "application/x-www-form-urlencoded");
                        }
                        ((HttpPost)reqBase).setEntity(entity);
                    }
                } else {
                    StringEntity entity = new StringEntity("");
                    entity.setContentEncoding("UTF-8");
                    entity.setContentType("application/json");
                    ((HttpPost)reqBase).setEntity(entity);
                }
            } else if ("DELETE".equals(method)) {
                reqBase = new HttpDelete(uri);
            } else if ("PUT".equals(method)) {
                // PUT always sends urlParam as a UTF-8 body with a JSON content-type header, even
                // when urlParam is blank.
                reqBase = new HttpPut(uri);
                reqBase.addHeader("content-type", "application/json");
                ((HttpPut)reqBase).setEntity(new StringEntity(urlParam, "UTF-8"));
            } else {
                reqBase = new HttpGet(uri);
            }

            if (isCorpReq) {
                // For example, user "a" and password "b" give "Basic YTpi". NO_WRAP keeps the
                // Base64 on one line so no newline breaks the header.
                String credentials = user + ":" + password;
                String base64EncodedCredentials = "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
                reqBase.addHeader("Authorization", base64EncodedCredentials);
            }
            reqBase.addHeader("Referer", rwsUrl);
            ESSApplication app = (ESSApplication) context.getApplicationContext();

            // RWS calls carry the auth token as the CSRF header value; app-URL calls do not.
            if (!isAppUrl)
                reqBase.addHeader("X-valmeza-csrf-token-X", (String) app.get(SessionKey.AUTH_TOKEN));

            // Filled by earlier RWS responses in this method, or by other code that sets SESSION
            // COOKIE_MAP.
            Map cookies = (Map) app.get(SessionKey.COOKIE_MAP);
            HttpContext cookieStore = null;
            if (cookies != null && cookies.size() > 0) {
                Date currentDate = new Date();
                // The cookies are scoped to the base URL's host and path, not to the request
                // URL's.
                String portUrl = isAppUrl ? getAppUrl(context) : getRwsUrl(context);
                URL portalUrl = new URL(portUrl);
                String portalDomain = portalUrl.getHost();
                String portalPath = portalUrl.getPath();

                if (RwsHttpClient.cookieStore != null) {
                    for (int i = 0; i < RwsHttpClient.cookieStore.getCookies().size(); i++) {
                        BasicClientCookie cookie = (BasicClientCookie) RwsHttpClient.cookieStore.getCookies().get(i);
                        if (cookie.getExpiryDate() != null) {
                            cookie.getExpiryDate();
                            break;
                        }
                    }
                }
                // Rebuild the cookie store from the session's cookie map.
                RwsHttpClient.cookieStore.clear();
                // The client keeps the store it was built with as its default. These cookies reach
                // the request only through the per-request context set below.
                RwsHttpClient.cookieStore = new BasicCookieStore();
                Set<Map.Entry<String, String>> set = cookies.entrySet();
                for (Map.Entry<String, String> entry : set) {
                    BasicClientCookie basicClientCookie = new BasicClientCookie(entry.getKey(), entry.getValue());
                    basicClientCookie.setDomain(portalDomain);
                    basicClientCookie.setPath(portalPath);
                    RwsHttpClient.cookieStore.addCookie(basicClientCookie);
                    // The JSESSIONID value is also sent as a request header named after the
                    // cookie.
                    if (entry.getKey().contains("JSESSIONID")) {
                        reqBase.addHeader(entry.getKey(), entry.getValue());
                        String cookieString = ";Path=" + portalPath;
                        EssLog.debug(logTag, entry.getKey() + cookieString);
                    }
                }

                // App-URL calls use up the cookie map once; RWS calls keep it for later requests.
                if(isAppUrl)
                	app.remove(SessionKey.COOKIE_MAP);
                cookieStore = new BasicHttpContext();
                // "http.cookie-store" is the context attribute the client reads to override its
                // default cookie store for this request.
                cookieStore.setAttribute("http.cookie-store", RwsHttpClient.cookieStore);
            }

            // With no connected or connecting network, nothing is sent and the result stays "".
            if (isNetworkAvailable(context)) {

                HttpResponse response;
                if (cookieStore != null) {
                    response = httpClient.execute(reqBase, cookieStore);
                } else
                    response = httpClient.execute(reqBase);

                int status = response.getStatusLine().getStatusCode();
                Header[] sessionCookies = response.getAllHeaders();

                // Remember the JSESSIONID sent by the server for later requests.
                if (!isAppUrl && cookies == null) {
                    Map<String, String> cookiesMap = new HashMap<>();
                    for (int i = 0; i < sessionCookies.length; i++) {
                        if (sessionCookies[i].getValue().contains("JSESSIONID")) {
                            String tempCookie = sessionCookies[i].getValue();
                            String splitCookie[] = tempCookie.split(";");
                            for (int j = 0; j < splitCookie.length; j++) {
                                if (splitCookie[j].contains("JSESSIONID")) {
                                    cookiesMap.put(splitCookie[j].split("=")[0], splitCookie[j].split("=")[1]);
                                    break;
                                }
                            }
                            app.put(SessionKey.COOKIE_MAP, cookiesMap);
                            break;
                        }
                    }
                }

                if (status == 495)
                    responseString = "SSL Certificate Error";
                else if (status == 401) {
                    // The result stays "". The logout broadcast carries the isLogout extra set to
                    // true.
                    sessionExpired = true;
                    // Session expired: force logout.
                    Intent _intent = new Intent();
                    _intent.setAction(context.getString(R.string.ACTION_LOGOUT));
                    _intent.putExtra(context.getString(R.string.isLogout), true);
                    context.sendBroadcast(_intent);
                } else {
                    HttpEntity entity = response.getEntity();
                    if (entity != null) {
                        responseString = EntityUtils.toString(entity);
                    }
                }

                // Every outcome of a completed request goes to SessionChecker, including "" and
                // the SSL marker; exceptions skip this step.
                SessionChecker.handleSessionResponse(context, responseString);
            }
        } catch (Exception e) {
            EssLog.infoException(logTag, e);
            String message = e.getMessage();
            if (!ViewUtils.isBlank(message))
                EssLog.info(logTag, e.getMessage());
            else
                EssLog.info(logTag, "No exception message");
            // "NC" is the single marker for any failure: a malformed URL, I/O, a timeout, or a
            // null client.
            responseString = "NC";
        } finally {
            // Runs after success and failure alike, so the next call builds a new client from
            // current WebView cookies.
            resetClient();
        }
        EssLog.debug(logTag, responseString);
        Date currentDate = new Date();
        // Stamped on every path, so getLastRequestTime reflects attempts as well as successes.
        lastRequestTime = currentDate.getTime();
        return responseString;
    }

    /**
     * A network that is still connecting counts as available.
     */
    private static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * Returns null if any step throws. executeRequest then fails on execute and returns "NC".
     */
    private static HttpClient createHttpClient(Context context, String url) {
        try {
            // Accepts self-signed server certificates.
            SSLContextBuilder sslContextBuilder = new SSLContextBuilder();
            sslContextBuilder.loadTrustMaterial(null, new TrustSelfSignedStrategy());
            SSLConnectionSocketFactory ssf = new SSLConnectionSocketFactory(sslContextBuilder.build(),
                    SSLConnectionSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);

            Registry registry = RegistryBuilder.create()
                    .register("http", new PlainConnectionSocketFactory())
                    .register("https", ssf)
                    .build();

            // Copy the WebView cookies of the host into the client's cookie store.
            cookieStore = new BasicCookieStore();
            CookieSyncManager.createInstance(context);
            // A WebView cookie string such as "a=1; b=x=y" gives cookies a="1" and b="x=y",
            // because each pair splits only on its first "=". A name with no "=" gets the value
            // "".
            String cookies = CookieManager.getInstance().getCookie(new URL(url).getHost());
            if (cookies != null && !"".equals(cookies)) {
                String splitCookies[] = cookies.split(";");
                for (int i = 0; i < splitCookies.length; i++) {
                    String[] pair = splitCookies[i].trim().split("=", 2);
                    BasicClientCookie cookie = new BasicClientCookie(pair[0], pair.length > 1 ? pair[1] : "");
                    cookie.setDomain(new URL(url).getHost());
                    // Any cookie whose name contains JSESSIONID, in any case, is scoped to the
                    // URL's path; all other cookies use "/".
                    if (cookie.getName().toLowerCase().contains("JSESSIONID".toLowerCase())) {
                        cookie.setPath(new URL(url).getPath());
                    } else {
                        cookie.setPath("/");
                    }
                    cookieStore.addCookie(cookie);
                }
            }

            // 300000 ms is five minutes for both connecting and waiting on the socket.
            RequestConfig reqConfig = RequestConfig.custom()
                    .setConnectTimeout(300000)
                    .setCookieSpec("compatibility")
                    .setSocketTimeout(300000)
                    .build();

            ch.boye.httpclientandroidlib.impl.conn.PoolingHttpClientConnectionManager connManager = new ch.boye.httpclientandroidlib.impl.conn.PoolingHttpClientConnectionManager(registry);

            // Every request from this client sends the User-Agent "ESSMOBILE".
            return HttpClientBuilder.create()
                    .setConnectionManager(connManager)
                    .setDefaultRequestConfig(reqConfig)
                    .setDefaultCookieStore(cookieStore)
                    .setUserAgent("ESSMOBILE")
                    .build();
        } catch (KeyManagementException e) {
            EssLog.infoException(logTag, e);
        } catch (NoSuchAlgorithmException e) {
            EssLog.infoException(logTag, e);
        } catch (KeyStoreException e) {
            EssLog.infoException(logTag, e);
        } catch (Exception e) {
            EssLog.infoException(logTag, e);
        }
        return null;
    }

    /**
     * Fills the shared cookieStore from WebView cookies, each marked secure, and builds a client
     * with strict hostname verification. The client is not stored, so the lasting effect is the
     * replaced cookieStore. Returns true when no step throws.
     */
    public static boolean initSession(Context context, String url) {
        try {
            // A blank url falls back to the app_url string resource.
            if (ViewUtils.isBlank(url))
                url = context.getString(R.string.app_url);

            SSLContextBuilder sslContextBuilder = new SSLContextBuilder();
            sslContextBuilder.loadTrustMaterial(null, new TrustSelfSignedStrategy());
            SSLConnectionSocketFactory ssf = new SSLConnectionSocketFactory(sslContextBuilder.build(),
                    SSLConnectionSocketFactory.STRICT_HOSTNAME_VERIFIER);

            Registry registry = RegistryBuilder.create()
                    .register("http", new PlainConnectionSocketFactory())
                    .register("https", ssf)
                    .build();

            cookieStore = new BasicCookieStore();
            CookieSyncManager.createInstance(context);
            String cookies = CookieManager.getInstance().getCookie(new URL(url).getHost());
            if (cookies != null && !"".equals(cookies)) {
                String splitCookies[] = cookies.split(";");
                for (int i = 0; i < splitCookies.length; i++) {
                    String[] pair = splitCookies[i].trim().split("=", 2);
                    BasicClientCookie cookie = new BasicClientCookie(pair[0], pair.length > 1 ? pair[1] : "");
                    cookie.setDomain(new URL(url).getHost());
                    cookie.setSecure(true);

                    // As in createHttpClient, JSESSIONID-named cookies take the URL's path and the
                    // rest take "/".
                    if (cookie.getName().toLowerCase().contains("JSESSIONID".toLowerCase())) {
                        cookie.setPath(new URL(url).getPath());
                    } else {
                        cookie.setPath("/");
                    }
                    cookieStore.addCookie(cookie);
                }
            }

            RequestConfig reqConfig = RequestConfig.custom()
                    .setConnectTimeout(300000)
                    .setCookieSpec("compatibility")
                    .setSocketTimeout(300000)
                    .build();

            ch.boye.httpclientandroidlib.impl.conn.PoolingHttpClientConnectionManager connManager = new ch.boye.httpclientandroidlib.impl.conn.PoolingHttpClientConnectionManager(registry);

            HttpClientBuilder.create()
                    .setConnectionManager(connManager)
                    .setDefaultRequestConfig(reqConfig)
                    .setDefaultCookieStore(cookieStore)
                    .build();

            return true;
        } catch (KeyManagementException e) {
            EssLog.infoException(logTag, e);
        } catch (NoSuchAlgorithmException e) {
            EssLog.infoException(logTag, e);
        } catch (KeyStoreException e) {
            EssLog.infoException(logTag, e);
        } catch (Exception e) {
            EssLog.infoException(logTag, e);
        }
        return false;
    }

    /**
     * Returns the stamp set by executeRequest, or 0 before any request.
     */
    public static long getLastRequestTime() {
        return lastRequestTime;
    }
}
