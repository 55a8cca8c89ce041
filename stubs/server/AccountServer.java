// Stand-in for the account server that the config document's so_url names: an HTTP server on 127.0.0.1 answering
// the login form that APIService posts, from the accounts in a data file. From the project's root:
//   java stubs/server/AccountServer.java [port, default 8080] [accounts file, default stubs/server/accounts.txt]

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AccountServer {

    // the device each account is bound to: the data file's, else the first that signs in
    static final Map<String, String> devices = new ConcurrentHashMap<>();

    public static void main(String[] args) throws Exception {
        // The port comes from the first argument and the accounts file from the second, and the
        // server binds only to the loopback address, so other machines cannot reach it.
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path accounts = Path.of(args.length > 1 ? args[1] : "stubs/server/accounts.txt");
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/login", exchange -> {
            Map<String, String> form = new HashMap<>();
            // Each `&`-separated pair splits at its first `=`, so a value may itself contain `=`.
            // A pair without `=` maps to "". When a key repeats, the later value wins.
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                String[] field = pair.split("=", 2);
                form.put(URLDecoder.decode(field[0], StandardCharsets.UTF_8),
                        field.length > 1 ? URLDecoder.decode(field[1], StandardCharsets.UTF_8) : "");
            }
            // The accounts file is re-read on every request, so edits apply without a restart.
            byte[] body = answer(form, Files.readAllLines(accounts)).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.out.println("Account server on http://127.0.0.1:" + port + "/login");
    }

    static String answer(Map<String, String> form, List<String> accounts) {
        for (String line : accounts) {
            // The -1 limit keeps trailing empty fields, so a line with an empty device field still
            // has five fields and is not skipped.
            String[] account = line.split("\\|", -1);
            if (line.startsWith("#") || account.length < 5 || !account[0].equals(form.get("username"))) {
                continue;
            }
            // A wrong password stops the search and gives the same refusal as an unknown user, so
            // only the first line with a matching name counts.
            if (!account[1].equals(form.get("password"))) {
                break;
            }
            // The validity date must be ISO `yyyy-MM-dd`. A date equal to today gives 0 days and
            // is still accepted.
            long days = ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(account[2]));
            if (days < 0) {
                return refusal("Your account expired on " + account[2] + ".");
            }
            String udid = form.getOrDefault("udid", "");
            // With an empty device field, the first `udid` to sign in is bound. For example,
            // device A binds, and later device B is refused. The binding lives only in memory.
            if (!devices.computeIfAbsent(account[0], name -> account[3].isEmpty() ? udid : account[3]).equals(udid)) {
                return refusal("You cannot use this account on another device.");
            }
            String etisalat = "", du = "";
            StringBuilder bundle = new StringBuilder();
            // For entries `a:1,b:2,c:3`, `server_ip` takes the first IP whose network is not 2
            // (a). `server_ip_du` takes the first whose network is not 1 (b). Any other network,
            // like 3, qualifies for both.
            for (String server : account[4].split(",")) {
                String[] entry = server.split(":");
                String ip = entry[0], network = entry[1];
                if (etisalat.isEmpty() && !network.equals("2")) {
                    etisalat = ip;
                }
                if (du.isEmpty() && !network.equals("1")) {
                    du = ip;
                }
                // The network goes into the JSON unquoted, as number text.
                bundle.append(bundle.length() == 0 ? "" : ",").append("{\"ip\":\"").append(ip).append("\",\"network\":").append(network).append('}');
            }
            return "{\"response_code\":1,\"server_ip\":\"" + etisalat + "\",\"server_ip_du\":\"" + du
                    + "\",\"expire_in_days\":" + days + ",\"validity_date\":\"" + account[2] + "\",\"ip_bundle\":[" + bundle + "]}";
        }
        return refusal("Wrong username or password.");
    }

    static String refusal(String message) {
        return "{\"response_code\":0,\"message\":\"" + message + "\"}";
    }
}
