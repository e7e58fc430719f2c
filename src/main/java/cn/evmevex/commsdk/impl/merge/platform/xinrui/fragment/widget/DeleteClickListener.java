/*
 * Handles a row's delete button by building and showing a confirmation dialog. The dialog's
 * confirm action is a ConfirmDeleteListener holding this row and context, and its cancel action
 * only dismisses it.
 */
package cn.evmevex.commsdk.impl.merge.platform.xinrui.fragment.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import cn.evmevex.commsdk.core.utils.ResourceUtil;
import cn.evmevex.commsdk.impl.merge.platform.xinrui.dialog.ExitGameDialog;

class DeleteClickListener implements View.OnClickListener {
    final AccountLoginListView view;
    final Context context;

    DeleteClickListener(AccountLoginListView view, final Context context) {
        this.view = view;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        ExitGameDialog.ExitGameBuilder builder = new ExitGameDialog.ExitGameBuilder(context);
        builder.create().show();

        builder.setConfirmListener(new ConfirmDeleteListener(this));
        builder.setCancelListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // The tip is the localized xinrui_delete_account_tip string followed directly by the
        // account name, with no separator added here.
        builder.setTip(context.getString(ResourceUtil.getStringId(context, "xinrui_delete_account_tip")) + view.accountView.getText().toString());
    }
}
