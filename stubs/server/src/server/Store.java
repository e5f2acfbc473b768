// Stand-in for the app's back end (not to be had): the in-memory state of the back-end replacement,
// loaded from backend-seed.json, with the lookups and the views that join the stored entities into
// the shapes the client's models read.
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

class Store {
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /** Seed dates are written relative to the day of loading: "D+1 08:00:00", "D-3". */
    private static final Pattern REL_DATE = Pattern.compile("D([+-]\\d+)( \\d\\d:\\d\\d:\\d\\d)?");

    final String fileUrl;
    final Map<String, byte[]> files = new HashMap<>();
    JSONObject db;
    private int seq;

    Store(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    void load() {
        try (InputStream in = BackendServer.class.getResourceAsStream("/backend-seed.json")) {
            if (in == null) throw new IllegalStateException("backend-seed.json is not on the class path");
            db = (JSONObject) dates(JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        files.clear();
        seq = 90000;
        for (Object name : db.getJSONArray("images")) files.put((String) name, picture((String) name));
        for (JSONObject u : rows("users")) u.put("pwdMd5", md5(u.getString("password")));
        for (JSONObject w : rows("transportOrders")) {
            if (w.get("transportOrderNodes") == null) list(w, "transportOrderNodes").add(obj("nodeName", "创建运单", "nodeTime", w.get("createTime")));
        }
        for (JSONObject d : rows("deliveryOrders")) {
            if (d.get("deliveryOrderNodes") == null) list(d, "deliveryOrderNodes").add(obj("nodeName", "创建交货单", "nodeTime", d.get("createTime")));
        }
    }

    private static Object dates(Object o) {
        if (o instanceof JSONObject) ((JSONObject) o).replaceAll((k, v) -> dates(v));
        else if (o instanceof JSONArray) ((JSONArray) o).replaceAll(Store::dates);
        else if (o instanceof String) {
            Matcher m = REL_DATE.matcher((String) o);
            if (m.matches()) {
                String d = LocalDate.now().plusDays(Integer.parseInt(m.group(1))).toString();
                return m.group(2) == null ? d : d + m.group(2);
            }
        }
        return o;
    }

    /** A small solid picture standing for a seeded photo. */
    private static byte[] picture(String name) {
        BufferedImage img = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(name.hashCode() & 0x7f7f7f));
        g.fillRect(0, 0, 320, 240);
        g.setColor(Color.WHITE);
        g.fillRect(40, 90, 240, 60);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    static String md5(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x));
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- tables and values

    JSONArray table(String name) {
        return db.getJSONArray(name);
    }

    List<JSONObject> rows(String table) {
        return where(table, o -> true);
    }

    List<JSONObject> where(String table, Predicate<JSONObject> p) {
        List<JSONObject> out = new ArrayList<>();
        for (Object o : table(table)) if (p.test((JSONObject) o)) out.add((JSONObject) o);
        return out;
    }

    JSONObject find(String table, String field, String value) {
        if (value == null || value.isEmpty()) return null;
        for (Object o : table(table)) if (value.equals(((JSONObject) o).getString(field))) return (JSONObject) o;
        return null;
    }

    JSONObject need(String table, String field, String value, String msg) {
        JSONObject o = find(table, field, value);
        if (o == null) throw BackendServer.refuse(msg);
        return o;
    }

    String next() {
        return String.valueOf(++seq);
    }

    static String s(JSONObject o, String key) {
        String v = o == null ? null : o.getString(key);
        return v == null ? "" : v;
    }

    static BigDecimal n(Object v) {
        if (v == null || "".equals(v)) return BigDecimal.ZERO;
        return v instanceof BigDecimal ? (BigDecimal) v : new BigDecimal(v.toString());
    }

    static int status(JSONObject o) {
        return Integer.parseInt(s(o, "status").isEmpty() ? "0" : s(o, "status"));
    }

    static JSONObject copy(JSONObject o) {
        return new JSONObject(new LinkedHashMap<>(o));
    }

    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(new LinkedHashMap<>());
        for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] != null) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    static boolean has(String text, String... values) {
        for (String v : values) if (v != null && v.contains(text)) return true;
        return false;
    }

    static String now() {
        return LocalDateTime.now().format(TIME);
    }

    /** The calendar day of "yyyy-MM-dd" or "yyyy-MM-dd HH:mm:ss" (or "yyyy/MM/dd"). */
    static String day(String s) {
        return s == null || s.length() < 10 ? "" : s.substring(0, 10).replace('/', '-');
    }

    static JSONArray list(JSONObject o, String key) {
        JSONArray a = o.getJSONArray(key);
        if (a == null) o.put(key, a = new JSONArray());
        return a;
    }

    static void node(JSONObject o, String key, String name) {
        list(o, key).add(0, obj("nodeName", name, "nodeTime", now()));
    }

    static List<JSONObject> newest(List<JSONObject> rows) {
        rows.sort(Comparator.comparing((JSONObject o) -> s(o, "createTime")).thenComparing(o -> s(o, "kid")).reversed());
        return rows;
    }

    /** Page N (1-based) of pageSize rows. */
    static List<JSONObject> page(List<JSONObject> rows, BackendServer.Req r) {
        int page = Math.max(1, Integer.parseInt(r.p("page").isEmpty() ? "1" : r.p("page")));
        int size = Math.max(1, Integer.parseInt(r.p("pageSize").isEmpty() ? "20" : r.p("pageSize")));
        int from = Math.min(rows.size(), (page - 1) * size);
        return new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + size)));
    }

    static List<JSONObject> map(List<JSONObject> rows, java.util.function.Function<JSONObject, JSONObject> f) {
        return rows.stream().map(f).collect(Collectors.toList());
    }

    // ---------------------------------------------------------------- relations and scope

    List<JSONObject> ordersOf(String waybillKid) {
        return where("deliveryOrders", d -> waybillKid.equals(d.getString("transportOrderId")));
    }

    /** A delivery order by kid or by its SAP id (the client sends both under "deliveryOrderId"). */
    JSONObject order(String kidOrId) {
        JSONObject d = find("deliveryOrders", "kid", kidOrId);
        if (d == null) d = find("deliveryOrders", "id", kidOrId);
        if (d == null) throw BackendServer.refuse("未找到交货单");
        return d;
    }

    JSONObject deviceOn(String carId) {
        return find("gpsDevices", "carId", carId);
    }

    /** type 10: the management scope (all waybills); type 20: waybills the user handles as logistics staff. */
    static boolean inScope(JSONObject waybill, String type, JSONObject user) {
        return !"20".equals(type) || s(user, "userId").equals(s(waybill, "logisticsStaffId"));
    }

    /** The warehouse user's delivery-order queues. */
    static boolean inQueue(JSONObject d, String type, JSONObject user) {
        JSONArray mine = user.getJSONArray("warehouses");
        if (mine == null) return false;
        int st = status(d);
        switch (type) {
            case "waitDelivered":
                return mine.contains(s(d, "warehouseCode")) && !s(d, "transportOrderId").isEmpty()
                        && !"20".equals(s(d, "warehouseHandleStatus")) && st <= 10;
            case "delivered":
                return mine.contains(s(d, "warehouseCode")) && "20".equals(s(d, "warehouseHandleStatus"));
            case "waitSigned":
                return mine.contains(s(d, "receiveWarehouseCode")) && st == 30;
            case "signed":
                return mine.contains(s(d, "receiveWarehouseCode")) && st >= 40 && st <= 60;
            default:
                throw BackendServer.refuse("未知的交货单类型：" + type);
        }
    }

    // ---------------------------------------------------------------- views

    /** A transport order joined with its route, carrier, car, driver, staff and delivery orders. */
    JSONObject waybill(JSONObject w, boolean detail) {
        JSONObject v = copy(w);
        v.remove("track");
        JSONObject route = find("routes", "code", s(w, "transportationRouteCode"));
        if (route != null) {
            v.put("transportationRouteId", route.getString("id"));
            v.put("transportationRouteDesc", route.getString("startPlace") + " - " + route.getString("endPlace"));
            for (String k : new String[]{"startPlaceLatitude", "startPlaceLongitude", "endPlaceLatitude", "endPlaceLongitude"}) v.put(k, route.get(k));
        }
        join(w, v);
        JSONObject carrier = find("carriers", "kid", s(w, "carrierId"));
        if (carrier != null) v.put("carrierCode", carrier.getString("code"));
        boolean located = located(w);
        v.put("iotLocate", located);
        v.put("bindDevice", located ? "1" : "0");
        List<JSONObject> orders = map(ordersOf(s(w, "kid")), this::delivery);
        BigDecimal volume = BigDecimal.ZERO, weight = BigDecimal.ZERO;
        for (JSONObject d : orders) {
            volume = volume.add(n(d.get("estimateTotalVolume")));
            weight = weight.add(n(d.get("estimateTotalWeight")));
        }
        v.put("totalVolume", volume);
        v.put("totalWeight", weight);
        if (detail) v.put("deliveryOrders", orders);
        else v.remove("transportOrderNodes");
        return v;
    }

    /** A waybill is located while its car carries a GPS device and it is not yet fully signed. */
    boolean located(JSONObject w) {
        return !s(w, "carId").isEmpty() && deviceOn(s(w, "carId")) != null && status(w) < 60;
    }

    /** Puts the waybill's carrier, car/driver, vehicle type and staff names into v. */
    private void join(JSONObject w, JSONObject v) {
        JSONObject carrier = find("carriers", "kid", s(w, "carrierId"));
        if (carrier != null) v.put("carrierName", carrier.getString("name"));
        JSONObject car = find("cars", "carId", s(w, "carId"));
        if (car != null) {
            for (String k : new String[]{"driverCarNumber", "driverName", "driverId", "driverMobile"}) v.put(k, car.get(k));
        }
        JSONObject type = find("vehicleTypes", "kid", s(w, "vehicleTypeId"));
        if (type != null) v.put("vehicleTypeName", type.getString("name"));
        JSONObject staff = find("users", "userId", s(w, "logisticsStaffId"));
        if (staff != null) v.put("logisticsStaffName", staff.getString("userCnName"));
        v.put("logisticsStaffId", w.get("logisticsStaffId"));
        v.put("transportType", w.get("transportType"));
    }

    /** A delivery order joined with its waybill, warehouses, receiver, material names, totals and claims. */
    JSONObject delivery(JSONObject d) {
        JSONObject v = copy(d);
        JSONObject w = find("transportOrders", "kid", s(d, "transportOrderId"));
        if (w != null) join(w, v);
        JSONObject from = find("warehouses", "code", s(d, "warehouseCode"));
        if (from != null) v.put("warehouseName", from.getString("describe"));
        JSONObject to = find("warehouses", "code", s(d, "receiveWarehouseCode"));
        JSONObject customer = find("customers", "customerCode", s(d, "receiveCustomCode"));
        if (to != null) v.put("receiveWarehouseName", to.getString("describe"));
        if (customer != null) v.put("receiveCustomName", customer.getString("customerName"));
        v.put("receiveCode", to != null ? to.getString("code") : s(d, "receiveCustomCode"));
        v.put("receiveName", to != null ? to.getString("describe") : customer != null ? customer.getString("customerName") : "其他");
        v.put("deliveryOrderId", s(d, "id"));
        v.put("status", s(d, "status").isEmpty() ? "0" : s(d, "status"));
        BigDecimal ev = BigDecimal.ZERO, ew = BigDecimal.ZERO, av = BigDecimal.ZERO, aw = BigDecimal.ZERO;
        JSONArray lines = new JSONArray();
        for (Object o : list(d, "deliveryOrderLists")) {
            JSONObject line = copy((JSONObject) o);
            JSONObject m = find("materials", "materielCode", s(line, "materielCode"));
            if (m != null) {
                line.put("materielDesc", m.getString("materielDesc"));
                ev = ev.add(n(line.get("estimateNumber")).multiply(n(m.get("volume"))));
                ew = ew.add(n(line.get("estimateNumber")).multiply(n(m.get("weight"))));
                av = av.add(n(line.get("deliveryNumber")).multiply(n(m.get("volume"))));
                aw = aw.add(n(line.get("deliveryNumber")).multiply(n(m.get("weight"))));
            }
            lines.add(line);
        }
        v.put("deliveryOrderLists", lines);
        v.put("estimateTotalVolume", ev);
        v.put("estimateTotalWeight", ew);
        v.put("totalVolume", ev);
        v.put("totalWeight", ew);
        if (status(d) >= 20) {
            v.put("actualTotalVolume", av);
            v.put("actualTotalWeight", aw);
        }
        JSONArray claims = new JSONArray();
        for (JSONObject c : rows("damageOrders")) {
            for (Object line : damage(c).getJSONArray("list")) {
                if (s(d, "kid").equals(((JSONObject) line).getString("deliveryOrderId"))) claims.add(line);
            }
        }
        v.put("damageOrderLists", claims);
        for (String k : new String[]{"deliveryOrderNodes", "carPhotoList", "warehouseFeedbackList", "signPhotoList", "damageFeedbackOrderLists"}) {
            if (v.get(k) == null) v.put(k, new JSONArray());
        }
        return v;
    }

    /** A material line of a delivery order in the SAP/sign naming (materialCode, material, estimate, quantity, receive). */
    JSONObject signLine(JSONObject d, JSONObject line) {
        JSONObject m = find("materials", "materielCode", s(line, "materielCode"));
        return obj("id", line.get("id"), "deliveryOrderId", d.get("id"), "materialCode", line.get("materielCode"),
                "material", m == null ? "" : m.get("materielDesc"), "estimate", line.get("estimateNumber"),
                "quantity", line.get("deliveryNumber"), "receive", line.get("receiveNumber"));
    }

    /** A cargo-damage claim with names, line amounts and totals computed from its lines. */
    JSONObject damage(JSONObject c) {
        JSONObject v = copy(c);
        JSONObject w = find("transportOrders", "kid", s(c, "transportOrderId"));
        JSONObject carrier = w == null ? null : find("carriers", "kid", s(w, "carrierId"));
        if (carrier != null) v.put("carrierName", carrier.getString("name"));
        BigDecimal num = BigDecimal.ZERO, box = BigDecimal.ZERO, amount = BigDecimal.ZERO, boxAmount = BigDecimal.ZERO;
        JSONArray lines = new JSONArray();
        for (Object o : list(c, "list")) {
            JSONObject line = copy((JSONObject) o);
            JSONObject m = find("materials", "materielCode", s(line, "materielCode"));
            if (m != null) {
                line.put("materielDesc", m.getString("materielDesc"));
                line.putIfAbsent("claimPrice", m.get("price"));
                line.putIfAbsent("claimBoxPrice", m.get("boxPrice"));
            }
            BigDecimal a = n(line.get("claimNumber")).multiply(n(line.get("claimPrice"))).setScale(2, RoundingMode.HALF_UP);
            BigDecimal b = n(line.get("claimBoxNumber")).multiply(n(line.get("claimBoxPrice"))).setScale(2, RoundingMode.HALF_UP);
            line.put("claimAmount", a);
            line.put("claimBoxAmount", b);
            num = num.add(n(line.get("claimNumber")));
            box = box.add(n(line.get("claimBoxNumber")));
            amount = amount.add(a);
            boxAmount = boxAmount.add(b);
            lines.add(line);
        }
        v.put("list", lines);
        v.put("claimNumber", num);
        v.put("claimBoxNumber", box);
        v.put("claimAmount", amount);
        v.put("claimBoxAmount", boxAmount);
        v.put("totalAmount", amount.add(boxAmount));
        return v;
    }

    /** An in-transit report with its waybill's car, driver and carrier and the affected orders by receiver. */
    JSONObject abnormal(JSONObject a) {
        JSONObject v = copy(a);
        JSONObject w = find("transportOrders", "kid", s(a, "transportOrderId"));
        if (w == null) return v;
        JSONObject wv = waybill(w, true);
        v.put("carNumber", wv.get("driverCarNumber"));
        for (String k : new String[]{"driverName", "driverMobile", "vehicleTypeName", "carrierName"}) v.put(k, wv.get(k));
        Map<String, JSONObject> groups = new LinkedHashMap<>();
        for (Object o : wv.getJSONArray("deliveryOrders")) {
            JSONObject d = (JSONObject) o;
            JSONObject g = groups.computeIfAbsent(s(d, "receiveCode"), k -> obj("warehouseCode", k, "warehouseName",
                    d.get("receiveName"), "estimatedTime", "", "deliveryOrders", new JSONArray()));
            if (s(d, "arriveTime").compareTo(s(g, "estimatedTime")) > 0) g.put("estimatedTime", d.get("arriveTime"));
            g.getJSONArray("deliveryOrders").add(d);
        }
        v.put("influenceReceiveWarehouses", new ArrayList<>(groups.values()));
        return v;
    }
}
