/*
 * Receives the auto-login result, ends the message loop that AutoLoginTask started, and tells the
 * builder's LoginCallback. State 1 means success and any other state means failure, so setCallback
 * must be called before the timer fires.
 */
package cn.evmevex.commsdk.impl.merge.platform.xinrui.dialog;

import cn.evmevex.commsdk.base.internal.ICallback;

class AutoLoginResultCallback implements ICallback {
    final AutoLoginTask task;

    AutoLoginResultCallback(AutoLoginTask task) {
        this.task = task;
    }

    public void onResult(int state, String desc) {
        // The answer ends the timer thread's message loop, so the thread can end.
        task.looper.quit();
        if (state == 1) {
            task.builder.callback.onSuccess();
        } else {
            task.builder.callback.onFailure();
        }

    }
}
