/*
 * Default callbacks for async requests: onSuccess and the one-argument onFailure do nothing, and
 * the two-argument onFailure logs.
 */
package dk.alririo.bmp.bicore.httpclient;

import dk.alririo.bmp.bicore.log.LogsHandler;

public class AsyncHttpResponseHandler
{
	public void onSuccess(int statusCode, String response)
	{

	}

	public void onFailure(Throwable error, String response)
	{
		LogsHandler.logException(error);
	}

	public void onFailure(Throwable error)
	{}
}
