// Stand-in for the app's back end (not to be had): the GPS tracker endpoints of the business API
// (/iot/gpsIot, /iot/bindGps, /iot/restoreGps) on the stored devices and cars.
package server;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import static server.Store.s;

class IotApi {
    private final Store db;

    IotApi(BackendServer server) {
        db = server.store;
        server.api("/iot/gpsIot", this::gpsIot);
        server.api("/iot/bindGps", this::bind);
        server.api("/iot/restoreGps", this::restore);
    }

    private JSONObject device(String code) {
        if (code.isEmpty()) throw BackendServer.refuse("请扫描GPS硬件设备上的二维码");
        return db.need("gpsDevices", "code", code, "未找到GPS设备：" + code);
    }

    /** The device, its current use (car, carrier, times) and the cars it may be bound to. */
    private Object gpsIot(BackendServer.Req r) {
        String entrance = r.need("entrance", "请传入entrance参数!");
        if (!entrance.equals("borrow") && !entrance.equals("restore")) throw BackendServer.refuse("entrance参数无效");
        JSONObject device = device(r.p("iotCode"));
        JSONObject v = Store.copy(device);
        JSONObject buyer = db.find("carriers", "kid", s(device, "buyoutCarrierId"));
        if (buyer != null) v.put("buyoutCarrierName", buyer.getString("name"));
        JSONObject car = db.find("cars", "carId", s(device, "carId"));
        JSONObject carrier = car == null ? buyer : db.find("carriers", "kid", s(car, "carrierId"));
        JSONObject info = Store.obj("id", device.get("id"), "code", device.get("code"), "buyout", device.get("buyout"),
                "businessStatus", device.get("businessStatus"), "carNum", car == null ? null : car.get("driverCarNumber"),
                "carrierName", carrier == null ? null : carrier.get("name"), "usingTime", device.get("usingTime"),
                "watingTime", device.get("watingTime"), "electricity", device.get("electricity"));
        List<JSONObject> cars = new ArrayList<>();
        for (JSONObject c : db.rows("cars")) {
            if (buyer != null && !s(c, "carrierId").equals(buyer.getString("kid"))) continue;
            JSONObject cv = Store.copy(c);
            JSONObject cc = db.find("carriers", "kid", s(c, "carrierId"));
            cv.put("carrierName", cc == null ? "" : cc.getString("name"));
            cv.put("iotCode", device.getString("code"));
            cv.put("bindStatue", db.deviceOn(s(c, "carId")) == null ? "0" : "1");
            List<String> ids = new ArrayList<>();
            for (JSONObject w : db.where("transportOrders", w -> s(w, "carId").equals(s(c, "carId")) && Store.status(w) >= 20 && Store.status(w) <= 55)) {
                ids.add(w.getString("kid"));
            }
            cv.put("transportIds", String.join(",", ids));
            cars.add(cv);
        }
        return Store.obj("iotDevice", v, "iotGpsInfoDto", info, "gpsCarInfoDtoList", cars);
    }

    private Object bind(BackendServer.Req r) {
        JSONObject body = r.obj();
        JSONObject device = device(s(body, "iotCode"));
        JSONObject car = db.need("cars", "carId", s(body, "carId"), "请先选择车辆");
        if (!"10".equals(s(device, "businessStatus"))) throw BackendServer.refuse("该设备正在使用中，请先归还");
        if (db.deviceOn(s(car, "carId")) != null) throw BackendServer.refuse("该车辆已绑定GPS设备");
        if (!s(device, "buyoutCarrierId").isEmpty() && !s(device, "buyoutCarrierId").equals(s(car, "carrierId"))) {
            throw BackendServer.refuse("该设备已被其他承运商买断");
        }
        device.put("businessStatus", "20");
        device.put("carId", car.getString("carId"));
        device.put("usingTime", Store.now());
        return true;
    }

    private Object restore(BackendServer.Req r) {
        JSONObject device = device(r.p("iotCode"));
        if ("10".equals(s(device, "businessStatus"))) throw BackendServer.refuse("当前设备空闲，不需要归还");
        if ("10".equals(s(device, "buyout"))) throw BackendServer.refuse("当前设备已买断，不需要归还");
        device.put("businessStatus", "10");
        device.remove("carId");
        device.remove("usingTime");
        return true;
    }
}
