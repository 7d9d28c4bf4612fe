package qualerix.example;

import qualerix.context.BackStage;

/** A back stage that the manifest keeps alive when the task is destroyed. */
public class MusicBackStage extends BackStage {
}
