package android.helper;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.Set;

/**
 * Phone number field. Numbers are read in the favorite country (US unless set) and handed out in
 * one stable form, E.164 ("+1" and the 10 national digits for the US), which is what the Rider
 * contact column holds.
 */
public class PhoneNumberEditText extends AppCompatEditText {

    private static final String DEFAULT_COUNTRY = "US";

    private static Set<String> countries;
    private static String favoriteCountry = DEFAULT_COUNTRY;

    public PhoneNumberEditText(Context context) {
        super(context);
        init();
    }

    public PhoneNumberEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PhoneNumberEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setInputType(InputType.TYPE_CLASS_PHONE);
    }

    /**
     * Loads the phone number metadata and the list of countries numbers can be read for.
     */
    public static void initCountries(Context context) {
        countries = PhoneNumberUtil.getInstance().getSupportedRegions();
    }

    /**
     * The country numbers without a "+" prefix are read in. Unknown codes are ignored.
     */
    public static void setFavoriteCountry(Context context, String countryCode) {
        if (countryCode == null) {
            return;
        }
        String code = countryCode.toUpperCase();
        if (countries == null || countries.contains(code)) {
            favoriteCountry = code;
        }
    }

    /**
     * True when the text holds a complete number; otherwise shows an error on the field.
     */
    public boolean isValid() {
        if (parse(getText() != null ? getText().toString() : null) == null) {
            setError("Invalid phone number");
            requestFocus();
            return false;
        }
        setError(null);
        return true;
    }

    /**
     * The number in E.164 form, e.g. "+12025550123", or the text as typed if it is no number.
     */
    public String getPhoneNumber() {
        String text = getText() != null ? getText().toString().trim() : "";
        Phonenumber.PhoneNumber number = parse(text);
        if (number == null) {
            return text;
        }
        return PhoneNumberUtil.getInstance().format(number, PhoneNumberUtil.PhoneNumberFormat.E164);
    }

    /**
     * Shows the given number (any form, "" clears the field) in its printable form.
     */
    public void setPhoneNumber(String phoneNumber) {
        setError(null);
        setText(getPrintableMobileNumber(phoneNumber));
    }

    /**
     * "(202) 555-0123" for a number of the favorite country, "+44 20 7946 0018" for others; text
     * that is no number comes back unchanged, null as "".
     */
    public static String getPrintableMobileNumber(String phoneNumber) {
        if (phoneNumber == null) {
            return "";
        }
        Phonenumber.PhoneNumber number = parse(phoneNumber);
        if (number == null) {
            return phoneNumber;
        }
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        if (number.getCountryCode() == util.getCountryCodeForRegion(favoriteCountry)) {
            return util.format(number, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
        }
        return util.format(number, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
    }

    /**
     * The E.164 form of a number, or the text unchanged if it is no number.
     */
    public static String getMobileNumberForUse(String phoneNumber) {
        Phonenumber.PhoneNumber number = parse(phoneNumber);
        if (number == null) {
            return phoneNumber;
        }
        return PhoneNumberUtil.getInstance().format(number, PhoneNumberUtil.PhoneNumberFormat.E164);
    }

    /**
     * The number read in the favorite country, or null unless it has a full length for its
     * country (10 national digits for the US).
     */
    private static Phonenumber.PhoneNumber parse(String phoneNumber) {
        if (phoneNumber == null || phoneNumber.trim().length() == 0) {
            return null;
        }
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        try {
            Phonenumber.PhoneNumber number = util.parse(phoneNumber.trim(), favoriteCountry);
            if (util.isPossibleNumberWithReason(number) == PhoneNumberUtil.ValidationResult.IS_POSSIBLE) {
                return number;
            }
        } catch (NumberParseException e) {
            // not a number
        }
        return null;
    }
}
