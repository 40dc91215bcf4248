/*
 * Sets up process-wide state when the app starts. onCreate reads the package info and picks a
 * storage root, registers this instance as a static singleton, initializes the helper and applies
 * hot-fix patches. It then configures the Universal Image Loader and Picasso image stacks and
 * starts the publishing service. Order matters because initFix builds its patch file name from
 * APP_VERSION, which init() fills in first. Static fields such as applicationContext, acm and the
 * version values are shared with the rest of the app and hold real values only once onCreate has
 * run.
 */
package com.renratix.yiliao;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Process;
import android.text.TextUtils;

import com.renratix.yiliao.commbasepro.utils.Utils;
import com.renratix.yiliao.commbasepro.utils.hotfix.HotFix;
import com.renratix.yiliao.services.PublishDynaService;
import com.renratix.yiliao.utils.Path;
import com.renratix.yiliao.utils.PreferenceManager;
import com.renratix.yiliao.utils.base64.BASE64;
import com.renratix.yiliao.utils.log.YLog;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.squareup.okhttp.Cache;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Response;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;

import im.fir.sdk.FIR;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class YiLiaoApplication extends Application {
    /**
     * Set in init(): the external storage directory when its state is "mounted", otherwise the
     * app's private cache directory.
     */
    public static File EXT_STORAGE;                 // SD卡目录

    public static String APP_VERSION;                  // app版本号
    public static int APP_VERCODE;                     // app版本code
    public static String APP_PACKAGE;                  // app包名
    public static String currentUserNick = "";

    private String TAG = YiLiaoApplication.class.getSimpleName();

    /**
     * Assigned in onCreate, so getInstance returns null before the application has been created.
     */
    private static YiLiaoApplication instance;

    public static YiLiaoApplication getInstance() {
        return instance;
    }

    public final String PREF_USERNAME = "username";

    public static Context applicationContext;

    /**
     * Created in init(); holds activities registered through addActivityManager, so calls made
     * before onCreate would hit a null list.
     */
    public static List<Activity> acm;

    BASE64 base64 ;



    /**
     * 初始化ImageLoader
     */
    public static void initImageLoader(Context context) {
        // This configuration tuning is custom. You can tune every option, you
        // may tune some of them,
        // or you can create default configuration by
        // ImageLoaderConfiguration.createDefault(this);
        // method.
        // 设置缓存的地址
        File cacheDir = StorageUtils.getOwnCacheDirectory(context,
                "yiliao/Cache");

        YLog.e("cacheDir", cacheDir.getPath());

        // Decoded images in memory are capped at 480x800, three loader threads run below normal
        // priority, and LIFO order loads the most recently requested image first; the disk size
        // given is 50 * 1024 * 1024 = 52,428,800 bytes, with files under the cacheDir resolved
        // above.
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(
                context).memoryCacheExtraOptions(480, 800)
                // default = device screen dimensions 内存缓存文件的最大长宽
                .threadPoolSize(3)
                // default 线程池内加载的数量
                .threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory()
                .diskCacheSize(50 * 1024 * 1024)
                        // 50 Mb sd卡(本地)缓存的最大值
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO).diskCacheFileCount(100)
                        // 缓存的文件数量
                .diskCache(new UnlimitedDiskCache(cacheDir))
                        // 自定义缓存路径
                .writeDebugLogs(); // Remove for release app

        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config.build());
    }

    /**
     * Static flag with no logic of its own here; it keeps its value only for the life of the
     * process.
     */
    private static boolean isTips;

    public static boolean getIsTips() {
        return isTips;
    }

    public static void setIsTips(boolean isTips) {
        YiLiaoApplication.isTips = isTips;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        FIR.init(this);
        //初始化获取系统参数
        init();
        // Both calls set the priority of the calling main thread, since myTid() names the same
        // thread the one-argument form targets.
        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_DISPLAY);
        Process.setThreadPriority(Process.myTid(), Process.THREAD_PRIORITY_URGENT_DISPLAY);

        applicationContext = this;
        instance = this;
        // Receives the application context assigned just above, so the helper init must stay after
        // that assignment.
        YiLiaoHelper.getInstance().init(applicationContext);

        //初始化热修复补丁
        initFix();
        // 初始化本地图片缓存对象
        initImageLoader(getApplicationContext());
        //初始化picasso对象
        initPicasso();

        startService(new Intent(getApplicationContext(),PublishDynaService.class));

    }

    /**
     * 初始化系统参数
     */
    private void init() {
        // A fresh list on each process start; tracked activities are not kept between launches.
        acm = new ArrayList<Activity>();

        PackageManager pm = getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
            APP_VERSION = pi.versionName;
            APP_VERCODE = pi.versionCode;
            APP_PACKAGE = pi.packageName;

            // Any state other than "mounted", read-only included, falls back to the internal cache
            // directory.
            if (Environment.getExternalStorageState().equals("mounted")) {
                EXT_STORAGE = Environment.getExternalStorageDirectory();
            } else {
                EXT_STORAGE = getCacheDir();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        YLog.e(TAG, "--系统版本号和包名--[" + APP_VERSION + "]-[" + APP_PACKAGE + "]["
                + EXT_STORAGE.getAbsolutePath() + "]");

    }

    /**
     * An empty list takes the activity directly. Otherwise an activity already in the list is
     * ignored, and a new one is added only when isActivityExists finds no activity with the same
     * simple class name.
     */
    public void addActivityManager(Activity activity) {
        if (acm.size() == 0) {
            acm.add(activity);
        } else {
            if (!acm.contains(activity)) {
                if (isActivityExists(activity)) {
                    acm.add(activity);
                }
            }
        }

    }

    /**
     * Returns true when no tracked activity shares the new one's simple class name. On a match it
     * finishes the older activity, removes it and appends the new one, then returns false so the
     * caller does not add it again; e.g. with tracked [A, B] and a new B instance, the old B is
     * finished and the list becomes [A, new B].
     */
    private boolean isActivityExists(Activity activity) {
        for (int i = 0; i < acm.size(); i++) {
            if (activity.getClass().getSimpleName()
                    .equals(acm.get(i).getClass().getSimpleName())) {
                acm.get(i).finish();
                acm.remove(i);
                acm.add(activity);
                return false;
            } else {
                continue;
            }
        }
        return true;
    }

    /**
     * Runs in two stages. First the bundled hackdex_dex.jar is copied into the private "dex"
     * directory and patched in with its initializer class. Then a version-specific patch,
     * downloaded as "<APP_VERSION>_yiliao.jar", is copied from the download directory and applied
     * to each class listed in the stored HotFix namespace.
     */
    private void initFix() {
        Path path = Path.getInstance(this, Constant.ROOT_NAME);
        base64 = new BASE64();
        //注入热修复方法，加载hackdex_dex.jar包下的hackDex代码，然后执行
        File dexPath = new File(getDir("dex",0),"hackdex_dex.jar");
        Utils.prepareDex(getApplicationContext(), dexPath, "hackdex_dex.jar");
        // 必须。第三个参数为初始化类，完全类名
        HotFix.patch(this, dexPath.getAbsolutePath(), "yiliao.hackdex.AntilazyLoad");

        File file = new File(path.getDownloadPath() + File.separator + APP_VERSION + "_yiliao.jar");

        // If loading the initializer class or any later step throws, the catch below deletes the
        // downloaded patch and clears the stored HotFix setting, so the same file is not tried on
        // the next start.
        try {
            //加载"yiliao.hackdex.AntilazyLoad"，不存在时抛出异常并删除补丁文件
            getClassLoader().loadClass("yiliao.hackdex.AntilazyLoad");

            //将热修复文件加载出来，先判断文件是否存在
            File dexPath$ = new File(getDir("dex",0), APP_VERSION + "_yiliao.jar");
            Utils.prepareDexFromSd(dexPath$,
                    path.getDownloadPath() + File.separator + APP_VERSION + "_yiliao.jar");
            //这里如果出现文件长度为0，删除当前下载文件，防止加载错误的文件

            YLog.e("dexLength", "文件长度" + dexPath$.length());

            // A missing or zero-length copy means the download is unusable, so the source file is
            // deleted and the setting cleared. A present file with no stored namespace returns
            // early and keeps both.
            if (dexPath$.exists() && dexPath$.length() > 0) {
                com.renratix.yiliao.domain.HotFix hotFix = PreferenceManager.getInstance().getHotFix();
                if (hotFix == null || TextUtils.isEmpty(hotFix.getNamespace())) {
                    return;
                }
                String namespace = hotFix.getNamespace();

                //将命名空间进行Base64解码
                if(!TextUtils.isEmpty(namespace)){
                    try{
                        // The namespace is stored Base64-encoded; if decoding throws, the raw
                        // string is used as is.
                        byte[] data = base64.decode(namespace) ;
                        namespace = new String(data) ;
                    }catch (Exception e){

                    }
                }
                String[] class_list = namespace.split(",");

                //从配置中读要修复的Class列表，去掉最后一段后交给补丁管理器处理
                for (int i = 0; i < class_list.length; i++) {
                    // Cuts everything from the last dot, e.g. the entry "a.b.Foo.class" becomes
                    // "a.b.Foo". An entry with no dot makes substring throw, which lands in the
                    // outer catch and removes the patch.
                    String className = class_list[i].substring(0,class_list[i].lastIndexOf("."));
                    HotFix.patch(this,dexPath$.getAbsolutePath(),className);
                }
            } else {
                // This deletes the downloaded source in the download directory, not the copy in
                // the dex directory.
                file.delete();
                PreferenceManager.getInstance().setHotFix("");
            }
        } catch (Exception e) {
            try {
                if (file.exists()) {
                    file.delete();
                    PreferenceManager.getInstance().setHotFix("");
                }
            } catch (Exception e2) {
            }
        }
    }

    /**
     * Picasso loads through an OkHttp client whose disk cache lives in the app cache directory,
     * with Integer.MAX_VALUE bytes as its limit.
     */
    private void initPicasso() {
        OkHttpClient client = new OkHttpClient();
        client.networkInterceptors().add(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                // Replaces the server's Cache-Control on every network response with
                // max-age=31536000 (60*60*24*365 seconds, one year), so cached images are reused
                // for a year without revalidation.
                Response originalResponse = chain.proceed(chain.request());
                return originalResponse.newBuilder()
                        .header("Cache-Control", "max-age="+(60*60*24*365))
                        .build();
            }
        });

        client.setCache(new Cache(getApplicationContext().getCacheDir(),Integer.MAX_VALUE));
        OkHttpDownloader downloader = new OkHttpDownloader(client);
        Picasso.Builder builder = new Picasso.Builder(this);
        builder.downloader(downloader);
        Picasso picasso = builder.build();
        // Picasso.setSingletonInstance throws if a singleton already exists, so this must run
        // before any Picasso.with(...) call elsewhere.
        Picasso.setSingletonInstance(picasso);
    }

}
