// Stand-in for the network scope, a device (it is not rebuilt, only played): a plain program that
// listens on 127.0.0.1 on the ports the app uses. It is not part of the app: the tests and the
// start compile and run it. Ports:
//   control (3333): the device SDK stand-in's text protocol (stubs/lib/.../DeviceClient.java);
//   info (3334): "GETINFO" is answered with METHOD=GETINFO and VERSION lines, then the link closes;
//   554: text lines, sent by sendTaskLine;
//   stream (3335): the live stream, JPEG frames of one plain colour each behind a 4-byte length.
package standin;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

public class DeviceStandIn {
    public static final int CONTROL_PORT = 3333, INFO_PORT = 3334, TASK_PORT = 554, STREAM_PORT = 3335;
    public static final String FIRMWARE_VERSION = "w2.1.0", HW_VERSION = "1.0", SW_VERSION = "2.3", SENSOR_PID = "0C45";
    private static final int FRAME_INTERVAL_MS = 100;

    private final List<ServerSocket> servers = new CopyOnWriteArrayList<>();
    private final List<Socket> controlLinks = new CopyOnWriteArrayList<>();
    private final List<Socket> taskLinks = new CopyOnWriteArrayList<>();
    private final AtomicInteger taskConnections = new AtomicInteger();
    private volatile boolean refuseAccess;
    private volatile boolean stopped;
    private final byte[] frame;

    private interface Session {
        void run(Socket socket) throws IOException;
    }

    private DeviceStandIn() throws IOException {
        BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(new Color(0x2E7D32));
        g.fillRect(0, 0, 320, 240);
        g.dispose();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", jpeg);
        frame = jpeg.toByteArray();
    }

    public static DeviceStandIn start() throws IOException {
        DeviceStandIn device = new DeviceStandIn();
        device.listen(CONTROL_PORT, device::control);
        device.listen(INFO_PORT, device::info);
        device.listen(TASK_PORT, socket -> {
            device.taskLinks.add(socket);
            device.taskConnections.incrementAndGet();
        });
        device.listen(STREAM_PORT, device::stream);
        return device;
    }

    private void listen(int port, Session session) throws IOException {
        ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        servers.add(server);
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    new Thread(() -> {
                        try {
                            session.run(socket);
                        } catch (IOException e) {
                            // the app went away
                        }
                    }, "stand-in-" + port).start();
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        }, "stand-in-accept-" + port);
        accept.setDaemon(true);
        accept.start();
    }

    /** From now on, access is answered 0 and no verify follows (or 1 again, with false). */
    public void refuseAccess(boolean refuse) {
        refuseAccess = refuse;
    }

    /** Sends the notification topic, with "key=value" params, on every control link. */
    public void notifyApp(String topic, String... params) {
        StringBuilder line = new StringBuilder("N ").append(topic);
        for (String param : params) {
            line.append(' ').append(param);
        }
        for (Socket socket : controlLinks) {
            send(socket, line.toString());
        }
    }

    /** Sends a line on every link to port 554. */
    public void sendTaskLine(String line) {
        for (Socket socket : taskLinks) {
            send(socket, line);
        }
    }

    /** How many times the app has connected to port 554. */
    public int taskConnections() {
        return taskConnections.get();
    }

    public void stop() {
        stopped = true;
        for (ServerSocket server : servers) {
            close(server);
        }
        for (Socket socket : controlLinks) {
            close(socket);
        }
        for (Socket socket : taskLinks) {
            close(socket);
        }
    }

    private void control(Socket socket) throws IOException {
        controlLinks.add(socket);
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            String[] words = line.split(" ");
            String seq = words[0];
            if (words[1].equals("ACCESS")) {
                send(socket, "R " + seq + (refuseAccess ? " 0" : " 1"));
                if (!refuseAccess) notifyApp("verify", "verify_ret=true");
            } else if (words[2].equals("CMD_VERSION")) {
                send(socket, "R " + seq + " 1");
                notifyApp("version", "HW_version=" + HW_VERSION, "SW_version=" + SW_VERSION);
            } else if (words[2].equals("PULL_VIDEO_STATUS")) {
                send(socket, "R " + seq + " 1");
                notifyApp("autoplay");
            } else if (words[2].equals("CMD_SENSOR_TYPE")) {
                send(socket, "R " + seq + " 1");
                notifyApp("type", "PID=" + SENSOR_PID);
            } else {
                send(socket, "R " + seq + " 0");
            }
        }
        controlLinks.remove(socket);
    }

    private void info(Socket socket) throws IOException {
        try (Socket s = socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            if ("GETINFO".equals(in.readLine())) {
                send(s, "METHOD=GETINFO\nVERSION=" + FIRMWARE_VERSION);
            }
        }
    }

    private void stream(Socket socket) throws IOException {
        try (Socket s = socket) {
            DataOutputStream out = new DataOutputStream(s.getOutputStream());
            while (!stopped) {
                out.writeInt(frame.length);
                out.write(frame);
                out.flush();
                Thread.sleep(FRAME_INTERVAL_MS);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static void send(Socket socket, String line) {
        try {
            OutputStream out = socket.getOutputStream();
            synchronized (socket) {
                out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
        } catch (IOException e) {
            close(socket);
        }
    }

    private static void close(AutoCloseable closeable) {
        try {
            closeable.close();
        } catch (Exception ignored) {
        }
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("device stand-in listening on 127.0.0.1");
        Thread.currentThread().join();
    }
}
