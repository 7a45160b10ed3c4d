package com.galtenor.kxqp.server;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import org.json.JSONObject;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.util.Map;

/**
 * The new device's announcement: answers each {@link DeviceSearcher} probe with its name, model,
 * the ports of its two servers ("port", "port2") and its package list, and reports the searching
 * host through {@link #onHostFound}. Posts 103 when no host has searched within the wait.
 */
public abstract class TcpSearchTask {
    private static final long WAIT_MS = 120 * 1000;

    private final String deviceName;
    private final String deviceModel;
    private final String pkgList;
    private final Map<String, Integer> ports;
    private final Handler handler;
    private volatile DatagramSocket socket;
    private volatile boolean stopped;

    public TcpSearchTask(Context context, String deviceName, String deviceModel, String pkgList,
                         Map<String, Integer> ports, Handler handler) {
        this.deviceName = deviceName;
        this.deviceModel = deviceModel;
        this.pkgList = pkgList;
        this.ports = ports;
        this.handler = handler;
    }

    public abstract void onHostFound(InetSocketAddress socketAddr);

    public void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                announce();
            }
        }, "TcpSearchTask").start();
    }

    private void announce() {
        boolean hostFound = false;
        long end = System.currentTimeMillis() + WAIT_MS;
        try {
            socket = new DatagramSocket(null);
            socket.setReuseAddress(true);
            socket.bind(new InetSocketAddress(DeviceSearcher.SEARCH_PORT));
            JSONObject json = new JSONObject();
            json.put("name", deviceName);
            json.put("model", deviceModel);
            json.put("port", ports.get("port"));
            json.put("port2", ports.get("port2"));
            json.put("pkgList", pkgList);
            byte[] answer = json.toString().getBytes("UTF-8");
            byte[] buf = new byte[256];
            while (!stopped && System.currentTimeMillis() < end) {
                socket.setSoTimeout((int) Math.max(1, end - System.currentTimeMillis()));
                DatagramPacket packet = new DatagramPacket(buf, buf.length);
                try {
                    socket.receive(packet);
                } catch (SocketTimeoutException e) {
                    break;
                }
                if (!DeviceSearcher.PROBE.equals(new String(packet.getData(), 0, packet.getLength(), "UTF-8"))) {
                    continue;
                }
                socket.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
                hostFound = true;
                onHostFound((InetSocketAddress) packet.getSocketAddress());
            }
        } catch (Exception e) {
            Log.d("TcpSearchTask", "announce ended " + e);
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
        if (!stopped && !hostFound && handler != null) {
            handler.sendEmptyMessage(103);
        }
    }

    public void stopTask() {
        stopped = true;
        if (socket != null) {
            socket.close();
        }
    }
}
