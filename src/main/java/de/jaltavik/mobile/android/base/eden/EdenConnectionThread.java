/*
 * Keeps one reconnecting socket connection to the chat server on a background thread named
 * Connection. Each pass of the run loop opens the socket, hands its output to the keep-alive
 * PacketSender, takes a partial wake lock and blocks in RequestReader.readRequests; an exception
 * ends the pass, cleans up and, after a five-second pause, tries again. The volatile status is
 * shared between that thread and outside callers: close, disconnect and restart change it, and the
 * loop reads it to decide whether to retry. A loop stops once the thread field no longer points at
 * it, which is how restart replaces it.
 */
package de.jaltavik.mobile.android.base.eden;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

import de.jaltavik.mobile.android.base.application.DataManager;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;

public class EdenConnectionThread implements Runnable
{
    private static final String TAG = EdenConnectionThread.class.getName();


    /**
     * Within a pass the status goes CONNECTING then CONNECTED; CLOSED makes the catch block stop
     * the loop and is the only state in which restart starts a new thread.
     */
    private final int STATUS_IDLE          = 0;
    private final int STATUS_CONNECTING    = 1;
    private final int STATUS_CONNECTED     = 2;
    private final int STATUS_LOGGED_ON     = 3;
    private final int STATUS_CLOSED        = 4;
    public volatile int status             = STATUS_IDLE;  // is being set from multiple threads, therefore volatile
    private Socket socket;

    public volatile boolean running        = false;
    /**
     * Counts every pass since the last restart, including ones that connected; only restart resets
     * it.
     */
    int attempts                                                          = 0;


    private RequestReader reader;
    private DataInputStream input;
    private DataOutputStream output;
    private final int NOTIFICATION_ID = 5556;

    /**
     * Set by close(true); while it is true, isLogonRequired returns false, and the next connected
     * pass clears it and sends a polling request.
     */
    private boolean onParkConnection;



    public volatile boolean connectRecognized;
    public final PacketSender heartbeat = new PacketSender();

    /**
     * Example: a four-character name with a password, status CONNECTED, connectRecognized true,
     * not parked; status is neither LOGGED_ON nor CONNECTING, so a logon is required. With status
     * CONNECTING and the same credentials, force is true and the result is just
     * !connectRecognized. A parked connection never requires a logon, and a name of 15 or more
     * characters never counts as autoLogon.
     */
    public final boolean isLogonRequired()
    {
        final String name = DataManager.getInstance().loginName;
        final String password = DataManager.getInstance().loginPassword;
        final boolean autoLogon = name!=null   && password!=null  &&  name.length()>0   &&   name.length()<15;
        final boolean force = status==STATUS_CONNECTING && autoLogon;
        final boolean forceLogon = ((status!=STATUS_LOGGED_ON && !force) || !connectRecognized) && !onParkConnection;
        new StringBuilder().append("forceLogon: ").append(forceLogon).append(", connectRecognized: ").append(connectRecognized).append(", status: ").append(status).append(", name:").append(name).append(", password: ").append(password).append(", onParkConnection: ").append(onParkConnection).toString();
        return forceLogon;
    }


    private volatile Thread thread;
    /**
     * Field initialisers run first, so running is still false when this thread enters run: it
     * skips the loop and sets CLOSED, the state restart needs before it starts a connecting
     * thread. Until then status is IDLE and restart only reports offline.
     */
    public EdenConnectionThread()
    {
        thread = new Thread(this,"Connection");
        thread.start();
    }

    private PowerManager.WakeLock wakeLock;
    private WifiManager.WifiLock wifiLock;

    /**
     * Acts like close(false) but leaves onParkConnection unchanged. Closing the socket makes a
     * read blocked in the run loop throw, so the loop cleans up, sees CLOSED and stops.
     */
    public final void disconnect()
    {
        try
        {
            status = STATUS_CLOSED;
            heartbeat.shutdown();
            if(socket!=null)
            {
                try
                {
                    socket.close();
                }
                catch(Exception e)
                {
                    new StringBuilder().append("close: ").append(e.toString()).toString();
                }
            }
            if(reader!=null)
            {
                reader.close();
            }
        }
        catch(Exception e)
        {
            new StringBuilder().append("close: ").append(e.toString()).toString();
        }
    }

    /**
     * Passing true parks the connection: isDisconnected stays false and enterPark can reopen it.
     */
    public void close(boolean park)
    {
        try
        {
            onParkConnection = park;
            status = STATUS_CLOSED;
            heartbeat.shutdown();
            if(socket!=null)
            {
                try
                {
                    socket.close();
                }
                catch(Exception e)
                {
                    new StringBuilder().append("close: ").append(e.toString()).toString();
                }
            }
            if(reader!=null)
            {
                reader.close();
            }
        }
        catch(Exception e)
        {
            new StringBuilder().append("close: ").append(e.toString()).toString();
        }
    }


    /**
     * Replacing the thread field makes any older loop leave at its next check or from its catch
     * block without touching status.
     */
    public final void restart()
    {
        if (status == STATUS_CLOSED)
        {
            attempts = 0;
            running = true;
            // Set before the thread runs, so a second restart (the next keystroke) starts no second thread.
            status = STATUS_CONNECTING;
            thread = new Thread(this, "Connection");
            thread.start();
        }
        else if (status==STATUS_LOGGED_ON)
        {
            DataManager.getInstance().chatStateManager.notifyOnlineChanged(true);
        }
        else
        {
            new StringBuilder().append("resart failed ").append(status).toString();
            DataManager.getInstance().chatStateManager.notifyOnlineChanged(false);
        }
    }

    /**
     * Closed and not parked: the session is gone.
     */
    public final boolean isDisconnected()
    {
        return status==STATUS_CLOSED && !onParkConnection;
    }

    /**
     * Back from the background: a parked connection is opened again.
     */
    public final void enterPark()
    {
        // close(true) sets CLOSED at once, so restart starts a new thread here, and the old loop,
        // no longer current, leaves through its catch.
        if (onParkConnection)
        {
            restart();
        }
    }


    @Override
    public void run()
    {
        while (running && thread==Thread.currentThread())
        {
            // Each pass starts clean: the old reader is dropped and the keep-alive sender stopped
            // until the new stream is in place.
            reader = null;
            heartbeat.shutdown();

            try
            {
                status = STATUS_CONNECTING;
                DataManager.getInstance().loggedIn = false;
            	
                new StringBuilder().append("run loop: connecting to chatserver.example:6152 ").append(attempts).append(" ...").toString();        
                attempts++;
                
                
                // Blocks until connected; an unreachable host throws straight into the catch with
                // status still CONNECTING, which marks the app offline.
                socket      = new Socket("chatserver.example", 6152);
                input       = new DataInputStream(socket.getInputStream());
                output      = new DataOutputStream(socket.getOutputStream());
                status = STATUS_CONNECTED;

                DataManager.getInstance().profileLanguage = socket.getLocalAddress().toString();

                // hand the new stream to the keep-alive sender and start its thread once
                final PacketSender sender = heartbeat;
                final DataOutputStream previousOutput = sender.output;
                if(previousOutput!=null)
                {
                    // Swapping under the old stream's monitor makes the change wait for any block
                    // synchronized on that stream to finish.
                    synchronized(previousOutput)
                    {
                        sender.output = output;
                    }
                }
                else
                {
                    sender.output = output;
                }
                sender.running = true;
                // The keep-alive thread is created once; later passes only set running again.
                if(sender.thread==null)
                {
                    sender.thread = new Thread(sender, "keepAlive");
                    sender.thread.start();
                }

                reader = new RequestReader(input);
                connectRecognized = false;
                
                try
                {
                	final Context context = DataManager.getInstance().getContext();
                    final PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                    // A wake lock from an earlier pass is released before a new one is taken;
                    // acquire() has no timeout, so the lock stays held until the catch block
                    // releases it.
                    if(wakeLock!=null && wakeLock.isHeld())
                    {
                        wakeLock.release();
                    }
                    wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyWakelockTag");
                    wakeLock.acquire();
                }
                catch(Exception ed)
                {
                	ed.printStackTrace();
                }                
                
                if(onParkConnection)
                {
                    onParkConnection = false;
                    final PacketSender parked = heartbeat;
                    // onBackground runs on the thread of the sender's handler, not on this
                    // connection thread.
                    parked.handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            parked.onBackground();
                        }
                    });
                    heartbeat.sendPolling(10, -1,0,0,0,0);
                }
                // Blocks reading server requests; if it returns without throwing, the next pass
                // begins at once, with no five-second pause.
                reader.readRequests();
            }
            catch(Exception e)
            {
                // restart has started a newer loop, so this one leaves without cleanup and without
                // setting status.
                if(thread!=Thread.currentThread())
                {
                    break;
                }

                final String message = e.getMessage();
                if(message==null || !message.contains("Error in handling request"))
                {
                    new StringBuilder().append("run loop: ").append(e.toString()).toString();
                }

                try
                {
                    if(wakeLock!=null)
                    {
                        wakeLock.release();
                        wakeLock = null;
                    }
                    DataManager.getInstance().loggedIn = false;
                    if(wifiLock!=null && wifiLock.isHeld())
                    {
                        wifiLock.release();
                        wifiLock = null;
                    }
                    // Only a pass that failed before connecting reports offline and falls back to
                    // IDLE; a pass that had connected keeps CONNECTED until the next pass sets
                    // CONNECTING.
                    if(status==STATUS_CONNECTING)
                    {
                        DataManager.getInstance().chatStateManager.notifyOnlineChanged(false);
                        status = STATUS_IDLE;
                    }

                    if(reader!=null)
                        reader.close();
                    if(heartbeat != null)
                        heartbeat.shutdown();
                    if(input!=null)
                    {
                        input.close();
                        input = null;
                    }
                    if(output!=null)
                    {
                        output.close();
                        output = null;
                    }
                    if(socket!=null)
                    {
                        try
                        {
                            socket.close();
                        }
                        catch(Exception ex){}
                    }
                    // At 5 seconds per wait, 720 attempts make about an hour of retries plus the
                    // time each connect takes. CLOSED from close or disconnect stops the loop at
                    // once, or after the wait if it arrives during it.
                    if(attempts>720 || status==STATUS_CLOSED)
                    {
                        running = false;
                    }
                    else
                    {
                        Thread.sleep(5000);   // 5 seconds
                        if(status==STATUS_CLOSED)
                        {
                            running = false;
                        }
                    }
                }
                catch(Exception ie)
                {
                }
            }
        }
        // Only the current loop writes the final CLOSED, so a superseded thread cannot overwrite
        // its replacement's status.
        if(thread==Thread.currentThread())
        {
            status = STATUS_CLOSED;
        }
    }
}
