/*
 * Stand-in for the app's sticker server (not to be had here), on 127.0.0.1 at a free port.
 * It serves a folder of packs: each subfolder is one pack, with a pack.json of the pack's fields
 * beside its tray icon (the .png) and its stickers (the .webp files).
 *   GET /generate-schema/<package>  the schema of all packs, image URLs under /uploadpack/
 *   GET /uploadpack/<name>          that file from whichever pack holds it, else 404
 */
package stickerserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

public final class StickerServer implements AutoCloseable {
    private final File root;
    private final HttpServer http;

    public StickerServer(File root) throws IOException {
        this.root = root;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/generate-schema/", this::schema);
        http.createContext("/uploadpack/", this::file);
        http.start();
    }

    /** The base URL that the app's paths resolve against. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    private File[] sorted(File dir) {
        File[] files = dir.listFiles();
        if (files == null) return new File[0];
        Arrays.sort(files);
        return files;
    }

    private void schema(HttpExchange exchange) throws IOException {
        String packageName = exchange.getRequestURI().getPath().substring("/generate-schema/".length());
        String uploads = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/uploadpack/";
        JsonArray packs = new JsonArray();
        for (File dir : sorted(root)) {
            File packJson = new File(dir, "pack.json");
            if (!packJson.isFile()) continue;
            JsonObject pack = JsonParser.parseString(Files.readString(packJson.toPath())).getAsJsonObject();
            JsonArray stickers = new JsonArray();
            for (File image : sorted(dir)) {
                String name = image.getName();
                if (name.endsWith(".png")) {
                    pack.addProperty("tray_image_file", uploads + name);
                } else if (name.endsWith(".webp")) {
                    JsonObject sticker = new JsonObject();
                    sticker.addProperty("image_file", uploads + name);
                    sticker.add("emojis", new JsonArray());
                    stickers.add(sticker);
                }
            }
            pack.add("stickers", stickers);
            packs.add(pack);
        }
        JsonObject schema = new JsonObject();
        schema.addProperty("android_play_store_link", "https://play.google.com/store/apps/details?id=" + packageName);
        schema.add("sticker_packs", packs);
        send(exchange, 200, schema.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void file(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/uploadpack/".length());
        for (File dir : sorted(root)) {
            for (File image : sorted(dir)) {
                if (image.getName().equals(name) && !name.equals("pack.json")) {
                    send(exchange, 200, Files.readAllBytes(image.toPath()));
                    return;
                }
            }
        }
        send(exchange, 404, new byte[0]);
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @Override
    public void close() {
        http.stop(0);
    }
}
