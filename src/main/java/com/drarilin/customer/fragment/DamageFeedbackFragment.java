/*
 * Shows the materials of one delivery order whose quantities did not match, and collects a damage
 * report for each: an item count, a box count, a reason and up to ten photos. The order id must be
 * given through setData before the view is built. init then asks the presenter for the materials,
 * and MyIBaseListener routes each server reply by its request path. The material list fills mRows
 * and the adapter, an upload appends its URL to the row in mSelectIndex, and a successful save
 * returns RESULT_OK and leaves the screen. Photos come from the camera or album through
 * onActivityResult and are compressed before upload. Row edits are written straight into the
 * MaterielModel objects through MyTextWatcher, so submit serializes what the user typed.
 */
package com.drarilin.customer.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.drarilin.customer.R;
import com.drarilin.customer.model.MaterielModel;
import com.drarilin.customer.presenter.IBaseListener;
import com.drarilin.customer.presenter.PublicPresenter;
import com.drarilin.customer.utils.JsonResultUtils;
import com.drarilin.customer.utils.PublicDialogUtils;
import com.drarilin.publiclib.utils.BaseActivity;
import com.drarilin.publiclib.utils.BaseFragment;
import com.drarilin.publiclib.utils.ImageCompressUtils;
import com.qmuiteam.qmui.layout.QMUILinearLayout;
import com.qmuiteam.qmui.widget.QMUIFloatLayout;
import com.qmuiteam.qmui.widget.QMUITopBar;
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet;

import java.io.File;
import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedList;

import my.function_library.Controls.EntityRecyclerAdapter;
import my.function_library.HelperClass.HelperManager;

/**
 * 货损反馈界面
 */
public class DamageFeedbackFragment extends BaseFragment {
    /**
     * Found in onCreateView; nsv_root, qmll_caozuo and qmll_layout are hidden in init and shown
     * only after the material query succeeds.
     */
    QMUITopBar topbar;
    NestedScrollView nsv_root;
    TextView tv_id;
    RecyclerView rv_content;
    QMUILinearLayout qmll_caozuo;
    TextView tv_submit;
    ImageView iv_add;
    QMUILinearLayout qmll_layout;

    private PublicPresenter mPublicPresenter;
    /**
     * Replaced by a new list when the materials load, which is why the adapter is given it again
     * through setData. The same reference is handed to AddDamageFeedbackFragment, and on that
     * screen's result only a refresh is done, with no reload.
     */
    private LinkedList<MaterielModel> mRows = new LinkedList<>();       //在途物料集合
    /**
     * Request codes 1 to 4 must stay distinct: the camera and album codes come back through
     * onActivityResult, the two fragment codes through onFragmentResult.
     */
    private final int Result_ImageCamera = 0x1;                         //摄像
    private final int Result_SelectPhotoAlbum = Result_ImageCamera + 1; //选择
    private final int Result_PicturePreviewFragment = Result_ImageCamera + 2;       //图片预览返回结果
    private final int Result_AddDamageFeedbackFragment = Result_ImageCamera + 3;       //新增货损反馈返回结果
    /**
     * Read by init during onCreateView, so setData must run first; an empty id shows an error and
     * loads nothing.
     */
    private String mKid;                    //交货单id
    /**
     * Kept between launching the camera and its result, so the captured file can be found again in
     * the same directory; cleared after a cancelled capture.
     */
    private String mImageFileName;
    /**
     * Written by the add-image button and by a thumbnail tap; read by the upload reply and by the
     * preview result to pick which row to change.
     */
    private int mSelectIndex = -1;          //选择交互的Item
    /**
     * Created in before() only for uploads; onFileProgressListener looks up its R.id.progress bar.
     */
    private Dialog mProgressDialog;         //进度框
    /**
     * Defaults to true; decides whether the skip button appears and where popBackStack returns to.
     */
    private boolean mIsShowJump = true;//是否需要显示跳过

    /**
     * 初始化视图
     */
    @Override
    protected View onCreateView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_damagefeedback, null);
        topbar = (QMUITopBar) view.findViewById(R.id.topbar);
        nsv_root = (NestedScrollView) view.findViewById(R.id.nsv_root);
        tv_id = (TextView) view.findViewById(R.id.tv_id);
        rv_content = (RecyclerView) view.findViewById(R.id.rv_content);
        qmll_caozuo = (QMUILinearLayout) view.findViewById(R.id.qmll_caozuo);
        tv_submit = (TextView) view.findViewById(R.id.tv_submit);
        iv_add = (ImageView) view.findViewById(R.id.iv_add);
        qmll_layout = (QMUILinearLayout) view.findViewById(R.id.qmll_layout);
        // The presenter reports every request to MyIBaseListener, which already exists because
        // field initializers run before onCreateView.
        mPublicPresenter = new PublicPresenter(this, getContext(), MyIBaseListener);
        tv_submit.setOnClickListener(tv_submitClick);
        iv_add.setOnClickListener(iv_addClick);
        // Must come after the views are found and the presenter is created, since init uses both.
        init();
        return view;
    }

    /**
     * 初始化方法
     */
    public void init() {
        initTopBar();
        // Content stays hidden until the material reply arrives, so an empty or failed load never
        // shows a blank form.
        nsv_root.setVisibility(View.GONE);
        qmll_caozuo.setVisibility(View.GONE);
        qmll_layout.setVisibility(View.GONE);
        if (TextUtils.isEmpty(mKid)) {
            showErrorDialog("请传入交货单ID");
        } else {
            LinearLayoutManager manager = new LinearLayoutManager(getContext());
            rv_content.setLayoutManager(manager);
            rv_content.setAdapter(mAdapter);
            // With nested scrolling off, the list scrolls as part of nsv_root instead of on its
            // own.
            rv_content.setNestedScrollingEnabled(false);
            // The reply is handled in sucess under "/deliveryOrder/material/inconsistentQuantity".
            mPublicPresenter.deliveryOrder_material_inconsistentQuantity(mKid);
        }
    }

    /**
     * 初始化顶部框
     */
    public void initTopBar() {
        topbar.setTitle("货损反馈").setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        topbar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popBackStack();
            }
        });
        // Both the skip button and the back arrow call the overridden popBackStack, so they leave
        // the same way.
        if (mIsShowJump) {
            Button b_tg = topbar.addRightTextButton("跳过", 1);
            b_tg.setTextColor(getResources().getColor(R.color.selRed));
            b_tg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popBackStack();
                }
            });
        }
    }

    /**
     * Call before the fragment is shown; init reads mKid while the view is being created.
     */
    public void setData(String kid, boolean isShowJump) {
        this.mKid = kid;
        this.mIsShowJump = isShowJump;
    }

    @Override
    protected void popBackStack() {
        if (mIsShowJump) {
            //直接返回至交货单
            popBackStack(DeliveryOrderFragment.class);
        } else {
            super.popBackStack();
        }

    }

    @Override
    protected boolean canDragBack() {
        return false;
    }

    /**
     * 视图返回结果
     */
    @Override
    protected void onFragmentResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored and nothing is refreshed.
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                case Result_PicturePreviewFragment: {
                    //图片删除交流关闭
                    mAdapter.notifyItemChanged(mSelectIndex);
                }
                break;
                case Result_AddDamageFeedbackFragment: {
                    //新增交互
                    mAdapter.notifyDataSetChanged();
                    if (mRows != null && mRows.size() > 0) {
                        qmll_layout.setVisibility(View.VISIBLE);
                    } else {
                        qmll_layout.setVisibility(View.GONE);
                    }
                }
                break;
                default:
                    break;
            }
        }
    }

    /**
     * 页面回调结果（调用系统相关功能）
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is checked inside each case because a cancelled camera capture still needs
        // cleanup.
        switch (requestCode) {
            case Result_ImageCamera: {
                if (RESULT_OK == resultCode) {
                    // Rebuilt from the same directory and mImageFileName that were used when the
                    // camera was launched.
                    File file = new File(HelperManager.getFileHelper().getSDPath(5) + mImageFileName);
                    if (file != null && file.exists()) {
                        //扫描文件
                        getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                        // The compressed file, not the original, is what gets uploaded; the reply
                        // lands in sucess under "/file/upload".
                        ImageCompressUtils.compressImage(getContext(), file, new ImageCompressUtils.OnCompressSuccessListener() {
                            @Override
                            public void onSuccess(File file) {
                                mPublicPresenter.file_upload("30", file, onFileProgressListener);
                            }
                        }, true);
                    } else {
                        showErrorDialog("图片不存在，无法压缩");
                    }
                } else {
                    // On a cancelled capture, the file named for the camera is deleted and the
                    // name cleared.
                    if (!TextUtils.isEmpty(mImageFileName)) {
                        HelperManager.getFileHelper().deleteFile(HelperManager.getFileHelper().getSDPath(5), mImageFileName);
                        mImageFileName = "";
                    }
                }
            }
            break;
            case Result_SelectPhotoAlbum: {
                if (RESULT_OK == resultCode) {
                    // data is read only after RESULT_OK; a null URI ends the case without any
                    // message.
                    Uri uri = data.getData();
                    if (uri != null) {
                        // The content URI is turned into a file path so it can be opened as a
                        // File; an empty path is reported to the user.
                        String absolute_path = HelperManager.getFileHelper().getAbsolutePath(getContext(), uri);
                        if (TextUtils.isEmpty(absolute_path)) {
                            showErrorDialog("未在相册中找到源图片路径");
                        } else {
                            File file = new File(absolute_path);
                            if (file != null && file.exists()) {
                                //图片压缩
                                ImageCompressUtils.compressImage(getContext(), file, new ImageCompressUtils.OnCompressSuccessListener() {
                                    @Override
                                    public void onSuccess(File file) {
                                        mPublicPresenter.file_upload("30", file, onFileProgressListener);
                                    }
                                }, false);
                            } else {
                                showErrorDialog("图片不存在，无法压缩");
                            }
                        }
                    }
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * 上传图片进度更新监听
     */
    PublicPresenter.OnFileProgressListener onFileProgressListener = new PublicPresenter.OnFileProgressListener() {
        @Override
        public void onProgressUpdate(int fileIndex, long progress, long length) {
            if (mProgressDialog != null) {
                ProgressBar bar = mProgressDialog.findViewById(R.id.progress);
                // Worked through as a float before the int cast, so the division does not truncate
                // to zero: 512 of 2048 gives 0.25 * 100 = 25.
                int prog = (int) ((float) progress / length * 100f);
                bar.setProgress(prog);
            }
        }
    };

    /**
     * 接口请求回调
     */
    IBaseListener MyIBaseListener = new IBaseListener() {
        @Override
        public void before(String method) {
            switch (method) {
                case "/file/upload": {
                    mProgressDialog = PublicDialogUtils.showFileProgressDialog(getContext());
                }
                break;
                default: {
                    showLoadingDialog();
                }
                break;
            }
        }

        @Override
        public void sucess(String method, String data) {
            // Dismissing first means every success path closes the loading dialog before its own
            // handling; the upload dialog is also closed through its own reference.
            dismissAllDialog();
            switch (method) {
                case "/file/upload": {
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                    // If parseJson gives null, the reply is dropped and no row changes.
                    JSONObject json = JsonResultUtils.parseJson(data);
                    if (json != null) {
                        JSONObject jsonData = json.getJSONObject("data");
                        String url = jsonData.getString("imgUrl");
                        // mSelectIndex is the row whose add-image button (or thumbnail) was tapped last. The
                        // uploaded URL is appended to that row, and nothing is attached while it
                        // is still -1.
                        if (mSelectIndex != -1) {
                            MaterielModel materiel = mRows.get(mSelectIndex);
                            // The picture list is created on the first upload for a row.
                            if (materiel.damagePictures == null) {
                                materiel.damagePictures = new LinkedList<String>();
                            }
                            materiel.damagePictures.add(url);
                            mAdapter.notifyItemChanged(mSelectIndex);
                        }
                    }
                }
                break;
                case "/deliveryOrder/material/inconsistentQuantity": {
                    //查询交货单在途物料
                    JSONObject json = JsonResultUtils.parseJson(data);
                    if (json != null) {
                        JSONObject jsonData = json.getJSONObject("data");
                        String deliveryOrderId = jsonData.getString("deliveryOrderId");
                        tv_id.setText(deliveryOrderId);
                        // mRows now points to a new list, so the adapter must be given it through
                        // setData below.
                        mRows = HelperManager.getEntityHelper().toListEntity(jsonData.getString("materials"), new TypeReference<LinkedList<MaterielModel>>() {
                        });
                        // A null parse result becomes an empty list, so the size checks here and
                        // in submit still work.
                        if (mRows == null) {
                            mRows = new LinkedList<>();
                        }
                        for (MaterielModel item : mRows) {
                            // Each row is stamped with the order id, because the save body is
                            // built from these rows alone.
                            item.deliveryOrderId = deliveryOrderId;
                            // Null counts become 0 so the watchers and submit can call doubleValue
                            // on them without a null check.
                            if (item.materielNumber == null) {
                                item.materielNumber = new BigDecimal("0");
                            }
                            if (item.boxNumber == null) {
                                item.boxNumber = new BigDecimal("0");
                            }
                        }
                        mAdapter.setData(mRows);
                        mAdapter.notifyDataSetChanged();
                        if (mRows != null && mRows.size() > 0) {
                            qmll_layout.setVisibility(View.VISIBLE);
                        } else {
                            qmll_layout.setVisibility(View.GONE);
                        }
                        // The form becomes visible only here, after the first successful load.
                        nsv_root.setVisibility(View.VISIBLE);
                        qmll_caozuo.setVisibility(View.VISIBLE);
                    }
                }
                break;
                case "/damageFeedbackOrder/save": {
                    JSONObject json = JsonResultUtils.parseJson(data);
                    if (json != null) {
                        // The result is set before the dialog, so it is already recorded when
                        // dismissing the dialog leaves the screen.
                        setFragmentResult(RESULT_OK, new Intent());
                        showSuccessDialog("提交成功", new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                popBackStack();
                            }
                        });
                    }
                }
                break;
                default: {

                }
                break;
            }
        }

        @Override
        public void error(String method, Exception error) {
            switch (method) {
                // An upload error closes only the progress dialog; other failures close every
                // dialog.
                case "/file/upload": {
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                }
                break;
                default: {
                    dismissAllDialog();
                }
                break;
            }
        }
    };

    /**********************************************BtnClick***************************************************/
    /**
     * 新增货损反馈按钮点击
     */
    View.OnClickListener iv_addClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //新增反馈
            AddDamageFeedbackFragment addDamageFeedbackFragment = new AddDamageFeedbackFragment();
            // Passes the current order id and the live row list to the new screen.
            addDamageFeedbackFragment.setData(mKid, mRows);
            startFragmentForResult(addDamageFeedbackFragment, Result_AddDamageFeedbackFragment);
        }
    };

    /**
     * 提交按钮点击
     */
    View.OnClickListener tv_submitClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Rows are checked in order and the first failure stops submission with its message. A
            // row needs a count above 0 in items or in boxes: materielNumber 0 with boxNumber 2
            // passes that check. It also needs a reason and at least one photo.
            if (mRows.size() == 0) {
                showErrorDialog("请添加货损反馈单");
            } else {
                for (MaterielModel item : mRows) {
                    if (item.materielNumber.doubleValue() <= 0 && item.boxNumber.doubleValue() <= 0) {
                        showErrorDialog("请为物料添加货损数量");
                        return;
                    }
                    if (TextUtils.isEmpty(item.reason)) {
                        showErrorDialog("请为物料输入货损原因");
                        return;
                    }
                    if (item.damagePictures == null || item.damagePictures.size() == 0) {
                        showErrorDialog("请为物料上传货损照片");
                        return;
                    }
                }
                // The whole row list, edited in place by the watchers, is serialized as the
                // request body.
                String body = HelperManager.getEntityHelper().toString(mRows);
                mPublicPresenter.damageFeedbackOrder_save(body);
            }
        }
    };

    /********************************************Adapter***********************************************/
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_materialCode;
        ImageView iv_close;
        TextView tv_material;
        TextView tv_estimate;
        TextView tv_quantity;
        TextView tv_receive;
        TextView tv_wlsub;
        EditText et_wlnumber;
        TextView tv_wladd;
        TextView tv_bzsub;
        EditText et_bznumber;
        TextView tv_bzadd;
        EditText et_reason;
        QMUIFloatLayout qmfl_pictures;
        ImageView iv_addImage;

        public MyViewHolder(View v) {
            super(v);
            tv_materialCode = v.findViewById(R.id.tv_materialCode);
            iv_close = v.findViewById(R.id.iv_close);
            tv_material = v.findViewById(R.id.tv_material);
            tv_estimate = v.findViewById(R.id.tv_estimate);
            tv_quantity = v.findViewById(R.id.tv_quantity);
            tv_receive = v.findViewById(R.id.tv_receive);
            tv_wlsub = v.findViewById(R.id.tv_wlsub);
            et_wlnumber = v.findViewById(R.id.et_wlnumber);
            tv_wladd = v.findViewById(R.id.tv_wladd);
            tv_bzsub = v.findViewById(R.id.tv_bzsub);
            et_bznumber = v.findViewById(R.id.et_bznumber);
            tv_bzadd = v.findViewById(R.id.tv_bzadd);
            et_reason = v.findViewById(R.id.et_reason);
            qmfl_pictures = v.findViewById(R.id.qmfl_pictures);
            iv_addImage = v.findViewById(R.id.iv_addImage);
        }
    }

    /**
     * Starts with no data; setData is called once the materials arrive.
     */
    EntityRecyclerAdapter<MyViewHolder, MaterielModel> mAdapter = new EntityRecyclerAdapter<MyViewHolder, MaterielModel>(null) {
        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
            // A null item leaves the recycled row with whatever it showed before.
            final MaterielModel materiel = getItem(position);
            if (materiel != null) {
                holder.tv_materialCode.setText(materiel.materialCode);
                holder.tv_material.setText(materiel.material);
                holder.tv_estimate.setText(HelperManager.getBigDecimalHelper().stripTrailingZeros(materiel.estimate));
                holder.tv_quantity.setText(HelperManager.getBigDecimalHelper().stripTrailingZeros(materiel.quantity));
                holder.tv_receive.setText(HelperManager.getBigDecimalHelper().stripTrailingZeros(materiel.receive));
                holder.tv_wladd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An empty field or a lone "." counts as 0, so plus on it gives 1.
                        BigDecimal number = new BigDecimal(TextUtils.isEmpty(holder.et_wlnumber.getText().toString()) || ".".equals(holder.et_wlnumber.getText().toString()) ? "0" : holder.et_wlnumber.getText().toString());
                        holder.et_wlnumber.setText(HelperManager.getBigDecimalHelper().stripTrailingZeros(HelperManager.getBigDecimalHelper().add(number, new BigDecimal("1"))));
                        holder.et_wlnumber.setSelection(holder.et_wlnumber.getText().toString().length());
                    }
                });
                holder.tv_wlsub.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Minus is disabled by the watcher whenever the value is below 1, so a tap
                        // here starts from at least 1. Example: 3 becomes 2.
                        BigDecimal number = new BigDecimal(TextUtils.isEmpty(holder.et_wlnumber.getText().toString()) || ".".equals(holder.et_wlnumber.getText().toString()) ? "0" : holder.et_wlnumber.getText().toString());
                        holder.et_wlnumber.setText(HelperManager.getBigDecimalHelper().stripTrailingZeros(HelperManager.getBigDecimalHelper().sub(number, new BigDecimal("1"))));
                        holder.et_wlnumber.setSelection(holder.et_wlnumber.getText().toString().length());
                    }
                });
                // Views are recycled, so the watcher from the previous bind, kept in the tag, is
                // removed first. Otherwise typing would also write into the model of the row this
                // view showed before.
                holder.et_wlnumber.removeTextChangedListener((TextWatcher) holder.et_wlnumber.getTag());
                MyTextWatcher materielNumberWatcher = new MyTextWatcher(holder, materiel, "wl");
                holder.et_wlnumber.addTextChangedListener(materielNumberWatcher);
                holder.et_wlnumber.setTag(materielNumberWatcher);
                // The text is set after the watcher is attached, so the watcher runs once on bind
                // and sets the minus button's enabled state for this value.
                holder.et_wlnumber.setText(HelperManager.getBigDecimalHelper().stripTrailingZeros(materiel.materielNumber));
                holder.tv_bzadd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BigDecimal number = new BigDecimal(TextUtils.isEmpty(holder.et_bznumber.getText().toString()) || ".".equals(holder.et_bznumber.getText().toString()) ? "0" : holder.et_bznumber.getText().toString());
                        holder.et_bznumber.setText(HelperManager.getBigDecimalHelper().stripTrailingZeros(HelperManager.getBigDecimalHelper().add(number, new BigDecimal("1"))));
                        holder.et_bznumber.setSelection(holder.et_bznumber.getText().toString().length());
                    }
                });
                holder.tv_bzsub.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BigDecimal number = new BigDecimal(TextUtils.isEmpty(holder.et_bznumber.getText().toString()) || ".".equals(holder.et_bznumber.getText().toString()) ? "0" : holder.et_bznumber.getText().toString());
                        holder.et_bznumber.setText(HelperManager.getBigDecimalHelper().stripTrailingZeros(HelperManager.getBigDecimalHelper().sub(number, new BigDecimal("1"))));
                        holder.et_bznumber.setSelection(holder.et_bznumber.getText().toString().length());
                    }
                });
                holder.et_bznumber.removeTextChangedListener((TextWatcher) holder.et_bznumber.getTag());
                MyTextWatcher boxNumberWatcher = new MyTextWatcher(holder, materiel, "bz");
                holder.et_bznumber.addTextChangedListener(boxNumberWatcher);
                holder.et_bznumber.setTag(boxNumberWatcher);
                holder.et_bznumber.setText(HelperManager.getBigDecimalHelper().stripTrailingZeros(materiel.boxNumber));
                // For the reason the order is reversed: the text is set before the new watcher is
                // attached, so binding does not write back into the model.
                holder.et_reason.removeTextChangedListener((TextWatcher) holder.et_reason.getTag());
                holder.et_reason.setText(materiel.reason);
                MyTextWatcher reasonWatcher = new MyTextWatcher(holder, materiel, "reason");
                holder.et_reason.addTextChangedListener(reasonWatcher);
                holder.et_reason.setTag(reasonWatcher);
                holder.iv_addImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A row may hold at most ten photos; the tap is refused at ten.
                        if (materiel.damagePictures != null && materiel.damagePictures.size() == 10) {
                            showErrorDialog("无法上传,照片已达最大数量");
                        } else {
                            // The row is recorded before the picker opens, so the later upload
                            // reply knows which row to attach the URL to. The position parameter
                            // inside the sheet callback is the sheet item, not the row.
                            mSelectIndex = position;
                            PublicDialogUtils.showPictureDialog(getContext(), new QMUIBottomSheet.BottomListSheetBuilder.OnSheetItemClickListener() {
                                @Override
                                public void onClick(QMUIBottomSheet dialog, View itemView, int position, String tag) {
                                    if ("takePicture".equals(tag)) {
                                        // The file name is the current time down to seconds plus
                                        // ".jpg", and it is kept in mImageFileName for
                                        // onActivityResult.
                                        mImageFileName = HelperManager.getFormatHelper().dateToString(new Date(), "yyyyMMddHHmmss") + ".jpg";
                                        Intent intent = ((BaseActivity) getActivity()).getIntentImageCamera(HelperManager.getFileHelper().getSDPath(5), mImageFileName);
                                        startActivityForResult(intent, Result_ImageCamera);
                                    } else {
                                        Intent intent = ((BaseActivity) getActivity()).getIntentImage();
                                        startActivityForResult(intent, Result_SelectPhotoAlbum);
                                    }
                                    dialog.dismiss();
                                }
                            });
                        }
                    }
                });
                // Clears the thumbnails left from the previous bind but keeps child 0. Example:
                // with 4 children, 3 are removed starting at index 1.
                holder.qmfl_pictures.removeViews(1, holder.qmfl_pictures.getChildCount() - 1);
                if (materiel.damagePictures != null) {
                    // Thumbnails are 50dp squares with 2dp rounded corners, converted to pixels
                    // once per bind.
                    final int width = HelperManager.getDensityUtil().parsePx(50f);
                    final int height = HelperManager.getDensityUtil().parsePx(50f);
                    int radius = HelperManager.getDensityUtil().parsePx(2f);

                    for (int i = 0; i < materiel.damagePictures.size(); i++) {
                        final String url = materiel.damagePictures.get(i);
                        final int index = i;
                        ImageView iv_target = new ImageView(getContext());
                        holder.qmfl_pictures.addView(iv_target);
                        ViewGroup.LayoutParams params = iv_target.getLayoutParams();
                        params.width = width;
                        params.height = height;
                        iv_target.setLayoutParams(params);
                        // Opens the preview on the tapped picture, with removal allowed; its
                        // result comes back through onFragmentResult and rebinds this row.
                        iv_target.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mSelectIndex = position;
                                PicturePreviewFragment picturePreviewFragment = new PicturePreviewFragment();
                                picturePreviewFragment.setDataForUrl(materiel.damagePictures, index);
                                picturePreviewFragment.setShowRemove(true);
                                startFragmentForResult(picturePreviewFragment, Result_PicturePreviewFragment);
                            }
                        });
                        HelperManager.getGlideHelper().loadImage(getContext(), url, iv_target, R.mipmap.icon_image_loading, R.mipmap.icon_image_error, true, radius);
                    }
                }
                holder.iv_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row is removed by its bound position, and the whole list is rebound
                        // so that every remaining row captures its new position in its listeners.
                        mRows.remove(position);
                        mAdapter.notifyDataSetChanged();
                        if (mRows != null && mRows.size() > 0) {
                            qmll_layout.setVisibility(View.VISIBLE);
                        } else {
                            qmll_layout.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflated against the parent without attaching it, so the RecyclerView can add the
            // view itself.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_damagefeedback, parent, false);
            return new MyViewHolder(v);
        }
    };

    /**
     * One instance per field per bind: "wl" writes materielNumber, "bz" writes boxNumber, and any
     * other type writes reason.
     */
    private class MyTextWatcher implements TextWatcher {
        private MyViewHolder mHolder;
        private MaterielModel mMateriel;
        private String mWatcherType;

        public MyTextWatcher(MyViewHolder holder, MaterielModel materiel, String watcherType) {
            this.mHolder = holder;
            this.mMateriel = materiel;
            this.mWatcherType = watcherType;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // A lone "." is skipped because new BigDecimal(".") throws NumberFormatException; an
            // empty field counts as 0.
            if (".".equals(s.toString())) {
            } else {
                if ("wl".equals(mWatcherType)) {
                    BigDecimal number = new BigDecimal(TextUtils.isEmpty(s.toString()) ? "0" : s.toString());
                    mMateriel.materielNumber = number;
                    // Disabling minus below 1 keeps the button from pushing the count negative.
                    // Example: 0.5 disables it and 1 enables it.
                    if (number.doubleValue() < 1) {
                        mHolder.tv_wlsub.setEnabled(false);
                    } else {
                        mHolder.tv_wlsub.setEnabled(true);
                    }
                    // With more than two decimals, the text is replaced by getAmountFormat's form
                    // of the number and the cursor moved to the end. That setText runs this
                    // watcher again with the new text.
                    if (HelperManager.getBigDecimalHelper().getDecimalLength(number + "") > 2) {
                        mHolder.et_wlnumber.setText(HelperManager.getBigDecimalHelper().getAmountFormat(number));
                        mHolder.et_wlnumber.setSelection(mHolder.et_wlnumber.getText().toString().length());
                    }
                } else if ("bz".equals(mWatcherType)) {
                    BigDecimal number = new BigDecimal(TextUtils.isEmpty(s.toString()) ? "0" : s.toString());
                    mMateriel.boxNumber = number;
                    if (number.doubleValue() < 1) {
                        mHolder.tv_bzsub.setEnabled(false);
                    } else {
                        mHolder.tv_bzsub.setEnabled(true);
                    }
                    if (HelperManager.getBigDecimalHelper().getDecimalLength(number + "") > 2) {
                        mHolder.et_bznumber.setText(HelperManager.getBigDecimalHelper().getAmountFormat(number));
                        mHolder.et_bznumber.setSelection(mHolder.et_bznumber.getText().toString().length());
                    }
                } else {
                    // Stored as typed, empty included; submit rejects an empty reason.
                    mMateriel.reason = s.toString();
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}
