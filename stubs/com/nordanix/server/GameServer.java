package com.nordanix.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * STAND-IN for the game's server, on this machine: GET serves the files of a folder (a
 * "Range: bytes=N-" request gets the rest from N), and each POST body (the analytics report) is
 * printed. Start: java stubs/com/nordanix/server/GameServer.java [port] [folder]
 */
public class GameServer {
    private final HttpServer m_server;

    public GameServer(int port, final File folder, final PrintStream log) throws IOException {
        m_server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        m_server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            if(exchange.getRequestMethod().equals("POST")) {
                log.println(new String(body, StandardCharsets.UTF_8));
                respond(exchange, 200, new byte[0]);
                return;
            }
            File file = new File(folder, exchange.getRequestURI().getPath());
            if(!file.isFile()) {
                respond(exchange, 404, new byte[0]);
                return;
            }
            byte[] data = Files.readAllBytes(file.toPath());
            String range = exchange.getRequestHeaders().getFirst("Range");
            int from = range == null ? 0 : Integer.parseInt(range.substring(6, range.indexOf('-')));
            log.println("GET " + file.getName() + " from " + from);
            if(from > 0) {
                exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
            }
            respond(exchange, from > 0 ? 206 : 200, Arrays.copyOfRange(data, from, data.length));
        });
        m_server.start();
    }

    private static void respond(HttpExchange exchange, int code, byte[] data) throws IOException {
        exchange.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        OutputStream out = exchange.getResponseBody();
        out.write(data);
        out.close();
    }

    public int getPort() {
        return m_server.getAddress().getPort();
    }

    public void stop() {
        m_server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        GameServer server = new GameServer(port, new File(args.length > 1 ? args[1] : "."), System.out);
        System.out.println("Game server stand-in on http://localhost:" + server.getPort() + "/");
    }
}
