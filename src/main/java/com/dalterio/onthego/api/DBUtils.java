/*
 * Sets up the Parse backend client and keeps this device's installation record in step with push
 * settings. initDatabase registers the entity subclasses, initializes Parse with a local
 * datastore, optionally opens a live-query socket and saves the installation with a sender id.
 * subscribeToNotificationChannels later rewrites the channel list on that same current
 * installation.
 */
package com.dalterio.onthego.api;

import android.content.Context;

import com.parse.Parse;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.dalterio.onthego.Config;
import com.dalterio.onthego.R;
import com.dalterio.onthego.entities.CabType;
import com.dalterio.onthego.entities.Driver;
import com.dalterio.onthego.entities.FAQ;
import com.dalterio.onthego.entities.FareStructure;
import com.dalterio.onthego.entities.FlatRate;
import com.dalterio.onthego.entities.License;
import com.dalterio.onthego.entities.Rider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tgio.parselivequery.LiveQueryClient;

public abstract class DBUtils {
    public static void initDatabase(Context context, String appID, String clientKey, String url) {
        // Subclasses are registered before Parse.initialize so that queries return these typed
        // entity objects.
        ParseObject.registerSubclass(FareStructure.class);
        ParseObject.registerSubclass(Rider.class);
        ParseObject.registerSubclass(Driver.class);
        ParseObject.registerSubclass(CabType.class);
        ParseObject.registerSubclass(License.class);
        ParseObject.registerSubclass(FlatRate.class);
        ParseObject.registerSubclass(FAQ.class);

        Parse.initialize(new Parse.Configuration.Builder(context)
                .applicationId(appID)
                .enableLocalDataStore()
                .clientKey(clientKey)
                .server(url)
                .build()
        );

        // The live-query connection is opened only when Config.removeFirebase is set.
        if(Config.removeFirebase) {
            LiveQueryClient.init("wss://livequery.example", appID, true);
            LiveQueryClient.connect();
        }

        ParseInstallation installation = ParseInstallation.getCurrentInstallation();

        String gcm_sender_id = "";
        try {
            // Keeps the text after the first colon, so "abc:123" gives "123"; with no colon the
            // index throws, the catch prints it, and the empty id is stored.
            gcm_sender_id = context.getString(R.string.gcm_sender_id).split(":")[1];
        }catch(Exception e){
            e.printStackTrace();
        }
        installation.put("GCMSenderId", gcm_sender_id);
        installation.saveInBackground();
    }

    public static void subscribeToNotificationChannels(String ...channels){
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        List<String> channelList = new ArrayList<>();
        channelList.addAll(Arrays.asList(channels));
        // Put replaces the whole list, so each call drops channels set by earlier calls; with no
        // arguments an empty list is stored.
        installation.put("channels", channelList);
        installation.saveInBackground();
    }

}
