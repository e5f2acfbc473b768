// Stand-in for the app's back end (not to be had): the SAP side of delivery-order creation
// (storage locations, MRP areas, customers, materials, 7-day material plans computed from the
// stored plan lines, and the transfer/direct-sale creates that make real delivery orders).
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import static server.Store.n;
import static server.Store.obj;
import static server.Store.s;

class SapApi {
    private final Store db;

    SapApi(BackendServer server) {
        db = server.store;
        server.api("/warehouse/page", r -> Store.page(db.where("warehouses", o -> (r.p("factoryCode").isEmpty() || r.p("factoryCode").equals(s(o, "factoryCode")))
                && (r.p("status").isEmpty() || r.p("status").equals(s(o, "status"))) && s(o, "code").contains(r.p("code"))
                && s(o, "describe").contains(r.p("describe"))), r));
        server.api("/deliveryOrder/sap/queryDumpMrpRange", r -> db.where("mrpRanges", o -> r.need("factoryCode", "请先选择工厂").equals(s(o, "factoryCode"))));
        server.api("/deliveryOrder/sap/queryCustomer", r -> db.where("customers", o -> r.need("factoryCode", "请先选择工厂").equals(s(o, "factoryCode"))));
        server.api("/deliveryOrder/sap/queryMaterial", this::materials);
        server.api("/deliveryOrder/sap/queryDumpMaterialPlan", r -> plan(r.obj(), false));
        server.api("/deliveryOrder/sap/queryDirectMaterialPlan", r -> plan(r.obj(), true));
        server.api("/deliveryOrder/sap/creatDumpDeliverOrder", r -> create(r.arr(), false));
        server.api("/deliveryOrder/sap/creatDirectDeliverOrder", r -> create(r.arr(), true));
    }

    /** Materials of the factory and MRP area (transfer) or of the customer (direct sale), with a warning from their plan. */
    private Object materials(BackendServer.Req r) {
        String factory = r.need("factoryCode", "请先选择工厂"), mrp = r.p("mrpRange"), customer = r.p("customerCode");
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject m : db.where("materials", o -> factory.equals(s(o, "factoryCode")))) {
            if (!customer.isEmpty() ? !m.getJSONArray("customers").contains(customer) : !mrp.isEmpty() && !mrp.equals(factory) && !mrp.equals(s(m, "mrpRange"))) continue;
            String warn = "3";
            for (JSONObject day : days(m, LocalDate.now().toString(), customer, !customer.isEmpty())) {
                if ("10".equals(day.getString("color"))) warn = "1";
                else if ("20".equals(day.getString("color")) && warn.equals("3")) warn = "2";
            }
            out.add(obj("materielCode", m.get("materielCode"), "materielDesc", m.get("materielDesc"), "warnType", warn));
        }
        return out;
    }

    private Object plan(JSONObject body, boolean direct) {
        JSONObject m = db.need("materials", "materielCode", s(body, "materialCodeLow"), "未找到物料：" + s(body, "materialCodeLow"));
        if (direct && s(body, "customerCode").isEmpty()) throw BackendServer.refuse("请先选择客户");
        String from = Store.day(s(body, "date"));
        if (from.isEmpty()) throw BackendServer.refuse("请先选择发货日期");
        return days(m, from, s(body, "customerCode"), direct);
    }

    /** One row per day for 7 days from "from": stored plan lines in/out, projected stock and its colour. */
    private List<JSONObject> days(JSONObject m, String from, String customer, boolean direct) {
        LocalDate start = LocalDate.parse(from), today = LocalDate.now();
        BigDecimal stock = n(m.get("stock")), safety = n(m.get("safetyStock"));
        JSONObject cust = db.find("customers", "customerCode", customer);
        List<JSONObject> rows = new ArrayList<>();
        for (LocalDate day = start.isBefore(today) ? start : today; day.isBefore(start.plusDays(7)); day = day.plusDays(1)) {
            String d = day.toString();
            JSONArray in = new JSONArray(), out = new JSONArray();
            BigDecimal demand = BigDecimal.ZERO;
            for (JSONObject p : db.where("planLines", o -> s(o, "materielCode").equals(s(m, "materielCode")) && d.equals(Store.day(s(o, "day"))))) {
                JSONObject c = db.find("customers", "customerCode", s(p, "customerCode"));
                JSONObject e = obj("elementCode", p.get("elementCode"), "elementName", p.get("elementName"), "number", n(p.get("number")),
                        "customerDesc", c == null ? null : c.get("customerName"));
                boolean isIn = "in".equals(s(p, "dir"));
                stock = isIn ? stock.add(n(p.get("number"))) : stock.subtract(n(p.get("number")));
                (isIn ? in : out).add(e);
                if (!isIn && customer.equals(s(p, "customerCode"))) {
                    demand = "ZX".equals(s(p, "elementCode")) ? demand.subtract(n(p.get("number"))) : demand.add(n(p.get("number")));
                }
            }
            if (day.isBefore(start)) continue;
            in.add(0, direct ? obj("elementCode", "XQ", "elementName", "客户需求", "number", demand.max(BigDecimal.ZERO), "customerDesc", cust == null ? null : cust.get("customerName"),
                    "frameProtocolNumber", cust == null ? null : cust.get("frameProtocolNumber"), "frameProtocolLineProject", m.get("frameProtocolLineProject"))
                    : obj("elementCode", "KC", "elementName", "预计库存", "number", stock));
            rows.add(obj("materielCode", m.get("materielCode"), "materielDesc", m.get("materielDesc"), "date", d + " 00:00:00",
                    "packingNumber", m.get("packingNumber"), "shippingBase", m.get("shippingBase"), "safetyStock", safety,
                    "color", stock.signum() < 0 ? "10" : stock.compareTo(safety) < 0 ? "20" : "30", "inSublists", in, "outSublists", out));
        }
        return rows;
    }

    /** One delivery order per planned day, ready for queryFromSap on that factory, route and day. */
    private Object create(JSONArray body, boolean direct) {
        if (body.isEmpty()) throw BackendServer.refuse("请先添加交货计划");
        List<JSONObject> orders = new ArrayList<>(), lines = new ArrayList<>();
        for (Object o : body) {
            JSONObject b = (JSONObject) o;
            JSONObject wh = db.need("warehouses", "code", s(b, "warehouseCode"), "请先选择库存地点");
            JSONObject route = db.need("routes", "code", s(b, "transportationRouteCode"), "请先选择路线");
            JSONArray subs = b.getJSONArray("subLists");
            String day = Store.day(s(b, "date"));
            if (subs == null || subs.isEmpty()) throw BackendServer.refuse("请先添加交货计划");
            if (day.isEmpty()) throw BackendServer.refuse("请先选择发货日期");
            String seq = db.next();
            JSONObject d = obj("kid", "JH" + seq, "id", String.format("80%08d", Integer.parseInt(seq)), "factoryCode", wh.get("factoryCode"), "transportationRouteCode", route.get("code"),
                    "warehouseCode", wh.get("code"), "status", "0", "sourceType", direct ? "20" : "10", "createTime", Store.now(),
                    "takeDeliveryTime", day + " 08:00:00", "arriveTime", LocalDate.parse(day).plusDays(route.getIntValue("days")) + " 18:00:00",
                    "remark", direct ? "直销交货单" : "转储交货单", "deliveryOrderLists", new JSONArray(), "deliveryOrderNodes", new JSONArray());
            if (direct) {
                d.put("receiveCustomCode", db.need("customers", "customerCode", s(subs.getJSONObject(0), "customerCode"), "请先选择客户").get("customerCode"));
            } else {
                JSONObject mrp = db.find("mrpRanges", "mrpRange", s(b, "mrpRange"));
                if (mrp == null) throw BackendServer.refuse("请先选择MRP区域");
                d.put("receiveWarehouseCode", mrp.get("recgStloc"));
            }
            for (Object so : subs) {
                JSONObject sub = (JSONObject) so;
                JSONObject m = db.need("materials", "materielCode", s(sub, "materielCode"), "未找到物料：" + s(sub, "materielCode"));
                BigDecimal qty = n(sub.get("materielNumber1"));
                if (qty.compareTo(BigDecimal.ONE) < 0) throw BackendServer.refuse("请输入数量");
                d.getJSONArray("deliveryOrderLists").add(obj("id", "L" + db.next(), "materielCode", m.get("materielCode"), "estimateNumber", qty, "deliveryNumber", qty));
                lines.add(obj("materielCode", m.get("materielCode"), "day", day, "dir", "out", "elementCode", direct ? "ZX" : "WJ",
                        "elementName", direct ? "直销交货单" : "转储交货单", "number", qty, "customerCode", sub.get("customerCode")));
            }
            Store.node(d, "deliveryOrderNodes", "创建交货单");
            orders.add(d);
        }
        db.table("deliveryOrders").addAll(orders);
        db.table("planLines").addAll(lines);
        List<String> ids = new ArrayList<>();
        for (JSONObject d : orders) ids.add(d.getString("id"));
        return ids;
    }
}
