/*
 * Shows the password-change screen. Submitting checks the old, new and confirmation fields in that
 * order and stops at the first problem. When all checks pass, each value is MD5-hashed through
 * HelperManager and sent to the presenter. A successful reply sets RESULT_OK for the caller and
 * closes the screen once the success dialog is dismissed.
 */
package com.drarilin.customer.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.drarilin.customer.R;
import com.drarilin.customer.presenter.IBaseListener;
import com.drarilin.customer.presenter.PublicPresenter;
import com.drarilin.customer.utils.JsonResultUtils;
import com.drarilin.publiclib.utils.BaseFragment;
import com.qmuiteam.qmui.widget.QMUITopBar;

import my.function_library.HelperClass.HelperManager;

/**
 * 修改密码
 */
public class UpdatePwdFragment extends BaseFragment {
    QMUITopBar topbar;
    EditText et_old, et_new, et_confirm;
    TextView tv_submit;

    private PublicPresenter mPublicPresenter;

    @Override
    protected View onCreateView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_updatepwd, null);

        topbar = view.findViewById(R.id.topbar);
        et_old = view.findViewById(R.id.et_old);
        et_new = view.findViewById(R.id.et_new);
        et_confirm = view.findViewById(R.id.et_confirm);
        tv_submit = view.findViewById(R.id.tv_submit);

        mPublicPresenter = new PublicPresenter(this, getContext(), MyIBaseListener);

        tv_submit.setOnClickListener(tv_submitClick);

        init();

        return view;
    }

    public void init() {
        initTopBar();
    }

    public void initTopBar() {
        // Sets a bold title and a back button that pops this fragment.
        topbar.setTitle("修改密码").setTypeface(Typeface.DEFAULT, Typeface.BOLD);

        topbar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popBackStack();
            }
        });
    }

    View.OnClickListener tv_submitClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String old = et_old.getText().toString();
            String newPwd = et_new.getText().toString();
            String confirmPwd = et_confirm.getText().toString();

            // Only the first failing check shows its message, and no request is sent.
            if (TextUtils.isEmpty(old)) {
                showErrorDialog("请输入原密码");
            } else if (TextUtils.isEmpty(newPwd)) {
                showErrorDialog("请输入新密码");
            } else if (TextUtils.isEmpty(confirmPwd)) {
                showErrorDialog("请确认新密码");
            } else if (!newPwd.equals(confirmPwd)) {
                showErrorDialog("确认密码和新密码不一致,请重新输入");
            } else {
                // All three values are hashed, including the confirmation, which already equals
                // the new password at this point.
                mPublicPresenter.user_modifyPwd(HelperManager.getMD5Helper().getMD5(old), HelperManager.getMD5Helper().getMD5(newPwd), HelperManager.getMD5Helper().getMD5(confirmPwd));
            }
        }
    };

    IBaseListener MyIBaseListener = new IBaseListener() {
        @Override
        public void before(String method) {
            // Every request shows a loading dialog, and both sucess and error dismiss it.
            showLoadingDialog();
        }

        @Override
        public void sucess(String method, String data) {
            dismissAllDialog();

            switch (method) {
                case "/user/modifyPwd": {
                    JSONObject jsonobj = JsonResultUtils.parseJson(data);
                    // The result is set before the dialog appears, so the caller sees RESULT_OK
                    // when this screen is popped. A null parse result leaves the screen open with
                    // its input kept.
                    if (jsonobj != null) {
                        setFragmentResult(Activity.RESULT_OK, new Intent());

                        showSuccessDialog("密码修改成功", new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // The screen closes only after the user dismisses the success
                                // dialog.
                                popBackStack();
                            }
                        });
                    }

                    break;
                }
            }
        }

        @Override
        public void error(String method, Exception error) {
            // On failure only the dialog is dismissed, and the typed values stay in place for
            // another try.
            dismissAllDialog();
        }
    };
}
