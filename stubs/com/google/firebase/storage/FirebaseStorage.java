// Stand-in for Firebase Storage (not served by any registry here): files kept in a folder under
// java.io.tmpdir for the run, served over HTTP on 127.0.0.1 by the JDK's HttpServer.
package com.google.firebase.storage;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class FirebaseStorage {
    private static FirebaseStorage instance;

    final File folder;
    final HttpServer server;

    private FirebaseStorage() throws IOException {
        folder = Files.createTempDirectory("storage").toFile();
        // Port 0 takes a free port, so the address of stored files differs each run, whereas
        // Firebase Storage download URLs point at its own HTTPS host.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                File file = new File(folder, exchange.getRequestURI().getPath());
                boolean found = file.isFile();
                exchange.sendResponseHeaders(found ? 200 : 404, found ? file.length() : -1);
                try (OutputStream out = exchange.getResponseBody()) {
                    if (found) {
                        Files.copy(file.toPath(), out);
                    }
                }
            }
        });
        server.start();
    }

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            try {
                instance = new FirebaseStorage();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }
}
