/*
 * Lists saved account sessions by user name in a ListView, one row per entry of the sessions list,
 * with a close control on each row that deletes that session. Rows are recycled through a
 * ViewHolder kept in the view's tag. Deleting a row updates both UserSessionManager and the list
 * before the view redraws.
 */
package cn.evmevex.commsdk.impl.merge.platform.xinrui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evmevex.commsdk.core.utils.ResourceUtil;
import cn.evmevex.commsdk.impl.merge.user.UserSession;
import cn.evmevex.commsdk.impl.merge.user.UserSessionManager;

import java.util.ArrayList;

public class UserListAdapter extends BaseAdapter {
    private Context context;
    public ArrayList<UserSession> sessions;
    private LayoutInflater inflater = null;

    /**
     * Removes the session from the manager by its uname first, then from this list, then redraws.
     * The list is the caller's own object, so the caller sees the removal too.
     */
    private void removeSessionAt(int position) {
        UserSessionManager.getInstance().removeSession(sessions.get(position).uname);
        sessions.remove(position);
        notifyDataSetChanged();
    }

    public UserListAdapter(Context context, ArrayList<UserSession> sessions) {
        this.context = context;
        this.sessions = sessions;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return sessions.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed row index rather than the UserSession at that index.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(ResourceUtil.getLayoutId(context, "xinrui_user_list_item"), parent, false);
            holder = new ViewHolder();
            holder.accountText = convertView.findViewById(ResourceUtil.getId(context, "history_account"));
            holder.closeButton = convertView
                    .findViewById(ResourceUtil.getId(context, "item_close"));
            // The listener is made once per inflated row and reads holder.position when the tap
            // happens, so a recycled row removes the entry it currently shows.
            holder.closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeSessionAt(holder.position);
                }
            });
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Rebinding the index on every call keeps it current: a row first built for position 0 and
        // reused for position 3 gets 3 here, so a tap on its close control removes entry 3.
        holder.position = position;
        holder.accountText.setText(sessions.get(position).uname);
        return convertView;
    }

    class ViewHolder {
        TextView accountText;
        ImageView closeButton;
        int position;
    }
}
