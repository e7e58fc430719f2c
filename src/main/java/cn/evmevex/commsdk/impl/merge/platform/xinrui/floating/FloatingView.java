/*
 * Builds and manages one ImageView laid over the activity's content view. The builder collects the
 * activity, bitmap, background, side and click listener. show creates the view from them on first
 * use and adds it to android.R.id.content; after that, hide and show only toggle visibility.
 * release detaches the view, so the next show builds a fresh one. setActivity must be called
 * before show, and a listener must be set before any tap.
 */
package cn.evmevex.commsdk.impl.merge.platform.xinrui.floating;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * A plain floating icon on the activity's content: position 0 puts it at the left edge, any
 * other at the right.
 */
public class FloatingView {

    public interface OnMenuClickListener {
        void onMenuClick();
    }

    public static class FloatingMenuBuilder {
        private Activity activity;
        private Bitmap icon;
        private Drawable background;
        /**
         * 0, the default, means the left edge; any other value means the right.
         */
        private int position;
        private OnMenuClickListener listener;
        private ImageView iconView;

        public FloatingMenuBuilder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public FloatingMenuBuilder setIcon(Bitmap icon) {
            this.icon = icon;
            return this;
        }

        public FloatingMenuBuilder setMenuBackground(Drawable background) {
            this.background = background;
            return this;
        }

        public FloatingMenuBuilder setPosition(int position) {
            this.position = position;
            return this;
        }

        public FloatingMenuBuilder setOnMenuClickListener(OnMenuClickListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Adds the icon on the first call; later calls only make it visible again.
         */
        public void show() {
            // Setters called after the first show have no effect until release, because only this
            // branch reads them.
            if (iconView == null) {
                iconView = new ImageView(activity);
                iconView.setImageBitmap(icon);
                iconView.setBackground(background);
                iconView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onMenuClick();
                    }
                });
                // Position 1 gives Gravity.RIGHT | Gravity.CENTER_VERTICAL, so the icon sits at
                // mid-height on the right edge.
                int gravity = (position == 0 ? Gravity.LEFT : Gravity.RIGHT) | Gravity.CENTER_VERTICAL;
                ((ViewGroup) activity.findViewById(android.R.id.content)).addView(iconView,
                        new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity));
            }
            iconView.setVisibility(View.VISIBLE);
        }

        public void hide() {
            if (iconView != null) {
                // The view stays attached, so a later show brings it back without rebuilding it.
                iconView.setVisibility(View.GONE);
            }
        }

        /**
         * Removes the icon from the activity.
         */
        public void release() {
            if (iconView != null) {
                ((ViewGroup) iconView.getParent()).removeView(iconView);
                // Clearing the reference makes hide do nothing and lets the next show build a new
                // view.
                iconView = null;
            }
        }
    }
}
