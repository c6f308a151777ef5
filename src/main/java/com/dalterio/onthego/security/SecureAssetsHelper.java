/*
 * Reads an app id, client key, server URL and toll key from a bundled asset and returns them in a
 * SecureAssets object. GraphicsToText turns the asset stream into JSON text, and each of the four
 * values is Base64-decoded and XORed with TAG. Any failure is printed, and the object is returned
 * with whatever fields were set before the failure.
 */
package com.dalterio.onthego.security;

import android.content.Context;

import com.dalterio.onthego.utils.Base64Utils;
import com.dalterio.onthego.utils.GraphicsToText;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;

public class SecureAssetsHelper {

    // Also used as the XOR key for the asset values.
    private static final String TAG = "com.dalterio.onthego";
    private static final String ASSET_FILE_NAME = "data.mp3";

    public static SecureAssets getSecureAssets(Context context) {

        SecureAssets secureAssets = new SecureAssets();
        try {
            InputStream inputStream = context.getAssets().open(ASSET_FILE_NAME);
            String jsonTxt = GraphicsToText.getString(inputStream, ",");
            JSONObject jsonObject = new JSONObject(jsonTxt);

            secureAssets.setAppId(getValue(jsonObject, "dimension"));
            secureAssets.setClientKey(getValue(jsonObject, "dpi"));
            secureAssets.setServerUrl(getValue(jsonObject, "encoding"));
            secureAssets.setTollSmartKey(getValue(jsonObject, "format"));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return secureAssets;
    }

    private static String getValue(JSONObject jsonObject, String key) throws JSONException {
        String value = jsonObject.getString(key);
        // Appends "==" to the stored text before Base64-decoding it with TAG as the XOR key.
        return Base64Utils.decode(value + "==", TAG);
    }

}
