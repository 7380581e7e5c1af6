/*
 * Holds server endpoints; the wematch.host_gcm system property overrides the registration URL.
 */
package com.evlatec.wematchap.global;

public class Apis {

	// gcm
	public static final String HOST_GCM = System.getProperty("wematch.host_gcm",
			"http://203.0.113.10/omiai_demo/apis/register/");
	
}
