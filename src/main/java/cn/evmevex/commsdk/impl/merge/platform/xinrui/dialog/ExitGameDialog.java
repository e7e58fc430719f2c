/*
 * Builds the exit-game confirmation dialog. The builder inflates the layout, shrinks it in
 * portrait, wires the confirm and cancel buttons to the listeners the caller set, and finds the
 * tip text. The dialog, buttons and tip view live in static fields, so setTip and dismissDialog
 * act on whichever dialog create made last, and both need create to have run.
 */
package cn.evmevex.commsdk.impl.merge.platform.xinrui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.evmevex.commsdk.core.utils.ResourceUtil;
import cn.evmevex.support.AppUtils;

public class ExitGameDialog extends Dialog {

    private static Button confirmButton;
    private static Button cancelButton;
    private static TextView tipText;
    private static ExitGameDialog instance;

    public ExitGameDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class ExitGameBuilder {
        private Context context;
        private DialogInterface.OnClickListener confirmListener;
        private DialogInterface.OnClickListener cancelListener;

        public ExitGameBuilder(Context context) {
            this.context = context;
        }

        public ExitGameBuilder setConfirmListener(DialogInterface.OnClickListener listener) {
            this.confirmListener = listener;
            return this;
        }

        public ExitGameBuilder setCancelListener(DialogInterface.OnClickListener listener) {
            this.cancelListener = listener;
            return this;
        }

        public void setTip(String tip) {
            tipText.setText(tip);
        }

        public void dismissDialog() {
            instance.dismiss();
        }

        public ExitGameDialog create() {
            LayoutInflater layoutInflater = (LayoutInflater) context.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            instance = new ExitGameDialog(context, ResourceUtil.getStyleId(context, "xinrui_base_dialog"));
            View mlayout = layoutInflater.inflate(ResourceUtil.getLayoutId(context, "xinrui_exit_game_dialog"), null);
            // In portrait the whole ll_exit_game block is drawn at 90% of its size in both
            // directions; for example, a layout 400 px wide shows 360 px wide.
            if (!AppUtils.isLandscape(context)) {
                LinearLayout layout = mlayout.findViewById(ResourceUtil.getId(context, "ll_exit_game"));
                layout.setScaleX(0.9f);
                layout.setScaleY(0.9f);
            }
            instance.addContentView(mlayout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            ));
            confirmButton = instance.findViewById(ResourceUtil.getId(context, "find_pwd_confirm_btn"));
            cancelButton = instance.findViewById(ResourceUtil.getId(context, "find_pwd_cancel_btn"));
            // Buttons are looked up by id and wired only if present. A tap calls the listener with
            // the dialog and BUTTON_POSITIVE, so setConfirmListener must come before the user can
            // tap.
            if (confirmButton != null) {
                confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        confirmListener.onClick(instance, BUTTON_POSITIVE);
                    }
                });
            }
            if (cancelButton != null) {
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Cancel reports BUTTON_NEGATIVE in the same way and needs
                        // setCancelListener first.
                        cancelListener.onClick(instance, BUTTON_NEGATIVE);
                    }
                });
            }
            // The tip view is looked up last, after the content view is added, so calling setTip
            // before create has no view to write to.
            tipText = instance.findViewById(ResourceUtil.getId(context, "tv_tip"));
            return instance;
        }
    }
}
