// Stand-in for the Facebook SDK's app events: each activation is recorded here with its app id.
package com.facebook;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class AppEventsLogger {

    public static final List<String> activatedAppIds = new ArrayList<>();

    public static void activateApp(Context context, String applicationId) {
        activatedAppIds.add(applicationId);
    }
}
