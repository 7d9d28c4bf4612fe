package qualerix.example;

import qualerix.context.BackStage;
import qualerix.context.RKBaseTask;

/** A back stage that finishes itself on "timer_done"; the state factories can make it too. */
public class TimerBackStage extends BackStage {

    public TimerBackStage() {
    }

    /**
     * Lets a factory make this back stage bound to the given task.
     */
    public TimerBackStage(RKBaseTask task) {
        setBaseTask(task);
    }

    @Override
    public void onNlpMessage(String nlp, String asr, String action) {
        super.onNlpMessage(nlp, asr, action);
        if (nlp.contains("\"timer_done\"")) {
            // finish(false) destroys only this back stage; no task kill is recorded.
            finish(false);
        }
    }
}
