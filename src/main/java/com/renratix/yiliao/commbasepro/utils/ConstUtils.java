package com.renratix.yiliao.commbasepro.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 常用方法：尺寸换算、请求时的加载框、清空缓存文件夹
 */
public class ConstUtils {

    /**
     * One helper per screen, so each screen's loading dialog is shown and dismissed on its own.
     * The helper holds its screen weakly and drops the dialog once dismissed, so a closed screen
     * leaves the map.
     */
    private static final Map<Context, ConstUtils> instances = new WeakHashMap<Context, ConstUtils>();

    private final WeakReference<Context> contextRef;
    private ProgressDialog progressDialog;

    private ConstUtils(Context context) {
        this.contextRef = new WeakReference<Context>(context);
    }

    public static synchronized ConstUtils getInstance(Context context) {
        ConstUtils utils = instances.get(context);
        if (utils == null) {
            utils = new ConstUtils(context);
            instances.put(context, utils);
        }
        return utils;
    }

    /**
     * dp 转 px
     */
    public static int dp2px(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 显示加载框。isShow 为 false 时请求在后台进行，不显示；只有 Activity 能显示对话框。
     */
    public void showProgress(boolean isShow) {
        Context context = contextRef.get();
        if (!isShow || !(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("加载中...");
            progressDialog.setCanceledOnTouchOutside(false);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * 关闭加载框
     */
    public void dismissProgress(boolean isShow) {
        if (!isShow || progressDialog == null) {
            return;
        }
        try {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (IllegalArgumentException e) {
            // The screen is already gone, and its window with it.
        }
        progressDialog = null;
    }

    /**
     * 删除文件夹下的所有文件，子文件夹一并删除；文件夹本身保留
     *
     * @param path 文件夹路径
     * @return 全部删除成功时为 true
     */
    public static boolean delAllFile(String path) {
        File dir = new File(path);
        if (!dir.isDirectory()) {
            return false;
        }
        boolean ok = true;
        File[] files = dir.listFiles();
        if (files == null) {
            return false;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                ok &= delAllFile(file.getPath());
            }
            ok &= file.delete();
        }
        return ok;
    }
}
