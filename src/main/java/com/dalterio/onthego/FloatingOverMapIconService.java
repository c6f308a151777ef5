/*
 * Draws a back button over other apps; a tap broadcasts the stored action with the stored ride id
 * and stops the service. onCreate adds the overlay before onStartCommand sets those two values,
 * and the click handler reads them only at tap time. The static isFloatingIconServiceAlive flag is
 * set on creation and cleared only by a tap.
 */
package com.dalterio.onthego;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;

import com.dalterio.onthego.utils.AppUtils;

public class FloatingOverMapIconService extends Service {

    private View frameLayout;
    private WindowManager windowManager;
    /**
     * Because this is static, a value set by one start carries over to later instances of the
     * service.
     */
    private static String BROADCAST_ACTION = "com.dalterio.onthego.driver.MainDriverActivity";
    private String str_ride_id;
    public static boolean isFloatingIconServiceAlive;

    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }


    public FloatingOverMapIconService() {

    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        createFloatingBackButton();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            if (null != intent) {
                BROADCAST_ACTION = intent.getStringExtra("BROADCAST_ACTION");
                str_ride_id = intent.getStringExtra("RIDE_ID");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This is the compatibility form of START_STICKY; a restart may call onStartCommand with a
        // null intent, which the check above skips.
        return START_STICKY_COMPATIBILITY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The parent check skips removal when addView never ran or failed.
        if (frameLayout != null && frameLayout.getParent() != null) windowManager.removeView(frameLayout);
    }

    private void createFloatingBackButton() {

        isFloatingIconServiceAlive = true;

        int LAYOUT_FLAG;
        // Overlays on Android O and later must use TYPE_APPLICATION_OVERLAY; older versions use
        // TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_PHONE;
        }
        // FLAG_NOT_FOCUSABLE keeps key focus with the app underneath, and touches outside the
        // button go to the windows behind it.
        WindowManager.LayoutParams mParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                LAYOUT_FLAG,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        mParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;

        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        frameLayout = LayoutInflater.from(getBaseContext()).inflate(R.layout.custom_start_ride_back_button_over_map, null);

        frameLayout.findViewById(R.id.custom_drawover_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(BROADCAST_ACTION);
                intent.putExtra("RIDE_ID", str_ride_id);
                sendBroadcast(intent);
                stopSelf();
                isFloatingIconServiceAlive = false;

            }
        });

        // The view is added only when it is not already attached and
        // AppUtils.isDrawOverlaysEnabled returns true; otherwise the alive flag is still set but
        // nothing appears.
        if (frameLayout != null && frameLayout.getWindowToken() == null && AppUtils.isDrawOverlaysEnabled(getBaseContext())) {
            try {
                windowManager.addView(frameLayout, mParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
