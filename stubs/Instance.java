// A stand-in for the remote instance that dwf works with, which can't be had here: JDK only, data in memory.
// Start: java stubs/Instance.java [PORT] (default 8080; 0: any free port)
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Instance {
    static final Map<String, byte[]> models = new TreeMap<>();
    static final Map<String, byte[]> zips = new TreeMap<>();
    static final Map<String, String[]> packages = new TreeMap<>();
    static int lastOid = 0;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", Instance::handle);
        server.start();
        System.out.println("Instance stand-in listening on port " + server.getAddress().getPort());
    }

    static void handle(HttpExchange exchange) throws IOException {
        String[] path = (exchange.getRequestURI().getPath() + "/-/-").split("/");
        String key = path[2];
        String request = exchange.getRequestMethod() + " " + path[1] + (key.equals("-") ? "" : " KEY " + path[3]);
        byte[] body = exchange.getRequestBody().readAllBytes();
        byte[] answer = new byte[0];
        if (request.equals("GET models")) {
            answer = String.join("\n", models.keySet()).getBytes();
        } else if (request.equals("PUT models KEY -")) {
            models.put(key, body);
        } else if (request.equals("GET packages")) {
            StringBuilder lines = new StringBuilder();
            packages.forEach((oid, values) -> lines.append(oid + " " + String.join(" ", values) + "\n"));
            answer = lines.toString().getBytes();
        } else if (request.equals("POST packages")) {
            String oid = Integer.toString(++lastOid);
            zips.put(oid, body);
            packages.put(oid, new String[] {exchange.getRequestURI().getQuery().substring(5), "uploaded"});
            answer = oid.getBytes();
        } else if (request.equals("POST packages KEY release") && zips.containsKey(key)) {
            try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zips.get(key)))) {
                for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                    models.put(entry.getName().replaceAll("\\.json$", ""), in.readAllBytes());
                }
            }
            packages.get(key)[1] = "released";
        } else if (request.equals("DELETE packages KEY -") && zips.remove(key) != null) {
            packages.remove(key);
        } else {
            answer = (request.equals("GET models KEY -") ? models : request.equals("GET packages KEY -") ? zips : Map.<String, byte[]>of()).get(key);
        }
        exchange.sendResponseHeaders(answer == null ? 404 : 200, answer == null || answer.length == 0 ? -1 : answer.length);
        exchange.getResponseBody().write(answer == null ? new byte[0] : answer);
        exchange.close();
    }
}
