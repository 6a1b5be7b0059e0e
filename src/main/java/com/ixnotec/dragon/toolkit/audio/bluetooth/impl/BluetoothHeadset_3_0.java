/*
 * Wraps the platform headset profile entirely through reflection: the static initializer resolves
 * the BluetoothHeadset, BluetoothProfile and BluetoothAdapter methods and constants once at class
 * load. The constructor asks the adapter for a headset profile proxy, handing it a dynamic proxy
 * that implements the platform ServiceListener. That callback stores the received headset object
 * in headsetProxy and posts one of three runnables so that this class's own ServiceListener is
 * notified on the handler's thread. The remaining methods invoke the reflected methods on
 * headsetProxy, catch any exception and fall back to false, null or STATE_DISCONNECTED. close()
 * marks the object closed and releases the profile proxy, and a proxy that arrives after close()
 * is released by the callback itself.
 */
package com.ixnotec.dragon.toolkit.audio.bluetooth.impl;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;

/**
 * This is a Java class to interface with Honeycomb BluetoothHeadset
 */
public class BluetoothHeadset_3_0
{
    /**
     * Fully qualified platform names, resolved at runtime in the static initializer; some are
     * passed as strings to ReflectionFactory.
     */
    protected static final String PROFILE_CLASSNAME = "android.bluetooth.BluetoothProfile";
    protected static final String HEADSET_CLASSNAME = "android.bluetooth.BluetoothHeadset";
    protected static final String ADAPTER_CLASSNAME = "android.bluetooth.BluetoothAdapter";
    protected static final String DEVICE_CLASSNAME = "android.bluetooth.BluetoothDevice";
    protected static final String LISTENER_CLASSNAME = "android.bluetooth.BluetoothProfile$ServiceListener";

    /**
     * Filled once in the static initializer; connectHeadset, disconnectHeadset and
     * getConnectedDevice check some of them for null before invoking.
     */
    private static final Method connectionStateMethod; 
    private static final Method connectedDevicesMethod;
    private static final Method connectMethod;
    private static final Method disconnectMethod;
    private static final Method startVoiceRecognitionMethod;
    private static final Method stopVoiceRecognitionMethod;
    private static final Method getProfileProxyMethod;
    private static final Method closeProfileProxyMethod;
    
    /**
     * The platform listener interface that the constructor's dynamic proxy implements.
     */
    private static final Class serviceListenerClass;
    /**
     * Value of BluetoothProfile.HEADSET; the same value goes to getProfileProxy and to
     * closeProfileProxy, so the profile that is opened is the one that is closed.
     */
    private static final int headsetProfileType;
    
    /**
     * Copied from the platform fields at class load, so callers can build intent filters and read
     * broadcast extras without compile-time references.
     */
    public static final String ACTION_STATE_CHANGED; 
    public static final String ACTION_AUDIO_STATE_CHANGED;
    public static final String EXTRA_STATE;
    public static final String EXTRA_AUDIO_STATE;
    
    /**
     * getState returns one of the connection values, STATE_DISCONNECTED by default; the audio
     * values serve callers comparing broadcast extras.
     */
    public static final int STATE_DISCONNECTED;
    public static final int STATE_CONNECTING;
    public static final int STATE_CONNECTED;
    public static final int AUDIO_STATE_DISCONNECTED;
    public static final int AUDIO_STATE_CONNECTED;
    public static final int AUDIO_STATE_CONNECTING;
    
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Null until onServiceConnected delivers the headset object, and set back to null by
     * onServiceDisconnected.
     */
    Object headsetProxy;
    boolean closed;
	ServiceListener serviceListener;
	/**
	 * A Handler built with no arguments binds to the Looper of the thread running the constructor,
	 * so that thread needs a Looper and receives all listener notifications.
	 */
	Handler handler = new Handler();
	
    static
    {
	    // Used only while the class initializes; the resulting handles and values are kept in the
	    // static finals.
	    Reflection reflection = new Reflection();
	    
	    // These are the classes used in reflection
	    Class headsetClass = reflection.getClassForName(HEADSET_CLASSNAME);
	    Class serviceListenerCls = reflection.getClassForName(LISTENER_CLASSNAME);
	    Class profileClass = reflection.getClassForName(PROFILE_CLASSNAME);
	    
	    // These are the methods of BluetoothHeadset
        connectionStateMethod = reflection.getMethod(headsetClass, "getConnectionState", BluetoothDevice.class);
        connectedDevicesMethod = reflection.getMethod(headsetClass, "getConnectedDevices");
        connectMethod = reflection.getMethod(headsetClass, "connect", BluetoothDevice.class);        
        disconnectMethod = reflection.getMethod(headsetClass, "disconnect", BluetoothDevice.class);
        startVoiceRecognitionMethod = ReflectionFactory.getMethodFromStrings(HEADSET_CLASSNAME, "startVoiceRecognition", DEVICE_CLASSNAME);
        stopVoiceRecognitionMethod = ReflectionFactory.getMethodFromStrings(HEADSET_CLASSNAME, "stopVoiceRecognition", DEVICE_CLASSNAME);

        // These are the methods from BluetoothAdapter we use to get the BluetoothHeadset proxy
        getProfileProxyMethod = ReflectionFactory.getMethodFromStrings(ADAPTER_CLASSNAME, "getProfileProxy", "android.content.Context", LISTENER_CLASSNAME, "int");
        // The parameter list (int, BluetoothProfile) matches the call in close(), which passes
        // headsetProfileType and headsetProxy.
        closeProfileProxyMethod = ReflectionFactory.getMethod(ADAPTER_CLASSNAME, "closeProfileProxy", int.class, profileClass);

        // this is the ServiceListener.class
        serviceListenerClass = serviceListenerCls;
        
        // This is the headset profile type to use
        headsetProfileType = (Integer)reflection.getFieldValue(profileClass,"HEADSET");
        
        // These are the values from BluetoothHeadset fields
        ACTION_STATE_CHANGED = (String)reflection.getFieldValue(headsetClass, "ACTION_CONNECTION_STATE_CHANGED");
        ACTION_AUDIO_STATE_CHANGED = (String)reflection.getFieldValue(headsetClass,"ACTION_AUDIO_STATE_CHANGED");
        EXTRA_STATE = (String)reflection.getFieldValue(headsetClass,"EXTRA_STATE");
        EXTRA_AUDIO_STATE = (String)reflection.getFieldValue(headsetClass,"EXTRA_STATE"); //yes it's correct - they used EXTRA_STATE again
        
        // BluetoothProfile states
        STATE_DISCONNECTED = (Integer)reflection.getFieldValue(profileClass, "STATE_DISCONNECTED");
        // Connection states come from BluetoothProfile, while the audio states come from
        // BluetoothHeadset.
        STATE_CONNECTING = (Integer)reflection.getFieldValue(profileClass, "STATE_CONNECTING");
        STATE_CONNECTED = (Integer)reflection.getFieldValue(profileClass, "STATE_CONNECTED");
        AUDIO_STATE_DISCONNECTED = (Integer) reflection.getFieldValue(headsetClass, "STATE_AUDIO_DISCONNECTED");
        AUDIO_STATE_CONNECTED = (Integer) reflection.getFieldValue(headsetClass, "STATE_AUDIO_CONNECTED");
        AUDIO_STATE_CONNECTING = (Integer) reflection.getFieldValue(headsetClass, "STATE_AUDIO_CONNECTING");
    }
    
    /**
     * Build a new BluetoothHeadset_3_0 and request the headset profile proxy
     * @param context  The application context
     * @param listener  Notified on the handler's thread when the service connects or disconnects
     */
    public BluetoothHeadset_3_0(Context context, ServiceListener listener) {
        
    	bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    	serviceListener = listener;
    	
        // use reflection to build a dynamic proxy to call onServiceConnected and onServiceDisconnected
        Object serviceListenerProxy = Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {serviceListenerClass}, new InvocationHandler()
                {
                    // Dispatches by method name; any method other than the two service callbacks
                    // is ignored and returns null.
                    public Object invoke(Object proxy, Method method, Object[] args) { // called when our listener methods are called
                        Log.i("BluetoothHeadset_3_0", "onService_Callback: method.getName() is <" + method.getName() + ">");
                        if (method.getName().equals("onServiceConnected")) {
                            // In the platform onServiceConnected(int profile, BluetoothProfile
                            // proxy), args[1] is the headset object; the profile type in args[0]
                            // is not checked.
                            headsetProxy = args[1];
                            // If close() already ran, the late proxy is released at once;
                            // headsetProxy is set first, so close() reaches its closeProfileProxy
                            // branch, and the listener is still notified below.
                            if (closed) {
                                close();
                            }
                            Log.i("BluetoothHeadset_3_0", "onServiceConnected: mBluetoothHeadset<" + headsetProxy + ">");

                            if (headsetProxy != null) {
                            	// Posting instead of calling directly moves the notification from
                            	// the binder callback onto the handler's thread.
                            	handler.post(connectedRunnable);
	                        }
	                        else {
	                        	handler.post(notConnectedRunnable);
	                        }
                        }
                        else if (method.getName().equals("onServiceDisconnected")) {
                            // After this, getConnectedDevice returns null and getState returns
                            // STATE_DISCONNECTED until the service connects again.
                            headsetProxy = null;
                            Log.i("BluetoothHeadset_3_0", "onServiceDisconnected: mBluetoothHeadset<" + headsetProxy + ">");
                            handler.post(disconnectedRunnable);
                        }
                        return null;
                    }
                });
        
        try {
            // The boolean only says whether the request was accepted; the proxy itself arrives
            // later through the callback, and a refused request makes construction fail.
            if (!(Boolean)getProfileProxyMethod.invoke(bluetoothAdapter, context, serviceListenerProxy, headsetProfileType)) {
                throw new RuntimeException("Failed to get BT profile proxy");                
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException("IllegalAccessException calling sGetProfileProxy");
        } catch (InvocationTargetException e) {
            throw new RuntimeException("InvocationTargetException calling sGetProfileProxy");
        }
    }

    /**
     * Field initializers run before the constructor body, so these runnables exist before
     * getProfileProxy can trigger the callback that posts them.
     */
    Runnable connectedRunnable = new Runnable() {
		@Override
		public void run() {
			serviceListener.onServiceConnected(true);
		}    	
    };
    
    Runnable notConnectedRunnable = new Runnable() {
		@Override
		public void run() {
			serviceListener.onServiceConnected(false);
		}    	
    };

    Runnable disconnectedRunnable = new Runnable() {
		@Override
		public void run() {
			serviceListener.onServiceDisconnected();
		}    	
    };
    
    /**
     * Connects the headset
     * @param device  The device to connect
     */
    public boolean connectHeadset(BluetoothDevice device) {
        // Any failure during the reflective call is printed and yields false, as does a null
        // connectMethod.
        try {
            if (connectMethod != null) {
                return (Boolean)connectMethod.invoke(headsetProxy, device);
            }
        } 
        catch (Exception e) {
            e.printStackTrace();
        } 
        return false;
    }

    /**
     * Disconnect all headsets
     */
    public void disconnectHeadset() {
        // Reads the currently connected list and disconnects each entry; an exception on one
        // device ends the loop, leaving later devices connected.
        try {
            if (disconnectMethod != null && connectedDevicesMethod != null) {
                @SuppressWarnings("unchecked")
                List<BluetoothDevice> devices = (List<BluetoothDevice>)connectedDevicesMethod.invoke(headsetProxy);
                for (BluetoothDevice device : devices) {
                    disconnectMethod.invoke(headsetProxy, device);
                }
            }
        } 
        catch (Exception e) {
            e.printStackTrace();
        } 
    }
    
    /**
     * Disconnects a specific headset
     * @param device The device to disconnect
     */
    public void disconnectHeadset(BluetoothDevice device) {
        try {
            if (disconnectMethod != null) {
                disconnectMethod.invoke(headsetProxy, device);
            }
        } 
        catch (Exception e) {
            e.printStackTrace();
        } 
    }

    /**
     * Get the first connected device
     * @return device A device connected
     */
    public BluetoothDevice getConnectedDevice() {
        // Only the first entry of the platform list is returned; an empty list or null result
        // gives null.
        BluetoothDevice device = null;
        
        try {
            if (headsetProxy != null && connectedDevicesMethod != null) {
                @SuppressWarnings("unchecked")
                List<BluetoothDevice> devices = (List<BluetoothDevice>)connectedDevicesMethod.invoke(headsetProxy);
                
                if (devices != null && devices.size() > 0) {
                	device = devices.get(0);
                }
            }
        } 
        catch (Exception e) {
            e.printStackTrace();
        } 
        
        return device;
    }

    /**
     * Get the connection state 
     * @return state The connection state ENUM
     */
    public int getState() {
        // Example: with no proxy or no connected device the state stays STATE_DISCONNECTED and
        // getConnectionState is never called; otherwise the state of the first connected device is
        // returned.
        int state = STATE_DISCONNECTED;
        BluetoothDevice device = null;

        try {
        	device = getConnectedDevice();
        	
        	if(headsetProxy != null && device != null) {
        		state = (Integer)connectionStateMethod.invoke(headsetProxy, device);
            }
            
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        
        Log.i("BluetoothHeadset_3_0","getState: state = <" + state + ">, device = <" + device + ">, mBluetoothHeadset = <" + headsetProxy + ">");

        return state;
    }
    
    /**
     * Start voice recognition
     * @return true for success, else false
     */
    public boolean startVoiceRecognition() {
        boolean success = false;
        try {
            // The target is getConnectedDevice(), so with several headsets only the first is used;
            // any exception leaves success false.
            success = (Boolean)startVoiceRecognitionMethod.invoke(headsetProxy, getConnectedDevice());
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }
    
    /**
     * Stop voice recognition
     * @return true for success, else false
     */
    public boolean stopVoiceRecognition() {
        boolean success = false;
        try {
            // Mirrors startVoiceRecognition on the same first connected device.
            success = (Boolean)stopVoiceRecognitionMethod.invoke(headsetProxy, getConnectedDevice());
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }
    
    /**
     * Close the headset controller
     */
    public void close() {
        Log.d("BluetoothHeadset_3_0", "close()");
        // Set before releasing so that a proxy delivered after this call is released by the
        // service callback.
        closed = true;

        try {
            if(headsetProxy != null) {
                Log.d("BluetoothHeadset_3_0", "close(), calling closeProfileProxy()");
                // Releases the profile through the adapter with the same profile type used to open
                // it; exceptions are logged and swallowed.
                closeProfileProxyMethod.invoke(bluetoothAdapter, headsetProfileType, headsetProxy);
            }
        }
        catch (Exception e) {
        	Log.d("BluetoothHeadset_3_0", "close(), exception()");

        	e.printStackTrace();
        }
    }

    /**
     * Listener for receiving notifications when service status changes.
     *
     */
    public interface ServiceListener{
        
    	/**
         * Notification that the headset profile service was disconnected.
         */
        public void onServiceDisconnected();
        
        /**
         * Notification that the headset profile service connected.
         * @param connected false if no headset proxy was received
         */
        public void onServiceConnected(boolean connected);
        
    }
}
