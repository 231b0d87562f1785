// A stand-in for the ad service that com.common.api.AdApi talks to, not the service itself.
// It serves the JSON array of ads in the file it is given as the ad list (announce.php) and the
// ad wall (aer.php), hands out user ids (userid.php), and counts the install and visit reports
// (announce_install.php, announce_visit.php) of the ads in that file, answering 1, or 0 for an
// ad it does not hold. Start: java stubs/com/common/stub/AdServer.java ads.json 8080
package com.common.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class AdServer {

    /** Reports received, per page and ad: "announce_visit.php 3" -> count. */
    public final Map<String, Integer> reports = new ConcurrentHashMap<>();
    private final AtomicLong users = new AtomicLong();
    private final String ads;
    private final HttpServer server;

    /** Serves the ads file on this machine at the port (0: any free one). */
    public AdServer(String adsFile, int port) throws IOException {
        ads = new String(Files.readAllBytes(Paths.get(adsFile)), StandardCharsets.UTF_8);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    private void answer(HttpExchange exchange) throws IOException {
        String page = exchange.getRequestURI().getPath().substring(1);
        Matcher m = Pattern.compile("(?:^|&)ad=(\\d+)").matcher(String.valueOf(exchange.getRequestURI().getQuery()));
        String reply;
        if (page.equals("userid.php")) {
            reply = String.valueOf(users.incrementAndGet());
        } else if (page.equals("announce.php") || page.equals("aer.php")) {
            reply = ads;
        } else if (page.equals("announce_install.php") || page.equals("announce_visit.php")) {
            boolean held = m.find() && Pattern.compile("\"id\"\\s*:\\s*" + m.group(1) + "\\b").matcher(ads).find();
            if (held) {
                reports.merge(page + " " + m.group(1), 1, Integer::sum);
            }
            reply = held ? "1" : "0";
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        AdServer server = new AdServer(args[0], Integer.parseInt(args[1]));
        System.out.println("Ad service stand-in at http://127.0.0.1:" + server.port() + "/");
    }

}
