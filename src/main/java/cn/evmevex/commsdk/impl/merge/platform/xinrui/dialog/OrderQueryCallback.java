/*
 * Passes the order query's response code and data unchanged to the ICallback that the
 * PaymentDialog was created with.
 */
package cn.evmevex.commsdk.impl.merge.platform.xinrui.dialog;

import cn.evmevex.commsdk.base.entity.ResultInfo;
import cn.evmevex.commsdk.base.internal.IRequestCallback;

class OrderQueryCallback implements IRequestCallback {
    final OrderQueryTask task;

    OrderQueryCallback(OrderQueryTask task) {
        this.task = task;
    }

    @Override
    public void onResponse(ResultInfo info) {
        this.task.dialog.callback.onResult(info.code, info.data);
    }
}
