package qualerix.app;

parcelable TaskBundle;
