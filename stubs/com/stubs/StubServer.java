/*
 * handle parses each request into Request, then routes it by path prefix to ContentServer,
 * ImageService, catalogueReply or a download. All state sits in static fields and the temp upload
 * folder, so uploads, added categories and drafts last only for the process; start must run first.
 */
package com.stubs;

import com.dalrivio.common.ServerConfig;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for every server the app calls (README), in-process on this machine at the one setting
 * {@link ServerConfig#URL}. It serves its own data from stubs/data (catalogue.json, content.json,
 * files/) and keeps what is uploaded in a temp folder:
 * - content server: appsystem/app/piccat/u/typeList, appsystem/app/mito/u/tagList and queryList
 *   (form POST, Base64-encoded JSON replies, paged by pageNo/pageSize);
 * - file server: filemanage2/public/filemanage/file/typeData, appData, cloudMusicData (paged);
 * - resource and template server: api/v1/type/list, api/v1/file/list, api/v1/file/upload (multipart,
 *   stored and listed back);
 * - draft server: api/v1/backup/list, create, update, delete;
 * - image service (oauth/2.0/token and rest/2.0/...) and cartoon service (api/v1/cartoonSelfie2): see
 *   {@link ImageService};
 * - plain downloads: files/PATH from stubs/data/files (a folder is zipped when PATH.zip is asked for),
 *   uploads/PATH from what was uploaded.
 * Only JDK classes and Gson are used, so a server started in one Robolectric sandbox keeps working
 * when another sandbox's classes are loaded.
 */
public class StubServer {
    private static HttpServer server;
    private static String base;
    private static final Gson GSON = new Gson();
    private static final File DATA = new File(System.getProperty("stubs.data", "stubs/data"));
    private static File uploads;
    private static JsonObject catalogue;
    /** Drafts on the draft server, newest last; each one a CloudDraft object. */
    private static final List<JsonObject> drafts = new ArrayList<>();
    private static int draftCount;

    /**
     * Starts the server once on the setting's port. When that port is taken (another build on this
     * machine), it takes a free port and points the setting at it, so call this before the app
     * builds its configs from the setting.
     */
    public static synchronized void start() {
        if (server != null) return;
        try {
            URI uri = URI.create(ServerConfig.URL);
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", uri.getPort()), 0);
            } catch (BindException e) {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
                ServerConfig.URL = "http://127.0.0.1:" + server.getAddress().getPort();
                System.setProperty("server.url", ServerConfig.URL); // for classes loaded later (other sandboxes)
            }
            base = "http://127.0.0.1:" + server.getAddress().getPort();
            uploads = Files.createTempDirectory("stub-uploads").toFile();
            File stored = uploads;
            Runtime.getRuntime().addShutdownHook(new Thread(() -> deleteTree(stored)));
            catalogue = JsonParser.parseString(read(new File(DATA, "catalogue.json"))).getAsJsonObject();
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }));
            server.createContext("/", StubServer::handle);
            // the dispatcher thread takes the daemon flag of the thread that starts it
            Thread starter = new Thread(server::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
            System.out.println("stub server: " + base);
        } catch (Exception e) {
            server = null;
            throw new IllegalStateException("stub server did not start", e);
        }
    }

    static synchronized JsonObject catalogueType(String name) {
        return catalogue.getAsJsonObject(name);
    }

    /** The address the server answers at, for building URLs of its own files. */
    static String base() {
        return base;
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("^/+", "");
            Request req = new Request(ex);
            if (path.startsWith("files/")) {
                file(ex, new File(DATA, "files"), path.substring(6));
            } else if (path.startsWith("uploads/")) {
                file(ex, uploads, path.substring(8));
            } else if (path.startsWith("appsystem/app/")) {
                Object reply = ContentServer.reply(path, req);
                send(ex, 200, "text/plain", Base64.getEncoder().encode(GSON.toJson(reply).getBytes(StandardCharsets.UTF_8)));
            } else if (path.startsWith("oauth/") || path.startsWith("rest/2.0/") || path.startsWith("api/v1/cartoon")) {
                json(ex, ImageService.reply(path, req));
            } else if (path.startsWith("filemanage2/public/filemanage/file/") || path.startsWith("api/v1/")) {
                // The last two path segments name the call: .../filemanage/file/appData gives
                // file/appData and api/v1/type/list gives type/list.
                json(ex, catalogueReply(path.substring(path.lastIndexOf('/', path.lastIndexOf('/') - 1) + 1), req));
            } else {
                send(ex, 404, "text/plain", ("no such path: " + path).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    // ---- file, resource, template and draft servers: {code, msg, data}, code 0 is success ----

    private static synchronized Object catalogueReply(String call, Request req) throws IOException {
        JsonObject type = catalogue.getAsJsonObject(req.get("type"));
        switch (call) {
            case "file/typeData":
            case "type/list":
                if (type == null) return result(1, "unknown type", new JsonArray());
                JsonArray sorts = new JsonArray();
                for (JsonElement e : type.getAsJsonArray("sorts")) {
                    JsonObject sort = e.getAsJsonObject().deepCopy();
                    // A category whose version is below ver_min is dropped; with no ver_min both
                    // read as 0, so versionless categories stay.
                    if (number(sort, "version") < number(req.get("ver_min"))) continue;
                    sort.addProperty("type", req.get("type"));
                    sort.addProperty("icon", url(string(sort, "icon")));
                    sorts.add(sort);
                }
                return result(0, "ok", sorts);
            case "file/appData":
            case "file/list":
                if (type == null) return result(1, "unknown type", new JsonArray());
                return result(0, "ok", items(type, req.get("category")));
            case "file/cloudMusicData": {
                JsonArray all = type == null ? new JsonArray() : items(type, req.get("category"));
                // The page size is fixed at 4 here, whatever the request sends; 9 items give
                // last_page 3, with only item 8 on page 3.
                int perPage = 4, page = Math.max(1, (int) number(req.get("page_num")));
                int last = Math.max(1, (all.size() + perPage - 1) / perPage);
                JsonArray list = new JsonArray();
                for (int i = (page - 1) * perPage; i < Math.min(all.size(), page * perPage); i++) list.add(all.get(i));
                JsonObject data = new JsonObject();
                data.addProperty("total", all.size());
                data.addProperty("per_page", perPage);
                data.addProperty("current_page", page);
                data.addProperty("last_page", last);
                data.add("data", list);
                // An unknown type still gets the paged shape, empty, with code 1.
                return result(type == null ? 1 : 0, type == null ? "unknown type" : "ok", data);
            }
            case "file/upload":
                return upload(req);
            case "backup/list":
            case "backup/create":
            case "backup/update":
            case "backup/delete":
                return draft(call.substring(7), req);
            default:
                return result(404, "no such call: " + call, null);
        }
    }

    /** The items of a type, of one category or of all when none is given, with absolute URLs. */
    private static JsonArray items(JsonObject type, String category) {
        JsonArray list = new JsonArray();
        for (JsonElement e : type.getAsJsonArray("items")) {
            JsonObject item = e.getAsJsonObject();
            if (!category.isEmpty() && !category.equals(string(item, "sort"))) continue;
            JsonObject out = item.deepCopy();
            for (String key : new String[]{"id", "ufid", "name", "file", "cover", "cover2", "suffix", "video", "sort", "version"}) {
                // Missing keys are filled so every item has the same ones: strings default to
                // empty, ufid to the item's id, the numbers below to 0.
                if (!out.has(key)) out.addProperty(key, key.equals("ufid") ? string(item, "id") : "");
            }
            for (String key : new String[]{"duration", "width", "height"}) {
                if (!out.has(key)) out.addProperty(key, 0);
            }
            if (!out.has("updatetime")) out.addProperty("updatetime", "1700000000000");
            String file = string(item, "file");
            if (string(out, "suffix").isEmpty() && file.contains(".")) {
                out.addProperty("suffix", file.substring(file.lastIndexOf('.') + 1));
            }
            for (String key : new String[]{"file", "cover", "cover2", "video"}) {
                out.addProperty(key, url(string(out, key)));
            }
            list.add(out);
        }
        return list;
    }

    /**
     * Template upload: the zip and cover are stored, and the template is listed back under its type
     * and the category named by type_name (made when new).
     */
    private static Object upload(Request req) throws IOException {
        byte[] zip = req.files.get("file"), cover = req.files.get("cover");
        if (zip == null || cover == null || req.get("name").isEmpty()) return result(1, "file, cover and name are required", null);
        String id = UUID.randomUUID().toString().replace("-", "");
        File dir = new File(uploads, "templates/" + id);
        dir.mkdirs();
        Files.write(new File(dir, "file.zip").toPath(), zip);
        Files.write(new File(dir, "cover.jpg").toPath(), cover);
        String typeName = req.get("type").isEmpty() ? "templateApiImage" : req.get("type");
        JsonObject type = catalogue.getAsJsonObject(typeName);
        if (type == null) {
            type = new JsonObject();
            type.add("sorts", new JsonArray());
            type.add("items", new JsonArray());
            // Types and categories made by uploads live only in memory; catalogue.json is never
            // written.
            catalogue.add(typeName, type);
        }
        String category = req.get("type_name");
        String sortId = null;
        for (JsonElement e : type.getAsJsonArray("sorts")) {
            JsonObject sort = e.getAsJsonObject();
            // The last category whose id or name equals type_name wins; with none, a new one gets
            // id u plus the current count, such as u3 after three categories.
            if (category.equals(string(sort, "id")) || category.equals(string(sort, "name"))) sortId = string(sort, "id");
        }
        if (sortId == null) {
            JsonObject sort = new JsonObject();
            sortId = "u" + type.getAsJsonArray("sorts").size();
            sort.addProperty("id", sortId);
            sort.addProperty("name", category);
            type.getAsJsonArray("sorts").add(sort);
        }
        JsonObject item = new JsonObject();
        item.addProperty("id", id);
        item.addProperty("name", req.get("name"));
        item.addProperty("desc", req.get("desc"));
        item.addProperty("sort", sortId);
        item.addProperty("file", "/uploads/templates/" + id + "/file.zip");
        item.addProperty("cover", "/uploads/templates/" + id + "/cover.jpg");
        item.addProperty("updatetime", String.valueOf(System.currentTimeMillis()));
        for (String key : new String[]{"width", "height", "picture_need", "video_need", "text_need"}) {
            item.addProperty(key, (int) number(req.get(key)));
        }
        type.getAsJsonArray("items").add(item);
        JsonObject data = new JsonObject();
        data.addProperty("id", id);
        return result(0, "ok", data);
    }

    /** The draft server: each draft belongs to an appkey, a user (uuid) and a type. */
    private static Object draft(String call, Request req) throws IOException {
        // Any non-empty appkey and uuid pass; they only keep users' drafts apart.
        if (req.get("appkey").isEmpty() || req.get("uuid").isEmpty()) return result(1, "appkey and uuid are required", null);
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        JsonObject found = null;
        // A draft is matched by ubid, uuid and appkey, not type, and the last match wins.
        for (JsonObject d : drafts) {
            if (string(d, "ubid").equals(req.get("ubid")) && string(d, "uuid").equals(req.get("uuid"))
                    && string(d, "appkey").equals(req.get("appkey"))) found = d;
        }
        switch (call) {
            case "list": {
                JsonArray list = new JsonArray();
                for (JsonObject d : drafts) {
                    if (string(d, "appkey").equals(req.get("appkey")) && string(d, "uuid").equals(req.get("uuid"))
                            && string(d, "type").equals(req.get("type"))) {
                        JsonObject out = d.deepCopy();
                        out.addProperty("file", url(string(d, "file")));
                        out.addProperty("cover", url(string(d, "cover")));
                        list.add(out);
                    }
                }
                return result(0, "ok", list);
            }
            case "create": {
                if (req.files.get("file") == null) return result(1, "file is required", null);
                String ubid = UUID.randomUUID().toString().replace("-", "");
                JsonObject d = new JsonObject();
                d.addProperty("id", String.valueOf(++draftCount));
                d.addProperty("ubid", ubid);
                d.addProperty("createtime", now);
                storeDraft(d, req, now);
                drafts.add(d);
                JsonObject data = new JsonObject();
                data.addProperty("ubid", ubid);
                return result(0, "ok", data);
            }
            case "update":
                if (found == null) return result(1, "no such draft", "");
                if (req.files.get("file") == null) return result(1, "file is required", "");
                storeDraft(found, req, now);
                return result(0, "ok", string(found, "ubid"));
            default:
                if (found == null) return result(1, "no such draft", null);
                drafts.remove(found);
                deleteTree(new File(uploads, "drafts/" + string(found, "ubid")));
                return result(0, "ok", null);
        }
    }

    private static void storeDraft(JsonObject d, Request req, String now) throws IOException {
        String ubid = string(d, "ubid");
        File dir = new File(uploads, "drafts/" + ubid);
        dir.mkdirs();
        for (String key : new String[]{"appkey", "uuid", "title", "duration", "type"}) {
            // On update an empty field keeps its earlier value; on create every field is written,
            // empty or not.
            if (!req.get(key).isEmpty() || !d.has(key)) d.addProperty(key, req.get(key));
        }
        Files.write(new File(dir, "file.zip").toPath(), req.files.get("file"));
        d.addProperty("file", "/uploads/drafts/" + ubid + "/file.zip");
        if (req.files.get("cover") != null) {
            Files.write(new File(dir, "cover.jpg").toPath(), req.files.get("cover"));
            d.addProperty("cover", "/uploads/drafts/" + ubid + "/cover.jpg");
        } else if (!d.has("cover")) {
            d.addProperty("cover", "");
        }
        d.addProperty("updatetime", now);
    }

    // ---- downloads ----

    private static void file(HttpExchange ex, File root, String rel) throws IOException {
        File f = new File(root, URLDecoder.decode(rel, "UTF-8"));
        // A decoded path resolving outside root, such as one with ../, gets 403 and no body.
        if (!f.getCanonicalPath().startsWith(root.getCanonicalPath())) {
            send(ex, 403, "text/plain", new byte[0]);
        } else if (f.isFile()) {
            send(ex, 200, mime(f.getName()), Files.readAllBytes(f.toPath()));
        } else if (rel.endsWith(".zip") && new File(root, rel.substring(0, rel.length() - 4)).isDirectory()) {
            send(ex, 200, "application/zip", zip(new File(root, rel.substring(0, rel.length() - 4))));
        } else {
            send(ex, 404, "text/plain", ("no such file: " + rel).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static byte[] zip(File dir) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            addToZip(zip, dir, "");
        }
        return bytes.toByteArray();
    }

    private static void addToZip(ZipOutputStream zip, File dir, String prefix) throws IOException {
        File[] files = dir.listFiles();
        if (files == null) return;
        java.util.Arrays.sort(files);
        for (File f : files) {
            if (f.isDirectory()) {
                addToZip(zip, f, prefix + f.getName() + "/");
            } else {
                zip.putNextEntry(new ZipEntry(prefix + f.getName()));
                zip.write(Files.readAllBytes(f.toPath()));
                zip.closeEntry();
            }
        }
    }

    private static String mime(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        switch (ext) {
            case "png": return "image/png";
            case "jpg": case "jpeg": return "image/jpeg";
            case "mp3": return "audio/mpeg";
            case "mp4": return "video/mp4";
            case "json": return "application/json";
            case "zip": return "application/zip";
            case "ttf": return "font/ttf";
            default: return "application/octet-stream";
        }
    }

    // ---- helpers ----

    /** An absolute URL on this server for a data path ("img/a.png" is under files/, "/uploads/..." as is). */
    static String url(String path) {
        if (path.isEmpty() || path.startsWith("http")) return path;
        return base + (path.startsWith("/") ? path : "/files/" + path);
    }

    static JsonObject result(int code, String msg, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        o.add("data", data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data));
        return o;
    }

    static String string(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static double number(JsonObject o, String key) {
        return number(string(o, key));
    }

    static double number(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String read(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    static byte[] fetch(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    private static void deleteTree(File f) {
        File[] files = f.listFiles();
        if (files != null) for (File c : files) deleteTree(c);
        f.delete();
    }

    private static void json(HttpExchange ex, Object reply) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /** One request's fields: the query, a form or JSON body's top-level values, multipart fields and files. */
    static class Request {
        final Map<String, String> fields = new LinkedHashMap<>();
        final Map<String, byte[]> files = new ConcurrentHashMap<>();
        final Map<String, String> headers = new LinkedHashMap<>();
        JsonObject json;

        Request(HttpExchange ex) throws IOException {
            for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
                // Header names are lower-cased and only each header's first value is kept.
                headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
            }
            parseForm(ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = headers.getOrDefault("content-type", "");
            String text = new String(body, StandardCharsets.UTF_8);
            if (type.contains("multipart/")) {
                parseMultipart(body, type);
            } else if (type.contains("json") || text.trim().startsWith("{")) {
                // A body starting with { is read as JSON even without a JSON content type; only
                // top-level primitives become fields, nested values stay in json.
                json = JsonParser.parseString(text).getAsJsonObject();
                for (Map.Entry<String, JsonElement> e : json.entrySet()) {
                    if (e.getValue().isJsonPrimitive()) fields.put(e.getKey(), e.getValue().getAsString());
                }
            } else {
                parseForm(text);
            }
        }

        String get(String key) {
            return fields.getOrDefault(key, "");
        }

        private void parseForm(String form) throws IOException {
            if (form == null || form.isEmpty()) return;
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                if (eq <= 0) continue;
                fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }

        private void parseMultipart(byte[] body, String type) {
            // Without boundary= in the header, the first body line minus its two leading dashes is
            // taken as the boundary.
            String boundary = type.contains("boundary=") ? type.substring(type.indexOf("boundary=") + 9).replace("\"", "")
                    : new String(body, 2, Math.max(0, indexOf(body, "\r\n".getBytes(), 0) - 2), StandardCharsets.ISO_8859_1);
            byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int start = indexOf(body, delimiter, 0);
            while (start >= 0) {
                int headStart = start + delimiter.length + 2;
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(), headStart);
                int next = indexOf(body, delimiter, headStart);
                if (headEnd < 0 || next < 0) break;
                String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
                byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2);
                String name = attribute(head, "name"), filename = attribute(head, "filename");
                // A part with a filename becomes a file, any other named part a text field; a
                // repeated name keeps the last part.
                if (filename != null) files.put(name, content);
                else if (name != null) fields.put(name, new String(content, StandardCharsets.UTF_8));
                start = next;
            }
        }

        private static String attribute(String head, String key) {
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
            return m.find() ? m.group(1) : null;
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
                return i;
            }
            return -1;
        }
    }

    /** Tokens the image service gave out; every image call must carry one. */
    static final Set<String> tokens = ConcurrentHashMap.newKeySet();
}
