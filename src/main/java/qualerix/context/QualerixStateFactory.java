package qualerix.context;

import android.text.TextUtils;
import android.util.ArrayMap;

import java.lang.reflect.Constructor;

public class QualerixStateFactory {
    private static ArrayMap<String, String> mStateNames = new ArrayMap<String, String>();

    /**
     * Only names that resolve to a QualerixState subclass are recorded; empty names and unknown
     * classes are skipped silently.
     */
    public synchronized static void registerQualerixState(String stateClassName) {
        if (TextUtils.isEmpty(stateClassName)) {
            return;
        }
        Class c = null;
        try {
            c = Class.forName(stateClassName);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return;
        }

        if (!QualerixState.class.isAssignableFrom(c)) {
            return;
        }
        mStateNames.put(stateClassName, stateClassName);
    }

    /**
     * create a new QualerixState with its class key string
     * @param baseTask
     * @param stateClassName the class name of the QualerixState
     * @return the current state if it has that class, otherwise a new instance or null
     */
    public synchronized static QualerixState createState(RKBaseTask baseTask, String stateClassName) {
        // Read before the name checks, so a null baseTask throws even for an empty name.
        QualerixState currentState = baseTask.getState();

        if (TextUtils.isEmpty(stateClassName)) {
            return null;
        }

        String stateName = mStateNames.get(stateClassName);
        if (TextUtils.isEmpty(stateName)) {
            return null;
        }

        // Only the current state is reused; a matching stored scene or back stage gets a new
        // instance.
        if(currentState != null && currentState.getClass().getName().equals(stateName)) {
            return currentState;
        } else {
            try {
                Class<?> stateClass = Class.forName(stateName);
                // Needs a public constructor taking an RKBaseTask, unlike the task's own
                // createState, which uses the no-argument constructor.
                Constructor<?> stateConstructor = stateClass.getConstructor(RKBaseTask.class);
                return (QualerixState) stateConstructor.newInstance(baseTask);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }
}
