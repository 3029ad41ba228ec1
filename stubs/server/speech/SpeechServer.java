/*
 * Serves the speech endpoint locally by saving the upload to a temp file, converting it with
 * ffmpeg and returning pocketsphinx's text; unlike the public service, it listens only on the
 * loopback address and accepts any non-empty bearer token without checking it.
 */
package speech;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Stand-in for the speech-to-text service, which can't be reached here. POST /speech with
 * "Authorization: Bearer <token>" and Content-Type audio/wav or audio/mpeg3: the body is decoded
 * by Debian's ffmpeg to 16 kHz mono WAV and transcribed by Debian's pocketsphinx_continuous.
 * Answers 200 {"_text": "..."}, 404 when no speech is heard, 401 without a token and 415 for
 * another content type. Run by hand: java stubs/server/speech/SpeechServer.java 8080
 */
public class SpeechServer {

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/speech", SpeechServer::handle);
        server.start();
        return server;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (auth == null || !auth.startsWith("Bearer ") || auth.trim().length() == "Bearer".length()) {
            answer(exchange, 401, "{\"error\": \"Bearer token missing\"}");
        } else if (!"audio/wav".equals(type) && !"audio/mpeg3".equals(type)) {
            answer(exchange, 415, "{\"error\": \"Unsupported content type\"}");
        } else {
            File input = File.createTempFile("speech", ".in");
            File wav = File.createTempFile("speech", ".wav");
            try {
                Files.copy(exchange.getRequestBody(), input.toPath(), StandardCopyOption.REPLACE_EXISTING);
                run("ffmpeg", "-y", "-loglevel", "error", "-i", input.getPath(), "-ar", "16000", "-ac", "1", wav.getPath());
                String words = run("pocketsphinx_continuous", "-infile", wav.getPath(), "-logfn", "/dev/null").trim().replaceAll("\\s+", " ");
                if (words.isEmpty()) {
                    answer(exchange, 404, "{\"error\": \"No speech heard\"}");
                } else {
                    answer(exchange, 200, "{\"_text\": \"" + words.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}");
                }
            } catch (InterruptedException e) {
                answer(exchange, 500, "{\"error\": \"Interrupted\"}");
            } finally {
                input.delete();
                wav.delete();
            }
        }
    }

    private static String run(String... command) throws IOException, InterruptedException {
        Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        process.waitFor();
        return out;
    }

    private static void answer(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = start(Integer.parseInt(args[0])).getAddress().getPort();
        System.out.println("Speech stand-in on http://127.0.0.1:" + port + "/speech");
    }
}
