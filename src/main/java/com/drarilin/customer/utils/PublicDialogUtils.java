/*
 * Builds app dialogs and shows each one before returning it. Five pickers work the same way: for
 * routes, factories, MRP areas, warehouses and customers. Each inflates dialog_selroute as a
 * full-height panel on the right and binds the caller's list through a private adapter that holds
 * the caller's listener and the dialog. Every change in the search box rebuilds a filtered list
 * from the original. A row tap passes the model and the dialog to the listener, which decides
 * whether to close it. The other dialogs are a date picker, a wheel chooser driven by parallel
 * text and value arrays, a photo source sheet, a file progress dialog and a quantity dialog with
 * plus, minus and OK buttons.
 */
package com.drarilin.customer.utils;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.codbking.widget.DatePickDialog;
import com.codbking.widget.OnSureLisener;
import com.codbking.widget.bean.DateType;
import com.drarilin.customer.R;
import com.drarilin.customer.control.WheelView;
import com.drarilin.customer.model.CustomerModel;
import com.drarilin.customer.model.FactoryModel;
import com.drarilin.customer.model.MrpModel;
import com.drarilin.customer.model.RouteModel;
import com.drarilin.customer.model.WarehouseModel;
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import my.function_library.Controls.EntityRecyclerAdapter;
import my.function_library.HelperClass.HelperManager;
import my.function_library.HelperClass.Model.CustomDialog;

/**
 * Adds app-specific dialogs on top of the shared base class. Every method here is static and
 * returns a dialog it has already shown. It returns null instead when a required argument is
 * missing or invalid.
 */
public class PublicDialogUtils extends com.drarilin.publiclib.utils.PublicDialogUtils
{



    /**
     * Receives the route tapped in the route picker, together with that picker's dialog. The
     * dialog stays open unless the implementation dismisses it.
     */
    public interface OnRouteClickListener
    {
        void onClick(RouteModel model, Dialog dialog);
    }

    /**
     * Binds RouteModel rows for showSelRouteDialog. The dialog given to the constructor is kept
     * only so that each click can hand it back, so one adapter belongs to one dialog.
     */
    private static class RouteAdapter extends EntityRecyclerAdapter<MyRouteViewHolder,RouteModel>
    {
        private OnRouteClickListener mOnRouteClickListener;
        /**
         * The dialog that owns this list. It is passed to the listener with every tapped route.
         */
        private Dialog mTarget;
        public RouteAdapter(OnRouteClickListener onRouteClickListener,Dialog dialog)
        {
            this.mOnRouteClickListener = onRouteClickListener;
            this.mTarget = dialog;
        }

        @Override
        public void onBindViewHolder(@NonNull MyRouteViewHolder holder, int position)
        {
            // getItem comes from EntityRecyclerAdapter. A null entry is skipped, and the holder is
            // left as it was.
            RouteModel route = getItem(position);
            if (route != null)
            {
                holder.tv_code.setText(route.code);
                // Shows the start and end places joined by " - ", leaving a missing side blank.
                // For example, start "A" with an empty end gives "A - ", and both empty gives " -
                // ".
                holder.tv_content.setText((TextUtils.isEmpty(route.startPlace)?"":route.startPlace)+" - "+(TextUtils.isEmpty(route.endPlace)?"":route.endPlace));
                // A fresh click listener is set on every bind, so a recycled row always reports
                // the route it currently displays.
                holder.itemView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // The dialog is not dismissed here; closing it is left to the listener.
                        mOnRouteClickListener.onClick(route,mTarget);
                    }
                });
            }
        }

        @NonNull
        @Override
        public MyRouteViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
        {
            // Every adapter in this class inflates listitem_route, which supplies both tv_code and
            // tv_content.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_route,parent,false);
            return new MyRouteViewHolder(v);
        }
    }



    /**
     * Caches the two text views of a listitem_route row, so binding does not search the view tree
     * again.
     */
    public static class MyRouteViewHolder extends RecyclerView.ViewHolder
    {
        TextView tv_code;
        TextView tv_content;
        public MyRouteViewHolder(View v)
        {
            super(v);
            tv_code = (TextView) v.findViewById(R.id.tv_code);
            tv_content = (TextView) v.findViewById(R.id.tv_content);
        }
    }



    /**
     * 显示路线选择对话框
     */
    public static Dialog showSelRouteDialog(Context context, final List<RouteModel> routeList, OnRouteClickListener onRouteClickListener)
    {
        // Any null argument returns null before a dialog is created. An empty list is accepted and
        // simply shows no rows.
        if(context == null || routeList == null || onRouteClickListener == null)
        {
            return null;
        }
        Dialog target = null;
        // The route picker keeps the title and hint defined in dialog_selroute; the other pickers
        // overwrite them after showing.
        target = HelperManager.getDialogHelper().getCustomDialog(context,"","",true,R.layout.dialog_selroute);
        ((CustomDialog) target).setGravity(Gravity.RIGHT);
        // The full-height setting is applied only after show(). Every picker in this class keeps
        // that order.
        target.show();
        ((CustomDialog) target).setHeight(1f);
        EditText et_search = (EditText) target.findViewById(R.id.et_search);
        RecyclerView rv_content = (RecyclerView) target.findViewById(R.id.rv_content);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        rv_content.setLayoutManager(linearLayoutManager);
        // The adapter receives the dialog so that row clicks can pass it on to the listener.
        RouteAdapter routeAdapter = new RouteAdapter(onRouteClickListener,target);
        // The caller's list is bound first. The search code below swaps between it and newly built
        // filtered lists and never modifies it.
        routeAdapter.setData(routeList);
        rv_content.setAdapter(routeAdapter);
        rv_content.addItemDecoration(new DividerItemDecoration(context,DividerItemDecoration.VERTICAL));
        et_search.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // In onTextChanged, s holds the whole current text. Each keystroke therefore
                // filters the full route list again rather than narrowing the previous result.
                String key = s.toString();
                // Clearing the box restores the caller's original list.
                if(TextUtils.isEmpty(key))
                {
                    routeAdapter.setData(routeList);
                    routeAdapter.notifyDataSetChanged();
                }
                else
                {
                    List<RouteModel> filterRouteList = new ArrayList<>();
                    for (RouteModel item: routeList)
                    {
                        // Uses a case-sensitive substring match on code, start place or end place,
                        // and checks the places for emptiness first. For example, key "Sh" keeps a
                        // route starting at "Shanghai" but not one starting at "shenzhen".
                        if(item.code.contains(key)||(!TextUtils.isEmpty(item.startPlace)&&item.startPlace.contains(key))||(!TextUtils.isEmpty(item.endPlace)&&item.endPlace.contains(key)))
                        {
                            filterRouteList.add(item);
                        }
                    }
                    // The filtered list replaces the adapter data, and notifyDataSetChanged
                    // rebinds all rows. Each click handler then refers to whichever route is now
                    // at that position.
                    routeAdapter.setData(filterRouteList);
                    routeAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });
        // The caller keeps the shown dialog and usually dismisses it from the listener.
        return target;
    }

    /**
     * Same view lookup as MyRouteViewHolder, used by FactoryAdapter.
     */
    public static class MyFactoryViewHolder extends RecyclerView.ViewHolder
    {
        TextView tv_code;
        TextView tv_content;
        public MyFactoryViewHolder(View v)
        {
            super(v);
            tv_code = (TextView) v.findViewById(R.id.tv_code);
            tv_content = (TextView) v.findViewById(R.id.tv_content);
        }
    }


    /**
     * Binds FactoryModel rows. It works like RouteAdapter but puts each factory on one combined
     * line.
     */
    private static class FactoryAdapter extends EntityRecyclerAdapter<MyFactoryViewHolder,FactoryModel>
    {
        private OnFactoryClickListener mOnFactoryClickListener;
        private Dialog mTarget;
        public FactoryAdapter(OnFactoryClickListener onFactoryClickListener,Dialog dialog)
        {
            this.mOnFactoryClickListener = onFactoryClickListener;
            this.mTarget = dialog;
        }

        @Override
        public void onBindViewHolder(@NonNull MyFactoryViewHolder holder, int position)
        {
            FactoryModel factory = getItem(position);
            if (factory != null)
            {
                // tv_code is hidden and all the text goes into tv_content.
                holder.tv_code.setVisibility(View.GONE);
                // Joins code and description with "-". For example, code "1000" with description
                // "Plant" shows "1000-Plant", and an empty description shows just "1000".
                holder.tv_content.setText(factory.factoryCode+((TextUtils.isEmpty(factory.factoryDesc))?"":"-"+factory.factoryDesc));
                holder.itemView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Passes the tapped factory and its dialog; dismissing is left to the
                        // listener.
                        mOnFactoryClickListener.onClick(factory,mTarget);
                    }
                });
            }
        }

        @NonNull
        @Override
        public MyFactoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
        {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_route,parent,false);
            return new MyFactoryViewHolder(v);
        }
    }

    /**
     * Receives the chosen factory and the still-open picker dialog.
     */
    public interface OnFactoryClickListener
    {
        /**
         *
         * @param model 工厂实体类
         * @param dialog 对话框
         */
        void onClick(FactoryModel model, Dialog dialog);
    }


    /**
     * Follows the same flow as showSelRouteDialog over FactoryModel, adding a factory title and
     * hint on the shared layout. A null context, list or listener returns null without showing
     * anything.
     */
    public static Dialog showFactoryDialog(Context context, final List<FactoryModel> factoryList, OnFactoryClickListener onFactoryClickListener)
    {
        if(context == null || factoryList == null || onFactoryClickListener == null)
        {
            return null;
        }
        Dialog target = null;
        target = HelperManager.getDialogHelper().getCustomDialog(context,"","",true,R.layout.dialog_selroute);
        ((CustomDialog) target).setGravity(Gravity.RIGHT);
        target.show();
        ((CustomDialog) target).setHeight(1f);
        TextView tv_title = (TextView) target.findViewById(R.id.tv_title);
        EditText et_search = (EditText) target.findViewById(R.id.et_search);
        RecyclerView rv_content = (RecyclerView) target.findViewById(R.id.rv_content);
        // The title and hint replace the layout defaults that the route picker keeps.
        tv_title.setText("选择工厂");
        et_search.setHint("查找工厂");
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        rv_content.setLayoutManager(linearLayoutManager);
        FactoryAdapter factoryAdapter = new FactoryAdapter(onFactoryClickListener,target);
        factoryAdapter.setData(factoryList);
        rv_content.setAdapter(factoryAdapter);
        rv_content.addItemDecoration(new DividerItemDecoration(context,DividerItemDecoration.VERTICAL));
        et_search.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Each change filters from the full factoryList, and an empty box restores it.
                String key = s.toString();
                if(TextUtils.isEmpty(key))
                {
                    factoryAdapter.setData(factoryList);
                    factoryAdapter.notifyDataSetChanged();
                }
                else
                {
                    List<FactoryModel> filterFactoryList = new ArrayList<>();
                    for (FactoryModel item: factoryList)
                    {
                        // Keeps a factory when the key is a case-sensitive substring of its code
                        // or, when present, of its description.
                        if(item.factoryCode.contains(key)||(!TextUtils.isEmpty(item.factoryDesc)&&item.factoryDesc.contains(key)))
                        {
                            filterFactoryList.add(item);
                        }
                    }
                    factoryAdapter.setData(filterFactoryList);
                    factoryAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });
        return target;
    }


    /**
     * View holder for MRP rows, with the same two views as the other pickers.
     */
    public static class MyMrpViewHolder extends RecyclerView.ViewHolder
    {
        TextView tv_code;
        TextView tv_content;
        public MyMrpViewHolder(View v)
        {
            super(v);
            tv_code = (TextView) v.findViewById(R.id.tv_code);
            tv_content = (TextView) v.findViewById(R.id.tv_content);
        }
    }


    /**
     * Binds MrpModel rows, one combined line per area.
     */
    private static class MrpAdapter extends EntityRecyclerAdapter<MyMrpViewHolder,MrpModel>
    {
        private OnMrpClickListener mOnMrpClickListener;
        private Dialog mTarget;
        public MrpAdapter(OnMrpClickListener onMrpClickListener,Dialog dialog)
        {
            this.mOnMrpClickListener = onMrpClickListener;
            this.mTarget = dialog;
        }

        @Override
        public void onBindViewHolder(@NonNull MyMrpViewHolder holder, int position)
        {
            MrpModel mrp = getItem(position);
            if (mrp != null)
            {
                holder.tv_code.setVisibility(View.GONE);
                // Joins mrpRange and mrpString with "-", or shows mrpRange alone when mrpString is
                // empty.
                holder.tv_content.setText(mrp.mrpRange+((TextUtils.isEmpty(mrp.mrpString))?"":"-"+mrp.mrpString));
                holder.itemView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        mOnMrpClickListener.onClick(mrp,mTarget);
                    }
                });
            }
        }

        @NonNull
        @Override
        public MyMrpViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
        {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_route,parent,false);
            return new MyMrpViewHolder(v);
        }
    }


    /**
     * Receives the chosen MRP entry and the open dialog.
     */
    public interface OnMrpClickListener
    {
        /**
         *
         * @param model MRP实体类
         * @param dialog 对话框
         */
        void onClick(MrpModel model, Dialog dialog);
    }


    /**
     * Follows the same flow as the factory picker over MrpModel, with its own title and hint. Null
     * arguments return null.
     */
    public static Dialog showMrpDialog(Context context, final List<MrpModel> mrpList, OnMrpClickListener onMrpClickListener)
    {
        if(context == null || mrpList == null || onMrpClickListener == null)
        {
            return null;
        }
        Dialog target = null;
        target = HelperManager.getDialogHelper().getCustomDialog(context,"","",true,R.layout.dialog_selroute);
        ((CustomDialog) target).setGravity(Gravity.RIGHT);
        target.show();
        ((CustomDialog) target).setHeight(1f);
        TextView tv_title = (TextView) target.findViewById(R.id.tv_title);
        EditText et_search = (EditText) target.findViewById(R.id.et_search);
        RecyclerView rv_content = (RecyclerView) target.findViewById(R.id.rv_content);
        tv_title.setText("选择MRP区域");
        et_search.setHint("查找MRP区域");
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        rv_content.setLayoutManager(linearLayoutManager);
        MrpAdapter mrpAdapter = new MrpAdapter(onMrpClickListener,target);
        mrpAdapter.setData(mrpList);
        rv_content.setAdapter(mrpAdapter);
        rv_content.addItemDecoration(new DividerItemDecoration(context,DividerItemDecoration.VERTICAL));
        et_search.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Re-filters from the full mrpList on every change; empty text restores it.
                String key = s.toString();
                if(TextUtils.isEmpty(key))
                {
                    mrpAdapter.setData(mrpList);
                    mrpAdapter.notifyDataSetChanged();
                }
                else
                {
                    List<MrpModel> filterMrpList = new ArrayList<>();
                    for (MrpModel item: mrpList)
                    {
                        // Uses a case-sensitive substring match on mrpRange or, when it is not
                        // empty, on mrpString.
                        if(item.mrpRange.contains(key)||(!TextUtils.isEmpty(item.mrpString)&&item.mrpString.contains(key)))
                        {
                            filterMrpList.add(item);
                        }
                    }
                    mrpAdapter.setData(filterMrpList);
                    mrpAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });
        return target;
    }



    /**
     * View holder for warehouse rows, with the same two views.
     */
    public static class MyWarehouseViewHolder extends RecyclerView.ViewHolder
    {
        TextView tv_code;
        TextView tv_content;
        public MyWarehouseViewHolder(View v)
        {
            super(v);
            tv_code = (TextView) v.findViewById(R.id.tv_code);
            tv_content = (TextView) v.findViewById(R.id.tv_content);
        }
    }


    /**
     * Binds WarehouseModel rows, one combined line per storage location.
     */
    private static class WarehouseAdapter extends EntityRecyclerAdapter<MyWarehouseViewHolder,WarehouseModel>
    {
        private OnWarehouseClickListener mOnWarehouseClickListener;
        private Dialog mTarget;
        public WarehouseAdapter(OnWarehouseClickListener onWarehouseClickListener,Dialog dialog)
        {
            this.mOnWarehouseClickListener = onWarehouseClickListener;
            this.mTarget = dialog;
        }

        @Override
        public void onBindViewHolder(@NonNull MyWarehouseViewHolder holder, int position)
        {
            WarehouseModel warehouse = getItem(position);
            if (warehouse != null)
            {
                holder.tv_code.setVisibility(View.GONE);
                // Joins code and describe with "-"; an empty describe leaves just the code.
                holder.tv_content.setText(warehouse.code+((TextUtils.isEmpty(warehouse.describe))?"":"-"+warehouse.describe));
                holder.itemView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        mOnWarehouseClickListener.onClick(warehouse,mTarget);
                    }
                });
            }
        }

        @NonNull
        @Override
        public MyWarehouseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
        {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_route,parent,false);
            return new MyWarehouseViewHolder(v);
        }
    }


    /**
     * Receives the chosen warehouse and the open dialog.
     */
    public interface OnWarehouseClickListener
    {
        /**
         *
         * @param model 仓库实体类
         * @param dialog 对话框
         */
        void onClick(WarehouseModel model, Dialog dialog);
    }


    /**
     * Follows the same flow as the factory picker over WarehouseModel. Null arguments return null.
     */
    public static Dialog showWarehouseDialog(Context context, final List<WarehouseModel> warehouseList, OnWarehouseClickListener onWarehouseClickListener)
    {
        if(context == null || warehouseList == null || onWarehouseClickListener == null)
        {
            return null;
        }
        Dialog target = null;
        target = HelperManager.getDialogHelper().getCustomDialog(context,"","",true,R.layout.dialog_selroute);
        ((CustomDialog) target).setGravity(Gravity.RIGHT);
        target.show();
        ((CustomDialog) target).setHeight(1f);
        TextView tv_title = (TextView) target.findViewById(R.id.tv_title);
        EditText et_search = (EditText) target.findViewById(R.id.et_search);
        RecyclerView rv_content = (RecyclerView) target.findViewById(R.id.rv_content);
        tv_title.setText("选择库存地点");
        et_search.setHint("查找库存地点");
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        rv_content.setLayoutManager(linearLayoutManager);
        WarehouseAdapter warehouseAdapter = new WarehouseAdapter(onWarehouseClickListener,target);
        warehouseAdapter.setData(warehouseList);
        rv_content.setAdapter(warehouseAdapter);
        rv_content.addItemDecoration(new DividerItemDecoration(context,DividerItemDecoration.VERTICAL));
        et_search.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                String key = s.toString();
                if(TextUtils.isEmpty(key))
                {
                    warehouseAdapter.setData(warehouseList);
                    warehouseAdapter.notifyDataSetChanged();
                }
                else
                {
                    List<WarehouseModel> filterwarehouseList = new ArrayList<>();
                    for (WarehouseModel item: warehouseList)
                    {
                        // Keeps a warehouse when the key occurs in its code or, when present, in
                        // its describe text. The match is case-sensitive.
                        if(item.code.contains(key)||(!TextUtils.isEmpty(item.describe)&&item.describe.contains(key)))
                        {
                            filterwarehouseList.add(item);
                        }
                    }
                    warehouseAdapter.setData(filterwarehouseList);
                    warehouseAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });
        return target;
    }




    /**
     * View holder for customer rows, with the same two views.
     */
    public static class MyCustomerViewHolder extends RecyclerView.ViewHolder
    {
        TextView tv_code;
        TextView tv_content;
        public MyCustomerViewHolder(View v)
        {
            super(v);
            tv_code = (TextView) v.findViewById(R.id.tv_code);
            tv_content = (TextView) v.findViewById(R.id.tv_content);
        }
    }


    /**
     * Binds CustomerModel rows.
     */
    private static class CustomerAdapter extends EntityRecyclerAdapter<MyCustomerViewHolder,CustomerModel>
    {
        private OnCustomerClickListener mOnCustomerClickListener;
        private Dialog mTarget;
        public CustomerAdapter(OnCustomerClickListener onCustomerClickListener,Dialog dialog)
        {
            this.mOnCustomerClickListener = onCustomerClickListener;
            this.mTarget = dialog;
        }

        @Override
        public void onBindViewHolder(@NonNull MyCustomerViewHolder holder, int position)
        {
            CustomerModel customer = getItem(position);
            if (customer != null)
            {
                holder.tv_code.setVisibility(View.GONE);
                // Only the customer name is displayed, although the search below also matches the
                // customer code.
                holder.tv_content.setText(customer.customerName);
                holder.itemView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        mOnCustomerClickListener.onClick(customer,mTarget);
                    }
                });
            }
        }

        @NonNull
        @Override
        public MyCustomerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
        {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_route,parent,false);
            return new MyCustomerViewHolder(v);
        }
    }


    /**
     * Receives the chosen customer and the open dialog.
     */
    public interface OnCustomerClickListener
    {
        /**
         *
         * @param model 客户实体类
         * @param dialog 对话框
         */
        void onClick(CustomerModel model, Dialog dialog);
    }


    /**
     * Follows the same flow as the other pickers over CustomerModel. Null arguments return null.
     */
    public static Dialog showCustomerDialog(Context context, final List<CustomerModel> customerList, OnCustomerClickListener onCustomerClickListener)
    {
        if(context == null || customerList == null || onCustomerClickListener == null)
        {
            return null;
        }
        Dialog target = null;
        target = HelperManager.getDialogHelper().getCustomDialog(context,"","",true,R.layout.dialog_selroute);
        ((CustomDialog) target).setGravity(Gravity.RIGHT);
        target.show();
        ((CustomDialog) target).setHeight(1f);
        TextView tv_title = (TextView) target.findViewById(R.id.tv_title);
        EditText et_search = (EditText) target.findViewById(R.id.et_search);
        RecyclerView rv_content = (RecyclerView) target.findViewById(R.id.rv_content);
        tv_title.setText("选择客户信息");
        et_search.setHint("查找客户信息");
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        rv_content.setLayoutManager(linearLayoutManager);
        CustomerAdapter customerAdapter = new CustomerAdapter(onCustomerClickListener,target);
        customerAdapter.setData(customerList);
        rv_content.setAdapter(customerAdapter);
        rv_content.addItemDecoration(new DividerItemDecoration(context,DividerItemDecoration.VERTICAL));
        et_search.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                String key = s.toString();
                if(TextUtils.isEmpty(key))
                {
                    customerAdapter.setData(customerList);
                    customerAdapter.notifyDataSetChanged();
                }
                else
                {
                    List<CustomerModel> filterCustomerList = new ArrayList<>();
                    for (CustomerModel item: customerList)
                    {
                        // Also matches customerCode, so typing a code can keep a row whose visible
                        // name does not contain the key.
                        if(item.customerCode.contains(key)||(!TextUtils.isEmpty(item.customerName)&&item.customerName.contains(key)))
                        {
                            filterCustomerList.add(item);
                        }
                    }
                    customerAdapter.setData(filterCustomerList);
                    customerAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });
        return target;
    }


    /**
     * 日期选择对话框
     */
    public static DatePickDialog showDatePickDialog(Context context, String title, DateType type, Date date, OnSureLisener onSureLisener)
    {
        // Only a null context returns null. Title, date, type and listener may each be null.
        if(context == null)
        {
            return null;
        }
        DatePickDialog target = new DatePickDialog(context);
        target.setYearLimt(5);
        // An empty or null title falls back to the default title.
        target.setTitle(TextUtils.isEmpty(title)?"选择时间":title);
        // A null date starts the picker at the current time.
        target.setStartDate(date == null?new Date():date);
        target.setType(type);
        // Only TYPE_YMD gets a date-only format. Every other type, including a null one, shows
        // date and time down to minutes.
        if(DateType.TYPE_YMD == type)
        {
            target.setMessageFormat("yyyy-MM-dd");
        }
        else
        {
            target.setMessageFormat("yyyy-MM-dd HH:mm");
        }
        // No change listener is set, so only the sure listener receives the picked date.
        target.setOnChangeLisener(null);
        target.setOnSureLisener(onSureLisener);
        target.show();
        return target;
    }



    public interface OnEnableDriverListener
    {
        /**
         * 点击事件
         * @param driverPhone 手机号码
         * @param password 密码
         */
        void onClick(String driverPhone, String password);
    }
    



    /**
     * Receives the wheel, the displayed text, the value at the same index in the value array, and
     * the selected index.
     */
    public interface OnWheelClickListener
    {
        void onClick(WheelView wheelView, String text, String value, int position);
    }

    /**
     * 轮播对话框
     *
     * @param text            显示内容
     * @param value           选中后返回的值
     * @param selectPosition  默认选中的索引
     */
    public static Dialog showWheelDialog(Context context, final String[] text, final String[] value, int selectPosition, final OnWheelClickListener onWheelClickListener)
    {
        // text and value are parallel arrays. They must be non-null, non-empty and of equal
        // length, or null is returned. onWheelClickListener may be null.
        if(context == null || text == null || value == null || text.length == 0 || text.length != value.length)
        {
            return null;
        }
        Dialog target = null;
        // Uses the dialog_showcarnumber layout anchored at the bottom. Its full width is applied
        // after show(), as the pickers do with height.
        target = HelperManager.getDialogHelper().getCustomDialog(context,"","",true,R.layout.dialog_showcarnumber);
        ((CustomDialog) target).setGravity(Gravity.BOTTOM);
        target.show();
        ((CustomDialog) target).setWidth(1f);
        final WheelView wv_content = (WheelView) target.findViewById(R.id.wv_content);
        wv_content.setOffset(2);
        // The wheel displays only the text entries; values are looked up by index when OK is
        // tapped.
        wv_content.setItems(Arrays.asList(text));
        // A selectPosition of -1 maps to the first entry; any other position is passed to the
        // wheel unchanged.
        wv_content.setSeletion(selectPosition==-1?0:selectPosition);
        // A final copy so the OK handler can dismiss it.
        final Dialog dialog = target;
        target.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(onWheelClickListener != null)
                {
                    // The selected index picks both strings. With text {"A","B"}, value {"1","2"}
                    // and the second entry selected, the listener gets "B", "2" and 1.
                    onWheelClickListener.onClick(wv_content,wv_content.getSeletedItem(),value[wv_content.getSeletedIndex()],wv_content.getSeletedIndex());
                    // The dialog closes after the callback; without a listener it closes all the
                    // same.
                    dialog.dismiss();
                }
                else
                {
                    dialog.dismiss();
                }
            }
        });
        return target;
    }

    /**
     * 拍照选择对话框
     */
    public static Dialog showPictureDialog(Context context, QMUIBottomSheet.BottomListSheetBuilder.OnSheetItemClickListener listener)
    {
        // A null context or listener returns null.
        if(context == null || listener == null)
        {
            return null;
        }
        Dialog target = null;
        List<HashMap<String,String>> list = new ArrayList<>();
        HashMap<String,String> item1 = new HashMap<>();
        // The sheet offers two items, camera first and album second. Each has a "text" key for
        // display and a "tag" key the listener can use to tell them apart.
        item1.put("text","拍照");
        item1.put("tag","takePicture");
        list.add(item1);
        HashMap<String,String> item2 = new HashMap<>();
        item2.put("text","从相册选择照片");
        item2.put("tag","selectPhotoAlbum");
        list.add(item2);
        // The helper builds the bottom list from these maps and routes item clicks to the given
        // listener.
        target = HelperManager.getDialogHelper().getBottomListDialog(context,list,listener);
        target.show();
        return target;
    }

    /**
     * 显示文件进度对话框
     */
    public static Dialog showFileProgressDialog(Context context)
    {
        // Only a null context returns null.
        if(context == null)
        {
            return null;
        }
        Dialog target = null;
        // Passes false where the pickers pass true. No button is wired here, so the caller must
        // keep the returned dialog to update or close it.
        target = HelperManager.getDialogHelper().getCustomDialog(context,"","",false,R.layout.dialog_fileprogress);
        target.show();

        return target;
    }


    /**
     * Receives the confirmed quantity as a string, and only when it is positive.
     */
    public interface OnMaterielNumber1ClickListener
    {
        void onSuccess(String number);
    }


    /**
     * A quantity entry with minus, plus and OK buttons. A null context returns null, and the
     * listener is called only from OK.
     */
    public static Dialog showMaterielNumber1Dialog(Context context, final OnMaterielNumber1ClickListener onMaterielNumber1ClickListener)
    {
        if(context == null)
        {
            return null;
        }
        Dialog target = null;
        target = HelperManager.getDialogHelper().getCustomDialog(context,"","",true,R.layout.dialog_materielnumber);
        target.show();
        final EditText et_number = (EditText) target.findViewById(R.id.et_number);
        final TextView tv_sub = (TextView) target.findViewById(R.id.tv_sub);
        TextView tv_add = (TextView) target.findViewById(R.id.tv_add);
        // Moves the cursor to the end of whatever text the layout starts with.
        et_number.setSelection(et_number.getText().toString().length());
        et_number.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                    // A lone "." is skipped because new BigDecimal(".") would throw. Otherwise the
                    // text is parsed, with empty text read as 0.
                    if(!".".equals(s.toString()))
                    {
                        BigDecimal number = new BigDecimal(TextUtils.isEmpty(et_number.getText().toString()) ? "0" : et_number.getText().toString());
                        // Minus is enabled only while the value exceeds 1. For example, 2 enables
                        // it, while 1 or 0.5 disables it.
                        if(number.doubleValue()<=1)
                        {
                            tv_sub.setEnabled(false);
                        }
                        else
                        {
                            tv_sub.setEnabled(true);
                        }
                        // When the value has more than two decimal places, such as "1.234", the
                        // helper's amount format is written back and the cursor moved to the end.
                        // That setText fires this watcher again on the new text.
                        if(HelperManager.getBigDecimalHelper().getDecimalLength(number+"")>2)
                        {
                            et_number.setText(HelperManager.getBigDecimalHelper().getAmountFormat(number));
                            et_number.setSelection(et_number.getText().toString().length());
                        }
                    }
            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });
        tv_add.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                BigDecimal number = new BigDecimal(TextUtils.isEmpty(et_number.getText().toString()) || ".".equals(et_number.getText().toString()) ? "0" : et_number.getText().toString());
                // Plus always adds exactly 1 to the current value. On an empty field or a lone "."
                // this gives 1.
                et_number.setText(HelperManager.getBigDecimalHelper().stripTrailingZeros(HelperManager.getBigDecimalHelper().add(number,new BigDecimal("1"))));
                // Puts the cursor at the end after the programmatic change.
                et_number.setSelection(et_number.getText().toString().length());
            }
        });
        tv_sub.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Subtracts exactly 1, reading empty text or "." as 0; for example, 3.5 becomes
                // 2.5. The watcher then decides whether minus stays enabled.
                BigDecimal number = new BigDecimal(TextUtils.isEmpty(et_number.getText().toString()) || ".".equals(et_number.getText().toString()) ? "0" : et_number.getText().toString());
                et_number.setText(HelperManager.getBigDecimalHelper().stripTrailingZeros(HelperManager.getBigDecimalHelper().sub(number,new BigDecimal("1"))));
                et_number.setSelection(et_number.getText().toString().length());
            }
        });
        // A final copy so the OK handler can dismiss it.
        final Dialog dialog = target;
        target.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                BigDecimal number = new BigDecimal(TextUtils.isEmpty(et_number.getText().toString()) || ".".equals(et_number.getText().toString()) ? "0" : et_number.getText().toString());
                // Zero, negative, empty or lone "." input shows a toast and keeps the dialog open. Only a
                // positive amount reaches the callback and closes it.
                if(number.doubleValue()<=0)
                {
                    HelperManager.getToastHelper().showToastShort(context,"请输入数量",null);
                }
                else
                {
                    // Passes the helper's stripTrailingZeros string of the amount, then closes the
                    // dialog.
                    onMaterielNumber1ClickListener.onSuccess(HelperManager.getBigDecimalHelper().stripTrailingZeros(number));
                    dialog.dismiss();
                }
            }
        });
        return target;
    }




}
