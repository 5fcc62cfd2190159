/*
 * Thin wrappers over android.util.Log that use one fixed tag. String.valueOf turns a null message
 * into the text "null" instead of failing.
 */
package com.galvedex;

import android.util.Log;

/**
 * Log de la libreria GalveDex: todos los mensajes con la misma etiqueta.
 */
public class LogBZ {

	private static final String TAG = "LogBZ";
	private static LogBZ instance;

	public static LogBZ getInstance()
	{
		if (instance == null)
		{
			instance = new LogBZ();
		}
		return instance;
	}

	public static void d(String message)
	{
		Log.d(TAG, String.valueOf(message));
	}

	public static void i(String message)
	{
		Log.i(TAG, String.valueOf(message));
	}

	public static void e(String message)
	{
		Log.e(TAG, String.valueOf(message));
	}

	public static void printStackTrace(Throwable e)
	{
		// Logs at error level with the stack trace; a throwable without a message logs "null".
		Log.e(TAG, String.valueOf(e.getMessage()), e);
	}
}
