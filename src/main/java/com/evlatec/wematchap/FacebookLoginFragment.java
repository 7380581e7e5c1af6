/*
 * Shows a login screen with an HTML-formatted intro and a Facebook login button. Once the button
 * reports the signed-in user's profile, it stores that profile in the "wematch" shared preferences
 * and swaps itself for WebViewFragment. The stored keys are the ones WebViewFragment reads when it
 * builds its login URL, so both fragments must keep the same key names.
 */
package com.evlatec.wematchap;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;

import java.util.Arrays;
import java.util.List;

public class FacebookLoginFragment extends Fragment {

	private TextView tv_omiai_intro;
	String email, birthday, first_name, gender, last_name;
	String user_id;

		// Resolves <img src="..."/> tags in the intro text to drawable resources
		Html.ImageGetter getter = new Html.ImageGetter() {
			// Looks up the tag's src value as a drawable name in the app package, so src="heart"
			// resolves to R.drawable.heart. The bounds add 5 pixels to each dimension, so a 20x20
			// image is drawn at 25x25.
			public Drawable getDrawable(String source) {
		        int id = getResources().getIdentifier(source, "drawable", getActivity()
		                .getPackageName());

		        Drawable d = getResources().getDrawable(id);

		        if (d != null) {
		            d.setBounds(0, 0, d.getIntrinsicWidth() + 5, d.getIntrinsicHeight() + 5);
		        }

		        return d;
		    }
		};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getActivity().setRequestedOrientation(
				ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		View main = inflater.inflate(R.layout.fragment_login, container, false);
		tv_omiai_intro = main.findViewById(R.id.tv_intro);

		String intro = "<b>Join our community</b> and <b>make friends</b> in your area. <img src=\"heart\"/>";

		tv_omiai_intro.setText(Html.fromHtml(intro, getter, null));

		LoginButton loginBtn = main.findViewById(R.id.btn_fb_login_btn);
		// Email and birthday are requested on top of the public profile because both are read from
		// the user below and saved.
		List<String> PERMISSIONS = Arrays.asList("public_profile", "email", "user_birthday");
	    loginBtn.setReadPermissions(PERMISSIONS);   
		loginBtn.setUserInfoChangedCallback(new LoginButton.UserInfoChangedCallback() {
			@Override
			public void onUserInfoFetched(GraphUser user) {
				if (user == null)
					return;
				user_id = user.getId();
				first_name = user.getFirstName();
				last_name = user.getLastName();
				birthday = user.getBirthday();
				gender = (String) user.getProperty("gender");
				email = (String) user.getProperty("email");
				// commit() writes synchronously, so the values are stored before the replacement
				// fragment reads them in its onCreateView.
				getActivity().getSharedPreferences("wematch", Context.MODE_PRIVATE).edit()
						.putString("user_id", user_id).putString("birthday", birthday)
						.putString("gender", gender).putString("first_name", first_name)
						.putString("last_name", last_name).putString("email", email)
						.commit();
				getFragmentManager().beginTransaction()
						.replace(getId(), new WebViewFragment()).commit();
			}
		});
		
		return main;
	}
}
