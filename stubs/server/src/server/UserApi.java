// Stand-in for the app's back end (not to be had): the user endpoints of the business API
// (/user, /user/qrCode, /user/modifyPwd) and the user's messages (/message/page, /message/read).
package server;

import com.alibaba.fastjson.JSONObject;

import java.util.UUID;

import static server.Store.s;

class UserApi {
    private final Store db;

    UserApi(BackendServer server) {
        db = server.store;
        server.api("/user", this::user);
        server.api("/user/qrCode", this::qrCode);
        server.api("/user/modifyPwd", this::modifyPwd);
        server.api("/message/page", r -> Store.page(Store.newest(db.where("messages", m -> s(m, "userId").equals(s(r.user, "userId")))), r));
        server.api("/message/read", this::read);
    }

    private Object user(BackendServer.Req r) {
        JSONObject u = Store.copy(r.user);
        for (String k : new String[]{"password", "pwdMd5", "warehouses", "loginCode", "loginCodeTime"}) u.remove(k);
        return u;
    }

    /** A fresh login code per request, kept on the user (the latest one is the valid one). */
    private Object qrCode(BackendServer.Req r) {
        String code = "tms-login:" + s(r.user, "userId") + ":" + UUID.randomUUID().toString().replace("-", "");
        r.user.put("loginCode", code);
        r.user.put("loginCodeTime", Store.now());
        return Store.obj("result", code);
    }

    private Object modifyPwd(BackendServer.Req r) {
        String old = r.need("oldPwd", "请输入旧密码"), pwd = r.need("newPwd", "请输入新密码");
        if (!old.equalsIgnoreCase(s(r.user, "pwdMd5"))) throw BackendServer.refuse("旧密码不正确");
        if (!pwd.equalsIgnoreCase(r.p("confirmPwd"))) throw BackendServer.refuse("确认密码和新密码不一致,请重新输入");
        if (!pwd.matches("[0-9a-fA-F]{32}")) throw BackendServer.refuse("密码格式不正确");
        r.user.put("pwdMd5", pwd.toLowerCase());
        return true;
    }

    private Object read(BackendServer.Req r) {
        JSONObject m = db.need("messages", "kid", r.need("kid", "请传入消息ID"), "未找到消息");
        if (!s(m, "userId").equals(s(r.user, "userId"))) throw BackendServer.refuse("未找到消息");
        m.put("readFlag", "20");
        return true;
    }
}
