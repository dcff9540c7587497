// Stand-in for the Facebook SDK 3.x Graph object: a wrapper around its JSON.
package com.facebook.model;

import org.json.JSONObject;

public interface GraphObject {
	JSONObject getInnerJSONObject();
}
