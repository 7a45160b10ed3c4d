/*
 * Shows the ticket dialog once the ticket request succeeds, and finishes the activity if the
 * request fails. The response text is kept so the dialog's right button can pick the order it
 * applies to. The right button selects a matching order and then refreshes the pay info. The left
 * button closes the activity. clickMatchedOrder reads data.ticket.orderIdList from that response
 * and clicks the list row of the checked order if its id is listed. Otherwise it clicks the first
 * order in the adapter data whose id is listed.
 */
package com.galtenor.kxqp.pay.ali;

import android.util.Log;
import android.view.View;

import com.galtenor.kxqp.bean.OrderBean;
import com.galtenor.kxqp.ui.dialog.DialogManager;
import com.galtenor.kxqp.util.DialogUtil.DialogClickListener;
import com.galtenor.kxqp.util.HttpClient.HttpCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class NewPayVipActivity$22 implements HttpCallback {
    final NewPayVipActivity this$0;
    final DialogManager val$dialogManager;

    NewPayVipActivity$22(NewPayVipActivity this$0, DialogManager dialogManager) {
        this.this$0 = this$0;
        this.val$dialogManager = dialogManager;
    }

    @Override
    public void onSuccess(final String data) {
        // Loading is turned off before the dialog opens, so the dialog is not shown over the
        // loading state.
        NewPayVipActivity.setLoading(this.this$0, false);
        // The returned dialog is stored in the activity's ticketDialog field.
        this.this$0.ticketDialog = this.val$dialogManager.showTicketDialog(this.this$0.context, data, new DialogClickListener() {
            @Override
            public void onRightClick() {
                Log.d("NewPayVipActivity", "onRightClick: checkedTicketBean=" + NewPayVipActivity$22.this.this$0.checkedTicketBean);
                // The matching row is clicked first, so updatePayInfo runs after whatever
                // selection that click makes.
                NewPayVipActivity$22.this.clickMatchedOrder(data);
                NewPayVipActivity$22.this.this$0.updatePayInfo();
            }

            @Override
            public void onLeftClick() {
                NewPayVipActivity$22.this.this$0.finish();
            }
        });
    }

    @Override
    public void onFailed(String info) {
        Log.d("NewPayVipActivity", "onFailed: info=" + info);
        NewPayVipActivity.setLoading(this.this$0, false);
        // A failed request ends the activity, the same as the dialog's left button.
        this.this$0.finish();
    }

    /**
     * Clicks the order item that the ticket in the response applies to,
     * preferring the currently checked one.
     */
    final void clickMatchedOrder(String response) {
        try {
            JSONObject dataJson = new JSONObject(response).optJSONObject("data");
            // A response without a "data" object clicks nothing.
            if (dataJson != null) {
                JSONArray orderIdList = dataJson.optJSONObject("ticket").optJSONArray("orderIdList");
                List orderIdArr = new ArrayList();
                for (int i = 0; i < orderIdList.length(); i++) {
                    orderIdArr.add(orderIdList.optString(i));
                }
                if (this.this$0.orderAdapter != null) {
                    int checkedPosition = this.this$0.getCheckedPosition();
                    List selectOrderList = this.this$0.orderAdapter.getDatas();
                    OrderBean mCheckedOrderBean = (OrderBean) selectOrderList.get(checkedPosition);
                    int i2;
                    // The checked order is used only if its id is in the ticket's list. Otherwise
                    // the loop takes the first listed order. Example: ids [a,b,c], ticket list
                    // ["a","c"], checked index 1 (b) gives row 0.
                    if (mCheckedOrderBean == null || !orderIdArr.contains(mCheckedOrderBean.getOrderId())) {
                        for (i2 = 0; i2 < selectOrderList.size(); i2++) {
                            if (orderIdArr.contains(((OrderBean) selectOrderList.get(i2)).getOrderId())) {
                                // The data index is used directly as the child index of
                                // orderListView. A null child means no click, but the search still
                                // stops at that first match.
                                View targetItem = this.this$0.orderListView.getChildAt(i2);
                                if (targetItem != null) {
                                    targetItem.performClick();
                                }
                                return;
                            }
                        }
                        return;
                    }
                    View targetItem = this.this$0.orderListView.getChildAt(checkedPosition);
                    if (targetItem != null) {
                        targetItem.performClick();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
