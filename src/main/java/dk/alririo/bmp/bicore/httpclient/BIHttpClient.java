/*
 * Singleton HTTP client that runs GET and POST requests over the configured OkHttpClient, either
 * blocking or through callbacks. The blocking methods add the stored headers, execute the request
 * and return the body as a String or byte array, or stream it to a file. They throw HTTPException
 * on a non-2xx status or an IOException. The async methods enqueue the request and translate
 * OkHttp's outcome into AsyncHttpResponseHandler calls. getInstance initialises the shared
 * instance on first use and reconfigures it on every later call.
 */
package dk.alririo.bmp.bicore.httpclient;

import android.content.Context;
import android.support.annotation.NonNull;

import dk.alririo.bmp.bicore.BmpConstants;
import dk.alririo.bmp.bicore.config.BMPServerVersion;
import dk.alririo.bmp.bicore.log.LogsHandler;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.BufferedSink;
import okio.Okio;

import org.json.JSONObject;

/**
 * Class that sets up OkHttp as a general communication tool.
 */
public class BIHttpClient extends AbstractBIHtttpClient {

    /**
     * ENUM that defines different default RESPONSE TYPES
     */
    public enum ResponseType {

        /**
         * Chooses how prepareAndRunRequest reads the body. Any value other than BYTE_ARRAY is read
         * as a String.
         */
        BYTE_ARRAY, STRING
    }

    /**
     * A non-static inner class, so an instance can only be created through an existing
     * BIHttpClient.
     */
    public abstract class Callback extends AsyncHttpResponseHandler implements okhttp3.Callback{
        public abstract void onResponse(Call call, Response response) throws IOException;
        public abstract void onFailure(Call call, IOException e);
    }

	private BIHttpClient() {
		// Singleton.
	}

	private static BIHttpClient mInstance;

	/**
	 * The security flag from the latest caller applies to the one shared instance used by all
	 * callers.
	 */
	public static BIHttpClient getInstance(Context context, boolean includeBmpSecurity) {
		if (mInstance == null) {
			mInstance = new BIHttpClient();
			mInstance.init(context, includeBmpSecurity);
		} else {
			mInstance.reconfigure(context, includeBmpSecurity);
		}
		return mInstance;
	}

	public String post(String url, String body) throws HTTPException {
        // JSON for the two listed server versions, form-encoded for any other.
        String contentType = BmpConstants.BMP_SERVER_VERSION == BMPServerVersion.BMP_SERVER_V_2_0 || BmpConstants.BMP_SERVER_VERSION == BMPServerVersion.BMP_SERVER_V_2_3_6 ? "application/json;charset=UTF-8" : "application/x-www-form-urlencoded;charset=UTF-8";
        return (String) this.prepareAndRunRequest(
				new Request.Builder().url(url)
                        .post(RequestBody.create(

                                MediaType.parse(contentType), body))
						, ResponseType.STRING
		);
	}
	
	/**
	 * Sends the bytes as a single multipart form part named "file".
	 */
	public String post(String url, byte[] fileData, String filename, String mimeType) throws HTTPException {
        RequestBody fileBody = RequestBody.create(MediaType.parse(mimeType), fileData);

        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", filename, fileBody)
                .build();
        System.out.println("filename: " + filename + " minetype " + mimeType + " content " + Arrays.toString(fileData));

        return (String) this.prepareAndRunRequest(
                new Request.Builder().url(url).post(requestBody)
                , ResponseType.STRING
        );

	}

    public String post(String url, File fileData, String filename, String mimeType) throws HTTPException {
        // The file is read when the request body is written, not here.
        RequestBody fileBody = RequestBody.create(MediaType.parse(mimeType), fileData);

        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", filename, fileBody)
                .build();
        System.out.println("filename: " + filename + " minetype " + mimeType + " content " + fileData);

        return (String) this.prepareAndRunRequest(
                new Request.Builder().url(url).post(requestBody)
                , ResponseType.STRING
        );

    }

	public String get(String url) throws HTTPException {

        return (String) this.prepareAndRunRequest(
                new Request.Builder().url(url),
                ResponseType.STRING
        );
	}


	public byte[] getData(String url) throws HTTPException {
		return (byte[]) this.prepareAndRunRequest(
				new Request.Builder().url(url),
				ResponseType.BYTE_ARRAY
		);
	}

	/**
	 * The body is streamed straight into targetFile rather than loaded into memory.
	 */
	public void getData(String url, File targetFile) throws HTTPException, IOException {
		Response response = this.runRequest(
				new Request.Builder().url(url)
		);

		if (!response.isSuccessful()){
			logHTTPException(response);
			throw new HTTPException(response.message(), response.code());
		}


		// A successful response without a body is treated as a failure and reported with its own
		// message and code.
		if (response.body() == null) {
			logHTTPException(response);
			throw new HTTPException(response.message(), response.code());
		}
		BufferedSink sink = Okio.buffer(Okio.sink(targetFile));
		sink.writeAll(response.body().source());
		sink.close();
	}

	/**
	 * The returned Response is still open, so the caller must close it. On a non-2xx status it is
	 * closed before the HTTPException is thrown.
	 */
	public Response runRequest(Request.Builder requestBuilder) throws HTTPException{
		requestBuilder = this.loadRequestHeaders(requestBuilder);
		Request request = requestBuilder.build();
		Response response;
		try {
			response = mHttpClient.newCall(request).execute();

			if (!response.isSuccessful()) {
				logHTTPException(response);
				response.close();
				throw new HTTPException(response.message(), response.code());
			}
			return response;
		} catch (IOException e) {
			// An IOException becomes an HTTPException that carries only the exception's message.
			throw new HTTPException(e.getMessage());
		}
	}

	@NonNull
	public Object prepareAndRunRequest(Request.Builder requestBuilder, ResponseType returnType) throws HTTPException {
		requestBuilder = this.loadRequestHeaders(requestBuilder);
		Request request = requestBuilder.build();
		Response response = null;
		Object result;
		try {
			response = mHttpClient.newCall(request).execute();

			if (!response.isSuccessful()) {
				logHTTPException(response);
				throw new HTTPException(response.message(), response.code());
			}

			switch (returnType) {
				case BYTE_ARRAY:
					result = response.body().bytes();
					break;
				default:
					result = response.body().string();
					break;
			}
		} catch (IOException e) {
			LogsHandler.logException(e);
			throw new HTTPException(e.getMessage());
		} finally {
			// This runs on success, on a non-2xx status and on an IOException alike, whenever a
			// response was received.
			if (response != null) {
				response.body().close();
			}
		}
		return result;
	}

    // Async versions
    public void post(String url, AsyncHttpResponseHandler callback)throws HTTPException {
        // With a null body no POST method is set, so OkHttp sends the request as a GET.
        this.post(url, null, callback);
    }

    public void post(String url, String body, AsyncHttpResponseHandler callback) throws HTTPException {
        String contentType = BmpConstants.BMP_SERVER_VERSION == BMPServerVersion.BMP_SERVER_V_2_0 || BmpConstants.BMP_SERVER_VERSION == BMPServerVersion.BMP_SERVER_V_2_3_6 ? "application/json;charset=UTF-8" : "application/x-www-form-urlencoded;charset=UTF-8";
        Request.Builder requestBuilder = new Request.Builder().url(url);
        if (body != null) {
            requestBuilder.post(RequestBody.create(
                            MediaType.parse(contentType), body));
        }

        this.prepareAndRunRequest(callback, requestBuilder);
    }

    public void post(String url, byte[] fileData, String filename, String mimeType, AsyncHttpResponseHandler callback) throws HTTPException {

        RequestBody fileBody = RequestBody.create(MediaType.parse(mimeType), fileData);

        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", filename, fileBody)
                .build();
        System.out.println("filename: " + filename + " minetype " + mimeType + " content " + Arrays.toString(fileData));

        this.prepareAndRunRequest(
                callback,
                new Request.Builder().url(url).post(requestBody));
    }

    public void post(String url, File fileData, String filename, String mimeType, AsyncHttpResponseHandler callback) throws HTTPException {
        RequestBody fileBody = RequestBody.create(MediaType.parse(mimeType), fileData);

        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", filename, fileBody)
                .build();
        System.out.println("filename: " + filename + " minetype " + mimeType + " content " + fileData);

        this.prepareAndRunRequest(
                callback,
                new Request.Builder().url(url).post(requestBody));
    }

    public void get(String url, AsyncHttpResponseHandler callback) throws HTTPException {

        this.prepareAndRunRequest(
                callback,
                new Request.Builder().url(url));
    }


    /**
     * The headers are copied into the request at this point, so header changes after enqueue do
     * not affect it. OkHttp runs the callbacks on its own worker threads, not on the caller's
     * thread.
     */
    public void prepareAndRunRequest(final AsyncHttpResponseHandler callback, Request.Builder requestBuilder) throws HTTPException {
        try {
            requestBuilder = this.loadRequestHeaders(requestBuilder);
            Request request = requestBuilder.build();

            Callback internalCallback = new Callback() {
                @Override
                public void onFailure(Call call, IOException e)
                {
                    // A network failure reaches only the one-argument onFailure, whose default
                    // does nothing.
                    callback.onFailure(e);

                }

                @Override
                public void onResponse(Call call, Response response)
                {
                    String message;
                    boolean parseerror = false;

                    try
                    {
                        // string() reads the whole body and closes it.
                        message = response.body().string();
                    }
                    catch (IOException e)
                    {
                        parseerror = true;
                        message = response.message();
                    }

                    // Use the server's "error" field as message when the body carries one
                    try
                    {
                        // Example: a body of {"error":"bad token"} makes the message "bad token".
                        // A non-JSON body, or one without that field, keeps its raw text. This
                        // applies to successful responses too.
                        message = new JSONObject(message).getString("error");
                    }
                    catch (Exception e)
                    {

                    }
                    // Success needs both a readable body and a 2xx status.
                    if (!(parseerror || !response.isSuccessful()))
                    {
                        callback.onSuccess(response.code(), message);
                    }
                    else
                    {
                        logHTTPException(response);
                        // Passed as a single Throwable, so this calls the one-argument onFailure
                        // and not the logging two-argument variant.
                        callback.onFailure(new HTTPException(message, response.code()));
                    }
                }
            };
            mHttpClient.newCall(request).enqueue(internalCallback);
        } catch (Exception e) {
            // Any exception raised while building or enqueueing the request is logged and rethrown
            // synchronously as an HTTPException.
            LogsHandler.logException(e);
            throw new HTTPException(e.getMessage());
        }
    }

	private void logHTTPException(Response response) {
		// Logs the Response's toString as a warning tagged HTTPException.
		LogsHandler.logWarningMessage("HTTPException", response + "");
	}
}
