/*
 * Models a fare as a list of SimpleCharge line items plus a tip. addSimpleCharge, addSimpleCharges
 * and setTip keep a running totalAmount in step with them. A line item's amount is either a final
 * sum or a quantity. getAmountForCabType multiplies a quantity by the matching CabType rate, and
 * getCloneForCabType and calculateTotalForCab use it to price the same items for a given cab.
 * convertToListItems flattens items into read-only title and amount maps keyed by TEXT1 and TEXT2.
 */
package com.dalterio.onthego.entities;

import com.dalterio.onthego.Helper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RideCharge implements Serializable {

    public static final String TEXT1 = "text1";
    public static final String TEXT2 = "text2";

    /**
     * Updated incrementally by the add methods and setTip, never recomputed. Adding to charges
     * directly bypasses it, unlike calculateTotal, which sums the list.
     */
    public double totalAmount = 0d;
    public double tipAmount = 0d;
    public List<SimpleCharge> charges;

    public RideCharge() {
        charges = new ArrayList<>();
    }

    /**
     * Gives 85 percent of the item sum, then adds the whole tip. For example, items of 10 and 10
     * give 20, times 0.85 is 17, and a tip of 3 makes 20.
     */
    public double calculateTotalForDriver() {
        double total = 0;
        for (SimpleCharge charge : charges) {
            total += charge.amount;
        }
        total = 0.85f * total;
        total += tipAmount;
        return total;
    }

    /**
     * Recomputes the sum from the items plus the tip, independently of totalAmount.
     */
    public double calculateTotal() {
        double total = 0;
        for (SimpleCharge charge : charges) {
            total += charge.amount;
        }
        total += tipAmount;
        return total;
    }

    /**
     * Prices every item for the cab, raises the sum to the cab's minimum charge, then subtracts
     * the eco discount percentage when requested. For example, a sum of 8 with a minimum of 10
     * becomes 10, and a 20 percent discount leaves 8. The tip is not included.
     */
    public double calculateTotalForCab(CabType cab, boolean doApplyDiscount) {
        double total = 0;
        for (SimpleCharge charge : charges) {
            total += charge.getAmountForCabType(cab);
        }
        total = Math.max(total, cab.getMinimumCharge());
        if (doApplyDiscount && cab.getEcoDiscount() > 0) {
            total -= (total * cab.getEcoDiscount()) / 100f;
        }
        return total;
    }

    /**
     * Replaces the previous tip inside totalAmount instead of adding to it. A total of 20 with a
     * tip of 2, after setTip(5), becomes 23.
     */
    public void setTip(double tipAmount) {
        this.totalAmount -= this.tipAmount;
        this.tipAmount = tipAmount;
        this.totalAmount += this.tipAmount;
    }

    public void addSimpleCharge(SimpleCharge simpleCharge) {
        charges.add(simpleCharge);
        this.totalAmount += simpleCharge.amount;
    }

    public void addSimpleCharges(List<SimpleCharge> simpleCharges) {
        charges.addAll(simpleCharges);
        for (SimpleCharge simpleCharge : simpleCharges) {
            this.totalAmount += simpleCharge.amount;
        }
    }

    /**
     * True only when the fare has exactly one item and that item is FLAT_RATE.
     */
    public boolean isFlatRateCharge() {
        return charges.size() == 1 && charges.get(0).type == SimpleCharge.ChargeType.FLAT_RATE;
    }

    /**
     * Builds a new fare whose items carry cab-priced amounts, rounded to two decimals by the
     * constructor. The tip is copied unchanged. A BASE_FARE item without valid detail text gets
     * the cab's minimum charge as its detail.
     */
    public RideCharge getCloneForCabType(CabType cabType) {
        RideCharge rideCharge = new RideCharge();
        rideCharge.totalAmount = this.totalAmount;
        rideCharge.tipAmount = this.tipAmount;
        for (SimpleCharge charge : charges) {
            SimpleCharge simpleCharge = new SimpleCharge(charge.type, charge.title, charge.detail, charge.getAmountForCabType(cabType), charge.unit);
            if (charge.type == SimpleCharge.ChargeType.BASE_FARE && !Helper.isValid(charge.detail)) {
                simpleCharge.detail = "Minimum Charge: " + Helper.appendCurrency(cabType.getMinimumCharge());
            }
            rideCharge.addSimpleCharge(simpleCharge);
        }
        return rideCharge;
    }

    public static class SimpleCharge implements Serializable {
        /**
         * An item left as UNKNOWN is passed through unpriced by getAmountForCabType.
         */
        public ChargeType type = ChargeType.UNKNOWN;
        public String title;
        public String detail;
        public double amount;
        public double unit;

        /**
         * For priced types, amount is a quantity multiplied by the cab rate. For example, MILEAGE
         * 3.5 at 2.0 per mile gives 7.0. FLAT_RATE is also raised to the cab's minimum charge.
         * TOLL_CHARGE, CANCELLATION, DROP_MODIFICATION_CHARGE, TIP and UNKNOWN return amount
         * unchanged.
         */
        public double getAmountForCabType(CabType cabType) {
            double amount = this.amount;
            switch (this.type) {
                case FLAT_RATE:
                    amount = amount * cabType.getBaseFare();
                    amount = Math.max(amount, cabType.getMinimumCharge());
                    break;
                case BOOKING_FARE:
                    amount = amount * cabType.getBookingFee();
                    break;
                case BASE_FARE:
                    amount = amount * cabType.getBaseFare();
                    break;
                case MILEAGE:
                    amount = amount * cabType.getChargePerMile();
                    break;
                case TIME_CHARGE:
                    amount = amount * cabType.getChargePerMinute();
                    break;
                case MINIMUM_CHARGE:
                    amount = amount * cabType.getMinimumCharge();
                    break;
            }
            return amount;
        }

        public SimpleCharge() {

        }

        public SimpleCharge(ChargeType type, String title, String detail, double amount, double unit) {
            this.type = type;
            this.title = title;
            this.detail = detail;
            // Every amount passed to this constructor is put through Helper.round to two places.
            this.amount = Helper.round(amount, 2);
            this.unit = unit;
        }

        /**
         * Gives the title alone, or the title followed by " (detail)" when detail passes
         * Helper.isValid.
         */
        @Override
        public String toString() {
            String main = this.title;
            if (Helper.isValid(detail)) {
                main += " ";
                main += "(" + detail + ")";
            }
            return main;
        }

        public enum ChargeType {
            FLAT_RATE,
            BOOKING_FARE,
            BASE_FARE,
            MILEAGE,
            TIME_CHARGE,
            TOLL_CHARGE,
            MINIMUM_CHARGE,
            CANCELLATION,
            DROP_MODIFICATION_CHARGE,
            TIP,
            UNKNOWN
        }
    }

    /**
     * Uses each item's stored amount, not a cab-priced one. The returned list and each map in it
     * are unmodifiable, so the caller cannot edit them.
     */
    public static List<Map<String, String>> convertToListItems(final List<SimpleCharge> rideCharges) {
        final List<Map<String, String>> items = new ArrayList<>(rideCharges.size());
        for (SimpleCharge charge : rideCharges) {
            Map<String, String> item = new HashMap<>();
            item.put(TEXT1, charge.title);
            item.put(TEXT2, Helper.appendCurrency(charge.amount));
            items.add(Collections.unmodifiableMap(item));
        }
        return Collections.unmodifiableList(items);
    }
}
