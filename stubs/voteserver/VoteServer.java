// Stand-in for the ranking, picture and vote server that the app calls and that can't be had here:
// a small working replacement. It serves by path whatever host a request names; its pictures are
// the files of the folder it is given, and the votes it takes live in memory.
// Start: java stubs/voteserver/VoteServer.java <port> <pictures-folder>
package voteserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VoteServer {
    private static final String BASE = "/FunnyFacePlus/";
    private static final String PICTURES = BASE + "android/";

    private final File folder;
    /** Picture name to {number of votes, sum of their stars}. */
    private final Map<String, int[]> votes = new HashMap<>();

    private VoteServer(File folder) {
        this.folder = folder;
    }

    /** Starts the server on 127.0.0.1 at port (0 takes a free one) and returns it running. */
    public static HttpServer start(int port, File folder) throws IOException {
        VoteServer vs = new VoteServer(folder);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", vs::handle);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("VoteServer on 127.0.0.1:" + server.getAddress().getPort() + " serving " + args[1]);
    }

    private List<String> pictures() {
        String[] names = folder.list((dir, name) -> new File(dir, name).isFile());
        return names == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(names));
    }

    private int[] tally(String name) {
        return votes.getOrDefault(name, new int[2]);
    }

    private double average(String name) {
        int[] t = tally(name);
        return t[0] == 0 ? 0 : (double) t[1] / t[0];
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        List<String> pictures = pictures();
        if (path.equals(BASE + "android_rank.php")) {
            pictures.sort(Comparator.comparingInt((String n) -> -tally(n)[0]).thenComparing(n -> n));
            List<String> lines = new ArrayList<>();
            for (String n : pictures) {
                lines.add(n + "#" + tally(n)[0] + "#" + average(n));
            }
            reply(ex, 200, String.join("\r\n", lines).getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith(PICTURES) && pictures.contains(path.substring(PICTURES.length()))) {
            reply(ex, 200, Files.readAllBytes(new File(folder, path.substring(PICTURES.length())).toPath()));
        } else if (path.equals(BASE + "android_votegoogle.php")) {
            Map<String, String> query = new HashMap<>();
            String raw = ex.getRequestURI().getRawQuery();
            for (String pair : (raw == null ? "" : raw).split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
            String name = query.get("n");
            String star = query.getOrDefault("r", "");
            if (!pictures.contains(name) || !star.matches("[1-5]")) {
                reply(ex, 400, ("Error: no vote taken for " + name + " with star " + star).getBytes(StandardCharsets.UTF_8));
                return;
            }
            int[] t = votes.computeIfAbsent(name, n -> new int[2]);
            t[0]++;
            t[1] += Integer.parseInt(star);
            reply(ex, 200, ("Thank you! " + name + " now has " + t[0] + " votes, average star "
                    + average(name)).getBytes(StandardCharsets.UTF_8));
        } else {
            reply(ex, 404, ("Not found: " + path).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void reply(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
