// Stand-in for the Batch push SDK's Batch (its Push and User parts): it keeps what the app tells it.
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

        /** Hands the push's data (here: all of its extras) to the intent the notification opens. */
        public static void appendBatchData(Intent from, Intent to) {
            to.putExtra("com.batch.push.payload", from.getExtras());
        }

        public static void onNotificationDisplayed(Context context, Intent intent) {
            LogBZ.d("Batch notification displayed " + intent);
        }

        public static boolean shouldDisplayPush(Context context, Intent intent) {
            return true;
        }
    }

    public static final class User {

        /** The user identifier the app saved last (null: none). */
        public static String identifier;

        public static Editor getEditor() {
            return new Editor();
        }

        public static final class Editor {

            private String identifier;

            public Editor setIdentifier(String identifier) {
                this.identifier = identifier;
                return this;
            }

            public void save() {
                User.identifier = identifier;
            }
        }
    }
}
