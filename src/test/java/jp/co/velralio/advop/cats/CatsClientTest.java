package jp.co.velralio.advop.cats;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The CATS client against a gateway on this machine. */
public class CatsClientTest {

    /** Plays the gateway: answers each uri with its given body (404 if none) and keeps the last request. */
    static class Gateway {
        final HttpServer server;
        /**
         * Keyed by the request uri exactly as received, so a key must match the client's path
         * character for character.
         */
        final Map<String, String> answers = new ConcurrentHashMap<>();
        /**
         * Volatile because the server's handler thread writes it while the test thread reads it.
         */
        volatile String request;

        Gateway() throws IOException {
            // Port 0 lets the system pick a free port, read back in client().
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                // Only the latest request is kept; each new one overwrites it.
                request = exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body;
                String answer = answers.get(exchange.getRequestURI().toString());
                byte[] bytes = answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
                // An unknown uri gives 404; an empty body is sent with length -1, which HttpServer
                // takes as no body, otherwise with its exact byte length.
                exchange.sendResponseHeaders(answer == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            });
            server.start();
        }

        CatsClient client() {
            return new CatsClient("127.0.0.1", server.getAddress().getPort(), 1000, 3000);
        }
    }

    Gateway gateway;

    @Before
    public void setUp() throws IOException {
        gateway = new Gateway();
    }

    @After
    public void tearDown() {
        gateway.server.stop(0);
    }

    @Test
    public void setsLanguageAndReadsMachineSerial() throws IOException {
        gateway.answers.put("/service/systeminfo/system/set_langcode", "{\"set_langcode\":{\"result\":1}}");
        gateway.answers.put("/service/systeminfo/spparam/machine_info", "{\"machine_info\":{\"machine_serial\":\"X123\"}}");
        CatsClient client = gateway.client();

        assertEquals(1, client.setLangCode(4).getResult());
        // setLangCode(4) sends langcode=4 as the PUT body.
        assertEquals("PUT /service/systeminfo/system/set_langcode langcode=4", gateway.request);
        assertEquals("X123", client.getMachineSerial());
        // The GET carries no body, so the recorded request ends with the joining space.
        assertEquals("GET /service/systeminfo/spparam/machine_info ", gateway.request);
    }
}
