/*
 * Drives the example task through its binder and checks RKBaseTask's rules by comparing the log
 * lines its states write. The rules cover routing voice topics to states, switching between scenes
 * and cuts, back stages, lifecycle calls and the state factories. Before each test the task is
 * launched and created, and the log is then cleared. expect compares lines in order, expectAll
 * ignores order. Both clear the log afterwards, so each check sees only the lines since the
 * previous one.
 */
package qualerix.context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import qualerix.app.IBaseApplicationBinder;
import qualerix.context.utils.StateUtils;
import qualerix.event.VoiceCommand;
import qualerix.example.ExampleHost;
import qualerix.example.ExampleTask;
import qualerix.example.HomeScene;
import qualerix.example.TimerBackStage;

/** RKBaseTask's rules, through the binder and the example's own states. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class StateRulesTest {
    /**
     * HomeScene's full class name, used both as a state's name and as the prefer value the task
     * looks up.
     */
    private static final String HOME = "qualerix.example.HomeScene";
    private final ExampleHost host = new ExampleHost();
    private IBaseApplicationBinder task;

    @Before
    public void start() throws Exception {
        task = host.launch(".ExampleTask");
        task.onCreate(ExampleHost.bundle("user", "Ada"));
        // Drops the onCreate line, so each test's expectations start from an empty log.
        host.log.clear();
    }

    @After
    public void stop() {
        host.stop();
    }

    /** The states' log since the last call, in order. */
    private void expect(String... lines) {
        assertEquals(Arrays.asList(lines), host.log);
        host.log.clear();
    }

    /** The states' log since the last call, in any order. */
    private void expectAll(String... lines) {
        assertEquals(new HashSet<>(Arrays.asList(lines)), new HashSet<>(host.log));
        // Set equality ignores order and repeats; with distinct expected lines, the size check
        // catches a line logged twice.
        assertEquals(lines.length, host.log.size());
        host.log.clear();
    }

    /**
     * The line a state logs for onNlpMessage once the host has cut off the asr and action parts.
     * For example, nlp("HomeScene", "home") matches what say("home") produces: HomeScene --
     * onNlpMessage -- nlp:--> {"intent": "home"}.
     */
    private static String nlp(String state, String intent) {
        return state + " -- onNlpMessage -- nlp:--> {\"intent\": \"" + intent + "\"}";
    }

    @Test
    public void manifestGivesTypesAndTopicsAndLoadsOnce() throws Exception {
        // Loaded twice, every topic would have two states and none would start.
        task.onCreate(ExampleHost.bundle("user", "Bob"));
        ExampleTask service = host.service();
        host.say("home");
        QualerixStateInfo home = service.getState().getInfo();
        assertEquals(StateUtils.TYPE_SCENE_STATE, home.getType());
        assertEquals(0, home.getFlag());
        assertEquals(new HashSet<>(Arrays.asList("home", "bye", "today")), home.getStaticInterests());
        host.say("weather");
        assertEquals(StateUtils.TYPE_CUT_STATE, service.getState().getInfo().getType());
        // A back stage runs beside the current state.
        host.say("music");
        // The cut stays current: starting a back stage does not replace it.
        assertEquals(StateUtils.TYPE_CUT_STATE, service.getState().getInfo().getType());
        assertEquals(nlp("MusicBackStage", "music"), host.log.get(host.log.size() - 1));
    }

    @Test
    public void runningStatesTakeTheirTopicsBeforeNewOnes() throws Exception {
        host.say("home");
        expect("HomeScene -- onStateCreate", "HomeScene -- onStateResume", nlp("HomeScene", "home"));
        // The first home created and resumed the scene before delivering to it; the second reaches
        // the running scene with no new create.
        host.say("home");
        expect(nlp("HomeScene", "home"));
        host.say("weather");
        // The scene under the cut is only paused, not destroyed.
        expect("HomeScene -- onStatePause", "WeatherCut -- onStateCreate",
                "WeatherCut -- onStateResume", nlp("WeatherCut", "weather"));
        host.say("music");
        expect("MusicBackStage -- onStateCreate", nlp("MusicBackStage", "music"));
        host.say("music");
        expect(nlp("MusicBackStage", "music"));
        host.say("home");
        // A topic of the stored scene ends the cut and resumes that same scene, without a new
        // create.
        expect("WeatherCut -- onStatePause", "WeatherCut -- onDestroy",
                "HomeScene -- onStateResume", nlp("HomeScene", "home"));
        // With no current state, the running back stage still takes its topic.
        host.say("bye");
        host.log.clear();
        host.say("music");
        expect(nlp("MusicBackStage", "music"));
    }

    @Test
    public void unwantedTopicsGoToTheCurrentStateOrElseTheBackStages() throws Exception {
        // With no state running, a topic nobody wants produces no log line at all.
        host.say("nobody");
        expect();
        host.say("music");
        host.say("home");
        host.log.clear();
        host.say("nobody");
        // The current state takes an unwanted topic ahead of the running back stage.
        expect(nlp("HomeScene", "nobody"));
        VoiceCommand command = new VoiceCommand();
        // Text that is not JSON, and JSON with no intent key, reach no state, not even the current
        // one.
        command.setNLP("play something");
        task.onVoiceCommand(command);
        command.setNLP("{\"topic\": \"home\"}");
        task.onVoiceCommand(command);
        expect();
        host.say("bye");
        host.log.clear();
        host.say("nobody");
        expect(nlp("MusicBackStage", "nobody"));
    }

    @Test
    public void aTopicOfTwoStatesGoesToTheTask() throws Exception {
        // today is among HomeScene's topics and another state's, so the task is asked. With no
        // prefer in the bundle, startState gets null and the command ends up homeless.
        host.say("today");
        expect("ExampleTask -- onTopicConfused today among 2",
                "ExampleTask -- onHomelessVoiceCommand {\"intent\": \"today\"}");
        // A class that the manifest does not list is refused.
        task.onRestart(ExampleHost.bundle("prefer", "java.lang.String"));
        host.say("today");
        expect("ExampleTask -- onTopicConfused today among 2",
                "ExampleTask -- onHomelessVoiceCommand {\"intent\": \"today\"}");
        // The bundle passed to onRestart is what getExtra reads next, so prefer now names
        // HomeScene and it starts. The command itself reaches no state, since no onNlpMessage line
        // follows.
        task.onRestart(ExampleHost.bundle("prefer", HOME));
        host.say("today");
        expect("ExampleTask -- onTopicConfused today among 2",
                "HomeScene -- onStateCreate", "HomeScene -- onStateResume");
    }

    @Test
    public void cutsScenesAndBackStagesFinish() throws Exception {
        host.say("home");
        host.say("weather");
        host.log.clear();
        host.say("thanks");
        expect(nlp("WeatherCut", "thanks"), "WeatherCut -- onStatePause", "WeatherCut -- onDestroy",
                "HomeScene -- onStateResume");
        host.say("weather");
        host.log.clear();
        // reset makes the cut start a HomeScene, so both the cut and the stored scene are
        // destroyed before a fresh scene is created.
        host.say("reset");
        expect(nlp("WeatherCut", "reset"), "WeatherCut -- onStatePause", "WeatherCut -- onDestroy",
                "HomeScene -- onDestroy", "HomeScene -- onStateCreate", "HomeScene -- onStateResume");
        host.say("timer");
        host.say("timer_done");
        expect("TimerBackStage -- onStateCreate", nlp("TimerBackStage", "timer"),
                nlp("TimerBackStage", "timer_done"), "TimerBackStage -- onDestroy");
        // timer_done on its own also starts a TimerBackStage, which takes it and finishes at once.
        host.say("timer_done");
        expect("TimerBackStage -- onStateCreate", nlp("TimerBackStage", "timer_done"),
                "TimerBackStage -- onDestroy");
        // None of these finishes asked the app manager to kill the task.
        assertTrue(host.appManager.kills.isEmpty());
    }

    @Test
    public void aBackStageFinishesItselfBesideAnother() throws Exception {
        host.say("home");
        host.say("music");
        // The back stages' order is by identity hash, so one round meets a fault half the time.
        Thread rounds = new Thread(() -> {
            try {
                for (int i = 0; i < 10; i++) {
                    host.say("timer");
                    host.say("timer_done");
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        rounds.start();
        // The join is bounded, so a hang fails the assertion below instead of blocking the run.
        rounds.join(10000);
        assertFalse("the rounds did not return", rounds.isAlive());
        assertEquals(10, host.log.stream().filter("TimerBackStage -- onDestroy"::equals).count());
        host.log.clear();
        // MusicBackStage still takes music, so the rounds of the other back stage finishing left
        // it running.
        host.say("music");
        expect(nlp("MusicBackStage", "music"));
    }

    @Test
    public void taskLifecycleReachesTheStates() throws Exception {
        host.say("home");
        host.say("weather");
        host.say("music");
        host.say("timer");
        host.log.clear();
        // Pause and resume reach the current cut and both back stages; the scene under the cut,
        // already paused, gets neither.
        task.onPause();
        expectAll("WeatherCut -- onStatePause", "MusicBackStage -- onStatePause",
                "TimerBackStage -- onStatePause");
        task.onResume();
        expectAll("WeatherCut -- onStateResume", "MusicBackStage -- onStateResume",
                "TimerBackStage -- onStateResume");
        // onStop ends only the cut and brings the stored scene back as the current state.
        task.onStop();
        expect("WeatherCut -- onDestroy");
        assertEquals(HOME, host.service().getState().getInfo().getName());
        // onDestroy ends the scene and TimerBackStage but keeps MusicBackStage, which only
        // onRapture ends.
        task.onDestroy();
        expectAll("HomeScene -- onDestroy", "TimerBackStage -- onDestroy");
        task.onRapture();
        expect("MusicBackStage -- onDestroy");
    }

    @Test
    public void factoriesMakeRegisteredStates() throws Exception {
        String timer = TimerBackStage.class.getName();
        // Names that cannot make a state are registered as well: an empty one, an unknown class
        // and a class that is not a state.
        for (String name : new String[] {timer, HOME, "", "no.such.State", "java.lang.String"}) {
            QualerixStateFactory.registerQualerixState(name);
            BackStageFactory.registerBackStage(name);
        }
        host.say("home");
        ExampleTask service = host.service();
        // For a running state the factory returns that same instance; for TimerBackStage, which is
        // not running, it makes a new one on each call.
        assertSame(service.getState(), QualerixStateFactory.createState(service, HOME));
        QualerixState made = QualerixStateFactory.createState(service, timer);
        assertTrue(made instanceof TimerBackStage);
        assertNotSame(made, QualerixStateFactory.createState(service, timer));
        assertTrue(BackStageFactory.createBackStage(service, timer) instanceof TimerBackStage);
        // WeatherCut was never registered, so the factories give null, even though the task can
        // start it by topic.
        for (String name : new String[] {"", "no.such.State", "java.lang.String",
                "qualerix.example.WeatherCut"}) {
            assertNull(QualerixStateFactory.createState(service, name));
            assertNull(BackStageFactory.createBackStage(service, name));
        }
        // HomeScene is registered but is a scene, so the back stage factory gives null.
        assertNull(BackStageFactory.createBackStage(service, HOME));
    }
}
