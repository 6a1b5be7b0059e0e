package app.inputplugin.ipc;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Callback interface that a plugin exposes. InputPluginStub numbers its transactions in the same
 * order these methods are declared: start, stop, pause, reset, setSource.
 */
public interface IInputPlugin extends IInterface {

    /**
     * Sends the start command.
     */
    void start() throws RemoteException;

    /**
     * Sends the stop command.
     */
    void stop() throws RemoteException;

    /**
     * Sends the pause command.
     */
    void pause() throws RemoteException;

    /**
     * Sends the reset command.
     */
    void reset() throws RemoteException;

    /**
     * Sets the source type.
     *
     * @param source source type under which the audio is received
     */

    void setSource(String source) throws RemoteException;
}
