package com.uu.uunavi.ui.helper;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.uu.uunavi.R;
import com.uu.uunavi.biz.mine.systemmsg.SystemMessage;
import com.uu.uunavi.biz.mine.systemmsg.SystemMessageManager;
import com.uu.uunavi.ui.SystemMsgActivity;
import com.uu.uunavi.ui.SystemMsgDetailActivity;
import com.uu.uunavi.ui.UIThreadPool;
import com.uu.uunavi.ui.vo.ListRowVO;
import com.uu.uunavi.ui.vo.TextRowContentVO;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 系统消息：本机的消息列成一行行（标题、时间、未读标记），进入界面时从消息服务器取新的消息；
 * 点开一条看内容，长按删除一条，清空全部。
 */
public class SystemMsgHelper {

    private final SystemMsgActivity activity;
    // the rows the list shows: one list, refilled, as the screen's adapter keeps it
    private final ArrayList<ListRowVO> rows = new ArrayList<ListRowVO>();
    private List<SystemMessage> messages = new ArrayList<SystemMessage>();
    private Dialog dialog;
    private boolean destroyed;

    public SystemMsgHelper(SystemMsgActivity activity) {
        this.activity = activity;
    }

    /**
     * Asks the message server for the messages newer than those kept here, off the UI thread, and
     * shows them when they are kept.
     */
    public void init() {
        UIThreadPool.getInstance().execute(new UIThreadPool.ThreadPoolRunable() {
            @Override
            public void run() {
                SystemMessageManager.getInstance().downloadMessages();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!destroyed) {
                            refresh();
                        }
                    }
                });
            }
        });
    }

    // Reads the kept messages into the rows.
    public void loadMessages() {
        messages = SystemMessageManager.getInstance().getMessages();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        rows.clear();
        for (SystemMessage message : messages) {
            ListRowVO row = new ListRowVO();
            row.layoutId = R.layout.system_message_item;
            row.contents.add(text(R.id.sys_msg_item_title, message.title));
            row.contents.add(text(R.id.sys_msg_item_time, format.format(new Date(message.time))));
            row.contents.add(text(R.id.sys_msg_item_unread, message.read ? "" : activity.getString(R.string.sys_msg_unread)));
            rows.add(row);
        }
    }

    private static TextRowContentVO text(int viewId, String text) {
        TextRowContentVO content = new TextRowContentVO();
        content.viewId = viewId;
        content.text = text;
        return content;
    }

    // The list when there are messages, the empty page when there are none.
    public void updateViews() {
        activity.setContentVisible(!rows.isEmpty());
    }

    public ArrayList<ListRowVO> getMessages() {
        return rows;
    }

    private void refresh() {
        loadMessages();
        updateViews();
        activity.initAppIfNeeded();
    }

    /**
     * Opens the message, which counts as read from now on.
     */
    public void handleItemClick(int position) {
        SystemMessage message = messages.get(position);
        SystemMessageManager.getInstance().setRead(message.id);
        activity.startActivity(new Intent(activity, SystemMsgDetailActivity.class).putExtra("context", message.content));
    }

    public void handleItemLongClick(int position) {
        final SystemMessage message = messages.get(position);
        confirm(R.string.sys_msg_delete_one, new Runnable() {
            @Override
            public void run() {
                SystemMessageManager.getInstance().deleteMessage(message.id);
            }
        });
    }

    public void clearMessages() {
        confirm(R.string.sys_msg_delete_all, new Runnable() {
            @Override
            public void run() {
                SystemMessageManager.getInstance().clearMessages();
            }
        });
    }

    // Asks before the deletion, then runs it and shows what is left.
    private void confirm(int messageId, final Runnable deletion) {
        dialog = new AlertDialog.Builder(activity).setTitle(R.string.tips).setMessage(messageId)
                .setPositiveButton(R.string.ok_label, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        deletion.run();
                        refresh();
                    }
                }).setNegativeButton(R.string.cancel_label, null).create();
        dialog.show();
    }

    public void destroy() {
        destroyed = true;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
