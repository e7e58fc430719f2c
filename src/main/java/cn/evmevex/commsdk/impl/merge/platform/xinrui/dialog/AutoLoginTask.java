/*
 * Runs once on the timer thread. It gives that thread a Looper, dismisses the dialog, starts
 * accountLogin with the saved session, then blocks in Looper.loop until AutoLoginResultCallback
 * quits the looper.
 */
package cn.evmevex.commsdk.impl.merge.platform.xinrui.dialog;

import android.app.Activity;
import android.os.Looper;

import java.util.TimerTask;

class AutoLoginTask extends TimerTask {
    final AutoLoginDialog.AutoLoginBuilder builder;
    Looper looper;

    AutoLoginTask(AutoLoginDialog.AutoLoginBuilder builder) {
        this.builder = builder;
    }

    public void run() {
        // 计时器线程中准备消息循环
        Looper.prepare();
        // The looper is stored before the login call so the result callback can quit this thread's
        // loop.
        looper = Looper.myLooper();
        builder.dismissDialog();
        builder.viewModel.accountLogin((Activity) builder.context, builder.session.uname, builder.session.password, builder.session.login_token, new AutoLoginResultCallback(this));
        Looper.loop();
    }
}
