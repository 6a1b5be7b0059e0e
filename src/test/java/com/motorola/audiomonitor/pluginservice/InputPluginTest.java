package com.motorola.audiomonitor.pluginservice;

import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import app.inputplugin.ipc.InputPluginStub;

import com.motorola.audiomonitor.Phone;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The input plugin service: an outside app binds it and registers as the monitor's trigger
 * and audio source; the monitor arms it, and on its trigger asks it to record; it feeds the words
 * said and ends the speech, gets the parse result back, and is armed again.
 */
@RunWith(RobolectricTestRunner.class)
public class InputPluginTest {

    private Phone phone;
    private IBinder service;
    private final Plugin plugin = new Plugin();

    /** The plugin app's callback binder; the service's calls arrive through transactions. */
    private static class Plugin extends InputPluginStub {
        final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

        @Override
        public void start() {
            calls.add("arm");
        }

        @Override
        public void stop() {
            calls.add("disarm");
        }

        @Override
        public void pause() {
            calls.add("record");
        }

        @Override
        public void reset() {
            calls.add("mute");
        }

        @Override
        public void setSource(String source) {
            calls.add(source);
        }
    }

    @Before
    public void setUp() throws IOException {
        phone = new Phone();
        phone.trainedPhrase("hello phone").alwaysOnVoice(true).boot().listening();
        phone.bindable(InputPluginService.class);
        phone.app.bindService(new Intent().setComponent(new ComponentName(phone.app, InputPluginService.class)),
                new ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName name, IBinder binder) {
                        service = binder;
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName name) {
                        service = null;
                    }
                }, Context.BIND_AUTO_CREATE);
        phone.waitUntil("bound", () -> service != null);
    }

    @After
    public void tearDown() {
        phone.shutdown();
    }

    /** A call of the plugin app's proxy: transaction code (after FIRST_CALL_TRANSACTION) and arguments. */
    private void call(int code, Object... args) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.motorola.audiomonitor.inputplugin.IInputPluginService");
            for (Object arg : args) {
                if (arg instanceof String) {
                    data.writeString((String) arg);
                } else if (arg instanceof IBinder) {
                    data.writeStrongBinder((IBinder) arg);
                } else if (arg instanceof Integer) {
                    data.writeInt((Integer) arg);
                } else if (arg instanceof Float) {
                    data.writeFloat((Float) arg);
                } else {
                    data.writeByteArray((byte[]) arg);
                }
            }
            service.transact(IBinder.FIRST_CALL_TRANSACTION + code, data, reply, 0);
            reply.readException();
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    /** The plugin's microphone: ms of audio, fed in 20 ms blocks as it comes. */
    private void feed(int ms) throws RemoteException {
        for (int at = 0; at < ms; at += 20) {
            call(3, new byte[640]);
            phone.idle(20);
        }
    }

    /** One session: the plugin fires its trigger, records the words said, ends the speech. */
    private List<String> session(String words) throws RemoteException {
        phone.waitUntil("armed", () -> plugin.calls.contains("arm"));
        plugin.calls.clear();
        phone.say(words);
        call(2);                      // stop(): the plugin's trigger fired
        phone.waitUntil("recording", () -> plugin.calls.contains("record"));
        feed(1500);
        call(4, 1500f);               // setVolume(): end of speech after 1500 ms
        phone.waitUntil("parsed and armed again", () -> plugin.calls.contains("arm"));
        return new ArrayList<String>(plugin.calls);
    }

    @Test
    public void aPluginTriggersFeedsTheWordsAndGetsTheParseBack() throws RemoteException {
        call(0, "SttTestPlugin", plugin, 0);    // registerCallback(): the monitor restarts on it
        List<String> help = session("what can i say");
        assertTrue(help.toString(), help.contains("parser:help"));
        // Words no command takes go to voice search.
        List<String> other = session("zebra piano");
        assertTrue(other.toString(), other.contains("parser:google"));
    }
}
