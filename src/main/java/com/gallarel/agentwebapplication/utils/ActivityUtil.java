/*
 * Keeps one shared list of activities: each activity adds itself on creation, and
 * finishAllActivity finishes every registered one and empties the list.
 */
package com.gallarel.agentwebapplication.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class ActivityUtil {

    private static final ActivityUtil instance = new ActivityUtil();
    private final List<Activity> activities = new ArrayList<>();

    public static ActivityUtil getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void finishAllActivity() {
        for (Activity activity : activities) {
            activity.finish();
        }
        // Clearing after the loop means a later call finishes none of them a second time.
        activities.clear();
    }
}
