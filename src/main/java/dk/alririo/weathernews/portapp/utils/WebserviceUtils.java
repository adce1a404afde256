/*
 * Keeps the user's favourite port list in step between a server and the local preferences. A read
 * goes to the server only when a connection exists and the last stored sync is more than a minute
 * old; otherwise the stored list is returned. Adding and removing post the given ports inside a
 * fixed group object and store whatever list the server sends back. The shared lastSyncTime is set
 * after each stored result, so a write also holds off server reads for the next minute.
 */
package dk.alririo.weathernews.portapp.utils;

import android.content.Context;

import dk.alririo.bmp.bicore.httpclient.BIHttpClient;
import dk.alririo.bmp.bicore.httpclient.HTTPException;
import dk.alririo.weathernews.portapp.R;
import dk.alririo.weathernews.portapp.models.PortGroupsModel;
import dk.alririo.weathernews.portapp.preferences.UserPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class act as an library to perform different web service operations
 *
 */
public class WebserviceUtils {

	/**
	 * Milliseconds of the last time a server list was stored locally; zero means no sync yet in
	 * this process, so the first online read always reaches the server.
	 */
	private static long lastSyncTime = 0;

	/**
	 * Use to get the ports saved in server for the logged in user.
	 * 
	 * @param context
	 * 
	 * @return List contains set of logged in users <b>favourite</b> port list
	 */
	public static List<String> getPreferredPortsFromServer(Context context) {
		if (!dk.alririo.bmp.bicore.utils.Utils.getInstance().getInternetConnection(context)) {
			return UserPreferences.getInstance().getMyPorts(context);

		} else if ((System.currentTimeMillis() - lastSyncTime) <= 60 * 1000) {
			// Within 60,000 ms of the last sync the cached list is reused; for example, a sync at
			// t=0 and a call at t=45,000 skip the network.
			return UserPreferences.getInstance().getMyPorts(context);

		} else {
			try {
				final BIHttpClient client = BIHttpClient.getInstance(context, true);
				final List<String> result = new ArrayList<String>();
				final StringBuilder url = new StringBuilder();
				url.append(context.getString(R.string.running_instance));
				url.append(context.getString(R.string.get_user_ports_service_path));
				final String setOfPorts = client.get(url.toString());

				// A null body leaves the cache untouched and returns an empty list rather than the
				// stored one.
				if (setOfPorts == null) {
					return result;
				}

				// Only the first group's ports are stored; a result with no groups or a null port
				// list leaves the cache and sync time unchanged.
				final PortGroupsModel model = PortGroupsModel.parseJson(setOfPorts);
				if (model != null && model.myPortsGroups != null && model.myPortsGroups.size() > 0) {
					// getting first group which is MyPorts and its associating ports
					List<String> ports = model.myPortsGroups.get(0).myPorts;
					if (ports != null) {
						UserPreferences.getInstance().setMyPorts(context, new ArrayList<String>(ports));
						lastSyncTime = System.currentTimeMillis();
					}
				}
			} catch (HTTPException e1) {
				// An HTTP failure is only logged, and the caller still gets the stored list below.
				e1.printStackTrace();
			}

			// Returned even after a successful sync, so callers always receive what preferences
			// now hold.
			return UserPreferences.getInstance().getMyPorts(context);
		}
	}

	/**
	 * Use to save set of ports to server db which pertains to specific user.
	 * 
	 * @param context
	 * @param myPorts
	 */
	public static void addPreferredPortsToServer(Context context, List<String> myPorts) {
		// Every request carries the same group id and name; only the myPorts array changes between
		// calls.
		final String defaultJson = "{  \"group_id\":\"1\",  \"group_name\":\"myports\"}";
		final JSONObject json;

		try {
			json = new JSONObject(defaultJson);
			// The server's response, not this list, becomes the local state.
			json.put("myPorts", new JSONArray(myPorts));
			final BIHttpClient client = BIHttpClient.getInstance(context, true);
			final StringBuilder url = new StringBuilder();

			url.append(context.getString(R.string.running_instance));
			url.append(context.getString(R.string.add_user_ports_service_path));
			final String response = client.post(url.toString(), json.toString());

			// A null response is turned into an exception so it reaches the same logging path as
			// JSON and HTTP errors.
			if (response == null) {
				throw new Exception("AddUserPorts returned null");
			} else {

				final String localResponse = response.toString();
				if (localResponse == null) {
					return;
				}

				// The response is read as a single group, and its port list replaces the cache.
				final PortGroupsModel.PortGroupModel model = PortGroupsModel.PortGroupModel.parseJson(localResponse);
				if (model != null) {
					List<String> ports = model.myPorts;
					UserPreferences.getInstance().setMyPorts(context, new ArrayList<String>(ports));
					lastSyncTime = System.currentTimeMillis();
				}
			}

		} catch (Exception e) {
			// Failures are logged and swallowed; the caller gets no signal, and the cache keeps
			// its previous list.
			e.printStackTrace();
		}
	}

	/**
	 * Use to remove set of ports stored in server
	 * 
	 * @param context
	 * @param myPorts
	 */
	public static void removePreferredPortsToServer(Context context, List<String> myPorts) {
		// Same request shape as adding, posted to the remove path; the returned group again
		// replaces the cached list.
		final String defaultJson = "{  \"group_id\":\"1\",  \"group_name\":\"myports\"}";
		final JSONObject json;

		try {
			json = new JSONObject(defaultJson);
			json.put("myPorts", new JSONArray(myPorts));
			final BIHttpClient client = BIHttpClient.getInstance(context, true);
			final StringBuilder url = new StringBuilder();
			url.append(context.getString(R.string.running_instance));
			url.append(context.getString(R.string.remove_user_ports_service_path));
			final String response = client.post(url.toString(), json.toString());
			if (response == null) {
				throw new Exception("RemoveUserPorts returned null");
			} else {
				final PortGroupsModel.PortGroupModel model = PortGroupsModel.PortGroupModel.parseJson(response.toString());
				if (model != null) {
					List<String> ports = model.myPorts;
					UserPreferences.getInstance().setMyPorts(context, new ArrayList<String>(ports));
					lastSyncTime = System.currentTimeMillis();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
