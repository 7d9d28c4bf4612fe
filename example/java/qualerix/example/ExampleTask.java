package qualerix.example;

import java.util.HashSet;

import qualerix.app.TaskBundle;
import qualerix.context.QualerixStateInfo;
import qualerix.context.RKBaseTask;
import qualerix.context.utils.LogUtils;
import qualerix.event.VoiceCommand;

/**
 * The example task: its states come from assets/QualerixManifest.json. A topic that two states
 * want goes to the state class that the task's bundle names under "prefer", if there is one.
 */
public class ExampleTask extends RKBaseTask {
    private static final String TAG = "ExampleTask";

    @Override
    public void onCreate(TaskBundle bundle) {
        super.onCreate(bundle);
        // getExtra() is the latest bundle from onCreate or onRestart; a missing "user" is logged
        // as "null".
        LogUtils.i(TAG, "ExampleTask -- onCreate for " + getExtra().androidBundle.getString("user"));
    }

    @Override
    public boolean onTopicConfused(String topic, HashSet<QualerixStateInfo> candidates) {
        LogUtils.i(TAG, "ExampleTask -- onTopicConfused " + topic + " among " + candidates.size());
        // With no "prefer", or a class the manifest does not list, nothing starts and the command
        // goes to onHomelessVoiceCommand instead.
        return startState(getExtra().androidBundle.getString("prefer"), null);
    }

    @Override
    public void onHomelessVoiceCommand(VoiceCommand vcmd) {
        LogUtils.i(TAG, "ExampleTask -- onHomelessVoiceCommand " + vcmd.getNLP());
    }
}
