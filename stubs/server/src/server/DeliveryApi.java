// Stand-in for the app's back end (not to be had): the warehouse side of the delivery orders
// (queues, details, uploads, vehicle photos and evaluation, signing, damage feedback).
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static server.Store.n;
import static server.Store.obj;
import static server.Store.s;

class DeliveryApi {
    private final Store db;

    DeliveryApi(BackendServer server) {
        db = server.store;
        server.api("/deliveryOrder/list", r -> Store.map(Store.page(Store.newest(db.where("deliveryOrders",
                d -> Store.inQueue(d, r.need("type", "请传入交货单类型"), r.user))), r), db::delivery));
        server.api("/deliveryOrder/detail", r -> db.delivery(db.order(r.need("kid", "请传入交货单ID"))));
        server.api("/warehouse/institution", r -> db.rows("institutions"));
        server.api("/file/upload", this::upload);
        server.api("/warehouse/feedback", this::feedback);
        server.api("/deliveryOrder/toSign", r -> lines(db.order(r.need("kid", "请传入交货单ID")), false));
        server.api("/deliveryOrder/sign", this::sign);
        server.api("/deliveryOrder/material/inconsistentQuantity", r -> lines(db.order(r.need("kid", "请传入交货单ID")), true));
        server.api("/deliveryOrder/searchMaterial", this::searchMaterial);
        server.api("/damageFeedbackOrder/save", this::damage);
    }

    /** Stores the file in memory; it is served back by GET on the returned imgUrl. */
    private Object upload(BackendServer.Req r) {
        if (r.file == null || r.file.length == 0) throw BackendServer.refuse("请选择上传的文件");
        String name = r.fileName == null ? "" : r.fileName.toLowerCase();
        String file = "F" + db.next() + (name.endsWith(".png") ? ".png" : ".jpg");
        db.files.put(file, r.file);
        return obj("imgUrl", db.fileUrl + file, "id", file, "type", r.p("type"));
    }

    private static JSONArray images(JSONArray urls) {
        JSONArray out = new JSONArray();
        if (urls != null) for (Object u : urls) out.add(obj("id", String.valueOf(u).replaceAll(".*/", ""), "url", u));
        return out;
    }

    /** Vehicle photos and evaluation: the order is handed over and leaves 待交货. */
    private Object feedback(BackendServer.Req r) {
        JSONObject body = r.obj();
        JSONObject d = db.order(s(body, "deliveryOrderId"));
        if (!Store.inQueue(d, "waitDelivered", r.user)) throw BackendServer.refuse("该交货单不在待交货列表中");
        JSONArray pictures = body.getJSONArray("pictures");
        if (pictures == null || pictures.isEmpty()) throw BackendServer.refuse("请上传整车照片");
        Store.list(d, "carPhotoList").addAll(images(pictures));
        JSONArray chosen = body.getJSONArray("institutions");
        JSONArray feedback = new JSONArray();
        if (chosen != null) {
            for (Object c : chosen) {
                JSONObject i = db.find("institutions", "content", String.valueOf(c));
                feedback.add(obj("id", i == null ? db.next() : i.get("id"), "content", c));
            }
        }
        d.put("warehouseFeedbackList", feedback);
        d.put("warehouseHandleStatus", "20");
        if (s(d, "actualTakeDeliveryTime").isEmpty()) d.put("actualTakeDeliveryTime", Store.now());
        Store.node(d, "deliveryOrderNodes", "仓库已交货（" + s(r.user, "userCnName") + "）");
        return db.delivery(d);
    }

    /** {deliveryOrderId, materials} in the sign naming; "short" keeps the lines whose signed quantity differs. */
    private Object lines(JSONObject d, boolean shortOnly) {
        JSONArray materials = new JSONArray();
        for (Object o : Store.list(d, "deliveryOrderLists")) {
            JSONObject line = (JSONObject) o;
            BigDecimal missing = n(line.get("deliveryNumber")).subtract(n(line.get("receiveNumber")));
            if (shortOnly && (line.get("receiveNumber") == null || missing.signum() == 0)) continue;
            JSONObject m = db.signLine(d, line);
            if (shortOnly) m.put("materielNumber", missing.abs());
            materials.add(m);
        }
        return obj("deliveryOrderId", d.get("id"), "materials", materials);
    }

    /** Signs for the order: the signed quantities are stored, the order and its waybill move on. */
    private Object sign(BackendServer.Req r) {
        JSONArray body = r.arr();
        if (body.isEmpty()) throw BackendServer.refuse("没有可签收的物料");
        JSONObject d = db.order(s(body.getJSONObject(0), "deliveryOrderId"));
        if (Store.status(d) != 30) throw BackendServer.refuse("该交货单不是待签收状态");
        for (Object o : body) {
            JSONObject sent = (JSONObject) o;
            if (n(sent.get("signQuantity")).signum() < 0) throw BackendServer.refuse("签收数量不能小于0");
            line(d, sent).put("receiveNumber", n(sent.get("signQuantity")));
        }
        d.put("status", "40");
        if (s(d, "actualArriveTime").isEmpty()) d.put("actualArriveTime", Store.now());
        Store.node(d, "deliveryOrderNodes", "已签收（" + s(r.user, "userCnName") + "）");
        JSONObject w = db.find("transportOrders", "kid", s(d, "transportOrderId"));
        if (w != null && Store.status(w) < 60) {
            boolean all = true;
            for (JSONObject o : db.ordersOf(s(w, "kid"))) all &= Store.status(o) >= 40;
            w.put("status", all ? "60" : "58");
            if (all) w.put("sendDate", Store.now());
            Store.node(w, "transportOrderNodes", all ? "全部签收" : "部分签收");
        }
        return db.delivery(d);
    }

    /** The order's line for a sent material, by line id, else by material code. */
    private static JSONObject line(JSONObject d, JSONObject sent) {
        for (Object o : Store.list(d, "deliveryOrderLists")) {
            JSONObject line = (JSONObject) o;
            if (!s(sent, "id").isEmpty() ? s(sent, "id").equals(s(line, "id")) : s(sent, "materialCode").equals(s(line, "materielCode"))) return line;
        }
        throw BackendServer.refuse("交货单中没有物料" + s(sent, "materialCode"));
    }

    private Object searchMaterial(BackendServer.Req r) {
        JSONObject d = db.order(r.need("deliveryOrderId", "请传入交货单ID"));
        List<JSONObject> out = new ArrayList<>();
        for (Object o : Store.list(d, "deliveryOrderLists")) {
            JSONObject m = db.signLine(d, (JSONObject) o);
            if (Store.has(r.p("content"), s(m, "materialCode"), s(m, "material"))) out.add(m);
        }
        return out;
    }

    /** Damage feedback lines go on their orders; each waybill touched gets a cargo-damage claim (前置流程中). */
    private Object damage(BackendServer.Req r) {
        JSONArray body = r.arr();
        if (body.isEmpty()) throw BackendServer.refuse("请选择货损物料");
        Map<String, JSONObject> claims = new LinkedHashMap<>();
        List<Runnable> writes = new ArrayList<>();
        for (Object o : body) {
            JSONObject sent = (JSONObject) o;
            JSONObject d = db.order(s(sent, "deliveryOrderId"));
            JSONObject line = line(d, sent);
            if (s(sent, "reason").trim().isEmpty()) throw BackendServer.refuse("请为物料" + s(sent, "materialCode") + "输入货损原因");
            BigDecimal pieces = n(sent.get("materielNumber")), boxes = n(sent.get("boxNumber"));
            if (pieces.signum() < 0 || boxes.signum() < 0) throw BackendServer.refuse("货损数量不能小于0");
            writes.add(() -> Store.list(d, "damageFeedbackOrderLists").add(obj("id", db.next(), "materielCode", line.get("materielCode"),
                    "materielDesc", sent.get("material"), "materielNumber", pieces, "boxNumber", boxes, "reason", sent.get("reason"),
                    "pictures", images(sent.getJSONArray("damagePictures")))));
            if (pieces.signum() == 0 && boxes.signum() == 0) continue;
            String waybill = s(d, "transportOrderId");
            JSONObject c = claims.computeIfAbsent(waybill, k -> obj("kid", "HS" + db.next(), "transportOrderId", k, "status", "10",
                    "createTime", Store.now(), "remark", "", "list", new JSONArray()));
            c.put("remark", (s(c, "remark").isEmpty() ? "" : s(c, "remark") + "；") + sent.get("reason"));
            c.getJSONArray("list").add(obj("deliveryOrderId", d.get("kid"), "materielCode", line.get("materielCode"),
                    "claimNumber", pieces, "claimBoxNumber", boxes));
        }
        writes.forEach(Runnable::run);
        db.table("damageOrders").addAll(claims.values());
        return new ArrayList<>(claims.keySet());
    }
}
