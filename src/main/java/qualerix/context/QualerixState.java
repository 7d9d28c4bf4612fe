/*
 * Base for the states a task drives. The task fills in the task reference and info after
 * construction, then calls the lifecycle hooks and onNlpMessage. The state calls back into the
 * task through startState, finish and finishTask. Subclasses fix getStateType to one StateUtils
 * TYPE_ constant.
 */
package qualerix.context;

import qualerix.context.utils.LogUtils;
import qualerix.event.KeyInputEvent;
import qualerix.event.VoiceCommand;

/**
 * QualerixState is a state which receive the voice commands from its task.
 *
 * States can be classified as CutState, SceneState, and BackStage according to their
 * lifecycles.
 *
 */
public abstract class QualerixState {
    private static final String TAG = "QualerixState";
    /**
     * The task that created this state and dispatches voice commands to it.
     */
    private RKBaseTask mBaseTask;

    private QualerixStateInfo info;

    protected QualerixState mBackState;

    /**
     * The info carries the name, type, flag and topics the task matches commands against, so it
     * must be set before the task dispatches to this state.
     */
    public final void setBaseInfo(QualerixStateInfo info) {
        this.info = info;
    }

    public final QualerixStateInfo getInfo() {
        return this.info;
    }

    public final void setBaseTask(RKBaseTask baseTask) {
        mBaseTask = baseTask;
    }

    public abstract int getStateType();

    public void onStateResume() {
        LogUtils.d(TAG, getClass().getSimpleName()+" -- "+"onStateResume");
    }

    public void onStatePause() {
        LogUtils.d(TAG, getClass().getSimpleName()+" -- "+"onStatePause");
    }

    public void onStateCreate() {
        LogUtils.d(TAG, getClass().getSimpleName()+" -- "+"onStateCreate");
    }

    public void onStateDestroy() {
        LogUtils.d(TAG, getClass().getSimpleName()+" -- "+"onDestroy");
    }

    /**
     * By default this does not consume key events; subclasses return true for the ones they
     * handle.
     */
    public boolean onKeyInputEvent(KeyInputEvent event) {
        return false;
    }

    public void onNlpMessage(String nlp, String asr, String action) {
        LogUtils.v(TAG, getClass().getSimpleName()+" -- "+"onNlpMessage -- "
                +"nlp:--> "+nlp
                +" | asr:--> "+asr
                +" | action:--> "+action);
    }

    /**
     * Each helper below delegates to the task, so setBaseTask must have run first or mBaseTask is
     * null and the call throws.
     */
    protected final void startState(String stateClassName, VoiceCommand voiceCommand) {
        mBaseTask.startState(stateClassName, voiceCommand);
    }

    protected final void startState(Class c, VoiceCommand voiceCommand) {
        mBaseTask.startState(c, voiceCommand);
    }

    /**
     * The task decides by state: a back stage is destroyed and removed from its set, a stored
     * scene is destroyed, and the current state is finished, resuming any stored scene or
     * otherwise finishing the task with this paused flag.
     */
    protected final void finish(boolean paused) {
        mBaseTask.finishState(this, paused);
    }

    protected final void finishTask(boolean paused) {
        mBaseTask.finishTask(paused);
    }

}
