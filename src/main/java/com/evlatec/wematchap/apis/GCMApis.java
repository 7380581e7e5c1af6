/*
 * Posts a device's push registration id and nickname as JSON to Apis.HOST_GCM and reports whether
 * the server answered success.
 */
package com.evlatec.wematchap.apis;

import com.evlatec.wematchap.global.Apis;
import com.evlatec.wematchap.parser.JSONParser;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class GCMApis {

	public static boolean registerGCM(String register_id, String email, String fb_nick) throws IOException{
 
		JSONObject params = new JSONObject();
		try {
			params.accumulate("gcm", register_id);
			params.accumulate("fb_nick", fb_nick);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		JSONParser jParser = new JSONParser();
		JSONObject reader = null;
		try {

			reader = jParser.getJSON(Apis.HOST_GCM, params);
			
			// A null reply, a missing msg or any other Exception is caught below, so failure
			// returns false instead of throwing.
			String msg = reader.getString("msg");
			
			if(msg.equals("success")){
				return true;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
