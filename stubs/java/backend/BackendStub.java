package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the app's backend (mobile.php/control/...), which can't be had here: a small HTTP
 * server on 127.0.0.1 that does the endpoints' work for real on what it is sent and what it holds.
 * Its catalog rows come from stubs/data/tablas.txt.
 */
public class BackendStub {
    public static final String CONTROLLER = "/mobile.php/control/";
    private static final List<String> NOT_TABLES = Arrays.asList("IMEI", "APP", "STARTED", "orden_id");

    private final HttpServer server;
    private final Map<String, List<String>> columns = new LinkedHashMap<>();
    private final Map<String, List<String[]>> rows = new LinkedHashMap<>();
    /** Rows received by guarda_detalle: table -> local id -> row. */
    public final Map<String, Map<String, JSONObject>> received = new ConcurrentHashMap<>();
    /** Files received by upload_file: name -> stored copy. */
    public final Map<String, File> uploads = new ConcurrentHashMap<>();
    /** Device code -> user text, from associate_user. */
    public final Map<String, String> associations = new ConcurrentHashMap<>();
    private final File uploadDir;

    public BackendStub(File data) throws IOException {
        this(data, 0);
    }

    /** Listens on the given port of 127.0.0.1 (0: any free one). */
    public BackendStub(File data, int port) throws IOException {
        loadData(data);
        uploadDir = Files.createTempDirectory("stub-uploads").toFile();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(CONTROLLER, this::handle);
        server.start();
    }

    /** Base URL for the app's simpregacontrol.url setting. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/mobile.php/";
    }

    public void stop() {
        server.stop(0);
    }

    private void loadData(File data) throws IOException {
        String table = null;
        for (String line : Files.readAllLines(data.toPath(), StandardCharsets.UTF_8)) {
            if (line.isEmpty() || line.startsWith("#"))
                continue;
            if (line.startsWith("@")) {
                table = line.substring(1);
                rows.put(table, new ArrayList<>());
            } else if (!columns.containsKey(table)) {
                columns.put(table, Arrays.asList(line.split("\\|")));
            } else {
                rows.get(table).add(line.split("\\|", -1));
            }
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        JSONObject res;
        try {
            String endpoint = ex.getRequestURI().getPath().substring(CONTROLLER.length());
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (endpoint.equals("upload_file")) {
                res = uploadFile(body, type);
            } else {
                Map<String, String> p = parseForm(new String(body, StandardCharsets.UTF_8));
                switch (endpoint) {
                    case "guarda_detalle": res = guardaDetalle(p); break;
                    case "update_table": res = updateTable(p, false); break;
                    case "update_table_ubicaciones": res = updateTable(p, true); break;
                    case "check_imei": res = checkImei(p); break;
                    case "associate_user": res = associateUser(p); break;
                    default: res = error("Servicio desconocido: " + endpoint);
                }
            }
        } catch (Exception e) {
            res = error(String.valueOf(e.getMessage()));
        }
        byte[] out = ascii(res.toString()).getBytes(StandardCharsets.US_ASCII);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private JSONObject guardaDetalle(Map<String, String> p) throws Exception {
        if (isEmpty(p.get("IMEI")))
            return error("Falta el IMEI");
        JSONObject res = new JSONObject().put("success", 1);
        for (Map.Entry<String, String> e : p.entrySet()) {
            if (NOT_TABLES.contains(e.getKey()))
                continue;
            JSONObject regs = new JSONObject(e.getValue());
            JSONArray stored = new JSONArray();
            Map<String, JSONObject> table = received.computeIfAbsent(e.getKey(), k -> new ConcurrentHashMap<>());
            for (Iterator<String> it = regs.keys(); it.hasNext(); ) {
                String localId = it.next();
                JSONObject row = regs.getJSONObject(localId).put("imei", p.get("IMEI"));
                table.put(localId, row);
                stored.put(new JSONObject().put("local_id", Integer.parseInt(localId)));
            }
            res.put(e.getKey(), stored);
        }
        return res;
    }

    private JSONObject updateTable(Map<String, String> p, boolean ubicaciones) throws Exception {
        String table = p.get("tabla");
        if (table == null || !rows.containsKey(table) || ubicaciones != table.equals("ordenes"))
            return error("Tabla desconocida: " + table);
        List<String> have = columns.get(table), sent = new ArrayList<>();
        for (String c : p.getOrDefault("columns", "").split(","))
            if (have.contains(c.trim()))
                sent.add(c.trim());
        if (sent.isEmpty())
            return error("Sin columnas para " + table);

        List<String> inserts = new ArrayList<>();
        for (String[] row : rows.get(table)) {
            List<String> vals = new ArrayList<>();
            for (String c : sent)
                vals.add("'" + row[have.indexOf(c)].replace("'", "''") + "'");
            String sql = "INSERT INTO " + table + " (" + String.join(",", sent) + ") VALUES (" + String.join(",", vals) + ")";
            inserts.add(URLEncoder.encode(sql, "UTF-8"));
        }
        return new JSONObject().put("success", 1).put("msg", "OK").put("qry", String.join("||", inserts));
    }

    private JSONObject checkImei(Map<String, String> p) throws Exception {
        String imei = p.get("IMEI");
        if (isEmpty(imei))
            return error("Falta el IMEI");
        String user = associations.get(imei);
        JSONObject res = new JSONObject().put("success", 1).put("IMEI", imei).put("assigned", user != null);
        return user == null ? res : res.put("REGISTERED_WITH_CODE", user);
    }

    private JSONObject associateUser(Map<String, String> p) throws Exception {
        String imei = p.get("IMEI"), user = p.get("qr_text");
        if (isEmpty(imei) || isEmpty(user))
            return error("Faltan el IMEI o el usuario");
        associations.put(imei, user);
        return new JSONObject().put("success", 1).put("REGISTERED_WITH_CODE", user).put("PHONE_CODE", imei);
    }

    private JSONObject uploadFile(byte[] body, String type) throws Exception {
        if (type == null || !type.contains("boundary="))
            return error("Se esperaba multipart/form-data");
        byte[] boundary = ("--" + type.substring(type.indexOf("boundary=") + 9)).getBytes(StandardCharsets.US_ASCII);
        Map<String, String> fields = new LinkedHashMap<>();
        long size = 0;
        String name = null;
        int pos = indexOf(body, boundary, 0);
        while (pos >= 0) {
            int start = pos + boundary.length + 2;
            int next = indexOf(body, boundary, start);
            if (next < 0)
                break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.US_ASCII), start);
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, next - 2);
            String field = attr(head, "name");
            String filename = attr(head, "filename");
            if (filename != null) {
                name = filename;
                Files.write(new File(uploadDir, filename).toPath(), content);
                uploads.put(filename, new File(uploadDir, filename));
                size += content.length;
            } else if (field != null) {
                fields.put(field, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
        if (name == null || isEmpty(fields.get("IMEI")) || isEmpty(fields.get("APP")))
            return error("Faltan el archivo, el IMEI o la APP");
        return new JSONObject().put("success", 1).put("file", name).put("size", size);
    }

    private static String attr(String head, String key) {
        int i = head.indexOf(" " + key + "=\"");
        if (i < 0)
            return null;
        int s = i + key.length() + 3;
        return head.substring(s, head.indexOf('"', s));
    }

    private static int indexOf(byte[] data, byte[] pat, int from) {
        outer:
        for (int i = from; i <= data.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++)
                if (data[i + j] != pat[j])
                    continue outer;
            return i;
        }
        return -1;
    }

    private static Map<String, String> parseForm(String body) throws Exception {
        Map<String, String> p = new LinkedHashMap<>();
        for (String kv : body.split("&")) {
            if (kv.isEmpty())
                continue;
            int i = kv.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8");
            p.put(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
        return p;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0)
            out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** The app reads answers as ISO-8859-1, so everything past ASCII goes as a JSON escape. */
    private static String ascii(String s) {
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray())
            sb.append(c < 128 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
        return sb.toString();
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty() || s.equals("null");
    }

    private static JSONObject error(String msg) {
        try {
            return new JSONObject().put("success", 0).put("msg", msg);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
