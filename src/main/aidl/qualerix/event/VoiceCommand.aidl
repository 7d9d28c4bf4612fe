package qualerix.event;

parcelable VoiceCommand;
