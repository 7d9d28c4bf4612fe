package qualerix.app;

/** The device's zygote; Hypha only hands its binder to the Android bridge. */
interface IAPPZygote {
}
