/*
 * Runs when the delete confirmation is accepted: it removes the session named by the row's
 * displayed account text, empties the row of its child views and closes the dialog.
 */
package cn.evmevex.commsdk.impl.merge.platform.xinrui.fragment.widget;

import android.content.DialogInterface;

class ConfirmDeleteListener implements DialogInterface.OnClickListener {
    final DeleteClickListener listener;

    ConfirmDeleteListener(final DeleteClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        AccountLoginListView view = listener.view;
        view.removeSession(view.accountView.getText().toString(), listener.context);

        view.removeAllViews();

        dialog.dismiss();
    }
}
