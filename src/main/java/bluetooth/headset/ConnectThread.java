package bluetooth.headset;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import com.motorola.audiomonitor.utils.EulaManager;

import java.io.IOException;
import java.util.UUID;

/**
 * Makes one outgoing RFCOMM connection attempt to a device for a given UUID, and clears
 * manager.connectThread when it ends.
 */
public class ConnectThread extends Thread
{
  private static final String TAG = "AMonitor." + RfcommBase.class.getSimpleName();

  private RfcommBase manager;
  private final BluetoothSocket socket;
  private BluetoothAdapter adapter;
  private final BluetoothDevice device;
  private String securityMode;
  private final UUID uuid;
 
  public ConnectThread(RfcommBase manager, BluetoothDevice device, BluetoothAdapter adapter, boolean secure, UUID uuid) {
    this.device = device;
    this.manager = manager;
    this.uuid = uuid;
    this.adapter = adapter;
    // The label picks the socket factory below and also goes into the thread name.
    securityMode = (secure ? "Secure" : "Nonsecure");
    
    // Use a temporary object that is later assigned to socket
    // because socket is final.
    BluetoothSocket tmpSocket = null;
   
    // A null device or a failed create leaves socket null, and run() then reports connectionFailed
    // without trying to connect.
    if(device != null){
      try
      { // Get a BluetoothSocket to connect with the given BluetoothDevice.
        tmpSocket = secure ? device.createRfcommSocketToServiceRecord(this.uuid)
          : device.createInsecureRfcommSocketToServiceRecord(this.uuid);
      }
      catch (IOException e) {
        Log.e(TAG, "ConnectThread: couldn't create " + securityMode  + " socket for UUID: " +
            this.uuid.toString(), e);
      }
    }
    socket = tmpSocket;
  }
   
  @Override
  public void run() {
    setName("Connect_" + this.uuid.toString() + "_" + securityMode);
    boolean connected = false;
    
    if(socket != null){
      if(EulaManager.enabled)
        Log.d(TAG, "ConnectThread: run: attempt connect: " + getName() + " to " + device.getAddress());
      // Discovery is cancelled first because an ongoing discovery slows the connect.
      adapter.cancelDiscovery();
  
      try { // Connect the device through the socket.
        // This call blocks until it succeeds or throws an exception.
        socket.connect();
        connected = true;
      }
      catch (IOException connectException) {
        // Unable to connect, or timeout occurred.
        try 
        { // Close the socket.
          socket.close(); 
        }
        catch (IOException innerException) 
        { // couldn't close connection, just continue
          Log.e(TAG, "ConnectThread: run: couldn't close device socket: " +
              getName(), innerException);
        }
        
        // Connection attempt failed.  Update the manager.
        manager.connectionFailed();
      }
    }
    else{
      // couldn't create socket.  Update the manager.
      manager.connectionFailed();
    }
    
    // The reference is cleared under the manager's lock, the same lock other code uses to read it.
    synchronized (manager){
      // clear the connectThread.
      manager.connectThread = null;
    }
    
    // From here on the manager owns the socket.
    if(connected){
      // hand the socket to the manager.
      manager.connected(socket, device, securityMode);
    }
    
    if(EulaManager.enabled)
      Log.d(TAG, "ConnectThread: run: end connection attempt: " + getName());
  }
   
  /**
   * Closing from another thread makes a blocked connect() in run() throw, which ends the attempt.
   */
  public void cancel() {
    if(EulaManager.enabled)
      Log.d(TAG, "ConnectThread: cancel: end connection: " + getName());
    if(socket == null)
      return;
    try {
      socket.close();
    }
    catch (IOException e) {
      // couldn't close connection, just continue
      if(EulaManager.enabled)
        Log.w(TAG, "ConnectThread: run: couldn't close device socket: "+ getName(), e);
    }
  }
}
