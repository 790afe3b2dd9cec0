/*
 * Base service that hands every binding client the same ServiceBinder built with the instance, and
 * when started asks Android not to recreate it after its process is killed.
 */
package com.e1c.mobile.videocalls;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class SimpleForegroundService extends Service {

  private final IBinder mBinder = new ServiceBinder(this);

  @Override
  public IBinder onBind(Intent intent) {

    return mBinder;
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {

    return START_NOT_STICKY;
  }
}
