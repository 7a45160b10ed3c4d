/*
 * Runs a single-client, line-based TCP text server on its own HandlerThread. startServer posts id
 * 100, which binds a ServerSocket (moving to higher ports when the port is taken), signals
 * replyHandler with id 124, then blocks in accept(). handleClient then sends a greeting and passes
 * the input to a separate reader thread, so the worker stays free to write the lines that
 * sendMessage posts as id 101. Each received line goes to replyHandler with an id chosen by
 * msgType. One shared instance lives until release() closes the sockets, stops the thread and
 * clears it.
 */
package com.galtenor.kxqp.server;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class ServerCharTcp {
    private final HandlerThread thread;
    private final Handler workHandler;
    private Handler replyHandler;
    /**
     * Starting port; each failed bind advances it, so after a later port binds the field holds the
     * port in use, e.g. 53000 taken and 53001 free leaves 53001.
     */
    public int port = 53000;
    /**
     * Volatile because release() reads it on the caller's thread while the worker assigns it.
     */
    private volatile ServerSocket serverSocket;
    private Socket clientSocket;
    private volatile boolean running = true;
    private boolean listening = true;
    /**
     * Picks the reply id for received lines; the initial -1 matches no case, so lines are dropped
     * until setMsgType is called with 0, 1 or 2.
     */
    private int msgType = -1;
    /**
     * Assigned by handleClient on the worker thread once a client connects; while it is null, id
     * 101 messages write nothing.
     */
    private BufferedWriter writer;

    private static ServerCharTcp instance;

    private ServerCharTcp(Handler replyHandler) {
        Log.d("ServerCharTcp", "serverCharTcp constructor");
        this.replyHandler = replyHandler;
        thread = new HandlerThread("ServerCharTcp");
        thread.start();
        // Both ids run in order on this one thread, so an id 101 posted while id 100 waits in
        // accept() is handled only after a client connects.
        workHandler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 100:
                        try {
                            if (serverSocket == null || serverSocket.isClosed()) {
                                // A new socket is made only when the old one is missing or closed;
                                // setReuseAddress has to come before bind to take effect.
                                serverSocket = new ServerSocket();
                                serverSocket.setReuseAddress(true);
                                try {
                                    serverSocket.bind(new InetSocketAddress(port));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Log.d("ServerCharTcp", "ServerCharTcp exception = " + e.getMessage() + " : " + port);
                                    // try the following ports until one can be bound
                                    while (++port < 65535) {
                                        try {
                                            serverSocket.bind(new InetSocketAddress(port));
                                            break;
                                        } catch (Exception es) {
                                            es.printStackTrace();
                                            Log.d("ServerCharTcp", "ServerCharTcp exception = " + es.getMessage() + " : " + port);
                                        }
                                    }
                                }
                            }
                            if (!running) {   // released while it bound: release() may not have seen the socket
                                serverSocket.close();
                                return;
                            }
                            // Signals replyHandler before blocking; removing first keeps at most
                            // one id 124 pending.
                            if (replyHandler != null) {
                                replyHandler.removeMessages(124);
                                replyHandler.sendEmptyMessage(124);
                            }

                            // Blocks until a client connects or release() closes the socket, which
                            // makes accept() throw.
                            clientSocket = serverSocket.accept();
                            handleClient(clientSocket);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 101:
                        // Each posted string goes out as one newline-terminated line, flushed at
                        // once.
                        if (writer != null) {
                            try {
                                writer.write(msg.obj + "\n");
                                writer.flush();
                                Log.d("ServerCharTcp", "bufferedWriter " + msg.obj);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                }
            }
        };
    }

    /**
     * The handler is used only when the instance is first created; later calls ignore it, so
     * setReplyHandler is the way to change the target.
     */
    public static ServerCharTcp getInstance(Handler handler) {
        if (instance == null) {
            synchronized (ServerCharTcp.class) {
                if (instance == null) {
                    instance = new ServerCharTcp(handler);
                }
            }
        }
        Log.d("ServerCharTcp", "getInstance");
        return instance;
    }

    /**
     * Reads on its own thread because readLine blocks. Each non-empty line goes to replyHandler
     * with arg1 = 1 and the text in obj; the loop ends at end of stream (null, after closing the
     * reader) or on an IOException.
     */
    private void readClientMessages(BufferedReader reader) {
        Log.d("ServerCharTcp", "handleClientMsg");
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (listening) {
                    try {
                        String msg = reader.readLine();
                        if (msg == null) {
                            reader.close();
                            break;
                        }
                        if (!TextUtils.isEmpty(msg)) {
                            Log.d("ServerCharTcp", "receive msg from client = " + msg);
                            if (replyHandler != null) {
                                // reply message id depends on the current message type
                                int replyMsg = -1;
                                // e.g. msgType 1 turns a received line into id 103; any value
                                // other than 0, 1 or 2 leaves -1 and the line is skipped.
                                switch (msgType) {
                                    case 0:
                                        replyMsg = 125;
                                        break;
                                    case 1:
                                        replyMsg = 103;
                                        break;
                                    case 2:
                                        replyMsg = 118;
                                        break;
                                }
                                if (replyMsg == -1) {
                                    continue;
                                }
                                Message message = replyHandler.obtainMessage(replyMsg);
                                message.arg1 = 1;
                                message.obj = msg;
                                replyHandler.sendMessage(message);
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.d("ServerCharTcp", "handleClientMsg exception = " + e.getMessage());
                        break;
                    }
                }
            }
        }).start();
    }

    /**
     * The greeting is written before the reader starts so the client gets it first; the writer
     * stays in the field for later id 101 messages.
     */
    private void handleClient(Socket socket) {
        Log.d("ServerCharTcp", "responseClientMsg");
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
            writer.write("connect server success" + '\n');
            writer.flush();
            readClientMessages(reader);
        } catch (IOException e) {
            e.printStackTrace();
            Log.d("ServerCharTcp", "responseClientMsg EXCEPTION " + e.getMessage());
        }
    }

    /**
     * Order matters: running is cleared first so a worker still binding closes its own socket;
     * queued messages are dropped and the looper told to quit; closing the client and server
     * sockets ends a blocked accept(); instance is cleared last so the next getInstance builds a
     * new server with a new thread.
     */
    public void release() {
        running = false;
        if (workHandler != null) {
            workHandler.removeCallbacksAndMessages(null);
        }
        if (thread != null) {
            if (Build.VERSION.SDK_INT >= 18) {
                thread.quitSafely();
            } else {
                thread.quit();
            }
        }
        if (serverSocket != null) {
            try {
                if (clientSocket != null) {
                    clientSocket.close();
                }
                serverSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            thread.join(1000);   // a socket closed while the worker waits in accept() keeps its port until the worker has left it
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (replyHandler != null) {
            replyHandler.removeMessages(124);
        }
        instance = null;
    }

    public void setMsgType(int type) {
        msgType = type;
    }

    /**
     * Replaces any queued, unsent line: two calls while the worker waits in accept() leave only
     * the second one to be written.
     */
    public void sendMessage(String msg) {
        Log.d("ServerCharTcp", "sendMessage " + msg);
        workHandler.removeMessages(101);
        Message message = workHandler.obtainMessage(101);
        message.obj = msg;
        workHandler.sendMessage(message);
    }

    /**
     * Removing first queues at most one start request. After a client has been handled the server
     * socket is still open, so another call skips binding and goes straight to accept().
     */
    public void startServer() {
        Log.d("ServerCharTcp", "initServerTcp");
        if (workHandler != null) {
            workHandler.removeMessages(100);
            workHandler.sendEmptyMessage(100);
        }
    }

    public void setReplyHandler(Handler handler) {
        replyHandler = handler;
    }
}
