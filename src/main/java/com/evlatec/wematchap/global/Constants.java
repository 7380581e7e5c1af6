/*
 * Holds the GCM sender id as a compile-time string constant.
 */
package com.evlatec.wematchap.global;

public class Constants {

	public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";
	
}
