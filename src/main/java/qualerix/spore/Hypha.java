/*
 * Keeps a link to a separate bridge service and routes service and activity launches through it,
 * tracking one caller-supplied ServiceConnection per fully qualified service class name. start()
 * sends the zygote, package manager and this object as binders to the bridge component, while
 * setBridge() stores the bridge and watches for its death, which clears it. launchService()
 * records the connection before asking the bridge to launch, and the connect and disconnect
 * callbacks find it again under the same name. Every access to the connection map is guarded by
 * locking on the map itself.
 */
package qualerix.spore;

import android.app.ActivityManagerNative;
import android.app.IActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.UserHandle;
import android.util.Log;
import android.util.Slog;

import java.util.HashMap;

import qualerix.app.IAPPZygote;
import qualerix.pm.IPackageManager;

public class Hypha extends IHypha.Stub {
  private static final String TAG = "Hypha";

  private static final String HYPHA_PACKAGE_NAME = "qualerix.spore.Hypha";

  private IPackageManager mPackageManager;
  private IAPPZygote mZygote;
  /**
   * Volatile because setBridge and the death callback write it while launchActivity reads it
   * without a lock. Callers copy it to a local before checking it, so a concurrent clear cannot
   * null it between the check and the call.
   */
  private volatile IAndroidBridge mBridge;
  /**
   * Keys are full class names, with a leading dot already expanded using the package name. The map
   * is only touched under synchronized(mServiceMap).
   */
  private HashMap<String, ServiceConnection> mServiceMap;

  class AndroidBridgeDeathListener implements IBinder.DeathRecipient {
      @Override
      public void binderDied() {
          Slog.e(TAG, "android bridge is dead restart it in 1s");
          // Clearing the reference makes every launch return early until setBridge supplies a new
          // bridge. The sleep then blocks this death-notification thread for one second.
          mBridge = null;
          try {
              Thread.sleep(1000);
          } catch (Exception e) {
              e.printStackTrace();
          }
      }
  } 

  public Hypha(IAPPZygote zygote, IPackageManager pm) {
      mZygote = zygote;
      mPackageManager = pm;
      mServiceMap = new HashMap<String, ServiceConnection>();
  }

  private IActivityManager getAndroidDefaultAMS() {
      return ActivityManagerNative.getDefault();
  }

  private IBinder peekService(Intent which) {
      try {
        // Only reports the binder of a service that is already running, without binding to it. Any
        // remote failure is swallowed and reported as not running (null).
        return getAndroidDefaultAMS().peekService(which, "service", HYPHA_PACKAGE_NAME);
      } catch (Exception e) {
        e.printStackTrace();
      }
      return null;
  }

  private void forceStopService(String packageName) {
      try {
          // Stops every process of the package for all users, not just the one service.
          getAndroidDefaultAMS().forceStopPackage(packageName, UserHandle.USER_ALL);
      } catch (Exception e) {
          e.printStackTrace();
      }
  }

  public void launchService(String packageName, String className, ServiceConnection connection) {
      synchronized (mServiceMap) {
          IAndroidBridge bridge = mBridge;
          if (bridge == null || !bridge.asBinder().isBinderAlive()) {
              Slog.e(TAG, "lunch service failed, bridge is null");
              return;
          }

          if (connection == null) {
              Slog.e(TAG, "lunch service failed, connection is null");
              return;
          }

          boolean forcestop = false;
          String serviceName = className;
          // Relative names are expanded, e.g. package com.a with class .Svc gives com.a.Svc, which
          // is the same key form the connection callbacks build.
          if (className.startsWith(".")) {
               serviceName = packageName + className;
          }

          // A tracked entry means an earlier launch is live or pending, so the whole package is
          // killed and relaunched. The 100 ms pause gives the stop time to take effect first.
          if (mServiceMap.containsKey(serviceName)) {
              Slog.w(TAG, "service has boot up restart it");
              forceStopService(packageName);
              try {
                  Thread.sleep(100);
              } catch (Exception e ) {
                  e.printStackTrace();
              }
              forcestop = true;
          }

          // Registered before the launch so that the connect callback, which waits on this same
          // lock, finds it. It replaces any earlier connection stored under the same name.
          mServiceMap.put(serviceName, connection);

          // stop an instance that is already running but not tracked here
          if (!forcestop) {
              Intent intent = new Intent();
              ComponentName component = new ComponentName(packageName, serviceName);
              intent.setComponent(component);
              if (peekService(intent) != null) {
                  forceStopService(packageName);
                  try {
                      Thread.sleep(100);
                  } catch (Exception e ) {
                      e.printStackTrace();
                  }
              }
          }
           
          try {
              // The bridge receives the original, possibly relative class name. A false result or
              // an exception removes the record, so a later connect callback for that service
              // force-stops it instead.
              boolean launched = bridge.launchService(packageName, className);
              if (!launched) {
                  mServiceMap.remove(serviceName);
                  Slog.w(TAG, "launch service[" + packageName + ", " + className + "] failed");
              }
          } catch (Exception e) {
              mServiceMap.remove(serviceName);
              e.printStackTrace();
          }
      }
  }

  public void launchActivity(String packageName, String className) {
      // Unlike launchService, this takes no lock and keeps no record, so nothing is tracked for
      // activities.
      IAndroidBridge bridge = mBridge;
      if (bridge == null || !bridge.asBinder().isBinderAlive()) {
          Log.e(TAG, "lunch service failed, bridge is null");
          return;
      }

      try {
         bridge.launchActivity(packageName, className);
      } catch(Exception e) {
          e.printStackTrace();
      }
  }


  public void start() {
      ComponentName component = new ComponentName("com.qualerix.androidbridge", "com.qualerix.androidbridge.AndroidBridge");
      Intent intent = new Intent();
      intent.setComponent(component);

      Bundle bundle = new Bundle();
      // The bridge gets binders for the zygote, the package manager and this Hypha. start() itself
      // does not set mBridge.
      bundle.putBinder("zygote", mZygote.asBinder());
      bundle.putBinder("pm", mPackageManager.asBinder());
      bundle.putBinder("hypha", this);

      intent.putExtras(bundle);

      Slog.i(TAG, "start android bridge");
      try {
          ActivityManagerNative.getDefault().startService(null, intent, intent.getType(), false, HYPHA_PACKAGE_NAME, null, UserHandle.USER_CURRENT);
      } catch (Exception e) {
          e.printStackTrace();
      }
  }

  @Override
  public void setBridge(IAndroidBridge binder) {
      mBridge = binder;
      try { 
       // If linking fails, mBridge still holds the reference, but the launch paths reject it
       // through isBinderAlive.
       binder.asBinder().linkToDeath(new AndroidBridgeDeathListener(), 0);
      } catch (Exception e) {
          e.printStackTrace();
      }
  }

  @Override
  public void onServiceConnected(ComponentName name, IBinder service) {
      synchronized (mServiceMap) {
          String packageName = name.getPackageName();
          String className = name.getClassName();
          String serviceName = null;
          // Same name normalization as launchService so the keys match. An empty class name would
          // throw here.
          if (className.charAt(0) == '.') {
              serviceName = packageName + className;
          } else {
              serviceName = className;
          }

          if (mServiceMap.containsKey(serviceName)) {
              ServiceConnection connection = mServiceMap.get(serviceName);
              connection.onServiceConnected(name, service);
          } else {
              Slog.w(TAG, "service[" + serviceName + "] connected but not in record," 
                      + " maybe restart since killed or exception exit");
              // A connected service that has no record is killed, since there is no caller
              // connection to hand it to.
              forceStopService(packageName);
          }
      }
  }

  @Override
  public void onServiceDisconnected(ComponentName name) {
      synchronized (mServiceMap) {
          String packageName = name.getPackageName();
          String className = name.getClassName();
          String serviceName = null;
          if (className.charAt(0) == '.') {
              serviceName = packageName + className;
          } else {
              serviceName = className;
          }

          if (mServiceMap.containsKey(serviceName)) {
              ServiceConnection connection = mServiceMap.get(serviceName);
              connection.onServiceDisconnected(name);
              // Removing the record lets the next launchService skip the restart branch and go
              // through the peekService check.
              mServiceMap.remove(serviceName);
          } else {
              Slog.w(TAG, "service[" + serviceName + "] disconnected but not in record");
          }
      }
  }
}
