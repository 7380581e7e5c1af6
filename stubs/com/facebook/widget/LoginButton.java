// Stand-in for Facebook's log-in button and sign-in service: a click signs in the /me reply in
// the file that the system property facebook.me names.
package com.facebook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.model.GraphUser;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.json.JSONObject;

public class LoginButton extends Button {

	public interface UserInfoChangedCallback {
		void onUserInfoFetched(GraphUser user);
	}

	private List<String> readPermissions;
	private UserInfoChangedCallback userInfoChangedCallback;

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The label stays fixed here, while the SDK's button switches to a log-out label once a
		// session opens.
		setText("Log in with Facebook");
	}

	public void setReadPermissions(List<String> permissions) {
		readPermissions = permissions;
	}

	public void setUserInfoChangedCallback(UserInfoChangedCallback callback) {
		userInfoChangedCallback = callback;
	}

	@Override
	public boolean performClick() {
		super.performClick();
		GraphUser user = null;
		try {
			JSONObject me = new JSONObject(new String(
					Files.readAllBytes(Paths.get(System.getProperty("facebook.me"))), "UTF-8"));
			if (!readPermissions.contains("email")) {
				me.remove("email");
			}
			if (!readPermissions.contains("user_birthday")) {
				me.remove("birthday");
			}
			user = new GraphUser(me);
		} catch (Exception e) {
			// no profile file, or one that isn't JSON: the sign-in failed
		}
		userInfoChangedCallback.onUserInfoFetched(user);
		return true;
	}
}
