package com.galtenor.kxqp.server;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * The old device's search: sends a probe to every broadcast address of the network (and to the
 * loopback address, for a new device on this machine; -Dkxqp.loopback=true searches this machine
 * alone); each new device that runs a
 * {@link TcpSearchTask} answers with its name, ports and package list.
 */
public abstract class DeviceSearcher extends Thread {
    static final int SEARCH_PORT = 52999;
    static final String PROBE = "kxqp_data_move_search";
    private static final int ROUNDS = 5;

    private DatagramSocket socket;
    private volatile boolean stopped;

    public DeviceSearcher(String name, Context context) {
        super(name);
    }

    public abstract void onSearchResult(Set<DeviceEntry> result);

    public abstract void onSearching();

    @Override
    public void run() {
        Set<DeviceEntry> found = new HashSet<>();
        try {
            socket = new DatagramSocket();
            socket.setBroadcast(true);
            socket.setSoTimeout(1000);
            onSearching();
            byte[] probe = PROBE.getBytes("UTF-8");
            for (int round = 0; round < ROUNDS && found.isEmpty() && !stopped; round++) {
                for (InetAddress address : targets()) {
                    socket.send(new DatagramPacket(probe, probe.length, address, SEARCH_PORT));
                }
                byte[] buf = new byte[64 * 1024];
                while (!stopped) {
                    DatagramPacket packet = new DatagramPacket(buf, buf.length);
                    try {
                        socket.receive(packet);
                    } catch (SocketTimeoutException e) {
                        break;
                    }
                    DeviceEntry entry = DeviceEntry.parse(packet.getAddress().getHostAddress(),
                            new String(packet.getData(), 0, packet.getLength(), "UTF-8"));
                    if (entry != null) {
                        found.add(entry);
                    }
                }
            }
        } catch (Exception e) {
            Log.d("DeviceSearcher", "search failed " + e);
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
        if (!stopped) {
            onSearchResult(found);
        }
    }

    private static List<InetAddress> targets() throws Exception {
        List<InetAddress> list = new ArrayList<>();
        for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            if (!ni.isUp()) {
                continue;
            }
            if (ni.isLoopback()) {
                list.add(InetAddress.getLoopbackAddress());
                continue;
            }
            if (Boolean.getBoolean("kxqp.loopback")) {
                continue;   // both sides on this machine: search it alone
            }
            for (InterfaceAddress address : ni.getInterfaceAddresses()) {
                if (address.getBroadcast() != null) {
                    list.add(address.getBroadcast());
                }
            }
        }
        return list;
    }

    public void stopSearch() {
        stopped = true;
        interrupt();
        if (socket != null) {
            socket.close();
        }
    }

    /** A new device that answered: its address, its two server ports and its package list. */
    public static class DeviceEntry {
        private final String ip;
        private final String name;
        private final int port;
        private final int port2;
        private final String pkgList;
        private boolean selected;

        DeviceEntry(String ip, String name, int port, int port2, String pkgList) {
            this.ip = ip;
            this.name = name;
            this.port = port;
            this.port2 = port2;
            this.pkgList = pkgList;
        }

        static DeviceEntry parse(String ip, String answer) {
            try {
                JSONObject json = new JSONObject(answer);
                return new DeviceEntry(ip, json.optString("name"), json.getInt("port"),
                        json.optInt("port2", 0), json.optString("pkgList"));
            } catch (Exception e) {
                return null;
            }
        }

        public String getIp() {
            return ip;
        }

        public String getName() {
            return name;
        }

        public int getPort() {
            return port;
        }

        public int getPort2() {
            return port2;
        }

        public String getPkgList() {
            return pkgList;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof DeviceEntry && ((DeviceEntry) o).ip.equals(ip) && ((DeviceEntry) o).port == port;
        }

        @Override
        public int hashCode() {
            return Objects.hash(ip, port);
        }
    }
}
