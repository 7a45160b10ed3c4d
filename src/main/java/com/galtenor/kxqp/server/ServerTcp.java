/*
 * Receives one file per request over TCP on its own HandlerThread and reports progress and outcome
 * to replyHandler. startReceive posts id 101, which binds a ServerSocket (moving to higher ports
 * when the port is taken), signals id 121 when msgType is 0, blocks in accept(), then calls
 * receiveFile with the current msgType. receiveFile reads a name and length header, writes the
 * bytes that follow into the data folder from VersionManager, and reports progress, success or
 * failure with ids that depend on the type (0 or 1). release() closes the sockets, stops the
 * thread and clears the shared instance.
 */
package com.galtenor.kxqp.server;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.galtenor.kxqp.VersionManager;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class ServerTcp {
    private final HandlerThread thread;
    private final Handler workHandler;
    private Handler replyHandler;
    /**
     * Starting port; each failed bind advances it, so after a later port binds the field holds the
     * port in use, e.g. 52000 taken and 52001 free leaves 52001.
     */
    public int port = 52000;
    /**
     * Volatile because release() reads it on the caller's thread while the worker assigns it.
     */
    private volatile ServerSocket serverSocket;
    private Socket clientSocket;
    /**
     * Streams of the transfer under way; receiveFile closes both in its finally block.
     */
    private FileOutputStream fileOutput;
    private DataInputStream inputStream;
    private volatile boolean running = true;
    /**
     * Chooses the reply ids: 0 and 1 each have their own set, and other values send no progress or
     * result.
     */
    private int msgType = 0;
    /**
     * Last reported percentage; kept as a field so the completion check can read it, and reset to
     * 0 afterwards for the next file.
     */
    private long progress;

    private static ServerTcp instance;

    private ServerTcp(Handler replyHandler) {
        this.replyHandler = replyHandler;
        thread = new HandlerThread("ServerTcp");
        thread.start();
        workHandler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 101:
                        // Records whether accept() returned, so the catch below can tell a failure
                        // while listening from one after connecting.
                        boolean connect = false;
                        try {
                            if (serverSocket == null || serverSocket.isClosed()) {
                                serverSocket = new ServerSocket();
                                // setReuseAddress has to come before bind to take effect.
                                serverSocket.setReuseAddress(true);
                                try {
                                    serverSocket.bind(new InetSocketAddress(port));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Log.d("ServerTcp", "serverTcp exception = " + e.getMessage() + " : " + port);
                                    // try the following ports until one can be bound
                                    while (++port < 65535) {
                                        try {
                                            serverSocket.bind(new InetSocketAddress(port));
                                            break;
                                        } catch (Exception es) {
                                            es.printStackTrace();
                                            Log.d("ServerTcp", "serverTcp exception = " + es.getMessage() + " : " + port);
                                        }
                                    }
                                }
                            }
                            if (!running) {   // released while it bound: release() may not have seen the socket
                                serverSocket.close();
                                return;
                            }
                            // Only type 0 gets the id 121 signal; removing first keeps at most one
                            // pending.
                            if (replyHandler != null && msgType == 0) {
                                replyHandler.removeMessages(121);
                                replyHandler.sendEmptyMessage(121);
                            }

                            // Blocks until a client connects or release() closes the socket, which
                            // makes accept() throw.
                            clientSocket = serverSocket.accept();
                            connect = true;
                            receiveFile(msgType);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // For type 0 a failure before any client connected, such as the socket
                            // closed by release(), is silent, while a later one sends 108; type 1
                            // sends 106 in both cases.
                            if (replyHandler != null) {
                                if (msgType == 0) {
                                    if (!connect) {
                                        return;
                                    }
                                    replyHandler.removeMessages(108);
                                    replyHandler.sendEmptyMessage(108);
                                } else if (msgType == 1) {
                                    replyHandler.removeMessages(106);
                                    replyHandler.sendEmptyMessage(106);
                                }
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
    public static ServerTcp getInstance(Handler handler) {
        if (instance == null) {
            synchronized (ServerTcp.class) {
                if (instance == null) {
                    instance = new ServerTcp(handler);
                }
            }
        }
        return instance;
    }

    /**
     * Order matters: running is cleared first so a worker still binding closes its own socket;
     * queued messages are dropped and the looper told to quit; closing the sockets ends a blocked
     * accept() or read; instance is cleared last so the next getInstance builds a new server with
     * a new thread.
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
        if (replyHandler != null && msgType == 0) {
            replyHandler.removeMessages(121);
        }
        instance = null;
    }

    public void setMsgType(int type) {
        msgType = type;
    }

    /**
     * Each call serves one connection and one file; the server socket stays open afterwards, so a
     * later call goes straight to accept().
     */
    public void startReceive() {
        Log.d("ServerTcp", "startReceiveFile");
        if (workHandler != null) {
            workHandler.removeMessages(101);
            workHandler.sendEmptyMessage(101);
        }
    }

    /**
     * Expects the sender to write the header with DataOutputStream.writeUTF and writeLong, then
     * the raw bytes, and to close the connection after the last byte, because reading stops only
     * at end of stream.
     */
    public void receiveFile(int type) {
        Log.d("ServerTcp", "receiveFile " + type);
        try {
            inputStream = new DataInputStream(clientSocket.getInputStream());
            String fileName = inputStream.readUTF();
            long fileLength = inputStream.readLong();

            Log.d("ServerTcp", "fileName = " + fileName + ", fileLength = " + fileLength);
            // only the name is taken: the file lands in this side's own data folder
            File file = new File(VersionManager.getInstance().getDataPath(), new File(fileName).getName());
            // An existing file of that name is deleted and recreated empty by FileOutputStream;
            // otherwise missing parent folders are created first.
            if (file.exists()) {
                file.delete();
            } else {
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
            }
            fileOutput = new FileOutputStream(file);
            // read() can return fewer bytes than the 8 KiB buffer holds, so len, not the buffer
            // size, is counted and written.
            byte[] bytes = new byte[1024 * 8];
            long transLen = 0;
            long oldProgress = 0;

            int len;
            while ((len = inputStream.read(bytes)) != -1) {
                transLen += len;
                if (replyHandler != null) {
                    // Integer percentage, e.g. 3000 of 12000 bytes gives 25; a message goes out
                    // only when the value rises, and removing first keeps only the newest update
                    // pending.
                    progress = transLen * 100 / fileLength;
                    if (progress > oldProgress) {
                        oldProgress = progress;
                        Log.d("ServerTcp", "progress = " + progress + ", transLen = " + transLen + ", fileLength = " + fileLength);
                        Message message = null;
                        if (type == 0) {
                            replyHandler.removeMessages(113);
                            message = replyHandler.obtainMessage(113);
                            message.obj = progress;
                            replyHandler.sendMessage(message);
                        } else if (type == 1) {
                            replyHandler.removeMessages(111);
                            message = replyHandler.obtainMessage(111);
                            message.obj = progress;
                            replyHandler.sendMessage(message);
                        }
                    }
                }
                // report a failure if the next write does not finish within 5 seconds
                if (replyHandler != null) {
                    if (type == 0) {
                        replyHandler.removeMessages(108);
                        replyHandler.sendEmptyMessageDelayed(108, 5000);
                    } else if (type == 1) {
                        replyHandler.removeMessages(106);
                        replyHandler.sendEmptyMessageDelayed(106, 5000);
                    }
                }
                fileOutput.write(bytes, 0, len);
                fileOutput.flush();
                // The write returned, so the pending delayed failure is cancelled.
                if (replyHandler != null) {
                    if (type == 0) {
                        replyHandler.removeMessages(108);
                    } else if (type == 1) {
                        replyHandler.removeMessages(106);
                    }
                }
            }
            Log.d("ServerTcp", "----receive file <" + fileName + ">success-------");
            if (replyHandler != null) {
                // Success needs the last percentage to be 100, which happens once transLen reaches
                // fileLength; a stream that ends early, e.g. at 99, reports failure instead. A
                // zero length with no body also counts as success.
                if (progress == 100 || fileLength == 0) {
                    if (type == 0) {
                        replyHandler.removeMessages(107);
                        replyHandler.sendEmptyMessage(107);
                    } else if (type == 1) {
                        replyHandler.removeMessages(105);
                        replyHandler.sendEmptyMessage(105);
                    }
                } else {
                    if (type == 0) {
                        replyHandler.removeMessages(108);
                        replyHandler.sendEmptyMessage(108);
                    } else if (type == 1) {
                        replyHandler.removeMessages(106);
                        replyHandler.sendEmptyMessage(106);
                    }
                }
                // Reset so the next file starts from 0; this runs only when replyHandler is set.
                progress = 0;
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any error in the header, the file or the stream sends the failure id for the type.
            if (replyHandler != null) {
                if (type == 0) {
                    replyHandler.removeMessages(108);
                    replyHandler.sendEmptyMessage(108);
                } else if (type == 1) {
                    replyHandler.removeMessages(106);
                    replyHandler.sendEmptyMessage(106);
                }
            }
        } finally {
            try {
                // Closing the stream taken from the socket also closes the client socket, so each
                // transfer ends its connection here.
                if (inputStream != null) {
                    inputStream.close();
                }
                if (fileOutput != null) {
                    fileOutput.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setReplyHandler(Handler handler) {
        replyHandler = handler;
    }
}
