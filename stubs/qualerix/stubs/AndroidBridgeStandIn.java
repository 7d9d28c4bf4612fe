/*
 * Stand-in for the Android bridge, another program on the device that launches task services for
 * Hypha: it loads the service class, creates and binds it under Robolectric on the main looper and
 * reports the binder back to Hypha from the calling thread. Activities are only recorded.
 */
package qualerix.stubs;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedLooper;

import qualerix.spore.Hypha;
import qualerix.spore.IAndroidBridge;

public class AndroidBridgeStandIn extends IAndroidBridge.Stub {
    private final Hypha hypha;
    /** The services this bridge has created, in order. */
    public final List<Service> services = new CopyOnWriteArrayList<>();
    public final List<String> activities = new CopyOnWriteArrayList<>();

    public AndroidBridgeStandIn(Hypha hypha) {
        this.hypha = hypha;
    }

    @Override
    public boolean launchService(String packageName, String className) {
        String name = className.startsWith(".") ? packageName + className : className;
        Class<? extends Service> serviceClass;
        try {
            serviceClass = Class.forName(name).asSubclass(Service.class);
        } catch (ClassNotFoundException | ClassCastException e) {
            System.out.println("bridge: cannot launch " + name);
            return false;
        }
        System.out.println("bridge: launchService " + name);
        Intent intent = new Intent().setClassName(packageName, name);
        IBinder[] binder = new IBinder[1];
        ((ShadowPausedLooper) Shadow.extract(Looper.getMainLooper())).postSync(() -> {
            Service service = Robolectric.buildService(serviceClass, intent).create().get();
            services.add(service);
            binder[0] = service.onBind(intent);
        });
        hypha.onServiceConnected(new ComponentName(packageName, className), binder[0]);
        return true;
    }

    @Override
    public void launchActivity(String packageName, String className) {
        activities.add(packageName + "/" + className);
    }
}
