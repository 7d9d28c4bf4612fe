package qualerix.context;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONObject;

import qualerix.app.BaseApplication;
import qualerix.app.TaskBundle;
import qualerix.context.utils.StateUtils;
import qualerix.event.CVInputEvent;
import qualerix.event.KeyInputEvent;
import qualerix.event.SensorInputEvent;
import qualerix.event.TouchInputEvent;
import qualerix.event.VoiceCommand;
import qualerix.event.VoiceInputEvent;

/**
 * Base task that loads its states from the manifest and dispatches voice commands
 * to the current state, a stored scene state, the back stages or newly created states.
 */
public abstract class RKBaseTask extends BaseApplication {
    private static final String TAG = "RKBaseTask";
    private QualerixState mQualerixState;
    /**
     * A back stage is created once and then only receives messages until it is finished or the
     * task goes.
     */
    private HashSet<QualerixState> mBackStages = new HashSet<>(); /* running back stages */
    /**
     * Holds at most one scene, set only when a non-scene, non-back-stage state is started over a
     * current scene.
     */
    private QualerixState storeSceneState; /* a stored scene*/
    private boolean isRegistered = false;

    private StateUtils mStateUtils;
    private HashMap<String, HashSet<QualerixStateInfo>> mTopicMaps = new HashMap<>();
    private HashMap<String, QualerixStateInfo> mStateMaps = new HashMap<>();
    private QualerixStateInfo root = null;

    protected void handleOnBindIntent(Intent intent) {

    }

    @Override
    public void onCreate(TaskBundle bundle) {
        Log.i(TAG, "onCreate with registered:"+isRegistered);

        // The manifest is loaded once; a second onCreate keeps the maps built the first time.
        if(!isRegistered) {
            mStateUtils = new StateUtils(this);
            mStateUtils.loadManifest(this, this.getClassLoader());
            HashSet<QualerixStateInfo> states = mStateUtils.getRegisteredStateInfos();
            if(states == null || states.isEmpty()) {
                Log.w(TAG, "empty task no state in Manifest");
            }

            /* map all the intent filter and real state object */
            synchronized (mTopicMaps){
                // states is never null: a manifest with no states gives an empty set, and a
                // missing or broken one throws in loadManifest.
                for(QualerixStateInfo info : states) {
                    HashSet<String> topics = info.getStaticInterests();
                    for(String topic : topics) {
                        HashSet<QualerixStateInfo> stateInfos;
                        if(!mTopicMaps.containsKey(topic)) {
                            stateInfos = new HashSet<>();
                            mTopicMaps.put(topic, stateInfos);
                        } else {
                            stateInfos = mTopicMaps.get(topic);
                        }
                        stateInfos.add(info);
                    }

                    // Only the first root seen is kept; later root entries are ignored.
                    if(info.isRoot() && root == null) {
                        root = info;
                    }

                    // Keys are full class names, so a duplicate name replaces the earlier info.
                    mStateMaps.put(info.getName(), info);
                }
            }
            isRegistered = true;
        }
    }

    @Override
    public void onRestart(TaskBundle intent) {
        Log.i(TAG, "onRestart");
    }

    @Override
    public void onRevival(TaskBundle intent) {
        Log.i(TAG, "onRevival");
    }

    /**
     * Matches by class name, so an instance whose info has the same name is reused rather than a
     * new one being created.
     */
    private synchronized QualerixState findTargetInStack(QualerixStateInfo info) {
        if(mQualerixState != null && mQualerixState.getInfo().getName().equals(info.getName())) return mQualerixState;

        if(storeSceneState != null && storeSceneState.getInfo().getName().equals(info.getName())) return storeSceneState;

        for(QualerixState state : mBackStages) {
            if(state.getInfo().getName().equals(info.getName())) return state;
        }

        return null;
    }

    /**
     * Search the static topic on all the states and pass the voice command down to it/them.
     * @param topic
     * @param voiceCommand
     * @return true if the topic was handled, if not then return false
     */
    private synchronized boolean sendStack(String topic, VoiceCommand voiceCommand) {
        /* findout the current state */
        if(mQualerixState != null && mQualerixState.getInfo().staticInterestIn(topic)) {
            startState(mQualerixState, voiceCommand);
            return true;
        }

        /* find out if we have a store scene */
        if(storeSceneState != null && storeSceneState.getInfo().staticInterestIn(topic)) {
            startState(storeSceneState, voiceCommand);
            return true;
        }

        /* find out if we have a backstage states need to handle */
        boolean send = false;
        // Unlike the checks above, every interested back stage gets the command, not just the
        // first.
        for(QualerixState state : new ArrayList<>(mBackStages)) {
            if(state.getInfo().staticInterestIn(topic)) {
                send = true;
                /* yes then we start the backstage state */
                startState(state, voiceCommand);
            }
        }

        return send;
    }

    /**
     * Whenever a root exists, every voice command goes to it and the other dispatch paths are
     * skipped.
     */
    private boolean sendRoot(VoiceCommand voiceCommand) {
        QualerixState target = null;

        if(root != null) {
            /* send this voice command to the root */
            target = findTargetInStack(root);
            if(target == null) {
                /* we don't have this root state instance before */
                target = createState(root);
            }
            Log.i(TAG, "call root onNLPMessage");
            startState(target, voiceCommand);
            return true;
        }

        return false;
    }

    private QualerixState createState(QualerixStateInfo info) {
        try {
            Class<?> stateClass = this.getClassLoader().loadClass(info.getName());
            // Uses the no-argument constructor; a class without one fails here and the error is
            // rethrown unchecked.
            QualerixState qualerixState = (QualerixState) stateClass.newInstance();
            qualerixState.setBaseTask(this);
            qualerixState.setBaseInfo(info);
            return qualerixState;
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onVoiceCommand(VoiceCommand voiceCommand) {
        Log.i(TAG, "RKBaseTask onVoiceCommand");

        String nlp = voiceCommand.getNLP();
        String asr = voiceCommand.getASR();
        String action = voiceCommand.getAction();

        HashSet<QualerixStateInfo> targets = null;
        String intent = null;

        // Runs before the NLP text is parsed, so a root also gets commands whose NLP is not valid
        // JSON.
        if(sendRoot(voiceCommand)) return;

        /* parse intent directly */
        try {
            JSONObject jsNlp = new JSONObject(nlp);
            // A missing "intent" key or bad JSON drops the command without any fallback.
            intent = jsNlp.getString("intent");
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        Log.i(TAG, "intent="+intent);
        if(sendStack(intent, voiceCommand)) return;

        // An empty intent leaves targets null, which sends the command down the no-handler path
        // below.
        if(!TextUtils.isEmpty(intent)) {
            targets = new HashSet<>();
            synchronized (mTopicMaps) {
                if(mTopicMaps.containsKey(intent)) {
                    targets.addAll(mTopicMaps.get(intent));
                }
            }
        }

        if(targets != null && !targets.isEmpty()) {
            QualerixState state;
            // Several candidate states make the topic ambiguous; the subclass may settle it,
            // otherwise the command is reported as not understood.
            if(targets.size() > 1) {
                /* topic confused */
                if(!onTopicConfused(intent, targets)) {
                    /* report we don't understand */
                    onHomelessVoiceCommand(voiceCommand);
                }
            } else {
                /* exactly one state can handle this topic so start it */
                // A fresh instance is made even if a state of this class is already running
                // outside the paths checked by sendStack.
                state = createState(targets.iterator().next());
                startState(state, voiceCommand);
            }
        } else {
            /**
             * No state is registered for this topic, so the current state
             * handles the voiceCommand, or all of the backstages if there
             * is no current state.
             */
            if(mQualerixState != null) {
                mQualerixState.onNlpMessage(nlp, asr, action);
            } else {
                for(QualerixState state : new ArrayList<>(mBackStages)) {
                    state.onNlpMessage(nlp, asr, action);
                }
            }
        }
    }

    /**
     * Dispatch order matters: identity with the current or stored state is checked before the
     * type, so a running state is resumed rather than recreated.
     */
    private synchronized void startState(QualerixState state, VoiceCommand voiceCommand) {
        Log.i(TAG, "startState: "+state.getInfo().getName());

        // Re-sending to the current state only forwards the message; no lifecycle calls are made.
        if(state == mQualerixState) {
            /* pass current nlp to the state so resume the state using this voice command */
            if(voiceCommand == null) {
                Log.i(TAG, "resume top without voice command");
                return;
            }
            mQualerixState.onNlpMessage(voiceCommand.getNLP(),
                    voiceCommand.getASR(),
                    voiceCommand.getAction());
            return;
        } else if(state == storeSceneState) {
            /* we have the store some state here */
            assert (mQualerixState.getInfo().getType() == StateUtils.TYPE_CUT_STATE);
            mQualerixState.onStatePause();
            mQualerixState.onStateDestroy();
            mQualerixState = storeSceneState;
            storeSceneState = null;
            mQualerixState.onStateResume();
            if(voiceCommand != null) {
                mQualerixState.onNlpMessage(voiceCommand.getNLP(),
                        voiceCommand.getASR(),
                        voiceCommand.getAction());
            }
            return;
        } else if(state.getInfo().getType() == StateUtils.TYPE_BACK_STAGE) {
            // Set membership keeps onStateCreate from running twice for the same back stage
            // instance.
            if(!mBackStages.contains(state)) {
                state.onStateCreate();
                mBackStages.add(state);
            }
            if(voiceCommand != null) {
                state.onNlpMessage(voiceCommand.getNLP(),
                        voiceCommand.getASR(),
                        voiceCommand.getAction());
            }
            return;
        } else if(state.getInfo().getType() == StateUtils.TYPE_SCENE_STATE) {
            // A new scene replaces everything in front: the current state and any stored scene are
            // destroyed, and back stages are kept.
            if(mQualerixState != null) {
                mQualerixState.onStatePause();
                mQualerixState.onStateDestroy();
                if(storeSceneState != null) {
                    storeSceneState.onStateDestroy();
                    storeSceneState = null;
                }
            }

            mQualerixState = state;

            state.onStateCreate();
            state.onStateResume();

            if(voiceCommand != null) {
                state.onNlpMessage(voiceCommand.getNLP(),
                        voiceCommand.getASR(),
                        voiceCommand.getAction());
            }
            return;
        } else {
            // Any other type is handled as a cut: a current scene is paused and kept to be resumed
            // later, and anything else is destroyed.
            if(mQualerixState != null) {
                mQualerixState.onStatePause();
                if(mQualerixState.getInfo().getType() == StateUtils.TYPE_SCENE_STATE) {
                    // Only one scene can be stored, since a scene is never stored while another is
                    // waiting beneath a cut.
                    assert (storeSceneState == null);
                    storeSceneState = mQualerixState;
                } else
                    mQualerixState.onStateDestroy();
            }

            mQualerixState = state;
        }

        // Only the cut path falls through to here; each other branch returns after its own
        // lifecycle calls.
        mQualerixState.onStateCreate();
        mQualerixState.onStateResume();

        if(voiceCommand != null) {
            mQualerixState.onNlpMessage(voiceCommand.getNLP(),
                    voiceCommand.getASR(),
                    voiceCommand.getAction());
        }
    }

    /**
     * Start the new state using a Class c as its handler, which should be derived from
     * QualerixState
     *
     * @param c
     */
    protected final synchronized boolean startState(Class c, VoiceCommand voiceCommand) {
        if(c == null) return false;
        return startState(c.getName(), voiceCommand);
    }

    /**
     * Start the new state using a state key string as its handler, which should be derived from QualerixState
     *
     * @param stateClassName
     */
    protected final synchronized boolean startState(String stateClassName, VoiceCommand voiceCommand) {
        // Keys are full class names as loaded from the manifest; classes not listed there cannot
        // be started.
        QualerixStateInfo target = mStateMaps.get(stateClassName);

        if(target == null) {
            Log.e(TAG, "no such class "+stateClassName+" Manifest");
            return false;
        }

        // Always a new instance, so starting the current state's class by name gives a second
        // instance of it.
        QualerixState state = createState(target);

        startState(state, voiceCommand);
        return true;
    }

    /**
     * Finish a backstage, the current state or the stored scene
     * @param qualerixState
     */
    public final synchronized void finishState(QualerixState qualerixState, boolean paused) {
        // A back stage that is not in the set, for example one already finished, is ignored.
        if(qualerixState.getInfo().getType() == StateUtils.TYPE_BACK_STAGE) {
            if(mBackStages.contains(qualerixState)) {
                qualerixState.onStateDestroy();
                mBackStages.remove(qualerixState);
            }
            return;
        } else if(qualerixState == mQualerixState) {
            finishCurrentState(paused);
            return;
        } else if(qualerixState == storeSceneState) {
            storeSceneState.onStateDestroy();
            storeSceneState = null;
            return;
        }
    }

    /**
     * Return the current state on the top
     * @return
     */
    protected QualerixState getState() {
        return mQualerixState;
    }

    /**
     * Finish the current state
     */
    protected final synchronized void finishCurrentState(boolean paused) {
        // Finishing the current state resumes a stored scene if there is one; the task is finished
        // only when no state is left.
        if(mQualerixState == null) return;
        mQualerixState.onStatePause();
        mQualerixState.onStateDestroy();
        mQualerixState = null;
        if(storeSceneState != null) {
            mQualerixState = storeSceneState;
            storeSceneState = null;
            mQualerixState.onStateResume();
        }
        if(mQualerixState == null) {
            finishTask(paused);
        }
    }

    @Override
    public void onTaskResult(TaskBundle result) {

    }

    @Override
    public void onTouchInputEvent(TouchInputEvent inputEvent) {

    }

    @Override
    public void onKeyInputEvent(KeyInputEvent inputEvent) {
        if(mQualerixState != null)
            mQualerixState.onKeyInputEvent(inputEvent);
    }

    @Override
    public void onCVInputEvent(CVInputEvent inputEvent) {

    }

    @Override
    public void onSensorInputEvent(SensorInputEvent inputEvent) {

    }

    @Override
    public void onVoiceInputEvent(VoiceInputEvent inputEvent) {

    }


    @Override
    public void onResume() {
        if(mQualerixState != null) {
            mQualerixState.onStateResume();
        }
        for(QualerixState state : mBackStages) {
            state.onStateResume();
        }
    }

    @Override
    public void onPause() {
        if(mQualerixState != null) {
            mQualerixState.onStatePause();
        }
        for(QualerixState state : mBackStages) {
            state.onStatePause();
        }
    }

    @Override
    public void onStop() {
        // Only a cut is dropped on stop; the stored scene becomes current again without an
        // onStateResume call here.
        if(mQualerixState != null && mQualerixState.getInfo().getType() == StateUtils.TYPE_CUT_STATE) {
            mQualerixState.onStateDestroy();
            mQualerixState = null;
            if(storeSceneState != null) {
                assert(storeSceneState.getInfo().getType() == StateUtils.TYPE_SCENE_STATE);
                mQualerixState = storeSceneState;
                storeSceneState = null;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mQualerixState != null) {
            mQualerixState.onStateDestroy();
            mQualerixState = null;
        }
        HashSet<QualerixState> removeStates = new HashSet<>();
        // The states to remove are gathered first because removing from a HashSet while iterating
        // over it throws.
        for(QualerixState state : mBackStages) {
            /* back stages flagged BACK_SURVIVE_ON_DESTROY survive the task destroy */
            if((state.getInfo().getFlag() & StateUtils.FLAG_BACK_STAGE_SURVIVE_ON_DESTROY) == 0) {
                state.onStateDestroy();
                removeStates.add(state);
            }
        }

        if(!removeStates.isEmpty()) {
            mBackStages.removeAll(removeStates);
        }
    }

    @Override
    public void onRapture() {
        // Unlike onDestroy, every back stage is destroyed here whatever its flag.
        for(QualerixState state : mBackStages) {
            state.onStateDestroy();
        }
        mBackStages.clear();
    }

    public void setContentView(View view) {
    }
}
