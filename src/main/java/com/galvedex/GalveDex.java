/*
 * Static helpers used by the app's screens. They log signing-key hashes, show modal OK and retry
 * dialogs, show and hide the soft keyboard, convert between dates and strings, validate e-mail
 * addresses and NIF/NIE identifiers, and send plain text to a named app. No state is kept, and
 * each call builds its own SimpleDateFormat or AlertDialog.Builder. All three showSimpleMessage
 * overloads end in the listener one, which holds the finishing-activity check.
 */
package com.galvedex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.galvedex.exception.ShareAppNotAvailable;

import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Utilidades de la libreria GalveDex: dialogos, teclado, fechas y validaciones.
 */
public class GalveDex {

	/**
	 * Check letters, indexed by the identifier's number modulo 23.
	 */
	private static final String NIF_LETTERS = "TRWAGMYFPDXBNJZSQVHLCKE";

	public static void printSignature(Context context)
	{
		try {
			// A missing package or digest algorithm lands in the catch below and is only logged.
			for (Signature signature : context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures) {
				// One SHA-1 digest per signing certificate, Base64-encoded without line breaks.
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				LogBZ.d("KeyHash: " + Base64.encodeToString(md.digest(), Base64.NO_WRAP));
			}
		} catch (Exception e) {
			LogBZ.printStackTrace(e);
		}
	}

	public static void showSimpleMessage(Context context, String message)
	{
		// With a null listener the OK button only dismisses the dialog.
		showSimpleMessage(context, message, (DialogInterface.OnClickListener) null);
	}

	public static void showSimpleMessage(final Activity activity, String message, boolean finishOnOk)
	{
		// When finishOnOk is false no listener is passed, so OK just closes the dialog; when true,
		// OK also finishes the activity.
		showSimpleMessage(activity, message, !finishOnOk ? null : new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				activity.finish();
			}
		});
	}

	public static void showSimpleMessage(Context context, String message, DialogInterface.OnClickListener okListener)
	{
		// Showing a dialog on a finishing activity can fail with a window error, so such calls are
		// dropped. A context that is not an activity skips this check.
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		// Not cancelable, so back or an outside tap cannot dismiss it; only OK closes it.
		new AlertDialog.Builder(context)
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok, okListener)
				.show();
	}

	public static void showRetryError(Activity activity, String message, DialogInterface.OnClickListener retryListener)
	{
		// A null or finishing activity shows nothing, and retryListener is never called.
		if (activity == null || activity.isFinishing()) {
			return;
		}
		// Retry runs retryListener, while cancel only dismisses and calls back nothing.
		new AlertDialog.Builder(activity)
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton("Reintentar", retryListener)
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}

	public static void showKeyboard(Activity activity, View view)
	{
		// Focus comes first so the input method has a target. SHOW_IMPLICIT lets the system
		// decline to show the keyboard.
		view.requestFocus();
		((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	public static void hideKeyboard(Activity activity)
	{
		// Without a focused view there is no window token to hide against, so nothing happens.
		View focus = activity.getCurrentFocus();
		if (focus != null) {
			((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	public static Date stringToDate(String date, String pattern) throws ParseException
	{
		// Uses the device's default locale and time zone. Text not matching the pattern throws
		// ParseException to the caller.
		return new SimpleDateFormat(pattern, Locale.getDefault()).parse(date);
	}

	public static String dateToString(Date date, String pattern)
	{
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
	}

	public static Date getDateFromTimeStamp(long seconds)
	{
		// Seconds to milliseconds: 1500000000 becomes 1500000000000.
		return new Date(seconds * 1000);
	}

	public static boolean checkEmail(String email)
	{
		// Null gives false; otherwise the whole string must match Android's e-mail pattern.
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/**
	 * NIF (8 cifras y letra) o NIE (X, Y o Z, 7 cifras y letra).
	 */
	public static boolean DNIvalidation(String nif)
	{
		// Upper-casing lets lower-case input pass. The pattern wants nine characters: X, Y, Z or a
		// digit, then seven digits, then a letter.
		if (nif == null || !nif.toUpperCase(Locale.US).matches("[XYZ0-9][0-9]{7}[A-Z]")) {
			return false;
		}
		String upper = nif.toUpperCase(Locale.US);
		// A leading X, Y or Z is replaced by its index 0, 1 or 2 in front of the seven digits, so
		// Y1234567 gives 11234567. A NIF uses its eight digits as they are.
		int number = Integer.parseInt("XYZ".indexOf(upper.charAt(0)) >= 0 ? "XYZ".indexOf(upper.charAt(0)) + upper.substring(1, 8) : upper.substring(0, 8));
		// Example: 12345678 mod 23 is 14, which is Z, so 12345678Z passes.
		return NIF_LETTERS.charAt(number % 23) == upper.charAt(8);
	}

	public static int getScreenWidht(Activity activity)
	{
		return BZScreenHelper.getScreenWidth(activity);
	}

	public static void shareViaApp(Activity activity, String packageName, String activityClass, String text) throws ShareAppNotAvailable
	{
		try {
			// Only checks that the package is installed. A missing package becomes
			// ShareAppNotAvailable carrying its name.
			activity.getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new ShareAppNotAvailable(packageName);
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		// The explicit class skips the chooser, so startActivity throws, uncaught here, if that
		// activity cannot take ACTION_SEND.
		intent.setClassName(packageName, activityClass);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		activity.startActivity(intent);
	}
}
