// A stand-in for the app's server, for the tests and the start: on web_path's address it answers
// POST insert_update.php by running the form field pass_sql on an H2 database that holds
// src/main/sql/tblmember.sql and the example members of stubs/members.sql. It answers nothing
// when the statement ran, and the database's error message when it failed.
package com.example.ppedmas;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

import org.h2.jdbc.JdbcException;

public class WebServer {

    public static final String DATABASE = "jdbc:h2:mem:ppedmas";

    private final Connection db;
    private final HttpServer http;

    public WebServer(String webPath) throws IOException, SQLException {
        db = DriverManager.getConnection(DATABASE);
        try (Statement statement = db.createStatement()) {
            statement.execute(Files.readString(Path.of("src/main/sql/tblmember.sql")));
            statement.execute(Files.readString(Path.of("stubs/members.sql")));
        }
        URI uri = URI.create(webPath);
        http = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        http.createContext(uri.getPath() + "insert_update.php", this::insertUpdate);
        http.start();
    }

    private void insertUpdate(HttpExchange exchange) throws IOException {
        String sql = null;
        for (String field : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            if (field.startsWith("pass_sql=")) {
                sql = URLDecoder.decode(field.substring(9), StandardCharsets.UTF_8);
            }
        }
        String answer = "";
        try (Statement statement = db.createStatement()) {
            System.out.println("server: " + sql + "\nserver: " + statement.executeUpdate(sql) + " row(s) changed");
        } catch (SQLException e) {
            answer = ((JdbcException) e).getOriginalMessage();
            System.out.println("server: " + sql + "\nserver: " + answer);
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    public void stop() throws SQLException {
        http.stop(0);
        db.close();
    }
}
