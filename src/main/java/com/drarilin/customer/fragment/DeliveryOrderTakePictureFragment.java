/*
 * Lets a user attach whole-vehicle photos to a delivery order, pick warehouse evaluation tags,
 * then submit both together. On creation it binds its views and a PublicPresenter, and every
 * request reports back through the single MyIBaseListener, which branches on the endpoint path. If
 * setData supplied an order, init requests the tag list, which is rendered as toggleable chips.
 * Photos from the camera or album are compressed and uploaded, and each returned URL is appended
 * to mImageList before the photo strip is rebuilt. Submit posts the order id, the URLs and the
 * checked tag texts; on success it sets a RESULT_OK fragment result and pops back.
 */
package com.drarilin.customer.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.drarilin.customer.R;
import com.drarilin.customer.model.DeliveryOrderModel;
import com.drarilin.customer.model.WarehouseFeedbackModel;
import com.drarilin.customer.presenter.IBaseListener;
import com.drarilin.customer.presenter.PublicPresenter;
import com.drarilin.customer.utils.JsonResultUtils;
import com.drarilin.customer.utils.PublicDialogUtils;
import com.drarilin.publiclib.utils.BaseActivity;
import com.drarilin.publiclib.utils.BaseFragment;
import com.drarilin.publiclib.utils.ImageCompressUtils;
import com.qmuiteam.qmui.widget.QMUIFloatLayout;
import com.qmuiteam.qmui.widget.QMUITopBar;
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet;

import java.io.File;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import my.function_library.HelperClass.HelperManager;

public class DeliveryOrderTakePictureFragment extends BaseFragment {

    QMUITopBar topbar;
    QMUIFloatLayout qmfl_carPhoto;
    ImageView iv_addImage;
    QMUIFloatLayout qmfl_warehouseFeedbackList;
    TextView tv_submit;
    private Dialog mProgressDialog;
    /**
     * Generated just before the camera launches, so onActivityResult can rebuild the same path
     * under getSDPath(5) to find the photo or delete it on cancel.
     */
    private String mImageFileName;
    /**
     * These three request codes tell apart the camera, album and preview results arriving in
     * onActivityResult and onFragmentResult.
     */
    private final int Result_ImageCamera = 1;
    private final int Result_SelectPhotoAlbum = 2;
    private final int Result_PicturePreviewFragment = 3;
    /**
     * Holds uploaded image URLs in upload order; it feeds the thumbnail strip, the preview
     * fragment and the submit body.
     */
    private List<String> mImageList = new LinkedList<>();
    private DeliveryOrderModel mDeliveryOrder;
    /**
     * Every request it sends reports before, success and error through MyIBaseListener.
     */
    private PublicPresenter mPublicPresenter;

    public DeliveryOrderTakePictureFragment() {

    }

    @Override
    protected View onCreateView() {
        //绑定布局文件
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_deliveryordertakepicture, null);

        topbar = (QMUITopBar) view.findViewById(R.id.topbar);
        qmfl_carPhoto = (QMUIFloatLayout) view.findViewById(R.id.qmfl_carPhoto);
        iv_addImage = (ImageView) view.findViewById(R.id.iv_addImage);
        qmfl_warehouseFeedbackList = (QMUIFloatLayout) view.findViewById(R.id.qmfl_warehouseFeedbackList);
        tv_submit = (TextView) view.findViewById(R.id.tv_submit);

        //初始化PublicPresenter
        mPublicPresenter = new PublicPresenter(this, getContext(), MyIBaseListener);

        //绑定事件
        iv_addImage.setOnClickListener(iv_addImageClick);
        tv_submit.setOnClickListener(tv_submitClick);

        // Runs last because it may issue the tag request at once, which needs the presenter and
        // its listener already set.
        init();
        return view;
    }

    public void init() {
        initTopBar();
        // Without an order there is nothing to attach feedback to, so only an error dialog appears
        // and the tag list is never fetched.
        if (mDeliveryOrder == null) {
            showErrorDialog("请传入交货单信息");
        } else {
            mPublicPresenter.warehouse_institution();
        }
    }

    public void initTopBar() {
        topbar.setTitle("拍照上传及考评").setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        topbar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popBackStack();
            }
        });
    }

    /**
     * Must be called before the view is created, because init checks mDeliveryOrder during
     * onCreateView and otherwise shows the error dialog.
     */
    public void setData(DeliveryOrderModel deliveryOrder) {
        mDeliveryOrder = deliveryOrder;
    }

    /**
     * Evaluation tags from "/warehouse/institution"; each item's isChecked is toggled by its chip
     * and read again at submit.
     */
    private LinkedList<WarehouseFeedbackModel> mInstitutionRows;      //list数据

    //加入照片
    public void initPhoto() {
        // 保留第一个子视图（添加按钮），移除其余照片
        qmfl_carPhoto.removeViews(1, qmfl_carPhoto.getChildCount() - 1);
        // The strip is rebuilt from scratch on each call, so thumbnails never pile up after
        // uploads or preview edits; with three URLs it ends with four children, the add button
        // plus three images.
        if (mImageList != null && mImageList.size() != 0) {
            // Each thumbnail is 70 by 70 units with a corner radius of 2, each converted to pixels
            // by the density helper.
            final int width = HelperManager.getDensityUtil().parsePx(70);   //宽度
            final int height = HelperManager.getDensityUtil().parsePx(70);  //高度
            final int radius = HelperManager.getDensityUtil().parsePx(2); //圆角
            for (int i = 0; i < mImageList.size(); i++) {
                String url = mImageList.get(i);
                // Each listener keeps its own copy of i, so every thumbnail opens the preview at
                // its own position.
                final int index = i;
                ImageView iv_target = new ImageView(getContext());

                // The view is added before its layout params are read: a new ImageView has none
                // until addView gives it the parent's defaults.
                qmfl_carPhoto.addView(iv_target);

                ViewGroup.LayoutParams params = iv_target.getLayoutParams();
                params.width = width;
                params.height = height;
                iv_target.setLayoutParams(params);

                iv_target.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PicturePreviewFragment picturePreviewFragment = new PicturePreviewFragment();
                        // The preview gets mImageList with removal turned on; when it returns
                        // RESULT_OK, onFragmentResult rebuilds the strip from mImageList.
                        picturePreviewFragment.setDataForUrl(mImageList, index);
                        picturePreviewFragment.setShowRemove(true);
                        startFragmentForResult(picturePreviewFragment, Result_PicturePreviewFragment);
                    }
                });
                HelperManager.getGlideHelper().loadImage(getContext(), url, iv_target, R.mipmap.icon_image_loading, R.mipmap.icon_image_error, true, radius);
            }
        }
    }

    //加入考评
    public void initWarehouseFeedback() {
        // Nothing is drawn when the response held no tags.
        if (mInstitutionRows != null && mInstitutionRows.size() != 0) {
            //按钮内部间隔
            int padding5 = HelperManager.getDensityUtil().parsePx(5);              //内间距
            int padding10 = HelperManager.getDensityUtil().parsePx(10);              //内间距
            for (int i = 0; i < mInstitutionRows.size(); i++) {
                // Each chip's listener writes straight to its own model item, so the submit loop
                // sees the choice without any extra bookkeeping.
                final WarehouseFeedbackModel item = mInstitutionRows.get(i);
                final TextView tv_target = new TextView(getContext());
                tv_target.setPadding(padding10, padding5, padding10, padding5);
                tv_target.setTextColor(getResources().getColor(R.color.defaultTab2));
                tv_target.setBackgroundResource(R.drawable.my_bg_rectangle_corners_014);
                tv_target.setText(item.content);
                qmfl_warehouseFeedbackList.addView(tv_target);

                //注册点击选中事件
                tv_target.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 0 becomes 1 (white text, selected background) and 1 becomes 0 (default
                        // style); any value other than 1 counts as unchecked and becomes 1.
                        item.isChecked = (item.isChecked == 1 ? 0 : 1);
                        if (item.isChecked == 1) {
                            tv_target.setTextColor(getResources().getColor(R.color.white));
                            tv_target.setBackgroundResource(R.drawable.my_bg_rectangle_corners_006);
                        } else {
                            tv_target.setTextColor(getResources().getColor(R.color.defaultTab2));
                            tv_target.setBackgroundResource(R.drawable.my_bg_rectangle_corners_014);
                        }
                    }
                });
            }
        }
    }

    //添加照片
    View.OnClickListener iv_addImageClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PublicDialogUtils.showPictureDialog(getContext(), new QMUIBottomSheet.BottomListSheetBuilder.OnSheetItemClickListener() {
                @Override
                public void onClick(QMUIBottomSheet dialog, View itemView, int position, String tag) {
                    // The "takePicture" tag launches the camera; any other tag opens the album.
                    if ("takePicture".equals(tag)) {//判断是映像调用还是相册调用
                        // The name is a timestamp to the second plus ".jpg".
                        mImageFileName = HelperManager.getFormatHelper().dateToString(new Date(), "yyyyMMddHHmmss") + ".jpg";//获取文件名称
                        Intent intent = ((BaseActivity) getActivity()).getIntentImageCamera(HelperManager.getFileHelper().getSDPath(5), mImageFileName);//获取图片调用
                        //启动意图，并且接收回执
                        DeliveryOrderTakePictureFragment.this.startActivityForResult(intent, Result_ImageCamera);
                    } else {
                        Intent intent = ((BaseActivity) getActivity()).getIntentImage();
                        DeliveryOrderTakePictureFragment.this.startActivityForResult(intent, Result_SelectPhotoAlbum);
                    }
                    // The sheet is closed in both branches once the matching intent has been
                    // started.
                    dialog.dismiss();
                }
            });
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // A camera result carries no file reference here; the path is rebuilt from the same
            // directory and mImageFileName.
            case Result_ImageCamera:
                if (RESULT_OK == resultCode) {
                    File file = new File(HelperManager.getFileHelper().getSDPath(5) + mImageFileName);
                    if (file != null && file.exists()) {
                        // Asks the media scanner to index the new photo so it appears in the
                        // gallery.
                        getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                        ImageCompressUtils.compressImage(getContext(), file, new ImageCompressUtils.OnCompressSuccessListener() {
                            @Override
                            public void onSuccess(File file) {
                                // The compressed file is uploaded; progress goes to
                                // onFileProgressListener and the URL comes back through
                                // MyIBaseListener under "/file/upload".
                                mPublicPresenter.file_upload("10", file, onFileProgressListener);
                            }
                        }, true);
                    } else {
                        showErrorDialog("图片不存在，无法压缩");
                    }
                } else {
                    //清理未成功使用的照片
                    if (!TextUtils.isEmpty(mImageFileName)) {
                        HelperManager.getFileHelper().deleteFile(HelperManager.getFileHelper().getSDPath(5), mImageFileName);
                        mImageFileName = "";
                    }
                }
                break;
            case Result_SelectPhotoAlbum:
                if (RESULT_OK == resultCode) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        // Turns the picked content URI into a file path; an empty result means no
                        // source file could be found.
                        String absolute_path = HelperManager.getFileHelper().getAbsolutePath(getContext(), uri);
                        if (TextUtils.isEmpty(absolute_path)) {
                            showErrorDialog("未在相册中找到源图片路径");
                        } else {
                            File file = new File(absolute_path);
                            if (file != null && file.exists()) {
                                ImageCompressUtils.compressImage(getContext(), file, new ImageCompressUtils.OnCompressSuccessListener() {
                                    @Override
                                    public void onSuccess(File file) {
                                        mPublicPresenter.file_upload("10", file, onFileProgressListener);
                                    }
                                }, false);
                            } else {
                                showErrorDialog("图片不存在，无法压缩");
                            }
                        }
                    }
                }
                break;
        }
    }

    PublicPresenter.OnFileProgressListener onFileProgressListener = new PublicPresenter.OnFileProgressListener() {
        @Override
        public void onProgressUpdate(int fileIndex, long progress, long length) {
            if (mProgressDialog != null) {
                ProgressBar progressBar = mProgressDialog.findViewById(R.id.progress);
                // Float division keeps fractions: 512 of 2048 bytes gives 0.25 × 100 = 25, where
                // integer division would stay at 0 until the end.
                progressBar.setProgress((int) ((float) progress / (float) length * 100));
            }
        }
    };

    @Override
    protected void onFragmentResult(int requestCode, int resultCode, Intent data) {
        // Only the preview result is handled, and only on RESULT_OK; the strip is rebuilt to match
        // mImageList.
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                case Result_PicturePreviewFragment:
                    initPhoto();
                    break;
            }
        }
    }

    //提交
    View.OnClickListener tv_submitClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // At least one uploaded photo is required, while tags are optional.
            if (mImageList.size() == 0) {
                showErrorDialog("请上传整车照片");
            } else {
                LinkedList<String> institutions = new LinkedList<String>();
                // The null check sits in the loop condition, so submitting still works when the
                // tag list never arrived; institutions is then empty.
                for (int i = 0; mInstitutionRows != null && i < mInstitutionRows.size(); i++) {
                    if (mInstitutionRows.get(i).isChecked == 1) {
                        institutions.add(mInstitutionRows.get(i).content);
                    }
                }
                // Gathers the order id, the current URL list and the checked tag texts, which the
                // entity helper turns into the request body string.
                RequestBody requestBody = new RequestBody();
                requestBody.deliveryOrderId = mDeliveryOrder.id;
                requestBody.pictures = mImageList;
                requestBody.institutions = institutions;
                String body = HelperManager.getEntityHelper().toString(requestBody);
                mPublicPresenter.warehouse_feedback(body);
            }
        }
    };

    /**
     * Branches on the endpoint path: uploads use a dedicated progress dialog, every other request
     * uses the shared loading dialog, and dismissal follows the same split.
     */
    IBaseListener MyIBaseListener = new IBaseListener() {
        @Override
        public void before(String method) {
            switch (method) {
                case "/file/upload":
                    // The dialog is stored so the progress callback can update its bar and success
                    // or error can close it.
                    mProgressDialog = PublicDialogUtils.showFileProgressDialog(getContext());
                    break;
                default:
                    showLoadingDialog();
                    break;
            }
        }

        @Override
        public void sucess(String method, String data) {
            switch (method) {
                case "/warehouse/institution": {
                    dismissAllDialog();
                    JSONObject dataObject = JsonResultUtils.parseJson(data);
                    if (dataObject != null) {
                        // The "data" field is parsed into the tag list, and the chips are drawn
                        // right away.
                        mInstitutionRows = HelperManager.getEntityHelper().toListEntity(dataObject.getString("data"), new TypeReference<LinkedList<WarehouseFeedbackModel>>() {});

                        initWarehouseFeedback();
                    }
                }
                break;
                case "/file/upload": {
                    // Only the upload dialog is closed here, matching what before opened for this
                    // path.
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                    JSONObject dataObject = JsonResultUtils.parseJson(data);
                    if (dataObject != null) {
                        // The new URL is appended and the strip rebuilt, so the thumbnail shows up
                        // right after the upload.
                        String url = dataObject.getJSONObject("data").getString("imgUrl");
                        mImageList.add(url);
                        initPhoto();
                    }
                }
                break;
                case "/warehouse/feedback": {
                    dismissAllDialog();
                    JSONObject dataObject = JsonResultUtils.parseJson(data);
                    if (dataObject != null) {
                        // The result is set before the success dialog, so the caller gets
                        // RESULT_OK when the fragment pops after that dialog closes.
                        setFragmentResult(RESULT_OK, new Intent());
                        showSuccessDialog("上传成功!", new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                popBackStack();
                            }
                        });
                    }
                }
                break;
                default:
                    break;
            }
        }

        @Override
        public void error(String method, Exception error) {
            // Mirrors before: a failed upload closes only the progress dialog, any other failure
            // closes all dialogs.
            switch (method) {
                case "/file/upload":
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                    break;
                default:
                    dismissAllDialog();
                    break;
            }
        }
    };

    //提交考评的请求体
    private class RequestBody {
        /**
         * Filled from mDeliveryOrder.id at submit; pictures and institutions hold the URL list and
         * the checked tag texts.
         */
        public String deliveryOrderId;
        public List<String> pictures;
        public List<String> institutions;
    }


}
