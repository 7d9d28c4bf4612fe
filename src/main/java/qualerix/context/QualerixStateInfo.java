package qualerix.context;

import java.util.HashSet;

public class QualerixStateInfo {
    private static final String TAG = "QualerixStateInfo";
    private String name; /* full class name */
    private boolean root;   /* if it is a root state then it receives every voice command first */
    /**
     * 0 is a cut, 1 a scene and 2 a back stage, the same values the state subclasses return.
     */
    private int type; /* Cut, Scene or BackStage */
    private int flag; /* flags, 0x100 keeps a back stage alive when the task is destroyed */
    private HashSet<String> mStaticInterestTopic = new HashSet<>();
    private RKBaseTask mBase;

    public QualerixStateInfo(String name, int type, int flag,
                          RKBaseTask base,
                          HashSet<String> interestTopics, boolean isRoot) {
        this.root = isRoot;
        this.mBase = base;
        // The set passed in is kept, not copied, so later changes by the caller change this
        // state's topics.
        this.mStaticInterestTopic = interestTopics;
        this.name = name;
        this.type = type;
        this.flag = flag;
    }

    public final int getType() {
        return this.type;
    }

    public final int getFlag() {
        return this.flag;
    }

    public final String getName() {
        return this.name;
    }

    public boolean isRoot() {
        return this.root;
    }

    public final boolean staticInterestIn(String topic) {
        return mStaticInterestTopic.contains(topic);
    }

    /**
     * Returns the stored set itself; changing it changes what staticInterestIn reports.
     */
    public final HashSet<String> getStaticInterests() {
        return mStaticInterestTopic;
    }
}
