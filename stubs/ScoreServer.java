/*
 * STAND-IN for the game's online score server, not the real one: a small Java SE program that
 * answers the score board of the game on this machine. Scores are kept in memory per game and page
 * (one page a difficulty) and ranked by score; a name is bound to the code it was first sent with.
 *
 * Start: java stubs/ScoreServer.java [port]   (port 8765 by default, as in the game's .jad)
 *
 * GET  /GAME/PAGE         the page's rows, best first: "name<TAB>score" a line
 * POST /GAME/check        body "name\ncode": "0" when the name may use the code, else "1"
 * POST /GAME/PAGE         body "name\ncode\nscore": "0" stored, "1" refused
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScoreServer {

    private static final Map<String, List<String[]>> tables = new HashMap<>();
    private static final Map<String, String> codes = new HashMap<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", ScoreServer::handle);
        server.start();
        System.out.println("score server stand-in on port " + port);
    }

    private static synchronized void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().substring(1).split("/");
        String answer = null;
        if (path.length == 2 && exchange.getRequestMethod().equals("GET")) {
            StringBuilder rows = new StringBuilder();
            for (String[] row : tables.getOrDefault(path[0] + "/" + path[1], new ArrayList<>())) {
                rows.append(row[0]).append('\t').append(row[1]).append('\n');
            }
            answer = rows.toString();
        } else if (path.length == 2) {
            String[] body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("\n");
            String known = codes.get(path[0] + "/" + body[0]);
            boolean check = path[1].equals("check");
            boolean allowed = body.length == (check ? 2 : 3) && !body[0].isEmpty() && !body[1].isEmpty()
                    && (known == null || known.equals(body[1]));
            if (allowed && !check) {
                codes.put(path[0] + "/" + body[0], body[1]);
                List<String[]> table = tables.computeIfAbsent(path[0] + "/" + path[1], k -> new ArrayList<>());
                int rank = 0;
                while (rank < table.size() && Integer.parseInt(table.get(rank)[1]) >= Integer.parseInt(body[2])) {
                    rank++;
                }
                table.add(rank, new String[] { body[0], body[2] });
            }
            answer = allowed ? "0" : "1";
        }
        byte[] bytes = (answer == null ? "not found" : answer).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(answer == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
