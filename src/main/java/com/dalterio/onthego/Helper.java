/*
 * Static helpers shared across the app's screens: they wrap Toast, ProgressDialog and AlertDialog
 * with null-context guards, format money, dates, versions and codes, check form fields and
 * passwords, turn places and addresses into SimpleLocation values and ride types, post
 * notifications and open other apps. State lives in static fields: the application context from
 * init, the single progress dialog, a notification counter and one Random. locationFromPlace and
 * getDeviceID fall back quietly (no geocoding, empty ID) until init has stored the context. Phone
 * number work is handed to PhoneNumberEditText, so it follows that class's favorite country.
 */
package com.dalterio.onthego;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.helper.PhoneNumberEditText;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.InputType;
import android.util.Base64;
import android.util.Patterns;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.directions.route.Route;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.dalterio.onthego.entities.SimpleLatLng;
import com.dalterio.onthego.entities.SimpleLocation;
import com.dalterio.onthego.entities.TimeDistanceResult;
import com.dalterio.onthego.utils.Base64Utils;
import com.dalterio.onthego.utils.DistanceAlgorithm;
import com.dalterio.onthego.utils.PreferencesHelper;
import com.dalterio.onthego.utils.TaskListener;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * App-wide helpers: dialogs and toasts, formatting, validation, locations, device info and
 * stored settings. init must run (OnTheGoApp does it) before the members that need a context.
 */
public class Helper {

    /**
     * Key handed to Base64Utils by both encrypt and decrypt, so both use the same key.
     */
    private static final String ENCRYPTION_KEY = "com.dalterio.onthego";
    /**
     * Name of the Parse Cloud function that sendSimpleSMSMessage calls.
     */
    private static final String FUNCTION_SEND_SMS = "SendSMS";
    /**
     * Used both to create the channel and to build each notification, so the two always match.
     */
    private static final String NOTIFICATION_CHANNEL_ID = "ride_updates";
    /**
     * Prefix that appendCurrency puts before the amount.
     */
    private static final String CURRENCY = "$";

    // Average driving speed used for arrival estimates.
    private static final double AVERAGE_SPEED_MPH = 27.6;

    // Place type number of an airport, as kept in SimpleLocation.locationTypes.
    private static final int LOCATION_TYPE_AIRPORT = 2;

    // Ride types, as FindRideFragment shows them.
    private static final int RIDE_TYPE_IN = 0;
    /**
     * getRideType returns one of these three values.
     */
    public static final int RIDE_TYPE_OUT = 1;
    public static final int RIDE_TYPE_AIRPORT = 2;

    /**
     * A five-digit ZIP with an optional four-digit extension; group 1 is the five digits, and the
     * word boundaries keep it from matching inside a longer run of digits.
     */
    private static final Pattern ZIP_CODE = Pattern.compile("\\b(\\d{5})(-\\d{4})?\\b");

    /**
     * The application context, not an activity, so keeping it in a static field does not hold on
     * to a screen; it is null until init runs.
     */
    private static Context appContext;
    /**
     * The single dialog shared by showProgress and hideProgress; null while none is shown.
     */
    private static ProgressDialog progressDialog;
    /**
     * Raised before each notify, so the first id is 1 and each notification gets its own id
     * instead of replacing the last one.
     */
    private static int notificationId = 0;
    /**
     * One shared generator for the reset and login codes.
     */
    private static final Random random = new Random();

    public static void init(Context context) {
        // getApplicationContext lets init be called with any context, such as an activity.
        appContext = context.getApplicationContext();
    }

    //region Progress, toasts and dialogs

    /**
     * Shows one progress dialog, replacing any shown before.
     */
    public static void showProgress(Context context, String message, boolean cancelable) {
        // Dismissing first keeps at most one dialog in the static field, so an earlier dialog is
        // never dropped without being closed.
        hideProgress();
        // A finishing activity can no longer show a window; the earlier dialog is still gone in
        // that case.
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(cancelable);
        progressDialog.show();
    }

    public static void hideProgress() {
        if (progressDialog != null) {
            try {
                // Dismiss can throw when the dialog's window is already gone, for example after
                // its activity ended; the field is cleared either way.
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            progressDialog = null;
        }
    }

    public static void showToast(Context context, String message) {
        toast(context, message, Toast.LENGTH_SHORT);
    }

    public static void showToastOld(Context context, String message) {
        toast(context, message, Toast.LENGTH_LONG);
    }

    public static void showErrorToast(Context context) {
        toast(context, "Some problem occurred, please try again", Toast.LENGTH_LONG);
    }

    public static void showErrorToast(Context context, String title, String message) {
        toast(context, titled(title, message), Toast.LENGTH_LONG);
    }

    public static void showSuccessToast(Context context, String message) {
        toast(context, message, Toast.LENGTH_SHORT);
    }

    public static void showSuccessToast(Context context, String title, String message) {
        toast(context, titled(title, message), Toast.LENGTH_LONG);
    }

    public static void showWarningToast(Context context, String title, String message) {
        toast(context, titled(title, message), Toast.LENGTH_LONG);
    }

    private static String titled(String title, String message) {
        // A blank or null message leaves just the title: title "Saved" with message "" shows
        // "Saved".
        return isValid(message) ? title + "\n" + message : title;
    }

    private static void toast(Context context, String message, int duration) {
        // Every toast helper goes through here, so a null context makes each of them a silent
        // no-op.
        if (context == null) {
            return;
        }
        Toast.makeText(context, message, duration).show();
    }

    /**
     * Asks the message as a yes/no question; yes runs the listener.
     */
    public static void getConfirmation(Context context, String message, DialogInterface.OnClickListener yesListener) {
        if (context == null) {
            return;
        }
        // Passes a null title, the Yes/No texts from resources and cancelable, with no listener
        // for No, which just closes the dialog.
        getConfirmation(context, null, message, context.getString(R.string.yes), context.getString(R.string.no), true, yesListener, null);
    }

    public static void getConfirmation(Context context, String title, String positiveText, String negativeText, boolean cancelable,
                                       DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
        // The same dialog with no message, only a title.
        getConfirmation(context, title, null, positiveText, negativeText, cancelable, positiveListener, negativeListener);
    }

    public static void getConfirmation(Context context, String title, String message, String positiveText, String negativeText, boolean cancelable,
                                       DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
        if (context == null) {
            return;
        }
        // A null title or message leaves that part out of the dialog.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(positiveText, positiveListener)
                .setNegativeButton(negativeText, negativeListener)
                .show();
    }

    public static void showFullscreenImage(FragmentManager fragmentManager, String imageUrl) {
        ZoomImageFragment.newInstance(imageUrl, null).show(fragmentManager, ZoomImageFragment.class.getName());
    }

    public static void showFullscreenImage(Fragment fragment, String imageUrl) {
        // The child fragment manager ties the image dialog to this fragment rather than to its
        // activity.
        showFullscreenImage(fragment.getChildFragmentManager(), imageUrl);
    }

    //endregion

    //region Formatting and validation

    public static String appendCurrency(double amount) {
        // Locale.US keeps the decimal point a dot whatever the device language: 3.5 gives "$3.50".
        return CURRENCY + String.format(Locale.US, "%.2f", amount);
    }

    public static double round(double value, int places) {
        // Going through Double.toString rounds the decimal text, not the binary value:
        // round(2.675, 2) gives 2.68, although the double itself lies just below 2.675.
        return new BigDecimal(Double.toString(value)).setScale(places, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * True for text that is not null and not blank.
     */
    public static boolean isValid(CharSequence text) {
        return text != null && text.toString().trim().length() > 0;
    }

    /**
     * Every field must hold text, and an email field a valid email. Each failing field shows an
     * error; the first one takes the focus.
     */
    public static boolean validate(List<View> fields) {
        boolean valid = true;
        // The loop never stops early, so each failing field gets its error and fields that now
        // pass have old errors cleared by setError(null).
        for (View view : fields) {
            // Views that are not text fields are passed over and never fail.
            if (!(view instanceof TextView)) {
                continue;
            }
            TextView field = (TextView) view;
            String error = null;
            if (!isValid(field.getText())) {
                error = field.getContext().getString(R.string.error_field_required);
            } else if (isEmailField(field) && !Patterns.EMAIL_ADDRESS.matcher(field.getText().toString().trim()).matches()) {
                error = "Invalid email address";
            }
            field.setError(error);
            if (error != null && valid) {
                field.requestFocus();
                valid = false;
            }
        }
        return valid;
    }

    private static boolean isEmailField(TextView field) {
        // Masking the class and variation bits drops flags such as capitalization, so a field set
        // to email plus other flags still counts as an email field.
        int variation = field.getInputType() & (InputType.TYPE_MASK_CLASS | InputType.TYPE_MASK_VARIATION);
        return variation == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
                || variation == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS);
    }

    /**
     * Same text, same result; decrypt reverses it.
     */
    public static String encrypt(String text) {
        if (text == null) {
            return null;
        }
        return Base64Utils.encode(text, ENCRYPTION_KEY);
    }

    /**
     * Null for null or text that encrypt did not make.
     */
    public static String decrypt(String text) {
        if (text == null) {
            return null;
        }
        try {
            return Base64Utils.decode(text, ENCRYPTION_KEY);
        } catch (IllegalArgumentException e) {
            // Text that Base64Utils rejects with IllegalArgumentException becomes null.
            return null;
        }
    }

    /**
     * One-way, salted hash of a password to store (PBKDF2): "salt$hash", both in Base64.
     */
    public static String hashPassword(String password) {
        // A fresh 16-byte salt on each call means the same password hashes differently each time;
        // checkPassword reads the salt back from the stored string.
        byte[] salt = new byte[16];
        new SecureRandom().nextBytes(salt);
        return hashPassword(password, salt);
    }

    private static String hashPassword(String password, byte[] salt) {
        try {
            // 10000 iterations give a 256-bit (32-byte) key; with NO_WRAP the result is 24 Base64
            // characters of salt, then "$", then 44 characters of hash. Base64 never uses "$", so
            // the first "$" always splits the two.
            byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                    .generateSecret(new PBEKeySpec(password.toCharArray(), salt, 10000, 256)).getEncoded();
            return Base64.encodeToString(salt, Base64.NO_WRAP) + "$" + Base64.encodeToString(hash, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // Wrapped so that callers need not handle a checked exception.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Whether the typed password is the stored one: a hashPassword value, or a value stored
     * before in the encrypt form.
     */
    public static boolean checkPassword(String typed, String stored) {
        if (typed == null || stored == null) {
            return false;
        }
        // No "$" means the older encrypt form; decrypt returns null for text it cannot read, and
        // equals then gives false.
        int split = stored.indexOf('$');
        if (split < 0) {
            return typed.equals(decrypt(stored));
        }
        byte[] salt = Base64.decode(stored.substring(0, split), Base64.NO_WRAP);
        // Rehashing the typed password with the stored salt must rebuild the exact stored string;
        // MessageDigest.isEqual compares the two without stopping at the first differing byte.
        return MessageDigest.isEqual(stored.getBytes(), hashPassword(typed, salt).getBytes());
    }

    public static String formatDateAndTime(long time) {
        // Uses a 12-hour clock with AM/PM; Locale.US keeps the month names in English.
        return new SimpleDateFormat("MMM dd, yyyy hh:mm a", Locale.US).format(new Date(time));
    }

    public static String formatDateBrainTree(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
    }

    /**
     * Compares dotted version numbers part by part: positive when version1 is newer. Missing
     * parts count as 0.
     */
    public static int versionCompare(String version1, String version2) {
        // Null counts as having no parts, so it compares equal to "0"; "1.0" and "1" also compare
        // equal.
        String[] parts1 = version1 != null ? version1.trim().split("\\.") : new String[0];
        String[] parts2 = version2 != null ? version2.trim().split("\\.") : new String[0];
        for (int i = 0; i < Math.max(parts1.length, parts2.length); i++) {
            int part1 = i < parts1.length ? versionPart(parts1[i]) : 0;
            int part2 = i < parts2.length ? versionPart(parts2[i]) : 0;
            if (part1 != part2) {
                // Parts compare as numbers, not as text: "1.10" is newer than "1.2" because 10 >
                // 2.
                return Integer.compare(part1, part2);
            }
        }
        return 0;
    }

    private static int versionPart(String part) {
        try {
            return Integer.parseInt(part.trim());
        } catch (NumberFormatException e) {
            // A part that is not a plain integer, such as "2b", counts as 0.
            return 0;
        }
    }

    /**
     * "mm:ss" of the given milliseconds.
     */
    public static String toMinuteString(long millis) {
        // Negative times clamp to zero. 125000 ms is 125 s, which gives "02:05". Minutes are not
        // capped at 59, so 100 minutes shows as "100:00".
        long seconds = Math.max(millis, 0) / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    public static double calculateMinutes(long endTime, long startTime) {
        // Returns fractional minutes: times 90000 ms apart give 1.5, and the result is negative
        // when endTime is earlier.
        return (endTime - startTime) / 60000.0;
    }

    public static String getPrintableMobileNumber(String phoneNumber) {
        return PhoneNumberEditText.getPrintableMobileNumber(phoneNumber);
    }

    public static String getMobileNumberForUse(String phoneNumber) {
        return PhoneNumberEditText.getMobileNumberForUse(phoneNumber);
    }

    /**
     * The code a rider gives the driver at pickup.
     */
    public static String getRandomResetCode() {
        // nextInt(10000) gives 0 to 9999, padded to four digits, so 42 becomes "0042".
        return String.format(Locale.US, "%04d", random.nextInt(10000));
    }

    /**
     * The code sent by SMS to sign in.
     */
    public static String getRandomLoginOTP() {
        // Gives 0 to 99999, padded to five digits.
        return String.format(Locale.US, "%05d", random.nextInt(100000));
    }

    //endregion

    //region Locations and routes

    public static Location getLocation(double latitude, double longitude) {
        // The provider name is left empty; only the coordinates are set.
        Location location = new Location("");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    public static List<SimpleLatLng> simpleLatLongFromRoute(Route route) {
        List<SimpleLatLng> latLngs = new ArrayList<>();
        // A null route or a null point list gives an empty list.
        if (route != null && route.getPoints() != null) {
            for (LatLng latLng : route.getPoints()) {
                latLngs.add(new SimpleLatLng(latLng));
            }
        }
        return latLngs;
    }

    public static Route getRouteFromSimpleLatLongs(List<SimpleLatLng> latLngs) {
        List<LatLng> points = new ArrayList<>();
        if (latLngs != null) {
            for (SimpleLatLng latLng : latLngs) {
                points.add(latLng.toLatLng());
            }
        }
        // A null list still gives a Route, with no points.
        Route route = new Route();
        route.addPoints(points);
        return route;
    }

    /**
     * Length in miles of the path through the points.
     */
    public static double getTotalMiles(List<SimpleLatLng> latLngs) {
        double miles = 0;
        if (latLngs != null) {
            // Adds the distance of each consecutive pair of points; fewer than two points give 0.
            for (int i = 1; i < latLngs.size(); i++) {
                SimpleLatLng from = latLngs.get(i - 1);
                SimpleLatLng to = latLngs.get(i);
                miles += DistanceAlgorithm.getDistanceMile(from.latitude, from.longitude, to.latitude, to.longitude);
            }
        }
        return miles;
    }

    /**
     * Distance and driving time between two points, from the straight-line distance at an
     * average speed. The result (a TimeDistanceResult) goes to onTaskDone.
     */
    public static void getTimeDistance(Context context, SimpleLatLng from, SimpleLatLng to, TaskListener listener) {
        // The context is not used, and the result reaches the listener before this method returns.
        double miles = DistanceAlgorithm.getDistanceMile(from.latitude, from.longitude, to.latitude, to.longitude);
        long meters = Math.round(DistanceAlgorithm.getDistanceMeter(from.latitude, from.longitude, to.latitude, to.longitude));
        // Converts to seconds at the average speed, then to whole minutes rounded up with a
        // minimum of 1: 5.52 miles is 720 s, giving "12 mins" and "5.5 mi"; zero distance gives "1
        // min".
        long seconds = Math.round(miles / AVERAGE_SPEED_MPH * 3600);
        long minutes = Math.max(1, (seconds + 59) / 60);
        TimeDistanceResult result = new TimeDistanceResult(
                new TimeDistanceResult.TextValue(String.format(Locale.US, "%.1f mi", miles), meters),
                new TimeDistanceResult.TextValue(minutes + (minutes == 1 ? " min" : " mins"), seconds));
        listener.onTaskDone(result);
    }

    /**
     * The device geocoder's address at the point, or null.
     */
    public static Address addressFromPlace(Context context, double latitude, double longitude) {
        try {
            // Asks for at most one result; geocoder errors, such as having no network, are caught
            // and give null.
            List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
            if (addresses != null && !addresses.isEmpty()) {
                return addresses.get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static SimpleLocation locationFromAddress(Address address, String title) {
        // getMaxAddressLineIndex is -1 when there are no address lines, so the locality stands in
        // for the text.
        String text = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : address.getLocality();
        return new SimpleLocation(title, new SimpleLatLng(address.getLatitude(), address.getLongitude()), text,
                address.getLocality() != null ? address.getLocality() : "", address.getPostalCode());
    }

    /**
     * The place's point and address; locality and postal code come from the device geocoder, the
     * postal code else from the address text.
     */
    public static SimpleLocation locationFromPlace(Place place, String title) {
        LatLng latLng = place.getLatLng();
        // Without init the geocoder step is skipped, so the address fallback comes from the place
        // alone and locality stays empty.
        Address geocoded = appContext != null ? addressFromPlace(appContext, latLng.latitude, latLng.longitude) : null;

        String address = place.getAddress();
        if (!isValid(address)) {
            // When the place address is blank, the first geocoded line is used, or else the place
            // name.
            address = geocoded != null && geocoded.getMaxAddressLineIndex() >= 0 ? geocoded.getAddressLine(0) : place.getName();
        }
        String locality = geocoded != null && geocoded.getLocality() != null ? geocoded.getLocality() : "";
        String cityCode = geocoded != null ? geocoded.getPostalCode() : null;
        if (cityCode == null && address != null) {
            Matcher matcher = ZIP_CODE.matcher(address);
            // Keeps the last match, since the ZIP usually ends an address: in "Suite 12345, Town
            // 62704-1234" the result is "62704".
            while (matcher.find()) {
                cityCode = matcher.group(1);
            }
        }
        List<Integer> types = new ArrayList<>();
        // The only airport test here is the word in the place name.
        if (place.getName() != null && place.getName().toLowerCase(Locale.US).contains("airport")) {
            types.add(LOCATION_TYPE_AIRPORT);
        }
        return new SimpleLocation(title, new SimpleLatLng(latLng), address, locality, cityCode, types);
    }

    public static boolean isLocationAirport(SimpleLocation location) {
        if (location == null) {
            return false;
        }
        // True for the airport tag that locationFromPlace sets, or for the word "airport" anywhere
        // in the address in either case.
        if (location.getLocationTypes() != null && location.getLocationTypes().contains(LOCATION_TYPE_AIRPORT)) {
            return true;
        }
        return location.getAddress() != null && location.getAddress().toLowerCase(Locale.US).contains("airport");
    }

    /**
     * 2 when either end is an airport, 1 between different localities, else 0.
     */
    public static int getRideType(SimpleLocation pickup, SimpleLocation drop) {
        if (isLocationAirport(pickup) || isLocationAirport(drop)) {
            return RIDE_TYPE_AIRPORT;
        }
        // Localities compare case-insensitively. A drop with no locality against a pickup that has
        // one counts as a different locality, while a pickup with no locality always gives 0 here.
        if (pickup != null && drop != null && pickup.getLocality() != null && !pickup.getLocality().equalsIgnoreCase(drop.getLocality())) {
            return RIDE_TYPE_OUT;
        }
        return RIDE_TYPE_IN;
    }

    //endregion

    //region Settings and notifications

    public static boolean isNotificationEnabled() {
        return PreferencesHelper.getInstance().isNotificationEnabled();
    }

    public static void setNotificationEnabled(boolean enabled) {
        PreferencesHelper.getInstance().setNotificationEnabled(enabled);
    }

    public static boolean isLocationEnabled() {
        return PreferencesHelper.getInstance().isLocationEnabled();
    }

    public static void setLocationEnabled(boolean enabled) {
        PreferencesHelper.getInstance().setLocationEnabled(enabled);
    }

    /**
     * Posts a notification that opens the app, unless notifications are turned off in settings.
     */
    public static void createNotification(Context context, String title, String message) {
        if (context == null || !isNotificationEnabled()) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        // Android 8.0 and later need a channel before posting; creating a channel that already
        // exists leaves it as it is, so this can run on every call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setAutoCancel(true);
        // The launch intent can be null, and the notification is then posted without a content
        // intent.
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launchIntent != null) {
            // Request code 0 with FLAG_UPDATE_CURRENT makes these notifications share one
            // PendingIntent; Android 12 and later require the mutability flag to be given.
            builder.setContentIntent(PendingIntent.getActivity(context, 0, launchIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        manager.notify(++notificationId, builder.build());
    }

    //endregion

    //region Device and other apps

    public static String getOSVersion() {
        return "Android " + Build.VERSION.RELEASE;
    }

    public static String getDeviceName() {
        String model = Build.MODEL != null ? Build.MODEL : "";
        String manufacturer = Build.MANUFACTURER != null ? Build.MANUFACTURER : "";
        // Avoids repeating the maker: maker "Acme" with model "Acme X1" gives "Acme X1", and with
        // model "X1" it also gives "Acme X1".
        if (model.toLowerCase(Locale.US).startsWith(manufacturer.toLowerCase(Locale.US))) {
            return model;
        }
        return manufacturer + " " + model;
    }

    public static String getDeviceID() {
        if (appContext == null) {
            // Returns an empty string until init has stored the context.
            return "";
        }
        return Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // True only when an active network exists and reports that it is connected.
        return info != null && info.isConnected();
    }

    public static void emailTo(Context context, String email) {
        emailTo(context, email, null, null);
    }

    public static void emailTo(Context context, String email, String subject, String body) {
        // SENDTO with a mailto URI limits the choice to email apps, and fromParts encodes the
        // address.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", email, null));
        if (subject != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        if (body != null) {
            intent.putExtra(Intent.EXTRA_TEXT, body);
        }
        startActivity(context, intent);
    }

    public static void callTo(Context context, String number) {
        // DIAL only opens the dialer with the number filled in; the user still places the call.
        startActivity(context, new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number, null)));
    }

    public static void openUrl(Context context, String url) {
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }
        startActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    private static void startActivity(Context context, Intent intent) {
        // Starting an activity from a non-activity context, such as the application context, needs
        // NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // When no installed app handles the intent, the user sees a toast instead of the app
            // crashing.
            showToast(context, "No app found to open this");
        }
    }

    /**
     * Sends a text message through the backend's SendSMS function. A number without "+" is taken
     * as a number of the favorite country.
     */
    public static void sendSimpleSMSMessage(String number, String message, final TaskListener listener) {
        HashMap<String, Object> params = new HashMap<>();
        // A number that starts with "+" passes unchanged; otherwise it is put in E.164 form, and
        // text that is not a number is sent as typed.
        params.put("receiver", number.startsWith("+") ? number : getMobileNumberForUse(number));
        params.put("message", message);
        ParseCloud.callFunctionInBackground(FUNCTION_SEND_SMS, params, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, ParseException e) {
                // On success the function's result goes to onTaskDone; CONNECTION_FAILED goes to
                // onConnectionError; any other error passes its message to onTaskFailed.
                if (e == null) {
                    listener.onTaskDone(o);
                } else if (e.getCode() == ParseException.CONNECTION_FAILED) {
                    listener.onConnectionError();
                } else {
                    listener.onTaskFailed(e.getMessage());
                }
            }
        });
    }

    //endregion
}
