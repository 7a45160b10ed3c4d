package com.galtenor.kxqp.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import org.robolectric.RuntimeEnvironment;

import com.galtenor.kxqp.VersionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The data move's channels between the two sides, on loopback: the file, the lines, the search. */
@RunWith(RobolectricTestRunner.class)
public class DataMoveChannelsTest {
    private static final String LOOPBACK = InetAddress.getLoopbackAddress().getHostAddress();

    private final LinkedBlockingQueue<Message> messages = new LinkedBlockingQueue<>();
    private final List<String> lines = new ArrayList<>();
    private long sendProgress;
    private HandlerThread thread;
    private Handler handler;
    private TcpSearchTask task;

    @Before
    public void setUp() {
        System.setProperty("kxqp.loopback", "true");
        VersionManager.getInstance().init(RuntimeEnvironment.getApplication());
        thread = new HandlerThread("replies");
        thread.start();
        handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(Message.obtain(msg));
            }
        };
    }

    @After
    public void tearDown() {
        ServerTcp.getInstance(null).release();
        ServerCharTcp.getInstance(null).release();
        if (task != null) {
            task.stopTask();   // else it answers searches for two minutes, in later tests too
        }
        thread.quit();
    }

    /** Waits for the message {@code what}, skipping others; fails after 15 s. */
    private Message await(int what) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            Message msg = messages.poll(200, TimeUnit.MILLISECONDS);
            if (msg != null && msg.what == 112) {
                sendProgress = (Long) msg.obj;
            }
            if (msg != null && msg.what == what) {
                return msg;
            }
        }
        throw new AssertionError("no message " + what);
    }

    /** Waits for line {@code line} on side {@code arg1} (0 the old device, 1 the new), in any order. */
    private void awaitLine(int arg1, String line) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!lines.contains(arg1 + ":" + line)) {
            assertTrue("no line " + line, System.currentTimeMillis() < end);
            Message msg = messages.poll(200, TimeUnit.MILLISECONDS);
            if (msg != null && msg.what == 125) {
                lines.add(msg.arg1 + ":" + msg.obj);
            }
        }
    }

    private static void assertPortFree(int port) throws Exception {
        ServerSocket socket = new ServerSocket();
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(port));
        socket.close();
    }

    private static byte[] writeMoveZip(int size) throws Exception {
        byte[] data = new byte[size];
        new Random(7).nextBytes(data);
        Files.write(new File(VersionManager.getInstance().getDataPath() + "movedata.zip").toPath(), data);
        return data;
    }

    @Test
    public void fileArrivesWithTheSameBytesAndThePortIsReleased() throws Exception {
        byte[] data = writeMoveZip(600 * 1024 + 17);
        ServerTcp server = ServerTcp.getInstance(handler);
        server.setMsgType(0);
        server.startReceive();
        await(121);
        int port = server.port;

        ClientTcp.getInstance(LOOPBACK, port, handler).connect();
        while ((Long) await(113).obj < 100) {   // the new side's progress
        }
        await(107);                            // received
        await(109);                            // the old side: sent
        assertEquals(100L, sendProgress);      // the old side's progress
        assertArrayEquals(data, Files.readAllBytes(
                new File(VersionManager.getInstance().getDataPath() + "movedata.zip").toPath()));

        server.release();
        assertPortFree(port);
    }

    /** The old phone keeps its data under another path (another user, say): the file still lands in ours. */
    @Test
    public void fileSentFromAnotherDataPathLandsInThisSidesDataFolder() throws Exception {
        ServerTcp server = ServerTcp.getInstance(handler);
        server.setMsgType(0);
        server.startReceive();
        await(121);
        File elsewhere = new File(RuntimeEnvironment.getApplication().getCacheDir(), "user10/files/movedata.zip");
        byte[] data = {1, 2, 3};
        try (Socket socket = new Socket(LOOPBACK, server.port)) {
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            out.writeUTF(elsewhere.getPath());
            out.writeLong(data.length);
            out.write(data);
        }
        await(107);
        assertFalse(elsewhere.exists());
        assertArrayEquals(data, Files.readAllBytes(
                new File(VersionManager.getInstance().getDataPath() + "movedata.zip").toPath()));
    }

    @Test
    public void lineChannelCarriesTheCommandsBothWaysAndEndsWhenThePeerGoes() throws Exception {
        ServerCharTcp server = ServerCharTcp.getInstance(handler);
        server.startServer();
        server.setReplyHandler(handler);
        server.setMsgType(0);
        await(124);
        int port = server.port;

        ClientCharTcp client = ClientCharTcp.getInstance(LOOPBACK, port, handler);
        client.connect();
        client.send("send_setting_file");
        client.setMode(0);
        awaitLine(0, "connect server success");
        awaitLine(1, "send_setting_file");

        server.sendMessage("import_data_success");
        awaitLine(0, "import_data_success");
        client.send("back_out_layout");
        client.close();
        awaitLine(1, "back_out_layout");

        // the server's reader stops once the peer has gone, instead of spinning
        long end = System.currentTimeMillis() + 5000;
        while (readerAlive() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertFalse(readerAlive());

        server.release();
        assertPortFree(port);
    }

    /** The new side leaves the move screen while both servers wait for the old side: their ports are free at once. */
    @Test
    public void serversReleasedWhileWaitingFreeTheirPortsAtOnce() throws Exception {
        ServerTcp server = ServerTcp.getInstance(handler);
        server.setMsgType(0);
        server.startReceive();
        await(121);
        ServerCharTcp charServer = ServerCharTcp.getInstance(handler);
        charServer.startServer();
        await(124);
        Thread.sleep(100);   // both workers wait in accept()

        server.release();
        charServer.release();
        assertPortFree(server.port);
        assertPortFree(charServer.port);
    }

    private static boolean readerAlive() {
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : e.getValue()) {
                if (frame.getClassName().startsWith(ServerCharTcp.class.getName() + "$")
                        && frame.getMethodName().equals("run") && e.getKey().isAlive()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void searchFindsTheAnnouncedDeviceAndNothingOnceItStops() throws Exception {
        Map<String, Integer> ports = new HashMap<>();
        ports.put("port", 52123);
        ports.put("port2", 53123);
        final LinkedBlockingQueue<InetSocketAddress> hosts = new LinkedBlockingQueue<>();
        task = new TcpSearchTask(RuntimeEnvironment.getApplication(), "NewPhone", "Model",
                "=com.example.a=com.tencent.mm.b64", ports, handler) {
            @Override
            public void onHostFound(InetSocketAddress socketAddr) {
                hosts.add(socketAddr);
            }
        };
        task.start();

        Set<DeviceSearcher.DeviceEntry> found = search();
        DeviceSearcher.DeviceEntry entry = null;
        for (DeviceSearcher.DeviceEntry e : found) {
            if (LOOPBACK.equals(e.getIp())) {
                entry = e;
            }
        }
        assertNotNull(entry);
        assertEquals("NewPhone", entry.getName());
        assertEquals(52123, entry.getPort());
        assertEquals(53123, entry.getPort2());
        assertEquals("=com.example.a=com.tencent.mm.b64", entry.getPkgList());
        assertNotNull(hosts.poll(5, TimeUnit.SECONDS));

        task.stopTask();
        Thread.sleep(300);
        assertTrue(search().isEmpty());
    }

    private Set<DeviceSearcher.DeviceEntry> search() throws InterruptedException {
        final LinkedBlockingQueue<Set<DeviceSearcher.DeviceEntry>> results = new LinkedBlockingQueue<>();
        new DeviceSearcher("deviceSearcher", RuntimeEnvironment.getApplication()) {
            @Override
            public void onSearchResult(Set<DeviceEntry> result) {
                results.add(result);
            }

            @Override
            public void onSearching() {
            }
        }.start();
        Set<DeviceSearcher.DeviceEntry> result = results.poll(15, TimeUnit.SECONDS);
        assertNotNull(result);
        return result;
    }

    @Test
    public void sendToADeviceThatWentAwayFails() throws Exception {
        writeMoveZip(1024);
        ServerSocket gone = new ServerSocket(0);
        int port = gone.getLocalPort();
        gone.close();
        ClientTcp.getInstance(LOOPBACK, port, handler).connect();
        await(110);
    }

    @Test
    public void transferCutByTheSenderFailsOnTheNewSide() throws Exception {
        ServerTcp server = ServerTcp.getInstance(handler);
        server.setMsgType(0);
        server.startReceive();
        await(121);
        try (Socket socket = new Socket(LOOPBACK, server.port)) {
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            out.writeUTF(VersionManager.getInstance().getDataPath() + "movedata.zip");
            out.writeLong(100000);
            out.write(new byte[4000]);
        }
        await(108);
        server.release();
        assertPortFree(server.port);
    }

    @Test
    public void transferCutByTheReceiverFailsOnTheOldSide() throws Exception {
        writeMoveZip(16 * 1024 * 1024);
        try (ServerSocket receiver = new ServerSocket(0)) {
            ClientTcp.getInstance(LOOPBACK, receiver.getLocalPort(), handler).connect();
            Socket socket = receiver.accept();
            DataInputStream in = new DataInputStream(socket.getInputStream());
            in.readUTF();
            in.readLong();
            in.readFully(new byte[1000]);
            socket.close();
        }
        await(110);
    }
}
