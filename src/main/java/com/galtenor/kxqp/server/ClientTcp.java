package com.galtenor.kxqp.server;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.util.ThreadUtil;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * The old device's side of the file channel: sends the zipped move data to {@link ServerTcp} as
 * writeUTF(path), writeLong(length), the bytes. Posts 112 (progress, obj Long percent),
 * 109 (the peer has taken the whole file) and 110 (failed).
 */
public class ClientTcp {
    private static ClientTcp instance;

    private final String ip;
    private final int port;
    private Handler replyHandler;
    private Socket socket;
    private volatile boolean closed;

    private ClientTcp(String ip, int port, Handler handler) {
        this.ip = ip;
        this.port = port;
        this.replyHandler = handler;
    }

    public static synchronized ClientTcp getInstance(String ip, int port, Handler handler) {
        if (instance == null || !instance.ip.equals(ip) || instance.port != port) {
            instance = new ClientTcp(ip, port, handler);
        }
        instance.replyHandler = handler;
        return instance;
    }

    /** Connects and sends the move zip on a background thread. */
    public void connect() {
        closed = false;
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                sendFile(VersionManager.getInstance().getDataPath() + "movedata.zip");
            }
        });
    }

    private void sendFile(String path) {
        File file = new File(path);
        try (FileInputStream in = new FileInputStream(file); Socket s = new Socket()) {
            socket = s;
            s.connect(new InetSocketAddress(ip, port), 5000);
            s.setSoTimeout(30000);
            long length = file.length();
            DataOutputStream out = new DataOutputStream(s.getOutputStream());
            // the receiver takes only the name and writes the file into its own data dir
            out.writeUTF(path);
            out.writeLong(length);
            byte[] bytes = new byte[1024 * 8];
            long sent = 0;
            long oldProgress = 0;
            int len;
            while ((len = in.read(bytes)) != -1) {
                out.write(bytes, 0, len);
                sent += len;
                long progress = length == 0 ? 100 : sent * 100 / length;
                if (progress > oldProgress) {
                    oldProgress = progress;
                    post(112, progress);
                }
            }
            out.flush();
            s.shutdownOutput();
            // the server closes the connection once it has written the whole file
            InputStream ack = s.getInputStream();
            while (ack.read() != -1) {
            }
            Log.d("ClientTcp", "send file done " + sent);
            post(109, null);
        } catch (Exception e) {
            Log.d("ClientTcp", "send file failed " + e);
            if (!closed) {
                post(110, null);
            }
        } finally {
            socket = null;
        }
    }

    private void post(int what, Object obj) {
        Handler handler = replyHandler;
        if (handler != null) {
            handler.removeMessages(what);
            Message message = handler.obtainMessage(what);
            message.obj = obj;
            handler.sendMessage(message);
        }
    }

    public void close() {
        closed = true;
        Socket s = socket;
        if (s != null) {
            try {
                s.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        synchronized (ClientTcp.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }
}
