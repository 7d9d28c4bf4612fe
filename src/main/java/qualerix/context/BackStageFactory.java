/*
 * Keeps a static registry of class names that resolve to BackStage subclasses and builds instances
 * of them by reflection. Both methods are synchronized on the class, so registration and lookup
 * never overlap. createBackStage returns null for an empty key, an unregistered key or any
 * reflection failure.
 */
package qualerix.context;

import android.text.TextUtils;
import android.util.ArrayMap;

import java.lang.reflect.Constructor;

public class BackStageFactory {
    private static ArrayMap<String, String> mBackStageNames = new ArrayMap<String, String>();

    public synchronized static void registerBackStage(String backstageName) {
        if (TextUtils.isEmpty(backstageName)) {
            return;
        }
        Class c = null;
        try {
            c = Class.forName(backstageName);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return;
        }

        if (!BackStage.class.isAssignableFrom(c)) {
            return;
        }
        // The name is both key and value, so lookup succeeds only for a name registered exactly as
        // given, and registering it again just overwrites the entry.
        mBackStageNames.put(backstageName, backstageName);
    }

    public synchronized static BackStage createBackStage(RKBaseTask baseTask, String backstageKey) {
        if (TextUtils.isEmpty(backstageKey)) {
            return null;
        }
        String backstageName = mBackStageNames.get(backstageKey);
        if (TextUtils.isEmpty(backstageName)) {
            return null;
        }
        try {
            Class<?> backstageClass = Class.forName(backstageName);
            // The class must have a public constructor taking a single RKBaseTask. Otherwise
            // getConstructor throws, the catch below prints the error and the caller gets null.
            Constructor<?> backstageConstructor = backstageClass.getConstructor(RKBaseTask.class);
            return (BackStage) backstageConstructor.newInstance(baseTask);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
