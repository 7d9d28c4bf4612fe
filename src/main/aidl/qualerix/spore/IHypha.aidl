package qualerix.spore;

import android.content.ComponentName;
import qualerix.spore.IAndroidBridge;

/** Hypha's side, called back by the Android bridge. */
interface IHypha {
    void setBridge(IAndroidBridge bridge);
    void onServiceConnected(in ComponentName name, IBinder service);
    void onServiceDisconnected(in ComponentName name);
}
