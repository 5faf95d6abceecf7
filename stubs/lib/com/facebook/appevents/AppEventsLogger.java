// Stand-in for the Facebook SDK's AppEventsLogger: each logged event (name, a copy of its params,
// and for a purchase its amount and currency) is kept in loggedEvents, in order, for a test to read
// and clear.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

public class AppEventsLogger {
    /** Test hook: the events logged so far. */
    public static final List<LoggedEvent> loggedEvents = new ArrayList<>();

    public static class LoggedEvent {
        public final String name;
        public final Bundle params;
        /** Set only for logPurchase. */
        public final BigDecimal purchaseAmount;
        public final Currency currency;

        LoggedEvent(String name, Bundle params, BigDecimal purchaseAmount, Currency currency) {
            this.name = name;
            this.params = params == null ? null : new Bundle(params);
            this.purchaseAmount = purchaseAmount;
            this.currency = currency;
        }
    }

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, Bundle parameters) {
        record(new LoggedEvent(eventName, parameters, null, null));
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
        record(new LoggedEvent("fb_mobile_purchase", parameters, purchaseAmount, currency));
    }

    private static void record(LoggedEvent event) {
        synchronized (loggedEvents) {
            loggedEvents.add(event);
        }
    }
}
