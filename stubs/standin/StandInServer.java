// Stand-in for the app's three servers (UrlConfig.baseUrl, bzBaseUrl, updateApkAddress), on a
// loopback port. It answers from the tasks it holds under its data folder and from what it
// receives; state lives until the next start().
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class StandInServer {
    static final Charset UTF8 = Charset.forName("UTF-8");
    /** The version the update file names; a test may change these at any time. */
    public static volatile int versionCode = Integer.getInteger("standin.versionCode", 1);
    public static volatile String versionName = System.getProperty("standin.versionName", "1.0");
    public static File dataDir;
    public static File uploadDir;
    static Map<String, String> groupDevice;     // T0012G0001 -> device id that took the group
    static Map<String, String> accounts;        // account -> password
    static Map<String, Integer> seriesNumbers;  // T0012/account -> number
    static Map<String, Integer> latestTakes;    // T0012G00010003 -> check code of the latest upload, 0 = good
    static int apiUploads;

    public static synchronized HttpServer start(int port) throws IOException {
        dataDir = new File(System.getProperty("standin.data", "stubs/standin/data")).getAbsoluteFile();
        uploadDir = Files.createTempDirectory("standin-uploads").toFile();
        groupDevice = new HashMap<String, String>();
        accounts = new HashMap<String, String>();
        seriesNumbers = new HashMap<String, Integer>();
        latestTakes = new TreeMap<String, Integer>();
        apiUploads = 0;
        for (String line : Files.readAllLines(new File(dataDir, "accounts.txt").toPath(), UTF8)) {
            String[] kv = line.split("\t");
            if (kv.length == 2) {
                accounts.put(kv[0], kv[1]);
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                try {
                    route(ex);
                } catch (Exception e) {
                    e.printStackTrace();
                    send(ex, 500, "text/plain", String.valueOf(e).getBytes(UTF8));
                } finally {
                    ex.close();
                }
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server;
    }

    /** Points UrlConfig at the server: call before UrlConfig is first loaded. */
    public static void setUrlProperties(int port) {
        String base = "http://127.0.0.1:" + port + "/";
        System.setProperty("app.baseUrl", base);
        System.setProperty("app.bzBaseUrl", base);
        System.setProperty("app.updateApkAddress", base + "package/RecorderVersion.xml");
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("stand-in server at http://127.0.0.1:" + server.getAddress().getPort()
                + "/ data " + dataDir + " uploads " + uploadDir);
    }

    static void route(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
        Map<String, String> q = params(ex.getRequestURI().getRawQuery());
        byte[] body = readAll(ex.getRequestBody());
        String host = ex.getRequestHeaders().getFirst("Host");
        if (path.equals("audiorecord/getmetadata")) {
            File task = taskDir(q.get("projectId"));
            List<File> files = new ArrayList<File>();
            int start = number(q.get("startCodeNo")), end = number(q.get("endCodeNo"));
            for (int g = start; task != null && g >= 0 && g <= Math.max(start, end); g++) {
                File f = new File(task, "gcp/" + groupName(g) + ".gcp");
                if (f.isFile()) {
                    files.add(f);
                }
            }
            send(ex, 200, "application/zip", zip(files, host));
        } else if (path.equals("audiorecord/getconfig")) {
            File task = taskDir(q.get("projectId"));
            File[] files = task == null ? null : new File(task, "config").listFiles();
            send(ex, 200, "application/zip", zip(files == null ? new ArrayList<File>() : Arrays.asList(files), host));
        } else if (path.equals("audiorecord/ValidateIdentification")) {
            json(ex, validate(params(new String(body, UTF8))));
        } else if (path.equals("audiorecord/upload")) {
            json(ex, upload(q, body));
        } else if (path.equals("microservices/audioRecord.ashx")) {
            json(ex, redoList(q.get("taskid"), q.get("group")));
        } else if (path.startsWith("api/")) {
            json(ex, account(path, new String(body, UTF8), ex.getRequestHeaders().getFirst("Authorization")));
        } else if (path.equals("package/RecorderVersion.xml")) {
            send(ex, 200, "text/xml; charset=utf-8", ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<update>\n"
                    + "  <versionCode>" + versionCode + "</versionCode>\n  <versionName>" + versionName
                    + "</versionName>\n  <url>http://" + host + "/package/Recorder-" + versionName + ".apk</url>\n</update>\n").getBytes(UTF8));
        } else if (path.equals("package/Recorder-" + versionName + ".apk")) {
            // The package of the named version: a zip that carries its version.
            Map<String, byte[]> entries = new LinkedHashMap<String, byte[]>();
            entries.put("version.properties", ("versionCode=" + versionCode + "\nversionName=" + versionName + "\n").getBytes(UTF8));
            send(ex, 200, "application/vnd.android.package-archive", zip(entries));
        } else {
            send(ex, 404, "text/plain", ("not found: " + path).getBytes(UTF8));
        }
    }

    static synchronized String validate(Map<String, String> p) {
        File task = taskDir(p.get("taskId"));
        int g = number(p.get("group"));
        if (task == null) {
            return result(false, "任务不存在");
        }
        if (g < 0 || !new File(task, "gcp/" + groupName(g) + ".gcp").isFile()) {
            return result(false, "组号不存在");
        }
        String key = task.getName() + groupName(g);
        String device = String.valueOf(p.get("value"));
        String owner = groupDevice.get(key);
        if (owner != null && !owner.equals(device)) {
            return result(false, "该组已被其他设备领取");
        }
        groupDevice.put(key, device);
        return result(true, "");
    }

    static synchronized String upload(Map<String, String> q, byte[] body) throws IOException {
        File task = taskDir(q.get("taskId"));
        String name = new File(String.valueOf(q.get("fileName"))).getName();
        if (task == null) {
            return result(false, "任务不存在");
        }
        if (body.length == 0) {
            return result(false, "文件为空");
        }
        File dir = new File(uploadDir, task.getName() + ("true".equals(q.get("formal")) ? "/data" : "/check"));
        dir.mkdirs();
        Files.write(new File(dir, name).toPath(), body);
        String rest = name.startsWith(task.getName()) ? name.substring(task.getName().length()) : "";
        Matcher bad = Pattern.compile("(G\\d{4})_(\\d+)_(-?\\d+)_a\\.wav").matcher(rest);
        Matcher good = Pattern.compile("(G\\d{4})(.+)\\.wav\\.enc").matcher(rest);
        if (bad.matches()) {
            // A rejected take names the sentence by its place in the group's corpus.
            List<String> lines = corpus(task, bad.group(1));
            int index = Integer.parseInt(bad.group(2));
            if (index < lines.size()) {
                latestTakes.put(task.getName() + bad.group(1) + lines.get(index).split("\t")[0], Integer.parseInt(bad.group(3)));
            }
        } else if (good.matches()) {
            latestTakes.put(task.getName() + good.group(1) + good.group(2), 0);
        }
        return result(true, "");
    }

    static synchronized String redoList(String taskId, String group) {
        File task = taskDir(taskId);
        if (task == null) {
            return "{\"code\":0,\"message\":\"任务不存在\",\"data\":[]}";
        }
        String prefix = task.getName() + groupName(number(String.valueOf(group).replaceFirst("^G", "")));
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Integer> e : latestTakes.entrySet()) {
            if (e.getKey().startsWith(prefix) && e.getValue() != 0) {
                sb.append(sb.length() == 0 ? "" : ",").append("{\"fileName\":").append(quote(e.getKey() + ".wav"))
                        .append(",\"description\":").append(quote("录音检测未通过（错误码 " + e.getValue() + "），请重录")).append("}");
            }
        }
        return "{\"code\":1,\"message\":\"\",\"data\":[" + sb + "]}";
    }

    static synchronized String account(String path, String body, String auth) throws IOException {
        if (path.equals("api/Account/SignIn") || path.equals("api/Account/Register")) {
            String account = jsonString(body, "account"), password = jsonString(body, "password");
            if (account == null || account.isEmpty() || password == null || password.isEmpty()) {
                return ret(1, "账号和密码不能为空", "");
            }
            if (path.endsWith("Register")) {
                if (accounts.containsKey(account)) {
                    return ret(1, "账号已存在", "");
                }
                accounts.put(account, password);
                return ret(0, "注册成功", "");
            }
            return password.equals(accounts.get(account)) ? ret(0, "登录成功", "") : ret(1, "账号或密码错误", "");
        }
        String user = null;
        if (auth != null && auth.startsWith("Basic ")) {
            String[] up = new String(java.util.Base64.getDecoder().decode(auth.substring(6).trim()), UTF8).split(":", 2);
            user = up.length == 2 && up[1].equals(accounts.get(up[0])) ? up[0] : null;
        }
        if (user == null) {
            return ret(1, "账号或密码错误", "");
        }
        if (path.startsWith("api/Task/get_seriesNumber/")) {
            File task = taskDir(path.substring("api/Task/get_seriesNumber/".length()));
            if (task == null) {
                return ret(1, "任务不存在", "");
            }
            String key = task.getName() + "/" + user;
            if (!seriesNumbers.containsKey(key)) {
                int n = 1;
                for (String k : seriesNumbers.keySet()) {
                    n += k.startsWith(task.getName() + "/") ? 1 : 0;
                }
                seriesNumbers.put(key, n);
            }
            return ret(0, "获取成功", ",\"userSeriesNumber\":" + seriesNumbers.get(key));
        }
        if (path.equals("api/Data/upload")) {
            if (body.trim().isEmpty()) {
                return ret(1, "上传内容为空", "");
            }
            File dir = new File(uploadDir, "api/" + user);
            dir.mkdirs();
            Files.write(new File(dir, (++apiUploads) + ".json").toPath(), body.getBytes(UTF8));
            return ret(0, "上传成功", "");
        }
        return ret(1, "未知接口", "");
    }

    /** T + the id as UiConfig.getFormatString writes it; null for an id the server does not hold. */
    static File taskDir(String id) {
        int n = number(id);
        File dir = new File(dataDir, "T" + (n < 1000 ? String.format("%04d", n) : "" + n));
        return n >= 0 && dir.isDirectory() ? dir : null;
    }

    static String groupName(int g) {
        return g < 1000 ? String.format("G%04d", g) : "G" + g;
    }

    static List<String> corpus(File task, String group) throws IOException {
        File f = new File(task, "gcp/" + group + ".gcp");
        return f.isFile() ? Files.readAllLines(f.toPath(), UTF8) : new ArrayList<String>();
    }

    static int number(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return -1;
        }
    }

    /** The files as one zip, each at the top; task.info's {host} becomes the host asked. */
    static byte[] zip(List<File> files, String host) throws IOException {
        Map<String, byte[]> entries = new LinkedHashMap<String, byte[]>();
        for (File f : files) {
            byte[] b = Files.readAllBytes(f.toPath());
            entries.put(f.getName(), f.getName().equals("task.info") ? new String(b, UTF8).replace("{host}", host).getBytes(UTF8) : b);
        }
        return zip(entries);
    }

    /** No entries give no bytes, which the app takes as "nothing there". */
    static byte[] zip(Map<String, byte[]> entries) throws IOException {
        if (entries.isEmpty()) {
            return new byte[0];
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ZipOutputStream zos = new ZipOutputStream(bos);
        for (Map.Entry<String, byte[]> e : entries.entrySet()) {
            zos.putNextEntry(new ZipEntry(e.getKey()));
            zos.write(e.getValue());
            zos.closeEntry();
        }
        zos.close();
        return bos.toByteArray();
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // -1 sends no body with Content-length: 0.
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
    }

    static void json(HttpExchange ex, String json) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", json.getBytes(UTF8));
    }

    static String result(boolean ok, String error) {
        return "{\"Success\":" + ok + ",\"Error\":" + quote(error) + "}";
    }

    static String ret(int ret, String msg, String more) {
        return "{\"ret\":" + ret + ",\"errcode\":" + ret + ",\"msg\":" + quote(msg) + more + "}";
    }

    static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /** A string member of a flat JSON object, as org.json writes it. */
    static String jsonString(String json, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        return m.find() ? m.group(1).replaceAll("\\\\(.)", "$1") : null;
    }

    static Map<String, String> params(String raw) throws IOException {
        Map<String, String> map = new HashMap<String, String>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            map.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        return map;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }
}
