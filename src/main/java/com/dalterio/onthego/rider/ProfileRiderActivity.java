/*
 * Shows the current rider's profile read-only and lets the rider switch into an edit mode to
 * change first name, last name and email, replace the profile picture or open the password dialog.
 * Both modes reuse the same three EditTexts. showViewProfile and showEditProfileFragment toggle
 * their focusability and backgrounds, the submit button, the toolbar title and the isEditMode
 * flag, which back navigation and picture replacement read. Text edits are copied into the shared
 * rider object and saved in the background. A picked picture is uploaded through APIHelper and its
 * URL saved on rider separately, and successful saves set RESULT_OK for the caller.
 */
package com.dalterio.onthego.rider;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.SaveCallback;
import com.dalterio.onthego.APIHelper;
import com.dalterio.onthego.EditPasswordFragment;
import com.dalterio.onthego.Helper;
import com.dalterio.onthego.R;
import com.dalterio.onthego.ROTGActivity;
import com.dalterio.onthego.entities.Rider;
import com.dalterio.onthego.listeners.TaskCallback;
import com.dalterio.onthego.utils.ImagePickerProcess;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ProfileRiderActivity extends ROTGActivity implements EditPasswordFragment.OnFragmentInteractionListener {

    /**
     * Loaded once in onCreate; every view reads from this object and every edit is written back
     * into it, so an unsaved change made to it stays visible until the activity is recreated.
     */
    Rider rider;
    ImageButton btn_replace_image;
    View toggle_edit_section;
    EditText input_first_name, input_last_name, input_email;
    ImageView img;
    Button btn_submit, btn_edit, btn_change_password;
    /**
     * Written only by showViewProfile and showEditProfileFragment; onBackPressed and
     * updateProfilePic branch on it.
     */
    boolean isEditMode = false;
    /**
     * Last bitmap returned by the picker; while non-null, a further tap on the picture asks for
     * confirmation before picking again, and it is reset to null only inside that confirmation.
     */
    Bitmap newDp;
    /**
     * Holds first name and email only, so last name may be submitted empty.
     */
    private List<View> compulsoryFields = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_rider);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Must be assigned before showViewProfile runs, because that call fills the fields from
        // rider through updateComponentValues.
        rider = Rider.getCurrentRider();

        setUpComponents();
        showViewProfile();
    }

    void setUpComponents() {
        img = (ImageView) findViewById(R.id.img);
        input_first_name = (EditText) findViewById(R.id.input_first_name);
        input_last_name = (EditText) findViewById(R.id.input_last_name);
        input_email = (EditText) findViewById(R.id.input_email);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        btn_edit = (Button) findViewById(R.id.btn_edit);
        btn_change_password = (Button) findViewById(R.id.btn_change_password);
        toggle_edit_section = findViewById(R.id.toggle_edit_section);

        btn_replace_image = (ImageButton) findViewById(R.id.btn_replace_image);

        compulsoryFields.add(input_first_name);
        compulsoryFields.add(input_email);

        btn_replace_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateProfilePic();
            }
        });
        // Tapping the picture itself behaves exactly like the replace button.
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateProfilePic();
            }
        });
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is saved unless Helper.validate accepts every compulsory field.
                if (Helper.validate(compulsoryFields)) {
                    saveRiderInfo();
                }
            }
        });
        btn_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showEditProfileFragment();
            }
        });
        btn_change_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showChangePasswordFragment();
            }
        });
    }

    /**
     * Copies rider into the views; called when entering view mode and when the password dialog
     * reports an update. When the picture URL is not valid, the image view keeps whatever it
     * already showed.
     */
    void updateComponentValues() {
        // A rider without a picture has the path "", on which Picasso throws.
        if (Helper.isValid(rider.getDPUrl()))
        Picasso.get().load(rider.getDPUrl()).placeholder(R.drawable.dp_dummy).into(img);
        input_first_name.setText(rider.getName());
        input_last_name.setText(rider.getLastName());
        input_email.setText(rider.getEmail());
    }

    /**
     * Writes the field values into rider before saving, so if the save fails rider already holds
     * the new values locally while the screen stays in edit mode with an error toast.
     */
    private void saveRiderInfo() {
        rider.setName(input_first_name.getText().toString());
        // Last name is copied only when the field returns non-null text; otherwise rider keeps its
        // previous last name.
        if (input_last_name.getText() != null) {
            rider.setLastName(input_last_name.getText().toString());
        }
        rider.setEmail(input_email.getText().toString());

        rider.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    setResult(RESULT_OK);
                    // Returning to view mode also reloads the fields from rider.
                    showViewProfile(); // show Read-only profile layout
                } else {
                    Helper.showErrorToast(ProfileRiderActivity.this);
                }
            }
        });
    }

    /**
     * Locks the fields by clearing both focusable flags; clearing only one would still let touch
     * focus the field.
     */
    void showViewProfile() {
        isEditMode = false;
        btn_submit.setVisibility(View.GONE);
        toggle_edit_section.setVisibility(View.VISIBLE); // show edit, change password buttons
        updateComponentValues();

        input_first_name.setFocusable(false);
        input_first_name.setFocusableInTouchMode(false);

        input_last_name.setFocusable(false);
        input_last_name.setFocusableInTouchMode(false);

        input_email.setFocusable(false);
        input_email.setFocusableInTouchMode(false);

        input_first_name.setBackgroundResource(R.drawable.bg_edit_text_trans);
        input_last_name.setBackgroundResource(R.drawable.bg_edit_text_trans);
        input_email.setBackgroundResource(R.drawable.bg_edit_text_trans);

        getSupportActionBar().setTitle("My Profile");
    }

    /**
     * Switches the same layout into edit mode in place; no fragment is shown.
     */
    void showEditProfileFragment() {
        isEditMode = true;
        btn_submit.setVisibility(View.VISIBLE);
        toggle_edit_section.setVisibility(View.GONE); // hide edit, change password buttons

        input_first_name.setFocusable(true);
        input_first_name.setFocusableInTouchMode(true);

        input_last_name.setFocusable(true);
        input_last_name.setFocusableInTouchMode(true);

        input_email.setFocusable(true);
        input_email.setFocusableInTouchMode(true);

        input_first_name.setBackgroundResource(R.drawable.bg_edit_text);
        input_last_name.setBackgroundResource(R.drawable.bg_edit_text);
        input_email.setBackgroundResource(R.drawable.bg_edit_text);

        getSupportActionBar().setTitle("Edit Profile");
    }

    /**
     * Opens the password dialog. When it reports an update, the shown values are refreshed from
     * rider; this activity is the listener, so a recreated dialog reports to the new one.
     */
    void showChangePasswordFragment() {
        EditPasswordFragment dialog = EditPasswordFragment.newInstance(true, this);
        dialog.show(getSupportFragmentManager(), "Change Password");
    }

    @Override
    public void onProfileUpdated() {
        updateComponentValues();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The Up arrow goes through onBackPressed, so in edit mode it returns to view mode
            // instead of leaving the screen.
            case android.R.id.home: {
                onBackPressed();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Picking a picture always forces edit mode first, which also unlocks the text fields. When a
     * picture was already picked, only the confirming choice is handled here: it resets the image
     * to the placeholder and reopens the picker.
     */
    private void updateProfilePic() {
        if (!isEditMode) {
            showEditProfileFragment();
        }
        if (newDp != null) {
            // if new dp is picked, show options to replace or cancel
            Helper.getConfirmation(this, getString(R.string.msg_question_replace_img), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    newDp = null;
                    Picasso.get().load(R.drawable.dp_dummy).into(img);
                    pickImage();
                }
            });
        } else {
            pickImage();
        }
    }

    private void pickImage() {
        // The request code is what routes the picked bitmap back to handleImages.
        requestPickImage(ImagePickerProcess.REQUEST_UPLOAD_RIDER_PROFILE_DP, true, true, false, false);
    }

    @Override
    public void handleImages(int requestCode, Bitmap newDp) {
        switch (requestCode) {
            case ImagePickerProcess.REQUEST_UPLOAD_RIDER_PROFILE_DP: {
                if (newDp != null) {

                    // Stored before the upload starts, so even a failed upload makes the next tap
                    // ask for confirmation.
                    this.newDp = newDp;
                    APIHelper.uploadImageFile(newDp, new TaskCallback<ParseFile>() {
                        @Override
                        public void onTaskSuccess(ParseFile parseFile) {
                            Picasso.get().load(parseFile.getUrl()).error(R.drawable.dp_dummy).placeholder(R.drawable.dp_dummy).into(img);
                            // The URL is saved on rider without a callback, and RESULT_OK is set
                            // whether or not that save succeeds.
                            rider.setDpUrl(parseFile.getUrl());
                            rider.saveInBackground();
                            setResult(RESULT_OK);
                        }

                        @Override
                        public void onTaskFailed(Exception e) {
                            // On failure only the image view is reset; rider's stored picture URL
                            // is unchanged.
                            Picasso.get().load(R.drawable.dp_dummy).into(img);
                            Helper.showErrorToast(ProfileRiderActivity.this);
                        }

                        @Override
                        public void onNoConnection() {
                            Picasso.get().load(R.drawable.dp_dummy).into(img);
                            Helper.showToast(ProfileRiderActivity.this, getString(R.string.msg_error_connection));
                        }
                    });
                }
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (isEditMode) {
            showViewProfile();
        } else {
            super.onBackPressed();
        }
    }
}
