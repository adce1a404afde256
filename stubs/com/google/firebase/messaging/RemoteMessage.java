package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase Cloud Messaging's RemoteMessage: one push message, whose data are the
 * key/value pairs its sender put in it.
 */
public class RemoteMessage {
	private final Map<String, String> data = new HashMap<>();

	/** The data are the String values of the push delivery's extras. */
	public RemoteMessage(Bundle extras) {
		if (extras != null)
			for (String key : extras.keySet())
				if (extras.get(key) instanceof String)
					data.put(key, extras.getString(key));
	}

	public Map<String, String> getData() {
		return data;
	}
}
