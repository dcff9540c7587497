// Stand-in for the Facebook SDK 3.x Graph user: id and name read from its JSON.
package com.facebook.model;

import org.json.JSONObject;

public interface GraphUser extends GraphObject {
	String getId();

	String getName();

	/** Wraps a user's JSON (stand-in helper, not part of the SDK's API). */
	static GraphUser of(final JSONObject json) {
		return new GraphUser() {
			@Override
			public String getId() {
				return json.optString("id", null);
			}

			@Override
			public String getName() {
				return json.optString("name", null);
			}

			@Override
			public JSONObject getInnerJSONObject() {
				return json;
			}
		};
	}
}
