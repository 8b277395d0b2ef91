/*
 * Runs the app's HTTP requests through one shared OkHttp client and turns replies into handler
 * calls or typed exceptions. getInstance must be called with a context before requireInstance. The
 * constructor builds the user agent, chains user-agent, gzip and logging interceptors, sets
 * 60-second timeouts and attaches a disk cache of 5 to 10 MiB. execute converts an HttpRequest,
 * runs it synchronously, gives cookies and body to the request's handler on success, and for error
 * codes parses a RestStatus body and throws the matching exception. clearCache and migrateCache
 * manage the cache on disk.
 */
package com.evvinex.caredroid.careapp.service.executor;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.CareAppException;
import com.evvinex.caredroid.careapp.model.base.RestStatus;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.service.executor.exception.ClientException;
import com.evvinex.caredroid.careapp.service.executor.exception.ForbiddenException;
import com.evvinex.caredroid.careapp.service.executor.exception.NotAcceptableException;
import com.evvinex.caredroid.careapp.service.executor.exception.NotFoundException;
import com.evvinex.caredroid.careapp.service.executor.exception.ServerUnavailableException;
import com.evvinex.caredroid.careapp.service.executor.exception.UnauthorizedException;
import com.evvinex.caredroid.careapp.service.executor.exception.UnknownServerException;
import com.evvinex.caredroid.careapp.service.executor.exception.UnprocessableEntityException;
import com.evvinex.caredroid.careapp.service.executor.interceptor.GzipInterceptor;
import com.evvinex.caredroid.careapp.service.executor.interceptor.LoggingInterceptor;
import com.evvinex.caredroid.careapp.service.executor.interceptor.UserAgentInterceptor;
import com.evvinex.caredroid.careapp.utils.FileUtilsExt;
import com.evvinex.caredroid.careapp.utils.PlatformUtils;
import com.evvinex.caredroid.careapp.service.executor.exception.ServerException;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.UnknownHostException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.io.IOUtils;

/**
 * A base executor providing common setup for requests execution and responses handling.
 * Responsible for executing requests and set up the HttpClient.
 */
public class HttpExecutor {

    /**
     * Tag used for log lines and for the bug reports sent when an error body cannot be read.
     */
    private static final String logTag = HttpExecutor.class.getSimpleName();


    // Instance
    private static HttpExecutor instance;

    /**
     * Built once in the constructor; every execute call and every newClient copy start from its
     * interceptors, timeouts and cache.
     */
    private final OkHttpClient client;

    /**
     * Application context, which lives as long as the process, so the singleton holds no
     * shorter-lived context passed to getInstance.
     */
    private final Context context;

    private final String userAgent;

    /**
     * Retrieve the singleton instance
     *
     * @param context A valid context
     * @return The singleton instance
     */
    public static synchronized HttpExecutor getInstance(Context context) {
        // Only the first call builds the executor; later calls ignore their context argument.
        if (instance == null) {
            instance = new HttpExecutor(context);
        }
        return instance;
    }


    /**
     * Retrieve the initialized singleton instance
     */
    public static HttpExecutor requireInstance() {
        // Not synchronized and never creates the instance, so it throws until some code has called
        // getInstance.
        if (instance == null) {
            throw new IllegalStateException("Client Executor instance invalid");
        }
        return instance;
    }

    /**
     * Build the user agent
     *
     * @param context A valid {@link android.content.Context} instance
     * @return A valid user agent string value
     */
    public static String buildUserAgent(Context context) {
        // The three literals are joined with no spaces, then a slash and the version code; a
        // version code of 120 gives the joined literals followed by /120.
        StringBuilder buffer = new StringBuilder();
        try {
            buffer.append("HealthApp");

            buffer.append("Partner");

            buffer.append("Rx");

            buffer.append("/");
            buffer.append(PlatformUtils.getVersionCode(context));

            // The platform agent string, when set, is appended in parentheses after one space.
            String httpAgent = System.getProperty("http.agent");
            if (!TextUtils.isEmpty(httpAgent)) {
                buffer.append(" (" + httpAgent + ")");
            }
        } catch (PackageManager.NameNotFoundException e) {
            // On a missing package the error is reported and the partial text built so far, ending
            // at the slash, is still returned.
            CareAppException.handleSyncException(context, logTag, "Failed to generate user agent. Error while reading the version code.", e, null);
        }
        return buffer.toString();
    }

    /**
     * Private constructor
     */
    private HttpExecutor(Context context) {
        this.context = context.getApplicationContext();

        // Uses the caller's context because buildUserAgent needs one to read the version code.
        this.userAgent = buildUserAgent(context);

        if (Log.isLoggable("CZDebug", Log.DEBUG)) {
            Log.d("CZDebug", logTag + "init USER_AGENT : " + userAgent);
        }

        // OkHttp runs application interceptors in the order added, so the gzip and logging
        // interceptors see the request after the user agent has been applied.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .addInterceptor(new UserAgentInterceptor(userAgent))
                .addInterceptor(new GzipInterceptor())
                .addInterceptor(new LoggingInterceptor(this.context))
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS);


        // Cache settings
        File cacheFile = getCacheFile(context);
        // The cache folder is a fixed subfolder of OkHttpResponseCache under the app cache
        // directory.
        long cacheSize = cacheSize(cacheFile);

        builder.cache(new Cache(cacheFile, cacheSize));

        client = builder.build();
    }

    /**
     * Try to find out a maximum fitting cache size : it roughly evaluates the disk total size and get 2% of it as the cache size.
     *
     * @param cacheFile A valid {@link java.io.File} instance used as cache folder
     * @return Defines the cache max size
     */
    private static long cacheSize(File cacheFile) {
        // 5 MiB is both the fallback when StatFs fails and the lower bound of the result.
        long defaultCacheSize = 5 * 1024 * 1024;
        long evalCacheSize = defaultCacheSize;
        try {
            StatFs stats = new StatFs(cacheFile.getAbsolutePath());
            // Block counts are cast to long before multiplying so large disks do not overflow int
            // arithmetic.
            long total = (long) stats.getBlockCount() * (long) stats.getBlockSize();
            // Dividing by 50 takes 2 percent of the total disk size.
            evalCacheSize = total / 50;
        } catch (Exception ignore) {
            // Shouldn't happen
        }
        long maxCacheSize = 10 * 1024 * 1024;
        // The result always lies between 5 and 10 MiB: a 32 GiB disk gives about 655 MiB, capped
        // to 10 MiB; a 400 MiB disk gives 8 MiB, kept; a 200 MiB disk gives 4 MiB, raised to 5
        // MiB.
        return Math.max(Math.min(evalCacheSize, maxCacheSize), defaultCacheSize);
    }

    /**
     * Create a new client
     *
     * @return The created client
     */
    public final OkHttpClient newClient() {
        // Builds a separate client carrying the shared client's interceptors, timeouts and cache.
        return client.newBuilder().build();
    }

    /**
     * Execute a request
     *
     * @param executable A request to execute
     */
    public final synchronized void execute(HttpRequest executable) throws ClientException, ServerException {
        if (Log.isLoggable("CZHttp", Log.DEBUG)) {
            Log.d(logTag, "execute(): request=" + executable.toString());
        }

        final Request request = executable.toOkHttpRequest();

        // Because execute is synchronized on the executor, calls from several threads run one at a
        // time, each blocking for up to the 60-second timeouts.
        final Call call = client.newCall(request);
        Response response = null;
        try {
            // Blocks until the reply headers arrive; network failures surface as IOException and
            // are handled below.
            response = call.execute();

            HttpResponse httpResponse = new HttpResponse(response);

            InputStream stream = httpResponse.getByteStream();

            // A not-modified reply neither calls the handler nor throws, so execute returns
            // normally.
            if (httpResponse.isNotModified()) {
                // Nothing to handle for a not modified response
                executable.getHandler();
            } else if (response.isSuccessful()) {
                // Each Set-Cookie value is given to the handler before handle runs; OkHttp returns
                // an empty list when the header is absent.
                List<String> cookies = response.headers("set-cookie");
                if (cookies != null && cookies.size() > 0) {
                    for (String cookie : cookies) {
                        executable.getHandler().addEntry(cookie);
                    }
                }

                // With no body stream the handler is skipped and the call returns without error.
                if (stream != null) {
                    executable.getHandler().handle(context, executable, httpResponse);
                } else {
                    if (Log.isLoggable("CZHttp", Log.DEBUG)) {
                        Log.d(logTag, "executor(): stream is null");
                    }
                }
            } else {
                int httpCode = httpResponse.getStatusCode();
                String contentType = httpResponse.getContentType();
                // Status starts null so the finally block can tell whether any branch produced
                // one.
                RestStatus status = null;
                try {
                    InputStream bodyStream = httpResponse.getByteStream();
                    // A 500 body is never read; the default status is used.
                    if (httpCode == 500) {
                        status = RestStatus.create();
                    } else if (bodyStream != null) {
                        // Only an exact text/html value skips parsing; a value with parameters
                        // goes on to JSON parsing, whose failure leaves the default status.
                        if (contentType != null && !TextUtils.isEmpty(contentType) && "text/html".equals(contentType)) {
                            status = RestStatus.create();
                        } else {
                            String content = IOUtils.toString(bodyStream, "UTF-8");
                            try {
                                // A body that is not valid RestStatus JSON is ignored here,
                                // leaving status null until the finally block.
                                status = GsonFactory.getInternalTypeFactory().fromJson(content, RestStatus.class);
                            } catch (Exception ignore) {
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e(logTag, "Error while getting error content", e);
                    CareDroidBugReport.reportWithException(logTag, "Error while getting error content", e);
                } finally {
                    // Ensures a status exists whatever happened while reading, so setHttpCode
                    // below cannot hit null.
                    if (status == null) {
                        status = RestStatus.create();
                    }
                }
                // The exceptions carry the status, so callers can read the HTTP code from it.
                status.setHttpCode(httpCode);
                // The code picks the exception: 401, 403, 404 and 406 each have their own type,
                // 500 and 502 give UnknownServerException, 408 and 503 give
                // ServerUnavailableException, 422 its own type, and any other code such as 409
                // UnknownServerException.
                switch (httpCode) {
                    case HttpURLConnection.HTTP_UNAUTHORIZED:
                        // Authentication required.
                        throw new UnauthorizedException(executable, status);
                    case HttpURLConnection.HTTP_FORBIDDEN:
                        throw new ForbiddenException(executable, status);
                    case HttpURLConnection.HTTP_NOT_FOUND:
                        throw new NotFoundException(executable, status);
                    case HttpURLConnection.HTTP_NOT_ACCEPTABLE:
                        throw new NotAcceptableException(executable, status);
                    case HttpURLConnection.HTTP_INTERNAL_ERROR:
                    case HttpURLConnection.HTTP_BAD_GATEWAY:
                        throw new UnknownServerException(executable, status);
                    case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
                    case HttpURLConnection.HTTP_UNAVAILABLE:
                        throw new ServerUnavailableException(executable, status);
                    // HttpURLConnection has no constant for 422, so the number is used directly.
                    case 422:
                        throw new UnprocessableEntityException(executable, status);
                    default:
                        throw new UnknownServerException(executable, status);
                }
            }
        } catch (IOException e) {
            // An unresolvable host is reported as the server being unavailable; its status has no
            // HTTP code set, since no reply arrived.
            if (e instanceof UnknownHostException) {
                throw new ServerUnavailableException(executable, RestStatus.create());
            } else {
                // Other I/O failures, such as a timeout or a dropped connection, become a
                // ClientException wrapping the cause.
                throw new ClientException("Exception", e);
            }
        } catch (RuntimeException e) {
            // Cancels the call before rethrowing so its connection is not left in use.
            if (!call.isCanceled()) {
                call.cancel();
            }
            throw e;
        } finally {
            // Runs on every path; response is still null if call.execute threw, and closeQuietly
            // ignores close errors.
            IOUtils.closeQuietly(response);
        }
    }

    /**
     * Clear the cache
     */
    public final void clearCache() {
        // Clears the shared client's cache only; clients built earlier by newClient share that
        // same Cache object.
        if (client != null) {
            Cache cache = client.cache();
            if (cache != null) {
                try {
                    // Any error from evicting entries is swallowed, so a failed clear passes
                    // silently.
                    cache.evictAll();
                } catch (Exception ignore) {
                    // Shouldn't happen
                }
            }
        }
    }

    /**
     * Migrate the cache folder
     */
    public final void migrateCache() {
        try {
            // The filter accepts every entry under OkHttpResponseCache except the current cache
            // folder, so deleteContents is asked to keep that folder and clear the rest.
            File cacheRoot = getCacheRoot(context);
            final File cacheFile = getCacheFile(context);
            if (cacheRoot.exists()) {
                FileUtilsExt.deleteContents(cacheRoot, new FileFilter() {
                    @Override
                    public boolean accept(File pathname) {
                        return !pathname.equals(cacheFile);
                    }
                });
            }
        } catch (Exception ignore) {
            // Shouldn't happen
        }
    }

    private File getCacheFile(Context context) {
        final File cacheRoot = getCacheRoot(context);
        // The folder name is a fixed string; changing it points the cache at a new folder, and
        // migrateCache then clears the old one.
        String version = "62000";
        return new File(cacheRoot, version);
    }

    private static File getCacheRoot(Context context) {
        // Root folder under the app cache directory that holds the response cache folder.
        return new File(context.getCacheDir(), "OkHttpResponseCache");
    }
}
