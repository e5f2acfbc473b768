/*
 * A login screen that prefills the last stored account and password, then on button press runs a
 * three-step chain through PublicPresenter: handshake, token issue, and user fetch. Each response
 * lands in mIBaseListener.sucess, keyed by endpoint path, and each branch makes the next call, so
 * these callbacks alone fix the order. The handshake supplies a request code and a public key,
 * which are used to encrypt the MD5 digest of the password. The issue step stores the token. The
 * user step saves profile fields to app config, then either opens MainFragment or pops back,
 * depending on isNewMain.
 */
package com.drarilin.customer.fragment;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.drarilin.customer.R;
import com.drarilin.customer.model.UserModel;
import com.drarilin.customer.presenter.IBaseListener;
import com.drarilin.customer.presenter.PublicPresenter;
import com.drarilin.customer.utils.JsonResultUtils;
import com.drarilin.publiclib.utils.BaseFragment;
import com.drarilin.publiclib.utils.RSAEncrypt;

import java.security.interfaces.RSAPublicKey;

import my.function_library.HelperClass.HelperManager;
import my.function_library.HelperClass.Model.DefaultErrorListener;

/**
 * @Des 登录 备份
 */

@Deprecated
public class OldLoginFragment extends BaseFragment {
    EditText et_zh;
    EditText et_pwd;
    Button b_ok;
    CheckBox cb_jzmm;
    private PublicPresenter mPublicPresenter;
    /**
     * Read only in the /user branch. It chooses between replacing this fragment with a new
     * MainFragment and returning to the previous screen, so setNewMain must be called before that
     * response arrives.
     */
    private boolean isNewMain = true;//是否创建新的MainFragment

    @Override
    protected View onCreateView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_login, null);
        et_zh = (EditText) view.findViewById(R.id.et_zh);
        et_pwd = (EditText) view.findViewById(R.id.et_pwd);
        b_ok = (Button) view.findViewById(R.id.b_ok);
        cb_jzmm = (CheckBox) view.findViewById(R.id.cb_jzmm);
        // mIBaseListener is a field initializer, so it is already assigned when the fragment is
        // constructed, before this line passes it in.
        mPublicPresenter = new PublicPresenter(this, getContext(), mIBaseListener);
        // Runs after the views are looked up, because init writes stored values into them and
        // attaches the click listener.
        init();
        return view;
    }

    @Override
    protected boolean canDragBack() {
        return false;
    }

    public void init() {
        initEvent();
        et_zh.setText(HelperManager.getAppConfigHelper().getDataString("userCode", ""));//获取上一次登录的账号
        et_pwd.setText(HelperManager.getAppConfigHelper().getDataString("userPwd", ""));//获取上一次保存的密码
        // The checkbox starts checked only when a non-empty password was stored. This mirrors the
        // /user branch, which stores "" when the box is unchecked.
        if (!TextUtils.isEmpty(et_pwd.getText().toString())) {
            cb_jzmm.setChecked(true);
        }
    }

    public void initEvent() {
        b_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The account is checked before the password. Either empty field shows an error
                // and returns, so no network call is made.
                if (TextUtils.isEmpty(et_zh.getText().toString())) {
                    showErrorDialog("请输入账号");
                    return;
                }

                if (TextUtils.isEmpty(et_pwd.getText().toString())) {
                    showErrorDialog("请输入密码");
                    return;
                }
                // Only starts the chain; the credentials themselves go out in token_issue, once
                // the handshake response arrives.
                mPublicPresenter.token_firstHandshake();
            }
        });
    }

    /**********
     * other method
     ***********/

    /**
     * 设置是否创建新的MainFragment
     */
    public void setNewMain(boolean newMain) {
        isNewMain = newMain;
    }

    /**********
     * inner class
     ***********/
    private IBaseListener mIBaseListener = new IBaseListener() {

        @Override
        public void before(String method) {
            showLoadingDialog();
        }

        @Override
        public void sucess(String method, String data) {
            // Every response dismisses the dialog shown by before. The next chained call shows it
            // again through its own before.
            dismissAllDialog();
            switch (method) {
                case "/token/firstHandshake": {//第一次握手
                    // If parseJson yields null, the branch does nothing, so the chain stops here
                    // with no further call.
                    JSONObject json = JsonResultUtils.parseJson(data);
                    if (json != null) {
                        try {
                            JSONObject jsonData = json.getJSONObject("data");//获取data
                            String requestCode = jsonData.getString("requestCode");//获取数据校验码
                            // The same request code is both stored and passed to token_issue
                            // alongside the encrypted password.
                            HelperManager.getAppConfigHelper().putData("requestCode", requestCode);//保存本次请求校验码
                            RSAPublicKey publicKey = RSAEncrypt.loadPublicKeyByStr(jsonData.getString("publicKey"));//获取公钥对象
                            // The field text is first hashed with MD5, then the digest is
                            // RSA-encrypted with the server-supplied key. Only this encrypted
                            // value is passed on.
                            String pwd = RSAEncrypt.RSAEncode(publicKey, HelperManager.getMD5Helper().getMD5(et_pwd.getText().toString()));//使用公钥对密码进行加密
                            mPublicPresenter.token_issue(et_zh.getText().toString(), pwd, "20", requestCode);
                        } catch (Exception e) {
                            // Any exception from reading the JSON, loading the key or encrypting
                            // goes to DefaultErrorListener. token_issue is then never called, so
                            // the user must press the button again.
                            new DefaultErrorListener(e);
                        }
                    }
                    break;
                }
                case "/token/issue": {//登录
                    JSONObject json = JsonResultUtils.parseJson(data);
                    if (json != null) {
                        // The token is the "data" string itself. It is saved before user() is
                        // called.
                        String token = json.getString("data");//获取data
                        HelperManager.getAppConfigHelper().putData("token", token);//保存token
                        mPublicPresenter.user();
                    }
                    break;
                }
                case "/user": {//获取账号信息
                    JSONObject json = JsonResultUtils.parseJson(data);
                    if (json != null) {
                        UserModel user = HelperManager.getEntityHelper().toEntity(json.getString("data"), UserModel.class);
                        // A null or empty tabs list stops the login: nothing is stored and no
                        // navigation happens.
                        if (user.tabs == null || user.tabs.size() == 0) {//检测是否有设置菜单
                            showErrorDialog("请设置当前用户的菜单");
                        } else {
                            HelperManager.getAppConfigHelper().putData("roleTypeSet", HelperManager.getEntityHelper().toString(user.roleTypeSet));
                            // Missing fields are stored as "", so later reads get an empty string
                            // instead of null.
                            HelperManager.getAppConfigHelper().putData("carrierId", TextUtils.isEmpty(user.carrierId) ? "" : user.carrierId);
                            HelperManager.getAppConfigHelper().putData("carrierName", TextUtils.isEmpty(user.carrierName) ? "" : user.carrierName);
                            HelperManager.getAppConfigHelper().putData("userId", TextUtils.isEmpty(user.userId) ? "" : user.userId);
                            HelperManager.getAppConfigHelper().putData("userCode", et_zh.getText().toString());//用于上次登录账号填充
                            HelperManager.getAppConfigHelper().putData("userCnName", TextUtils.isEmpty(user.userCnName) ? "" : user.userCnName);
                            // Stores the field text as typed when checked. Storing "" when
                            // unchecked makes the next init leave both the password field and the
                            // checkbox empty.
                            if (cb_jzmm.isChecked()) {
                                HelperManager.getAppConfigHelper().putData("userPwd", et_pwd.getText().toString());//用于上次登录密码填充
                            } else {
                                HelperManager.getAppConfigHelper().putData("userPwd", "");//用于上次登录密码填充
                            }
                            HelperManager.getAppConfigHelper().putData("carNumber", TextUtils.isEmpty(user.carNumber) ? "" : user.carNumber);
                            HelperManager.getAppConfigHelper().putData("carrierButtons", HelperManager.getEntityHelper().toString(user.carrierButtons));
                            HelperManager.getAppConfigHelper().putData("driverButtons", HelperManager.getEntityHelper().toString(user.driverButtons));
                            HelperManager.getAppConfigHelper().putData("tabs", HelperManager.getEntityHelper().toString(user.tabs));

                            if (isNewMain) {
                                MainFragment mainFragment = new MainFragment();
                                startFragmentAndDestroyCurrent(mainFragment);
                            } else {
                                popBackStack();
                            }
                        }
                    }
                    break;
                }
            }
        }

        @Override
        public void error(String method, Exception error) {
            // Failures only close the loading dialog; this listener shows no message.
            dismissAllDialog();
        }
    };

}
