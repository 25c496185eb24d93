/*
 * Checks CatsClient's rules against the local Gateway stub from CatsClientTest; each test gets a
 * new server and client, and the server is stopped afterwards. The scan send answer's resend flag
 * is rewritten from the count, an empty body gives null, the machine file is filled from the body,
 * and an error status or a stopped server surfaces as IOException.
 */
package jp.co.velralio.advop.cats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The client's rules: the resend flag, empty answers, files and failures. */
public class CatsClientRulesTest {
    CatsClientTest.Gateway gateway;
    CatsClient client;

    @Before
    public void setUp() throws IOException {
        gateway = new CatsClientTest.Gateway();
        client = gateway.client();
    }

    @After
    public void tearDown() {
        gateway.server.stop(0);
    }

    @Test
    public void scanSendTurnsResendCountIntoFlag() throws IOException {
        String uri = "/service/systeminfo/scanparam/sendinfo";
        // With resend_num 0 the flag comes back as 1 although 0 was sent; below, with resend_num 3
        // it comes back as 0 although 1 was sent.
        gateway.answers.put(uri, "{\"scan_sendinfo\":{\"resend\":{\"resend_num\":0,\"resend\":0}}}");
        assertEquals("{\"resend_num\":0,\"resend\":1}", new Gson().toJson(client.getScanSend().getResend()));
        gateway.answers.put(uri, "{\"scan_sendinfo\":{\"resend\":{\"resend_num\":3,\"resend\":1}}}");
        assertEquals("{\"resend_num\":3,\"resend\":0}", new Gson().toJson(client.getScanSend().getResend()));
        // An answer with no scan_sendinfo makes getScanSend return null instead of throwing.
        gateway.answers.put(uri, "{}");
        assertNull(client.getScanSend());
    }

    @Test
    public void writeLogSendsTextAndAnswersNullWhenEmpty() throws IOException {
        // An empty 200 body makes requestWriteLog return null; the stub records method, uri and
        // body, so the text must go out as the raw PUT body.
        gateway.answers.put("/service/systeminfo/log/write_log", "");
        assertNull(client.requestWriteLog("line 1"));
        assertEquals("PUT /service/systeminfo/log/write_log line 1", gateway.request);
    }

    @Test
    public void machineFileIsWrittenOrMissing() throws IOException {
        File file = File.createTempFile("lui", ".bin");
        file.deleteOnExit();
        gateway.answers.put("/service/systeminfo/system/lui_machine_file", "machine data");
        // The client returns the same File it was given, after writing the response body into it.
        assertEquals(file, client.getLuiMachineFile(file));
        assertEquals("machine data", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));

        // An empty body for the machine file is an IOException, not an empty file.
        gateway.answers.put("/service/systeminfo/system/lui_machine_file", "");
        assertThrows(IOException.class, () -> client.getLuiMachineFile(file));
    }

    @Test
    public void errorStatusOrNoServerIsIOException() {
        // No answer is registered for the notification uri, so the stub replies 404, which the
        // client raises as IOException.
        assertThrows(IOException.class, () -> client.getNotification());
        // Once the server is stopped nothing listens on the port, so the connection itself fails,
        // also as IOException.
        gateway.server.stop(0);
        assertThrows(IOException.class, () -> client.setLangCode(4));
    }
}
