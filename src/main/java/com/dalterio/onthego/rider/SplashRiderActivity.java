/*
 * Shows a fading splash image while, in parallel, it loads cab types and the fare structure,
 * checks the installed version against the required minimum, and re-checks the last logged-in
 * phone number. Three flags record the end of the animation, the end of loading and the end of the
 * login check. Each async callback sets its flag and calls updateScreen, which moves on only once
 * all three are true. A confirmed login then opens MainRiderActivity, any other outcome opens
 * AuthRiderActivity, and either way the splash finishes.
 */
package com.dalterio.onthego.rider;

import android.animation.Animator;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.dalterio.onthego.APIHelper;
import com.dalterio.onthego.Config;
import com.dalterio.onthego.Helper;
import com.dalterio.onthego.R;
import com.dalterio.onthego.ROTGActivity;
import com.dalterio.onthego.UpdateAppFragment;
import com.dalterio.onthego.api.DBUtils;
import com.dalterio.onthego.entities.CabType;
import com.dalterio.onthego.entities.FareStructure;
import com.dalterio.onthego.entities.LoginRequest;
import com.dalterio.onthego.listeners.TaskCallback;
import com.dalterio.onthego.utils.PreferencesHelper;

public class SplashRiderActivity extends ROTGActivity {

    /**
     * Each flag starts false and is set from a different callback whose order of arrival is not
     * fixed, which is why every place that sets one re-runs updateScreen.
     */
    boolean isVideoPlayBackCompleted = false;
    boolean isLoadingCompleted = false;
    boolean isLoginChecked = false;
    boolean isUserLoggedIn = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Helper.init(this);

        // Below Jelly Bean the window flag hides the status bar; the decor view flag below is set
        // on every version.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

        setContentView(R.layout.activity_splash_rider);

        // Restores the stored environment postfix into Config before the loading calls start.
        Config.environmentPostfix = PreferencesHelper.getInstance().getEnvironmentPostfix();
        playIntroVideo();

        // Loading and the login check run alongside the animation; neither blocks onCreate.
        loadFareStructure();
        verifyAutoLogin();

        DBUtils.subscribeToNotificationChannels("Riders");
    }

    /**
     * With no stored phone number there is nothing to verify, so the check counts as done with
     * isUserLoggedIn still false, which later leads to the login screen.
     */
    private void verifyAutoLogin() {

        String phoneNumber = PreferencesHelper.getInstance().getLastLoggedUserPhoneNumber();
        if (phoneNumber != null) {
            isLoginChecked = false;
            verifyLogin(phoneNumber);
        } else
            isLoginChecked = true;
    }

    /**
     * Fetches user info for the stored phone behind a progress indicator; success counts as logged
     * in, failure as logged out, and both mark the check as done.
     */
    private void verifyLogin(String phoneNumber) {

        Helper.showProgress(this, getString(R.string.msg_getting_data), false);

        LoginRequest loginRequest = new LoginRequest();
        loginRequest.setPhone(phoneNumber);

        APIHelper.getUserInfo(loginRequest, true, new TaskCallback<Object>() {
            @Override
            public void onTaskSuccess(Object object) {
                Helper.hideProgress();

                isLoginChecked = true;
                isUserLoggedIn = true;

                updateScreen();
            }

            @Override
            public void onTaskFailed(Exception e) {
                Helper.hideProgress();
                isLoginChecked = true;
                isUserLoggedIn = false;

                updateScreen();
            }

            @Override
            public void onNoConnection() {
                Helper.hideProgress();
                Helper.showErrorToast(SplashRiderActivity.this, getString(R.string.msg_error_connection),
                        "Please check your connection and try again");

                // With no connection the check stays unfinished and updateScreen is not called, so
                // this path alone does not move the splash on.
                isLoginChecked = false;
                isUserLoggedIn = false;
            }
        });
    }

    /**
     * Without a network the activity finishes before anything is requested. Otherwise the first
     * FareStructure row is fetched in the background and, if present, stored as current before the
     * version check; an error or empty result only shows a toast and leaves isLoadingCompleted
     * false.
     */
    private void loadFareStructure() {
        if (!Helper.isNetworkAvailable(SplashRiderActivity.this)) {
            Helper.showToastOld(SplashRiderActivity.this, "Connection Error!");
            finish();
            return;
        }
        // Cab types are requested for "US" without waiting; the splash tracks no result for them.
        CabType.fetchAllAvailableCabTypes("US");

        ParseQuery<FareStructure> fareStructureParseQuery = ParseQuery.getQuery(FareStructure.class);
        fareStructureParseQuery.getFirstInBackground(new GetCallback<FareStructure>() {
            @Override
            public void done(FareStructure fareStructure, ParseException e) {
                if (e == null) {
                    if (fareStructure != null) {
                        FareStructure.setCurrentFareStructure(fareStructure);
                        // checkVersions reads the fare structure stored on the line above, so this
                        // order is needed.
                        checkVersions();
                    } else
                        Helper.showToastOld(SplashRiderActivity.this, "Some problem occurred, please try again after some time");
                } else {
                    Helper.showToastOld(SplashRiderActivity.this, "Some problem occurred, please try again after some time");
                }
            }
        });

    }

    /**
     * Compares the rider minimum from the current fare structure with the installed versionName. A
     * positive versionCompare result shows the update dialog and leaves loading unfinished, so the
     * splash does not advance; if package info cannot be read, the check is skipped and loading
     * counts as done.
     */
    private void checkVersions() {
        PackageManager manager = this.getPackageManager();
        PackageInfo info = null;
        try {
            String packageName = this.getPackageName();
            info = manager.getPackageInfo(packageName, 0);
            String version = info.versionName;
            if (Helper.versionCompare(FareStructure.getCurrentFareStructure().getMinAppRider(), version) > 0) {
                showUpdateAppDialog();
            } else {
                isLoadingCompleted = true;
                updateScreen();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            isLoadingCompleted = true;
            updateScreen();
        }
    }

    private void showUpdateAppDialog() {
        // The dialog gets the rider app link from the current fare structure.
        UpdateAppFragment dialog = UpdateAppFragment.newInstance(FareStructure.getCurrentFareStructure().getAppLinkRider());
        dialog.show(getSupportFragmentManager(), "Update App");
    }

    // Fades the splash image in; the end of the animation counts as the intro being finished.
    private void playIntroVideo() {

        View imageView = findViewById(R.id.img_splash);
        // Alpha starts at zero so the 750 ms fade to full opacity is visible.
        imageView.setAlpha(0.0f);
        imageView.animate().setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Only the end of the animation sets this flag; a cancel leaves it false.
                isVideoPlayBackCompleted = true;
                updateScreen();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        }).alpha(1.0f).setDuration(750);
    }

    /**
     * Does nothing until animation, loading and login check have all finished, so whichever
     * callback arrives last triggers the switch.
     */
    private void updateScreen() {
        if (isVideoPlayBackCompleted && isLoadingCompleted && isLoginChecked) {
            if (isUserLoggedIn)
                showMainActivity();
            else
                showLoginActivity();
        }
    }

    void showLoginActivity() {
        // finish removes the splash from the back stack, so Back does not return to it.
        startActivity(new Intent(this, AuthRiderActivity.class));
        finish();
    }

    void showMainActivity() {
        startActivity(new Intent(this, MainRiderActivity.class));
        finish();
    }
}
