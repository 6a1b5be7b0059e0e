/*
 * The invocation handler behind the dynamic ServiceListener proxy. It dispatches on the method
 * name, stores or clears the profile proxy on the owning BluetoothHeadset_4_2, and posts the
 * matching Runnable to that object's handler, so the listener runs on the handler's thread rather
 * than on the calling one.
 */
package com.ixnotec.dragon.toolkit.audio.bluetooth.impl;

import android.util.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

final class ProfileServiceListenerHandler implements InvocationHandler {
  final BluetoothHeadset_4_2 headset;

  ProfileServiceListenerHandler(BluetoothHeadset_4_2 headset) {
    this.headset = headset;
  }

  @Override
  public final Object invoke(Object proxy, Method method, Object[] args) {
    Log.i(
        "BluetoothHeadset_4_2", "onService_Callback: method.getName() is <" + method.getName() + ">");
    // In onServiceConnected(profile, proxy), args[1] is the proxy.
    if (method.getName().equals("onServiceConnected")) {
      // connect
      headset.headset = args[1];
      // If close() already ran, the proxy is released right away. The field stays set, so the
      // connected callback is still posted.
      if (headset.closed) {
        headset.close();
      }
      Log.i(
          "BluetoothHeadset_4_2",
          "onServiceConnected: "
              + "mBluetoothHeadset"
              + "<"
              + headset.headset
              + ">");

      if (headset.headset != null) {
        headset.handler.post(headset.connectedCallback);
      } else {
        headset.handler.post(headset.notConnectedCallback);
      }
    } else if (method.getName().equals("onServiceDisconnected")) {
      // disconnect
      headset.headset = null;
      Log.i(
          "BluetoothHeadset_4_2",
          "onServiceDisconnected: "
              + "mBluetoothHeadset"
              + "<"
              + headset.headset
              + ">");
      headset.handler.post(headset.serviceDisconnectedCallback);
    }
    // Both listener methods are void, so null is the only value the proxy needs to return.
    return null;
  }
}
