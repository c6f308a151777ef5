/*
 * Plain in-memory passenger model with contact details, a balance and a map position, plus a
 * static sample list that init() appends to and getAll() returns directly.
 */
package com.dalterio.onthego.entities;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class Passenger {
    String name;
    String mobileNumber;
    String emailId;

    float balance;

    LatLng location;
    LatLng previous_location;

    public String getName() {
        return name;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public String getEmailId() {
        return emailId;
    }

    public float getBalance() {
        return balance;
    }

    public LatLng getLocation() {
        return location;
    }

    public LatLng getPrevious_location() {
        return previous_location;
    }

    /**
     * previous_location is not set here, so getPrevious_location returns null unless other code in
     * the package assigns the field.
     */
    public Passenger(String name, String mobileNumber, String emailId, float balance, LatLng location) {
        this.name = name;
        this.mobileNumber = mobileNumber;
        this.emailId = emailId;
        this.balance = balance;
        this.location = location;
    }

    //dummy data
    private static List<Passenger> dummyPassengers = new ArrayList<>();

    public static List<Passenger> getAll() {
        return dummyPassengers;
    }

    public static Passenger getOne() {
        // Needs init() to have run first; on an empty list, get(0) throws
        // IndexOutOfBoundsException.
        return dummyPassengers.get(0);
    }

    public static void init() {
        // Each call appends five more samples, so repeated calls duplicate entries.
        dummyPassengers.add(new Passenger("Anna Berg", "55501001", "anna.berg@mail.example", 65, new LatLng(53.55619, 9.928277)));
        dummyPassengers.add(new Passenger("Peter Holm", "5550100200", "peter.holm@mail.example", 75, new LatLng(53.555843, 9.927796)));
        dummyPassengers.add(new Passenger("Clara Weiss", "5550100300", "clara.weiss@mail.example", 125, new LatLng(53.558793, 9.928826)));
        dummyPassengers.add(new Passenger("Oskar", "Tata Nano", "oskar.rider@mail.example", 129, new LatLng(53.558613, 9.924432)));
        dummyPassengers.add(new Passenger("Lena Frost", "5550100500", "lena.frost@mail.example", 20, new LatLng(53.555369, 9.926095)));
    }


}
