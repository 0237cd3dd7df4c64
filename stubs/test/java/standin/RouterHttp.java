// Stand-in for the router's own web API: POST http://<router IP>/stok=<admin token>/ds with a JSON
// body, served on 127.0.0.1 from the same state as the natives (Router). start() binds a free port
// and points discovery there (system property standin.routerIp = "127.0.0.1:PORT"). The router is
// also the DNS server that its Wi-Fi names: start() answers DNS queries on 127.0.0.1:53.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.StandardSocketOptions;
import java.nio.charset.StandardCharsets;

public final class RouterHttp {

    private static final Gson GSON = new Gson();
    private static HttpServer server;

    private RouterHttp() {
    }

    /** Starts the server once; returns its port. */
    public static synchronized int start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", RouterHttp::serve);
            server.start();
            System.setProperty("standin.routerIp", "127.0.0.1:" + server.getAddress().getPort());
            try {
                // shared with the routers of test JVMs that run beside this one: any of them answers
                DatagramSocket dns = new DatagramSocket(null);
                dns.setOption(StandardSocketOptions.SO_REUSEPORT, true);
                dns.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 53));
                Thread thread = new Thread(() -> answerDns(dns), "standin-dns");
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                // port 53 is not allowed here: the app skips its check
            }
        }
        return server.getAddress().getPort();
    }

    /** Answers each query with its own id and question, as a response that holds no records. */
    private static void answerDns(DatagramSocket dns) {
        byte[] buf = new byte[512];
        while (true) {
            DatagramPacket query = new DatagramPacket(buf, buf.length);
            try {
                dns.receive(query);
                buf[2] |= (byte) 0x80;  // QR: a response
                buf[3] |= (byte) 0x80;  // RA: recursion available
                dns.send(new DatagramPacket(buf, query.getLength(), query.getSocketAddress()));
            } catch (IOException e) {
                return;
            }
        }
    }

    private static void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Router r = Router.get();
        int status = 200;
        JsonObject reply;
        if (!path.startsWith("/stok=") || !path.endsWith("/ds")) {
            status = 404;
            reply = error(-40209);
        } else if (r.stok.isEmpty() || !path.equals("/stok=" + r.stok + "/ds")) {
            // the session is over: the client reads data.code
            status = 401;
            reply = error(-40401);
            JsonObject data = new JsonObject();
            data.addProperty("code", -40401);
            reply.add("data", data);
        } else {
            reply = answer(GSON.fromJson(body, JsonObject.class), r);
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JsonObject answer(JsonObject q, Router r) {
        JsonObject reply = error(0);
        if (q == null) {
            return error(-40209);
        } else if (q.has("function")) {
            JsonObject function = new JsonObject();
            function.add("module_spec", GSON.toJsonTree(r.spec));
            reply.add("function", function);
        } else if (q.has("cloud_status")) {
            JsonObject info = new JsonObject(), cloud = new JsonObject();
            info.addProperty("connect_status", String.valueOf(r.connect));
            cloud.add("client_info", info);
            reply.add("cloud_status", cloud);
        } else if (q.has("system") && q.getAsJsonObject("system").has("table")) {
            // realtime_push_msg: the log messages not polled yet, each as {msgId: {event, attribute}}
            JsonArray messages = new JsonArray();
            for (; r.realtimeRead < r.log.size(); r.realtimeRead++) {
                JsonObject message = new JsonObject(), entry = new JsonObject();
                message.addProperty("event", "notice");
                message.add("attribute", GSON.toJsonTree(r.log.get(r.realtimeRead)));
                entry.add(r.log.get(r.realtimeRead).msgId, message);
                messages.add(entry);
            }
            JsonObject system = new JsonObject();
            system.add("realtime_push_msg", messages);
            reply.add("system", system);
        } else if (q.has("system")) {
            r.stok = "";  // {"system":{"logout":null}}, the null dropped on the way
        } else if (q.has("port_manage")) {
            JsonObject ports = new JsonObject();
            ports.add("dev_info", new JsonArray());
            ports.add("mwan", new JsonArray());
            ports.add("iptv", new JsonArray());
            reply.add("port_manage", ports);
        } else {
            return error(-40209);
        }
        return reply;
    }

    private static JsonObject error(int code) {
        JsonObject o = new JsonObject();
        o.addProperty("error_code", code);
        return o;
    }
}
