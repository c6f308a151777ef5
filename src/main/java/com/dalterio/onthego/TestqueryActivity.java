/*
 * When the floating button is tapped, fetches Rider objects from Parse and rebuilds two list
 * fields on each one. Every entry of a rider's sandbox and live payment-method lists is turned
 * into a string, passed through Helper.encrypt and stored, in the same order, under
 * signatures_test and signatures. All fetched riders are then saved in one batch. The results are
 * only printed to standard output.
 */
package com.dalterio.onthego;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.SaveCallback;
import com.dalterio.onthego.entities.Rider;

import java.util.ArrayList;
import java.util.List;

public class TestqueryActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_testquery);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startTest();
            }
        });
    }

    void startTest(){
        System.currentTimeMillis();
        // The query has no constraints, so it returns riders up to the server's default result
        // limit.
        ParseQuery<Rider> riderQuery = ParseQuery.getQuery(Rider.class);
        riderQuery.findInBackground(new FindCallback<Rider>() {
            @Override
            public void done(List<Rider> list, ParseException e) {
                // A null exception means the fetch worked and list holds the results.
                if (e == null) {
                    System.out.println("[" + list.size() + "] Riders retrieved!");
                    List sandboxPaymentMethods;
                    List livePaymentMethods;
                    List signaturesUpdated;
                    // Typed as ParseObject because only getList and put are needed here.
                    for (ParseObject rider: list) {
                        sandboxPaymentMethods = rider.getList("payment_methods_sandbox");
                        livePaymentMethods = rider.getList("payment_methods_live");
                        // A missing list leaves that rider's existing signatures untouched, while
                        // an empty list writes an empty one.
                        if(sandboxPaymentMethods!=null){
                            // A fresh list for each rider and each field, so no two riders share
                            // one list object.
                            signaturesUpdated = new ArrayList();
                            for(Object paymentMethod: sandboxPaymentMethods){
                                signaturesUpdated.add(Helper.encrypt(paymentMethod.toString()));
                            }
                            rider.put("signatures_test", signaturesUpdated);
                        }
                        if(livePaymentMethods!=null){
                            signaturesUpdated = new ArrayList();
                            for(Object paymentMethod: livePaymentMethods){
                                signaturesUpdated.add(Helper.encrypt(paymentMethod.toString()));
                            }
                            rider.put("signatures", signaturesUpdated);
                        }
                    }
                    
                    // Saves every fetched rider, including those with neither list, and reports
                    // success or failure once for the whole batch.
                    ParseObject.saveAllInBackground(list, new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            if(e == null){
                                System.out.println("Saved successfully!");
                            } else {
                                System.out.println("Saving Failed! "+e.getMessage());
                                e.printStackTrace();
                            }
                        }
                    });


                } else {
                    System.out.println("Ride Retrieving Failed! "+e.getMessage());
                    e.printStackTrace();
                }
            }
        });

    }

}
