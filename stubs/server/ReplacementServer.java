/*
 * Small working replacement for the app's server, written for this project on the JDK's HTTP
 * server. Data is kept in memory, seeded from seed.json beside this file. It answers every path
 * the presenters and screens call with {"code","message","result","hasNext"}: reads filter and
 * page the data, writes change what the next read returns, an unknown id or a wrong token answers
 * with a non-zero code and a message.
 * Run: mvn -q exec:java -Dexec.mainClass=server.ReplacementServer -Dexec.args="8080 [seed file]"
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class ReplacementServer {
    private final HttpServer http;
    private final JsonObject db;
    private final String base;
    private final AtomicInteger ids = new AtomicInteger(1000);
    /** The shares made, by id: their request's values, and the QR image uploaded for them. */
    private final Map<String, JsonObject> shares = new LinkedHashMap<>();
    /** The user whose token the request being answered carries; null when it carries none of theirs. */
    private JsonObject current;

    /** An answer with a non-zero code. */
    static class Failure extends RuntimeException {
        final int code;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public ReplacementServer(int port, Path seed) throws IOException {
        db = new JsonParser().parse(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8)).getAsJsonObject();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://localhost:" + http.getAddress().getPort() + "/";
        http.createContext("/", this::handle);
    }

    public static ReplacementServer start(int port) throws IOException {
        return start(port, Paths.get("stubs/server/seed.json"));
    }

    public static ReplacementServer start(int port, Path seed) throws IOException {
        ReplacementServer server = new ReplacementServer(port, seed);
        server.http.start();
        return server;
    }

    public String getBaseUrl() {
        return base;
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        ReplacementServer server = args.length > 1 ? start(Integer.parseInt(args[0]), Paths.get(args[1]))
                : start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("replacement server on " + server.getBaseUrl());
    }

    // ---- HTTP plumbing ----

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
        Map<String, String> p = new HashMap<>();
        parse(ex.getRequestURI().getRawQuery(), p);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parse(new String(body, StandardCharsets.UTF_8), p);
        } else if (type != null && type.startsWith("multipart/form-data")) {
            multipart(body, type.substring(type.indexOf("boundary=") + 9), p);
        }
        current = null;
        for (JsonElement e : array("users")) {
            if (!str(e.getAsJsonObject(), "token").isEmpty() && str(e.getAsJsonObject(), "token").equals(p.get("token"))) {
                current = e.getAsJsonObject();
            }
        }
        try {
            if (path.startsWith("files/")) {
                send(ex, 200, "image/png", png(path.hashCode()));
                return;
            }
            if (path.equals("viewer")) {
                checkToken();
                StringBuilder page = new StringBuilder("<html><body>");
                for (JsonElement e : study(p).getAsJsonArray("imageSeries")) {
                    page.append("<img src='").append(base).append("files/").append(str(e.getAsJsonObject(), "seriesUuid")).append("-1.png'/>");
                }
                send(ex, 200, "text/html; charset=utf-8", page.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (path.startsWith("share/")) {
                JsonObject share = shares.get(path.substring(6));
                if (share == null) {
                    throw new Failure(404, "分享不存在");
                }
                StringBuilder page = new StringBuilder("<html><body>");
                for (Map.Entry<String, JsonElement> e : share.entrySet()) {
                    page.append(e.getKey().equals("qrcode") ? "<img src='data:image/png;base64," + e.getValue().getAsString() + "'/>"
                            : "<p>" + e.getKey() + ": " + e.getValue().getAsString() + "</p>");
                }
                send(ex, 200, "text/html; charset=utf-8", page.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (path.equals("api/series/pdfreport")) {
                checkToken();
                JsonObject report = report(p);
                send(ex, 200, "application/pdf", pdf(str(report, "finding"), str(report, "conclusion")));
                return;
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("code", 0);
            answer.addProperty("message", "");
            answer.addProperty("hasNext", false);
            answer.add("result", route(path, p, answer));
            json(ex, answer);
        } catch (Failure f) {
            JsonObject answer = new JsonObject();
            answer.addProperty("code", f.code);
            answer.addProperty("message", f.getMessage());
            json(ex, answer);
        }
    }

    private static void parse(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    /** The parts of a multipart form; a file part's bytes are kept as ISO-8859-1 text. */
    private static void multipart(byte[] body, String boundary, Map<String, String> into) {
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split("--" + Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (head < 0 || name < 0 || name > head) {
                continue;
            }
            String value = part.substring(head + 4, part.length() - 2);
            into.put(part.substring(name + 6, part.indexOf('"', name + 6)), part.substring(0, head).contains("filename=")
                    ? value : new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
    }

    private static void json(HttpExchange ex, JsonObject answer) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ---- data helpers ----

    private static String str(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static String need(Map<String, String> p, String key) {
        String value = p.get(key);
        if (value == null || value.isEmpty()) {
            throw new Failure(400, "缺少参数 " + key);
        }
        return value;
    }

    private JsonObject user() {
        return current;
    }

    private void checkToken() {
        if (current == null) {
            throw new Failure(401, "登录已过期，请重新登录");
        }
    }

    /** The user as the app receives it: all but the password. */
    private static JsonObject withoutPassword(JsonObject user) {
        JsonObject copy = user.deepCopy();
        copy.remove("password");
        return copy;
    }

    private JsonArray array(String key) {
        return db.getAsJsonArray(key);
    }

    /** Clears a study's lock: its scene, holder and holder's name. */
    private static void release(JsonObject s) {
        for (String key : new String[]{"lockScene", "lockerId", "lockerName"}) {
            s.addProperty(key, "");
        }
    }

    /** The study named by studyUuid (or pntStudyUuid, or studyId), within hospitalCode when given. */
    private JsonObject study(Map<String, String> p) {
        String uuid = p.containsKey("studyUuid") ? p.get("studyUuid") : p.get("pntStudyUuid");
        String id = p.get("studyId");
        String hospital = p.get("hospitalCode");
        for (JsonElement e : array("studies")) {
            JsonObject s = e.getAsJsonObject();
            boolean match = uuid != null && !uuid.isEmpty()
                    ? uuid.equals(str(s, "studyUuid")) || uuid.equals(str(s, "pntStudyUuid"))
                    : id != null && id.equals(str(s, "studyId"));
            if (match && (hospital == null || hospital.isEmpty() || hospital.equals(str(s, "hospitalCode")))) {
                return s;
            }
        }
        throw new Failure(404, "检查不存在");
    }

    private JsonObject series(JsonObject study, Map<String, String> p) {
        for (String list : new String[]{"imageSeries", "reportSeries"}) {
            for (JsonElement e : study.getAsJsonArray(list)) {
                JsonObject s = e.getAsJsonObject();
                if (str(s, "seriesUuid").equals(p.get("seriesUuid")) || str(s, "seriesId").equals(p.get("seriesId"))) {
                    return s;
                }
            }
        }
        throw new Failure(404, "序列不存在");
    }

    /** A report series anywhere, by seriesUuid or seriesId. */
    private JsonObject report(Map<String, String> p) {
        for (JsonElement e : array("studies")) {
            for (JsonElement r : e.getAsJsonObject().getAsJsonArray("reportSeries")) {
                JsonObject s = r.getAsJsonObject();
                if (str(s, "seriesUuid").equals(p.get("seriesUuid")) || str(s, "seriesId").equals(p.get("seriesId"))) {
                    return s.getAsJsonObject("report");
                }
            }
        }
        throw new Failure(404, "报告不存在");
    }

    private JsonObject hospital(String code) {
        for (JsonElement e : array("hospitals")) {
            if (code != null && code.equals(str(e.getAsJsonObject(), "hospitalCode"))) {
                return e.getAsJsonObject();
            }
        }
        throw new Failure(404, "医院不存在");
    }

    /** The study's report of the series named by seriesUuid, or a new report series of the given source. */
    private JsonObject reportToSave(JsonObject study, Map<String, String> p, String source) {
        for (JsonElement e : study.getAsJsonArray("reportSeries")) {
            if (str(e.getAsJsonObject(), "seriesUuid").equals(p.get("seriesUuid"))) {
                return e.getAsJsonObject().getAsJsonObject("report");
            }
        }
        JsonObject series = new JsonObject();
        series.addProperty("seriesId", "RS" + ids.incrementAndGet());
        series.addProperty("seriesUuid", "rs-" + ids.get());
        series.addProperty("reportType", "诊断报告");
        series.addProperty("reportSource", source);
        JsonObject report = new JsonObject();
        report.addProperty("seriesUuid", "rs-" + ids.get());
        report.addProperty("instanceUuid", "in-" + ids.get());
        series.add("report", report);
        study.getAsJsonArray("reportSeries").add(series);
        return report;
    }

    private JsonElement page(JsonArray all, Map<String, String> p, JsonObject answer) {
        int size = p.containsKey("pageSize") ? Integer.parseInt(p.get("pageSize")) : 20;
        String index = p.containsKey("pageIndex") ? p.get("pageIndex") : p.get("pageNo");
        int from = ((index == null ? 1 : Integer.parseInt(index)) - 1) * size;
        JsonArray page = new JsonArray();
        for (int i = from; i < all.size() && i < from + size; i++) {
            // Each row carries the total, which the lists' headers show.
            JsonObject row = all.get(i).getAsJsonObject().deepCopy();
            row.addProperty("count", all.size());
            page.add(row);
        }
        answer.addProperty("hasNext", from + size < all.size());
        return page;
    }

    private static int state(JsonObject study) {
        return study.has("diagnosisState") ? study.get("diagnosisState").getAsInt() : 0;
    }

    /** A page of a diagnosis list: the message carries the seed's notice until the user has been shown it. */
    private JsonElement diagnosisPage(JsonArray all, Map<String, String> p, JsonObject answer) {
        JsonElement rows = page(all, p, answer);
        if (!"true".equals(str(user(), "notifyShown"))) {
            answer.addProperty("message", str(db, "notice"));
        }
        return rows;
    }

    private JsonArray studiesWhere(String flag, String keyword) {
        JsonArray found = new JsonArray();
        for (JsonElement e : array("studies")) {
            JsonObject s = e.getAsJsonObject();
            boolean matches = keyword == null || keyword.isEmpty() || str(s, "patName").contains(keyword)
                    || str(s, "patNo").contains(keyword) || str(s, "studyNo").contains(keyword);
            if ((flag == null || s.has(flag) && s.get(flag).getAsBoolean()) && matches) {
                found.add(s);
            }
        }
        return found;
    }

    // ---- the endpoints ----

    private JsonElement route(String path, Map<String, String> p, JsonObject answer) {
        if (path.equals("api/user/login")) {
            for (JsonElement e : array("users")) {
                JsonObject u = e.getAsJsonObject();
                if (str(u, "account").equals(need(p, "account")) && str(u, "password").equals(need(p, "password"))) {
                    return withoutPassword(u);
                }
            }
            throw new Failure(403, "账号或密码错误");
        }
        if (!path.startsWith("api/verify/")) {
            checkToken();
        }
        JsonObject s;
        switch (path) {
            case "api/study/detail":
            case "api/study/series":
                return study(p);
            case "api/diagnosis/detail": {
                // The details screen reads the diagnosis state as status.
                JsonObject detail = study(p).deepCopy();
                detail.addProperty("status", state(detail));
                return detail;
            }
            case "api/patient/detail":
                return study(p).get("patDetail");
            case "api/study/form":
                return study(p).get("applicationForm");
            case "api/study/additions":
                return study(p).get("additions");
            case "api/study/config":
                s = study(p);
                JsonObject config = new JsonObject();
                config.addProperty("grpcAddress", str(hospital(str(s, "hospitalCode")), "fileHost"));
                return config;
            case "api/study/history": {
                s = study(p);
                JsonArray history = new JsonArray();
                for (JsonElement e : array("studies")) {
                    JsonObject other = e.getAsJsonObject();
                    if (other != s && str(other, "patNo").equals(str(s, "patNo"))) {
                        history.add(other);
                    }
                }
                return history;
            }
            case "api/study/icon":
                study(p);
                return new JsonPrimitive(base + "files/" + need(p, "iconKey") + ".png");
            case "api/study/images": {
                JsonArray images = new JsonArray();
                JsonObject series = series(study(p), p);
                int count = Integer.parseInt(str(series, "imageCount").isEmpty() ? "0" : str(series, "imageCount"));
                for (int i = 1; i <= count; i++) {
                    JsonObject image = new JsonObject();
                    JsonObject result = new JsonObject();
                    result.addProperty("jpeg", base + "files/" + str(series, "seriesUuid") + "-" + i + ".png");
                    image.add("imageResult", result);
                    image.add("cornerInfo", series.get("cornerInfo"));
                    images.add(image);
                }
                return images;
            }
            case "api/study/restore":
                for (JsonElement e : new JsonParser().parse(need(p, "restores")).getAsJsonArray()) {
                    Map<String, String> q = new HashMap<>();
                    q.put("studyUuid", str(e.getAsJsonObject(), "studyUuid"));
                    study(q).addProperty("needRestore", false);
                }
                return null;
            case "api/hospital/config":
                return hospital(need(p, "hospitalCode")).get("config");
            case "api/hospital/receivers": {
                JsonArray receivers = new JsonArray();
                for (JsonElement e : array("hospitals")) {
                    if (!str(e.getAsJsonObject(), "hospitalCode").equals(p.get("hospitalCode"))) {
                        receivers.add(e);
                    }
                }
                return receivers;
            }
            case "api/favor/hospitals":
                return array("hospitals");
            case "api/favor/classify":
                hospital(need(p, "hospitalCode"));
                return db.getAsJsonArray("classify");
            case "api/favor/list": {
                // The favourites, within the hospital and class asked for when given.
                JsonArray favors = new JsonArray();
                String hospitalCode = p.getOrDefault("hospitalCode", "");
                String classifyId = p.getOrDefault("classifyId", "");
                for (JsonElement e : studiesWhere(null, p.get("keyword"))) {
                    s = e.getAsJsonObject();
                    if (str(s, "favor").equals("1") && (hospitalCode.isEmpty() || hospitalCode.equals(str(s, "hospitalCode")))
                            && (classifyId.isEmpty() || ("," + str(s, "favorClassifyIds") + ",").contains("," + classifyId + ","))) {
                        favors.add(s);
                    }
                }
                return page(favors, p, answer);
            }
            case "api/favor/save":
                s = study(p);
                s.addProperty("favorClassifyIds", p.getOrDefault("classifyIds", ""));
                s.addProperty("favor", p.getOrDefault("classifyIds", "").isEmpty() ? 0 : 1);
                return null;
            case "api/report/detail":
                return report(p);
            case "api/report/draft":
                for (JsonElement e : study(p).getAsJsonArray("reportSeries")) {
                    if ("1".equals(str(e.getAsJsonObject().getAsJsonObject("report"), "draftFlag"))) {
                        return e.getAsJsonObject().get("report");
                    }
                }
                return null;
            case "api/report/series":
            case "api/report/list":
            case "api/diagnosis/reports": {
                JsonArray reports = new JsonArray();
                JsonObject study = p.containsKey("studyUuid") || p.containsKey("studyId") ? study(p) : null;
                for (JsonElement e : array("studies")) {
                    if (study != null && e != study) {
                        continue;
                    }
                    for (JsonElement r : e.getAsJsonObject().getAsJsonArray("reportSeries")) {
                        JsonObject series = r.getAsJsonObject();
                        if (!p.containsKey("seriesUuid") || str(series, "seriesUuid").equals(p.get("seriesUuid"))) {
                            reports.add(series.get("report"));
                        }
                    }
                }
                return reports;
            }
            case "api/report/signature":
                return new JsonPrimitive(base + "files/sign-" + need(p, "signature") + ".png");
            case "api/report/unlock": {
                // a lock taken to edit a reported (audited) report gives back status 2 (4)
                s = study(p);
                int status = s.get("status").getAsInt();
                if (status == 1 || status == 3) {
                    boolean edited = str(s, "lockScene").equals(status == 1 ? "reported_lock" : "audited_lock");
                    s.addProperty("status", status == 1 ? (edited ? 2 : 0) : (edited ? 4 : 2));
                }
                release(s);
                return null;
            }
            case "api/report/save": {
                // a write or a rework gives status 2, an audit 4, and either releases the lock
                s = study(p);
                JsonObject report = reportToSave(s, p, "FtReport");
                boolean audit = "1".equals(p.get("audit"));
                report.addProperty("finding", p.getOrDefault("finding", ""));
                report.addProperty("conclusion", p.getOrDefault("conclusion", ""));
                report.addProperty("status", audit ? 4 : 2);
                report.addProperty("draftFlag", "0");
                s.addProperty("status", audit ? 4 : 2);
                s.addProperty(audit ? "adtDoctor" : "rptDoctor", p.get("userId"));
                s.addProperty("draftFlag", "0");
                s.addProperty("returnDoctor", "");
                release(s);
                return report;
            }
            case "api/diagnosis/unlock": {
                // The lock scene sent gives the state back: a write to received (1), an edit of the
                // reported report or an audit to reported (3), an edit of the audited one to audited (5).
                s = study(p);
                String scene = p.getOrDefault("lockScene", "");
                if (scene.equals("report_lock")) {
                    s.addProperty("diagnosisState", 1);
                } else if (scene.equals("reported_lock") || scene.equals("audit_lock")) {
                    s.addProperty("diagnosisState", 3);
                } else if (scene.equals("audited_lock")) {
                    s.addProperty("diagnosisState", 5);
                }
                release(s);
                return null;
            }
            case "api/patient/update": {
                s = study(p);
                JsonObject detail = s.getAsJsonObject("patDetail");
                for (String key : new String[]{"patName", "patPhone", "patAddr", "clinicDiagnosis"}) {
                    if (p.containsKey(key)) {
                        detail.addProperty(key, p.get(key));
                    }
                }
                s.addProperty("patName", str(detail, "patName"));
                return detail;
            }
            case "api/pacs/list":
                return page(studiesWhere(null, p.get("keyword")), p, answer);
            case "api/diagnosis/save": {
                s = study(p);
                JsonObject report = reportToSave(s, p, "FTDiagnosis");
                for (String key : new String[]{"finding", "conclusion"}) {
                    if (p.containsKey(key)) {
                        report.addProperty(key, p.get(key));
                    }
                }
                if (state(s) == 2 || state(s) == 4) {
                    // A written report is reported (3), an audited one audited (5); the lock is released.
                    s.addProperty("diagnosisState", state(s) + 1);
                    s.addProperty("lockScene", "");
                    s.addProperty("lockerId", "");
                }
                return report;
            }
            case "api/diagnosis/write":
            case "api/diagnosis/edit":
            case "api/diagnosis/audit":
                s = study(p);
                if (!str(s, "lockerId").isEmpty() && !str(s, "lockerId").equals(p.get("userId"))) {
                    throw new Failure(409, "报告正被 " + str(s, "lockerName") + " 编辑");
                }
                s.addProperty("lockerId", p.get("userId"));
                s.addProperty("lockerName", str(user(), "name"));
                // Write locks a report (2), audit an audit (4); an edit goes back from reported (3) to
                // writing and from audited (5) to auditing, under the lock names the details screen reads.
                String action = path.substring(path.lastIndexOf('/') + 1);
                int state = action.equals("write") ? 2 : action.equals("audit") ? 4 : state(s) == 3 ? 2 : state(s) == 5 ? 4 : state(s);
                s.addProperty("diagnosisState", state);
                s.addProperty("lockScene", action.equals("write") ? "report_lock" : action.equals("audit") ? "audit_lock"
                        : state == 2 ? "reported_lock" : "audited_lock");
                JsonObject report = s.getAsJsonArray("reportSeries").size() > 0
                        ? s.getAsJsonArray("reportSeries").get(0).getAsJsonObject().getAsJsonObject("report").deepCopy()
                        : new JsonObject();
                for (String key : new String[]{"patName", "patGender", "patAge", "patNo", "studyNo", "modality", "examBodyPart", "examItem"}) {
                    report.addProperty(key, str(s, key));
                }
                return report;
            case "api/diagnosis/apply":
                s = study(p);
                s.addProperty("receiverHospitalName", str(hospital(need(p, "receiverHospitalCode")), "hospitalName"));
                s.addProperty("receiverHospitalCode", p.get("receiverHospitalCode"));
                s.addProperty("urgent", "1".equals(p.get("emergency")));
                s.addProperty("description", p.getOrDefault("description", ""));
                // Applied: new to the receiving hospital (6) until it is received (1).
                s.addProperty("diagnosisState", 6);
                s.addProperty("applied", true);
                return null;
            case "api/diagnosis/receive":
                study(p).addProperty("diagnosisState", 1);
                return null;
            case "api/diagnosis/issue":
                study(p).addProperty("diagnosisState", 7);
                return null;
            case "api/diagnosis/apply/list":
                return diagnosisPage(studiesWhere("applied", p.get("keyword")), p, answer);
            case "api/diagnosis/receive/list": {
                JsonArray received = new JsonArray();
                for (JsonElement e : studiesWhere(null, p.get("keyword"))) {
                    if (str(e.getAsJsonObject(), "receiverHospitalCode").equals(str(user(), "ownHospitalCode"))) {
                        received.add(e);
                    }
                }
                return diagnosisPage(received, p, answer);
            }
            case "api/ai/demos": {
                JsonArray demos = new JsonArray();
                for (JsonElement e : studiesWhere("aiDemo", null)) {
                    if (str(e.getAsJsonObject(), "aiType").equals(p.get("type"))) {
                        demos.add(e);
                    }
                }
                return page(demos, p, answer);
            }
            case "api/patient/privacy":
                return study(p).get("privacy");
            case "api/patient/privacy/update": {
                JsonObject privacy = study(p).getAsJsonObject("privacy");
                privacy.addProperty("idCardNo", p.get("idCardNo"));
                privacy.addProperty("mobile", p.get("mobile"));
                if (p.containsKey("fee")) {
                    privacy.addProperty("fee", p.get("fee"));
                }
                return null;
            }
            case "api/fee/check/update":
                study(p).getAsJsonObject("privacy").addProperty("skipFeeCheck", Boolean.parseBoolean(p.get("skipFeeCheck")));
                return null;
            case "api/notify/shown":
                user().addProperty("notifyShown", true);
                return null;
            case "api/user/photo":
                return new JsonPrimitive(base + "files/photo-" + need(p, "photoKey") + ".png");
            case "api/user/photo/update":
                need(p, "photo");
                user().addProperty("photoKey", str(user(), "userId").toLowerCase() + "-" + ids.incrementAndGet());
                return withoutPassword(user());
            case "api/user/realname":
                user().addProperty("name", need(p, "name"));
                user().addProperty("ownHospitalName", p.get("hospitalName"));
                user().addProperty("ownSection", p.get("section"));
                user().addProperty("auditingStatus", "3");
                return withoutPassword(user());
            case "api/user/info/update":
                for (String key : new String[]{"skill", "introduce"}) {
                    if (p.containsKey(key)) {
                        user().addProperty(key, p.get(key));
                    }
                }
                return withoutPassword(user());
            case "api/share/create": {
                s = study(new HashMap<String, String>() {{ put("studyUuid", p.getOrDefault("studyId", "")); }});
                JsonObject share = new JsonObject();
                String code = UUID.randomUUID().toString().substring(0, 6);
                String id = "sh" + ids.incrementAndGet();
                share.addProperty("url", "share/" + id + "?hours=" + p.getOrDefault("limitHours", "1"));
                share.addProperty("domain", base);
                share.addProperty("encCode", "true".equals(p.get("encrypt")) ? code : "");
                JsonObject record = share.deepCopy();
                record.addProperty("studyUuid", str(s, "studyUuid"));
                for (String key : new String[]{"studyId", "userId", "studyType", "limitHours"}) {
                    record.addProperty(key, p.getOrDefault(key, ""));
                }
                shares.put(id, record);
                return share;
            }
            case "api/share/qrcode": {
                JsonObject share = null;
                for (JsonObject e : shares.values()) {
                    if (str(e, "studyId").equals(p.get("studyId")) && str(e, "encCode").equals(p.getOrDefault("encCode", ""))) {
                        share = e;
                    }
                }
                if (share == null) {
                    throw new Failure(404, "分享不存在");
                }
                share.addProperty("qrcode", Base64.getEncoder().encodeToString(need(p, "file").getBytes(StandardCharsets.ISO_8859_1)));
                return null;
            }
            case "api/verify/image": {
                JsonObject verify = db.getAsJsonObject("verify");
                String token = UUID.randomUUID().toString();
                verify.addProperty("token", token);
                JsonObject out = new JsonObject();
                out.addProperty("token", token);
                JsonObject image = verify.getAsJsonObject("verifyImage").deepCopy();
                for (String key : new String[]{"srcImage", "cutImage"}) {
                    if (str(image, key).isEmpty()) {
                        image.addProperty(key, base + "files/verify-" + key + ".png");
                    }
                }
                out.add("verifyImage", image);
                return out;
            }
            case "api/verify/check": {
                JsonObject verify = db.getAsJsonObject("verify");
                if (!str(verify, "token").equals(p.get("verifyToken"))) {
                    throw new Failure(410, "验证已过期");
                }
                int x = verify.getAsJsonObject("verifyImage").get("xposition").getAsInt();
                if (Math.abs(x - (int) Double.parseDouble(need(p, "positionX"))) > 5) {
                    JsonObject error = new JsonObject();
                    error.addProperty("errorCode", "E0011");
                    answer.addProperty("code", 412);
                    answer.addProperty("message", "验证失败，请重试");
                    return error;
                }
                return null;
            }
            case "api/meeting/list": {
                JsonArray found = new JsonArray();
                String keyword = p.getOrDefault("keyword", "");
                for (JsonElement e : array("meetings")) {
                    JsonObject m = e.getAsJsonObject();
                    if (keyword.isEmpty() || str(m, "subject").contains(keyword) || str(m, "roomNumber").contains(keyword)) {
                        found.add(m);
                    }
                }
                JsonObject result = new JsonObject();
                result.add("consultations", page(found, p, answer));
                return result;
            }
            case "api/meeting/create": {
                JsonObject m = new JsonObject();
                m.addProperty("id", String.valueOf(ids.incrementAndGet()));
                m.addProperty("subject", need(p, "subject"));
                m.addProperty("roomNumber", String.valueOf(800000 + ids.get()));
                m.addProperty("password", p.getOrDefault("password", ""));
                array("meetings").add(m);
                return m;
            }
            case "api/meeting/join":
                for (JsonElement e : array("meetings")) {
                    JsonObject m = e.getAsJsonObject();
                    if (str(m, "roomNumber").equals(need(p, "roomNumber"))) {
                        if (!str(m, "password").equals(p.getOrDefault("password", ""))) {
                            throw new Failure(403, "会议密码错误");
                        }
                        return m;
                    }
                }
                throw new Failure(404, "会议不存在");
            case "api/meeting/delete":
                for (JsonElement e : array("meetings")) {
                    if (str(e.getAsJsonObject(), "id").equals(need(p, "id"))) {
                        array("meetings").remove(e);
                        return null;
                    }
                }
                throw new Failure(404, "会议不存在");
            default:
                throw new Failure(404, "未知接口 " + path);
        }
    }

    // ---- generated files ----

    /** A 64x64 PNG of one grey level, so every image address gives a real picture. */
    static byte[] png(int seed) {
        try {
            int size = 64;
            byte[] raw = new byte[size * (size * 3 + 1)];
            byte level = (byte) (64 + Math.abs(seed % 128));
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size * 3; x++) {
                    raw[y * (size * 3 + 1) + 1 + x] = level;
                }
            }
            Deflater deflater = new Deflater();
            deflater.setInput(raw);
            deflater.finish();
            ByteArrayOutputStream idat = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            while (!deflater.finished()) {
                idat.write(buf, 0, deflater.deflate(buf));
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(out, "IHDR", new byte[]{0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0});
            chunk(out, "IDAT", idat.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(new byte[]{(byte) (data.length >>> 24), (byte) (data.length >>> 16), (byte) (data.length >>> 8), (byte) data.length});
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        long c = crc.getValue();
        out.write(new byte[]{(byte) (c >>> 24), (byte) (c >>> 16), (byte) (c >>> 8), (byte) c});
    }

    /** A PDF with one page for each text, which it prints (ASCII only, as the base font allows). */
    static byte[] pdf(String... texts) {
        String[] objects = new String[3 + 2 * texts.length];
        objects[0] = "<< /Type /Catalog /Pages 2 0 R >>";
        objects[2] = "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>";
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < texts.length; i++) {
            String line = texts[i].replaceAll("[^\\x20-\\x7E]", "?").replace("(", "[").replace(")", "]");
            String stream = "BT /F1 12 Tf 40 780 Td (" + line + ") Tj ET";
            kids.append(4 + 2 * i).append(" 0 R ");
            objects[3 + 2 * i] = "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents " + (5 + 2 * i)
                    + " 0 R /Resources << /Font << /F1 3 0 R >> >> >>";
            objects[4 + 2 * i] = "<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream";
        }
        objects[1] = "<< /Type /Pages /Kids [" + kids + "] /Count " + texts.length + " >>";
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = pdf.length();
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            pdf.append(String.format("%010d 00000 n \n", offset));
        }
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.US_ASCII);
    }
}
