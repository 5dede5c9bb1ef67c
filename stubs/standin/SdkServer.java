package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zenravex.encrypt.Encrypt2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

/**
 * Stand-in for the SDK server (a game's server is not rebuilt): an HTTP server on 127.0.0.1 at a
 * port chosen at start. Each POST is answered with 200 and the request's own JSON, read as the
 * client writes it (gzip of Encrypt2-encoded text) and written back as readJsonData reads it. Each
 * GET is answered with the bytes of the file given at start, or the slice a "Range: bytes=a-b"
 * header asks for, with 206.
 */
public class SdkServer
{
    private static final String KEY = "1";

    /** The JSON of each POST, in the order received. */
    public final List<String> received = new CopyOnWriteArrayList<String>();
    /** The Range header of the last GET, or null when it had none. */
    public volatile String lastRange;

    private final HttpServer server;
    private final byte[] file;

    public SdkServer(byte[] file) throws IOException
    {
        this.file = file;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort()
    {
        return server.getAddress().getPort();
    }

    public String url(String path)
    {
        return "http://127.0.0.1:" + getPort() + path;
    }

    public void stop()
    {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException
    {
        try
        {
            if ("POST".equals(exchange.getRequestMethod()))
                answerPost(exchange);
            else
                answerGet(exchange);
        }
        finally
        {
            exchange.close();
        }
    }

    private void answerPost(HttpExchange exchange) throws IOException
    {
        byte[] body = new GZIPInputStream(exchange.getRequestBody()).readAllBytes();
        String json = Encrypt2.decode(new String(body, StandardCharsets.UTF_8), KEY);
        received.add(json);

        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        Encrypt2.compress(reply, Encrypt2.encode(json, KEY), KEY);
        send(exchange, 200, reply.toByteArray());
    }

    private void answerGet(HttpExchange exchange) throws IOException
    {
        String range = exchange.getRequestHeaders().getFirst("Range");
        lastRange = range;
        if (range == null || !range.startsWith("bytes="))
        {
            send(exchange, 200, file);
            return;
        }
        String[] bounds = range.substring("bytes=".length()).split("-", -1);
        int from = Integer.parseInt(bounds[0]);
        int to = bounds[1].isEmpty() ? file.length - 1 : Math.min(Integer.parseInt(bounds[1]), file.length - 1);
        exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + file.length);
        send(exchange, 206, Arrays.copyOfRange(file, from, to + 1));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException
    {
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
