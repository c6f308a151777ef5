/*
 * Runs the rider's booking screen: it gathers a pickup and a drop, searches routes between them,
 * fetches a fare estimate, lets the rider pick a cab type and payment method, and then hands the
 * booking to the host activity. The pickup comes from the current address or the host's picker,
 * and the drop comes from a picker dialog or the recent list. Both pass through setPickup/setDrop
 * into updateScreens. Once both are set, updateScreens starts findRoutes, whose result goes to
 * updateRouteUI and then to findRideEstimatedCharge, which fills estimatedBaseCharges for
 * handleBookButton and requestFindRide. The host must implement OnFragmentInteractionListener and
 * MapHandler, which onAttach checks, and both are used from onCreateView onward.
 */
package com.dalterio.onthego.rider;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.helper.PhoneNumberEditText;
import android.location.Address;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.directions.route.Route;
import com.google.android.libraries.places.api.model.Place;
import com.dalterio.onthego.APIHelper;
import com.dalterio.onthego.Config;
import com.dalterio.onthego.Helper;
import com.dalterio.onthego.R;
import com.dalterio.onthego.RecentRidesAdapter;
import com.dalterio.onthego.customviews.DebugRectView;
import com.dalterio.onthego.entities.CabType;
import com.dalterio.onthego.entities.PaymentMethod;
import com.dalterio.onthego.entities.RecentLocation;
import com.dalterio.onthego.entities.RideCharge;
import com.dalterio.onthego.entities.Rider;
import com.dalterio.onthego.entities.SimpleLocation;
import com.dalterio.onthego.interfaces.MapHandler;
import com.dalterio.onthego.listeners.RideChargeListener;
import com.dalterio.onthego.rider.fragments.dialogs.PaymentMethodSelectionDialogFragment;
import com.dalterio.onthego.rider.fragments.dialogs.RouteSelectionDialogFragment;
import com.dalterio.onthego.rider.interfaces.CabSelectionListener;
import com.dalterio.onthego.utils.AppEnvironment;
import com.dalterio.onthego.utils.BrainTreeHelper;
import com.dalterio.onthego.utils.RoutingHelper;
import com.dalterio.onthego.utils.TaskListener;
import com.dalterio.onthego.utils.location.AddressAsyncTask;
import com.dalterio.onthego.utils.location.LocationHandler;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the cab and payment-method listener interfaces so that the cab details dialog and the
 * payment method dialog can report a choice straight back to this fragment.
 */
public class RiderHomeFragment extends Fragment implements CabSelectionListener,
        PaymentMethodSelectionDialogFragment.PaymentMethodSelectionListener {

    private RecyclerView listCabTypes;
    LinearLayout ll;
    TableRow r;
    RecentRidesAdapter adapterRecentRides;
    ListView v;
    WebView w;
    EditText input_pickup;
    AutoCompleteTextView starting;
    AutoCompleteTextView destination;
    Button btn_book;
    private ImageView img_auto_detect;
    TextView desc_message_box, txt_serge;
    TextView title_message_box;
    CheckBox chk_female;
    CheckBox chk_male;
    View section_pickup;
    /**
     * Both stay null until chosen, and which of them is null decides which of the three panel
     * states updateScreens shows.
     */
    SimpleLocation pickupLocation, dropLocation;
    View book_section, otg_not_available_section, title_frequent_section;
    View section_eco, btn_recenter, frequent_section;
    View section_return, btn_root_selection, preferences_section;
    private View btn_change_rider_contact;
    ProgressBar progress_route;
    CompoundButton toggle_return, txt_switch_preferences, toggle_eco;
    EditText input_drop;
    /**
     * Holds gender codes in step with the two checkboxes and is passed unchanged to
     * onRequestFindRide as the preferred genders.
     */
    List<Integer> selected_genders = new ArrayList<>();
    /**
     * The server's fare for the current route, not yet tied to a cab type. setDrop and the back
     * key set it to null, and handleBookButton refuses to book while it is null.
     */
    RideCharge estimatedBaseCharges;
    RideCharge estimatedChargesForSelectedCab;
    PaymentMethod selected_payment_method = null;
    CabType selected_cabtype;
    /**
     * Null from the start of each route search until updateRouteUI or the route dialog picks one.
     */
    Route selected_route;
    DebugRectView debug_rect_view;
    /**
     * Set in onAttach and cleared in onDetach, so callbacks that arrive after detaching must not
     * reach it.
     */
    private OnFragmentInteractionListener mListener;
    private View txt_sandbox;
    private ImageView img_payment_method;
    private TextView txt_payment_method, txt_rider_contact, txt_app_env;
    private View section_pikcup_drop, empty_section, section_bottom, section_options, section_payment_method;
    CabTypeAdapter cabTypeAdapter;
    /**
     * Starts as the rider's stored contact and is replaced only locally by the update dialog. This
     * value, not the stored one, is sent with the booking.
     */
    private String riderMobile;
    private MapHandler mapHandler;
    /**
     * Set by the first back press on the empty screen and reset 2000 ms later by a posted
     * Runnable.
     */
    boolean doubleBackToExitPressedOnce = false;
    /**
     * Chooses the return-ride label for the book button, and is passed both to the fare request
     * and to the booking.
     */
    boolean isReturnRide;

    RoutingHelper.RoutingListener routingListener;
    /**
     * Routes from the last search, offered by the route dialog. Element 0 becomes the default
     * selection.
     */
    List<Route> available_routes = new ArrayList<>();
    /**
     * When true, updatePaymentMethodListSection hides the payment section and quietly selects the
     * rider's first payment method.
     */
    private boolean tempHidePaymentSection = false;

    public static RiderHomeFragment newInstance() {
        RiderHomeFragment fragment = new RiderHomeFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Binds every view and listener, then shows the empty state, asks for the current address as
     * the pickup, and hooks map padding to layout changes.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_rider_home, container, false);
        // The root view has to be focusable and focused to receive key events; otherwise the
        // back-key listener below never runs.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Every event except back-on-release is consumed with true. For back,
                // handleBackKey's result decides whether the event passes on, and it returns false
                // only for the first press on an empty screen.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return handleBackKey();
                    } else {
                        return true;
                    }
                }
                return true;
            }
        });
        btn_book = view.findViewById(R.id.btn_book);
        section_pikcup_drop = view.findViewById(R.id.section_pikcup_drop);
        empty_section = view.findViewById(R.id.empty_section);
        section_bottom = view.findViewById(R.id.section_bottom);
        section_options = view.findViewById(R.id.section_options);
        txt_sandbox = view.findViewById(R.id.txt_sandbox);
        // The sandbox label is shown only when the current rider has Braintree sandbox payments
        // enabled.
        txt_sandbox.setVisibility(Rider.getCurrentRider().isEnableSandboxPaymentBraintree() ? View.VISIBLE : View.GONE);
        txt_app_env = view.findViewById(R.id.txt_app_env);
        // The environment is looked up from Config's postfix, and the label shows its title in
        // every environment except production.
        AppEnvironment appEnvironment = AppEnvironment.getByPostFix(Config.environmentPostfix);
        if (appEnvironment == AppEnvironment.PRODUCTION) {
            txt_app_env.setVisibility(View.GONE);
        } else {
            txt_app_env.setText(appEnvironment.getTitle());
            txt_app_env.setVisibility(View.VISIBLE);
        }

        txt_payment_method = view.findViewById(R.id.txt_payment_method);
        img_payment_method = view.findViewById(R.id.img_payment_method);
        txt_rider_contact = view.findViewById(R.id.txt_rider_contact);
        btn_change_rider_contact = view.findViewById(R.id.btn_change_rider_contact);
        section_payment_method = view.findViewById(R.id.section_payment_method);

        section_eco = view.findViewById(R.id.section_eco);
        section_return = view.findViewById(R.id.section_return);
        btn_root_selection = view.findViewById(R.id.btn_root_selection);

        toggle_eco = view.findViewById(R.id.toggle_eco);
        toggle_eco.setChecked(false);
        toggle_eco.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    cabTypeAdapter.enableEcoCabMode();
                    btn_book.setBackgroundResource(R.color.colorPrimaryDark);
                } else {
                    cabTypeAdapter.disableEcoCabMode();
                    btn_book.setBackgroundResource(R.color.colorAccent);
                }
            }
        });
        btn_book.setBackgroundResource(R.color.colorAccent);

        toggle_return = view.findViewById(R.id.toggle_return);
        // Hidden at start. The pickup-only and empty branches of updateScreens hide it again, and
        // the both-set branch leaves it as it is.
        section_return.setVisibility(View.GONE);

        riderMobile = Rider.getCurrentRider().getContact();
        // The stored number is shown through PhoneNumberEditText's printable format. The same
        // dialog opens from the number itself and from the change button.
        txt_rider_contact.setText(PhoneNumberEditText.getPrintableMobileNumber(riderMobile));
        txt_rider_contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUpdateRiderContactDialog();
            }
        });
        btn_change_rider_contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUpdateRiderContactDialog();
            }
        });

        txt_payment_method.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A rider with saved methods picks one from the dialog. Otherwise the host's add
                // flow starts with a null listener, so nothing is selected here until onResume's
                // updatePaymentMethodListSection picks the first one.
                if (Rider.getCurrentRider().getPaymentMethods().size() > 0) {
                    showPaymentMethodSelectionDialog();
                } else {
                    mListener.onAddNewPaymentMethodRequested(null);
                }
            }
        });

        frequent_section = view.findViewById(R.id.frequent_section);
        title_frequent_section = view.findViewById(R.id.title_frequent_section);
        book_section = view.findViewById(R.id.book_section);
        otg_not_available_section = view.findViewById(R.id.otg_not_available_section);
        preferences_section = view.findViewById(R.id.preferences_section);
        txt_serge = view.findViewById(R.id.txt_serge);
        debug_rect_view = view.findViewById(R.id.debug_rect_view);
        chk_female = view.findViewById(R.id.chk_female);
        chk_male = view.findViewById(R.id.chk_male);
        listCabTypes = view.findViewById(R.id.listCabTypes);
        title_message_box = view.findViewById(R.id.title_message_box);
        desc_message_box = view.findViewById(R.id.desc_message_box);

        RecyclerView listFrequent = view.findViewById(R.id.list_frequent);
        img_auto_detect = view.findViewById(R.id.img_auto_detect);
        input_pickup = view.findViewById(R.id.input_pickup);
        input_drop = view.findViewById(R.id.input_drop);


        // Choosing the pickup is left to the host. The not-available panel does the same, so that
        // the rider can try another pickup from there.
        input_pickup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onSelectPickupRequested();
            }
        });
        otg_not_available_section.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onSelectPickupRequested();
            }
        });
        input_drop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picked drop goes through onDropLocationSelected, which stores it in the
                // recent locations before setDrop runs.
                LocationPickerFragment.newInstance(new LocationPickerFragment.LocationHandler() {
                    @Override
                    public void onLocationSelected(SimpleLocation location) {
                        onDropLocationSelected(location);
                    }
                }).show(getFragmentManager(), "Enter drop location");
            }
        });

        txt_switch_preferences = view.findViewById(R.id.txt_switch_preferences);
        section_pickup = view.findViewById(R.id.section_pickup);
        section_pickup.setVisibility(View.GONE);
        btn_recenter = view.findViewById(R.id.btn_recenter);
        progress_route = view.findViewById(R.id.progress_route);
        progress_route.setVisibility(View.GONE);
        btn_recenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.recenterMap();
            }
        });
        img_auto_detect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fetches the current address again as the pickup, with no follow-up callback.
                getCurrentLocationForPickup(null);
            }
        });
        // Gender codes: 0 = female, 1 = male
        chk_female.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Passing an Integer object removes the element equal to the code rather than the
                // element at that index. For example, if the list is [1, 0], removing new
                // Integer(1) leaves [0], while remove(1) as an int would drop the 0.
                if (isChecked)
                    selected_genders.add(0);
                else
                    selected_genders.remove(new Integer(0));
            }
        });
        chk_male.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    selected_genders.add(1);
                else
                    selected_genders.remove(new Integer(1));
            }
        });
        // The list is emptied first, so after the two setChecked calls it holds only the codes
        // their listeners add when the boxes change to checked.
        selected_genders.clear();
        chk_female.setChecked(true);
        chk_male.setChecked(true);

        txt_serge.setVisibility(View.GONE);

        // Picking a recent place as the drop when there is no pickup yet first fetches the current
        // address and sets the drop in that callback. Connection errors and failures leave the
        // drop unset. Unlike the picker, this path calls setDrop directly, so the place is not
        // added to the recents again.
        adapterRecentRides = new RecentRidesAdapter(new ArrayList<SimpleLocation>(), new RecentRidesAdapter.SelectionListener() {
            @Override
            public void onSelected(final SimpleLocation location) {
                if (pickupLocation == null) {
                    getCurrentLocationForPickup(new TaskListener() {
                        @Override
                        public void onTaskDone(Object data) {
                            setDrop(location);
                        }

                        @Override
                        public void onConnectionError() {

                        }

                        @Override
                        public void onTaskFailed(String msg) {

                        }
                    });
                } else{
                    setDrop(location);
                }
            }
        });
        listFrequent.setAdapter(adapterRecentRides);

        // Checked hides the preferences. updateScreens unchecks it whenever both locations are
        // set, so the preferences show again at that point.
        txt_switch_preferences.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    preferences_section.setVisibility(View.GONE);
                } else {
                    preferences_section.setVisibility(View.VISIBLE);
                }
            }
        });

        // The first listener handles a tap on a cab, which selects it and asks for a new estimate.
        // The second opens the details dialog with the current base charge, which may still be
        // null.
        cabTypeAdapter = new CabTypeAdapter(CabType.getAllAvailableCabTypes(), new CabSelectionListener() {
            @Override
            public void onSelected(CabType item, boolean ecoMode) {
                handleCabTypeSelection(item);
            }
        }, new CabSelectionListener() {
            @Override
            public void onSelected(CabType item, boolean ecoMode) {
                handleCabInfoSelection(item, estimatedBaseCharges, ecoMode);
            }
        });
        listCabTypes.setAdapter(cabTypeAdapter);

        // The list of cab types must hold at least one entry. At this point there is no route, so
        // findRideEstimatedCharge returns at once and this call only marks the selection.
        handleCabTypeSelection(CabType.getAllAvailableCabTypes().get(0));

        btn_book.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBookButton();
            }
        });
        // With no pickup or drop yet, the not-available panel shows until the current-address
        // request sets the pickup.
        updateScreens(false);
        getCurrentLocationForPickup(null);
        updateEmptyViewSize();
        return view;
    }

    /**
     * Stores the method, shows its visible number, and lets Picasso load its image into the icon.
     */
    private void handlePaymentMethodSelection(PaymentMethod method) {
        selected_payment_method = method;
        txt_payment_method.setText(selected_payment_method.getVisibleNumber());
        Picasso.get().load(selected_payment_method.getImageUrl()).into(img_payment_method);
    }

    /**
     * Checks in a fixed order: cab, route, fare, payment. The first thing missing is reported by a
     * toast. If the rider has no payment method at all, a confirmation offers to add one; on
     * success the new method is selected and the ride is requested at once with an empty message.
     * If methods exist but none is selected, only the picker opens, and the rider must press book
     * again.
     */
    private void handleBookButton() {
        if (selected_cabtype == null) {
            Helper.showToast(getActivity(), getString(R.string.msg_book_error_no_cab_selected));
        } else if (selected_route == null) {
            Helper.showToast(getActivity(), getString(R.string.msg_book_error_no_route_found));
        } else if (estimatedBaseCharges == null) {
            Helper.showToast(getActivity(), getString(R.string.msg_book_error_ride_charge_in_progress));
        } else if (selected_payment_method == null) {
            if (Rider.getCurrentRider().getPaymentMethods().isEmpty()) {
                Helper.getConfirmation(getActivity(), getString(R.string.book_ride_err_no_payment_method_title),
                        getString(R.string.book_ride_err_no_payment_method_action_yes),
                        getString(R.string.book_ride_err_no_payment_method_action_no),
                        false, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mListener.onAddNewPaymentMethodRequested(new BrainTreeHelper.PaymentMethodListener() {
                                    @Override
                                    public void onSuccess(PaymentMethod paymentMethod) {
                                        handlePaymentMethodSelection(paymentMethod);
                                        requestFindRide(estimatedBaseCharges, "");
                                    }

                                    @Override
                                    public void onFailure(String errorMessage) {
                                        Helper.hideProgress();
                                    }
                                });
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
            } else {
                showPaymentMethodSelectionDialog();
            }
        } else {
            requestFindRide(estimatedBaseCharges, "");
        }
    }

    /**
     * Only riderMobile and its label change here. The dismiss listener receives the number the
     * dialog returns.
     */
    private void openUpdateRiderContactDialog() {
        UpdateContactDialogFragment.newInstance(new UpdateContactDialogFragment.DismissListener() {
            @Override
            public void onDismissed(String updatedContact) {
                riderMobile = updatedContact;
                txt_rider_contact.setText(PhoneNumberEditText.getPrintableMobileNumber(riderMobile));
            }
        }).show(getChildFragmentManager(), "Update Contact Number");
    }

    /**
     * Runs from onResume, so a method added on another screen appears here. The first method is
     * selected only when none is selected yet, which keeps an earlier choice. With no methods, the
     * placeholder text and icon show and the selection is left as it is.
     */
    private void updatePaymentMethodListSection() {
        if (tempHidePaymentSection) {
            section_payment_method.setVisibility(View.GONE);
            if (!Rider.getCurrentRider().getPaymentMethods().isEmpty()) {
                selected_payment_method = Rider.getCurrentRider().getPaymentMethods().get(0);
            }
        } else {
            section_payment_method.setVisibility(View.VISIBLE);
            if (Rider.getCurrentRider().getPaymentMethods().isEmpty()) {
                txt_payment_method.setText(getString(R.string.no_payment_method));
                img_payment_method.setImageResource(R.drawable.ic_vc_card_tinted);
            } else {
                if (selected_payment_method == null) {
                    handlePaymentMethodSelection(Rider.getCurrentRider().getPaymentMethods().get(0));
                }
            }
        }
    }

    /**
     * Each layout change of the spacer between the top and bottom panels, for example after
     * updateScreens shows or hides sections, recomputes the map padding. A new listener is added
     * on every call, and onCreateView calls this once.
     */
    private void updateEmptyViewSize() {
        empty_section.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                updateMapPadding();
            }
        });
    }

    /**
     * Example: with a display height of 1920, the spacer at left 0, top 200 and bottom 1400, and
     * section_options 1080 wide, the rectangle passed to setMapPadding is (0, 200, 1080, 520).
     */
    private void updateMapPadding() {
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int height = metrics.heightPixels;
        int left = empty_section.getLeft();
        int top = empty_section.getTop();
        int right = section_options.getWidth();
        int bottom = height - empty_section.getBottom();
        mapHandler.setMapPadding(new Rect(left, top, right, bottom));
    }

    /**
     * Records the place in the recent locations and saves them before making it the drop.
     */
    void onDropLocationSelected(SimpleLocation simpleLocation) {
        RecentLocation.addRecentLocation(simpleLocation);
        RecentLocation.saveAll(getContext());
        setDrop(simpleLocation);
    }

    /**
     * The base charge is cloned for the selected cab, so estimatedBaseCharges stays unchanged for
     * other cab choices. The clone's total is rounded to two decimals by Helper.round. Reaching
     * here from handleBookButton means a fare exists, which findRideEstimatedCharge only fetches
     * once the cab, route, pickup and drop are all set.
     */
    void requestFindRide(RideCharge cabTypeSpecificCharge, String rider_message) {

        cabTypeSpecificCharge = cabTypeSpecificCharge.getCloneForCabType(selected_cabtype);
        cabTypeSpecificCharge.totalAmount = Helper.round(cabTypeSpecificCharge.calculateTotal(), 2);
        mListener.onRequestFindRide(pickupLocation, dropLocation, selected_cabtype.getCode(),
                selected_route, selected_payment_method, selected_genders, cabTypeSpecificCharge, rider_message,
                riderMobile, toggle_eco.isChecked(), isReturnRide);
    }

    /**
     * Converts the Place with Helper.locationFromPlace and continues with the SimpleLocation
     * overload.
     */
    private void setPickup(Place place) {
        setPickup(Helper.locationFromPlace(place, "Drop"));

    }

    /**
     * Converts a geocoded Address, such as the current position, into a SimpleLocation titled
     * "Pickup".
     */
    private void setPickup(Address address) {
        setPickup(Helper.locationFromAddress(address, "Pickup"));
    }


    private void setDropPlace(Place place) {
        setDrop(Helper.locationFromPlace(place, "Drop"));
    }

    /**
     * When Config.verifyPickLocation is on, the server is asked whether the pickup's city code is
     * served. A true answer stores the pickup, and false shows the not-available panel. Answers
     * that arrive after the fragment has lost its activity, and any error, leave the pickup as it
     * was. The data must be a Boolean for the cast.
     */
    void setPickup(final SimpleLocation p) {

        if (Config.verifyPickLocation) {
            APIHelper.checkPickupAvailability(p.getCityCode(), new TaskListener() {
                @Override
                public void onTaskDone(Object data) {
                    if (getActivity() != null) {
                        boolean isAvailable = (boolean) data;
                        if (isAvailable) {
                            setPickupVarified(p);
                        } else {
                            showOTGNotAvailableDialog();
                        }
                    }
                }

                @Override
                public void onConnectionError() {

                }

                @Override
                public void onTaskFailed(String msg) {

                }
            });
        } else {
            setPickupVarified(p);
        }
    }

    /**
     * Stores and shows the pickup. updateScreens(true) starts a new route search if a drop is
     * already set, and the recent list is told the new pickup.
     */
    private void setPickupVarified(SimpleLocation p) {
        pickupLocation = p;
        input_pickup.setText(pickupLocation.getAddress());
        updateScreens(true);
        if (adapterRecentRides != null)
            adapterRecentRides.setPickupLocation(pickupLocation);
    }

    /**
     * Despite its name, this shows no dialog: it switches the panels to the message box with the
     * coming-soon title and text, and leaves pickupLocation as it was.
     */
    void showOTGNotAvailableDialog() {
        book_section.setVisibility(View.GONE);
        section_eco.setVisibility(View.GONE);
        section_return.setVisibility(View.GONE);
        btn_root_selection.setVisibility(View.GONE);
        otg_not_available_section.setVisibility(View.VISIBLE);
        section_pikcup_drop.setVisibility(View.GONE);
        frequent_section.setVisibility(View.GONE);
        title_message_box.setText(getString(R.string.title_otg_coming_soon));
        desc_message_box.setText(getString(R.string.content_otg_coming_soon));

    }


    /**
     * Clearing the fare blocks booking until a fare arrives for the new route. This sets the title
     * on the location object it receives, and updateScreens(true) then starts the route search if
     * a pickup exists.
     */
    void setDrop(SimpleLocation drop) {
        dropLocation = drop;
        estimatedBaseCharges = null;
        dropLocation.setTitle("Drop");
        input_drop.setText(dropLocation.getAddress());
        updateScreens(true);
    }

    private void handleDropLocatinChange() {

    }

    /**
     * Stores the cab, asks for an estimate, which does nothing until a route exists, and
     * highlights the cab in the list.
     */
    void handleCabTypeSelection(CabType cabType) {

        this.selected_cabtype = cabType;
        findRideEstimatedCharge();
        cabTypeAdapter.setSelection(cabType);
    }

    /**
     * A cab chosen in the cab details dialog, also when the system recreated it.
     */
    @Override
    public void onSelected(CabType item, boolean ecoMode) {
        handleCabTypeSelection(item);
    }

    /**
     * Passing this as the listener sends a cab chosen in the details dialog back through
     * onSelected.
     */
    void handleCabInfoSelection(CabType cabType, RideCharge charge, boolean ecoMode) {
        CabDetailsFragment f = CabDetailsFragment.newInstance(cabType, charge, ecoMode, this);
        f.show(getChildFragmentManager(), "Cab Info");
    }

    /**
     * Returns without changing the button unless the cab, route, pickup and drop are all set.
     * Otherwise it disables booking while it asks for a fare along the route's points. The
     * duration argument is 1000 times the route's duration value plus 1, so 600 becomes 600001.
     * Success stores the fare, gives it to the adapter, restores and enables the book label, and
     * scrolls to the selected cab. A failure restores the label but leaves the button disabled,
     * and a connection error shows the error text on the button.
     */
    void findRideEstimatedCharge() {

        if (selected_cabtype == null || selected_route == null || pickupLocation == null || dropLocation == null)
            return;
        btn_book.setText(R.string.msg_calculating_charges);
        btn_book.setEnabled(false);

        APIHelper.getRideFareInBackground(getContext(), Rider.getCurrentRider().getEmail(), pickupLocation, dropLocation, null,
                Helper.simpleLatLongFromRoute(selected_route), 1L, 1000 * selected_route.getDurationValue() + 1, isReturnRide, new RideChargeListener() {
                    @Override
                    public void onTaskDone(RideCharge rideCharge) {
                        estimatedBaseCharges = rideCharge;
                        if (cabTypeAdapter != null)
                            cabTypeAdapter.setRideCharge(estimatedBaseCharges);
                        if (isReturnRide)
                            btn_book.setText(R.string.action_book_ride_return);
                        else
                            btn_book.setText(R.string.action_book_ride);
                        btn_book.setEnabled(true);
                        listCabTypes.scrollToPosition(cabTypeAdapter.getIndexOf(selected_cabtype));
                    }

                    @Override
                    public void onTaskFailed(String errorMessage) {
                        Helper.showToast(getActivity(), errorMessage);
                        if (isReturnRide)
                            btn_book.setText(R.string.action_book_ride_return);
                        else
                            btn_book.setText(R.string.action_book_ride);
                        btn_book.setEnabled(false);
                    }

                    @Override
                    public void onConnectionError() {
                        Helper.showToast(getActivity(), getString(R.string.msg_error_connection));
                        btn_book.setText(R.string.msg_error_connection);
                        btn_book.setEnabled(false);
                    }
                });

    }

    /**
     * Any exception from loading the recent rides is swallowed, so the payment section is still
     * refreshed.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            loadRecentRides();
        } catch (Exception ex) {

        }
        updatePaymentMethodListSection();
    }

    /**
     * A received address becomes the pickup. When Config.verifyPickLocation is on,
     * callback.onTaskDone runs once setPickup returns, which is before the availability answer has
     * stored the pickup. Exceptions are printed, not passed on, and a failed query does nothing.
     */
    private void getCurrentLocationForPickup(@Nullable final TaskListener callback) {
        mListener.getCurrentAddress(new AddressAsyncTask.AddressCallback() {
            @Override
            public void onAddressReceived(Address address) {
                try {
                    setPickup(address);
                    if (callback != null) {
                        callback.onTaskDone(address);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onQueryFailed(String errorMsg) {

            }
        });
    }

    /**
     * Three states. With both locations set, the booking panels show, the inputs and recent list
     * hide, preferences show, booking is disabled and a route search starts. With only a pickup,
     * the inputs and recent list show. With neither, only the not-available panel shows.
     * isLocationChanged only gates the surge lookup; every call with both locations set searches
     * routes again.
     */
    private void updateScreens(boolean isLocationChanged) {

        if (dropLocation != null && pickupLocation != null) {
            book_section.setVisibility(View.VISIBLE);

            btn_root_selection.setVisibility(View.VISIBLE);

            section_eco.setVisibility(View.VISIBLE);
            section_pikcup_drop.setVisibility(View.GONE);
            otg_not_available_section.setVisibility(View.GONE);

            txt_switch_preferences.setChecked(false);
            frequent_section.setVisibility(View.GONE);
            if (isLocationChanged)
                findSergeStatusInLocation();

            btn_book.setEnabled(false);
            findRoutes();


        } else if (pickupLocation != null) {
            book_section.setVisibility(View.GONE);
            section_return.setVisibility(View.GONE);
            btn_root_selection.setVisibility(View.GONE);
            section_eco.setVisibility(View.GONE);
            section_pikcup_drop.setVisibility(View.VISIBLE);
            otg_not_available_section.setVisibility(View.GONE);
            frequent_section.setVisibility(View.VISIBLE);
        } else {
            book_section.setVisibility(View.GONE);
            section_return.setVisibility(View.GONE);
            btn_root_selection.setVisibility(View.GONE);
            section_eco.setVisibility(View.GONE);
            section_pikcup_drop.setVisibility(View.GONE);
            otg_not_available_section.setVisibility(View.VISIBLE);
            frequent_section.setVisibility(View.GONE);
        }


    }

    private void findSergeStatusInLocation() {
    }

    private void findRoutes() {
        // The list is emptied before the search starts so that the route dialog never shows routes
        // for the previous pickup and drop pair, nor does an estimate or booking use the route
        // selected for it. onSearchCompleted clears it again before adding the results.
        available_routes.clear();
        selected_route = null;
        btn_book.setText(R.string.msg_finding_routes);
        btn_book.setEnabled(false);
        // Kept in a field while RoutingHelper runs the search. Every ending hides the progress
        // bar, and cancellation or failure leaves booking disabled with an explanatory label.
        routingListener = new RoutingHelper.RoutingListener() {
            @Override
            public void onSearchStarted() {
                progress_route.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSearchCompleted(ArrayList<Route> routeList) {
                progress_route.setVisibility(View.GONE);
                available_routes.clear();
                // When Config.hideUniqueFunctionalities is set and several routes come back, only
                // the first is kept, so three results give the route dialog a single choice.
                if (Config.hideUniqueFunctionalities && routeList.size() > 1)
                    available_routes.add(routeList.get(0));
                else
                    available_routes.addAll(routeList);
                // updateRouteUI takes element 0, so this path needs at least one route.
                updateRouteUI();
                if (isReturnRide)
                    btn_book.setText(R.string.action_book_ride_return);
                else
                    btn_book.setText(R.string.action_book_ride);
                // updateRouteUI has just disabled the button through findRideEstimatedCharge, and
                // this enables it again before the fare arrives. While the fare is pending,
                // handleBookButton stops a booking with the in-progress toast.
                btn_book.setEnabled(true);
            }

            @Override
            public void onSearchCancelled() {
                btn_book.setText(R.string.no_route_found);
                btn_book.setEnabled(false);
                progress_route.setVisibility(View.GONE);
            }

            @Override
            public void onSearchFailed(Exception e) {
                btn_book.setText(R.string.unknown_error);
                btn_book.setEnabled(false);
                progress_route.setVisibility(View.GONE);
                e.printStackTrace();
            }
        };
        RoutingHelper.findRoute(pickupLocation.getLatLng(), dropLocation.getLatLng(), routingListener);
    }

    /**
     * Defaults to the first route, draws it, asks for its fare and updates the padding. Only after
     * a route exists does the route button get its click listener.
     */
    private void updateRouteUI() {
        selected_route = available_routes.get(0);
        mapHandler.drawRouteOnMap(pickupLocation, dropLocation, selected_route, true);
        findRideEstimatedCharge();
        updateMapPadding();
        btn_root_selection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRouteSelectionDialog();
            }
        });
    }

    private void showPaymentMethodSelectionDialog() {
        PaymentMethodSelectionDialogFragment dialog = PaymentMethodSelectionDialogFragment.newInstance(Rider.getCurrentRider().getPaymentMethods(), true, this);
        // The dialog recreated by the system takes this fragment as its listener.
        dialog.setTargetFragment(this, 0);
        dialog.show(getFragmentManager(), PaymentMethodSelectionDialogFragment.class.getName());
    }

    /**
     * The choice in the payment method dialog, also when the system recreated it.
     */
    @Override
    public void onPaymentMethodSelected(PaymentMethod method) {
        handlePaymentMethodSelection(method);
    }

    @Override
    public void onAddNewPaymentMethodRequested() {
        mListener.onAddNewPaymentMethodRequested(null);
    }

    /**
     * The dialog gets the live available_routes list. A chosen route is redrawn and a new fare is
     * requested for it.
     */
    private void showRouteSelectionDialog() {
        RouteSelectionDialogFragment.newInstance(available_routes,
                new RouteSelectionDialogFragment.RouteSelectionListener() {
                    @Override
                    public void onRouteSelected(Route route) {
                        selected_route = route;
                        mapHandler.drawRouteOnMap(pickupLocation, dropLocation, selected_route, true);
                        findRideEstimatedCharge();
                    }
                }).show(getFragmentManager(), RouteSelectionDialogFragment.class.getName());
    }

    /**
     * A null result leaves the adapter as it was. The section title hides when the list is empty.
     */
    private void loadRecentRides() {

        List<SimpleLocation> recentLocations = RecentLocation.getAll();
        if (recentLocations != null) {
            adapterRecentRides.replaceItems(recentLocations);
            title_frequent_section.setVisibility(recentLocations.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * The host context must implement both interfaces, and a RuntimeException naming the context
     * is thrown otherwise. onCreateView and the callbacks rely on both fields being set.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }

        if (context instanceof MapHandler) {
            mapHandler = (MapHandler) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement MapHandler");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * On an empty screen, a second press within 2000 ms of the first finishes the activity. For
     * example, presses at 0 s and 1.5 s exit, while a press at 2.5 s counts as a first press
     * again.
     */
    private boolean handleBackKey() {
        if (dropLocation == null && pickupLocation == null) {
            if (doubleBackToExitPressedOnce) {
                getActivity().finish();
                return true;
            }

            doubleBackToExitPressedOnce = true;
            Helper.showToast(getActivity(), getString(R.string.msg_exit_confirm));

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
            return false;
        } else {
            // Only the drop and the fare are cleared. pickupLocation is kept, so updateScreens
            // shows the pickup-only state with the pickup still in its field.
            dropLocation = null;
            estimatedBaseCharges = null;
            input_drop.setText("");
            updateScreens(false);
            mListener.onClearMapRouteRequested();
        }
        return true;
    }

    /**
     * Callbacks the host activity supplies: location and address lookups, map control, payment
     * flows and the final ride request.
     */
    public interface OnFragmentInteractionListener {

        void getCurrentAddress(AddressAsyncTask.AddressCallback callback);

        void recenterMap();

        void onSelectPickupRequested();

        void onClearMapRequested();

        /**
         * Receives everything the booking needs in one call: the locations, the cab code, the
         * route, the payment method, the gender codes, the per-cab charge, the message, the
         * contact, eco mode and the return flag.
         */
        void onRequestFindRide(SimpleLocation pickupLocation, SimpleLocation dropLocation,
                               int selected_cabtype_code, Route selected_route,
                               PaymentMethod selected_payment_method, List<Integer> preferred_genders,
                               RideCharge cabTypeSpecificCharge, String rider_message, String rider_contact,
                               boolean isEcoSelected, boolean isSelectedReturn);

        void onClearMapRouteRequested();

        /**
         * This fragment passes null when it needs no result, and otherwise passes a listener that
         * receives the new method or an error message.
         */
        void onAddNewPaymentMethodRequested(BrainTreeHelper.PaymentMethodListener paymentMethodListener);

        void onLocationHandlerAdded(LocationHandler listener);

        void onLocationHandlerRemoved(LocationHandler listener);
    }


}
