// Stand-in for the native relay / TCP-buffer library (JNI): links to cameras through the relay, answered in process by the camera stand-ins; video frames are one solid colour per camera.
package com.arcsoft.fullrelayjni;

import com.link.core.device.CameraStandIn;

import org.json.JSONObject;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class FullRelayJni {
    /** Size of a frame: colour (4), timestamp (8), width (2), height (2). */
    public static final int FRAME_SIZE = 16;
    public static final int FRAME_WIDTH = 1280;
    public static final int FRAME_HEIGHT = 720;

    private static final AtomicLong NEXT = new AtomicLong(1);
    private static final Map<Long, Link> LINKS = new ConcurrentHashMap<>();
    private static volatile String stunHost;
    private static volatile String turnHost;
    private static volatile TCPBufferCallback callback;
    private static volatile boolean networkUp = true;

    private static class Link {
        final CameraStandIn camera;
        volatile String host;
        volatile int port;

        Link(CameraStandIn camera, String host, int port) {
            this.camera = camera;
            this.host = host;
            this.port = port;
        }
    }

    public static void configure(String stun, int stunPort, String turn, int turnPort, TCPBufferCallback cb) {
        stunHost = stun;
        turnHost = turn;
        callback = cb;
    }

    public static void setNetworkUp(boolean up) {
        networkUp = up;
    }

    /** Opens a link to a camera; a handle above 0, or -1 when the network is down, -2 when the camera is off. */
    public static long open(String targetId, String relayHost, int relayPort) {
        if (!networkUp) {
            return -1;
        }
        CameraStandIn camera = CameraStandIn.get(targetId);
        if (!camera.isOnline()) {
            return -2;
        }
        long handle = NEXT.getAndIncrement();
        LINKS.put(handle, new Link(camera, relayHost, relayPort));
        camera.addViewer();
        return handle;
    }

    public static boolean isOpen(long handle) {
        Link link = LINKS.get(handle);
        return link != null && networkUp && link.camera.isOnline();
    }

    public static void close(long handle) {
        Link link = LINKS.remove(handle);
        if (link != null) {
            link.camera.removeViewer();
            link.camera.setTalking(false);
        }
    }

    public static void setRelayAddress(long handle, String host, int port) {
        Link link = LINKS.get(handle);
        if (link != null) {
            link.host = host;
            link.port = port;
            link.camera.setRelay(host, port);
        }
    }

    public static void setApAddress(long handle, String ip, int port) {
        Link link = LINKS.get(handle);
        if (link != null) {
            link.camera.setApAddress(ip, port);
        }
    }

    /** Sends a JSON request on the link and returns the camera's answer ({"code","data"}), or null when the link is down. */
    public static String request(long handle, String json) {
        Link link = LINKS.get(handle);
        if (link == null || !isOpen(handle)) {
            return null;
        }
        try {
            return link.camera.handle(new JSONObject(json)).toString();
        } catch (Exception e) {
            return null;
        }
    }

    /** The camera's current frame, or null when the link is down. */
    public static byte[] readFrame(long handle) {
        Link link = LINKS.get(handle);
        if (link == null || !isOpen(handle) || !link.camera.isAwake()) {
            return null;
        }
        ByteBuffer buf = ByteBuffer.allocate(FRAME_SIZE);
        buf.putInt(link.camera.getFrameColor());
        buf.putLong(System.currentTimeMillis());
        buf.putShort((short) FRAME_WIDTH);
        buf.putShort((short) FRAME_HEIGHT);
        return buf.array();
    }

    /** Audio from the phone to the camera's speaker; true when the camera took it. */
    public static boolean writeAudio(long handle, byte[] data) {
        Link link = LINKS.get(handle);
        if (link == null || !isOpen(handle) || data == null) {
            return false;
        }
        link.camera.setTalking(true);
        return true;
    }
}
