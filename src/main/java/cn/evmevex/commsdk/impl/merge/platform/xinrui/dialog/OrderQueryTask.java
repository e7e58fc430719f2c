/*
 * Runs the order status query for a PaymentDialog, using its context, the order id the page
 * reported and the order's query parameters.
 */
package cn.evmevex.commsdk.impl.merge.platform.xinrui.dialog;

import cn.evmevex.commsdk.core.network.SdkRequest;

class OrderQueryTask implements Runnable {
    final PaymentDialog dialog;

    OrderQueryTask(PaymentDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        SdkRequest.getInstance().queryOrder(dialog.context, dialog.orderId, dialog.orderInfo.getQuery_params(), new OrderQueryCallback(this));
    }
}
