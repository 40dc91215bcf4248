/*
 * Base for one message row in a chat list. The constructor inflates the subclass layout, looks up
 * the bubble, progress and status views that rows share, and then lets the subclass find its own
 * views. Content appears only once setUpView is called, which is also how a recycled row is
 * rebound to another message. Send results registered through setMessageSendCallback come back on
 * the main thread and end in the subclass's onUpdateView.
 */
package com.renratix.yiliao.widget.chatrow;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.easemob.EMCallBack;
import com.easemob.chat.EMMessage;
import com.renratix.yiliao.R;

/**
 * 聊天列表的一行：子类填入气泡的布局和内容，发送中的进度和失败标记在这里。
 */
public abstract class EaseChatRow extends LinearLayout {

    protected LayoutInflater inflater;
    protected Context context;
    /**
     * Used by subclasses to refresh the whole list when a send result arrives.
     */
    protected BaseAdapter adapter;
    protected EMMessage message;
    /**
     * Stored and replaced on rebind, but not read by the shown rows.
     */
    protected int position;

    protected View bubbleLayout;
    protected ProgressBar progressBar;
    protected View statusView;

    public EaseChatRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context);
        this.context = context;
        this.message = message;
        this.position = position;
        this.adapter = adapter;
        inflater = LayoutInflater.from(context);
        // These hooks run inside this constructor, before the subclass constructor body. A
        // subclass field given a value in its declaration would be assigned afterwards and
        // overwrite what a hook set.
        onInflatView();
        // Looked up after inflation, so the layout picked in onInflatView must hold these ids;
        // showStatus dereferences progressBar and statusView for sent messages.
        bubbleLayout = findViewById(R.id.bubble);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        statusView = findViewById(R.id.msg_status);
        onFindViewById();
    }

    /** 列表复用这一行时换上新的消息 */
    public void setUpView(EMMessage message, int position) {
        this.message = message;
        this.position = position;
        onSetUpView();
    }

    public EMMessage getMessage() {
        return message;
    }

    /** 点击气泡 */
    public void bubbleClicked() {
        onBubbleClick();
    }

    /**
     * 发送结果回来后刷新这一行
     */
    protected void setMessageSendCallback() {
        // Progress reports are ignored. Success and error both refresh the row, so the spinner and
        // the failure mark follow the new status.
        message.setMessageStatusCallback(new EMCallBack() {
            @Override
            public void onSuccess() {
                updateView();
            }

            @Override
            public void onError(int code, String error) {
                updateView();
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
    }

    /**
     * Posting to the main looper's queue makes onUpdateView run on the UI thread, whichever thread
     * reports the result.
     */
    private void updateView() {
        // 回调可能在发送的途中到来，等这一轮列表绘制完再刷新
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                onUpdateView();
            }
        });
    }

    /** 填入发送或接收的布局 */
    protected abstract void onInflatView();

    protected abstract void onFindViewById();

    /** 显示消息内容 */
    protected abstract void onSetUpView();

    /** 发送状态改变后 */
    protected abstract void onUpdateView();

    protected abstract void onBubbleClick();
}
