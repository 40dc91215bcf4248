/*
 * Prepends the dex elements of a patch file to the application class loader's lookup list, so
 * classes defined in the patch are found before the app's own copies. patch checks that the file
 * exists and then calls injectDexAtFirst. That method reads BaseDexClassLoader.pathList and its
 * dexElements from the app loader and from a new DexClassLoader built for the patch. It joins the
 * two arrays with combineArray, patch first, and writes the result back through setField. Every
 * reflection failure is logged and swallowed, so callers never receive an exception.
 */
package com.renratix.yiliao.commbasepro.utils.hotfix;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Field;

import dalvik.system.DexClassLoader;

/**
 * 热修复：把补丁 dex 的 dexElements 插到应用 PathClassLoader 的 pathList.dexElements 最前面，
 * 之后类加载先找到补丁中的类。
 */
public class HotFix {

    private static final String TAG = "HotFix";

    /**
     * @param context      上下文
     * @param patchDexFile  补丁 dex/jar 文件路径
     * @param patchClassName 补丁中注入后立即加载的类（完全类名），可为空
     */
    public static void patch(Context context, String patchDexFile, String patchClassName) {
        // A null path or a missing file returns before the class loader is touched; only existence
        // is checked here, and a bad file fails later inside the try.
        if (patchDexFile == null || !new File(patchDexFile).exists()) {
            Log.e(TAG, "patch file not found: " + patchDexFile);
            return;
        }
        try {
            injectDexAtFirst(context, patchDexFile, patchClassName);
        } catch (Throwable th) {
            // A class loader without pathList (not a BaseDexClassLoader) cannot be patched.
            Log.e(TAG, "patch " + patchDexFile + " failed: " + th);
        }
    }

    private static void injectDexAtFirst(Context context, String dexPath, String className) throws Exception {
        ClassLoader appLoader = context.getClassLoader();
        // pathList is declared on BaseDexClassLoader itself. getDeclaredField on
        // appLoader.getClass(), a subclass, would not find it, so the declaring class is named
        // explicitly.
        Object basePathList = getField(appLoader, Class.forName("dalvik.system.BaseDexClassLoader"), "pathList");
        Object baseDexElements = getField(basePathList, basePathList.getClass(), "dexElements");

        // getDir creates the private "odex" directory when it is absent; the patch's optimized
        // output goes there.
        File odexDir = context.getDir("odex", Context.MODE_PRIVATE);
        // The new loader is used only to obtain ready-made dex elements for the patch; its parent
        // is the app loader.
        DexClassLoader dexClassLoader = new DexClassLoader(dexPath, odexDir.getAbsolutePath(), null, appLoader);
        Object patchPathList = getField(dexClassLoader, Class.forName("dalvik.system.BaseDexClassLoader"), "pathList");
        Object patchDexElements = getField(patchPathList, patchPathList.getClass(), "dexElements");

        // Argument order matters: the patch elements go first, so a class present in both is
        // resolved from the patch.
        setField(basePathList, basePathList.getClass(), "dexElements", combineArray(patchDexElements, baseDexElements));
        // Initialising the class (true) runs its static initializer right after injection. A null
        // or empty name skips this step.
        if (className != null && className.length() > 0) {
            Class.forName(className, true, appLoader);
        }
        Log.e(TAG, "patched " + dexPath + " (" + className + ")");
    }

    /**
     * getDeclaredField sees only fields declared on cl, not inherited ones, which is why callers
     * pass the declaring class; setAccessible lifts the private modifier.
     */
    private static Object getField(Object obj, Class<?> cl, String field) throws NoSuchFieldException, IllegalAccessException {
        Field f = cl.getDeclaredField(field);
        f.setAccessible(true);
        return f.get(obj);
    }

    private static void setField(Object obj, Class<?> cl, String field, Object value) throws NoSuchFieldException, IllegalAccessException {
        Field f = cl.getDeclaredField(field);
        f.setAccessible(true);
        f.set(obj, value);
    }

    /**
     * first 的元素在前，second 的元素在后
     */
    private static Object combineArray(Object first, Object second) {
        int firstLength = Array.getLength(first);
        int secondLength = Array.getLength(second);
        // The element type comes from first, so every element of second must fit that type, or
        // Array.set throws. Example: 1 patch element and 3 base elements give length 4, with the
        // patch at index 0 and the base at 1 to 3.
        Object result = Array.newInstance(first.getClass().getComponentType(), firstLength + secondLength);
        for (int i = 0; i < firstLength; i++) {
            Array.set(result, i, Array.get(first, i));
        }
        for (int i = 0; i < secondLength; i++) {
            Array.set(result, firstLength + i, Array.get(second, i));
        }
        return result;
    }
}
