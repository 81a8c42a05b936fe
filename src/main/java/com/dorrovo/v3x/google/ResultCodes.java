/*
 * Request-code constants starting at 9001; none reuses 9007 or 9008, which AppActivityGooglePlay
 * uses as literal permission codes.
 */
package com.dorrovo.v3x.google;

public class ResultCodes 
{
    public static final int RC_RESOLVE = 9001;
 	public static final int RC_UNUSED = 9002;  
 	public static final int RC_GAMES_SIGN_IN = 9003;  
	public static final int RC_APP_INVITE = 9004;
	public static final int RC_DASHBOARD = 9005;
	public static final int RC_PURCHASE_REQUEST = 9006;
	public static final int RC_SAVED_GAMES = 9009;
}
