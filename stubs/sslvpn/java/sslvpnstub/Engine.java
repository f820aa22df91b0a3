/*
 * Stand-in for the native VPN engine and the VPN gateway it talks to, neither of which can be had
 * here. libsslvpn (stubs/sslvpn/sslvpn.c) hands each native method of com.zenrivio.SslVpn on to
 * the same-named static method below. It computes what it reports from its input and talks to the
 * app only through SslVpnService's public methods; nothing is sent over the network.
 *
 * The gateway: its certificate is self-signed for its host name; any non-empty user name and
 * password log in; it then sends a challenge that any non-empty response answers. A gateway host
 * that does not resolve is never reached, so the engine keeps connecting until it is closed. The
 * system property sslvpnstub.sessionLifetime (seconds, unset for never) ends a session after that
 * time, and the gateway asks for a new login.
 */
package sslvpnstub;

import com.zenrivio.sslvpn.service.SslVpnService;

import org.w3c.dom.Element;

import java.io.ByteArrayInputStream;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.StringJoiner;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

import javax.xml.parsers.DocumentBuilderFactory;

public final class Engine {
    // The engine's states and log level, as the app reads them.
    private static final int DISCONNECTED = 1, CONNECTING = 3, HANDSHAKING = 5, AUTHENTICATING = 6,
            RESTARTING = 7, CONFIGURING = 8, CONFIGURED = 9, LOG_INFO = 4;
    private static final int AUTH = 0, RESPONSE = 1;
    private static final Map<Long, Engine> SESSIONS = new ConcurrentHashMap<>();
    private static final AtomicLong HANDLES = new AtomicLong();

    private final String host;
    private final int port;
    private InetAddress address;
    private final boolean[] woken = new boolean[2];
    private boolean closed;

    private Engine(String host, int port) {
        this.host = host;
        this.port = port;
    }

    /** With a configuration, the gateway is its first ssl-peer. Returns 0 without a host. */
    public static long create(String host, int port, String configuration) {
        if (configuration != null) {
            try {
                Element peer = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder()
                        .parse(new ByteArrayInputStream(configuration.getBytes(StandardCharsets.UTF_8)))
                        .getElementsByTagName("ssl-peer").item(0);
                host = peer.getTextContent();
                port = Integer.parseInt(peer.getAttribute("port"));
            } catch (Exception e) {
                host = null;
            }
        }
        if (host == null || host.isEmpty()) {
            return 0;
        }
        long handle = HANDLES.incrementAndGet();
        SESSIONS.put(handle, new Engine(host, port));
        return handle;
    }

    public static void connect(long handle) {
        SESSIONS.get(handle).connect();
    }

    public static void run_loop(long handle) throws InterruptedException, UnknownHostException {
        SESSIONS.get(handle).run();
    }

    public static void authenticate(long handle) {
        SESSIONS.get(handle).wake(AUTH);
    }

    public static void response_available(long handle) {
        SESSIONS.get(handle).wake(RESPONSE);
    }

    public static void close_connection(long handle) {
        Engine engine = SESSIONS.get(handle);
        synchronized (engine) {
            engine.closed = true;
            engine.notifyAll();
        }
    }

    public static void destroy(long handle) {
        SESSIONS.remove(handle);
    }

    private void connect() {
        SslVpnService vpn = SslVpnService.getInstance();
        vpn.reportState(CONNECTING);
        try {
            address = InetAddress.getByName(host);
            vpn.endpointSelected(address.getHostAddress(), String.valueOf(port));
        } catch (UnknownHostException e) {
            vpn.writeLog(LOG_INFO, "sslvpn", "Gateway " + host + " not reachable, still trying");
        }
    }

    private void run() throws InterruptedException, UnknownHostException {
        SslVpnService vpn = SslVpnService.getInstance();
        if (address == null) {
            awaitClose(0);
            return;
        }
        String subject = "CN=" + host;
        if (!vpn.isCertificateValid(subject, subject, digest("MD5"), digest("SHA-1"))) {
            vpn.reportError(14, "Certificate of " + subject + " is not signed by a trusted CA");
            vpn.reportState(DISCONNECTED);
            return;
        }
        vpn.reportState(HANDSHAKING);
        String user = login(vpn, HANDSHAKING);
        if (user == null) {
            return;
        }
        String type = (address instanceof Inet6Address) ? "ipv6" : "ipv4";
        vpn.saveConfig("<ssl-tunnel name=\"" + host + "\"><ssl-peer id=\"" + address.getHostAddress()
                + "\" id-type=\"" + type + "\" port=\"" + port + "\">" + host + "</ssl-peer></ssl-tunnel>");
        vpn.reportState(CONFIGURING);
        vpn.addAddress(InetAddress.getByName("10.8.0.2"), 24);
        vpn.addRoute(InetAddress.getByName("10.8.0.0"), 24);
        vpn.addDnsServer(InetAddress.getByName("10.8.0.1"));
        vpn.establish();
        vpn.reportState(CONFIGURED);
        vpn.writeLog(LOG_INFO, "sslvpn", "Session with " + host + ":" + port + " up for " + user);
        while (!awaitClose((long) (Double.parseDouble(System.getProperty("sslvpnstub.sessionLifetime", "0")) * 1000))) {
            vpn.reportState(RESTARTING);
            if (login(vpn, RESTARTING) == null) {
                return;
            }
            vpn.reportState(CONFIGURED);
        }
    }

    /** Logs in and answers the challenge; returns the user name, or null once closed. */
    private String login(SslVpnService vpn, int waitingState) throws InterruptedException {
        while (true) {
            if (!ask(vpn::authAvailable, AUTH)) {
                return null;
            }
            vpn.reportState(AUTHENTICATING);
            String user = vpn.getUsername();
            String password = vpn.getPassword();
            if (user == null || user.isEmpty() || password == null || password.isEmpty()) {
                vpn.reportState(waitingState);
                continue;
            }
            String challenge = "Enter the code sent to " + user;
            String response;
            do {
                if (!ask(() -> vpn.challengeAvailable(challenge), RESPONSE)) {
                    return null;
                }
                response = vpn.getChallenge();
            } while (response == null || response.isEmpty());
            return user;
        }
    }

    /** Asks the app until it has the answer; false when closed first. */
    private boolean ask(BooleanSupplier available, int what) throws InterruptedException {
        while (true) {
            synchronized (this) {
                woken[what] = false;
            }
            if (available.getAsBoolean()) {
                return true;
            }
            synchronized (this) {
                while (!woken[what] && !closed) {
                    wait();
                }
                if (closed) {
                    return false;
                }
            }
        }
    }

    private synchronized void wake(int what) {
        woken[what] = true;
        notifyAll();
    }

    /** Waits until closed (true) or, with a lifetime above 0, until it has passed (false). */
    private synchronized boolean awaitClose(long lifetimeMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + lifetimeMillis;
        while (!closed) {
            long left = end - System.currentTimeMillis();
            if (lifetimeMillis <= 0) {
                wait();
            } else if (left > 0) {
                wait(left);
            } else {
                return false;
            }
        }
        return true;
    }

    private String digest(String algorithm) {
        try {
            StringJoiner hex = new StringJoiner(":");
            for (byte b : MessageDigest.getInstance(algorithm).digest(host.getBytes(StandardCharsets.UTF_8))) {
                hex.add(String.format("%02X", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
