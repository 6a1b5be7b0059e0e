package app.inputplugin.ipc;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Interface that plugins call into the service through: registration, audio frames and volume.
 * Unlike the other methods, start() declares no RemoteException.
 */
public interface IInputPluginService extends IInterface {

    /**
     * To register a callback for an incoming remote connection.
     *
     * @param inputPlugTypeName A String containing input plugin type name
     * @param cb IInputPlugin callback interface object
     * @param pid Integer representation of connection PID
     */
    void registerCallback(String inputPlugTypeName, IInputPlugin cb, int pid)
            throws RemoteException;

    /**
     * To start the plugin callback function.
     */
    void start();

    /**
     * To feed audio data.
     */
    void feedAudio(byte[] audioFrameBytes) throws RemoteException;

    /**
     * To stop the plugin call back function.
     */
    void stop() throws RemoteException;

    /**
     * To set the volume.
     */
    void setVolume(float RMS) throws RemoteException;

    /**
     * To reset the plugin call back function.
     */
    void reset() throws RemoteException;
}
