/*
 * Handles broadcasts with the NOTIFY action by parsing the JSON string in the com.parse.Data extra
 * and looking for a pushtag key. The pushtag value is tested against a fixed sequence of
 * substrings and stored in the first matching public static field. Because the fields are static,
 * the last tag of each kind lasts for the life of the process and can be read without a receiver
 * instance. Every key and value in the payload is logged, and a malformed payload only produces a
 * log line.
 */
package com.mibezo.mobile_application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCustomReceiver extends BroadcastReceiver {

    private static final String TAG = "MyCustomReceiver";
    /**
     * Each field starts empty and holds the most recent pushtag of its kind. A newer push of the
     * same kind overwrites it, and nothing here resets it.
     */
    public static String savedPushTagOpenEvent = "";
    public static String savedPushTagOpenGanaCoins = "";
    public static String savedPushTagSponsorPay = "";
    public static String savedPushTagOfferboard = "";
    public static String savedPushTagSupersonnicAds = "";
    public static String savedPushTagWoobi = "";
    public static String savedPushTagTrialPay = "";

    // home section
    public static String savedPushTagproximos = "";
    public static String savedPushTagpopulares = "";
    public static String savedPushTagenjuego = "";
    public static String savedPUshTagpremios = "";
    public static String savedPUshTaginvitar= "";

    //Deportes tag
    public static String savedPushfubtol = "";
    public static String savedPushbaloncesto = "";
    public static String savedPushtenis = "";
    public static String savedPushesports = "";
    public static String savedPushOtros = "";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (intent == null) {
                Log.d(TAG, "Receiver intent null");
            } else {
                String action = intent.getAction();

                Log.d(TAG, "got action " + action);
                // Only this action is parsed; any other action is logged above and otherwise
                // ignored.
                if (action.equals("com.mibezo.mobile_application.NOTIFY")) {
                    String channel = intent.getExtras().getString("com.parse.Channel");
                    // A Data extra that is not valid JSON makes this constructor throw
                    // JSONException, which the catch at the end handles.
                    JSONObject json = new JSONObject(intent.getExtras().getString("com.parse.Data"));

                    Log.d(TAG, "got action " + action + " on channel " + channel + " with:");
                    // Keys are visited in the order JSONObject.keys returns them. Only pushtag is
                    // acted on, but every key is logged.
                    Iterator itr = json.keys();
                    while (itr.hasNext()) {
                        String key = (String) itr.next();
                        if (key.equals("pushtag")) {
                            System.out.println("PUSH PUSH PUSH RECIVED PUSHTAG");
                            String temp = json.getString(key);
                            // Branches are tested from top to bottom and only the first match is
                            // stored. A value containing several markers, such as ABRIR_EVENTO and
                            // WOOBI, lands only in savedPushTagOpenEvent, and an empty value
                            // matches no branch.
                            if (!temp.equalsIgnoreCase("") && temp.contains("ABRIR_EVENTO")) {
                                // Only the text between the first and second hyphen is kept, so
                                // ABRIR_EVENTO-42-x stores 42.
                                savedPushTagOpenEvent = temp.split("-")[1];
                            }else
                            if (!temp.equalsIgnoreCase("") && temp.contains("ABRIR_GANA_COINS")) {
                                // From this branch on, the whole value is stored unchanged, so
                                // ABRIR_SECCION-TENIS is saved as ABRIR_SECCION-TENIS.
                                savedPushTagOpenGanaCoins = temp;
                            }else
                            if (!temp.equalsIgnoreCase("") && temp.contains("SPONSORPAY")) {
                                savedPushTagSponsorPay = temp;
                            }else
                            if (!temp.equalsIgnoreCase("") && temp.contains("OFFERBOARD")) {
                                savedPushTagOfferboard = temp;
                            }else
                            if (!temp.equalsIgnoreCase("") && temp.contains("SUPERSONICADS")) {
                                savedPushTagSupersonnicAds = temp;
                            }else
                            if (!temp.equalsIgnoreCase("") && temp.contains("WOOBI")) {
                                savedPushTagWoobi = temp;
                            }else
                            if (!temp.equalsIgnoreCase("") && temp.contains("TRIALPAY")) {
                                savedPushTagTrialPay = temp;
                            }else if (!temp.equalsIgnoreCase("") && temp.contains("ABRIR_HOME-PROXIMOS")) {
                                savedPushTagproximos = temp;
                            }else if (!temp.equalsIgnoreCase("") && temp.contains("ABRIR_HOME-POPULARES")) {
                                savedPushTagpopulares= temp;
                            }else if (!temp.equalsIgnoreCase("") && temp.contains("ABRIR_HOME-ENJUEGO")) {
                                savedPushTagenjuego = temp;
                            }else if (!temp.equalsIgnoreCase("") && temp.contains("ABRIR_PREMIOS")) {
                                savedPUshTagpremios= temp;
                            }else if (!temp.equalsIgnoreCase("") && temp.contains("ABRIR_INVITAR")) {
                                savedPUshTaginvitar= temp;
                            }else if (!temp.equalsIgnoreCase("") && temp.contains("ABRIR_SECCION-FUTBOL")) {
                                savedPushfubtol= temp;
                            }else if (!temp.equalsIgnoreCase("") && temp.contains("ABRIR_SECCION-BALONCESTO")) {
                                savedPushbaloncesto= temp;
                            }else if (!temp.equalsIgnoreCase("") && temp.contains("ABRIR_SECCION-TENIS")) {
                                savedPushtenis= temp;
                            }else if (!temp.equalsIgnoreCase("") && temp.contains("ABRIR_SECCION-ESPORTS")) {
                                savedPushesports= temp;
                            }else if (!temp.equalsIgnoreCase("") && temp.contains("ABRIR_SECCION-OTROS")) {
                                savedPushOtros= temp;
                            }


                        }
                        // Runs for every key, including pushtag, after any pushtag value has been
                        // stored.
                        Log.d(TAG, "..." + key + " => " + json.getString(key));
                    }

                }
            }
        } catch (JSONException e) {
            // A parse failure is only logged, and no field changes because parsing happens before
            // any key is read.
            Log.d(TAG, "JSONException: " + e.getMessage());
        }
    }
}
