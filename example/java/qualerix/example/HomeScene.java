package qualerix.example;

import qualerix.context.SceneState;
import qualerix.context.utils.LogUtils;
import qualerix.event.KeyInputEvent;

/** The example's scene: it logs the keys it gets and finishes the task on "bye". */
public class HomeScene extends SceneState {
    private static final String TAG = "HomeScene";

    @Override
    public boolean onKeyInputEvent(KeyInputEvent event) {
        LogUtils.d(TAG, "HomeScene -- onKeyInputEvent");
        return true;
    }

    @Override
    public void onNlpMessage(String nlp, String asr, String action) {
        super.onNlpMessage(nlp, asr, action);
        // finish(true) ends the whole task; the app manager records the kill with paused=true.
        if (nlp.contains("\"bye\"")) {
            finish(true);
        }
    }
}
