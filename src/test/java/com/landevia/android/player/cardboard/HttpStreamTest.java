/*
 * Exercises ZionActivity.createHTTPStream against a throwaway HttpServer bound to the loopback
 * address. startServer registers the echo, redirect and not-found handlers before each test, and
 * stopServer shuts the server down after it. Each test opens a stream with a chosen method, body,
 * request headers, timeout and redirect setting, then checks the status written into the
 * one-element array, the response header text collected in the StringBuffer, and the body. readAll
 * drains a stream in small chunks and checks the stream's position before releasing it.
 */
package com.landevia.android.player.cardboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** ZionActivity.createHTTPStream against a server on 127.0.0.1. */
public class HttpStreamTest extends AppTestCase {
  private HttpServer server;
  private String base;

  @Before
  public void startServer() throws IOException {
    // Port 0 lets the operating system choose a free port, so base must be built from the port
    // actually bound once the server has started.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/echo", exchange -> {
      // The echo body is the request method, a space, and the request body, so a GET with no body
      // echoes "GET " with a trailing space.
      String body = exchange.getRequestMethod() + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
      // String.valueOf turns a missing X-Test request header into the text "null", so X-Echo is
      // always present in the response.
      exchange.getResponseHeaders().add("X-Echo", String.valueOf(exchange.getRequestHeaders().getFirst("X-Test")));
      respond(exchange, 200, body);
    });
    server.createContext("/moved", exchange -> {
      exchange.getResponseHeaders().add("Location", "/echo");
      respond(exchange, 302, "");
    });
    // Gives the error-status test a non-empty body to read back.
    server.createContext("/missing", exchange -> respond(exchange, 404, "not here"));
    server.start();
    base = "http://127.0.0.1:" + server.getAddress().getPort();
  }

  @After
  public void stopServer() {
    server.stop(0);
  }

  /**
   * Sends the status and body, then closes the response stream so the exchange completes.
   */
  private static void respond(HttpExchange exchange, int status, String body) throws IOException {
    byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
    // A length of -1 tells HttpServer there is no body at all, while 0 would mean a chunked body
    // of unknown length, so empty bodies take the -1 branch.
    exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }

  private static String readAll(ZionActivity.HTTPStream stream) {
    StringBuilder sb = new StringBuilder();
    // The four-byte buffer forces several reads; "POST watched=1" (14 bytes) comes back as reads
    // of 4, 4, 4 and 2 before read returns a non-positive count.
    byte[] buf = new byte[4];
    int n;
    while ((n = stream.read(buf, buf.length)) > 0) {
      sb.append(new String(buf, 0, n, StandardCharsets.UTF_8));
    }
    // Comparing characters with the stream position only holds because every body here is ASCII,
    // where one byte is one character.
    assertEquals(sb.length(), stream.getPosition());
    stream.release();
    return sb.toString();
  }

  @Test
  public void getSendsHeadersAndReadsTheBody() {
    int[] status = new int[1];
    StringBuffer headers = new StringBuffer();
    // The header text mixes a valid line with a line lacking a colon and a line with an empty
    // name; the test expects the valid X-Test line still reaches the server despite the malformed
    // ones.
    ZionActivity.HTTPStream stream = ZionActivity.createHTTPStream(base + "/echo", false, null,
        "X-Test: vr\nno colon here\n: empty name", 0, status, headers, 0);
    assertEquals(200, status[0]);
    // HttpServer normalises header names to a leading capital with the rest lower case, which is
    // why the echoed header reads "X-echo".
    assertTrue(headers.toString(), headers.toString().contains("X-echo: vr\n"));
    assertEquals("GET ", readAll(stream));
  }

  @Test
  public void postSendsItsBody() {
    int[] status = new int[1];
    ZionActivity.HTTPStream stream = ZionActivity.createHTTPStream(base + "/echo", true, "watched=1".getBytes(),
        "", 1000, status, new StringBuffer(), 0);
    assertEquals("POST watched=1", readAll(stream));
  }

  @Test
  public void redirectIsFollowedOnlyWhenAllowed() {
    int[] status = new int[1];
    StringBuffer headers = new StringBuffer();
    // With 0 as the last argument the 302 is returned as it is, and its Location header is visible
    // to the caller.
    ZionActivity.HTTPStream stream = ZionActivity.createHTTPStream(base + "/moved", false, null, "", 0, status, headers, 0);
    assertEquals(302, status[0]);
    assertTrue(headers.toString().contains("Location: /echo\n"));
    stream.release();

    headers.setLength(0);
    // With 1 as the last argument the redirect to /echo is followed, so the status and headers
    // come from the echo response and no Location remains.
    stream = ZionActivity.createHTTPStream(base + "/moved", false, null, "", 0, status, headers, 1);
    assertEquals(200, status[0]);
    assertTrue(!headers.toString().contains("Location"));
    assertEquals("GET ", readAll(stream));
  }

  @Test
  public void errorStatusKeepsItsBody() {
    int[] status = new int[1];
    ZionActivity.HTTPStream stream = ZionActivity.createHTTPStream(base + "/missing", false, null, "", 0, status, new StringBuffer(), 0);
    assertEquals(404, status[0]);
    assertEquals("not here", readAll(stream));

    // HttpServer accepts new contexts while it is running, so this handler is live for the request
    // that follows.
    server.createContext("/empty", exchange -> respond(exchange, 500, ""));
    // An error status with an empty body still yields a stream, which reads as an empty string.
    stream = ZionActivity.createHTTPStream(base + "/empty", false, null, "", 0, status, new StringBuffer(), 0);
    assertEquals(500, status[0]);
    assertEquals("", readAll(stream));
  }

  @Test
  public void unreachableServerGivesNoStream() {
    // Stopping the server first makes the connection fail, and createHTTPStream is expected to
    // return null rather than a stream.
    server.stop(0);
    assertNull(ZionActivity.createHTTPStream(base + "/echo", false, null, "", 500, new int[1], new StringBuffer(), 0));
  }
}
