/*
 * A plain stand-in for the mine-safety platform server: it listens on 127.0.0.1 and answers the
 * app's requests from a JSON data file, matching paths without regard to case. Parameters come
 * from the query string, form fields or a JSON body, merged into one map (keys in any case).
 *
 * The data file (default stubs/platform-server/data.json):
 *   "regionId"  the region's id, sent as lower-case "regionId" in the login data;
 *   "units"     the mines, each {Id, Name, CountyId, CountyName, SubBureauId, SubBureauName};
 *   "users"     each {password, units: [Ids of the mines managed], VideoList, User: {UserInfoBean fields}};
 *   "version"   {NewVersion, DesText, Url}, answered by GetNewVersion as {IsSuccess, Data: [version]};
 *   "paths"     path -> {shape, rows or data, title, ...}. shape "Data" answers {IsSuccess, Data: rows
 *               (or the "data" object), AllCount; the rows go under the entry's "dataKey" where the caller
 *               reads another spelling}, "Result" {IsSuccess, Result: {rows, total}}, "rows"
 *               {rows, total}, "html" a small page naming the title, path and parameters. A "unitData"
 *               object {unitId: data} answers the data of the requested unit (else the first). Other keys
 *               of the entry are copied into the answer as they are. Each *.json file in the folder
 *               "paths" beside the data file adds more such entries (one file per part of the app); a
 *               path given twice stops the start.
 * Rows are left out when the request names another unit (unitId, not empty or -1), and paged when it
 * gives pageIndex/pageSize or page/rows (1-based). An entry's "match" {rowField: requestField} leaves
 * out, likewise, the rows whose field differs from the request's, or from every value of a comma list
 * (e.g. {"StaffId": "staffId"}, {"StatusId": "StatusList"} with 20,21,22). With "one": true the entry
 * answers the first row left as the Data object (a detail of the record asked for), IsSuccess false if none.
 * Login, ChangePassword and GetNewVersion are built from "users" and "version"; ChangePassword keeps
 * the new password for the rest of the run.
 */
package platformserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class PlatformServer {
    /** The default data file, relative to the project root (the working directory of tests). */
    public static final String DATA_FILE = "stubs/platform-server/data.json";

    private final HttpServer server;
    private final JSONObject data;
    private final Map<String, JSONObject> paths = new HashMap<String, JSONObject>();

    private PlatformServer(HttpServer server, JSONObject data) {
        this.server = server;
        this.data = data;
        JSONObject p = data.getJSONObject("paths");
        if (p != null) {
            for (String key : p.keySet()) {
                if (paths.put(key.toLowerCase(Locale.ROOT), p.getJSONObject(key)) != null) {
                    throw new IllegalStateException("path given twice: " + key);
                }
            }
        }
    }

    /** Starts the server on 127.0.0.1 at the given port (0 = a free port) with the given data file. */
    public static PlatformServer start(int port, String dataFile) throws IOException {
        String text = new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        JSONObject data = JSON.parseObject(text, Feature.OrderedField);
        Path dir = Paths.get(dataFile).toAbsolutePath().resolveSibling("paths");
        if (Files.isDirectory(dir)) {
            try (DirectoryStream<Path> files = Files.newDirectoryStream(dir, "*.json")) {
                for (Path file : files) {
                    String more = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
                    for (Map.Entry<String, Object> e : JSON.parseObject(more, Feature.OrderedField).entrySet()) {
                        if (data.getJSONObject("paths").put(e.getKey(), e.getValue()) != null) {
                            throw new IllegalStateException("path given twice: " + e.getKey());
                        }
                    }
                }
            }
        }
        PlatformServer ps = new PlatformServer(server, data);
        server.createContext("/", ps::handle);
        server.start();
        return ps;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Arguments: port [dataFile]. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        String file = args.length > 1 ? args[1] : DATA_FILE;
        PlatformServer ps = start(port, file);
        System.out.println("platform server on http://127.0.0.1:" + ps.getPort() + " serving " + file);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String key = path.toLowerCase(Locale.ROOT);
            Map<String, String> params = params(ex);
            JSONObject entry = paths.get(key);
            if (key.equals("/appsupport/login")) {
                send(ex, 200, "application/json", login(params).toJSONString());
            } else if (key.equals("/appsupport/changepassword")) {
                send(ex, 200, "application/json", changePassword(params).toJSONString());
            } else if (key.equals("/appsupport/getnewversion")) {
                JSONArray list = new JSONArray();
                list.add(data.getJSONObject("version"));
                send(ex, 200, "application/json", result(true, null).fluentPut("Data", list).toJSONString());
            } else if (entry == null) {
                send(ex, 404, "text/plain", "no such path: " + path);
            } else if ("html".equals(entry.getString("shape"))) {
                send(ex, 200, "text/html", html(path, entry.getString("title"), params));
            } else {
                send(ex, 200, "application/json", answer(entry, params).toJSONString());
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain", e.toString());
        }
    }

    private JSONObject login(Map<String, String> p) {
        for (Object o : data.getJSONArray("users")) {
            JSONObject u = (JSONObject) o;
            JSONObject user = u.getJSONObject("User");
            if (user.getString("LoginName").equals(p.get("userName")) && u.getString("password").equals(p.get("password"))) {
                JSONArray mines = new JSONArray();
                StringBuilder ids = new StringBuilder();
                for (Object m : data.getJSONArray("units")) {
                    Object id = ((JSONObject) m).get("Id");
                    if (u.getJSONArray("units").contains(id)) {
                        mines.add(m);
                        ids.append(ids.length() > 0 ? "," : "").append(id);
                    }
                }
                JSONObject d = new JSONObject(true);
                d.put("User", user);
                d.put("ManageUnitList", mines);
                d.put("VideoList", u.containsKey("VideoList") ? u.get("VideoList") : new JSONArray());
                d.put("ManageUnitIdStr", ids.toString());
                d.put("regionId", data.get("regionId"));
                return result(true, null).fluentPut("Data", d);
            }
        }
        return result(false, "用户名或密码错误");
    }

    private JSONObject changePassword(Map<String, String> p) {
        for (Object o : data.getJSONArray("users")) {
            JSONObject u = (JSONObject) o;
            if (u.getJSONObject("User").getString("Id").equals(p.get("userId"))) {
                if (!u.getString("password").equals(p.get("oldPwd"))) {
                    return result(false, "原密码错误");
                }
                u.put("password", p.get("newPwd"));
                return result(true, "密码修改成功");
            }
        }
        return result(false, "用户不存在");
    }

    private static JSONObject result(boolean ok, String message) {
        JSONObject res = new JSONObject(true);
        res.put("IsSuccess", ok);
        if (message != null) {
            res.put("Message", message);
        }
        return res;
    }

    /** The answer of a data-file path: its rows of the requested unit and page, in its shape. */
    private static JSONObject answer(JSONObject entry, Map<String, String> p) {
        JSONArray rows = new JSONArray();
        String unit = p.get("unitId");
        boolean all = unit == null || unit.isEmpty() || unit.equals("-1");
        if (entry.getJSONArray("rows") != null) {
            for (Object o : entry.getJSONArray("rows")) {
                JSONObject row = (JSONObject) o;
                Object id = row.containsKey("UnitId") ? row.get("UnitId") : row.get("unitId");
                if ((all || id == null || String.valueOf(id).equals(unit)) && matches(entry.getJSONObject("match"), row, p)) {
                    rows.add(row);
                }
            }
        }
        int total = rows.size();
        int index = number(p.containsKey("pageIndex") ? p.get("pageIndex") : p.get("page"));
        int size = number(p.containsKey("pageSize") ? p.get("pageSize") : p.get("rows"));
        if (size > 0) {
            int from = Math.min((Math.max(index, 1) - 1) * size, total);
            rows = new JSONArray(rows.subList(from, Math.min(from + size, total)));
        }
        String shape = entry.getString("shape");
        JSONObject res;
        if ("rows".equals(shape)) {
            res = new JSONObject(true).fluentPut("rows", rows).fluentPut("total", total);
        } else if ("Result".equals(shape)) {
            res = result(true, null).fluentPut("Result", new JSONObject(true).fluentPut("rows", rows).fluentPut("total", total));
        } else if (entry.getBooleanValue("one")) {
            res = rows.isEmpty() ? result(false, "记录不存在") : result(true, null).fluentPut("Data", rows.get(0));
        } else if (entry.containsKey("data")) {
            res = result(true, null).fluentPut("Data", entry.get("data"));
        } else if (entry.containsKey("unitData")) {
            JSONObject byUnit = entry.getJSONObject("unitData");
            res = result(true, null).fluentPut("Data", byUnit.get(byUnit.containsKey(unit) ? unit : byUnit.keySet().iterator().next()));
        } else {
            res = result(true, null).fluentPut(entry.getString("dataKey") != null ? entry.getString("dataKey") : "Data", rows).fluentPut("AllCount", total);
        }
        for (String key : entry.keySet()) {
            if (!key.equals("shape") && !key.equals("rows") && !key.equals("data") && !key.equals("title") && !key.equals("match")
                    && !key.equals("dataKey") && !key.equals("unitData") && !key.equals("one")) {
                res.put(key, entry.get(key));
            }
        }
        return res;
    }

    /** An entry's "match" {rowField: requestField}: a row is left out when the request names other values (not empty or -1). */
    private static boolean matches(JSONObject match, JSONObject row, Map<String, String> p) {
        if (match != null) {
            for (String field : match.keySet()) {
                String want = p.get(match.getString(field));
                if (want != null && !want.isEmpty() && !want.equals("-1") && row.containsKey(field) && !Arrays.asList(want.split(",")).contains(row.getString(field))) {
                    return false;
                }
            }
        }
        return true;
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static String html(String path, String title, Map<String, String> p) {
        String name = escape(title == null ? path : title);
        StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(name).append("</title></head><body><h3>").append(name).append("</h3><p>")
                .append(escape(path)).append("</p><ul>");
        for (Map.Entry<String, String> e : p.entrySet()) {
            b.append("<li>").append(escape(e.getKey())).append(" = ").append(escape(e.getValue())).append("</li>");
        }
        return b.append("</ul></body></html>").toString();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** Query string, then form fields or the fields of a JSON body; keys are matched in any case. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> params = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
        putForm(params, ex.getRequestURI().getRawQuery());
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8).trim();
        if (body.startsWith("{")) {
            for (Map.Entry<String, Object> e : JSON.parseObject(body).entrySet()) {
                params.put(e.getKey(), e.getValue() == null ? "" : String.valueOf(e.getValue()));
            }
        } else {
            putForm(params, body);
        }
        return params;
    }

    private static void putForm(Map<String, String> params, String form) throws IOException {
        if (form == null) {
            return;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + ";charset=UTF-8");
        ex.sendResponseHeaders(code, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
