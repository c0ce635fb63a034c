package dk.quadero.vehicleinformationnorway;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Test shadow: records the events the app hands to Firebase Analytics (which sends nothing here). */
@Implements(FirebaseAnalytics.class)
public class RecordingAnalytics {
    static final List<String> events = new ArrayList<>();
    static final List<Bundle> params = new ArrayList<>();

    @Implementation
    public void logEvent(String name, Bundle bundle) {
        events.add(name);
        params.add(bundle);
    }
}
