/*
 * Detects MIUI from properties in the system build.prop file, and builds Intents that open the
 * screen where the user can grant this app the floating-window permission. BuildProperties loads
 * build.prop from the root directory into a Properties object each time newInstance is called.
 * isMIUI keeps one such instance in a static field, while getVersionName loads a fresh one on
 * every call. toFloatWindowPermission starts from the app-details settings screen and swaps in the
 * security-center permission editor from toPermissionManager only on version V6.
 */
package com.dalterio.onthego.utils;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import androidx.annotation.RequiresApi;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class MIUIUtils {

    private static final String KEY_MIUI_VERSION_CODE = "ro.miui.ui.version.code";
    private static final String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";
    private static final String KEY_MIUI_VERSION_CODE_TIME = "ro.miui.version.code_time";

    private static final String MIUI_V6 = "V6";

    /**
     * Filled on the first isMIUI call and reused by later ones; the other methods do not read it.
     */
    private static BuildProperties mBuildProperties;

    /**
     * 判断是否是MIUI
     */
    public static boolean isMIUI() {
        try {
            if (mBuildProperties == null)
                mBuildProperties = BuildProperties.newInstance();
            // True when at least one of the three MIUI keys is present; an unreadable build.prop
            // counts as not MIUI.
            return !(mBuildProperties.getProperty(KEY_MIUI_VERSION_CODE) == null
                    && mBuildProperties.getProperty(KEY_MIUI_VERSION_NAME) == null
                    && mBuildProperties.getProperty(KEY_MIUI_VERSION_CODE_TIME) == null);
        } catch (final IOException e) {
            return false;
        }
    }

    /**
     * 判断是否是MIUI V6
     */
    public static boolean isMIUIV6() {
        return MIUI_V6.equals(getVersionName());
    }

    /**
     * Returns the version name property, or null when the key is absent, or an empty string when
     * build.prop cannot be read; isMIUIV6 is false in both of the last two cases.
     */
    public static String getVersionName() {
        try {
            BuildProperties prop = BuildProperties.newInstance();
            return prop.getProperty(KEY_MIUI_VERSION_NAME);
        } catch (IOException e) {
            return "";
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public static boolean isFloatWindowOptionAllowed(Context context) {
        AppOpsManager ops = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        Class clazz = ops.getClass();
        try {
            // checkOp is looked up by reflection; any failure, from a missing method to an
            // exception thrown by invoke, is swallowed and reported as not allowed.
            Method method = clazz.getMethod("checkOp", int.class, int.class, String.class);
            if (method != null) {
                int op = 24; //#OP_SYSTEM_ALERT_WINDOW:24, see AppOpsManager
                int callingUid = android.os.Binder.getCallingUid();
                int result = (Integer) method.invoke(ops, op, callingUid, context.getPackageName());
                return result == AppOpsManager.MODE_ALLOWED;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Off V6 this returns the bare editor action with no target class. On V6 it targets the
     * security center activity and passes this package name, or returns null if that package is
     * not installed.
     */
    public static Intent toPermissionManager(Context context) {
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        if (MIUI_V6.equals(MIUIUtils.getVersionName())) {
            try {
                context.getPackageManager().getPackageInfo("com.miui.securitycenter", PackageManager.GET_ACTIVITIES);
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
            intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
            intent.putExtra("extra_pkgname", context.getPackageName());
        }
        return intent;
    }

    public static Intent toFloatWindowPermission(Context context) {
        // The default result is the system app-details screen for this package, and callers get it
        // whenever the MIUI editor Intent is unavailable.
        Uri uri = Uri.parse("package:" + context.getPackageName());
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        if (isMIUIV6()) {
            Intent miui = toPermissionManager(context);
            if (miui != null) {
                intent = miui;
            }
        }
        return intent;
    }

    /**
     * 读取build.prop文件中的属性
     */
    public static class BuildProperties {

        private final Properties properties;

        /**
         * Reads build.prop under the system root directory; any read error propagates as
         * IOException to the callers above.
         */
        private BuildProperties() throws IOException {
            properties = new Properties();

            final InputStream inputStream = new FileInputStream(
                    new File(Environment.getRootDirectory(), "build.prop"));
            properties.load(inputStream);
            inputStream.close();
        }

        /**
         * The methods from here on only delegate to the loaded Properties.
         */
        public boolean containsKey(Object key) {
            return properties.containsKey(key);
        }

        public boolean containsValue(Object value) {
            return properties.containsValue(value);
        }

        public Set<Map.Entry<Object, Object>> entrySet() {
            return properties.entrySet();
        }

        public String getProperty(String name) {
            return properties.getProperty(name);
        }

        public String getProperty(String name, String defaultValue) {
            return properties.getProperty(name, defaultValue);
        }

        public boolean isEmpty() {
            return properties.isEmpty();
        }

        public Enumeration<Object> keys() {
            return properties.keys();
        }

        public Set<Object> keySet() {
            return properties.keySet();
        }

        public int size() {
            return properties.size();
        }

        public Collection<Object> values() {
            return properties.values();
        }

        /**
         * 通过简单工厂模式返回实例
         */
        public static BuildProperties newInstance() throws IOException {
            return new BuildProperties();
        }

    }
}
