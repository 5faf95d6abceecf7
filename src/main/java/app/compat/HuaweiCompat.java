/*
 * Probes and enables notch-screen support through vendor classes found by reflection, so the code
 * still loads and runs on devices that lack them. hasNotch calls a vendor query and reports false
 * on any failure. applyNotchFlag wraps a window's layout attributes in a vendor extension object
 * and adds the notch flag through it. Every failure is logged through GameHelper and swallowed, so
 * callers never see an exception.
 */
package app.compat;

import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

import app.game.sdk.GameHelper;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class HuaweiCompat {
    private static final int FLAG_NOTCH_SUPPORT = 0x00010000;

    public static boolean hasNotch(Context context) {
        try {
            try {
                ClassLoader classLoader = context.getClassLoader();
                // The class is loaded through the context's class loader. On devices without it
                // this throws ClassNotFoundException, and the method returns false.
                Class<?> HwNotchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
                Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
                // The Boolean result is unboxed here. A null return would throw
                // NullPointerException, which the generic catch below turns into false.
                return (Boolean) get.invoke(HwNotchSizeUtil);
            } catch (ClassNotFoundException e) {
                GameHelper.log("csjs huawei exception e :" + e);
                return false;
            } catch (NoSuchMethodException e) {
                GameHelper.log("csjs huawei exception e :" + e);
                return false;
            } catch (Exception e) {
                GameHelper.log("csjs huawei exception e :" + e);
                return false;
            }
        } catch (Throwable e) {
            // 忽略其余错误，视为无刘海
        }
        // Reached only when a Throwable that is not an Exception, such as an Error, escapes the
        // inner block.
        return false;
    }

    public static void applyNotchFlag(Window window) {
        // A null window makes the call a no-op.
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        Class<?> layoutParamsExCls = null;
        try {
            layoutParamsExCls = Class.forName("com.huawei.android.view.LayoutParamsEx");
            Constructor con = layoutParamsExCls.getConstructor(WindowManager.LayoutParams.class);
            // The wrapper is built around the window's current LayoutParams object, and addHwFlags
            // is then invoked on that wrapper with FLAG_NOTCH_SUPPORT.
            Object layoutParamsExObj = con.newInstance(layoutParams);
            Method method = layoutParamsExCls.getMethod("addHwFlags", int.class);
            method.invoke(layoutParamsExObj, FLAG_NOTCH_SUPPORT);
        } catch (ClassNotFoundException e) {
            GameHelper.log("csjs huawei exception e :" + e);
        } catch (NoSuchMethodException e) {
            GameHelper.log("csjs huawei exception e :" + e);
        } catch (IllegalAccessException e) {
            GameHelper.log("csjs huawei exception e :" + e);
        } catch (InstantiationException e) {
            GameHelper.log("csjs huawei exception e :" + e);
        } catch (InvocationTargetException e) {
            GameHelper.log("csjs huawei exception e :" + e);
        } catch (Exception e) {
            GameHelper.log("csjs huawei exception e :" + e);
        }
    }
}
