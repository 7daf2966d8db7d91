/*
 * Stand-in for the power-management agent that the applet commands. It answers the applet's two
 * POSTs on localhost and prints the command it would carry out; it shuts nothing down.
 * Run: java stubs/CpmAgent.java 8080
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Serves two paths on the loopback address: the probe always gets 200, and the command gets 200
 * only for REBOOT, PERMANENT, or TIMED with one to three digits, otherwise 400.
 */
public class CpmAgent {
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/CPMAGENT/OPERATIONS.CPM", exchange -> {
            body(exchange);
            System.out.println("Access probe accepted");
            answer(exchange, 200);
        });
        server.createContext("/CPMAGENT/SDREBOOT.CPM", exchange -> {
            String command = body(exchange);
            String action = null;
            if (command.equals("REBOOT"))
                action = "reboot";
            else if (command.equals("PERMANENT"))
                action = "permanent shutdown";
            else if (command.matches("TIMED\n[0-9]{1,3}\n"))
                action = "shutdown for " + Integer.parseInt(command.substring(6, command.length() - 1)) + " minutes";
            if (action == null) {
                System.out.println("Refused command: " + command.replace("\n", "\\n"));
                answer(exchange, 400);
            } else {
                System.out.println("Would carry out: " + action);
                answer(exchange, 200);
            }
        });
        server.start();
        System.out.println("Agent stand-in listening on http://localhost:" + port + "/");
    }

    static String body(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
    }

    static void answer(HttpExchange exchange, int status) throws IOException {
        exchange.sendResponseHeaders(status, -1);
        exchange.close();
    }
}
