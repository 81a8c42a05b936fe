package com.dorrovo.v3x;

import android.util.Log;

/**
 * A message is written when s_logLevel is at least its level. The field starts at 0, so by default
 * only errors are logged.
 */
public class Logger {

	/**
	 * Error logging level
	 */
	public final static int LEVEL_ERROR = 0;
	/**
	 * Warning logging level
	 */
	public final static int LEVEL_WARNING = 1;
	/**
	 * Info logging level
	 */
	public final static int LEVEL_INFO = 2;
	/**
	 * Debug logging level
	 */
	public final static int LEVEL_DEBUG = 3;
	/**
	 * Verbose logging level
	 */
	public final static int LEVEL_VERBOSE = 4;
	/**
	 * Sets the minimum logging level
	 * 
	 * @param level
	 *            : the logging level
	 */
	public final static void setLogLevel(int level)
	{
		s_logLevel = level;
	}
	
	/**
	 * Returns the minimum logging level
	 * 
	 * @return the logging level
	 */
	public final static int getLoglevel()
	{
		return s_logLevel;
	}

	/**
	 * General method for logging a verbose message
	 * 
	 * @param tag
	 *            the tag to be logged
	 * @param message
	 *            the message to be logged
	 * 
	 */
	public final static void v(String tag, String message)
	{
		// Verbose needs the highest level, 4.
		if (s_logLevel >= LEVEL_VERBOSE)
			Log.v(tag, message);
	}
	/**
	 * Debug messages are not logged.
	 * 
	 * @param tag
	 *            : the tag
	 * @param message
	 *            : the message
	 */
	public final static void d(String tag, String message)
	{
	}
	/**
	 * General method for logging an information message
	 * 
	 * @param tag
	 *            the tag to be logged
	 * @param message
	 *            the message to be logged
	 * 
	 */
	public final static void i(String tag, String message)
	{
		if (s_logLevel >= LEVEL_INFO)
			Log.i(tag, message);
	}
	/**
	 * General method for logging a warning message
	 * 
	 * @param tag
	 *            the tag to be logged
	 * @param message
	 *            the message to be logged
	 */
	public final static void w(String tag, String message)
	{
		if (s_logLevel >= LEVEL_WARNING)
			Log.w(tag, message);
	}

	public final static void e(String tag, String message)
	{
		// Passes for any level of 0 or more, so errors are suppressed only by a negative level.
		if (s_logLevel >= LEVEL_ERROR)
			Log.e(tag, message);
	}

	/**
	 * Exceptions only get logged if logging level is > LEVEL_ERROR
	 * 
	 * @param e
	 *            the exception to be handled
	 */
	public final static void logException(Exception e)
	{
		if (s_logLevel >= LEVEL_WARNING)
			e.printStackTrace();
	}
	
	public static int s_logLevel;
}
