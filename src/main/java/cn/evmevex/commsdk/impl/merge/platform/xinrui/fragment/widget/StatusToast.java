/*
 * Builds a short, centered toast whose custom layout holds a message and a status icon; construct
 * it with a style and a message, then call show.
 */
package cn.evmevex.commsdk.impl.merge.platform.xinrui.fragment.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.evmevex.commsdk.core.utils.ResourceUtil;

public class StatusToast {

    public static String successStyle = "green";
    public static String errorStyle = "error";

    private Toast toast;
    private TextView messageView;
    private ImageView iconView;

    public StatusToast(Context context, String style, String message) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated without a parent because the toast takes the view through setView.
        View layout = inflater.inflate(ResourceUtil.getLayoutId(context, "xinrui_toast_style"), null);

        messageView = layout.findViewById(ResourceUtil.getId(context, "toast_text"));
        messageView.setText(message);
        iconView = layout.findViewById(ResourceUtil.getId(context, "toast_iv"));

        // Only a style equal to successStyle gets the success icon; errorStyle and any other
        // string get the error icon, and a null style throws in equals.
        if (style.equals(successStyle)) {
            iconView.setImageResource(ResourceUtil.getMipmapId(context, "xinrui_tips_success"));
        } else {
            iconView.setImageResource(ResourceUtil.getMipmapId(context, "xinrui_tips_error"));
        }

        if (toast == null) {
            toast = new Toast(context);
        }
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.setGravity(Gravity.CENTER, -27, 35);
    }

    public void show() {
        toast.show();
    }
}
