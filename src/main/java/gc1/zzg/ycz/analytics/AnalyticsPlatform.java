/*
 * Associates each analytics platform with the Tracker implementation class that serves it,
 * readable via the field or getter.
 */
package gc1.zzg.ycz.analytics;

public enum AnalyticsPlatform {

    Firebase(FirebaseTracker.class),

    Facebook(FacebookTracker.class);

    public final Class<? extends Tracker> trackerClass;

    AnalyticsPlatform(Class<? extends Tracker> trackerClass) {
        this.trackerClass = trackerClass;
    }

    public Class<? extends Tracker> getTrackerClass() {
        return trackerClass;
    }
}
