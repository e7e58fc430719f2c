package cn.evmevex.commsdk.impl.merge.platform.xinrui.dialog;

import cn.evmevex.commsdk.core.network.SdkRequest;

class OrderQueryTask implements Runnable {
    final PaymentDialog dialog;

    OrderQueryTask(PaymentDialog this$1) {
        this.dialog = this$1;
    }

    @Override
    public void run() {
        SdkRequest.getInstance().queryOrder(dialog.context, dialog.orderId, dialog.orderInfo.getQuery_params(), new OrderQueryCallback(this));
    }
}
