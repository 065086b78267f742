// Stand-in for the app's backend, which is not here. It serves every path of the app's
// commons/URLs.kt under /merchant as network/request/HttpService.kt calls it, the agreement pages,
// uploaded files and an update file, from state it holds (BackendState). A run or a test plays
// the back office, the SMS gateway and WeChat through its public methods.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The backend stand-in: {@code BackendStandIn server = BackendStandIn.start(0)}, point the app's
 * host at {@link #url()}, and {@link #stop()} at the end.
 */
public final class BackendStandIn {
    /** The seeded users: phone (the login name) and password. */
    public static final String USER_PHONE = "13800138000";
    public static final String USER_PASSWORD = "123456";
    public static final String USER2_PHONE = "13900139000";
    public static final String USER2_PASSWORD = "abc12345";
    /** The seeded pending request (status 1, vehicle 101). */
    public static final String REQUEST_ID = "1";
    /** The seeded vehicles and the facility. */
    public static final String VEHICLE_ID = "101";
    public static final String VEHICLE2_ID = "102";
    public static final String VEHICLE3_ID = "103";
    public static final String FACILITY_ID = "201";

    private static final String API = "/merchant";
    private static final String UPDATE_FILE = "update.apk";
    private static final Map<String, String> AGREEMENTS = new LinkedHashMap<>();

    static {
        AGREEMENTS.put("userAgreement", "服务协议|欢迎使用本应用。您在使用维保工单、结算等服务前，请仔细阅读本协议。"
                + "门店账号仅限本门店人员使用，请妥善保管账号与密码，因账号外借造成的损失由门店自行承担。");
        AGREEMENTS.put("privacyAgreement", "隐私协议|我们仅收集提供服务所必需的信息：手机号码用于登录与找回密码，"
                + "照片用于记录车辆维保情况，存储权限用于下载安装新版本。未经您同意，我们不会向第三方提供您的信息。");
        AGREEMENTS.put("cancellationAgreement", "注销账号|注销账号前请确认本门店工单均已处理完毕、结算均已完成。"
                + "账号注销后，登录信息及头像将被删除，且无法恢复。如需注销，请联系平台客服。");
    }

    private interface Route {
        Object handle(Call call);
    }

    /** One API request: its JSON body (or raw multipart bytes), the user of its token, its base URL. */
    private static final class Call {
        JsonObject body;
        byte[] raw;
        String contentType;
        String token;
        BackendState.User user;
        String base;

        String s(String key) {
            JsonElement e = body.get(key);
            return e == null || e.isJsonNull() ? "" : e.getAsString();
        }
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Map<String, Route> open = new HashMap<>();
    private final Map<String, Route> withToken = new HashMap<>();
    private final HttpServer http;
    private final ExecutorService executor;
    private final BackendState state;
    private final byte[] updateFile;
    /** Whether the update file goes out in chunks, its length not given beforehand. */
    private volatile boolean updateChunked;

    private BackendStandIn(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::serve);
        state = new BackendState(url());
        updateFile = new byte[8 * 1024];
        for (int i = 0; i < updateFile.length; i++) {
            updateFile[i] = (byte) (i * 31 + 7);
        }
        routes();
    }

    /** Starts the stand-in on 127.0.0.1; port 0 takes any free port. */
    public static BackendStandIn start(int port) {
        try {
            BackendStandIn server = new BackendStandIn(port);
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("backend stand-in could not start", e);
        }
    }

    /** "http://127.0.0.1:port", the value for the app's host setting. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    // ---- the back office, the SMS gateway and WeChat ----

    /** The back office approves a submitted order: 待审核 (3) → 维修中 (4). */
    public void approveOrder(String id) {
        state.approve(id);
    }

    /** The back office refuses an order: 待审核 (3) → 审核驳回 (6), or 待总检 (5) → 总检驳回 (7). */
    public void rejectOrder(String id, String comment) {
        state.reject(id, comment);
    }

    /** The final inspection passes: 待总检 (5) → 待接车 (9). */
    public void passInspection(String id) {
        state.passInspection(id);
    }

    /** The vehicle is collected: 待接车 (9) → 已完成 (10). */
    public void collectVehicle(String id) {
        state.collectVehicle(id);
    }

    /** Settles finished orders (status 10, not settled yet) in one settlement; returns its id. */
    public String settle(String... orderIds) {
        return state.settle(Arrays.asList(orderIds));
    }

    /** The latest version getLastVersion reports; its downloadUrl is this stand-in's update file. */
    public void setLatestVersion(int versionCode, boolean forceUpdate, String desc) {
        state.setLatestVersion(versionCode, forceUpdate, desc);
    }

    /** From now on the update file goes out in chunks, its length not given beforehand. */
    public void sendUpdateInChunks() {
        updateChunked = true;
    }

    /** Adds a pending request (status 1) for a vehicle or facility from its first driver; returns its id. */
    public String addRequest(String vehicleId, String maintainType, String reason) {
        return state.addRequest(vehicleId, maintainType, reason, url() + "/files/request-1.png");
    }

    /** Opens a proxy order (logType 2) for the shop, in repair (4), from the vehicle's first driver; returns its id. */
    public String addProxyOrder(String vehicleId, String maintainType, String content) {
        return state.addProxyOrder(vehicleId, maintainType, content);
    }

    /** The ids of the orders in an approvalStatus ("1" … "10"), oldest first; null for all. */
    public List<String> orderIds(String approvalStatus) {
        return state.orderIds(approvalStatus);
    }

    public String orderStatus(String id) {
        return state.orderStatus(id);
    }

    /** The last code sendSmsCode sent to the phone, as the SMS would deliver it; null if none. */
    public String lastSmsCode(String phone) {
        return state.lastSmsCode(phone);
    }

    /** An authorization code for a WeChat openid, as WeChat hands it to the app. */
    public String wxAuthCode(String openid) {
        return state.wxAuthCode(openid);
    }

    // ---- routes: the paths of URLs.kt ----

    private void routes() {
        open.put("/app/user/login", c -> state.login(c.s("userName"), c.s("password")));
        open.put("/app/user/sendSmsCode", c -> state.sendSmsCode(c.s("mobile")));
        open.put("/app/user/updateUserPwdByToken", c -> {
            state.forgetPassword(c.s("mobile"), c.s("smsCode"), c.s("smsId"), c.s("newPassword"));
            return null;
        });
        open.put("/app/user/loginWx", c -> state.loginWx(c.s("code")));
        open.put("/app/user/bindWx", c -> state.bindWx(c.s("code"), c.s("mobile"), c.s("smsCode")));
        open.put("/app/user/unBindWx", c -> {
            state.unBindWx(c.token != null ? c.token : c.s("token"), c.s("mobile"), c.s("smsCode"));
            return null;
        });
        open.put("/app/appVersion/getLastVersion", c -> state.lastVersion(c.base + "/files/" + UPDATE_FILE));

        withToken.put("/app/user/getUserInfo", c -> c.user);
        withToken.put("/app/user/updateUserAvatar", c -> {
            state.updateAvatar(c.user, c.s("avatar"));
            return null;
        });
        withToken.put("/app/oss/upload", c -> {
            for (Multipart.Part part : Multipart.parse(c.contentType, c.raw)) {
                if (part.name.equals("file")) {
                    Map<String, Object> bean = new LinkedHashMap<>();
                    bean.put("url", c.base + "/files/" + state.storeFile(part.fileName, part.contentType, part.bytes));
                    return bean;
                }
            }
            throw new BackendState.Refused("请选择上传的文件");
        });
        withToken.put("/app/oss/uploadList", c -> {
            List<String> urls = new ArrayList<>();
            for (Multipart.Part part : Multipart.parse(c.contentType, c.raw)) {
                if (part.name.equals("editorFiles")) {
                    urls.add(c.base + "/files/" + state.storeFile(part.fileName, part.contentType, part.bytes));
                }
            }
            if (urls.isEmpty()) {
                throw new BackendState.Refused("请选择上传的文件");
            }
            return urls;
        });

        withToken.put("/app/statistics/todoInfo", c -> state.todoInfo());
        withToken.put("/app/statistics/dataExpress", c -> state.dataExpress());
        withToken.put("/app/maintainLogInfo/maintainLogCountList", c -> state.countList());
        withToken.put("/app/maintainLogInfo/getMaintainList",
                c -> state.maintainList(c.s("approvalStatus"), c.s("page"), c.s("limit")));

        withToken.put("/app/vehicle/getVehicleList", c -> state.vehicleList(c.s("equipmentType"), c.s("vbiLicense")));
        withToken.put("/app/vehicle/getVehicleDetail", c -> state.vehicleDetail(c.s("id")));

        // the catalogue; maintainType here is 0 保养项目, 1 维修项目
        withToken.put("/app/materialType/listPage",
                c -> state.projectGroups(c.s("equipmentType"), c.s("maintainType"), c.s("parentId")));
        withToken.put("/app/materialType/listType", c -> state.projects(c.s("equipmentType"), c.s("maintainType"),
                c.s("parentId"), c.s("typeName"), c.s("page"), c.s("limit")));
        withToken.put("/app/materialType/listQueryType", c -> state.materialGroups(c.s("equipmentType")));
        withToken.put("/app/materialType/materialListQuery", c -> state.materials(c.s("equipmentType"),
                c.s("typeId"), c.s("materialName"), c.s("page"), c.s("limit")));
        withToken.put("/app/materialType/maintenanceListQuery", c -> state.projects(c.s("equipmentType"), "0", "0",
                c.s("typeName"), c.s("page"), c.s("limit")));
        withToken.put("/app/materialType/serviceListQuery", c -> state.projects(c.s("equipmentType"), "1", "0",
                c.s("typeName"), c.s("page"), c.s("limit")));

        withToken.put("/app/maintainLogInfo/maintainHisTaskList", c -> state.steps(c.s("id")));
        withToken.put("/app/maintainLogInfo/getMaintainHistoryList", c -> state.historyList(c.s("vehicleId"),
                c.s("equipmentType"), c.s("page"), c.s("limit")));
        withToken.put("/app/maintainLogInfo/openOrder", c -> state.openOrder(c.user, order(c)));
        withToken.put("/app/maintainLogInfo/detail", c -> state.detail(c.s("id")));
        withToken.put("/app/maintainLogInfo/proxyMaintainLogDetail", c -> state.proxyDetail(c.s("id")));
        withToken.put("/app/maintainLogInfo/finish", c -> {
            state.finish(c.user, order(c), false);
            return null;
        });
        withToken.put("/app/maintainLogInfo/appFinish", c -> {
            state.finish(c.user, order(c), true);
            return null;
        });
        withToken.put("/app/maintainLogInfo/maintainLogScrap", c -> {
            state.scrap(c.user, c.s("id"));
            return null;
        });
        withToken.put("/app/maintainLogInfo/withdraw", c -> {
            state.withdraw(c.user, c.s("id"));
            return null;
        });

        withToken.put("/app/statisticsLogInfo/getLogStatisticsTotal",
                c -> state.statisticsTotal(c.s("page"), c.s("limit")));
        withToken.put("/app/statisticsLogInfo/getLogInfoList", c -> state.logInfoList(c.s("page"), c.s("limit")));
        withToken.put("/app/statisticsLogInfo/getLogStatisticsInfo", c -> state.periodStatistics(c.s("date")));
        withToken.put("/app/statisticsLogInfo/getMonthStatisticsInfo", c -> state.periodStatistics(c.s("month")));
        withToken.put("/app/maintainAnalyze/getAppMaintainItemAnalyzeList", c -> state.itemAnalysis());

        withToken.put("/app/flSettlementLog/getMaintainSettlementList",
                c -> state.waitingSettlement(c.s("page"), c.s("limit")));
        withToken.put("/app/flSettlement/settlementLogList", c -> state.settlementList(c.s("page"), c.s("limit")));
        withToken.put("/app/flSettlement/settlementLogDetailList", c -> state.settlementDetail(c.s("id")));
    }

    private BackendState.Order order(Call c) {
        return gson.fromJson(c.body, BackendState.Order.class);
    }

    // ---- HTTP ----

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            if (path.startsWith(API + "/") && method.equals("POST")) {
                api(exchange, path.substring(API.length()));
            } else if (path.startsWith("/files/") && method.equals("GET")) {
                String name = path.substring("/files/".length());
                if (name.equals(UPDATE_FILE)) {
                    send(exchange, 200, "application/vnd.android.package-archive", updateFile, updateChunked);
                } else {
                    BackendState.StoredFile file = state.file(name);
                    if (file == null) {
                        send(exchange, 404, "text/plain;charset=UTF-8", bytes("文件不存在"));
                    } else {
                        send(exchange, 200, file.contentType, file.bytes);
                    }
                }
            } else if (path.startsWith("/agreement/agreement/") && path.endsWith(".html") && method.equals("GET")) {
                String name = path.substring("/agreement/agreement/".length(), path.length() - ".html".length());
                String page = AGREEMENTS.get(name);
                if (page == null) {
                    send(exchange, 404, "text/plain;charset=UTF-8", bytes("页面不存在"));
                } else {
                    String[] titleAndText = page.split("\\|", 2);
                    send(exchange, 200, "text/html;charset=UTF-8", bytes("<!DOCTYPE html><html><head>"
                            + "<meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                            + "<title>" + titleAndText[0] + "</title></head><body><h3>" + titleAndText[0] + "</h3><p>"
                            + titleAndText[1] + "</p></body></html>"));
                }
            } else {
                send(exchange, 404, "text/plain;charset=UTF-8", bytes("页面不存在"));
            }
        } finally {
            exchange.close();
        }
    }

    /** An API call always answers HTTP 200 with the envelope; a refusal carries its code and msg. */
    private void api(HttpExchange exchange, String path) throws IOException {
        boolean needsToken = withToken.containsKey(path);
        Route route = needsToken ? withToken.get(path) : open.get(path);
        if (route == null) {
            send(exchange, 404, "text/plain;charset=UTF-8", bytes("页面不存在"));
            return;
        }
        Call call = new Call();
        call.raw = exchange.getRequestBody().readAllBytes();
        call.contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        call.token = exchange.getRequestHeaders().getFirst("token");
        String host = exchange.getRequestHeaders().getFirst("Host");
        call.base = host == null ? url() : "http://" + host;

        Map<String, Object> envelope = new LinkedHashMap<>();
        String json;
        synchronized (state) {
            try {
                call.body = jsonBody(call);
                if (needsToken) {
                    if (call.token == null || call.token.isEmpty()) {
                        throw new BackendState.Refused(401, "请先登录");
                    }
                    call.user = state.userByToken(call.token);
                    if (call.user == null) {
                        throw new BackendState.Refused(401, "登录已过期，请重新登录");
                    }
                }
                Object data = route.handle(call);
                envelope.put("code", 200);
                envelope.put("msg", path.endsWith("/login") || path.endsWith("/loginWx") ? "登录成功" : "操作成功");
                envelope.put("data", data);
            } catch (BackendState.Refused refused) {
                envelope.put("code", refused.code);
                envelope.put("msg", refused.getMessage());
            } catch (RuntimeException e) {
                e.printStackTrace();
                envelope.put("code", 500);
                envelope.put("msg", "系统繁忙，请稍后再试");
            }
            json = gson.toJson(envelope);
        }
        send(exchange, 200, "application/json;charset=UTF-8", bytes(json));
    }

    private static JsonObject jsonBody(Call call) {
        if (call.contentType != null && call.contentType.startsWith("multipart/")) {
            return new JsonObject();
        }
        String text = new String(call.raw, StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) {
            return new JsonObject();
        }
        try {
            JsonElement element = JsonParser.parseString(text);
            return element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            throw new BackendState.Refused("参数格式错误");
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        send(exchange, status, type, body, false);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body, boolean chunked)
            throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, chunked ? 0 : body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    /** A manual run: {@code java backend.BackendStandIn [port]}, default 8080. */
    public static void main(String[] args) {
        BackendStandIn server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(server.url());
    }
}
