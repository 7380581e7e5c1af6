// Stand-in for the Facebook SDK's user: a Graph API /me reply.
package com.facebook.model;

import org.json.JSONObject;

public class GraphUser {

	private final JSONObject me;

	public GraphUser(JSONObject me) {
		this.me = me;
	}

	public String getId() {
		return me.optString("id", null);
	}

	public String getFirstName() {
		return me.optString("first_name", null);
	}

	public String getLastName() {
		return me.optString("last_name", null);
	}

	public String getBirthday() {
		return me.optString("birthday", null);
	}

	public Object getProperty(String name) {
		return me.opt(name);
	}
}
