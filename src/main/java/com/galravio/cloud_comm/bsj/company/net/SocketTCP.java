package com.galravio.cloud_comm.bsj.company.net;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * TCP link to the tracking center ("host:port"). The constructor connects on its own thread and
 * logs in with command 0x01 and the given body; the center answers "1" (logged in) or "0".
 * Every SocketResult callback arrives on the main looper: 0 connected and logged in, 1 connect
 * or login failed, 3 a whole frame arrived, 4 read error or disconnect. Nothing is delivered
 * after closeSocket().
 */
public class SocketTCP {
    /** Connect and login-reply time limit, ms. */
    private static final int CONNECT_TIMEOUT = 10000;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One writer thread runs the connect first and then every write in order. It is a daemon so it
     * never keeps the process alive.
     */
    private final ExecutorService writer = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "SocketTCP-write");
            t.setDaemon(true);
            return t;
        }
    });
    private final SocketResult socketResult;
    /**
     * A closed Socket cannot reconnect, so a new link needs a new SocketTCP.
     */
    private final Socket socket = new Socket();
    /**
     * Set on the caller's thread and read on the writer and main threads.
     */
    private volatile boolean closed;

    public SocketTCP(final String address, SocketResult socketResult, final String loginBody) {
        this.socketResult = socketResult;
        // connecting is the writer's first task, so packets sent later follow the login
        writer.execute(new Runnable() {
            @Override
            public void run() {
                connect(address, loginBody);
            }
        });
    }

    private void connect(String address, String loginBody) {
        InputStream in;
        try {
            int colon = address.lastIndexOf(':');
            // The split is at the last colon, and the port is trimmed. An address without a colon
            // throws and reports 1.
            socket.connect(new InetSocketAddress(address.substring(0, colon),
                    Integer.parseInt(address.substring(colon + 1).trim())), CONNECT_TIMEOUT);
            in = socket.getInputStream();
            socket.getOutputStream().write(new MakePackage().generalPackage(0x01, loginBody));
            // The timeout limits only the wait for the login reply. It is reset to 0 so the reader
            // can block for as long as needed.
            socket.setSoTimeout(CONNECT_TIMEOUT);
            byte[] reply = MakePackage.readFrame(in);
            socket.setSoTimeout(0);
            // Login succeeds only with a command 0x01 frame whose body is "1"; any other reply, or
            // the stream ending, reports 1.
            if (reply == null || (reply[6] & 0xff) != 0x01 || !"1".equals(new MakePackage().parseBytes(reply))) {
                socket.close();
                deliver(1, null);
                return;
            }
        } catch (Exception e) {
            // Any failure, including a bad port or a reply timeout, closes the socket and reports
            // 1, and no reader is started.
            try {
                socket.close();
            } catch (IOException ignored) {
                // not open
            }
            deliver(1, null);
            return;
        }
        // Posted before the reader starts, so 0 always reaches the main thread ahead of the first
        // frame.
        deliver(0, null);
        final InputStream input = in;
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                read(input);
            }
        }, "SocketTCP-read");
        reader.setDaemon(true);
        reader.start();
    }

    private void read(InputStream in) {
        try {
            byte[] frame;
            while ((frame = MakePackage.readFrame(in)) != null) {
                deliver(3, frame);
            }
        } catch (IOException e) {
            // falls through to the disconnect report
        }
        // Reached once per read loop, either on a clean end or on an error. A failed write also
        // reports 4, so 4 can arrive more than once.
        deliver(4, null);
    }

    private void deliver(final int key, final byte[] bys) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // closed is checked when the message runs, so callbacks already posted before
                // closeSocket() are dropped too.
                if (!closed) {
                    socketResult.content(key, bys);
                }
            }
        });
    }

    /** Writes a frame on the writer thread; false once the socket is closed. */
    public boolean sendPkg(final byte[] pkg) {
        // A packet sent before the login finishes is queued behind it. If the login failed, its
        // write fails and reports 4 after 1.
        if (closed) {
            return false;
        }
        writer.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    OutputStream out = socket.getOutputStream();
                    out.write(pkg);
                    out.flush();
                } catch (IOException e) {
                    deliver(4, null);
                }
            }
        });
        return true;
    }

    /** Closes the link; no callback follows. */
    public void closeSocket() {
        closed = true;
        // Queued writes still run after shutdown but fail on the closed socket; their 4 is
        // dropped.
        writer.shutdown();
        try {
            // Closing the socket ends the blocked read, and that 4 is dropped as well.
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
