package com.netease.LDNetDiagnoService;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;

/**
 * Stand-in for the NetEase network diagnosis SDK's trace route (not served by a registry). It
 * cannot send ICMP here: it resolves the host and tries one TCP connection to it, and reports the
 * address and the time as a single hop.
 */
public class LDNetTraceRoute {
    private static final LDNetTraceRoute INSTANCE = new LDNetTraceRoute();

    public boolean isCTrace = true;
    private volatile LDNetTraceRouteListener listener;

    public static LDNetTraceRoute getInstance() {
        return INSTANCE;
    }

    public void initListenter(LDNetTraceRouteListener listener) {
        this.listener = listener;
    }

    public void startTraceRoute(String host) {
        LDNetTraceRouteListener current = listener;
        String name = host;
        int port = 80;
        if (host.contains("://")) {
            URI uri = URI.create(host);
            name = uri.getHost();
            port = uri.getPort() > 0 ? uri.getPort() : ("https".equals(uri.getScheme()) ? 443 : 80);
        }
        String line;
        long start = System.currentTimeMillis();
        try {
            InetAddress address = InetAddress.getByName(name);
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress(address, port), 3000);
                line = "1\t" + address.getHostAddress() + "\t" + (System.currentTimeMillis() - start) + "ms";
            } catch (Exception e) {
                line = "1\t" + address.getHostAddress() + "\t*";
            }
        } catch (Exception e) {
            line = "unknown host " + name;
        }
        if (current != null) {
            current.OnNetTraceUpdated(line);
            current.OnNetTraceFinished();
        }
    }

    public interface LDNetTraceRouteListener {
        void OnNetTraceUpdated(String log);

        void OnNetTraceFinished();
    }
}
