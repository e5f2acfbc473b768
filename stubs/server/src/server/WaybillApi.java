// Stand-in for the app's back end (not to be had): the home dashboards, the transport orders
// (list, details, positions, creation with its pickers) and the in-transit and cargo-damage reports.
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDateTime;
import java.util.Comparator;
import java.util.List;

import static server.Store.n;
import static server.Store.obj;
import static server.Store.s;
import static server.Store.status;

class WaybillApi {
    private static final int[] MANAGEMENT = {10, 20, 30, 40, 50, 55};
    private static final String[] MANAGEMENT_KEYS = {"waitDistributionCar", "waitReceiptOrder", "waitLoad", "loading", "inTransportation", "toBeSigned"};
    private final Store db;

    WaybillApi(BackendServer server) {
        db = server.store;
        server.api("/home/management", this::management);
        server.api("/home/commissioner", this::commissioner);
        server.api("/home/warehouse", this::warehouse);
        server.api("/transportOrder/page", this::page);
        server.api("/transportOrder/detail", r -> db.waybill(waybill(r.p("kid")), true));
        server.api("/transportOrder/locationDataList", this::locations);
        server.api("/transportOrder/save", this::save);
        server.api("/deliveryOrder/routes", r -> db.where("routes", o -> Store.has(r.p("searchContent"), s(o, "code"), s(o, "startPlace"), s(o, "endPlace"))));
        server.api("/factory/queryAll", r -> db.where("factories", o -> Store.has(r.p("searchContent"), s(o, "factoryCode"), s(o, "factoryDesc"))));
        server.api("/carrier/page", r -> Store.page(db.where("carriers", o -> Store.has(r.p("carrier"), s(o, "code"), s(o, "name"))), r));
        server.api("/vehicleType/list", r -> db.where("vehicleTypes", o -> "10".equals(s(o, "status"))));
        server.api("/deliveryOrder/queryFromSap", this::queryFromSap);
        server.api("/abnormalFeedback/inTransit/page", r -> Store.map(Store.page(Store.newest(reports("abnormals", r)), r), db::abnormal));
        server.api("/abnormalFeedback/inTransit/detail", r -> db.abnormal(db.need("abnormals", "kid", r.need("kid", "请传入异常ID"), "未找到在途异常")));
        server.api("/abnormalFeedback/damageOrder/page", r -> Store.map(Store.page(Store.newest(reports("damageOrders", r)), r), db::damage));
        server.api("/abnormalFeedback/damageOrder/detail", r -> db.damage(db.need("damageOrders", "kid", r.need("kid", "请传入货损单ID"), "未找到货损单")));
    }

    private JSONObject waybill(String kid) {
        if (kid.isEmpty()) throw BackendServer.refuse("请传入运单ID");
        return db.need("transportOrders", "kid", kid, "未找到运单：" + kid);
    }

    private List<JSONObject> scope(BackendServer.Req r, String type) {
        return db.where("transportOrders", w -> Store.inScope(w, type, r.user));
    }

    private Object management(BackendServer.Req r) {
        JSONObject data = new JSONObject();
        List<JSONObject> mine = scope(r, "10");
        for (int i = 0; i < MANAGEMENT.length; i++) {
            int st = MANAGEMENT[i];
            data.put(MANAGEMENT_KEYS[i], mine.stream().filter(w -> status(w) == st).count());
        }
        BigDecimal open = BigDecimal.ZERO, confirmed = BigDecimal.ZERO;
        for (JSONObject w : mine) {
            if (status(w) == 100 || status(w) == 110) confirmed = confirmed.add(n(w.get("totalPrice")));
            else if (status(w) < 100) open = open.add(n(w.get("totalPrice")));
        }
        data.put("notConfirmedCarriage", open.setScale(2, RoundingMode.HALF_UP));
        data.put("confirmedTotalCarriage", confirmed.setScale(2, RoundingMode.HALF_UP));
        return data;
    }

    private Object commissioner(BackendServer.Req r) {
        List<JSONObject> mine = scope(r, "20");
        return obj("processing", mine.stream().filter(w -> status(w) >= 10 && status(w) <= 55).count(), "all", mine.size());
    }

    private Object warehouse(BackendServer.Req r) {
        JSONObject data = new JSONObject();
        for (String type : new String[]{"waitDelivered", "delivered", "waitSigned", "signed"}) {
            data.put(type, db.where("deliveryOrders", d -> Store.inQueue(d, type, r.user)).size());
        }
        return data;
    }

    private Object page(BackendServer.Req r) {
        String text = r.p("searchContent");
        List<JSONObject> rows = Store.map(Store.newest(db.where("transportOrders", w -> Store.inScope(w, r.p("type"), r.user)
                && (r.p("status").isEmpty() || r.p("status").equals(s(w, "status"))))), w -> db.waybill(w, false));
        rows.removeIf(w -> !Store.has(text, s(w, "kid"), s(w, "transportationRouteDesc"), s(w, "carrierName"),
                s(w, "driverCarNumber"), s(w, "driverName"), s(w, "remark")));
        return Store.page(rows, r);
    }

    /** The car's positions (speed and bearing as stored; time and distance to the end computed); none yet for a located waybill without them. */
    private Object locations(BackendServer.Req r) {
        JSONObject w = waybill(r.p("kid"));
        boolean located = db.located(w);
        JSONObject data = obj("needDrawLines", 1, "bindDevice", located ? 1 : 0);
        JSONArray track = w.getJSONArray("track");
        if (track == null && located) track = new JSONArray();
        JSONObject route = db.find("routes", "code", s(w, "transportationRouteCode"));
        if (track == null || route == null) return data;
        JSONArray locs = new JSONArray();
        LocalDateTime t = java.time.LocalDate.parse(Store.day(s(w, "deliveryDate"))).atTime(8, 0);
        for (int i = 0; i < track.size(); i++) {
            JSONArray p = track.getJSONArray(i);
            double lat = p.getDoubleValue(0), lng = p.getDoubleValue(1);
            long at = t.plusHours(3L * i).atZone(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli();
            locs.add(obj("latitude", lat, "longitude", lng, "speed", p.get(2), "bearing", p.get(3), "currentTimeMillis", at,
                    "distanceEnds", String.valueOf(Math.round(metres(lat, lng, route.getDoubleValue("endPlaceLatitude"), route.getDoubleValue("endPlaceLongitude"))))));
        }
        data.put("track", obj("locs", locs));
        return data;
    }

    private static double metres(double lat1, double lng1, double lat2, double lng2) {
        double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    /** A new transport order at 待派车 holding the chosen SAP delivery orders. */
    private Object save(BackendServer.Req r) {
        JSONObject body = r.obj();
        JSONObject route = db.need("routes", "code", s(body, "transportationRouteCode"), "请先选择路线");
        JSONArray chosen = body.getJSONArray("deliveryOrders");
        if (chosen == null || chosen.isEmpty()) throw BackendServer.refuse("请先添加交货单");
        JSONObject carrier = db.need("carriers", "kid", s(body, "carrierId"), "请选择承运商");
        if (s(body, "transportType").isEmpty()) throw BackendServer.refuse("请选择运输方式");
        String kid = "YD" + db.next();
        String latest = "";
        for (Object o : chosen) {
            JSONObject sent = (JSONObject) o;
            JSONObject d = db.order(s(sent, "id").isEmpty() ? s(sent, "kid") : s(sent, "id"));
            if (!s(d, "transportOrderId").isEmpty()) throw BackendServer.refuse("交货单" + s(d, "id") + "已在其他运单中");
        }
        for (Object o : chosen) {
            JSONObject sent = (JSONObject) o;
            JSONObject d = db.order(s(sent, "id").isEmpty() ? s(sent, "kid") : s(sent, "id"));
            d.put("transportOrderId", kid);
            d.put("status", "0");
            d.put("warehouseHandleStatus", "10");
            for (String k : new String[]{"takeDeliveryTime", "arriveTime"}) if (!s(sent, k).isEmpty()) d.put(k, sent.get(k));
            Store.node(d, "deliveryOrderNodes", "已生成运单" + kid);
            if (s(d, "arriveTime").compareTo(latest) > 0) latest = s(d, "arriveTime");
        }
        boolean road = "10".equals(s(body, "transportType"));
        JSONObject type = road ? db.find("vehicleTypes", "kid", s(body, "vehicleTypeId")) : null;
        JSONObject w = obj("kid", kid, "status", "10", "createTime", Store.now(), "transportationRouteCode", route.get("code"),
                "carrierId", carrier.get("kid"), "vehicleTypeId", type == null ? null : type.get("kid"),
                "transportType", body.get("transportType"), "orderFlag", body.get("orderFlag"), "remark", body.get("remark"),
                "airliftCost", body.get("airliftCost"), "exportCost", body.get("exportCost"),
                "deliveryDate", body.get("deliveryDate"), "estimateSendDate", latest.isEmpty() ? null : latest,
                "logisticsStaffId", r.user.get("userId"), "totalPrice", 0,
                "transportOrderNodes", new JSONArray());
        Store.node(w, "transportOrderNodes", "创建运单");
        db.table("transportOrders").add(w);
        return db.waybill(w, true);
    }

    /** SAP delivery orders of that factory, route and pickup day that no waybill holds yet. */
    private Object queryFromSap(BackendServer.Req r) {
        String factory = r.need("factoryCode", "请先选择工厂"), route = r.need("transportationRouteCode", "请先选择路线");
        String day = Store.day(r.need("takeDeliveryTime", "请先选择发货日期"));
        List<JSONObject> rows = db.where("deliveryOrders", d -> s(d, "transportOrderId").isEmpty() && factory.equals(s(d, "factoryCode"))
                && route.equals(s(d, "transportationRouteCode")) && day.equals(Store.day(s(d, "takeDeliveryTime"))) && status(d) < 70);
        rows.sort(Comparator.comparing(d -> s(d, "id")));
        return Store.map(rows, db::delivery);
    }

    /** In-transit reports or damage claims of the waybills in the type's scope. */
    private List<JSONObject> reports(String table, BackendServer.Req r) {
        return db.where(table, a -> {
            JSONObject w = db.find("transportOrders", "kid", s(a, "transportOrderId"));
            return w != null && Store.inScope(w, r.p("type"), r.user);
        });
    }
}
