// Part of the stand-in backend (no server of the app's maker can be had): the websocket of listen mode (BillListenActivity),
// on Java-WebSocket's server classes. The app opens <base URL as ws>api/ws/realTimeTrade/<token>; each trade that the server
// books or finishes for what that token may see is sent as {"scene":"1","data":"<TradeRecordBean JSON>"}. The app's keep-alive
// (an empty message) keeps its session alive; a lost session closes the socket.
//
// The app takes the websocket's address from the same base URL as its requests, so both share one port: the public port
// (SharedPort) looks at each connection's first request and hands it on, byte for byte, to the websocket server when it asks
// for an upgrade, else to the HTTP server.
package stubserver;

import com.google.gson.JsonObject;

import org.java_websocket.WebSocket;
import org.java_websocket.drafts.Draft;
import org.java_websocket.exceptions.InvalidDataException;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.handshake.ServerHandshakeBuilder;
import org.java_websocket.server.WebSocketServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;

final class ListenSocket extends WebSocketServer {
    static final String PATH = "/api/ws/realTimeTrade/";

    private final Backend backend;
    private final Bills bills;
    private final CountDownLatch started = new CountDownLatch(1);
    /** ordNo -> the status last sent, so that a trade is sent once for each status it reaches */
    private final Map<String, String> sent = new ConcurrentHashMap<>();

    private ListenSocket(Backend backend) {
        super(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        this.backend = backend;
        this.bills = new Bills(backend);
        setReuseAddr(true);
        backend.trades.onChange(this::push);
    }

    /** starts the websocket server and the public port that it shares with the HTTP server */
    static SharedPort start(Backend backend, int httpPort, int port, ExecutorService pool) throws IOException {
        ListenSocket ws = new ListenSocket(backend);
        ws.start();
        try {
            ws.started.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return new SharedPort(ws, httpPort, port, pool);
    }

    @Override
    public ServerHandshakeBuilder onWebsocketHandshakeReceivedAsServer(WebSocket conn, Draft draft, ClientHandshake request)
            throws InvalidDataException {
        String path = request.getResourceDescriptor();
        if (!path.startsWith(PATH) || session(path.substring(PATH.length())) == null) {
            throw new InvalidDataException(CloseFrame.POLICY_VALIDATION, "登录已失效，请重新登录");
        }
        return super.onWebsocketHandshakeReceivedAsServer(conn, draft, request);
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        conn.setAttachment(handshake.getResourceDescriptor().substring(PATH.length()));
    }

    /** the app's keep-alive: the session stays alive while listen mode is open */
    @Override
    public void onMessage(WebSocket conn, String message) {
        if (session(conn.getAttachment()) == null) {
            conn.close(CloseFrame.POLICY_VALIDATION, "登录已失效，请重新登录");
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    private Backend.Session session(String token) {
        synchronized (backend) {
            return backend.findSession(token);
        }
    }

    /** a trade booked or changed: a paid or refunded one goes to every open socket whose session may see it */
    private void push(Trades.Trade t) {
        if (!Trades.PAID.equals(t.status) && !Trades.REFUNDED.equals(t.status) || t.status.equals(sent.put(t.ordNo, t.status))) {
            return;
        }
        JsonObject message = new JsonObject();
        message.addProperty("scene", "1");
        message.addProperty("data", bills.record(t).toString());
        for (WebSocket conn : getConnections()) {
            Backend.Session s = session(conn.getAttachment());
            if (s != null && conn.isOpen() && bills.visible(s, t)) {
                conn.send(message.toString());
            }
        }
    }

    /** the public port: each connection goes on to the websocket server or to the HTTP server, by its first request */
    static final class SharedPort {
        private final ListenSocket ws;
        private final int httpPort;
        private final ServerSocket front;
        private final ExecutorService pool;

        private SharedPort(ListenSocket ws, int httpPort, int port, ExecutorService pool) throws IOException {
            this.ws = ws;
            this.httpPort = httpPort;
            this.pool = pool;
            front = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
            pool.execute(this::accept);
        }

        int port() {
            return front.getLocalPort();
        }

        void stop() {
            try {
                front.close();
                ws.stop(500);
            } catch (IOException | InterruptedException e) {
                // stopping: nothing is left to tell
            }
        }

        private void accept() {
            while (!front.isClosed()) {
                try {
                    Socket client = front.accept();
                    pool.execute(() -> hand(client));
                } catch (IOException closed) {
                    return;
                }
            }
        }

        /** reads the request head, then joins the connection to the server that serves it */
        private void hand(Socket client) {
            try {
                InputStream in = client.getInputStream();
                ByteArrayOutputStream head = new ByteArrayOutputStream();
                int last4 = 0;
                for (int c; last4 != 0x0d0a0d0a && head.size() < 16384 && (c = in.read()) != -1; last4 = last4 << 8 | c) {
                    head.write(c);
                }
                boolean upgrade = head.toString(StandardCharsets.ISO_8859_1.name()).toLowerCase(Locale.ROOT).contains("upgrade: websocket");
                Socket server = new Socket(InetAddress.getLoopbackAddress(), upgrade ? ws.getPort() : httpPort);
                server.getOutputStream().write(head.toByteArray());
                pool.execute(() -> pump(server, client));
                pump(client, server);
            } catch (IOException e) {
                close(client);
            }
        }

        private static void pump(Socket from, Socket to) {
            byte[] buf = new byte[8192];
            try {
                InputStream in = from.getInputStream();
                OutputStream out = to.getOutputStream();
                for (int n; (n = in.read(buf)) != -1; ) {
                    out.write(buf, 0, n);
                    out.flush();
                }
            } catch (IOException closed) {
                // one side went away: the other follows
            }
            close(from);
            close(to);
        }

        private static void close(Socket s) {
            try {
                s.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }
}
