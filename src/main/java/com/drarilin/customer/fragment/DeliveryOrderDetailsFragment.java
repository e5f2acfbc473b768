/*
 * Shows one delivery order's details. It reads the order ID and two button flags set through
 * setData, asks the presenter for the order detail when its view is built, and fills the header,
 * route, photo strips, feedback chips and four nested lists once the response arrives through
 * MyIBaseListener. The scroll container stays hidden until refresh has run, so a failed or
 * unparsable response leaves only the top bar visible. The logistics list starts collapsed to the
 * height of one row, and tapping its first row expands or collapses it. The two optional bottom
 * buttons open child fragments for a result, and a successful result from either makes this page
 * report success and close itself.
 */
package com.drarilin.customer.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.drarilin.customer.R;
import com.drarilin.customer.model.DeliveryOrderModel;
import com.drarilin.customer.model.ImageModel;
import com.drarilin.customer.model.LogisticsModel;
import com.drarilin.customer.model.MaterielModel;
import com.drarilin.customer.model.WarehouseFeedbackModel;
import com.drarilin.customer.presenter.IBaseListener;
import com.drarilin.customer.presenter.PublicPresenter;
import com.drarilin.customer.utils.JsonResultUtils;
import com.drarilin.publiclib.utils.BaseFragment;
import com.qmuiteam.qmui.layout.QMUILinearLayout;
import com.qmuiteam.qmui.widget.QMUIFloatLayout;
import com.qmuiteam.qmui.widget.QMUITopBar;

import my.function_library.Controls.EntityRecyclerAdapter;
import my.function_library.HelperClass.HelperManager;

public class DeliveryOrderDetailsFragment extends BaseFragment {

    /**
     * View references bound once in onCreateView; refresh, the toggles and the click handlers all
     * assume the view has been created.
     */
    QMUITopBar topbar;
    NestedScrollView nsv_root;
    TextView tv_kid, tv_totalVolume, tv_totalWeight;
    LinearLayout ll_remark;
    TextView tv_remark;
    TextView tv_warehouseName, tv_takeDeliveryTime, tv_takeDelivery;
    TextView tv_receiveWarehouseName, tv_arriveTime, tv_arrive;
    RecyclerView rv_logistics;
    QMUIFloatLayout qmfl_carPhoto, qmfl_warehouseFeedbackList, qmfl_signPhoto;
    RecyclerView rv_damageFeedbackOrder, rv_damageOrder, rv_materiel;
    QMUILinearLayout ll_caozuo;
    TextView tv_takePicture, tv_submitDamageFeedback;

    private PublicPresenter mPublicPresenter;

    /**
     * True while the logistics list is shrunk to one row. The adapter reads it on every bind to
     * pick the arrow and node icons, so it is changed only together with notifyDataSetChanged.
     */
    private boolean isCollect = false;
    /**
     * Pixel height of one logistics row, measured on the first collapse; -1 means not yet
     * measured, and later collapses reuse the cached value.
     */
    private int mLogisticsItemHeight = -1;
    /**
     * Order ID from setData; when it is null or empty, init shows an error dialog and sends no
     * request.
     */
    private String mKid;
    /**
     * Assigned only by a successful detail response; refresh and the take-picture handler read it
     * without a null check.
     */
    private DeliveryOrderModel mDeliveryOrder;
    /**
     * Button flags from setData, read only in refresh, so the buttons can appear only after the
     * data has loaded.
     */
    private boolean mIsShowTackPicture = false, mIsShowDamageFeedback = false;
    /**
     * Request codes passed to startFragmentForResult and matched in onFragmentResult; they must
     * stay distinct.
     */
    private final int Result_DeliveryOrderTakePictureFragment = 2;
    private final int Result_DamageFeedbackFragment = 3;

    /**
     * Binds every view, creates the presenter with the listener field, wires the two buttons and
     * then runs init, which starts loading.
     */
    @Override
    protected View onCreateView() {
        View view = View.inflate(getActivity(), R.layout.fragment_deliveryorderdetails, null);
        topbar = view.findViewById(R.id.topbar);
        nsv_root = view.findViewById(R.id.nsv_root);
        tv_kid = view.findViewById(R.id.tv_kid);
        tv_totalVolume = view.findViewById(R.id.tv_totalVolume);
        tv_totalWeight = view.findViewById(R.id.tv_totalWeight);
        ll_remark = view.findViewById(R.id.ll_remark);
        tv_remark = view.findViewById(R.id.tv_remark);
        tv_warehouseName = view.findViewById(R.id.tv_warehouseName);
        tv_takeDeliveryTime = view.findViewById(R.id.tv_takeDeliveryTime);
        tv_takeDelivery = view.findViewById(R.id.tv_takeDelivery);
        tv_receiveWarehouseName = view.findViewById(R.id.tv_receiveWarehouseName);
        tv_arriveTime = view.findViewById(R.id.tv_arriveTime);
        tv_arrive = view.findViewById(R.id.tv_arrive);
        rv_logistics = view.findViewById(R.id.rv_logistics);
        qmfl_carPhoto = view.findViewById(R.id.qmfl_carPhoto);
        qmfl_warehouseFeedbackList = view.findViewById(R.id.qmfl_warehouseFeedbackList);
        qmfl_signPhoto = view.findViewById(R.id.qmfl_signPhoto);
        rv_damageFeedbackOrder = view.findViewById(R.id.rv_damageFeedbackOrder);
        rv_damageOrder = view.findViewById(R.id.rv_damageOrder);
        rv_materiel = view.findViewById(R.id.rv_materiel);
        ll_caozuo = view.findViewById(R.id.ll_caozuo);
        tv_takePicture = view.findViewById(R.id.tv_takePicture);
        tv_submitDamageFeedback = view.findViewById(R.id.tv_submitDamageFeedback);

        // The presenter must exist before init, because init issues the detail request through it;
        // MyIBaseListener is already set here because field initializers run at construction.
        mPublicPresenter = new PublicPresenter(this, getContext(), MyIBaseListener);

        tv_takePicture.setOnClickListener(tv_takePictureClick);
        tv_submitDamageFeedback.setOnClickListener(tv_submitDamageFeedbackClick);

        // Runs last so every view is bound and the presenter exists before init hides views and
        // sends the request.
        init();
        return view;
    }

    public void init() {
        // Everything starts hidden: refresh reveals the scroll view and, depending on the flags,
        // the buttons and their bar.
        nsv_root.setVisibility(View.GONE);
        tv_takePicture.setVisibility(View.GONE);
        tv_submitDamageFeedback.setVisibility(View.GONE);
        ll_caozuo.setVisibility(View.GONE);

        initTopBar();

        // Without an ID no adapter is attached and no request is sent, so the page stays blank
        // behind the error dialog.
        if (TextUtils.isEmpty(mKid)) {
            showErrorDialog("请传入交货单ID");
        } else {
            LinearLayoutManager logisticsManager = new LinearLayoutManager(getContext());
            rv_logistics.setLayoutManager(logisticsManager);
            rv_logistics.setAdapter(mLogisticsAdapter);
            // Nested scrolling is disabled on each list so it scrolls as part of the outer
            // NestedScrollView rather than on its own.
            rv_logistics.setNestedScrollingEnabled(false);

            LinearLayoutManager materielManager = new LinearLayoutManager(getContext());
            rv_materiel.setLayoutManager(materielManager);
            rv_materiel.setAdapter(mMaterielAdapter);
            rv_materiel.setNestedScrollingEnabled(false);

            LinearLayoutManager damageFeedbackOrderManager = new LinearLayoutManager(getContext());
            rv_damageFeedbackOrder.setLayoutManager(damageFeedbackOrderManager);
            rv_damageFeedbackOrder.setAdapter(mDamageFeedbackOrderAdapter);
            rv_damageFeedbackOrder.setNestedScrollingEnabled(false);

            LinearLayoutManager damageOrderManager = new LinearLayoutManager(getContext());
            rv_damageOrder.setLayoutManager(damageOrderManager);
            rv_damageOrder.setAdapter(mDamageOrderAdapter);
            rv_damageOrder.setNestedScrollingEnabled(false);

            // The reply arrives in MyIBaseListener.sucess, which builds mDeliveryOrder and then
            // calls refresh.
            mPublicPresenter.deliveryOrder_detail(mKid);
        }
    }

    public void initTopBar() {
        topbar.setTitle("交货单详情").setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        topbar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves without setting a fragment result, unlike the success path in
                // onFragmentResult.
                popBackStack();
            }
        });
    }

    /**
     * Must be called before the fragment's view is created: onCreateView runs init, which reads
     * mKid immediately. The two flags are only read later, in refresh.
     */
    public void setData(String kid, boolean isShowTackPicture, boolean isShowDamageFeedback) {
        mKid = kid;
        mIsShowTackPicture = isShowTackPicture;
        mIsShowDamageFeedback = isShowDamageFeedback;
    }

    /**
     * Precondition: mDeliveryOrder is set. Fills all header text, reveals the page, loads each
     * list, rebuilds the photo and feedback strips and shows the buttons the flags ask for.
     */
    @Override
    public void refresh() {
        tv_kid.setText(mDeliveryOrder.kid);

        // The actual total is used only when present and above zero. For example, an actual volume
        // of 0 with an estimate of 12.5 shows the formatted 12.5, and a null actual also falls
        // back to the estimate.
        tv_totalVolume.setText(mDeliveryOrder.actualTotalVolume != null && mDeliveryOrder.actualTotalVolume.doubleValue() > 0 ?
                HelperManager.getBigDecimalHelper().getAmountFormat(mDeliveryOrder.actualTotalVolume) :
                HelperManager.getBigDecimalHelper().getAmountFormat(mDeliveryOrder.estimateTotalVolume));
        tv_totalWeight.setText(mDeliveryOrder.actualTotalWeight != null && mDeliveryOrder.actualTotalWeight.doubleValue() > 0 ?
                HelperManager.getBigDecimalHelper().getAmountFormat(mDeliveryOrder.actualTotalWeight) :
                HelperManager.getBigDecimalHelper().getAmountFormat(mDeliveryOrder.estimateTotalWeight));

        tv_remark.setText(mDeliveryOrder.remark);
        // The remark row is hidden first and shown only for a non-empty remark, so a reload
        // without a remark hides it again.
        ll_remark.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(mDeliveryOrder.remark)) {
            ll_remark.setVisibility(View.VISIBLE);
        }

        // A missing half becomes empty text but the dash stays: code "W1" with no name shows
        // "W1-", and with both missing it shows "-".
        tv_warehouseName.setText((TextUtils.isEmpty(mDeliveryOrder.warehouseCode) ? "" : mDeliveryOrder.warehouseCode) + "-" + (TextUtils.isEmpty(mDeliveryOrder.warehouseName) ? "" : mDeliveryOrder.warehouseName));
        // The actual pickup time wins over the planned one, and the label is switched to match.
        // The stored string is parsed with the pattern yyyy-MM-dd HH:mm:ss and shown again as
        // month-day hour:minute, which drops the year and the seconds.
        if (!TextUtils.isEmpty(mDeliveryOrder.actualTakeDeliveryTime)) {
            tv_takeDelivery.setText("实际");
            tv_takeDeliveryTime.setText(HelperManager.getFormatHelper().dateToString(HelperManager.getFormatHelper().stringToDate(mDeliveryOrder.actualTakeDeliveryTime, "yyyy-MM-dd HH:mm:ss"), "MM-dd HH:mm"));
        } else if (!TextUtils.isEmpty(mDeliveryOrder.takeDeliveryTime)) {
            tv_takeDelivery.setText("预计");
            tv_takeDeliveryTime.setText(HelperManager.getFormatHelper().dateToString(HelperManager.getFormatHelper().stringToDate(mDeliveryOrder.takeDeliveryTime, "yyyy-MM-dd HH:mm:ss"), "MM-dd HH:mm"));
        } else {
            // With neither time available, the label is hidden and a dash is shown in place of the
            // time.
            tv_takeDelivery.setVisibility(View.GONE);
            tv_takeDeliveryTime.setText("-");
        }

        // The fallback label is used only when both the warehouse code and the customer code are
        // empty.
        if (TextUtils.isEmpty(mDeliveryOrder.receiveWarehouseCode) && TextUtils.isEmpty(mDeliveryOrder.receiveCustomCode)) {
            tv_receiveWarehouseName.setText("其他");
        } else {
            // Each half falls back from the warehouse field to the customer field independently.
            // An empty warehouse code, customer code "C7" and warehouse name "Hub" give "C7-Hub",
            // which mixes the two sources.
            tv_receiveWarehouseName.setText((TextUtils.isEmpty(mDeliveryOrder.receiveWarehouseCode) ? mDeliveryOrder.receiveCustomCode : mDeliveryOrder.receiveWarehouseCode) + "-" + (TextUtils.isEmpty(mDeliveryOrder.receiveWarehouseName) ? mDeliveryOrder.receiveCustomName : mDeliveryOrder.receiveWarehouseName));
        }
        // Arrival uses the same actual-over-planned rule and the same date reformatting as pickup.
        if (!TextUtils.isEmpty(mDeliveryOrder.actualArriveTime)) {
            tv_arrive.setText("实际");
            tv_arriveTime.setText(HelperManager.getFormatHelper().dateToString(HelperManager.getFormatHelper().stringToDate(mDeliveryOrder.actualArriveTime, "yyyy-MM-dd HH:mm:ss"), "MM-dd HH:mm"));
        } else if (!TextUtils.isEmpty(mDeliveryOrder.arriveTime)) {
            tv_arrive.setText("预计");
            tv_arriveTime.setText(HelperManager.getFormatHelper().dateToString(HelperManager.getFormatHelper().stringToDate(mDeliveryOrder.arriveTime, "yyyy-MM-dd HH:mm:ss"), "MM-dd HH:mm"));
        } else {
            tv_arrive.setVisibility(View.GONE);
            tv_arriveTime.setText("-");
        }
        // The page is revealed only after the header fields are filled.
        nsv_root.setVisibility(View.VISIBLE);

        mLogisticsAdapter.setData(mDeliveryOrder.deliveryOrderNodes);
        mLogisticsAdapter.notifyDataSetChanged();
        // Collapse runs after the data is set because collectLogistics does nothing while the
        // adapter is empty, so each load starts with the list collapsed.
        collectLogistics();

        // The photo strips and feedback chips are built as plain child views rather than through
        // adapters.
        initCarPhoto();
        initWarehouseFeedback();
        initSignPhoto();

        mMaterielAdapter.setData(mDeliveryOrder.deliveryOrderLists);
        mMaterielAdapter.notifyDataSetChanged();

        mDamageFeedbackOrderAdapter.setData(mDeliveryOrder.damageFeedbackOrderLists);
        mDamageFeedbackOrderAdapter.notifyDataSetChanged();

        mDamageOrderAdapter.setData(mDeliveryOrder.damageOrderLists);
        mDamageOrderAdapter.notifyDataSetChanged();

        // The buttons are only ever shown here, never hidden. The shared bar appears if either
        // flag is set.
        if (mIsShowTackPicture) {
            ll_caozuo.setVisibility(View.VISIBLE);
            tv_takePicture.setVisibility(View.VISIBLE);
        }

        if (mIsShowDamageFeedback) {
            ll_caozuo.setVisibility(View.VISIBLE);
            tv_submitDamageFeedback.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adds one tappable thumbnail per car photo to qmfl_carPhoto; a null or empty list adds
     * nothing.
     */
    public void initCarPhoto() {
        if (mDeliveryOrder.carPhotoList != null && mDeliveryOrder.carPhotoList.size() != 0) {
            // Sizes are converted once, outside the loop: 70 for each side of the thumbnail and 2
            // for the corner radius, both passed through parsePx.
            int width = HelperManager.getDensityUtil().parsePx(70);
            int height = HelperManager.getDensityUtil().parsePx(70);
            int radius = HelperManager.getDensityUtil().parsePx(2);

            for (int i = 0; i < mDeliveryOrder.carPhotoList.size(); i++) {
                // Final copies are captured by the click listener, so each thumbnail opens the
                // preview at its own position.
                final int index = i;
                final ImageModel item = mDeliveryOrder.carPhotoList.get(i);

                ImageView imageView = new ImageView(getContext());
                // The view is added to its parent before its params are read. A new ImageView has
                // no LayoutParams until a parent assigns default ones, so getLayoutParams would
                // return null before this call.
                qmfl_carPhoto.addView(imageView);

                ViewGroup.LayoutParams params = imageView.getLayoutParams();
                params.width = width;
                params.height = height;
                imageView.setLayoutParams(params);

                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PicturePreviewFragment fragment = new PicturePreviewFragment();
                        // The preview gets the whole photo list plus this index, so it opens on
                        // the tapped photo within the full set.
                        fragment.setData(mDeliveryOrder.carPhotoList, index);
                        startFragment(fragment);
                    }
                });

                // Loads the image URL into the thumbnail with the loading and error placeholders
                // and the radius computed above.
                HelperManager.getGlideHelper().loadImage(getContext(), item.url, imageView, R.mipmap.icon_image_loading, R.mipmap.icon_image_error, true, radius);
            }
        }
    }

    /**
     * Adds one chip TextView per feedback entry, showing its content in white on the drawable
     * background, with padding of 10 on the sides and 5 on top and bottom (through parsePx).
     */
    public void initWarehouseFeedback() {
        if (mDeliveryOrder.warehouseFeedbackList != null && mDeliveryOrder.warehouseFeedbackList.size() != 0) {
            int padding5 = HelperManager.getDensityUtil().parsePx(5);
            int padding10 = HelperManager.getDensityUtil().parsePx(10);

            for (WarehouseFeedbackModel item : mDeliveryOrder.warehouseFeedbackList) {
                TextView textView = new TextView(getContext());
                textView.setPadding(padding10, padding5, padding10, padding5);
                textView.setTextColor(getResources().getColor(R.color.white));
                textView.setBackgroundResource(R.drawable.my_bg_rectangle_corners_006);
                textView.setText(item.content);

                qmfl_warehouseFeedbackList.addView(textView);
            }
        }
    }

    /**
     * Builds the signature-photo strip the same way as the car-photo strip, but into
     * qmfl_signPhoto and previewing signPhotoList.
     */
    public void initSignPhoto() {
        if (mDeliveryOrder.signPhotoList != null && mDeliveryOrder.signPhotoList.size() != 0) {
            int width = HelperManager.getDensityUtil().parsePx(70);
            int height = HelperManager.getDensityUtil().parsePx(70);
            int radius = HelperManager.getDensityUtil().parsePx(2);

            for (int i = 0; i < mDeliveryOrder.signPhotoList.size(); i++) {
                final ImageModel item = mDeliveryOrder.signPhotoList.get(i);
                final int index = i;

                ImageView imageView = new ImageView(getContext());
                qmfl_signPhoto.addView(imageView);

                ViewGroup.LayoutParams params = imageView.getLayoutParams();
                params.width = width;
                params.height = height;
                imageView.setLayoutParams(params);

                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PicturePreviewFragment fragment = new PicturePreviewFragment();
                        fragment.setData(mDeliveryOrder.signPhotoList, index);
                        startFragment(fragment);
                    }
                });

                HelperManager.getGlideHelper().loadImage(getContext(), item.url, imageView, R.mipmap.icon_image_loading, R.mipmap.icon_image_error, true, radius);
            }
        }
    }

    public void addImageView() {

    }

    /**
     * Logistics adapter, constructed with no data and given deliveryOrderNodes in refresh. Its
     * rows depend on isCollect and on their position in the list.
     */
    EntityRecyclerAdapter<MyLogisticsViewHolder, LogisticsModel> mLogisticsAdapter = new EntityRecyclerAdapter<MyLogisticsViewHolder, LogisticsModel>(null) {
        @NonNull
        @Override
        public MyLogisticsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_logistics, parent, false);
            return new MyLogisticsViewHolder(v);
        }

        // Null items from getItem are left unbound.
        @Override
        public void onBindViewHolder(@NonNull MyLogisticsViewHolder holder, final int position) {
            final LogisticsModel logistics = getItem(position);
            if (logistics != null) {
                holder.tv_name.setText(logistics.nodeName);
                holder.tv_date.setText(logistics.nodeTime);

                // The oval is reset on every bind so a recycled holder never keeps a start or end
                // icon from another position.
                holder.iv_logistics.setImageResource(R.drawable.my_bg_oval_003);
                // When collapsed, the arrow points down and only the first row is visible. When
                // expanded, the arrow points up, and with more than one node the icon follows
                // position: with 4 nodes, row 0 gets start, rows 1 and 2 get middle, and row 3
                // gets end. A single node keeps the oval.
                if (isCollect) {
                    holder.iv_down.setImageResource(R.mipmap.icon_down);
                } else {
                    holder.iv_down.setImageResource(R.mipmap.icon_up);
                    if (getItemCount() > 1) {
                        if (position == 0) {
                            holder.iv_logistics.setImageResource(R.mipmap.icon_logistics_start);
                        } else if (position == getItemCount() - 1) {
                            holder.iv_logistics.setImageResource(R.mipmap.icon_logistics_end);
                        } else {
                            holder.iv_logistics.setImageResource(R.mipmap.icon_logistics_middle);
                        }
                    }
                }

                // The arrow appears only on the first row, and only when there is more than one
                // node to expand.
                holder.iv_down.setVisibility(View.GONE);
                if (position == 0 && getItemCount() > 1) {
                    holder.iv_down.setVisibility(View.VISIBLE);
                }

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Only the first row toggles, and taps on other rows do nothing. The
                        // position captured at bind time stays current because every toggle
                        // rebinds all rows.
                        if (position == 0) {
                            if (isCollect) {
                                dischargeLogistics();
                            } else {
                                collectLogistics();
                            }
                        }
                    }
                });
            }
        }
    };
    /**
     * Material adapter filled from deliveryOrderLists; each of the three quantities independently
     * shows placeholder text instead of a number when it is null.
     */
    EntityRecyclerAdapter<MyMaterielViewHolder, MaterielModel> mMaterielAdapter = new EntityRecyclerAdapter<MyMaterielViewHolder, MaterielModel>(null) {
        @NonNull
        @Override
        public MyMaterielViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_materiel, parent, false);
            return new MyMaterielViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull MyMaterielViewHolder holder, int position) {
            MaterielModel materiel = getItem(position);
            if (materiel != null) {
                holder.tv_materielCode.setText(materiel.materielCode);
                holder.tv_materielDesc.setText(materiel.materielDesc);
                holder.tv_estimateNumber.setText(materiel.estimateNumber == null ? "暂无" : HelperManager.getBigDecimalHelper().stripTrailingZeros(materiel.estimateNumber));
                holder.tv_deliveryNumber.setText(materiel.deliveryNumber == null ? "暂无" : HelperManager.getBigDecimalHelper().stripTrailingZeros(materiel.deliveryNumber));
                holder.tv_receiveNumber.setText(materiel.receiveNumber == null ? "暂无" : HelperManager.getBigDecimalHelper().stripTrailingZeros(materiel.receiveNumber));
            }
        }
    };
    /**
     * Damage-feedback adapter filled from damageFeedbackOrderLists. Each row also holds its own
     * strip of picture thumbnails.
     */
    EntityRecyclerAdapter<MyDamageFeedbackOrderViewHolder, MaterielModel> mDamageFeedbackOrderAdapter = new EntityRecyclerAdapter<MyDamageFeedbackOrderViewHolder, MaterielModel>(null) {
        @NonNull
        @Override
        public MyDamageFeedbackOrderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_damagefeedbackorder, parent, false);
            return new MyDamageFeedbackOrderViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull MyDamageFeedbackOrderViewHolder holder, int position) {
            final MaterielModel materiel = getItem(position);
            if (materiel != null) {
                holder.tv_materielCode.setText(materiel.materielCode);
                holder.tv_materielDesc.setText(materiel.materielDesc);
                holder.tv_materielNumber.setText(HelperManager.getBigDecimalHelper().stripTrailingZeros(materiel.materielNumber));
                holder.tv_boxNumber.setText(HelperManager.getBigDecimalHelper().stripTrailingZeros(materiel.boxNumber));

                // Holders are recycled, so the picture strip is cleared before it is rebuilt;
                // otherwise thumbnails from an earlier row would pile up.
                holder.qmfl_pictures.removeAllViews();
                if (materiel.pictures != null && materiel.pictures.size() > 0) {
                    // These thumbnails are 50 on each side, smaller than the 70 used for the car
                    // and signature photos.
                    int width = HelperManager.getDensityUtil().parsePx(50);
                    int height = HelperManager.getDensityUtil().parsePx(50);
                    int radius = HelperManager.getDensityUtil().parsePx(2);

                    for (int i = 0; i < materiel.pictures.size(); i++) {
                        final ImageModel image = materiel.pictures.get(i);
                        final int index = i;

                        // The outer fragment's context is used because inside the anonymous
                        // adapter, this refers to the adapter.
                        ImageView iv_target = new ImageView(DeliveryOrderDetailsFragment.this.getContext());
                        holder.qmfl_pictures.addView(iv_target);

                        ViewGroup.LayoutParams params = iv_target.getLayoutParams();
                        params.width = width;
                        params.height = height;
                        iv_target.setLayoutParams(params);

                        iv_target.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PicturePreviewFragment fragment = new PicturePreviewFragment();
                                // Opens the preview on this material's own picture list at the
                                // tapped index.
                                fragment.setData(materiel.pictures, index);
                                startFragment(fragment);
                            }
                        });

                        HelperManager.getGlideHelper().loadImage(DeliveryOrderDetailsFragment.this.getContext(), image.url, iv_target, R.mipmap.icon_image_loading, R.mipmap.icon_image_error, true, radius);
                    }
                }
            }
        }
    };
    /**
     * Damage-order adapter filled from damageOrderLists. Claim quantities have trailing zeros
     * stripped, and the two amounts are formatted with a yuan sign in front.
     */
    EntityRecyclerAdapter<MyDamageOrderViewHolder, MaterielModel> mDamageOrderAdapter = new EntityRecyclerAdapter<MyDamageOrderViewHolder, MaterielModel>(null) {
        @NonNull
        @Override
        public MyDamageOrderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_damageorder, parent, false);
            return new MyDamageOrderViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull MyDamageOrderViewHolder holder, int position) {
            MaterielModel materiel = getItem(position);
            if (materiel != null) {
                holder.tv_materielCode.setText(materiel.materielCode);
                holder.tv_materielDesc.setText(materiel.materielDesc);
                holder.tv_claimNumber.setText(HelperManager.getBigDecimalHelper().stripTrailingZeros(materiel.claimNumber));
                holder.tv_claimBoxNumber.setText(HelperManager.getBigDecimalHelper().stripTrailingZeros(materiel.claimBoxNumber));
                holder.tv_claimAmount.setText("¥ " + HelperManager.getBigDecimalHelper().getAmountFormat(materiel.claimAmount));
                holder.tv_claimBoxAmount.setText("¥ " + HelperManager.getBigDecimalHelper().getAmountFormat(materiel.claimBoxAmount));
            }
        }
    };

    /**
     * Shrinks the logistics list to one row's height so only the first node shows. It does nothing
     * when the adapter has no items, in which case isCollect stays false.
     */
    public void collectLogistics() {
        if (mLogisticsAdapter.getItemCount() != 0) {
            if (mLogisticsItemHeight == -1) {
                // A throwaway holder is inflated only to measure it. The spec value 0 is
                // UNSPECIFIED with size 0, so the row reports its natural height, which is then
                // cached.
                MyLogisticsViewHolder viewHolder = mLogisticsAdapter.onCreateViewHolder(rv_logistics, 0);
                viewHolder.itemView.measure(0, 0);
                mLogisticsItemHeight = viewHolder.itemView.getMeasuredHeight();
            }

            ViewGroup.LayoutParams layoutParams = rv_logistics.getLayoutParams();
            layoutParams.height = mLogisticsItemHeight;
            rv_logistics.setLayoutParams(layoutParams);

            isCollect = true;
            // Rebinds every row so the arrow and icons reflect the collapsed state.
            mLogisticsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Restores wrap_content height so every node shows, then rebinds the rows for the expanded
     * icons. The guard checks the list's attached child views, not the adapter's item count.
     */
    public void dischargeLogistics() {
        if (rv_logistics.getChildCount() != 0) {
            ViewGroup.LayoutParams layoutParams = rv_logistics.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            rv_logistics.setLayoutParams(layoutParams);

            isCollect = false;
            mLogisticsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Holds one logistics row: node icon, name, time and the expand arrow.
     */
    public class MyLogisticsViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_logistics;
        TextView tv_name, tv_date;
        ImageView iv_down;

        public MyLogisticsViewHolder(View v) {
            super(v);

            iv_logistics = v.findViewById(R.id.iv_logistics);
            tv_name = v.findViewById(R.id.tv_name);
            tv_date = v.findViewById(R.id.tv_date);
            iv_down = v.findViewById(R.id.iv_down);
        }
    }

    /**
     * Holds one material row with its code, description and three quantities.
     */
    public class MyMaterielViewHolder extends RecyclerView.ViewHolder {
        TextView tv_materielCode, tv_materielDesc;
        TextView tv_estimateNumber, tv_deliveryNumber, tv_receiveNumber;

        public MyMaterielViewHolder(View v) {
            super(v);

            tv_materielCode = v.findViewById(R.id.tv_materielCode);
            tv_materielDesc = v.findViewById(R.id.tv_materielDesc);
            tv_estimateNumber = v.findViewById(R.id.tv_estimateNumber);
            tv_deliveryNumber = v.findViewById(R.id.tv_deliveryNumber);
            tv_receiveNumber = v.findViewById(R.id.tv_receiveNumber);
        }
    }

    /**
     * Holds one damage-feedback row, including the float layout that receives its picture
     * thumbnails.
     */
    public class MyDamageFeedbackOrderViewHolder extends RecyclerView.ViewHolder {
        TextView tv_materielCode, tv_materielDesc;
        TextView tv_materielNumber, tv_boxNumber;
        QMUIFloatLayout qmfl_pictures;

        public MyDamageFeedbackOrderViewHolder(View v) {
            super(v);

            tv_materielCode = v.findViewById(R.id.tv_materielCode);
            tv_materielDesc = v.findViewById(R.id.tv_materielDesc);
            tv_materielNumber = v.findViewById(R.id.tv_materielNumber);
            tv_boxNumber = v.findViewById(R.id.tv_boxNumber);
            qmfl_pictures = v.findViewById(R.id.qmfl_pictures);
        }
    }

    /**
     * Holds one damage-order row with claim quantities and amounts.
     */
    public class MyDamageOrderViewHolder extends RecyclerView.ViewHolder {
        TextView tv_materielCode, tv_materielDesc;
        TextView tv_claimNumber, tv_claimAmount;
        TextView tv_claimBoxNumber, tv_claimBoxAmount;

        public MyDamageOrderViewHolder(View v) {
            super(v);

            tv_materielCode = v.findViewById(R.id.tv_materielCode);
            tv_materielDesc = v.findViewById(R.id.tv_materielDesc);
            tv_claimNumber = v.findViewById(R.id.tv_claimNumber);
            tv_claimAmount = v.findViewById(R.id.tv_claimAmount);
            tv_claimBoxNumber = v.findViewById(R.id.tv_claimBoxNumber);
            tv_claimBoxAmount = v.findViewById(R.id.tv_claimBoxAmount);
        }
    }

    /**
     * Hands the whole loaded order to the picture-taking child, and the request code lets
     * onFragmentResult recognize its reply.
     */
    View.OnClickListener tv_takePictureClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            DeliveryOrderTakePictureFragment fragment = new DeliveryOrderTakePictureFragment();
            fragment.setData(mDeliveryOrder);
            startFragmentForResult(fragment, Result_DeliveryOrderTakePictureFragment);
        }
    };

    /**
     * Opens the damage-feedback child with this order's ID and a false flag, tagged with its own
     * request code.
     */
    View.OnClickListener tv_submitDamageFeedbackClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            DamageFeedbackFragment fragment = new DamageFeedbackFragment();
            fragment.setData(mKid, false);
            startFragmentForResult(fragment, Result_DamageFeedbackFragment);
        }
    };

    private String mImageFileName;
    /**
     * Only RESULT_OK acts; any other result leaves this page open and unchanged.
     */
    @Override
    protected void onFragmentResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case Result_DeliveryOrderTakePictureFragment: //交货单取图
                    // Marks this page's own result as OK with an empty intent for whoever opened
                    // it, then pops this page after 500 ms through the handler.
                    setFragmentResult(Activity.RESULT_OK, new Intent());
                    getMyHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            popBackStack();
                        }
                    }, 500);
                    break;
                case Result_DamageFeedbackFragment:
                    setFragmentResult(Activity.RESULT_OK, new Intent());
                    getMyHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            popBackStack();
                        }
                    }, 500);
                    break;
            }
        }
    }

    /**
     * Drives the loading dialog for every request: it is shown before the request and dismissed on
     * error, which leaves the page hidden without a message.
     */
    IBaseListener MyIBaseListener = new IBaseListener() {
        @Override
        public void before(String url) {
            showLoadingDialog();
        }

        @Override
        public void sucess(String url, String data) {
            // Only the detail endpoint is handled, and it is the only request this fragment sends.
            switch (url) {
                case "/deliveryOrder/detail": {
                    dismissAllDialog();
                    // When parseJson returns null, refresh is skipped and the page stays hidden.
                    JSONObject jsonObject = JsonResultUtils.parseJson(data);
                    if (jsonObject != null) {
                        // The data field of the reply becomes the order model that refresh and the
                        // take-picture handler read.
                        mDeliveryOrder = HelperManager.getEntityHelper().toEntity(jsonObject.getString("data"), DeliveryOrderModel.class);
                        refresh();
                    }
                    break;
                }
            }
        }

        @Override
        public void error(String url, Exception e) {
            dismissAllDialog();
        }
    };
}
