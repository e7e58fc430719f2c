/*
 * Shows one floating icon per process and opens the user-center web page when it is tapped.
 * getInstance creates the object lazily, using double-checked locking, from the first activity it
 * is given. Later calls return that same object and ignore their activity argument. The
 * constructor runs createMenu, which builds the menu once with its icon, background, position and
 * click listener. show, hide and release pass through to that menu. A tap within two seconds of
 * the last accepted tap is dropped.
 */
package cn.evmevex.commsdk.impl.merge.platform.xinrui.floating;

import android.app.Activity;
import android.graphics.BitmapFactory;

import cn.evmevex.commsdk.core.entity.SdkLoginInfo;
import cn.evmevex.commsdk.core.utils.ResourceUtil;
import cn.evmevex.commsdk.impl.merge.platform.xinrui.dialog.WebPageDialog;

public class FloatingMenu {
    private FloatingView.FloatingMenuBuilder menu;
    /**
     * Set only inside the synchronized block in getInstance, so it holds at most one object.
     */
    private static FloatingMenu instance;

    private FloatingMenu(Activity activity) {
        createMenu(activity);
    }

    public static FloatingMenu getInstance(Activity activity) {
        // The outer check skips locking once the object exists. The inner check stops two threads
        // that both passed the outer check from each building a menu.
        if (instance == null) {
            synchronized (FloatingMenu.class) {
                if (instance == null) {
                    instance = new FloatingMenu(activity);
                }
            }
        }
        return instance;
    }

    public void createMenu(final Activity activity) {
        // Because of this guard, a second call with another activity keeps the menu built for the
        // first one.
        if (menu == null) {
            menu = new FloatingView.FloatingMenuBuilder()
                    .setActivity(activity)
                    .setIcon(BitmapFactory.decodeResource(activity.getResources(), ResourceUtil.getMipmapId(activity, "xinrui_float_icon")))
                    .setMenuBackground(activity.getResources().getDrawable(ResourceUtil.getDrawableId(activity, "xinrui_game_float_menu_bg")))
                    .setPosition(0)
                    .setOnMenuClickListener(new FloatingView.OnMenuClickListener() {
                        @Override
                        public void onMenuClick() {
                            long now = System.currentTimeMillis();
                            // Example: a tap accepted at 10000 ms makes a tap at 11500 ms give
                            // 1500 < 2000, so it is ignored. A tap at 12000 ms gives 2000 and is
                            // accepted.
                            if ((now - lastClickTime) < 2000) {
                                //太快了，两次点击间隔不能小于2秒
                                return;
                            }
                            lastClickTime = now;

                            // The user_center address is read from the login info at tap time, not
                            // when the menu is built.
                            WebPageDialog userCenterDialog = new WebPageDialog(activity, ResourceUtil.getStyleId(activity, "xinrui_half_black_dialog"), SdkLoginInfo.getInstance().user_center);
                            userCenterDialog.show();
                        }
                    });
        }
    }

    /**
     * 防抖动操作，避免两次点击间隔太短
     */
    private long lastClickTime = 0;

    public void release() {
        // Calls the menu without a null check and relies on the constructor having built it.
        menu.release();
    }

    public void show() {
        if (menu != null) {
            menu.show();
        }
    }

    public void hide() {
        if (menu != null) {
            menu.hide();

        }
    }
}
