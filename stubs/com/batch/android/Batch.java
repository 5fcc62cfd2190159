// Stand-in for the Batch push SDK's Batch (its Push and User parts): it logs what the app tells it.
package com.batch.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.galvedex.LogBZ;

public final class Batch {

    public static void onDestroy(Activity activity) {
        LogBZ.d("Batch onDestroy " + activity);
    }

    public static final class Push {

        public static void appendBatchData(Intent from, Intent to) {
            // Only logs, and the intent to is left unchanged, whereas Batch copies the push data
            // into it.
            LogBZ.d("Batch push data appended to " + to);
        }

        public static void onNotificationDisplayed(Context context, Intent intent) {
            LogBZ.d("Batch notification displayed " + intent);
        }

        public static boolean shouldDisplayPush(Context context, Intent intent) {
            return true;
        }
    }

    public static final class User {

        public static Editor getEditor() {
            return new Editor();
        }

        public static final class Editor {

            public Editor setIdentifier(String identifier) {
                LogBZ.d("Batch user identifier " + identifier);
                return this;
            }

            public void save() {
                LogBZ.d("Batch user saved");
            }
        }
    }
}
