/*
 * Binds purchasable order options into list items. Each OrderBean is shown with its titles, a
 * price and either a struck-through old price or a "pay sum" line. The layout follows one of two
 * styles: the pay-sum style with a large per-unit price, or a plain style with an optional
 * coloured per-day badge. setCyclePayment switches the item width and stops the pay-sum style.
 * Clicks are forwarded with their bound position to the listener set through
 * setOnItemClickListener.
 */
package com.galtenor.kxqp.pay.ali;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtenor.kxqp.bean.OrderBean;
import com.galtenor.kxqp.common.PrefsHelper;
import com.galtenor.kxqp.main.R;
import com.galtenor.kxqp.pay.CyclePayUtil;
import com.galtenor.kxqp.swipe.SwipeConfig;
import com.galtenor.kxqp.util.DisplayUtil;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.util.ViewUtil;
import com.galtenor.kxqp.widget.recycler.CommonAdapter;
import com.galtenor.kxqp.widget.recycler.CommonViewHolder;

import java.util.List;

public class OrderRecyclerAdapter extends CommonAdapter<OrderBean> {
    /**
     * While null, taps on items are ignored.
     */
    private OnItemClickListener clickListener;
    /**
     * Read on each bind. Changing it affects only rows bound afterwards, because the setter does
     * not refresh the list.
     */
    private boolean cyclePayment = false;

    public OrderRecyclerAdapter(Context context, int mLayoutId, List<OrderBean> mDatas) {
        super(context, mLayoutId, mDatas);
    }

    @Override
    public int getItemCount() {
        return this.mDatas.size();
    }

    @Override
    public void onBindViewHolder(final CommonViewHolder holder, final int position) {
        LinearLayout mOrderRoot = (LinearLayout) holder.getView(R.id.order_root_layout);
        TextView orderTitle = (TextView) holder.getView(R.id.order_item_title);
        TextView newOrderPrice = (TextView) holder.getView(R.id.tv_new_order_price);
        TextView tv_symbol = (TextView) holder.getView(R.id.tv_symbol);
        TextView newOrderOldPrice = (TextView) holder.getView(R.id.tv_new_order_old_price);
        TextView newOrderTitle = (TextView) holder.getView(R.id.new_order_title);
        TextView newOrderTitleExtra = (TextView) holder.getView(R.id.new_order_title_extra);
        TextView pricePerDay = (TextView) holder.getView(R.id.price_per_day);
        // The per-day badge is hidden up front. Each style branch then decides whether to show it,
        // so a recycled row does not keep an old badge.
        pricePerDay.setVisibility(View.INVISIBLE);
        final Context context = holder.convertView.getContext();
        LogUtil.debug("OrderRecyclerAdapter", "onBindViewHolder: position=" + position + ", mOrderRoot=" + mOrderRoot.getHeight() + ", " + context);
        LogUtil.debug("OrderRecyclerAdapter", "onBindViewHolder: mOrderRoot=" + mOrderRoot.getHeight() + ", " + this.cyclePayment);
        OrderBean bean = (OrderBean) this.mDatas.get(position);
        if (!TextUtils.isEmpty(bean.getItemTitle())) {
            orderTitle.setText(bean.getItemTitle());
            orderTitle.setVisibility(View.VISIBLE);
        } else {
            orderTitle.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(bean.getTitle())) {
            newOrderTitle.setVisibility(View.VISIBLE);
            newOrderTitle.setText(bean.getTitle());
        } else {
            // An empty title makes its view INVISIBLE, which keeps its space, while an empty item
            // title uses GONE.
            newOrderTitle.setVisibility(View.INVISIBLE);
        }
        if (!TextUtils.isEmpty(bean.getTitleExtra())) {
            newOrderTitleExtra.setVisibility(View.VISIBLE);
            newOrderTitleExtra.setText(bean.getTitleExtra());
        } else {
            newOrderTitleExtra.setVisibility(View.INVISIBLE);
            // The text is cleared as well, so a recycled row does not carry the previous item's
            // extra title.
            newOrderTitleExtra.setText(null);
        }
        String basePrice = bean.getPrice();
        String price = basePrice;
        // For pay type "107", the cycle price replaces the base price only when has_cycle_payment
        // is non-zero and a cycle price exists. Otherwise the base price is kept.
        if (TextUtils.equals(bean.getPayType(), "107")) {
            int hasCyclePay = PrefsHelper.getInt(this.mContext, "USERINFO", "has_cycle_payment", 0);
            Log.d("OrderRecyclerAdapter", "getOrderItemNewBeans: hasCyclePay=" + hasCyclePay);
            price = bean.getCyclePrice();
            if (hasCyclePay == 0 || TextUtils.isEmpty(price)) {
                price = basePrice;
            }
        }
        // The pay-sum style applies only when SwipeConfig enables it and the adapter is not in
        // cycle-payment mode.
        if (SwipeConfig.isPaySumStyle(context) && !this.cyclePayment) {
            newOrderOldPrice.setVisibility(View.VISIBLE);
            // Strike-through is removed first because a recycled view may carry it from the other
            // branch. The old-price view then shows the pay-sum text in grey.
            newOrderOldPrice.getPaint().setFlags(newOrderOldPrice.getPaint().getFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            newOrderOldPrice.setTextColor(context.getResources().getColor(R.color.color_999999));
            newOrderOldPrice.setText(context.getString(R.string.pay_sum).concat(price));
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) newOrderOldPrice.getLayoutParams();
            params.bottomMargin = DisplayUtil.dipToPx(context, 15.0f);
            params.topMargin = DisplayUtil.dipToPx(context, 15.0f);
            newOrderPrice.setTextSize(14.0f);
            tv_symbol.setTextSize(14.0f);
            String showPrice;
            String oldPrice;
            if (TextUtils.equals(bean.getPayType(), "107")) {
                showPrice = price.concat("/月");
                oldPrice = bean.getOldPrice();
                if (!TextUtils.isEmpty(oldPrice)) {
                    // Passing only STRIKE_THRU_TEXT_FLAG replaces all other paint flags rather
                    // than adding to them.
                    newOrderOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    newOrderOldPrice.setText(context.getString(R.string.old_price).concat(oldPrice));
                }
            } else {
                // Items of other pay types show the per-day price in the main price view instead
                // of the total; a card without one (the lifetime card) shows its price.
                showPrice = TextUtils.isEmpty(bean.getPricePerDay()) ? price : bean.getPricePerDay();
            }
            SpannableString text = new SpannableString(showPrice);
            // Only the part before "/" is made bold and 22sp. For "15/月", "15" is enlarged. A
            // per-day price without "/" is shown unstyled.
            int index = showPrice.indexOf("/");
            Log.d("OrderRecyclerAdapter", "onBindViewHolder: index=" + index);
            if (index != -1) {
                text.setSpan(new StyleSpan(Typeface.BOLD), 0, index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                text.setSpan(new AbsoluteSizeSpan(DisplayUtil.spToPx(this.mContext, 22.0f)), 0, index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            newOrderPrice.setText(text);
            // The pay-sum style never shows the per-day badge.
            pricePerDay.setVisibility(View.GONE);
        } else {
            Log.d("OrderRecyclerAdapter", "onBindViewHolder: " + bean.getPricePerDay());
            if (!TextUtils.isEmpty(bean.getPricePerDay())) {
                pricePerDay.setVisibility(View.VISIBLE);
                pricePerDay.setText(bean.getPricePerDay());
                if (!TextUtils.isEmpty(bean.getPricePerDayTextColor())) {
                    // Colours arrive as hex without "#", so one is prepended before parsing.
                    pricePerDay.setTextColor(Color.parseColor("#" + bean.getPricePerDayTextColor()));
                }
                if (!TextUtils.isEmpty(bean.getPricePerDayBgColor())) {
                    Drawable background = pricePerDay.getBackground();
                    Log.d("OrderRecyclerAdapter", "initOrderInfoData: background = " + background);
                    // The background colour is applied only when the badge background is a
                    // GradientDrawable. Other backgrounds are left as they are.
                    if (background instanceof GradientDrawable) {
                        ((GradientDrawable) background).setColor(Color.parseColor("#" + bean.getPricePerDayBgColor()));
                        ViewUtil.setBackground(pricePerDay, background, "price_per_day");
                    }
                }
            } else {
                pricePerDay.setVisibility(View.INVISIBLE);
            }
            if (TextUtils.isEmpty(price)) {
                newOrderPrice.setVisibility(View.GONE);
            } else {
                newOrderPrice.setVisibility(View.VISIBLE);
                newOrderPrice.setText(price);
            }
            String oldPrice = bean.getOldPrice();
            if (TextUtils.isEmpty(oldPrice)) {
                newOrderOldPrice.setVisibility(View.GONE);
            } else {
                newOrderOldPrice.setVisibility(View.VISIBLE);
                newOrderOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                // The old price is shown struck through with a "￥" prefix.
                newOrderOldPrice.setText("￥".concat(oldPrice));
            }
        }
        // Background and enabled state are reset on each bind from the bean, so recycled rows do
        // not keep earlier values.
        mOrderRoot.setBackgroundResource(R.drawable.new_order_item_root);
        mOrderRoot.setEnabled(bean.isEnabled());
        // The listener captures the position at bind time, so the position passed on a click is
        // the index this row was bound with.
        holder.convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (OrderRecyclerAdapter.this.clickListener != null) {
                    OrderRecyclerAdapter.this.clickListener.onItemClick(holder.convertView, position);
                }
            }
        });
        int screenWidth = DisplayUtil.getScreenSize(context).x;
        ViewGroup.LayoutParams itemParams = mOrderRoot.getLayoutParams();
        // In cycle-payment mode, the width is the screen width minus 32dp, halved unless
        // cycle_payment_status is 1 and CyclePayUtil reports no limit. Example: 1080px at 3x
        // density gives 1080 - 96 = 984, halved to 492.
        if (this.cyclePayment) {
            int cyclePaymentStatus = PrefsHelper.getInt(this.mContext, "USERINFO", "cycle_payment_status", 0);
            itemParams.width = screenWidth - DisplayUtil.dipToPx(context, 32.0f);
            if (!(cyclePaymentStatus == 1 && !CyclePayUtil.isCyclePayLimited(this.mContext))) {
                itemParams.width /= 2;
            }
        } else {
            // Without cycle payment, each item is a fixed 100dp wide.
            itemParams.width = DisplayUtil.dipToPx(context, 100f);
        }
        // -2 is ViewGroup.LayoutParams.WRAP_CONTENT, so the height follows the content.
        itemParams.height = -2;
    }

    public void setOnItemClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setCyclePayment(boolean cyclePayment) {
        this.cyclePayment = cyclePayment;
    }

    /**
     * Receives the tapped row view and the position it was bound with.
     */
    interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
