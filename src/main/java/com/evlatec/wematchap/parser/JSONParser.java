/*
 * Sends a JSON object by HTTP POST and parses the reply body as a JSON object.
 */
package com.evlatec.wematchap.parser;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONParser {

	/** POSTs params as a JSON body to url and returns the reply parsed. */
	public JSONObject getJSON(String url, JSONObject params) throws IOException, JSONException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Enabling output makes HttpURLConnection send a POST, not a GET. A 4xx or 5xx status
		// makes getInputStream throw IOException.
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
		OutputStream out = conn.getOutputStream();
		out.write(params.toString().getBytes("UTF-8"));
		out.close();
		// The \A delimiter matches only at the start of the input, so next() returns the whole
		// body as one token. An empty body becomes "", and JSONObject rejects that with
		// JSONException.
		Scanner in = new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A");
		return new JSONObject(in.hasNext() ? in.next() : "");
	}
}
