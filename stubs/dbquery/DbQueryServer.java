/*
 * Stand-in for the app's db-query server, which can't be had here. It serves
 * POST /elite-draw-tips/db-query on the port of the server.url setting: the form fields type and sql,
 * then the values that it binds to the ? marks in their order. The SQL runs on an in-memory H2
 * database in MySQL mode, made from stubs/schema.sql and stubs/data.sql. gridDataSource answers a
 * JSON array of row objects keyed by column label (no rows: an empty answer), insert answers the
 * JSON string "success", and an SQL error answers its message.
 */
package dbquery;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

public class DbQueryServer {
    private static Connection db;

    /** Starts the server once and gives the database its schema and sample data anew. */
    public static synchronized Connection reset() throws IOException, SQLException {
        if (db == null) {
            db = DriverManager.getConnection("jdbc:h2:mem:tips;MODE=MySQL;DATABASE_TO_LOWER=TRUE");
            URI url = URI.create(System.getProperty("server.url"));
            HttpServer server = HttpServer.create(new InetSocketAddress("localhost", url.getPort()), 0);
            server.createContext(url.getPath(), exchange -> {
                byte[] answer = answer(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))
                        .getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, answer.length == 0 ? -1 : answer.length);
                exchange.getResponseBody().write(answer);
                exchange.close();
            });
            server.start();
        }
        db.createStatement().execute("DROP ALL OBJECTS; RUNSCRIPT FROM 'stubs/schema.sql'; RUNSCRIPT FROM 'stubs/data.sql'");
        return db;
    }

    static synchronized String answer(String body) {
        Map<String, String> form = new LinkedHashMap<>();
        for (String field : body.split("&")) {
            String[] nameValue = field.split("=", 2);
            form.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
                    nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
        }
        String type = form.remove("type");
        try (PreparedStatement statement = db.prepareStatement(form.remove("sql"))) {
            int i = 0;
            for (String value : form.values()) {
                statement.setString(++i, value);
            }
            if ("insert".equals(type)) {
                statement.executeUpdate();
                return "\"success\"";
            }
            ResultSet rows = statement.executeQuery();
            ResultSetMetaData columns = rows.getMetaData();
            JSONArray array = new JSONArray();
            while (rows.next()) {
                JSONObject row = new JSONObject();
                for (int c = 1; c <= columns.getColumnCount(); c++) {
                    String value = rows.getString(c);
                    row.put(columns.getColumnLabel(c), value == null ? JSONObject.NULL : value);
                }
                array.put(row);
            }
            return array.length() == 0 ? "" : array.toString();
        } catch (SQLException | JSONException e) {
            return e.getMessage();
        }
    }
}
