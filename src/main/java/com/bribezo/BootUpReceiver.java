/*
 * On every broadcast it receives, sends a new broadcast with the SIEMPREATENTOSERVICE action and
 * ignores the incoming intent's contents.
 */
package com.bribezo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootUpReceiver extends BroadcastReceiver {
@Override
public void onReceive(Context c, Intent i) {

  Intent serviceIntent = new Intent("com.bribezo.intent.SIEMPREATENTOSERVICE");
  c.sendBroadcast(serviceIntent);
}
}
