// Stands in for the recipe server that Recept calls (shared/JOBS.md): serves a plain recipes file, scaled for real.
// Start: java stubs/RecipeServer.java [recipes file] [port]
import com.sun.net.httpserver.HttpServer;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.file.*;

public class RecipeServer {
    static String json(String s) {
        return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + '"';
    }

    public static void main(String[] args) throws Exception {
        String[] recipes = Files.readString(Path.of(args.length > 0 ? args[0] : "stubs/recipes.txt")).trim().split("\n\\s*\n");
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", args.length > 1 ? Integer.parseInt(args[1]) : 8080), 0);
        server.createContext("/recipes", exchange -> {
            String[] path = exchange.getRequestURI().getPath().split("/");
            String query = exchange.getRequestURI().getQuery(), body = "";
            int id = path.length < 3 ? -1 : path[2].matches("\\d{1,9}") ? Integer.parseInt(path[2]) : 0, status = 200;
            for (int i = 0; id < 0 && i < recipes.length; i++)
                body += (i > 0 ? ", " : "[") + "{\"someId\": " + (i + 1) + ", \"title\": " + json(recipes[i].split("\n")[0]) + "}";
            if (id < 0) body += "]";
            else if (id < 1 || id > recipes.length) status = 404;
            else if (query == null || !query.matches("eaters=[1-9]\\d{0,8}")) status = 400;
            else {
                String[][] rows = recipes[id - 1].lines().map(line -> line.trim().split("\\s+", 3)).toArray(String[][]::new);
                int[] width = {1, 1};
                for (int i = 1; i < rows.length; i++) {
                    rows[i][0] = new BigDecimal(rows[i][0]).multiply(new BigDecimal(query.substring(7))).stripTrailingZeros().toPlainString();
                    for (int c = 0; c < 2; c++) width[c] = Math.max(width[c], rows[i][c].length());
                }
                body = recipes[id - 1].split("\n")[0] + "\nPortioner: " + query.substring(7) + "\n";
                for (int i = 1; i < rows.length; i++)
                    body += String.format("\n%" + width[0] + "s %-" + width[1] + "s %s", (Object[]) rows[i]);
                body = "{\"text\": " + json(body) + "}";
            }
            byte[] bytes = body.getBytes("UTF-8");
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
    }
}
