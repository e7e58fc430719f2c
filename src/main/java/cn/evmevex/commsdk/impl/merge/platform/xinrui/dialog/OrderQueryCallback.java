package cn.evmevex.commsdk.impl.merge.platform.xinrui.dialog;

import cn.evmevex.commsdk.base.entity.ResultInfo;
import cn.evmevex.commsdk.base.internal.IRequestCallback;

class OrderQueryCallback implements IRequestCallback {
    final OrderQueryTask task;

    OrderQueryCallback(OrderQueryTask this$2) {
        this.task = this$2;
    }

    @Override
    public void onResponse(ResultInfo info) {
        this.task.dialog.callback.onResult(info.code, info.data);
    }
}
