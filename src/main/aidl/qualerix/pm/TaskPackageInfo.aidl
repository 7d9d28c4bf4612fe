package qualerix.pm;

parcelable TaskPackageInfo;
