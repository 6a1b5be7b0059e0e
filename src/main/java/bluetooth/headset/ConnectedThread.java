package bluetooth.headset;

import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.util.Log;

import com.motorola.audiomonitor.bluetooth.utils.BluetoothConstants;
import com.motorola.audiomonitor.bluetooth.utils.HeadsetProtocolHandler;
import com.motorola.audiomonitor.utils.EulaManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Owns an open RFCOMM socket. It reads on its own thread and forwards each read to the handler;
 * writes run on the caller's thread.
 */
public class ConnectedThread extends Thread
implements BluetoothConstants
{
  private static final String TAG = "AMonitor." + RfcommBase.class.getSimpleName();

  private RfcommBase manager;
  private final BluetoothSocket socket;
  private final String deviceName;
  private Handler handler;
  private final InputStream inputStream;
  private final OutputStream outputStream;
  private UUID uuid;
  private boolean firstRead = true;

  private boolean disconnecting = false;

  public ConnectedThread(RfcommBase manager, BluetoothSocket socket, String securityMode,
      UUID uuid, Handler handler)
  {
    this.manager = manager;
    this.socket = socket;
    // The security mode label is stored as deviceName and is used only in the thread name.
    this.deviceName = securityMode;
    this.uuid = uuid;
    this.handler = handler;

    // Use temporary objects because the streams are final.
    InputStream tmpIn = null;
    OutputStream tmpOut = null;

    try 
    {
      tmpIn = socket.getInputStream();
      tmpOut = socket.getOutputStream();
    }
    catch (IOException e) {
      Log.e(TAG, "ConnectedThread: couldn't create I/O streams for socket for UUID: " +
          this.uuid.toString(), e);
    }

    // Either stream may be null after a failure. In that case run() reports connectionFailed and
    // write() does nothing.
    inputStream = tmpIn;
    outputStream = tmpOut;
  }

  @Override
  public void run()
  {
    setName("Connected_" + uuid.toString() + "_" + deviceName);

    if(inputStream != null && outputStream != null){
      if(EulaManager.enabled)
        Log.d(TAG, "ConnectedThread: run: " + getName());

      // One buffer of maxPacketSize bytes is reused for every read, so a single read never returns
      // more than that.
      byte[] buffer = new byte[HeadsetProtocolHandler.maxPacketSize];  // buffer store for the stream
      int bytes; // bytes returned from read()
      // Keep listening to the InputStream until an exception occurs.
      while (true) {
        try {
          // Read from the InputStream.
          bytes = inputStream.read(buffer);
          if(handler != null){
            // arg1 is the byte count and arg2 is 1 only for the first read. Each message carries
            // its own copy of the buffer.
            handler.obtainMessage(2, bytes, firstRead ? 1 : 0, buffer.clone()).sendToTarget();
          }
          if(EulaManager.enabled)
            com.motorola.audiomonitor.bluetooth.utils.BluetoothUtils.logBytes(TAG, buffer, bytes, false);
          firstRead = false;
        }
        catch (IOException e) {
          // disconnecting only changes the log line. Both cases end the loop and report
          // connectionLost.
          if(EulaManager.enabled){
            if(disconnecting){
              Log.d(TAG, "ConnectedThread: " + getName() + " disconnected.");
            }
            else{
              Log.d(TAG, "ConnectedThread: " + getName() + " connection lost.");
            }
          }

          // the connection was severed.  Notify the manager.
          manager.connectionLost();
          break;

        }
      }
    }
    else{
      // couldn't create I/O streams.  Notify the manager.
      if(EulaManager.enabled)
        Log.d(TAG, "ConnectedThread: run: couldn't set up I/O streams: " + getName());
      manager.connectionFailed();
    }

    // Cleared under the manager's lock, the same way ConnectThread clears its own reference.
    synchronized (manager){
      // clear the connectedThread.
      manager.connectedThread = null;
    }

    if(EulaManager.enabled)
      Log.d(TAG, "ConnectedThread: run: end connection: " + getName());
  }

  // Sends data to the remote device.
  public void write(byte[] bytes) {
    // Null data or a null stream is skipped without notice. Failures are logged and never thrown
    // to the caller.
    if(outputStream != null && bytes != null){
      try 
      {
        outputStream.write(bytes);

        if(EulaManager.enabled)
          com.motorola.audiomonitor.bluetooth.utils.BluetoothUtils.logBytes(TAG, bytes, bytes.length, false);
        if(handler != null){
          // Message 3 carries the written array and its length.
          handler.obtainMessage(3, bytes.length, 0, bytes).sendToTarget();
        }
      }
      catch (IOException e) {
        Log.e(TAG, "ConnectedThread:" + getName() + " write failure.", e);
      } catch(Exception e){
        Log.e(TAG, "ConnectedThread:" + getName() + " write failure.", e);
      }
    }
  }

  // Shuts down the connection.
  public void cancel() {
    if(EulaManager.enabled)
      Log.d(TAG, "ConnectedThread: cancel: end connection: " + getName());
    // Set before closing, so the read failure that follows is logged as a disconnect rather than a
    // lost connection.
    disconnecting = true;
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
