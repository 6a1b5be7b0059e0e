/*
 * Wraps the platform Bluetooth headset profile entirely through reflection. The static initializer
 * resolves the headset and adapter methods and reads the profile constants by name, then
 * republishes the constants as public fields. The constructor asks the default adapter for the
 * headset profile proxy, using a dynamic ServiceListener proxy. The platform proxy later arrives
 * asynchronously in `headset` through ProfileServiceListenerHandler, which posts the outcome to
 * `listener` via `handler`. Until that happens, each headset operation fails quietly: invoking an
 * instance method on a null target throws, and the catch turns that into false, null or a no-op.
 */
package com.ixnotec.dragon.toolkit.audio.bluetooth.impl;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;

@SuppressWarnings("PMD.BooleanGetMethodName")
public class BluetoothHeadset_4_2 {
  protected static final String ADAPTER_CLASSNAME = "android.bluetooth.BluetoothAdapter";
  protected static final String HEADSET_CLASSNAME = "android.bluetooth.BluetoothHeadset";
  protected static final String LISTENER_CLASSNAME = "android.bluetooth.BluetoothProfile$ServiceListener";
  protected static final String PROFILE_CLASSNAME = "android.bluetooth.BluetoothProfile";
  protected static final String DEVICE_CLASSNAME = "android.bluetooth.BluetoothDevice";

  /**
   * Resolved once, when the class loads. The four methods fetched through ReflectionFactory are
   * null rather than thrown when the class or method cannot be found.
   */
  private static final Method connectionStateMethod;
  private static final Method connectedDevicesMethod;
  private static final Method connectMethod;
  private static final Method disconnectMethod;
  private static final Method startScoMethod;
  private static final Method stopScoMethod;
  private static final Method getProfileProxyMethod;
  private static final Method closeProfileProxyMethod;

  private static final Class serviceListenerClass;
  /**
   * The profile id read from BluetoothProfile.HEADSET. The same value is passed to both
   * getProfileProxy and closeProfileProxy, so that both calls address the same profile.
   */
  private static final int headsetProfile;

  static {
    Reflection library = new Reflection();

    final Class headsetClass = library.getClassForName(HEADSET_CLASSNAME);
    final Class listenerClass = library.getClassForName(LISTENER_CLASSNAME);
    final Class profileClass = library.getClassForName(PROFILE_CLASSNAME);

    connectionStateMethod =
        library.getMethod(headsetClass, "getConnectionState", BluetoothDevice.class);
    connectedDevicesMethod = library.getMethod(headsetClass, "getConnectedDevices");
    connectMethod = library.getMethod(headsetClass, "connect", BluetoothDevice.class);
    disconnectMethod = library.getMethod(headsetClass, "disconnect", BluetoothDevice.class);
    startScoMethod =
        ReflectionFactory.getMethodFromStrings(
            HEADSET_CLASSNAME, "startScoUsingVirtualVoiceCall", DEVICE_CLASSNAME);
    stopScoMethod =
        ReflectionFactory.getMethodFromStrings(
            HEADSET_CLASSNAME, "stopScoUsingVirtualVoiceCall", DEVICE_CLASSNAME);
    // The parameter types are given as strings. "int" is not a loadable class, so
    // ReflectionFactory.getClassForName falls back to int.class, which matches the primitive
    // parameter.
    getProfileProxyMethod =
        ReflectionFactory.getMethodFromStrings(
            ADAPTER_CLASSNAME, "getProfileProxy", "android.content.Context", LISTENER_CLASSNAME, "int");
    closeProfileProxyMethod =
        ReflectionFactory.getMethod(
            ADAPTER_CLASSNAME, "closeProfileProxy", int.class, profileClass);

    serviceListenerClass = listenerClass;
    headsetProfile = (Integer) library.getFieldValue(profileClass, "HEADSET");

    ACTION_STATE_CHANGED = (String) library.getFieldValue(headsetClass, "ACTION_CONNECTION_STATE_CHANGED");
    ACTION_AUDIO_STATE_CHANGED = (String) library.getFieldValue(headsetClass, "ACTION_AUDIO_STATE_CHANGED");
    EXTRA_STATE = (String) library.getFieldValue(headsetClass, "EXTRA_STATE");
    EXTRA_AUDIO_STATE = (String) library.getFieldValue(headsetClass, "EXTRA_STATE");

    STATE_DISCONNECTED = (Integer) library.getFieldValue(profileClass, "STATE_DISCONNECTED");
    STATE_CONNECTING = (Integer) library.getFieldValue(profileClass, "STATE_CONNECTING");
    STATE_CONNECTED = (Integer) library.getFieldValue(profileClass, "STATE_CONNECTED");

    AUDIO_STATE_DISCONNECTED =
        (Integer) library.getFieldValue(headsetClass, "STATE_AUDIO_DISCONNECTED");
    AUDIO_STATE_CONNECTED = (Integer) library.getFieldValue(headsetClass, "STATE_AUDIO_CONNECTED");
    AUDIO_STATE_CONNECTING =
        (Integer) library.getFieldValue(headsetClass, "STATE_AUDIO_CONNECTING");
  }

  /**
   * Copies of the platform's intent actions, extras and state codes. Callers can compare
   * broadcasts and getState results against these without linking to the platform class.
   */
  public static final String ACTION_STATE_CHANGED;
  public static final String ACTION_AUDIO_STATE_CHANGED;
  public static final String EXTRA_STATE;
  public static final String EXTRA_AUDIO_STATE;
  public static final int STATE_DISCONNECTED;
  public static final int STATE_CONNECTING;
  public static final int STATE_CONNECTED;
  public static final int AUDIO_STATE_DISCONNECTED;
  public static final int AUDIO_STATE_CONNECTED;
  public static final int AUDIO_STATE_CONNECTING;

  BluetoothHeadset_4_2.ServiceListener listener;
  /**
   * The platform BluetoothHeadset proxy, held as Object. It is set by
   * ProfileServiceListenerHandler on onServiceConnected and cleared on onServiceDisconnected.
   */
  Object headset;
  /**
   * Set by close(). If the proxy arrives after close() has run, this flag lets the proxy be
   * released as soon as it arrives.
   */
  boolean closed;
  /**
   * This initializer runs inside the constructor, so the Handler binds to the Looper of the
   * constructing thread, and that thread must have one.
   */
  Handler handler = new Handler();
  // profile proxy callbacks are forwarded to the listener on the handler's thread
  Runnable connectedCallback = new ProfileConnectedCallback(this);
  Runnable notConnectedCallback = new ProfileNotConnectedCallback(this);

  Runnable serviceDisconnectedCallback = new ProfileDisconnectedCallback(this);

  private BluetoothAdapter bluetoothAdapter;

  /**
   * Only starts the binding. A true result means the adapter accepted the request, not that the
   * proxy exists yet. A false result, or a reflective access or invocation failure, is rethrown as
   * a RuntimeException.
   */
  public BluetoothHeadset_4_2(Context context, BluetoothHeadset_4_2.ServiceListener listener) {
    bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    this.listener = listener;
    // A dynamic proxy is needed because the listener interface is referenced only by name. Every
    // call on it is routed to ProfileServiceListenerHandler.invoke.
    Object profileListener =
        Proxy.newProxyInstance(
            getClass().getClassLoader(),
            new Class[] {serviceListenerClass},
            new ProfileServiceListenerHandler(this));

    try {
      boolean res =
          (Boolean) getProfileProxyMethod.invoke(bluetoothAdapter, context, profileListener, headsetProfile);
      if (!res) {
        throw new RuntimeException("Failed to get BT profile proxy");
      }
    } catch (IllegalAccessException e) {
      throw new RuntimeException("IllegalAccessException calling sGetProfileProxy");
    } catch (InvocationTargetException e) {
      throw new RuntimeException("InvocationTargetException calling sGetProfileProxy");
    }
  }

  /**
   * Returns the platform's result. It returns false if the method was not resolved, or on any
   * exception, including a call made before the proxy has arrived.
   */
  public boolean connectHeadset(BluetoothDevice device) {
    try {
      if (connectMethod != null) {
        return (Boolean) connectMethod.invoke(headset, device);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return false;
  }

  /**
   * Targets whichever device getConnectedDevice reports first.
   */
  public void disconnectHeadset() {
    try {
      if (disconnectMethod != null) {
        disconnectMethod.invoke(headset, getConnectedDevice());
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void disconnectHeadset(BluetoothDevice device) {
    try {
      if (disconnectMethod != null) {
        disconnectMethod.invoke(headset, device);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Returns only the first entry of the platform's connected-device list. It returns null when
   * there is no proxy, when the list is empty, or when the call fails.
   */
  public BluetoothDevice getConnectedDevice() {
    try {
      if (headset != null && connectedDevicesMethod != null) {
        List<BluetoothDevice> devices = (List<BluetoothDevice>) connectedDevicesMethod.invoke(headset);
        if ((devices != null) && (devices.size() > 0)) {
          return devices.get(0);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Starts from STATE_DISCONNECTED and asks the platform only when both a proxy and a connected
   * device exist. For example, with no device connected, the result is STATE_DISCONNECTED without
   * any platform call.
   */
  public int getState() {
    int state = STATE_DISCONNECTED;
    BluetoothDevice device = null;
    try {
      device = getConnectedDevice();
      if (headset != null && device != null) {
        state = ((Integer) connectionStateMethod.invoke(headset, device)).intValue();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    Log.i("BluetoothHeadset_4_2", "getState: state = <" + state + ">, device = <" + device + ">, mBluetoothHeadset = <" + headset + ">");
    return state;
  }

  /**
   * Starts SCO through a virtual voice call on the first connected device. It returns false on any
   * failure, including an unresolved method.
   */
  public boolean startVoiceRecognition() {
    boolean ret = false;
    try {
      ret = (Boolean) startScoMethod.invoke(headset, getConnectedDevice());
    } catch (Exception e) {
      e.printStackTrace();
    }

    return ret;
  }

  /**
   * The counterpart of startVoiceRecognition, on the same first connected device. It also returns
   * false on any failure.
   */
  public boolean stopVoiceRecognition() {
    boolean ret = false;
    try {
      ret = (Boolean) stopScoMethod.invoke(headset, getConnectedDevice());
    } catch (Exception e) {
      e.printStackTrace();
    }

    return ret;
  }

  /**
   * The flag is set before the null check. That way a close() that arrives before the proxy is
   * still honoured later, by ProfileServiceListenerHandler.
   */
  public void close() {
    Log.d("BluetoothHeadset_4_2", "close()");
    closed = true;
    try {
      if (headset != null) {
        Log.d("BluetoothHeadset_4_2", "close(), calling closeProfileProxy()");
        closeProfileProxyMethod.invoke(bluetoothAdapter, headsetProfile, headset);
      }
    } catch (Exception e) {
      Log.d("BluetoothHeadset_4_2", "close(), exception()");
      e.printStackTrace();
    }
  }

  /**
   * Receives onServiceConnected(true) when a non-null proxy arrives and false when the proxy is
   * null. It receives onServiceDisconnected when the service goes away. All three are delivered on
   * the handler's thread.
   */
  public interface ServiceListener {
    void onServiceConnected(boolean connected);

    void onServiceDisconnected();
  }
}
