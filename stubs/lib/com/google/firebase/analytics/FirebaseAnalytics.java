// Stand-in for Firebase Analytics: each logged event (name and a copy of its params) is kept in
// loggedEvents, in order, for a test to read and clear.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {
    /** Test hook: the events logged so far, as (name, params). */
    public static final List<Pair<String, Bundle>> loggedEvents = new ArrayList<>();

    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    /**
     * Ignores the context, which Firebase's getInstance needs to set itself up.
     */
    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        synchronized (loggedEvents) {
            loggedEvents.add(new Pair<>(name, params == null ? null : new Bundle(params)));
        }
    }

    public static class Param {
        public static final String LEVEL = "level";
        public static final String CURRENCY = "currency";
        public static final String CONTENT = "content";
        public static final String VALUE = "value";
        public static final String TRANSACTION_ID = "transaction_id";
    }

    public static class Event {
        public static final String SIGN_UP = "sign_up";
        public static final String LOGIN = "login";
        public static final String PURCHASE = "purchase";
    }
}
