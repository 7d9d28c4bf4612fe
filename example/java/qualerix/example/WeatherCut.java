package qualerix.example;

import qualerix.context.CutState;

/**
 * The example's cut: "thanks" finishes it, and "reset" starts a new HomeScene in place of it and
 * the scene stored beneath it.
 */
public class WeatherCut extends CutState {

    @Override
    public void onNlpMessage(String nlp, String asr, String action) {
        super.onNlpMessage(nlp, asr, action);
        if (nlp.contains("\"thanks\"")) {
            // finish(false) destroys the cut and resumes the stored scene without ending the task.
            finish(false);
        } else if (nlp.contains("\"reset\"")) {
            // Destroys this cut and the scene stored beneath it, then creates and resumes a new
            // HomeScene.
            startState(HomeScene.class, null);
        }
    }
}
