/*
 * Wraps a set of backend HTTP endpoints for a presenter. Each public method reports the start of
 * its call through before(path), sends one request through the shared network helper, and reports
 * the raw response string through sucess(path, s) or the failure through error(path, e), using the
 * same literal path for all three. The two token-center calls, handshake and issue, post directly
 * without extra headers. Every other public call first runs token_random to get a one-off random
 * value. initHeader then rebuilds the shared parmsHeader map from the stored token, the stored
 * requestCode and that random, and only after that is the real request sent with those headers.
 */
package com.drarilin.customer.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.drarilin.customer.utils.Constants;
import com.drarilin.customer.utils.JsonResultUtils;
import com.drarilin.publiclib.utils.BaseFragment;

import java.io.File;
import java.util.HashMap;

import my.function_library.HelperClass.DownNetWorkHelper;
import my.function_library.HelperClass.HelperManager;
import my.function_library.HelperClass.Model.DefaultErrorListener;
import my.function_library.HelperClass.Model.LogUtils;
import my.function_library.HelperClass.Model.ServerError;
import my.function_library.HelperClass.Model.UpLoadHttpFileProgress;

/**
 * Builds on BasePresenter, whose before, sucess and error hooks are called here with the endpoint
 * path as the first argument. Within any one method that path string is identical in all three
 * calls, so a result can be matched to its request by comparing that string.
 */
public class PublicPresenter extends BasePresenter {

    private Context mContext;

    /**
     * Hands the fragment, context and listener up to BasePresenter and also keeps the context in
     * mContext. No request is sent during construction.
     */
    public PublicPresenter(BaseFragment baseFragment, Context context, IBaseListener iBaseListener) {
        super(baseFragment, context, iBaseListener);
        this.mContext = context;
    }

    /**
     * One header map reused by every authenticated request. initHeader clears and refills it, and
     * the same map object is then passed to the network helper. Because it is a single field, the
     * headers a request carries are whatever initHeader wrote last before that request's send
     * call. In every method shown, initHeader runs immediately before the send, inside the same
     * random callback.
     */
    private HashMap<String, String> parmsHeader = new HashMap<>();

    /**
     * Rebuilds the shared header map for one authenticated call. It sets a fixed Accept media type
     * and the jxtoken value, built from the two values stored in app config plus the random just
     * fetched. Clearing first ensures no header from an earlier call survives. For example, stored
     * token "t1", stored requestCode "c2" and random "r3" give jxtoken "t1.c2.r3". Missing config
     * entries fall back to empty strings rather than null.
     */
    private void initHeader(String random) {
        parmsHeader.clear();
        parmsHeader.put("Accept", "application/vnd.name.v1+json");
        String token = HelperManager.getAppConfigHelper().getDataString("token", "");
        String requestCode = HelperManager.getAppConfigHelper().getDataString("requestCode", "");
        // token.requestCode.random
        parmsHeader.put("jxtoken", token + "." + requestCode + "." + random);
    }

    /**
     * Posts an empty form to the token center's handshake endpoint. No random is fetched and no
     * header map is passed, so the call does not depend on any stored token. The raw response goes
     * to sucess under /token/firstHandshake. A failure first runs DefaultErrorListener's own
     * handling and is then reported through error under the same path.
     */
    public void token_firstHandshake() {
         before("/token/firstHandshake");
         // Uses a complete literal URL instead of Constants.BASE_URL, unlike the authenticated
         // calls further down.
         String url = "http://tms.logistics.example:8080/factory-token-center/token/firstHandshake";
         HashMap<String, String> parms = new HashMap<>();
         HelperManager.getDownNetWorkHelper().postString(url, parms,
                 new DownNetWorkHelper.SuccessListener<String>() {
                     @Override
                     public void onResponse(String s) {
                         PublicPresenter.this.sucess("/token/firstHandshake", s);
                     }
                 }, new DefaultErrorListener() {
                     @Override
                     public <T extends Exception> void ErrorResponse(T error) {
                         // The base listener's handling runs before the failure is reported to the
                         // presenter, so anything it does happens first.
                         super.ErrorResponse(error);
                         PublicPresenter.this.error("/token/firstHandshake", error);
                     }
                 });
     }

    /**
     * Posts the four credential values as form fields, with no header map and no random. All four
     * are put into the map even when null or empty, unlike the isEmpty checks used by most
     * authenticated calls. The response is passed unparsed to sucess. This class never writes
     * token or requestCode into app config, so storing them must happen elsewhere before
     * initHeader can read them.
     */
    public void token_issue(String username, String password, String applyType, String requestCode) {
         // Reports the start before the request is queued, so the start is signalled even if the
         // post fails immediately.
         before("/token/issue");
         String url = "http://tms.logistics.example:8080/factory-token-center/token/issue";
         HashMap<String, String> parms = new HashMap<>();
        parms.put("username", username);
        parms.put("password", password);
        parms.put("applyType", applyType);
        parms.put("requestCode", requestCode);
         HelperManager.getDownNetWorkHelper().postString(url, parms,
                 new DownNetWorkHelper.SuccessListener<String>() {
                     @Override
                     public void onResponse(String s) {
                         PublicPresenter.this.sucess("/token/issue", s);
                     }
                 }, new DefaultErrorListener() {
                     @Override
                     public <T extends Exception> void ErrorResponse(T error) {
                         super.ErrorResponse(error);
                         PublicPresenter.this.error("/token/issue", error);
                     }
                 });
     }

    /**
     * Fetches a one-off random by posting the stored requestCode to the token center, then hands
     * that random to successRunnable. The response is parsed by JsonResultUtils.parseJson and the
     * random is read from its data field. A transport failure never reaches the runnable; it goes
     * to errorListener, which every caller also uses for its main request, so both steps report
     * under one path.
     */
    private void token_random(PublicPresenter.RandomRunnable successRunnable, DefaultErrorListener errorListener) {
        String url = "http://tms.logistics.example:8080/factory-token-center/token/random";
        // Read from app config at each call, so a requestCode stored after construction is picked
        // up by the next request. An absent entry is sent as an empty string.
        String requestCode = HelperManager.getAppConfigHelper().getDataString("requestCode", "");
        HashMap<String, String> parms = new HashMap<>();
        parms.put("requestCode", requestCode);
         HelperManager.getDownNetWorkHelper().postString(url, parms,
                 new DownNetWorkHelper.SuccessListener<String>() {
                     @Override
                     public void onResponse(String s) {
                         JSONObject json = JsonResultUtils.parseJson(s);
                         if (json != null) {
                             // getString returns null when the data key is absent. The callers'
                             // TextUtils.isEmpty check rejects null as well as empty.
                             String random = json.getString("data");
                             successRunnable.run(random);
                         } else {
                             LogUtils.d("debug", "random获取失败");
                             // Runs the callback with an empty value instead of calling
                             // errorListener. This lets each caller's isEmpty check report the
                             // failure as a ServerError under its own path. errorListener is not
                             // involved, so DefaultErrorListener's own handling does not run in
                             // this case.
                             successRunnable.run("");
                         }
                     }
                 }, errorListener);
    }

     /**
      * Authenticated GET of the user endpoint with no query parameters. The error listener is
      * created once and given both to token_random and to the GET. Because of that, a failed
      * random fetch and a failed main request are both reported under /user.
      */
     public void user() {
         DefaultErrorListener errorListener = new DefaultErrorListener() {
             @Override
             public <T extends Exception> void ErrorResponse(T error) {
                 super.ErrorResponse(error);
                 PublicPresenter.this.error("/user", error);
             }
         };
         // Called before token_random starts, so the start of the call is signalled even when the
         // random fetch later fails.
         before("/user");
         token_random(new RandomRunnable() {
             @Override
             public void run(String random) {
                 // A null or empty random ends the call here with a ServerError passed straight to
                 // error. That covers an unparsable response or one without data. No request is
                 // sent, and the error listener is not run.
                 if (TextUtils.isEmpty(random)) {
                     error("/user", new ServerError("random获取失败"));
                     return;
                 }
                 // Must come before the send call. The helper is given the shared parmsHeader map,
                 // which would otherwise still hold the previous request's headers, or nothing at
                 // all.
                 initHeader(random);
                 String url = Constants.BASE_URL + "/user";
                 HashMap<String, String> parms = new HashMap<>();
                     // A GET with the fresh headers. The parameter map is empty, so no query
                     // values are sent.
                     HelperManager.getDownNetWorkHelper().getString(url, parmsHeader, parms,
                             new DownNetWorkHelper.SuccessListener<String>() {
                                 @Override
                                 public void onResponse(String s) {
                                     PublicPresenter.this.sucess("/user", s);
                                 }
                             }, errorListener);
             }
         }, errorListener);
     }

     /**
      * Paged message list. page and pageSize are each added only when non-empty. Passing null for
      * both still sends the request, just with no query values.
      */
     public void message_page(String page, String pageSize) {
         DefaultErrorListener errorListener = new DefaultErrorListener() {
             @Override
             public <T extends Exception> void ErrorResponse(T error) {
                 super.ErrorResponse(error);
                 PublicPresenter.this.error("/message/page", error);
             }
         };
         before("/message/page");
         // The actual GET is nested inside the random callback. It therefore starts only after the
         // random response has arrived and passed the emptiness check.
         token_random(new RandomRunnable() {
             @Override
             public void run(String random) {
                 if (TextUtils.isEmpty(random)) {
                     error("/message/page", new ServerError("random获取失败"));
                     return;
                 }
                 initHeader(random);
                 String url = Constants.BASE_URL + "/message/page";
                 HashMap<String, String> parms = new HashMap<>();
                 if (!TextUtils.isEmpty(page)) {
                     parms.put("page", page);
                 }
                 if (!TextUtils.isEmpty(pageSize)) {
                     parms.put("pageSize", pageSize);
                 }
                     HelperManager.getDownNetWorkHelper().getString(url, parmsHeader, parms,
                             new DownNetWorkHelper.SuccessListener<String>() {
                                 @Override
                                 public void onResponse(String s) {
                                     PublicPresenter.this.sucess("/message/page", s);
                                 }
                             }, errorListener);
             }
         }, errorListener);
     }

     /**
      * Marks a message as read using POST, not GET, with the auth headers. kid is added only when
      * non-empty, so a null kid still posts, with an empty form.
      */
     public void message_read(String kid) {
         DefaultErrorListener errorListener = new DefaultErrorListener() {
             @Override
             public <T extends Exception> void ErrorResponse(T error) {
                 super.ErrorResponse(error);
                 PublicPresenter.this.error("/message/read", error);
             }
         };
         before("/message/read");
         token_random(new RandomRunnable() {
             @Override
             public void run(String random) {
                 if (TextUtils.isEmpty(random)) {
                     error("/message/read", new ServerError("random获取失败"));
                     return;
                 }
                 initHeader(random);
                 String url = Constants.BASE_URL + "/message/read";
                 HashMap<String, String> parms = new HashMap<>();
                 if (!TextUtils.isEmpty(kid)) {
                     parms.put("kid", kid);
                 }
                     // postString is given the header map here, unlike the token-center posts
                     // above, which call the overload without headers.
                     HelperManager.getDownNetWorkHelper().postString(url, parmsHeader, parms,
                             new DownNetWorkHelper.SuccessListener<String>() {
                                 @Override
                                 public void onResponse(String s) {
                                     PublicPresenter.this.sucess("/message/read", s);
                                 }
                             }, errorListener);
             }
         }, errorListener);
     }

     /**
      * Parameterless authenticated GET. It follows the same sequence as user(): report the start,
      * fetch a random, reject an empty random, rebuild the headers, then send.
      */
     public void home_management() {
         DefaultErrorListener errorListener = new DefaultErrorListener() {
             @Override
             public <T extends Exception> void ErrorResponse(T error) {
                 super.ErrorResponse(error);
                 PublicPresenter.this.error("/home/management", error);
             }
         };
         // The path passed to before is repeated unchanged in every sucess and error call of this
         // method. Changing one without the others would break matching by path.
         before("/home/management");
         token_random(new RandomRunnable() {
             @Override
             public void run(String random) {
                 if (TextUtils.isEmpty(random)) {
                     error("/home/management", new ServerError("random获取失败"));
                     return;
                 }
                 initHeader(random);
                 String url = Constants.BASE_URL + "/home/management";
                 HashMap<String, String> parms = new HashMap<>();
                     HelperManager.getDownNetWorkHelper().getString(url, parmsHeader, parms,
                             new DownNetWorkHelper.SuccessListener<String>() {
                                 @Override
                                 public void onResponse(String s) {
                                     PublicPresenter.this.sucess("/home/management", s);
                                 }
                             }, errorListener);
             }
         }, errorListener);
     }

     /**
      * Parameterless authenticated GET with the same random-then-header sequence. All failures,
      * whether from the random fetch or the GET, are reported under /home/commissioner.
      */
     public void home_commissioner() {
         DefaultErrorListener errorListener = new DefaultErrorListener() {
             @Override
             public <T extends Exception> void ErrorResponse(T error) {
                 super.ErrorResponse(error);
                 PublicPresenter.this.error("/home/commissioner", error);
             }
         };
         before("/home/commissioner");
         token_random(new RandomRunnable() {
             @Override
             public void run(String random) {
                 if (TextUtils.isEmpty(random)) {
                     error("/home/commissioner", new ServerError("random获取失败"));
                     return;
                 }
                 initHeader(random);
                 String url = Constants.BASE_URL + "/home/commissioner";
                 HashMap<String, String> parms = new HashMap<>();
                     HelperManager.getDownNetWorkHelper().getString(url, parmsHeader, parms,
                             new DownNetWorkHelper.SuccessListener<String>() {
                                 @Override
                                 public void onResponse(String s) {
                                     PublicPresenter.this.sucess("/home/commissioner", s);
                                 }
                             }, errorListener);
             }
         }, errorListener);
     }

     /**
      * Parameterless authenticated GET. An empty random yields a ServerError under /home/warehouse
      * without any request being sent.
      */
     public void home_warehouse() {
         DefaultErrorListener errorListener = new DefaultErrorListener() {
             @Override
             public <T extends Exception> void ErrorResponse(T error) {
                 super.ErrorResponse(error);
                 PublicPresenter.this.error("/home/warehouse", error);
             }
         };
         before("/home/warehouse");
         token_random(new RandomRunnable() {
             @Override
             public void run(String random) {
                 if (TextUtils.isEmpty(random)) {
                     error("/home/warehouse", new ServerError("random获取失败"));
                     return;
                 }
                 initHeader(random);
                 String url = Constants.BASE_URL + "/home/warehouse";
                 HashMap<String, String> parms = new HashMap<>();
                     HelperManager.getDownNetWorkHelper().getString(url, parmsHeader, parms,
                             new DownNetWorkHelper.SuccessListener<String>() {
                                 @Override
                                 public void onResponse(String s) {
                                     PublicPresenter.this.sucess("/home/warehouse", s);
                                 }
                             }, errorListener);
             }
         }, errorListener);
     }

     /**
      * Paged transport-order list with five optional filters, each put only when non-empty. For
      * example, page "1", pageSize "20", status null, type "" and searchContent "abc" send just
      * page, pageSize and searchContent.
      */
     public void transportOrder_page(String page, String pageSize, String status, String type, String searchContent) {
         DefaultErrorListener errorListener = new DefaultErrorListener() {
             @Override
             public <T extends Exception> void ErrorResponse(T error) {
                 super.ErrorResponse(error);
                 PublicPresenter.this.error("/transportOrder/page", error);
             }
         };
         // Start is reported before the random fetch, as in every authenticated call.
         before("/transportOrder/page");
         token_random(new RandomRunnable() {
             @Override
             public void run(String random) {
                 if (TextUtils.isEmpty(random)) {
                     error("/transportOrder/page", new ServerError("random获取失败"));
                     return;
                 }
                 initHeader(random);
                 String url = Constants.BASE_URL + "/transportOrder/page";
                 HashMap<String, String> parms = new HashMap<>();
                 if (!TextUtils.isEmpty(page)) {
                     parms.put("page", page);
                 }
                 if (!TextUtils.isEmpty(pageSize)) {
                     parms.put("pageSize", pageSize);
                 }
                 if (!TextUtils.isEmpty(status)) {
                     parms.put("status", status);
                 }
                 if (!TextUtils.isEmpty(type)) {
                     parms.put("type", type);
                 }
                 if (!TextUtils.isEmpty(searchContent)) {
                     parms.put("searchContent", searchContent);
                 }
                     HelperManager.getDownNetWorkHelper().getString(url, parmsHeader, parms,
                             new DownNetWorkHelper.SuccessListener<String>() {
                                 @Override
                                 public void onResponse(String s) {
                                     PublicPresenter.this.sucess("/transportOrder/page", s);
                                 }
                             }, errorListener);
             }
         }, errorListener);
     }

     /**
      * Detail lookup by kid. kid is put without an emptiness check, unlike the filtered fields
      * elsewhere. A null kid therefore enters the map as a null value, and the network helper
      * decides how it is sent.
      */
     public void transportOrder_detail(String kid) {
         DefaultErrorListener errorListener = new DefaultErrorListener() {
             @Override
             public <T extends Exception> void ErrorResponse(T error) {
                 super.ErrorResponse(error);
                 PublicPresenter.this.error("/transportOrder/detail", error);
             }
         };
         before("/transportOrder/detail");
         token_random(new RandomRunnable() {
             @Override
             public void run(String random) {
                 if (TextUtils.isEmpty(random)) {
                     error("/transportOrder/detail", new ServerError("random获取失败"));
                     return;
                 }
                 initHeader(random);
                 String url = Constants.BASE_URL + "/transportOrder/detail";
                 HashMap<String, String> parms = new HashMap<>();
                 parms.put("kid", kid);
                     HelperManager.getDownNetWorkHelper().getString(url, parmsHeader, parms,
                             new DownNetWorkHelper.SuccessListener<String>() {
                                 @Override
                                 public void onResponse(String s) {
                                     PublicPresenter.this.sucess("/transportOrder/detail", s);
                                 }
                             }, errorListener);
             }
         }, errorListener);
     }

     /**
      * GET for one transport order's location data. kid is put unconditionally, as in
      * transportOrder_detail.
      */
     public void transportOrder_locationDataList(String kid) {
         DefaultErrorListener errorListener = new DefaultErrorListener() {
             @Override
             public <T extends Exception> void ErrorResponse(T error) {
                 super.ErrorResponse(error);
                 PublicPresenter.this.error("/transportOrder/locationDataList", error);
             }
         };
         before("/transportOrder/locationDataList");
         token_random(new RandomRunnable() {
             @Override
             public void run(String random) {
                 if (TextUtils.isEmpty(random)) {
                     error("/transportOrder/locationDataList", new ServerError("random获取失败"));
                     return;
                 }
                 // Headers are rebuilt only after the random check. If this call returns early,
                 // parmsHeader keeps whatever an earlier call left in it.
                 initHeader(random);
                 String url = Constants.BASE_URL + "/transportOrder/locationDataList";
                 HashMap<String, String> parms = new HashMap<>();
                 parms.put("kid", kid);
                     HelperManager.getDownNetWorkHelper().getString(url, parmsHeader, parms,
                             new DownNetWorkHelper.SuccessListener<String>() {
                                 @Override
                                 public void onResponse(String s) {
                                     PublicPresenter.this.sucess("/transportOrder/locationDataList", s);
                                 }
                             }, errorListener);
             }
         }, errorListener);
     }

     /**
      * Uploads one file under the field name file, with an optional type value, after the usual
      * random and header steps. Progress updates are forwarded to onFileProgressListener, and the
      * finished result string goes to sucess under /file/upload. Upload failures are routed
      * through the same errorListener as a failed random fetch, so both end up in error under
      * /file/upload.
      */
     public void file_upload(String type, File file, PublicPresenter.OnFileProgressListener onFileProgressListener) {
         DefaultErrorListener errorListener = new DefaultErrorListener() {
             @Override
             public <T extends Exception> void ErrorResponse(T error) {
                 super.ErrorResponse(error);
                 PublicPresenter.this.error("/file/upload", error);
             }
         };
         before("/file/upload");
         token_random(new RandomRunnable() {
             @Override
             public void run(String random) {
                 if (TextUtils.isEmpty(random)) {
                     error("/file/upload", new ServerError("random获取失败"));
                     return;
                 }
                 initHeader(random);
                 String url = Constants.BASE_URL + "/file/upload";
                 HashMap<String, String> parms = new HashMap<>();
                 if (!TextUtils.isEmpty(type)) {
                     parms.put("type", type);
                 }
                     // Uses postFile rather than a string post. The form map holds only the
                     // optional type, and the file travels as a separate argument.
                     HelperManager.getDownNetWorkHelper().postFile(url, parmsHeader, parms, "file", file,
                             new UpLoadHttpFileProgress() {
                                 @Override
                                 public void onProgressUpdate(int index, long len, long fileSize) {
                                     // onFileProgressListener is called without a null check, so
                                     // callers must always pass a listener. The three values are
                                     // forwarded unchanged and in the same order.
                                     onFileProgressListener.onProgressUpdate(index, len, fileSize);
                                 }

                                 @Override
                                 public void onPostExecute(String result) {
                                     // onPostExecute carries the upload's result string, which is
                                     // reported exactly like the response of a string request.
                                     PublicPresenter.this.sucess("/file/upload", result);
                                 }

                                 @Override
                                 public <T extends Exception> void onFailure(T e) {
                                     // Sends upload failures into the shared listener. They
                                     // therefore get DefaultErrorListener's own handling and are
                                     // then reported under /file/upload, the same as other errors.
                                     errorListener.ErrorResponse(e);
                                 }
                             });
             }
         }, errorListener);
     }

     /**
      * Delivery-order detail GET. kid is put unconditionally, so the caller is expected to supply
      * one.
      */
     public void deliveryOrder_detail(String kid) {
         DefaultErrorListener errorListener = new DefaultErrorListener() {
             @Override
             public <T extends Exception> void ErrorResponse(T error) {
                 super.ErrorResponse(error);
                 PublicPresenter.this.error("/deliveryOrder/detail", error);
             }
         };
         // Start reported first, then the random, then the GET.
         before("/deliveryOrder/detail");
         token_random(new RandomRunnable() {
             @Override
             public void run(String random) {
                 if (TextUtils.isEmpty(random)) {
                     error("/deliveryOrder/detail", new ServerError("random获取失败"));
                     return;
                 }
                 initHeader(random);
                 String url = Constants.BASE_URL + "/deliveryOrder/detail";
                 HashMap<String, String> parms = new HashMap<>();
                 parms.put("kid", kid);
                     HelperManager.getDownNetWorkHelper().getString(url, parmsHeader, parms,
                             new DownNetWorkHelper.SuccessListener<String>() {
                                 @Override
                                 public void onResponse(String s) {
                                     PublicPresenter.this.sucess("/deliveryOrder/detail", s);
                                 }
                             }, errorListener);
             }
         }, errorListener);
     }

     /**
      * Paged in-transit feedback list. page and pageSize are always put, even when null, while
      * type is added only when non-empty. Callers should therefore pass both paging values and may
      * omit type.
      */
     public void abnormalFeedback_inTransit_page(String page, String pageSize, String type) {
         DefaultErrorListener errorListener = new DefaultErrorListener() {
             @Override
             public <T extends Exception> void ErrorResponse(T error) {
                 super.ErrorResponse(error);
                 PublicPresenter.this.error("/abnormalFeedback/inTransit/page", error);
             }
         };
         before("/abnormalFeedback/inTransit/page");
         token_random(new RandomRunnable() {
             @Override
             public void run(String random) {
                 if (TextUtils.isEmpty(random)) {
                     error("/abnormalFeedback/inTransit/page", new ServerError("random获取失败"));
                     return;
                 }
                 // Rebuilt here, immediately before the send, so the GET carries this call's
                 // random and not one from a parallel call.
                 initHeader(random);
                 String url = Constants.BASE_URL + "/abnormalFeedback/inTransit/page";
                 HashMap<String, String> parms = new HashMap<>();
                 parms.put("page", page);
                 parms.put("pageSize", pageSize);
                 if (!TextUtils.isEmpty(type)) {
                     parms.put("type", type);
                 }
                     HelperManager.getDownNetWorkHelper().getString(url, parmsHeader, parms,
                             new DownNetWorkHelper.SuccessListener<String>() {
                                 @Override
                                 public void onResponse(String s) {
                                     PublicPresenter.this.sucess("/abnormalFeedback/inTransit/page", s);
                                 }
                             }, errorListener);
             }
         }, errorListener);
     }

     /**
      * Detail GET for one in-transit feedback entry. kid is put without an emptiness check.
      */
     public void abnormalFeedback_inTransit_detail(String kid) {
         DefaultErrorListener errorListener = new DefaultErrorListener() {
             @Override
             public <T extends Exception> void ErrorResponse(T error) {
                 super.ErrorResponse(error);
                 PublicPresenter.this.error("/abnormalFeedback/inTransit/detail", error);
             }
         };
         before("/abnormalFeedback/inTransit/detail");
         token_random(new RandomRunnable() {
             @Override
             public void run(String random) {
                 if (TextUtils.isEmpty(random)) {
                     error("/abnormalFeedback/inTransit/detail", new ServerError("random获取失败"));
                     return;
                 }
                 initHeader(random);
                 String url = Constants.BASE_URL + "/abnormalFeedback/inTransit/detail";
                 HashMap<String, String> parms = new HashMap<>();
                 parms.put("kid", kid);
                     HelperManager.getDownNetWorkHelper().getString(url, parmsHeader, parms,
                             new DownNetWorkHelper.SuccessListener<String>() {
                                 @Override
                                 public void onResponse(String s) {
                                     PublicPresenter.this.sucess("/abnormalFeedback/inTransit/detail", s);
                                 }
                             }, errorListener);
             }
         }, errorListener);
     }

     /**
      * Same paging rule as the in-transit list: page and pageSize are always sent, while type is
      * filtered by TextUtils.isEmpty. For example, page "2", pageSize "10" and type null send just
      * page and pageSize.
      */
     public void abnormalFeedback_damageOrder_page(String page, String pageSize, String type) {
         DefaultErrorListener errorListener = new DefaultErrorListener() {
             @Override
             public <T extends Exception> void ErrorResponse(T error) {
                 super.ErrorResponse(error);
                 PublicPresenter.this.error("/abnormalFeedback/damageOrder/page", error);
             }
         };
         before("/abnormalFeedback/damageOrder/page");
         token_random(new RandomRunnable() {
             @Override
             public void run(String random) {
                 if (TextUtils.isEmpty(random)) {
                     error("/abnormalFeedback/damageOrder/page", new ServerError("random获取失败"));
                     return;
                 }
                 initHeader(random);
                 String url = Constants.BASE_URL + "/abnormalFeedback/damageOrder/page";
                 HashMap<String, String> parms = new HashMap<>();
                 parms.put("page", page);
                 parms.put("pageSize", pageSize);
                 if (!TextUtils.isEmpty(type)) {
                     parms.put("type", type);
                 }
                     HelperManager.getDownNetWorkHelper().getString(url, parmsHeader, parms,
                             new DownNetWorkHelper.SuccessListener<String>() {
                                 @Override
                                 public void onResponse(String s) {
                                     PublicPresenter.this.sucess("/abnormalFeedback/damageOrder/page", s);
                                 }
                             }, errorListener);
             }
         }, errorListener);
     }

     /**
      * Detail GET for one damage-order feedback entry. kid is put unconditionally.
      */
     public void abnormalFeedback_damageOrder_detail(String kid) {
         DefaultErrorListener errorListener = new DefaultErrorListener() {
             @Override
             public <T extends Exception> void ErrorResponse(T error) {
                 super.ErrorResponse(error);
                 PublicPresenter.this.error("/abnormalFeedback/damageOrder/detail", error);
             }
         };
         before("/abnormalFeedback/damageOrder/detail");
         token_random(new RandomRunnable() {
             @Override
             public void run(String random) {
                 if (TextUtils.isEmpty(random)) {
                     error("/abnormalFeedback/damageOrder/detail", new ServerError("random获取失败"));
                     return;
                 }
                 initHeader(random);
                 String url = Constants.BASE_URL + "/abnormalFeedback/damageOrder/detail";
                 HashMap<String, String> parms = new HashMap<>();
                 parms.put("kid", kid);
                     HelperManager.getDownNetWorkHelper().getString(url, parmsHeader, parms,
                             new DownNetWorkHelper.SuccessListener<String>() {
                                 @Override
                                 public void onResponse(String s) {
                                     PublicPresenter.this.sucess("/abnormalFeedback/damageOrder/detail", s);
                                 }
                             }, errorListener);
             }
         }, errorListener);
     }

     /**
      * Route lookup. searchContent is added only when non-empty, so an empty search sends no query
      * values.
      */
     public void deliveryOrder_routes(String searchContent) {
         DefaultErrorListener errorListener = new DefaultErrorListener() {
             @Override
             public <T extends Exception> void ErrorResponse(T error) {
                 super.ErrorResponse(error);
                 PublicPresenter.this.error("/deliveryOrder/routes", error);
             }
         };
         before("/deliveryOrder/routes");
         token_random(new RandomRunnable() {
             @Override
             public void run(String random) {
                 if (TextUtils.isEmpty(random)) {
                     error("/deliveryOrder/routes", new ServerError("random获取失败"));
                     return;
                 }
                 initHeader(random);
                 String url = Constants.BASE_URL + "/deliveryOrder/routes";
                 HashMap<String, String> parms = new HashMap<>();
                 if (!TextUtils.isEmpty(searchContent)) {
                     parms.put("searchContent", searchContent);
                 }
                     HelperManager.getDownNetWorkHelper().getString(url, parmsHeader, parms,
                             new DownNetWorkHelper.SuccessListener<String>() {
                                 @Override
                                 public void onResponse(String s) {
                                     PublicPresenter.this.sucess("/deliveryOrder/routes", s);
                                 }
                             }, errorListener);
             }
         }, errorListener);
     }

     /**
      * Factory list with an optional searchContent filter. It behaves like deliveryOrder_routes
      * except for the path.
      */
     public void factory_queryAll(String searchContent) {
         DefaultErrorListener errorListener = new DefaultErrorListener() {
             @Override
             public <T extends Exception> void ErrorResponse(T error) {
                 super.ErrorResponse(error);
                 PublicPresenter.this.error("/factory/queryAll", error);
             }
         };
         before("/factory/queryAll");
         token_random(new RandomRunnable() {
             @Override
             public void run(String random) {
                 if (TextUtils.isEmpty(random)) {
                     error("/factory/queryAll", new ServerError("random获取失败"));
                     return;
                 }
                 initHeader(random);
                 String url = Constants.BASE_URL + "/factory/queryAll";
                 HashMap<String, String> parms = new HashMap<>();
                 if (!TextUtils.isEmpty(searchContent)) {
                     parms.put("searchContent", searchContent);
                 }
                     HelperManager.getDownNetWorkHelper().getString(url, parmsHeader, parms,
                             new DownNetWorkHelper.SuccessListener<String>() {
                                 @Override
                                 public void onResponse(String s) {
                                     PublicPresenter.this.sucess("/factory/queryAll", s);
                                 }
                             }, errorListener);
             }
         }, errorListener);
     }

     /**
      * Paged warehouse list with six independent filters, each added only when non-empty. For
      * example, factoryCode "F1" and status "1" with all other arguments null produce a map
      * holding just those two keys.
      */
     public void warehouse_page(String page, String pageSize, String factoryCode, String code, String describe,
                                String status) {
         DefaultErrorListener errorListener = new DefaultErrorListener() {
             @Override
             public <T extends Exception> void ErrorResponse(T error) {
                 super.ErrorResponse(error);
                 PublicPresenter.this.error("/warehouse/page", error);
             }
         };
         before("/warehouse/page");
         token_random(new RandomRunnable() {
             @Override
             public void run(String random) {
                 if (TextUtils.isEmpty(random)) {
                     error("/warehouse/page", new ServerError("random获取失败"));
                     return;
                 }
                 initHeader(random);
                 String url = Constants.BASE_URL + "/warehouse/page";
                 HashMap<String, String> parms = new HashMap<>();
                 if (!TextUtils.isEmpty(page)) {
                     parms.put("page", page);
                 }
                 if (!TextUtils.isEmpty(pageSize)) {
                     parms.put("pageSize", pageSize);
                 }
                 if (!TextUtils.isEmpty(factoryCode)) {
                     parms.put("factoryCode", factoryCode);
                 }
                 if (!TextUtils.isEmpty(code)) {
                     parms.put("code", code);
                 }
                 if (!TextUtils.isEmpty(describe)) {
                     parms.put("describe", describe);
                 }
                 if (!TextUtils.isEmpty(status)) {
                     parms.put("status", status);
                 }
                     HelperManager.getDownNetWorkHelper().getString(url, parmsHeader, parms,
                             new DownNetWorkHelper.SuccessListener<String>() {
                                 @Override
                                 public void onResponse(String s) {
                                     PublicPresenter.this.sucess("/warehouse/page", s);
                                 }
                             }, errorListener);
             }
         }, errorListener);
     }

     /**
      * Single optional filter. factoryCode is dropped when empty, so the request then carries only
      * the headers.
      */
     public void deliveryOrder_sap_queryDumpMrpRange(String factoryCode) {
         DefaultErrorListener errorListener = new DefaultErrorListener() {
             @Override
             public <T extends Exception> void ErrorResponse(T error) {
                 super.ErrorResponse(error);
                 PublicPresenter.this.error("/deliveryOrder/sap/queryDumpMrpRange", error);
             }
         };
         before("/deliveryOrder/sap/queryDumpMrpRange");
         token_random(new RandomRunnable() {
             @Override
             public void run(String random) {
                 if (TextUtils.isEmpty(random)) {
                     error("/deliveryOrder/sap/queryDumpMrpRange", new ServerError("random获取失败"));
                     return;
                 }
                 initHeader(random);
                 String url = Constants.BASE_URL + "/deliveryOrder/sap/queryDumpMrpRange";
                 HashMap<String, String> parms = new HashMap<>();
                 if (!TextUtils.isEmpty(factoryCode)) {
                     parms.put("factoryCode", factoryCode);
                 }
                     HelperManager.getDownNetWorkHelper().getString(url, parmsHeader, parms,
                             new DownNetWorkHelper.SuccessListener<String>() {
                                 @Override
                                 public void onResponse(String s) {
                                     PublicPresenter.this.sucess("/deliveryOrder/sap/queryDumpMrpRange", s);
                                 }
                             }, errorListener);
             }
         }, errorListener);
     }

     /**
      * Four optional filters, each checked on its own with TextUtils.isEmpty. Any subset can be
      * sent, down to none at all.
      */
     public void deliveryOrder_sap_queryCustomer(String factoryCode, String mrpRange, String transportationRouteCode,
                                                 String warehouseCode) {
         DefaultErrorListener errorListener = new DefaultErrorListener() {
             @Override
             public <T extends Exception> void ErrorResponse(T error) {
                 super.ErrorResponse(error);
                 PublicPresenter.this.error("/deliveryOrder/sap/queryCustomer", error);
             }
         };
         before("/deliveryOrder/sap/queryCustomer");
         token_random(new RandomRunnable() {
             @Override
             public void run(String random) {
                 if (TextUtils.isEmpty(random)) {
                     error("/deliveryOrder/sap/queryCustomer", new ServerError("random获取失败"));
                     return;
                 }
                 initHeader(random);
                 String url = Constants.BASE_URL + "/deliveryOrder/sap/queryCustomer";
                 HashMap<String, String> parms = new HashMap<>();
                 if (!TextUtils.isEmpty(factoryCode)) {
                     parms.put("factoryCode", factoryCode);
                 }
                 if (!TextUtils.isEmpty(mrpRange)) {
                     parms.put("mrpRange", mrpRange);
                 }
                 if (!TextUtils.isEmpty(transportationRouteCode)) {
                     parms.put("transportationRouteCode", transportationRouteCode);
                 }
                 if (!TextUtils.isEmpty(warehouseCode)) {
                     parms.put("warehouseCode", warehouseCode);
                 }
                     HelperManager.getDownNetWorkHelper().getString(url, parmsHeader, parms,
                             new DownNetWorkHelper.SuccessListener<String>() {
                                 @Override
                                 public void onResponse(String s) {
                                     PublicPresenter.this.sucess("/deliveryOrder/sap/queryCustomer", s);
                                 }
                             }, errorListener);
             }
         }, errorListener);
     }

     /**
      * Same pattern as queryCustomer, with customerCode as a fifth optional filter. Map order does
      * not matter, since each value travels under its own key.
      */
     public void deliveryOrder_sap_queryMaterial(String factoryCode, String mrpRange, String transportationRouteCode,
                                                 String customerCode, String warehouseCode) {
         DefaultErrorListener errorListener = new DefaultErrorListener() {
             @Override
             public <T extends Exception> void ErrorResponse(T error) {
                 super.ErrorResponse(error);
                 PublicPresenter.this.error("/deliveryOrder/sap/queryMaterial", error);
             }
         };
         before("/deliveryOrder/sap/queryMaterial");
         token_random(new RandomRunnable() {
             @Override
             public void run(String random) {
                 if (TextUtils.isEmpty(random)) {
                     error("/deliveryOrder/sap/queryMaterial", new ServerError("random获取失败"));
                     return;
                 }
                 initHeader(random);
                 String url = Constants.BASE_URL + "/deliveryOrder/sap/queryMaterial";
                 HashMap<String, String> parms = new HashMap<>();
                 if (!TextUtils.isEmpty(factoryCode)) {
                     parms.put("factoryCode", factoryCode);
                 }
                 if (!TextUtils.isEmpty(mrpRange)) {
                     parms.put("mrpRange", mrpRange);
                 }
                 if (!TextUtils.isEmpty(transportationRouteCode)) {
                     parms.put("transportationRouteCode", transportationRouteCode);
                 }
                 if (!TextUtils.isEmpty(customerCode)) {
                     parms.put("customerCode", customerCode);
                 }
                 if (!TextUtils.isEmpty(warehouseCode)) {
                     parms.put("warehouseCode", warehouseCode);
                 }
                     HelperManager.getDownNetWorkHelper().getString(url, parmsHeader, parms,
                             new DownNetWorkHelper.SuccessListener<String>() {
                                 @Override
                                 public void onResponse(String s) {
                                     PublicPresenter.this.sucess("/deliveryOrder/sap/queryMaterial", s);
                                 }
                             }, errorListener);
             }
         }, errorListener);
     }

     /**
      * Posts the caller's body string as the request body, together with the auth headers. The
      * string is passed through exactly as given, so the caller must build it in whatever format
      * the endpoint expects. No form values accompany it.
      */
     public void deliveryOrder_sap_queryDumpMaterialPlan(String body) {
         DefaultErrorListener errorListener = new DefaultErrorListener() {
             @Override
             public <T extends Exception> void ErrorResponse(T error) {
                 super.ErrorResponse(error);
                 PublicPresenter.this.error("/deliveryOrder/sap/queryDumpMaterialPlan", error);
             }
         };
         before("/deliveryOrder/sap/queryDumpMaterialPlan");
         token_random(new RandomRunnable() {
             @Override
             public void run(String random) {
                 if (TextUtils.isEmpty(random)) {
                     error("/deliveryOrder/sap/queryDumpMaterialPlan", new ServerError("random获取失败"));
                     return;
                 }
                 initHeader(random);
                 String url = Constants.BASE_URL + "/deliveryOrder/sap/queryDumpMaterialPlan";
                 HashMap<String, String> parms = new HashMap<>();
                     // postRequestBody takes the body string instead of a form map, which is the
                     // difference from the postString calls.
                     HelperManager.getDownNetWorkHelper().postRequestBody(url, parmsHeader, body,
                             new DownNetWorkHelper.SuccessListener<String>() {
                                 @Override
                                 public void onResponse(String s) {
                                     PublicPresenter.this.sucess("/deliveryOrder/sap/queryDumpMaterialPlan", s);
                                 }
                             }, errorListener);
             }
         }, errorListener);
     }

     /**
      * Body post with the same flow as queryDumpMaterialPlan, differing only in path. Any failure,
      * including an empty random, is reported under /deliveryOrder/sap/queryDirectMaterialPlan.
      */
     public void deliveryOrder_sap_queryDirectMaterialPlan(String body) {
         DefaultErrorListener errorListener = new DefaultErrorListener() {
             @Override
             public <T extends Exception> void ErrorResponse(T error) {
                 super.ErrorResponse(error);
                 PublicPresenter.this.error("/deliveryOrder/sap/queryDirectMaterialPlan", error);
             }
         };
         before("/deliveryOrder/sap/queryDirectMaterialPlan");
         token_random(new RandomRunnable() {
             @Override
             public void run(String random) {
                 if (TextUtils.isEmpty(random)) {
                     error("/deliveryOrder/sap/queryDirectMaterialPlan", new ServerError("random获取失败"));
                     return;
                 }
                 initHeader(random);
                 String url = Constants.BASE_URL + "/deliveryOrder/sap/queryDirectMaterialPlan";
                 HashMap<String, String> parms = new HashMap<>();
                     HelperManager.getDownNetWorkHelper().postRequestBody(url, parmsHeader, body,
                             new DownNetWorkHelper.SuccessListener<String>() {
                                 @Override
                                 public void onResponse(String s) {
                                     PublicPresenter.this.sucess("/deliveryOrder/sap/queryDirectMaterialPlan", s);
                                 }
                             }, errorListener);
             }
         }, errorListener);
     }

     /**
      * Posts the caller-built body string to create an order, with the usual random and header
      * steps. No retry is made on failure; the error is reported once under this path.
      */
     public void deliveryOrder_sap_creatDumpDeliverOrder(String body) {
         DefaultErrorListener errorListener = new DefaultErrorListener() {
             @Override
             public <T extends Exception> void ErrorResponse(T error) {
                 super.ErrorResponse(error);
                 PublicPresenter.this.error("/deliveryOrder/sap/creatDumpDeliverOrder", error);
             }
         };
         before("/deliveryOrder/sap/creatDumpDeliverOrder");
         token_random(new RandomRunnable() {
             @Override
             public void run(String random) {
                 if (TextUtils.isEmpty(random)) {
                     error("/deliveryOrder/sap/creatDumpDeliverOrder", new ServerError("random获取失败"));
                     return;
                 }
                 initHeader(random);
                 String url = Constants.BASE_URL + "/deliveryOrder/sap/creatDumpDeliverOrder";
                 HashMap<String, String> parms = new HashMap<>();
                     HelperManager.getDownNetWorkHelper().postRequestBody(url, parmsHeader, body,
                             new DownNetWorkHelper.SuccessListener<String>() {
                                 @Override
                                 public void onResponse(String s) {
                                     PublicPresenter.this.sucess("/deliveryOrder/sap/creatDumpDeliverOrder", s);
                                 }
                             }, errorListener);
             }
         }, errorListener);
     }

     /**
      * Body post with the same flow as creatDumpDeliverOrder, differing only in path.
      */
     public void deliveryOrder_sap_creatDirectDeliverOrder(String body) {
         DefaultErrorListener errorListener = new DefaultErrorListener() {
             @Override
             public <T extends Exception> void ErrorResponse(T error) {
                 super.ErrorResponse(error);
                 PublicPresenter.this.error("/deliveryOrder/sap/creatDirectDeliverOrder", error);
             }
         };
         before("/deliveryOrder/sap/creatDirectDeliverOrder");
         token_random(new RandomRunnable() {
             @Override
             public void run(String random) {
                 if (TextUtils.isEmpty(random)) {
                     error("/deliveryOrder/sap/creatDirectDeliverOrder", new ServerError("random获取失败"));
                     return;
                 }
                 initHeader(random);
                 String url = Constants.BASE_URL + "/deliveryOrder/sap/creatDirectDeliverOrder";
                 HashMap<String, String> parms = new HashMap<>();
                     HelperManager.getDownNetWorkHelper().postRequestBody(url, parmsHeader, body,
                             new DownNetWorkHelper.SuccessListener<String>() {
                                 @Override
                                 public void onResponse(String s) {
                                     PublicPresenter.this.sucess("/deliveryOrder/sap/creatDirectDeliverOrder", s);
                                 }
                             }, errorListener);
             }
         }, errorListener);
     }

     /**
      * GET with three optional filters that also adjusts the shared network helper around the
      * request. changeBuild(20, 90) is applied just before sending. changeBuild(20, 30) is applied
      * on success and in the error listener. Because changeBuild acts on the helper returned by
      * HelperManager, any other request sent while this one is pending also runs with the (20, 90)
      * setting.
      */
     public void deliveryOrder_queryFromSap(String factoryCode, String transportationRouteCode, String takeDeliveryTime){
         DefaultErrorListener errorListener = new DefaultErrorListener() {
             @Override
             public <T extends Exception> void ErrorResponse(T error) {
                 super.ErrorResponse(error);
                 // Resets to (20, 30) on every failure routed through this listener. That includes
                 // a transport failure of the random fetch, which happens before the (20, 90) call
                 // was ever made.
                 HelperManager.getDownNetWorkHelper().changeBuild(20, 30);
                 PublicPresenter.this.error("/deliveryOrder/queryFromSap", error);
             }
         };
         before("/deliveryOrder/queryFromSap");
         token_random(new RandomRunnable() {
             @Override
             public void run(String random) {
                 // This early return comes before changeBuild, so an empty random leaves the
                 // helper unchanged and needs no reset.
                 if (TextUtils.isEmpty(random)) {
                     error("/deliveryOrder/queryFromSap", new ServerError("random获取失败"));
                     return;
                 }
                 // Applied only once a usable random is known, so it happens only when the GET is
                 // actually sent. Its matching resets are in onResponse and in errorListener.
                 HelperManager.getDownNetWorkHelper().changeBuild(20, 90);
                 initHeader(random);
                 String url = Constants.BASE_URL + "/deliveryOrder/queryFromSap";
                 HashMap<String, String> parms = new HashMap<>();
                 if (!TextUtils.isEmpty(factoryCode)) {
                     parms.put("factoryCode", factoryCode);
                 }
                 if (!TextUtils.isEmpty(transportationRouteCode)) {
                     parms.put("transportationRouteCode", transportationRouteCode);
                 }
                 if (!TextUtils.isEmpty(takeDeliveryTime)) {
                     parms.put("takeDeliveryTime", takeDeliveryTime);
                 }
                     HelperManager.getDownNetWorkHelper().getString(url, parmsHeader, parms,
                             new DownNetWorkHelper.SuccessListener<String>() {
                                 @Override
                                 public void onResponse(String s) {
                                     // Resets before reporting success, so code reacting to sucess
                                     // already sees the helper set to (20, 30).
                                     HelperManager.getDownNetWorkHelper().changeBuild(20, 30);
                                     PublicPresenter.this.sucess("/deliveryOrder/queryFromSap", s);
                                 }
                             }, errorListener);
             }
         }, errorListener);
     }


     /**
      * Paged carrier list. page, pageSize and carrier are all optional and added only when
      * non-empty.
      */
     public void carrier_page(String page, String pageSize, String carrier) {
         DefaultErrorListener errorListener = new DefaultErrorListener() {
             @Override
             public <T extends Exception> void ErrorResponse(T error) {
                 super.ErrorResponse(error);
                 PublicPresenter.this.error("/carrier/page", error);
             }
         };
         before("/carrier/page");
         token_random(new RandomRunnable() {
             @Override
             public void run(String random) {
                 if (TextUtils.isEmpty(random)) {
                     error("/carrier/page", new ServerError("random获取失败"));
                     return;
                 }
                 initHeader(random);
                 String url = Constants.BASE_URL + "/carrier/page";
                 HashMap<String, String> parms = new HashMap<>();
                 if (!TextUtils.isEmpty(page)) {
                     parms.put("page", page);
                 }
                 if (!TextUtils.isEmpty(pageSize)) {
                     parms.put("pageSize", pageSize);
                 }
                 if (!TextUtils.isEmpty(carrier)) {
                     parms.put("carrier", carrier);
                 }
                     HelperManager.getDownNetWorkHelper().getString(url, parmsHeader, parms,
                             new DownNetWorkHelper.SuccessListener<String>() {
                                 @Override
                                 public void onResponse(String s) {
                                     PublicPresenter.this.sucess("/carrier/page", s);
                                 }
                             }, errorListener);
             }
         }, errorListener);
     }

     /**
      * Saves a transport order by posting the caller's body string with the auth headers. Nothing
      * in the body is checked here; an empty body is still posted.
      */
     public void transportOrder_save(String body) {
         DefaultErrorListener errorListener = new DefaultErrorListener() {
             @Override
             public <T extends Exception> void ErrorResponse(T error) {
                 super.ErrorResponse(error);
                 PublicPresenter.this.error("/transportOrder/save", error);
             }
         };
         before("/transportOrder/save");
         token_random(new RandomRunnable() {
             @Override
             public void run(String random) {
                 if (TextUtils.isEmpty(random)) {
                     error("/transportOrder/save", new ServerError("random获取失败"));
                     return;
                 }
                 initHeader(random);
                 String url = Constants.BASE_URL + "/transportOrder/save";
                 HashMap<String, String> parms = new HashMap<>();
                     HelperManager.getDownNetWorkHelper().postRequestBody(url, parmsHeader, body,
                             new DownNetWorkHelper.SuccessListener<String>() {
                                 @Override
                                 public void onResponse(String s) {
                                     PublicPresenter.this.sucess("/transportOrder/save", s);
                                 }
                             }, errorListener);
             }
         }, errorListener);
     }

     /**
      * Paged delivery-order list. Note the argument order: type, then page, then pageSize. Each
      * value is added only when non-empty.
      */
     public void deliveryOrder_list(String type, String page, String pageSize) {
         DefaultErrorListener errorListener = new DefaultErrorListener() {
             @Override
             public <T extends Exception> void ErrorResponse(T error) {
                 super.ErrorResponse(error);
                 PublicPresenter.this.error("/deliveryOrder/list", error);
             }
         };
         before("/deliveryOrder/list");
         token_random(new RandomRunnable() {
             @Override
             public void run(String random) {
                 if (TextUtils.isEmpty(random)) {
                     error("/deliveryOrder/list", new ServerError("random获取失败"));
                     return;
                 }
                 initHeader(random);
                 String url = Constants.BASE_URL + "/deliveryOrder/list";
                 HashMap<String, String> parms = new HashMap<>();
                 if (!TextUtils.isEmpty(type)) {
                     parms.put("type", type);
                 }
                 if (!TextUtils.isEmpty(page)) {
                     parms.put("page", page);
                 }
                 if (!TextUtils.isEmpty(pageSize)) {
                     parms.put("pageSize", pageSize);
                 }
                     HelperManager.getDownNetWorkHelper().getString(url, parmsHeader, parms,
                             new DownNetWorkHelper.SuccessListener<String>() {
                                 @Override
                                 public void onResponse(String s) {
                                     PublicPresenter.this.sucess("/deliveryOrder/list", s);
                                 }
                             }, errorListener);
             }
         }, errorListener);
     }

     /**
      * Parameterless authenticated GET. It follows the same random, header and send sequence as
      * the other no-argument reads.
      */
     public void warehouse_institution() {
         DefaultErrorListener errorListener = new DefaultErrorListener() {
             @Override
             public <T extends Exception> void ErrorResponse(T error) {
                 super.ErrorResponse(error);
                 PublicPresenter.this.error("/warehouse/institution", error);
             }
         };
         before("/warehouse/institution");
         token_random(new RandomRunnable() {
             @Override
             public void run(String random) {
                 if (TextUtils.isEmpty(random)) {
                     error("/warehouse/institution", new ServerError("random获取失败"));
                     return;
                 }
                 initHeader(random);
                 String url = Constants.BASE_URL + "/warehouse/institution";
                 HashMap<String, String> parms = new HashMap<>();
                     HelperManager.getDownNetWorkHelper().getString(url, parmsHeader, parms,
                             new DownNetWorkHelper.SuccessListener<String>() {
                                 @Override
                                 public void onResponse(String s) {
                                     PublicPresenter.this.sucess("/warehouse/institution", s);
                                 }
                             }, errorListener);
             }
         }, errorListener);
     }

     /**
      * Posts the caller's feedback body with the auth headers. Success and failure are both
      * reported under /warehouse/feedback.
      */
     public void warehouse_feedback(String body) {
         DefaultErrorListener errorListener = new DefaultErrorListener() {
             @Override
             public <T extends Exception> void ErrorResponse(T error) {
                 super.ErrorResponse(error);
                 PublicPresenter.this.error("/warehouse/feedback", error);
             }
         };
         before("/warehouse/feedback");
         token_random(new RandomRunnable() {
             @Override
             public void run(String random) {
                 if (TextUtils.isEmpty(random)) {
                     error("/warehouse/feedback", new ServerError("random获取失败"));
                     return;
                 }
                 initHeader(random);
                 String url = Constants.BASE_URL + "/warehouse/feedback";
                 HashMap<String, String> parms = new HashMap<>();
                     HelperManager.getDownNetWorkHelper().postRequestBody(url, parmsHeader, body,
                             new DownNetWorkHelper.SuccessListener<String>() {
                                 @Override
                                 public void onResponse(String s) {
                                     PublicPresenter.this.sucess("/warehouse/feedback", s);
                                 }
                             }, errorListener);
             }
         }, errorListener);
     }

     /**
      * A GET despite its name, fetching data for signing. kid is added only when non-empty.
      */
     public void deliveryOrder_toSign(String kid) {
         DefaultErrorListener errorListener = new DefaultErrorListener() {
             @Override
             public <T extends Exception> void ErrorResponse(T error) {
                 super.ErrorResponse(error);
                 PublicPresenter.this.error("/deliveryOrder/toSign", error);
             }
         };
         before("/deliveryOrder/toSign");
         token_random(new RandomRunnable() {
             @Override
             public void run(String random) {
                 if (TextUtils.isEmpty(random)) {
                     error("/deliveryOrder/toSign", new ServerError("random获取失败"));
                     return;
                 }
                 initHeader(random);
                 String url = Constants.BASE_URL + "/deliveryOrder/toSign";
                 HashMap<String, String> parms = new HashMap<>();
                 if (!TextUtils.isEmpty(kid)) {
                     parms.put("kid", kid);
                 }
                     HelperManager.getDownNetWorkHelper().getString(url, parmsHeader, parms,
                             new DownNetWorkHelper.SuccessListener<String>() {
                                 @Override
                                 public void onResponse(String s) {
                                     PublicPresenter.this.sucess("/deliveryOrder/toSign", s);
                                 }
                             }, errorListener);
             }
         }, errorListener);
     }

     /**
      * Posts the signing body built by the caller. This is typically preceded by
      * deliveryOrder_toSign, but the code enforces no such order.
      */
     public void deliveryOrder_sign(String body) {
         DefaultErrorListener errorListener = new DefaultErrorListener() {
             @Override
             public <T extends Exception> void ErrorResponse(T error) {
                 super.ErrorResponse(error);
                 PublicPresenter.this.error("/deliveryOrder/sign", error);
             }
         };
         before("/deliveryOrder/sign");
         token_random(new RandomRunnable() {
             @Override
             public void run(String random) {
                 if (TextUtils.isEmpty(random)) {
                     error("/deliveryOrder/sign", new ServerError("random获取失败"));
                     return;
                 }
                 initHeader(random);
                 String url = Constants.BASE_URL + "/deliveryOrder/sign";
                 HashMap<String, String> parms = new HashMap<>();
                     HelperManager.getDownNetWorkHelper().postRequestBody(url, parmsHeader, body,
                             new DownNetWorkHelper.SuccessListener<String>() {
                                 @Override
                                 public void onResponse(String s) {
                                     PublicPresenter.this.sucess("/deliveryOrder/sign", s);
                                 }
                             }, errorListener);
             }
         }, errorListener);
     }

     /**
      * GET keyed by an optional kid. When kid is empty the request goes out with no query values.
      */
     public void deliveryOrder_material_inconsistentQuantity(String kid) {
         DefaultErrorListener errorListener = new DefaultErrorListener() {
             @Override
             public <T extends Exception> void ErrorResponse(T error) {
                 super.ErrorResponse(error);
                 PublicPresenter.this.error("/deliveryOrder/material/inconsistentQuantity", error);
             }
         };
         before("/deliveryOrder/material/inconsistentQuantity");
         token_random(new RandomRunnable() {
             @Override
             public void run(String random) {
                 if (TextUtils.isEmpty(random)) {
                     error("/deliveryOrder/material/inconsistentQuantity", new ServerError("random获取失败"));
                     return;
                 }
                 initHeader(random);
                 String url = Constants.BASE_URL + "/deliveryOrder/material/inconsistentQuantity";
                 HashMap<String, String> parms = new HashMap<>();
                 if (!TextUtils.isEmpty(kid)) {
                     parms.put("kid", kid);
                 }
                     HelperManager.getDownNetWorkHelper().getString(url, parmsHeader, parms,
                             new DownNetWorkHelper.SuccessListener<String>() {
                                 @Override
                                 public void onResponse(String s) {
                                     PublicPresenter.this.sucess("/deliveryOrder/material/inconsistentQuantity", s);
                                 }
                             }, errorListener);
             }
         }, errorListener);
     }

     /**
      * Posts a damage-feedback body with the auth headers. The flow is identical to the other body
      * posts.
      */
     public void damageFeedbackOrder_save(String body) {
         DefaultErrorListener errorListener = new DefaultErrorListener() {
             @Override
             public <T extends Exception> void ErrorResponse(T error) {
                 super.ErrorResponse(error);
                 PublicPresenter.this.error("/damageFeedbackOrder/save", error);
             }
         };
         before("/damageFeedbackOrder/save");
         token_random(new RandomRunnable() {
             @Override
             public void run(String random) {
                 if (TextUtils.isEmpty(random)) {
                     error("/damageFeedbackOrder/save", new ServerError("random获取失败"));
                     return;
                 }
                 initHeader(random);
                 String url = Constants.BASE_URL + "/damageFeedbackOrder/save";
                 HashMap<String, String> parms = new HashMap<>();
                     HelperManager.getDownNetWorkHelper().postRequestBody(url, parmsHeader, body,
                             new DownNetWorkHelper.SuccessListener<String>() {
                                 @Override
                                 public void onResponse(String s) {
                                     PublicPresenter.this.sucess("/damageFeedbackOrder/save", s);
                                 }
                             }, errorListener);
             }
         }, errorListener);
     }

     /**
      * Form POST rather than GET. deliveryOrderId and content are each added only when non-empty,
      * so a search with no content sends only the id.
      */
     public void deliveryOrder_searchMaterial(String deliveryOrderId, String content) {
         DefaultErrorListener errorListener = new DefaultErrorListener() {
             @Override
             public <T extends Exception> void ErrorResponse(T error) {
                 super.ErrorResponse(error);
                 PublicPresenter.this.error("/deliveryOrder/searchMaterial", error);
             }
         };
         before("/deliveryOrder/searchMaterial");
         token_random(new RandomRunnable() {
             @Override
             public void run(String random) {
                 if (TextUtils.isEmpty(random)) {
                     error("/deliveryOrder/searchMaterial", new ServerError("random获取失败"));
                     return;
                 }
                 initHeader(random);
                 String url = Constants.BASE_URL + "/deliveryOrder/searchMaterial";
                 HashMap<String, String> parms = new HashMap<>();
                 if (!TextUtils.isEmpty(deliveryOrderId)) {
                     parms.put("deliveryOrderId", deliveryOrderId);
                 }
                 if (!TextUtils.isEmpty(content)) {
                     parms.put("content", content);
                 }
                     HelperManager.getDownNetWorkHelper().postString(url, parmsHeader, parms,
                             new DownNetWorkHelper.SuccessListener<String>() {
                                 @Override
                                 public void onResponse(String s) {
                                     PublicPresenter.this.sucess("/deliveryOrder/searchMaterial", s);
                                 }
                             }, errorListener);
             }
         }, errorListener);
     }

     /**
      * Password change sent as a form POST. Each of the three values is added only when non-empty.
      * Nothing here checks that newPwd and confirmPwd match; both are sent as given.
      */
     public void user_modifyPwd(String oldPwd, String newPwd, String confirmPwd) {
         DefaultErrorListener errorListener = new DefaultErrorListener() {
             @Override
             public <T extends Exception> void ErrorResponse(T error) {
                 super.ErrorResponse(error);
                 PublicPresenter.this.error("/user/modifyPwd", error);
             }
         };
         before("/user/modifyPwd");
         token_random(new RandomRunnable() {
             @Override
             public void run(String random) {
                 if (TextUtils.isEmpty(random)) {
                     error("/user/modifyPwd", new ServerError("random获取失败"));
                     return;
                 }
                 initHeader(random);
                 String url = Constants.BASE_URL + "/user/modifyPwd";
                 HashMap<String, String> parms = new HashMap<>();
                 if (!TextUtils.isEmpty(oldPwd)) {
                     parms.put("oldPwd", oldPwd);
                 }
                 if (!TextUtils.isEmpty(newPwd)) {
                     parms.put("newPwd", newPwd);
                 }
                 if (!TextUtils.isEmpty(confirmPwd)) {
                     parms.put("confirmPwd", confirmPwd);
                 }
                     HelperManager.getDownNetWorkHelper().postString(url, parmsHeader, parms,
                             new DownNetWorkHelper.SuccessListener<String>() {
                                 @Override
                                 public void onResponse(String s) {
                                     PublicPresenter.this.sucess("/user/modifyPwd", s);
                                 }
                             }, errorListener);
             }
         }, errorListener);
     }

     /**
      * Parameterless authenticated GET. The response string reaches sucess unparsed, and the
      * caller decides how to use it.
      */
     public void user_qrCode() {
         DefaultErrorListener errorListener = new DefaultErrorListener() {
             @Override
             public <T extends Exception> void ErrorResponse(T error) {
                 super.ErrorResponse(error);
                 PublicPresenter.this.error("/user/qrCode", error);
             }
         };
         before("/user/qrCode");
         token_random(new RandomRunnable() {
             @Override
             public void run(String random) {
                 if (TextUtils.isEmpty(random)) {
                     error("/user/qrCode", new ServerError("random获取失败"));
                     return;
                 }
                 initHeader(random);
                 String url = Constants.BASE_URL + "/user/qrCode";
                 HashMap<String, String> parms = new HashMap<>();
                     HelperManager.getDownNetWorkHelper().getString(url, parmsHeader, parms,
                             new DownNetWorkHelper.SuccessListener<String>() {
                                 @Override
                                 public void onResponse(String s) {
                                     PublicPresenter.this.sucess("/user/qrCode", s);
                                 }
                             }, errorListener);
             }
         }, errorListener);
     }

     /**
      * Parameterless authenticated GET of the vehicle-type list.
      */
     public void vehicleType_list() {
         DefaultErrorListener errorListener = new DefaultErrorListener() {
             @Override
             public <T extends Exception> void ErrorResponse(T error) {
                 super.ErrorResponse(error);
                 PublicPresenter.this.error("/vehicleType/list", error);
             }
         };
         before("/vehicleType/list");
         token_random(new RandomRunnable() {
             @Override
             public void run(String random) {
                 if (TextUtils.isEmpty(random)) {
                     error("/vehicleType/list", new ServerError("random获取失败"));
                     return;
                 }
                 initHeader(random);
                 String url = Constants.BASE_URL + "/vehicleType/list";
                 HashMap<String, String> parms = new HashMap<>();
                     HelperManager.getDownNetWorkHelper().getString(url, parmsHeader, parms,
                             new DownNetWorkHelper.SuccessListener<String>() {
                                 @Override
                                 public void onResponse(String s) {
                                     PublicPresenter.this.sucess("/vehicleType/list", s);
                                 }
                             }, errorListener);
             }
         }, errorListener);
     }

     /**
      * GET where iotCode and entrance are both put without emptiness checks, so both should be
      * supplied by the caller.
      */
     public void iot_gpsIot(String iotCode, String entrance) {
         DefaultErrorListener errorListener = new DefaultErrorListener() {
             @Override
             public <T extends Exception> void ErrorResponse(T error) {
                 super.ErrorResponse(error);
                 PublicPresenter.this.error("/iot/gpsIot", error);
             }
         };
         before("/iot/gpsIot");
         token_random(new RandomRunnable() {
             @Override
             public void run(String random) {
                 if (TextUtils.isEmpty(random)) {
                     error("/iot/gpsIot", new ServerError("random获取失败"));
                     return;
                 }
                 initHeader(random);
                 String url = Constants.BASE_URL + "/iot/gpsIot";
                 HashMap<String, String> parms = new HashMap<>();
                 parms.put("iotCode", iotCode);
                 parms.put("entrance", entrance);
                     HelperManager.getDownNetWorkHelper().getString(url, parmsHeader, parms,
                             new DownNetWorkHelper.SuccessListener<String>() {
                                 @Override
                                 public void onResponse(String s) {
                                     PublicPresenter.this.sucess("/iot/gpsIot", s);
                                 }
                             }, errorListener);
             }
         }, errorListener);
     }

     /**
      * Posts the caller's body string with the auth headers. All failures are reported under
      * /iot/bindGps.
      */
     public void iot_bindGps(String body) {
         DefaultErrorListener errorListener = new DefaultErrorListener() {
             @Override
             public <T extends Exception> void ErrorResponse(T error) {
                 super.ErrorResponse(error);
                 PublicPresenter.this.error("/iot/bindGps", error);
             }
         };
         before("/iot/bindGps");
         token_random(new RandomRunnable() {
             @Override
             public void run(String random) {
                 if (TextUtils.isEmpty(random)) {
                     error("/iot/bindGps", new ServerError("random获取失败"));
                     return;
                 }
                 initHeader(random);
                 String url = Constants.BASE_URL + "/iot/bindGps";
                 HashMap<String, String> parms = new HashMap<>();
                     HelperManager.getDownNetWorkHelper().postRequestBody(url, parmsHeader, body,
                             new DownNetWorkHelper.SuccessListener<String>() {
                                 @Override
                                 public void onResponse(String s) {
                                     PublicPresenter.this.sucess("/iot/bindGps", s);
                                 }
                             }, errorListener);
             }
         }, errorListener);
     }

     /**
      * GET with iotCode put unconditionally. It shares the random and header steps with every
      * other authenticated call.
      */
     public void iot_restoreGps(String iotCode) {
         DefaultErrorListener errorListener = new DefaultErrorListener() {
             @Override
             public <T extends Exception> void ErrorResponse(T error) {
                 super.ErrorResponse(error);
                 PublicPresenter.this.error("/iot/restoreGps", error);
             }
         };
         before("/iot/restoreGps");
         token_random(new RandomRunnable() {
             @Override
             public void run(String random) {
                 if (TextUtils.isEmpty(random)) {
                     error("/iot/restoreGps", new ServerError("random获取失败"));
                     return;
                 }
                 initHeader(random);
                 String url = Constants.BASE_URL + "/iot/restoreGps";
                 HashMap<String, String> parms = new HashMap<>();
                 parms.put("iotCode", iotCode);
                     HelperManager.getDownNetWorkHelper().getString(url, parmsHeader, parms,
                             new DownNetWorkHelper.SuccessListener<String>() {
                                 @Override
                                 public void onResponse(String s) {
                                     PublicPresenter.this.sucess("/iot/restoreGps", s);
                                 }
                             }, errorListener);
             }
         }, errorListener);
     }


    /**
     * Callback used by token_random. run receives the fetched random: an empty string when the
     * response could not be parsed, or null when the data key was missing. Being a non-static
     * inner class, each instance holds a reference to its enclosing PublicPresenter.
     */
    public abstract class RandomRunnable {
        public abstract void run(String random);
    }

    /**
     * Receives file_upload progress. The three values are passed straight through from
     * UpLoadHttpFileProgress.onProgressUpdate, in the order index, len, fileSize.
     */
    public interface OnFileProgressListener {
        void onProgressUpdate(int fileIndex, long progress, long length);
    }
}
