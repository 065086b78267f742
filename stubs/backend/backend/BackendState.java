// Stand-in for the app's backend, which is not here: the state it serves (users, vehicles, the
// catalogue, maintenance orders with their process records, settlements, files) and the rules
// that change it. Every answer is computed from this state; nothing is persisted.
package backend;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

/**
 * All of the stand-in's data. Methods are synchronized: the server's threads and a test's
 * back-office calls share one instance.
 */
final class BackendState {
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /** The answer to a save or submit of an order whose status changed since the app loaded it. */
    static final int STATUS_CHANGED = 1001;
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");

    /** A refused request: its code and the message the app shows. */
    static final class Refused extends RuntimeException {
        final int code;

        Refused(int code, String msg) {
            super(msg);
            this.code = code;
        }

        Refused(String msg) {
            this(500, msg);
        }
    }

    // ---- the JSON shapes (field names as the app's beans) ----

    static final class Shop {
        String name;
        String phone;

        Shop(String name, String phone) {
            this.name = name;
            this.phone = phone;
        }
    }

    static final class User {
        transient String password;
        transient String openid;
        String userName;
        String phone;
        String avatar = "";
        String manufactorName;
    }

    static final class Person {
        String realName;
        String userContact;

        Person(String realName, String userContact) {
            this.realName = realName;
            this.userContact = userContact;
        }
    }

    /** A vehicle (equipmentType 1) or a facility (2). */
    static final class Vehicle {
        String id;
        String equipmentType;
        String vbiLicense;
        String manufacturingNo;
        String selfNo;
        String vehTypeName;
        String vehGroupName;
        String projectName;
        String enableFlag;
        List<Person> drivers;
    }

    static final class VehicleInfo {
        String vbiLicense;
        String manufacturingNo;
        String vehTypeName;
        String projectName;
        String vehGroupName;
        String lastMaintainMileage;
        String lastEnterMileage;
        String lastEnterTime;
        String enableFlag;
    }

    static final class Project {
        String id;
        String typeName;
        String haveChild;
        String platformType;
        String price;
        String workHour;
        String workHourPrice;
    }

    static final class Material {
        String id;
        String materialTypeName;
        String materialName;
        String materialBrand;
        String materialSpecification;
        String platformType;
        String materialQuantity;
        String singlePrice;
    }

    static final class Img {
        String imgUrl;
        String imgName;
        String imgType;
    }

    static final class Step {
        String taskName;
        String assigneeName;
        String endTime;
        String comment;
    }

    /** OrderDetailBean; also the body of openOrder, appFinish and finish. */
    static final class Order {
        String id;
        String maintainOrderNum;
        String approvalStatus;
        String maintainType;
        String equipmentType;
        String vehicleId;
        String vehicileLisence;
        String vehicleType;
        String enableFlag;
        VehicleInfo vehcileBean;
        Shop sysManufactorEntity;
        String applyUserName;
        String applyUserPhone;
        String createDate;
        String maintainContent;
        String enterTime;
        String maintainMileage;
        String remark;
        List<Project> maintainItemList;
        List<Material> maintainMaterialList;
        List<Project> repairItemList;
        List<Material> repairMaterialList;
        String agentFee;
        String examFee;
        String dragVehFee;
        String otherFee;
        String totalFee;
        List<Img> maintainImgList;
        List<Img> repairContentImgList;
        List<Img> repairMerchantImgList;
        // sent by the app only
        String forceCommit;
        String taskStatus;

        transient int seq;
        transient String logType = "1";
        transient String settlementId;
        transient List<Step> steps = new ArrayList<>();
    }

    /** A catalogue node: a project group, a project, a material group or a material. */
    private static final class Node {
        String id;
        String parentId;
        String equipmentType;
        String kind;            // projects: 0 保养 1 维修
        boolean group;
        String haveChild;       // project groups: 1 has subgroups, 0 holds projects
        String name;
        String price;
        String brand;
        String spec;
    }

    static final class Settlement {
        String id;
        String settlementNum;
        String settlementTime;
        List<String> orderIds = new ArrayList<>();
    }

    private static final class Sms {
        String id;
        String phone;
        String code;
    }

    static final class StoredFile {
        final String contentType;
        final byte[] bytes;

        StoredFile(String contentType, byte[] bytes) {
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    // ---- state ----

    private final Shop shop = new Shop("顺通汽车维修服务中心", "0571-86012345");
    private final List<User> users = new ArrayList<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final List<Vehicle> vehicles = new ArrayList<>();
    private final List<Node> catalogue = new ArrayList<>();
    private final List<Order> orders = new ArrayList<>();
    private final List<Settlement> settlements = new ArrayList<>();
    private final Map<String, Sms> smsById = new HashMap<>();
    private final Map<String, String> lastSentByPhone = new HashMap<>();
    private final Map<String, String> wxCodes = new HashMap<>();
    private final Map<String, StoredFile> files = new LinkedHashMap<>();
    private final Random random = new Random();
    private int nextOrder = 1;
    private int nextFile = 1;
    private int nextSms = 1;

    private String versionCode = "1";
    private String versionDesc = "";
    private String forceUpdate = "0";

    /** The seed: one shop, two users, three vehicles and a facility, the catalogue, one request. */
    BackendState(String baseUrl) {
        addUser("张伟", BackendStandIn.USER_PHONE, BackendStandIn.USER_PASSWORD);
        addUser("李强", BackendStandIn.USER2_PHONE, BackendStandIn.USER2_PASSWORD);

        addVehicle("101", "1", "浙A12345", "ZB-001", "HW01", "重型自卸车", "第一车队", "城东环卫项目", "0",
                new Person("王建国", "13700001111"));
        addVehicle("102", "1", "浙A67890", "ZB-002", "HW02", "轻型厢式货车", "第一车队", "城东环卫项目", "0",
                new Person("陈志明", "13700002222"));
        addVehicle("103", "1", "浙B24680", "ZB-003", "HW03", "洒水车", "第二车队", "城西市政项目", "0",
                new Person("刘海涛", "13700003333"));
        addVehicle("201", "2", "2号垃圾压缩站", "SS-2021-007", "SS07", "垃圾压缩设备", "", "城东环卫项目", "0",
                new Person("赵国庆", "13600004444"), new Person("孙立", "13600005555"));

        // vehicles, 保养
        group("1001", "0", "1", "0", true, "常规保养");
        group("1002", "1001", "1", "0", false, "机油机滤");
        project("2001", "1002", "1", "0", "更换机油", "80.00");
        project("2002", "1002", "1", "0", "更换机油滤清器", "30.00");
        group("1003", "1001", "1", "0", false, "空气滤清");
        project("2003", "1003", "1", "0", "更换空气滤芯", "25.00");
        project("2004", "1003", "1", "0", "清洁空调滤芯", "20.00");
        group("1004", "0", "1", "0", false, "底盘保养");
        project("2005", "1004", "1", "0", "底盘润滑", "60.00");
        project("2006", "1004", "1", "0", "四轮定位", "120.00");
        // vehicles, 维修
        group("1005", "0", "1", "1", false, "发动机维修");
        project("2007", "1005", "1", "1", "更换火花塞", "50.00");
        project("2008", "1005", "1", "1", "发动机检修", "300.00");
        group("1006", "0", "1", "1", false, "制动系统维修");
        project("2009", "1006", "1", "1", "更换刹车片", "80.00");
        project("2010", "1006", "1", "1", "制动系统排气", "60.00");
        // facilities
        group("1007", "0", "2", "0", false, "设施保养");
        project("2011", "1007", "2", "0", "设备清洁保养", "100.00");
        project("2012", "1007", "2", "0", "液压系统检查", "150.00");
        group("1008", "0", "2", "1", false, "设施维修");
        project("2013", "1008", "2", "1", "液压油缸维修", "260.00");
        project("2014", "1008", "2", "1", "电气线路维修", "180.00");

        group("3001", "0", "1", null, false, "油品");
        material("4001", "3001", "1", "机油", "原厂", "5W-30 4L", "168.00");
        material("4002", "3001", "1", "齿轮油", "原厂", "85W-90 4L", "95.00");
        group("3002", "0", "1", null, false, "滤芯");
        material("4003", "3002", "1", "机油滤清器", "原厂", "JL-0719", "35.00");
        material("4004", "3002", "1", "空气滤芯", "原厂", "KL-2719", "45.00");
        group("3003", "0", "1", null, false, "制动");
        material("4005", "3003", "1", "刹车片（前）", "原厂", "SC-1234", "220.00");
        material("4006", "3003", "1", "刹车油", "原厂", "DOT4 1L", "48.00");
        group("3004", "0", "2", null, false, "液压件");
        material("4007", "3004", "2", "液压油", "通用", "46号 18L", "520.00");
        material("4008", "3004", "2", "密封圈套件", "通用", "φ80", "85.00");

        files.put("request-1.png", new StoredFile("image/png", samplePhoto()));
        addRequest("101", "1", "刹车异响，制动距离变长", baseUrl + "/files/request-1.png");
    }

    private void addUser(String name, String phone, String password) {
        User u = new User();
        u.userName = name;
        u.phone = phone;
        u.password = password;
        u.manufactorName = shop.name;
        users.add(u);
    }

    private void addVehicle(String id, String type, String license, String no, String selfNo, String typeName,
                            String groupName, String project, String flag, Person... drivers) {
        Vehicle v = new Vehicle();
        v.id = id;
        v.equipmentType = type;
        v.vbiLicense = license;
        v.manufacturingNo = no;
        v.selfNo = selfNo;
        v.vehTypeName = typeName;
        v.vehGroupName = groupName;
        v.projectName = project;
        v.enableFlag = flag;
        v.drivers = Arrays.asList(drivers);
        vehicles.add(v);
    }

    private void group(String id, String parentId, String equipmentType, String kind, boolean haveChild,
                       String name) {
        Node n = addNode(id, parentId, equipmentType, kind, name);
        n.group = true;
        n.haveChild = haveChild ? "1" : "0";
    }

    private void project(String id, String parentId, String equipmentType, String kind, String name, String price) {
        addNode(id, parentId, equipmentType, kind, name).price = price;
    }

    private void material(String id, String typeId, String equipmentType, String name, String brand, String spec,
                          String price) {
        Node n = addNode(id, typeId, equipmentType, null, name);
        n.brand = brand;
        n.spec = spec;
        n.price = price;
    }

    private Node addNode(String id, String parentId, String equipmentType, String kind, String name) {
        Node n = new Node();
        n.id = id;
        n.parentId = parentId;
        n.equipmentType = equipmentType;
        n.kind = kind;
        n.name = name;
        catalogue.add(n);
        return n;
    }

    // ---- account ----

    synchronized Map<String, Object> login(String userName, String password) {
        User u = userByPhone(userName);
        if (u == null || !u.password.equals(password)) {
            throw new Refused("账号或密码错误");
        }
        return loginBean(u);
    }

    private Map<String, Object> loginBean(User u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u);
        Map<String, Object> bean = new LinkedHashMap<>();
        bean.put("token", token);
        bean.put("user", u);
        return bean;
    }

    synchronized User userByToken(String token) {
        return token == null ? null : tokens.get(token);
    }

    private User userByPhone(String phone) {
        for (User u : users) {
            if (u.phone.equals(phone)) {
                return u;
            }
        }
        return null;
    }

    private User registered(String phone) {
        if (phone == null || phone.isEmpty()) {
            throw new Refused("请输入手机号码");
        }
        User u = userByPhone(phone);
        if (u == null) {
            throw new Refused("该手机号未注册");
        }
        return u;
    }

    synchronized Map<String, Object> sendSmsCode(String mobile) {
        registered(mobile);
        Sms sms = new Sms();
        sms.id = String.valueOf(nextSms++);
        sms.phone = mobile;
        sms.code = String.format("%06d", random.nextInt(1000000));
        smsById.put(sms.id, sms);
        lastSentByPhone.put(mobile, sms.code);
        Map<String, Object> bean = new LinkedHashMap<>();
        bean.put("id", sms.id);
        return bean;
    }

    synchronized String lastSmsCode(String phone) {
        return lastSentByPhone.get(phone);
    }

    /**
     * Checks a code sent to the phone and not used yet: the one of smsId when it is given, else the
     * latest. A good code uses up every code of that phone.
     */
    private void checkSmsCode(String phone, String code, String smsId) {
        if (code == null || code.isEmpty()) {
            throw new Refused("验证码不能为空");
        }
        Sms sms = null;
        if (smsId != null && !smsId.isEmpty()) {
            sms = smsById.get(smsId);
        } else {
            for (Sms s : smsById.values()) {
                if (s.phone.equals(phone) && (sms == null || Integer.parseInt(s.id) > Integer.parseInt(sms.id))) {
                    sms = s;
                }
            }
        }
        if (sms == null || !sms.phone.equals(phone) || !sms.code.equals(code)) {
            throw new Refused("验证码错误");
        }
        smsById.values().removeIf(s -> s.phone.equals(phone));
    }

    synchronized void forgetPassword(String mobile, String smsCode, String smsId, String newPassword) {
        User u = registered(mobile);
        checkSmsCode(mobile, smsCode, smsId);
        if (newPassword == null || newPassword.length() < 6) {
            throw new Refused("密码长度不能少于6位");
        }
        u.password = newPassword;
    }

    synchronized String wxAuthCode(String openid) {
        String code = UUID.randomUUID().toString().replace("-", "").substring(0, 24);
        wxCodes.put(code, openid);
        return code;
    }

    private String openid(String code) {
        String openid = code == null ? null : wxCodes.get(code);
        if (openid == null) {
            throw new Refused("微信授权失败，请重新授权");
        }
        return openid;
    }

    synchronized Map<String, Object> loginWx(String code) {
        String openid = openid(code);
        for (User u : users) {
            if (openid.equals(u.openid)) {
                return loginBean(u);
            }
        }
        throw new Refused("该微信未绑定账号，请先使用手机号登录");
    }

    synchronized Map<String, Object> bindWx(String code, String mobile, String smsCode) {
        String openid = openid(code);
        User u = registered(mobile);
        checkSmsCode(mobile, smsCode, null);
        for (User other : users) {
            if (openid.equals(other.openid)) {
                other.openid = null;
            }
        }
        u.openid = openid;
        return loginBean(u);
    }

    /** Unbinds the WeChat account of the user named by the token, or else by the mobile. */
    synchronized void unBindWx(String token, String mobile, String smsCode) {
        User u = userByToken(token);
        if (u == null) {
            u = registered(mobile);
            if (smsCode != null && !smsCode.isEmpty()) {
                checkSmsCode(mobile, smsCode, null);
            }
        }
        if (u.openid == null) {
            throw new Refused("该账号未绑定微信");
        }
        u.openid = null;
    }

    synchronized void updateAvatar(User u, String avatar) {
        if (avatar == null || avatar.isEmpty()) {
            throw new Refused("头像地址不能为空");
        }
        u.avatar = avatar;
    }

    // ---- files and version ----

    synchronized String storeFile(String fileName, String contentType, byte[] bytes) {
        String clean = fileName == null ? "" : fileName.replaceAll("[^A-Za-z0-9._-]", "");
        String name = (nextFile++) + "-" + (clean.isEmpty() ? "file" : clean);
        files.put(name, new StoredFile(contentType, bytes));
        return name;
    }

    synchronized StoredFile file(String name) {
        return files.get(name);
    }

    synchronized void setLatestVersion(int code, boolean force, String desc) {
        versionCode = String.valueOf(code);
        forceUpdate = force ? "1" : "0";
        versionDesc = desc == null ? "" : desc;
    }

    synchronized Map<String, Object> lastVersion(String downloadUrl) {
        Map<String, Object> bean = new LinkedHashMap<>();
        bean.put("versionCode", versionCode);
        bean.put("versionDesc", versionDesc);
        bean.put("downloadUrl", downloadUrl);
        bean.put("forceUpdate", forceUpdate);
        return bean;
    }

    // ---- home and lists ----

    private int count(String status) {
        int n = 0;
        for (Order o : orders) {
            if (o.approvalStatus.equals(status)) {
                n++;
            }
        }
        return n;
    }

    synchronized Map<String, Object> todoInfo() {
        Map<String, Object> bean = new LinkedHashMap<>();
        bean.put("pendingBillingCount", String.valueOf(count("1")));
        bean.put("toBeSubmittedCount", String.valueOf(count("2")));
        bean.put("inMaintenanceCount", String.valueOf(count("4")));
        bean.put("pendingOrderCount", String.valueOf(count("3")));
        bean.put("pendingGeneralInspection", String.valueOf(count("5")));
        bean.put("waitingCarOrderCount", String.valueOf(count("9")));
        return bean;
    }

    synchronized Map<String, Object> dataExpress() {
        String today = LocalDate.now().toString();
        String month = today.substring(0, 7);
        int todayCount = 0;
        int monthCount = 0;
        BigDecimal todayAmount = BigDecimal.ZERO;
        BigDecimal monthAmount = BigDecimal.ZERO;
        Set<String> arrivedToday = new LinkedHashSet<>();
        Set<String> arrivedMonth = new LinkedHashSet<>();
        for (Order o : opened()) {
            String created = nz(o.createDate);
            if (created.startsWith(today)) {
                todayCount++;
                todayAmount = todayAmount.add(dec(o.totalFee));
            }
            if (created.startsWith(month)) {
                monthCount++;
                monthAmount = monthAmount.add(dec(o.totalFee));
            }
            if (nz(o.enterTime).startsWith(today)) {
                arrivedToday.add(o.vehicleId);
            }
            if (nz(o.enterTime).startsWith(month)) {
                arrivedMonth.add(o.vehicleId);
            }
        }
        Map<String, Object> bean = new LinkedHashMap<>();
        bean.put("workOrderTodayCount", String.valueOf(todayCount));
        bean.put("workOrderMonthCount", String.valueOf(monthCount));
        bean.put("arriveTodayCount", String.valueOf(arrivedToday.size()));
        bean.put("arriveMonthCount", String.valueOf(arrivedMonth.size()));
        bean.put("todayWorkOrderAmount", money(todayAmount));
        bean.put("monthWorkOrderAmount", money(monthAmount));
        return bean;
    }

    synchronized List<Map<String, Object>> countList() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (int s = 1; s <= 10; s++) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("approvalStatus", String.valueOf(s));
            row.put("countNum", String.valueOf(count(String.valueOf(s))));
            list.add(row);
        }
        return list;
    }

    synchronized Map<String, Object> maintainList(String status, String page, String limit) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Order o : newestFirst(o -> status == null || status.isEmpty() || o.approvalStatus.equals(status))) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("id", o.id);
            row.put("logType", o.logType);
            row.put("maintainOrderNum", o.maintainOrderNum);
            row.put("approvalStatus", o.approvalStatus);
            row.put("maintainType", o.maintainType);
            row.put("equipmentType", o.equipmentType);
            row.put("vehicileLisence", o.vehicileLisence);
            row.put("applyUserName", o.applyUserName);
            row.put("createDate", o.createDate);
            rows.add(row);
        }
        return rows(page(rows, page, limit));
    }

    // ---- vehicles ----

    synchronized List<Map<String, Object>> vehicleList(String equipmentType, String text) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Vehicle v : vehicles) {
            if (!empty(equipmentType) && !v.equipmentType.equals(equipmentType)) {
                continue;
            }
            if (!empty(text) && !v.vbiLicense.contains(text) && !v.manufacturingNo.contains(text)) {
                continue;
            }
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("id", v.id);
            row.put("vbiLicense", v.vbiLicense);
            row.put("manufacturingNo", v.manufacturingNo);
            row.put("driverVO", v.drivers);
            list.add(row);
        }
        return list;
    }

    private Vehicle vehicle(String id) {
        for (Vehicle v : vehicles) {
            if (v.id.equals(id)) {
                return v;
            }
        }
        return null;
    }

    synchronized Map<String, Object> vehicleDetail(String id) {
        Vehicle v = vehicle(id);
        if (v == null) {
            throw new Refused("车辆信息未找到");
        }
        VehicleInfo info = vehicleInfo(v, null);
        Map<String, Object> bean = new LinkedHashMap<>();
        bean.put("vbiLicense", info.vbiLicense);
        bean.put("manufacturingNo", info.manufacturingNo);
        bean.put("vehTypeName", info.vehTypeName);
        bean.put("vehGroupName", info.vehGroupName);
        bean.put("lastMaintainMileage", info.lastMaintainMileage);
        bean.put("lastEnterMileage", info.lastEnterMileage);
        bean.put("lastEnterTime", info.lastEnterTime);
        bean.put("enableFlag", info.enableFlag);
        Map<String, Object> project = new LinkedHashMap<>();
        project.put("projectName", v.projectName);
        bean.put("projectVO", project);
        bean.put("1".equals(v.equipmentType) ? "driverVO" : "empVO", v.drivers);
        return bean;
    }

    /** The vehicle's data with its last* fields taken from its latest opened order but one. */
    private VehicleInfo vehicleInfo(Vehicle v, String exceptOrderId) {
        VehicleInfo info = new VehicleInfo();
        info.vbiLicense = v.vbiLicense;
        info.manufacturingNo = v.manufacturingNo;
        info.vehTypeName = v.vehTypeName;
        info.projectName = v.projectName;
        info.vehGroupName = v.vehGroupName;
        info.enableFlag = v.enableFlag;
        info.lastMaintainMileage = "";
        info.lastEnterMileage = "";
        info.lastEnterTime = "";
        List<Order> past = vehicleOrders(v.id, null);
        past.removeIf(o -> o.id.equals(exceptOrderId));
        if (!past.isEmpty()) {
            info.lastEnterMileage = nz(past.get(0).maintainMileage);
            info.lastEnterTime = nz(past.get(0).enterTime);
        }
        for (Order o : past) {
            if ("2".equals(o.maintainType) || "3".equals(o.maintainType)) {
                info.lastMaintainMileage = nz(o.maintainMileage);
                break;
            }
        }
        return info;
    }

    /** The opened orders of a vehicle, latest entry first. */
    private List<Order> vehicleOrders(String vehicleId, String equipmentType) {
        List<Order> list = new ArrayList<>();
        for (Order o : opened()) {
            if (o.vehicleId.equals(vehicleId) && (empty(equipmentType) || equipmentType.equals(o.equipmentType))) {
                list.add(o);
            }
        }
        list.sort(Comparator.comparing((Order o) -> nz(o.enterTime)).thenComparingInt(o -> o.seq).reversed());
        return list;
    }

    synchronized Map<String, Object> historyList(String vehicleId, String equipmentType, String page,
                                                 String limit) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Order o : vehicleOrders(vehicleId, equipmentType)) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("maintainOrderNum", o.maintainOrderNum);
            row.put("maintainType", o.maintainType);
            row.put("enterTime", o.enterTime);
            row.put("maintainMileage", o.maintainMileage);
            row.put("totalFee", o.totalFee);
            row.put("remark", o.remark);
            rows.add(row);
        }
        return rows(page(rows, page, limit));
    }

    // ---- catalogue ----

    /** Project groups under parentId. */
    synchronized Map<String, Object> projectGroups(String equipmentType, String kind, String parentId) {
        List<Project> rows = new ArrayList<>();
        for (Node n : catalogue) {
            if (n.group && n.kind != null && matches(n, equipmentType, kind)
                    && n.parentId.equals(empty(parentId) ? "0" : parentId)) {
                Project p = new Project();
                p.id = n.id;
                p.typeName = n.name;
                p.haveChild = n.haveChild;
                rows.add(p);
            }
        }
        return rows(rows);
    }

    /** Projects anywhere under parentId whose name contains the search text. */
    synchronized Map<String, Object> projects(String equipmentType, String kind, String parentId, String typeName,
                                              String page, String limit) {
        List<Project> rows = new ArrayList<>();
        for (Node n : catalogue) {
            if (!n.group && n.kind != null && matches(n, equipmentType, kind)
                    && under(n, empty(parentId) ? "0" : parentId)
                    && (empty(typeName) || n.name.contains(typeName))) {
                Project p = new Project();
                p.id = n.id;
                p.typeName = n.name;
                p.platformType = "0";
                p.price = n.price;
                p.workHour = "1";
                rows.add(p);
            }
        }
        return rows(page(rows, page, limit));
    }

    synchronized Map<String, Object> materialGroups(String equipmentType) {
        List<Material> rows = new ArrayList<>();
        for (Node n : catalogue) {
            if (n.group && n.kind == null && matches(n, equipmentType, null)) {
                Material m = new Material();
                m.id = n.id;
                m.materialTypeName = n.name;
                rows.add(m);
            }
        }
        return rows(rows);
    }

    synchronized Map<String, Object> materials(String equipmentType, String typeId, String materialName,
                                               String page, String limit) {
        List<Material> rows = new ArrayList<>();
        for (Node n : catalogue) {
            if (!n.group && n.kind == null && matches(n, equipmentType, null)
                    && (empty(typeId) || n.parentId.equals(typeId))
                    && (empty(materialName) || n.name.contains(materialName))) {
                Material m = new Material();
                m.id = n.id;
                m.materialTypeName = node(n.parentId).name;
                m.materialName = n.name;
                m.materialBrand = n.brand;
                m.materialSpecification = n.spec;
                m.platformType = "0";
                m.materialQuantity = "1";
                m.singlePrice = n.price;
                rows.add(m);
            }
        }
        return rows(page(rows, page, limit));
    }

    private boolean matches(Node n, String equipmentType, String kind) {
        return (empty(equipmentType) || n.equipmentType.equals(equipmentType))
                && (empty(kind) || kind.equals(n.kind));
    }

    private boolean under(Node n, String ancestorId) {
        for (Node p = n; p != null; p = node(p.parentId)) {
            if (p.parentId.equals(ancestorId)) {
                return true;
            }
        }
        return false;
    }

    private Node node(String id) {
        for (Node n : catalogue) {
            if (n.id.equals(id)) {
                return n;
            }
        }
        return null;
    }

    // ---- orders ----

    private Order order(String id) {
        for (Order o : orders) {
            if (o.id.equals(id)) {
                return o;
            }
        }
        throw new Refused("工单不存在");
    }

    /** Orders that were opened: neither a request nor scrapped. */
    private List<Order> opened() {
        List<Order> list = new ArrayList<>();
        for (Order o : orders) {
            if (!o.approvalStatus.equals("1") && !o.approvalStatus.equals("8")) {
                list.add(o);
            }
        }
        return list;
    }

    private List<Order> newestFirst(Predicate<Order> filter) {
        List<Order> list = new ArrayList<>();
        for (Order o : orders) {
            if (filter.test(o)) {
                list.add(o);
            }
        }
        list.sort(Comparator.comparingInt((Order o) -> o.seq).reversed());
        return list;
    }

    private Order newOrder(Vehicle v) {
        Order o = new Order();
        o.seq = nextOrder++;
        o.id = String.valueOf(o.seq);
        o.maintainOrderNum = "WB" + LocalDate.now().format(DAY) + String.format("%04d", o.seq);
        o.createDate = now();
        o.sysManufactorEntity = shop;
        setVehicle(o, v);
        orders.add(o);
        return o;
    }

    private void setVehicle(Order o, Vehicle v) {
        o.vehicleId = v.id;
        o.equipmentType = v.equipmentType;
        o.vehicileLisence = v.vbiLicense;
        o.vehicleType = v.vehTypeName;
        o.enableFlag = "2".equals(v.equipmentType) ? v.enableFlag : null;
    }

    private void step(Order o, String taskName, String assignee, String comment) {
        Step s = new Step();
        s.taskName = taskName;
        s.assigneeName = assignee;
        s.endTime = now();
        s.comment = comment == null ? "" : comment;
        o.steps.add(s);
    }

    /** A new order of a vehicle, from its first driver. */
    private Order newOrder(String vehicleId, String maintainType, String content) {
        Vehicle v = vehicle(vehicleId);
        if (v == null) {
            throw new Refused("车辆信息未找到");
        }
        Order o = newOrder(v);
        o.maintainType = maintainType;
        Person applicant = v.drivers.get(0);
        o.applyUserName = applicant.realName;
        o.applyUserPhone = applicant.userContact;
        o.maintainContent = content;
        return o;
    }

    synchronized String addRequest(String vehicleId, String maintainType, String reason, String photoUrl) {
        Order o = newOrder(vehicleId, maintainType, reason);
        o.approvalStatus = "1";
        Img img = new Img();
        img.imgUrl = photoUrl;
        img.imgName = "报修照片";
        o.repairContentImgList = new ArrayList<>(Collections.singletonList(img));
        o.totalFee = "0.00";
        step(o, "报修", o.applyUserName, reason);
        return o.id;
    }

    /** An order the back office opened for the shop: a proxy order (logType 2), in repair (4). */
    synchronized String addProxyOrder(String vehicleId, String maintainType, String content) {
        Order o = newOrder(vehicleId, maintainType, content);
        o.logType = "2";
        o.enterTime = now();
        copyEdits(o, new Order());
        o.approvalStatus = "4";
        step(o, "代办开单", "平台客服", content);
        return o.id;
    }

    synchronized Order detail(String id) {
        Order o = order(id);
        o.vehcileBean = vehicleInfo(vehicle(o.vehicleId), o.id);
        return o;
    }

    /** proxyMaintainLogDetail answers proxy orders only. */
    synchronized Order proxyDetail(String id) {
        Order o = detail(id);
        if (!"2".equals(o.logType)) {
            throw new Refused("代办工单不存在");
        }
        return o;
    }

    /**
     * openOrder: a new order, or a request / unsubmitted / rejected one, saved (2) or submitted (3).
     * When the approvalStatus sent is not the one held, it is refused with STATUS_CHANGED unless the
     * app resends it with forceCommit "1", which may also take back an order waiting for approval.
     */
    synchronized String openOrder(User user, Order body) {
        String taskStatus = body.taskStatus;
        if (!"2".equals(taskStatus) && !"3".equals(taskStatus)) {
            throw new Refused("参数错误");
        }
        Order o;
        if (empty(body.id) || "null".equals(body.id)) {
            Vehicle v = vehicle(body.vehicleId);
            if (v == null) {
                throw new Refused("请选择车辆");
            }
            o = newOrder(v);
        } else {
            o = order(body.id);
            String s = o.approvalStatus;
            boolean changed = !empty(body.approvalStatus) && !body.approvalStatus.equals(s);
            if (!Arrays.asList("1", "2", "3", "6").contains(s) || s.equals("3") && !changed) {
                throw new Refused("当前工单状态不可操作");
            }
            if (changed && !"1".equals(body.forceCommit)) {
                throw new Refused(STATUS_CHANGED, "工单状态不一致，是否进行强制提交");
            }
            Vehicle v = vehicle(body.vehicleId);
            if (v != null) {
                setVehicle(o, v);
            }
        }
        copyEdits(o, body);
        o.approvalStatus = taskStatus;
        step(o, "2".equals(taskStatus) ? "保存" : "提交", user.userName,
                "1".equals(body.forceCommit) ? "强制提交" : "");
        return o.id;
    }

    /** appFinish / finish: the repair of an order in 4 or 7 is done; it goes on to 待总检 (5). */
    synchronized void finish(User user, Order body, boolean photosRequired) {
        Order o = order(body.id);
        if (!o.approvalStatus.equals("4") && !o.approvalStatus.equals("7")) {
            throw new Refused("当前工单状态不可操作");
        }
        if (photosRequired && (body.repairMerchantImgList == null || body.repairMerchantImgList.isEmpty())) {
            throw new Refused("请上传维修完成的图片");
        }
        copyEdits(o, body);
        o.approvalStatus = "5";
        step(o, "维修完成", user.userName, "");
    }

    synchronized void scrap(User user, String id) {
        Order o = order(id);
        String s = o.approvalStatus;
        if (!s.equals("1") && !s.equals("2") && !s.equals("6") && !s.equals("7")) {
            throw new Refused("当前工单状态不可废弃");
        }
        o.approvalStatus = "8";
        step(o, "废弃", user.userName, "");
    }

    synchronized void withdraw(User user, String id) {
        Order o = order(id);
        if (!o.approvalStatus.equals("3")) {
            throw new Refused("当前工单状态不可撤回");
        }
        o.approvalStatus = "2";
        step(o, "撤回", user.userName, "");
    }

    synchronized List<Step> steps(String id) {
        return new ArrayList<>(order(id).steps);
    }

    /** Takes the fields the app edits from a sent OrderDetailBean and totals the order. */
    private void copyEdits(Order o, Order b) {
        if (b.maintainType != null) o.maintainType = b.maintainType;
        if (b.applyUserName != null) o.applyUserName = b.applyUserName;
        if (b.applyUserPhone != null) o.applyUserPhone = b.applyUserPhone;
        if (b.enterTime != null) o.enterTime = b.enterTime;
        if (b.maintainMileage != null) o.maintainMileage = b.maintainMileage;
        if (b.remark != null) o.remark = b.remark;
        if (b.maintainContent != null) o.maintainContent = b.maintainContent;
        if (b.maintainImgList != null) o.maintainImgList = b.maintainImgList;
        if (b.repairContentImgList != null) o.repairContentImgList = b.repairContentImgList;
        if (b.repairMerchantImgList != null) o.repairMerchantImgList = b.repairMerchantImgList;
        if (b.maintainItemList != null) o.maintainItemList = b.maintainItemList;
        if (b.maintainMaterialList != null) o.maintainMaterialList = b.maintainMaterialList;
        if (b.repairItemList != null) o.repairItemList = b.repairItemList;
        if (b.repairMaterialList != null) o.repairMaterialList = b.repairMaterialList;
        if (b.agentFee != null) o.agentFee = b.agentFee;
        if (b.examFee != null) o.examFee = b.examFee;
        if (b.dragVehFee != null) o.dragVehFee = b.dragVehFee;
        if (b.otherFee != null) o.otherFee = b.otherFee;
        if ("1".equals(o.maintainType)) {
            o.maintainItemList = new ArrayList<>();
            o.maintainMaterialList = new ArrayList<>();
        } else if ("2".equals(o.maintainType)) {
            o.repairItemList = new ArrayList<>();
            o.repairMaterialList = new ArrayList<>();
        }
        if (o.maintainItemList == null) o.maintainItemList = new ArrayList<>();
        if (o.maintainMaterialList == null) o.maintainMaterialList = new ArrayList<>();
        if (o.repairItemList == null) o.repairItemList = new ArrayList<>();
        if (o.repairMaterialList == null) o.repairMaterialList = new ArrayList<>();
        for (Project p : o.maintainItemList) p.workHourPrice = money(line(p));
        for (Project p : o.repairItemList) p.workHourPrice = money(line(p));
        o.totalFee = money(itemFee(o).add(materialFee(o)).add(additionalFee(o)));
    }

    // ---- back office ----

    /** A back-office step: the order must be in status from (named fromName); it goes to status to. */
    private Order move(String id, String from, String fromName, String to) {
        Order o = order(id);
        if (!o.approvalStatus.equals(from)) {
            throw new IllegalStateException("order " + id + " is not " + fromName + " but " + o.approvalStatus);
        }
        o.approvalStatus = to;
        return o;
    }

    synchronized void approve(String id) {
        step(move(id, "3", "待审核", "4"), "审核通过", "平台审核员", "同意");
    }

    synchronized void reject(String id, String comment) {
        Order o = order(id);
        if (o.approvalStatus.equals("3")) {
            o.approvalStatus = "6";
            step(o, "审核驳回", "平台审核员", comment);
        } else if (o.approvalStatus.equals("5")) {
            o.approvalStatus = "7";
            step(o, "总检驳回", "平台总检员", comment);
        } else {
            throw new IllegalStateException("order " + id + " is neither 待审核 nor 待总检 but " + o.approvalStatus);
        }
    }

    synchronized void passInspection(String id) {
        step(move(id, "5", "待总检", "9"), "总检通过", "平台总检员", "同意");
    }

    synchronized void collectVehicle(String id) {
        Order o = move(id, "9", "待接车", "10");
        step(o, "接车", vehicle(o.vehicleId).drivers.get(0).realName, "");
    }

    synchronized String settle(List<String> ids) {
        Settlement s = new Settlement();
        s.id = String.valueOf(settlements.size() + 1);
        s.settlementNum = "JS" + LocalDate.now().format(DAY) + String.format("%04d", settlements.size() + 1);
        s.settlementTime = now();
        for (String id : ids) {
            Order o = order(id);
            if (!o.approvalStatus.equals("10") || o.settlementId != null) {
                throw new IllegalStateException("order " + id + " is not a finished order waiting for settlement");
            }
        }
        for (String id : ids) {
            Order o = order(id);
            o.settlementId = s.id;
            s.orderIds.add(id);
            step(o, "结算", "平台财务", s.settlementNum);
        }
        settlements.add(s);
        return s.id;
    }

    synchronized List<String> orderIds(String status) {
        List<String> ids = new ArrayList<>();
        for (Order o : orders) {
            if (status == null || o.approvalStatus.equals(status)) {
                ids.add(o.id);
            }
        }
        return ids;
    }

    synchronized String orderStatus(String id) {
        return order(id).approvalStatus;
    }

    // ---- statistics and settlement ----

    private static BigDecimal line(Project p) {
        return dec(p.price).multiply(dec(p.workHour)).setScale(2, RoundingMode.HALF_UP);
    }

    private static BigDecimal line(Material m) {
        return dec(m.materialQuantity).multiply(dec(m.singlePrice)).setScale(2, RoundingMode.HALF_UP);
    }

    private static BigDecimal itemFee(Order o) {
        BigDecimal sum = BigDecimal.ZERO;
        for (Project p : both(o.maintainItemList, o.repairItemList)) sum = sum.add(line(p));
        return sum;
    }

    private static BigDecimal materialFee(Order o) {
        BigDecimal sum = BigDecimal.ZERO;
        for (Material m : both(o.maintainMaterialList, o.repairMaterialList)) sum = sum.add(line(m));
        return sum;
    }

    private static BigDecimal additionalFee(Order o) {
        return dec(o.agentFee).add(dec(o.examFee)).add(dec(o.dragVehFee)).add(dec(o.otherFee));
    }

    private static <T> List<T> both(List<T> a, List<T> b) {
        List<T> list = new ArrayList<>();
        if (a != null) list.addAll(a);
        if (b != null) list.addAll(b);
        return list;
    }

    synchronized Map<String, Object> statisticsTotal(String page, String limit) {
        Map<String, List<Order>> byVehicle = new LinkedHashMap<>();
        for (Order o : opened()) {
            byVehicle.computeIfAbsent(o.vehicleId, k -> new ArrayList<>()).add(o);
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map.Entry<String, List<Order>> e : byVehicle.entrySet()) {
            Vehicle v = vehicle(e.getKey());
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("projectVehNum", v.selfNo);
            row.put("vehicileLisence", v.vbiLicense);
            row.put("workOrderNum", String.valueOf(e.getValue().size()));
            row.putAll(fees(e.getValue()));
            String latest = "";
            for (Order o : e.getValue()) {
                if (nz(o.enterTime).compareTo(latest) > 0) latest = o.enterTime;
            }
            row.put("latestDate", latest);
            rows.add(row);
        }
        rows.sort(Comparator.comparing((Map<String, Object> r) -> (String) r.get("latestDate")).reversed());
        Map<String, Object> bean = new LinkedHashMap<>();
        bean.put("statisticsLogInfoVOList", page(rows, page, limit));
        return bean;
    }

    private Map<String, Object> fees(List<Order> list) {
        BigDecimal total = BigDecimal.ZERO;
        BigDecimal items = BigDecimal.ZERO;
        BigDecimal materials = BigDecimal.ZERO;
        BigDecimal additional = BigDecimal.ZERO;
        for (Order o : list) {
            total = total.add(dec(o.totalFee));
            items = items.add(itemFee(o));
            materials = materials.add(materialFee(o));
            additional = additional.add(additionalFee(o));
        }
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("totalFee", money(total));
        map.put("maintainItemFee", money(items));
        map.put("maintainMeterialFee", money(materials));
        map.put("additionalFee", money(additional));
        return map;
    }

    private static Map<String, Object> orderRow(Order o) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("id", o.id);
        row.put("maintainOrderNum", o.maintainOrderNum);
        row.put("vehicileLisence", o.vehicileLisence);
        row.put("maintainType", o.maintainType);
        row.put("enterTime", o.enterTime);
        row.put("totalFee", o.totalFee);
        return row;
    }

    synchronized Map<String, Object> logInfoList(String page, String limit) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Order o : newestFirst(o -> !o.approvalStatus.equals("1") && !o.approvalStatus.equals("8"))) {
            rows.add(orderRow(o));
        }
        return rows(page(rows, page, limit));
    }

    /** Totals over the orders that came in on that day ("yyyy-MM-dd") or in that month ("yyyy-MM"). */
    synchronized Map<String, Object> periodStatistics(String prefix) {
        List<Order> list = new ArrayList<>();
        for (Order o : opened()) {
            if (!empty(prefix) && nz(o.enterTime).startsWith(prefix)) list.add(o);
        }
        Map<String, Object> bean = new LinkedHashMap<>();
        bean.put("workOrderNum", String.valueOf(list.size()));
        bean.putAll(fees(list));
        return bean;
    }

    synchronized List<Map<String, Object>> itemAnalysis() {
        Map<String, int[]> counts = new LinkedHashMap<>();
        Map<String, BigDecimal> totals = new HashMap<>();
        for (Order o : opened()) {
            Set<String> names = new LinkedHashSet<>();
            for (Project p : both(o.maintainItemList, o.repairItemList)) {
                String name = nz(p.typeName);
                names.add(name);
                totals.merge(name, line(p), BigDecimal::add);
            }
            for (String name : names) {
                counts.computeIfAbsent(name, k -> new int[1])[0]++;
            }
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map.Entry<String, int[]> e : counts.entrySet()) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("typeName", e.getKey());
            row.put("workOrderNum", String.valueOf(e.getValue()[0]));
            row.put("totalFee", money(totals.get(e.getKey())));
            list.add(row);
        }
        list.sort(Comparator.comparingInt((Map<String, Object> r) -> Integer.parseInt((String) r.get("workOrderNum")))
                .reversed());
        return list;
    }

    synchronized Map<String, Object> waitingSettlement(String page, String limit) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Order o : newestFirst(o -> o.approvalStatus.equals("10") && o.settlementId == null)) {
            rows.add(orderRow(o));
        }
        return rows(page(rows, page, limit));
    }

    synchronized Map<String, Object> settlementList(String page, String limit) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (int i = settlements.size() - 1; i >= 0; i--) {
            Settlement s = settlements.get(i);
            BigDecimal fee = BigDecimal.ZERO;
            for (String id : s.orderIds) fee = fee.add(dec(order(id).totalFee));
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("id", s.id);
            row.put("settlementNum", s.settlementNum);
            row.put("workOrderNum", String.valueOf(s.orderIds.size()));
            row.put("settlementFee", money(fee));
            row.put("settlementTime", s.settlementTime);
            rows.add(row);
        }
        return rows(page(rows, page, limit));
    }

    synchronized Map<String, Object> settlementDetail(String id) {
        for (Settlement s : settlements) {
            if (s.id.equals(id)) {
                List<Map<String, Object>> rows = new ArrayList<>();
                for (String orderId : s.orderIds) rows.add(orderRow(order(orderId)));
                return rows(rows);
            }
        }
        throw new Refused("结算单不存在");
    }

    // ---- helpers ----

    private static Map<String, Object> rows(List<?> rows) {
        Map<String, Object> bean = new LinkedHashMap<>();
        bean.put("rows", rows);
        return bean;
    }

    /** One page of a list; without a limit, the whole list. */
    private static <T> List<T> page(List<T> all, String page, String limit) {
        int l = parseInt(limit, Integer.MAX_VALUE);
        int p = parseInt(page, 1);
        long from = (long) Math.max(p - 1, 0) * Math.max(l, 1);
        if (from >= all.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(all.subList((int) from, (int) Math.min(all.size(), from + Math.max(l, 1))));
    }

    private static int parseInt(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    static BigDecimal dec(String s) {
        try {
            return new BigDecimal(s.trim());
        } catch (RuntimeException e) {
            return BigDecimal.ZERO;
        }
    }

    static String money(BigDecimal d) {
        return d.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    private static String now() {
        return LocalDateTime.now().format(TIME);
    }

    /** A small solid-colour PNG (64×64) for the seeded request's photo. */
    private static byte[] samplePhoto() {
        int size = 64;
        byte[] raw = new byte[size * (1 + size * 3)];
        for (int y = 0; y < size; y++) {
            int row = y * (1 + size * 3);
            for (int x = 0; x < size; x++) {
                raw[row + 1 + x * 3] = (byte) 0x3F;
                raw[row + 2 + x * 3] = (byte) 0x7F;
                raw[row + 3 + x * 3] = (byte) 0xBF;
            }
        }
        java.io.ByteArrayOutputStream idat = new java.io.ByteArrayOutputStream();
        try (java.util.zip.DeflaterOutputStream z = new java.util.zip.DeflaterOutputStream(idat)) {
            z.write(raw);
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        java.nio.ByteBuffer header = java.nio.ByteBuffer.allocate(13).putInt(size).putInt(size);
        header.put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'}, 0, 8);
        chunk(png, "IHDR", header.array());
        chunk(png, "IDAT", idat.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(java.io.ByteArrayOutputStream out, String type, byte[] data) {
        byte[] typeBytes = type.getBytes(java.nio.charset.StandardCharsets.US_ASCII);
        java.util.zip.CRC32 crc = new java.util.zip.CRC32();
        crc.update(typeBytes);
        crc.update(data);
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(12 + data.length);
        b.putInt(data.length).put(typeBytes).put(data).putInt((int) crc.getValue());
        out.write(b.array(), 0, b.capacity());
    }
}
