package com.galtenor.kxqp.server;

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
import java.net.Socket;

/**
 * The old device's side of the line channel that {@link ServerCharTcp} serves: newline-ended
 * text both ways. Every line from the server is posted as 125 with arg1 = 0 (mode 0).
 */
public class ClientCharTcp {
    private static ClientCharTcp instance;

    private final String ip;
    private final int port;
    private final HandlerThread thread;
    private final Handler workHandler;
    private Handler replyHandler;
    private int msgType = 0;
    private Socket socket;
    private BufferedWriter writer;

    private ClientCharTcp(String ip, int port, Handler handler) {
        this.ip = ip;
        this.port = port;
        this.replyHandler = handler;
        thread = new HandlerThread("ClientCharTcp");
        thread.start();
        workHandler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 100:
                        try {
                            socket = new Socket();
                            socket.connect(new InetSocketAddress(ClientCharTcp.this.ip, ClientCharTcp.this.port), 5000);
                            writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
                            readServerMessages(new BufferedReader(new InputStreamReader(socket.getInputStream())));
                        } catch (IOException e) {
                            Log.d("ClientCharTcp", "connect failed " + e);
                        }
                        break;
                    case 101:
                        if (writer != null) {
                            try {
                                writer.write(msg.obj + "\n");
                                writer.flush();
                            } catch (IOException e) {
                                Log.d("ClientCharTcp", "send failed " + e);
                            }
                        }
                        break;
                }
            }
        };
    }

    public static synchronized ClientCharTcp getInstance(String ip, int port, Handler handler) {
        if (instance == null || !instance.ip.equals(ip) || instance.port != port) {
            if (instance != null) {
                instance.close();
            }
            instance = new ClientCharTcp(ip, port, handler);
        }
        instance.replyHandler = handler;
        return instance;
    }

    private void readServerMessages(final BufferedReader reader) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        Handler handler = replyHandler;
                        if (!TextUtils.isEmpty(line) && handler != null && msgType == 0) {
                            Message message = handler.obtainMessage(125);
                            message.arg1 = 0;
                            message.obj = line;
                            handler.sendMessage(message);
                        }
                    }
                } catch (IOException e) {
                    Log.d("ClientCharTcp", "read ended " + e);
                }
            }
        }, "ClientCharTcpReader").start();
    }

    public void connect() {
        workHandler.sendEmptyMessage(100);
    }

    /** Queued after the connection, in the order given. */
    public void send(String msg) {
        workHandler.sendMessage(workHandler.obtainMessage(101, msg));
    }

    public void setMode(int mode) {
        msgType = mode;
    }

    public void setHandler(Handler handler) {
        replyHandler = handler;
    }

    /** Sends what is queued, then closes the connection. */
    public void close() {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (socket != null) {
                        socket.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                thread.quit();
            }
        });
        synchronized (ClientCharTcp.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }
}
