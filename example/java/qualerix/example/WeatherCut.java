package qualerix.example;

import qualerix.context.CutState;

/** The example's cut: on "reset" it starts a new HomeScene in place of itself and the stored one. */
public class WeatherCut extends CutState {

    @Override
    public void onNlpMessage(String nlp, String asr, String action) {
        super.onNlpMessage(nlp, asr, action);
        if (nlp.contains("\"reset\"")) {
            startState(HomeScene.class, null);
        }
    }
}
