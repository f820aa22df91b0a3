package com.zenrivio;

/**
 * Provides access to the SSL VPN client. This class is backed by the native "sslvpn" library.
 */
public class SslVpn {
    static {
        // Load the native "libsslvpn.so" library.
        System.loadLibrary("sslvpn");
    }

    // The native memory address of the corresponding native SSL VPN client instance.
    private long nativeHandle = 0L;

    /**
     * Create a new instance of the SSL VPN client.
     *
     * @param configPath The configuration to use.
     */
    public SslVpn(String configPath) {
        // This form has no host, so it passes port -1.
        this(null, -1, configPath);
    }

    /**
     * Creates a new instance of the SSL VPN client.
     *
     * @param host The host to connect to.
     * @param port The port to connect to.
     */
    public SslVpn(String host, int port) {
        this(host, port, null);
    }

    /**
     * Creates and initializes the native SSL VPN client instance.
     */
    private SslVpn(String host, int port, String configuration) {
        // Initialize our SSL VPN client.
        nativeHandle = create(host, port, configuration);
        // A zero handle means the native create failed, so no instance is built around it.
        if (nativeHandle == 0L) {
            throw new NullPointerException("Error initializing sslvpn library");
        }
    }

   /**
    * Frees the native client instance.
    */
    @Override
    protected void finalize() {
         // This runs only when the garbage collector reclaims the object. The handle is the same
         // one passed to every other native call.
         destroy(nativeHandle);
    }

    /**
     * Connects to the gateway.
     */
    public void connectVpn() {
        connect(nativeHandle);
    }

    /**
     * Runs the main SSL VPN client loop.
     */
    public void runEventLoop() {
        run_loop(nativeHandle);
    }

    /**
     * Authenticates to the gateway.
     */
    public void authenticateUser() {
        authenticate(nativeHandle);
    }

    /**
     * Closes the VPN connection.
     */
    public void closeVpnConnection() {
        close_connection(nativeHandle);
    }

    /**
     * Notifies the native client that a response is available.
     */
    public void notifyResponseAvailable() {
        response_available(nativeHandle);
    }

    /**
     * Returns the native instance address, or 0 on failure. Either host and port or configuration
     * is null, depending on the public constructor used.
     */
    private static native long create(String host, int port, String configuration);
    private static native void connect(long handle);
    private static native void run_loop(long handle);
    private static native void authenticate(long handle);
    private static native void close_connection(long handle);
    private static native void response_available(long handle);
    private static native void destroy(long handle);
}
