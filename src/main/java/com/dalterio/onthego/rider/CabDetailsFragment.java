/*
 * Shows a pager with one tab per entry of CabType.getAllAvailableCabTypes(), where each page is a
 * CabDetailsChildFragment listing a cab's charges, image, capacity, offer and total. Data moves
 * through fragment arguments: the dialog gets a type, an estimate and the eco flag, and each page
 * gets its type code plus the same estimate and flag. A page's Select button reaches the dialog
 * through an inline listener or, after recreation, through the dialog as its parent. The dialog
 * then forwards the type with its own eco flag and dismisses. Pages without an estimate build a
 * rate card from the cab type's fares.
 */
package com.dalterio.onthego.rider;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.tabs.TabLayout;
import com.dalterio.onthego.Helper;
import com.dalterio.onthego.R;
import com.dalterio.onthego.entities.CabType;
import com.dalterio.onthego.entities.RideCharge;
import com.dalterio.onthego.rider.interfaces.CabSelectionListener;
import com.dalterio.onthego.utils.WrapContentHeightViewPager;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.util.List;

/**
 * Dialog with one tab per available cab type, each showing its charges. Choosing a cab reports the
 * type and the dialog's eco mode to mListener, then dismisses. Recreated by the system, it takes
 * the host fragment as mListener, and its pages take the dialog.
 */
public class CabDetailsFragment extends DialogFragment implements CabSelectionListener {
    /**
     * Argument keys for the dialog; the pages use their own key constants in
     * CabDetailsChildFragment.
     */
    private static final String ARG_CAB_TYPE = "arg_cab_type";
    private static final String ARG_CHARGES = "arg_charges";
    private static final String ARG_ECO_MODE = "arg_eco_mode";


    /**
     * Bound by ButterKnife.bind in onCreateView, so they are usable from onViewCreated on.
     */
    @BindView(R.id.pager)
    WrapContentHeightViewPager pager;
    @BindView(R.id.tabs)
    TabLayout tabs;
    @BindView(R.id.btn_close)
    View btnClose;


    /**
     * Filled from arguments in onCreate: selectedCabType picks the first page shown, and the other
     * two are passed to every page.
     */
    CabType selectedCabType;
    RideCharge estimatedCharges;
    boolean ecoModeEnabled;

    /**
     * Set by newInstance, lost on recreation and then taken from the parent fragment in onCreate;
     * it stays null if neither is available.
     */
    CabSelectionListener mListener;

    public CabDetailsFragment() {
        // Required empty public constructor
    }


    /**
     * The listener is kept in a field, not in the arguments Bundle. Only the cab type, charges and
     * eco flag go through arguments; onCreate takes the listener again from the host fragment.
     */
    public static CabDetailsFragment newInstance(final CabType selectedCabType, final RideCharge charges,
                                                 final boolean ecoModeEnabled, CabSelectionListener mListener) {
        CabDetailsFragment fragment = new CabDetailsFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_CAB_TYPE, selectedCabType);
        // The estimate may be null; it is stored as it is, and each page handles the null case.
        args.putSerializable(ARG_CHARGES, charges);
        args.putSerializable(ARG_ECO_MODE, ecoModeEnabled);
        fragment.setArguments(args);
        fragment.mListener = mListener;
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            selectedCabType = getArguments().getParcelable(ARG_CAB_TYPE);
            estimatedCharges = (RideCharge) getArguments().getSerializable(ARG_CHARGES);
            ecoModeEnabled = getArguments().getBoolean(ARG_ECO_MODE);
        }
        // Runs only when newInstance gave no listener, as after recreation. A parent that is not a
        // CabSelectionListener leaves mListener null, and Select then only dismisses.
        if (mListener == null && getParentFragment() instanceof CabSelectionListener) {
            mListener = (CabSelectionListener) getParentFragment();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_cab_detail_dialog_parent, container, false);
        ButterKnife.bind(this, v);
        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // FragmentPagerAdapter keeps pages in the child fragment manager and calls getItem only
        // for pages it has not yet created. Restored pages therefore have no inline listener and
        // fall back to this dialog in their onCreate.
        pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                // Each page gets the dialog's estimate and eco flag. Its inline listener ignores
                // the page's eco value and routes to handleOuterCabSelection, which reports the
                // dialog's own flag.
                return CabDetailsChildFragment.newInstance(CabType.getAllAvailableCabTypes().get(position),
                        estimatedCharges, ecoModeEnabled, new CabSelectionListener() {
                            @Override
                            public void onSelected(CabType cabType, boolean ecoModeEnabled) {
                                handleOuterCabSelection(cabType);
                            }
                        });
            }

            @Override
            public int getCount() {
                // Count and titles read the available list again on each call, so it must keep its
                // order and size while the dialog is shown.
                return CabType.getAllAvailableCabTypes().size();
            }

            @Nullable
            @Override
            public CharSequence getPageTitle(int position) {
                return CabType.getAllAvailableCabTypes().get(position).getTitle();
            }
        });
        tabs.setupWithViewPager(pager);
        // The match relies on CabType's equals; a type missing from the list gives an index of -1.
        if (selectedCabType != null) {
            List<CabType> availableList = CabType.getAllAvailableCabTypes();
            int index = availableList.indexOf(selectedCabType);
            pager.setCurrentItem(index);
        }

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Must be requested before the dialog's content view is set, which DialogFragment does
        // after onCreateDialog returns.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final Window window = getDialog().getWindow();
        window.getAttributes();
        // The transparent background leaves only the inflated layout visible, at full width and
        // content height.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null) {
            // getDialog can be null, for example when showsDialog is false, and the layout call is
            // then skipped.
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * A page's selection, for the pages the system recreated without their listener.
     */
    @Override
    public void onSelected(CabType cabType, boolean ecoMode) {
        handleOuterCabSelection(cabType);
    }

    protected void handleOuterCabSelection(final CabType cabType) {
        if (mListener != null) {
            // Reports the dialog's ecoModeEnabled, not the page's, although each page starts with
            // the same value.
            mListener.onSelected(cabType, ecoModeEnabled);
        }
        // Dismisses even with no listener, so Select always closes the dialog.
        dismiss();
    }


    /**
     * One page of the dialog: shows a cab type's charges, image, capacity, offer and total with an
     * optional eco discount, and reports Select through mListener.
     */
    public static class CabDetailsChildFragment extends Fragment {
        @BindView(R.id.list)
        RecyclerView list;
        @BindView(R.id.img_cab_dp)
        ImageView imgCabDp;
        @BindView(R.id.txt_cab_title)
        TextView txtCabTitle;
        @BindView(R.id.txt_cab_capacity)
        TextView txtCabCapacity;
        @BindView(R.id.title)
        TextView totalTitle;
        @BindView(R.id.desc)
        TextView totalDesc;
        @BindView(R.id.amount)
        TextView totalAmount;
        @BindView(R.id.btn_select)
        View btnSelect;
        @BindView(R.id.section_offer)
        View sectionOffer;
        @BindView(R.id.txt_offer_title)
        TextView txtOfferTitle;
        @BindView(R.id.txt_offer_details)
        TextView txtOfferDetails;
        @BindView(R.id.section_discount)
        View sectionDiscount;
        @BindView(R.id.subtotal_title)
        TextView subtotal_title;
        @BindView(R.id.subtotal_desc)
        TextView subtotal_desc;
        @BindView(R.id.subtotal_amount)
        TextView subtotal_amount;
        @BindView(R.id.discount_title)
        TextView discount_title;
        @BindView(R.id.discount_desc)
        TextView discount_desc;
        @BindView(R.id.discount_amount)
        TextView discount_amount;

        /**
         * Set by newInstance, or taken from the parent fragment in onCreate after recreation; it
         * may stay null.
         */
        CabSelectionListener mListener;
        private static final String ARG_CAB_TYPE_CODE = "cabType";
        private static final String ARG_CHARGES_OBJECT = "charges";
        private static final String ARG_ECO_MODE_ENABLED = "ecoModeEnabled";


        /**
         * Rebuilt from arguments in onCreate; charges is never null after onCreate because it
         * falls back to a rate card.
         */
        private CabType cabType;
        private RideCharge charges;
        private boolean ecoModeEnabled;


        public CabDetailsChildFragment() {
            // Required empty public constructor
        }


        public static CabDetailsChildFragment newInstance(CabType cabType, RideCharge rideCharge,
                                                          boolean ecoModeEnabled, CabSelectionListener mListener) {
            CabDetailsChildFragment fragment = new CabDetailsChildFragment();

            Bundle args = new Bundle();
            // Only the type code is stored; onCreate looks the type up again with
            // CabType.getForCode.
            args.putInt(ARG_CAB_TYPE_CODE, cabType.getCode());
            args.putBoolean(ARG_ECO_MODE_ENABLED, ecoModeEnabled);
            // A null estimate is left out of the Bundle, so the null check in onCreate triggers
            // the rate-card fallback.
            if (rideCharge != null) {
                args.putSerializable(ARG_CHARGES_OBJECT, rideCharge);
            }
            fragment.setArguments(args);
            fragment.mListener = mListener;
            return fragment;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (getArguments() != null) {
                cabType = CabType.getForCode(getArguments().getInt(ARG_CAB_TYPE_CODE));
                ecoModeEnabled = getArguments().getBoolean(ARG_ECO_MODE_ENABLED);
                Serializable serializable = getArguments().getSerializable(ARG_CHARGES_OBJECT);
                if (serializable != null) {
                    // Each page derives its own charges from the shared estimate using its cab
                    // type.
                    charges = ((RideCharge) serializable).getCloneForCabType(cabType);
                }
            }
            if (mListener == null && getParentFragment() instanceof CabSelectionListener) {
                mListener = (CabSelectionListener) getParentFragment();
            }
            // Without estimated charges, show the cab type's rate card instead
            if (charges == null) {
                charges = new RideCharge();
                // The booking-fee row's description carries the cab's minimum charge, formatted
                // with the currency.
                RideCharge.SimpleCharge bookingFee = new RideCharge.SimpleCharge(RideCharge.SimpleCharge.ChargeType.BOOKING_FARE,
                        getString(R.string.str_booking_fee),
                        getString(R.string.minimum_charges, Helper.appendCurrency(cabType.getMinimumCharge())),
                        cabType.getBookingFee(), -1);
                RideCharge.SimpleCharge basefare = new RideCharge.SimpleCharge(RideCharge.SimpleCharge.ChargeType.BASE_FARE,
                        getString(R.string.str_base_fare),
                        "", cabType.getBaseFare(), -1);
                RideCharge.SimpleCharge mileage = new RideCharge.SimpleCharge(RideCharge.SimpleCharge.ChargeType.MILEAGE,
                        getString(R.string.str_distance_mile),
                        "", cabType.getChargePerMile(), -1);
                RideCharge.SimpleCharge timeCharge = new RideCharge.SimpleCharge(RideCharge.SimpleCharge.ChargeType.TIME_CHARGE,
                        getString(R.string.str_charge_per_minute),
                        "", cabType.getChargePerMinute(), -1);
                charges.addSimpleCharge(bookingFee);
                charges.addSimpleCharge(basefare);
                charges.addSimpleCharge(mileage);
                charges.addSimpleCharge(timeCharge);
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.fragment_cab_detail_dialog_child, container, false);
            ButterKnife.bind(this, v);
            return v;
        }

        @Override
        public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // charges is non-null here, set in onCreate from the estimate or from the rate-card
            // fallback.
            SimpleChargeListAdapter adapter = new SimpleChargeListAdapter(charges, cabType);
            list.setAdapter(adapter);
            // Eco mode picks the eco car image; a failed load shows car_dummy.
            if (ecoModeEnabled) {
                Picasso.get().load(cabType.getCabImageEcoUrl()).error(R.drawable.car_dummy).into(imgCabDp);
            } else {
                Picasso.get().load(cabType.getCabImageUrl()).error(R.drawable.car_dummy).into(imgCabDp);
            }
            txtCabTitle.setText(cabType.getTitle());
            // Capacity is shown as the number followed by " person", with no plural form.
            txtCabCapacity.setText(cabType.getCapacity() + " person");

            if (cabType.hasOffer()) {
                txtOfferTitle.setText(cabType.getOfferTitle());
                txtOfferDetails.setText(cabType.getOfferDetail());
                sectionOffer.setVisibility(View.VISIBLE);
            } else {
                sectionOffer.setVisibility(View.GONE);
            }
            // The click captures this page's cabType, so Select reports the type shown on this
            // page.
            btnSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleInnerCabSelection(cabType);
                }
            });
            totalTitle.setText(R.string.total);
            // The approximate-price note is hidden only for flat-rate charges; the subtotal row
            // below follows the same rule.
            if (!charges.isFlatRateCharge()) {
                totalDesc.setText(R.string.msg_ridecharge_are_approx);
                totalDesc.setVisibility(View.VISIBLE);
            } else {
                totalDesc.setVisibility(View.GONE);
            }
            // The discount section shows only in eco mode with a positive eco discount; otherwise
            // the plain amount is shown.
            if (ecoModeEnabled && cabType.getEcoDiscount() > 0) {
                sectionDiscount.setVisibility(View.VISIBLE);
                subtotal_title.setText(R.string.subtotal);
                if (!charges.isFlatRateCharge()) {
                    subtotal_desc.setText(R.string.msg_ridecharge_are_approx);
                    subtotal_desc.setVisibility(View.VISIBLE);
                } else {
                    subtotal_desc.setVisibility(View.GONE);
                }
                // The subtotal is at least the minimum charge: for a computed total of 4.00 and a
                // minimum of 6.00, the subtotal is 6.00.
                double subtotalAmount = Math.max(charges.calculateTotal(), cabType.getMinimumCharge());
                subtotal_amount.setText(Helper.appendCurrency(subtotalAmount));
                String discountPercentage = cabType.getEcoDiscount() + "%";
                discount_title.setText(R.string.txt_charge_eco_disc);
                discount_desc.setText(getString(R.string.str_desc_eco_disc, discountPercentage));
                // getEcoDiscount is a percentage: a 6.00 subtotal with a discount of 10 gives 0.60
                // off and a total of 5.40.
                double discountAmount = subtotalAmount * cabType.getEcoDiscount() / 100.0;
                discount_amount.setText(Helper.appendCurrency(discountAmount));
                totalAmount.setText(Helper.appendCurrency(subtotalAmount - discountAmount));
            } else {
                sectionDiscount.setVisibility(View.GONE);
                // Without the discount section, the same minimum-charge floor applies to the total
                // shown.
                double totalAmountVal = Math.max(charges.calculateTotal(), cabType.getMinimumCharge());
                totalAmount.setText(Helper.appendCurrency(totalAmountVal));
            }

        }

        /**
         * This does not dismiss anything itself. Closing is left to the listener passed in
         * newInstance, or to the dialog taken as the listener in onCreate.
         */
        protected void handleInnerCabSelection(final CabType cabType) {
            if (mListener != null) {
                // With no listener, Select does nothing on this page.
                mListener.onSelected(cabType, ecoModeEnabled);
            }
        }
    }
}
