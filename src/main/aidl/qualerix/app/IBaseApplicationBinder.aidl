package qualerix.app;

import qualerix.app.TaskBundle;
import qualerix.event.VoiceCommand;

/**
 * The task's side of the binder that the app manager drives. Each call returns once the task's
 * callback has run on its main thread.
 */
interface IBaseApplicationBinder {
    void onCreate(in TaskBundle intent);
    void onRestart(in TaskBundle intent);
    void onRevival(in TaskBundle intent);
    void onResume();
    void onPause();
    void onStop();
    void onDestroy();
    void onRapture();
    void onLowMemory();
    void onVoiceCommand(in VoiceCommand voiceCommand);
}
