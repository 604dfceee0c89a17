/*
 * Displays and edits one issue report: it builds a form from the category's section list (photos,
 * address with a lite map, description), plus contact fields, a consent checkbox and a send
 * button, or a read-only view with date and status once the sheet is no longer a draft. Edits are
 * written straight into the shared sheet and profile objects, and onPause hands both back to the
 * manager so a draft survives leaving the screen. The position comes either from a one-shot
 * location reading, reverse-geocoded on a worker thread, or from the position picker activity, and
 * both paths end in refreshPosition. validate runs its checks in order and may ask the user to
 * confirm an automatic address; send then posts the report and opens the success screen.
 */
package fr.zenberel.modules.inform.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import org.androidannotations.annotations.AfterViews;

import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.utils.CollectionUtils;
import fr.zenberel.modules.common.utils.DateUtils;
import fr.zenberel.modules.common.utils.DialogUtils;
import fr.zenberel.modules.common.utils.MapUtils;
import fr.zenberel.modules.common.utils.StringUtils;
import fr.zenberel.modules.common.utils.UiUtils;
import fr.zenberel.modules.inform.R;
import fr.zenberel.modules.inform.core.InformManager;
import fr.zenberel.modules.inform.core.model.InformCategory;
import fr.zenberel.modules.inform.core.model.InformConfiguration;
import fr.zenberel.modules.inform.core.model.InformSheet;
import fr.zenberel.modules.inform.core.model.SectionType;
import fr.zenberel.modules.inform.core.model.Status;
import fr.zenberel.modules.inform.core.model.UserProfile;
import fr.zenberel.modules.inform.ui.adapter.AddressAdapter;
import fr.zenberel.modules.inform.ui.adapter.PhotoAdapter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

/**
 * Implements OnMapReadyCallback so the lite map created in the address block reports back to
 * onMapReady. The configuration and category fields are dereferenced in onCreateView without null
 * checks, so they must be set before the view is created; sheet may be preset, and otherwise it is
 * taken from the manager.
 */
public class InformDetailFragment extends AbstractModuleFragment implements OnMapReadyCallback {

    /**
     * The request codes keep the three activity results apart in onActivityResult: camera capture,
     * gallery pick and the position picker.
     */
    public final static int REQUEST_IMAGE_CAPTURE = 454;

    public final static int REQUEST_PICK_IMAGE = 684;

    private final static int REQUEST_POSITION = 654;

    InformManager manager;

    protected UserProfile profile;

    protected InformSheet sheet;

    protected InformCategory category;

    protected InformConfiguration configuration;

    /**
     * Content URI inserted into the media store just before the camera is launched; the camera
     * writes the picture there, and onActivityResult reads it once and then resets it to null.
     */
    private Uri mCurrentPhoto;

    private PhotoAdapter photoAdapter;

    /**
     * These block views stay null unless their block was created, which is how validate and
     * afterViews tell whether a section is present.
     */
    private RecyclerView photos;

    private TextView joinedPhotoNumber;

    private TextView address;

    private EditText description;

    private CheckBox rgpdAgreement;

    private TextView descriptionNumber;

    private LocationManager locationManager;

    /**
     * True when the sheet has no status yet or its status key equals the draft key; every listener
     * and button on this screen is wired or hidden according to it.
     */
    private boolean editable;

    /**
     * Null until onMapReady runs; refreshPosition skips marker and camera work until then.
     */
    private GoogleMap map;

    /**
     * Suffix appended to a block title when the category makes that block mandatory.
     */
    private static final String MANDATORY = " (*)";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);

        // A sheet set before creation takes precedence; otherwise the manager's current sheet is
        // edited.
        if (sheet == null) {
            sheet = manager.getCurrentSheet();
        }
        profile = manager.getProfile();
        // Example: a null status gives editable, a status carrying the draft key gives editable,
        // and any other key gives a read-only screen.
        editable = sheet.getStatus() == null || Status.DRAFT_KEY.equals(sheet.getStatus().getKey());

        View view = inflater.inflate(R.layout.lp_inform_detail_fragment, container, false);

        TextView categoryName = view.findViewById(R.id.categoryName);
        // The returned list is read by position: index 0 names the category and index 1 the
        // sub-category. With a single entry the sub-category row is hidden; with none, the
        // category label keeps its layout text.
        ArrayList<InformCategory> categories = configuration.getCategories(sheet.getCategory());
        if (categories.size() >= 1) categoryName.setText(categories.get(0).getName());
        TextView subCategoryName = view.findViewById(R.id.subCategoryName);
        if (categories.size() >= 2) subCategoryName.setText(categories.get(1).getName());
        else view.findViewById(R.id.subCategoryGroup).setVisibility(View.GONE);

        ViewGroup blocks = view.findViewById(R.id.blocks);
        // Blocks are appended in the order the category lists its sections. A section absent from
        // the list leaves its view fields null, and any other enum value falls through the switch
        // without adding a block.
        if (CollectionUtils.hasItems(category.getSections())) {
            for (SectionType section : category.getSections()) {
                switch (section) {
                    case PHOTO:
                        createPhotoBlock(blocks);
                        break;
                    case ADDRESS:
                        createAddressBlock(blocks);
                        break;
                    case DESCRIPTION:
                        createDescriptionBlock(blocks);
                        break;
                }
            }
        }

        rgpdAgreement = view.findViewById(R.id.rgpdAgreement);

        // Each contact watcher copies its text into profile on every keystroke, so profile mirrors
        // the fields. setText runs before addTextChangedListener, so filling the fields does not
        // echo back into profile.
        if (editable) {
            TextView lastName = view.findViewById(R.id.lastName);
            lastName.setText(profile.getLastName());
            lastName.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    profile.setLastName(charSequence.toString());
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
            TextView firstName = view.findViewById(R.id.firstName);
            firstName.setText(profile.getFirstName());
            firstName.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                    
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    profile.setFirstName(charSequence.toString());
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
            TextView email = view.findViewById(R.id.email);
            email.setText(profile.getEmail());
            email.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    profile.setEmail(charSequence.toString());
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
            TextView phone = view.findViewById(R.id.phone);
            phone.setText(profile.getPhone());
            phone.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    profile.setPhone(charSequence.toString());
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
        } else {
            view.findViewById(R.id.contactBlock).setVisibility(View.GONE);
        }

        if (editable) {
            view.findViewById(R.id.statusBlock).setVisibility(View.GONE);
        } else {
            ((TextView) view.findViewById(R.id.date)).setText(getString(R.string.lp_inform_create_on, DateUtils.formatShortDate(sheet.getDate())));

            TextView status = view.findViewById(R.id.status);
            // Read-only mode implies a non-null status, since a null status makes the sheet
            // editable.
            status.setText(sheet.getStatus().getName());
            status.setBackgroundColor(sheet.getStatus().getColor());
        }

        TextView send = view.findViewById(R.id.send);
        if (editable) {
            send.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    validate();
                }
            });
        } else {
            send.setVisibility(View.GONE);
        }

        return view;
    }

    private void createPhotoBlock(ViewGroup parent) {
        // The block is inflated with attachToRoot false and then added, so blocks stack inside the
        // container in section order.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.lp_inform_block_photo, parent, false);
        parent.addView(v);

        TextView joinedPhotosTitle = v.findViewById(R.id.joinedPhotosTitle);
        if (category.isPhotoMandatory()) joinedPhotosTitle.setText(getString(R.string.lp_inform_joined_photos) + MANDATORY);

        joinedPhotoNumber = v.findViewById(R.id.joinedPhotoNumber);

        // The adapter receives the same sheet, so photos added in onActivityResult appear once
        // refreshPhotos notifies it.
        photoAdapter = new PhotoAdapter(this, sheet, editable);

        photos = v.findViewById(R.id.photos);
        photos.setHasFixedSize(true);
        photos.setAdapter(photoAdapter);

        View photoGroup = v.findViewById(R.id.photoGroup);
        // A read-only sheet with no photos hides the whole photo group instead of showing an empty
        // list.
        if (!editable && sheet.getPhotos().size() == 0) photoGroup.setVisibility(View.GONE);

        refreshPhotos();
    }

    private void createAddressBlock(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.lp_inform_block_address, parent, false);
        parent.addView(v);

        TextView addressTitle = v.findViewById(R.id.addressTitle);
        if (category.isAddressMandatory()) addressTitle.setText(getString(R.string.lp_inform_address) + MANDATORY);

        address = v.findViewById(R.id.address);

        TextView modifyAddress = v.findViewById(R.id.modifyAddress);
        if (editable) {
            modifyAddress.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    modifyAddress();
                }
            });
        } else {
            modifyAddress.setVisibility(View.GONE);
        }

        // Lite mode renders a static map image. The fragment is added through the child fragment
        // manager, and getMapAsync later calls onMapReady on this fragment.
        SupportMapFragment supportMapFragment = SupportMapFragment.newInstance(new GoogleMapOptions().liteMode(true).mapToolbarEnabled(false));
        getChildFragmentManager().beginTransaction().add(R.id.map_container, supportMapFragment).commit();
        supportMapFragment.getMapAsync(this);

        // Fills the address text right away; the map part waits for onMapReady, which calls
        // refreshPosition again.
        refreshPosition();
    }

    private void createDescriptionBlock(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.lp_inform_block_description, parent, false);
        parent.addView(v);

        TextView descriptionTitle = v.findViewById(R.id.descriptionTitle);
        if (category.isDescriptionMandatory()) descriptionTitle.setText(getString(R.string.lp_inform_description) + MANDATORY);

        descriptionNumber = v.findViewById(R.id.descriptionNumber);

        description = v.findViewById(R.id.description);
        // In editable mode the watcher is attached before setText, so the initial text also passes
        // through it, writing the same description back and refreshing the counter.
        if (editable) {
            description.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                    // Reads from the EditText rather than the callback argument; both hold the new
                    // text at this point.
                    sheet.setDescription(description.getText().toString());
                    refreshDescriptionNumber();
                }

                @Override
                public void afterTextChanged(Editable editable) {
                }
            });
        } else {
            // Not focusable, so a read-only description can be read but not edited.
            description.setFocusable(false);
        }
        description.setText(sheet.getDescription());

        refreshDescriptionNumber();
    }

    @Override
    protected void setupTopBarConfig(Context context) {
        super.setupTopBarConfig(context);

        topBarConfig.setTitle(getString(R.string.lp_inform_detail_title));
    }

    /**
     * Runs once the views are in place (AndroidAnnotations). A location reading is requested only
     * for an editable sheet whose address block exists. When requestLocationPermission returns
     * false, onRequestLocationPermissionResult starts localization later if permission is granted.
     */
    @AfterViews
    void afterViews() {
        manager.setSourceId(sourceId);
        if (sheet != null && editable && address != null && requestLocationPermission()) {
            localizeUser();
        }
    }

    private void modifyAddress() {
        // The picker opens on the sheet's current point and address, and its result comes back
        // under REQUEST_POSITION.
        startActivityForResult(PositionActivity_.intent(getActivity()).location(sheet.getLatLng())
                .address(sheet.getAddress()).get(), REQUEST_POSITION);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
        if (sheet != null && editable) {
            manager.setCurrentSheet(sheet);
            manager.setProfile(profile);
        }
    }

    private void validate() {
        // Checks run in a fixed order, and the first failure shows one dialog and stops. Block
        // checks apply only to blocks that exist (their view field is non-null) and are mandatory;
        // after them, a valid profile and the consent box are required.
        if (photos != null && category.isPhotoMandatory() && sheet.getPhotos().size() <= 0 ||
                address != null && category.isAddressMandatory() && !StringUtils.hasLength(sheet.getAddress()) ||
                description != null && category.isDescriptionMandatory() && !StringUtils.hasLength(description.getText().toString()) ||
                !profile.isValid() ||
                !rgpdAgreement.isChecked()) {
            DialogUtils.showErrorDialog(getContext(), getString(R.string.lp_inform_mandatory));
            return;
        }
        // Email format is checked only once the profile has passed isValid.
        if (!StringUtils.isValidMail(profile.getEmail())) {
            DialogUtils.showErrorDialog(getContext(), getString(R.string.lp_common_invalid_email));
            return;
        }
        // The phone is optional: an empty phone passes, and a non-empty one must match the French
        // format.
        if (StringUtils.hasLength(profile.getPhone()) && !StringUtils.isValidFrenchPhone(profile.getPhone())) {
            DialogUtils.showErrorDialog(getContext(), getString(R.string.lp_inform_invalid_phone));
            return;
        }
        // When a postcode list is configured, the address text must contain at least one entry as
        // a substring. Example: with the list 75001, 75002, an address ending in 75002 Paris
        // passes, while one containing 69001 fails with the too-far message. A null list skips the
        // check.
        if (address != null && configuration.getPostcodes() != null && StringUtils.hasLength(sheet.getAddress())) {
            boolean included = false;
            for (String postcode : configuration.getPostcodes()) {
                if (sheet.getAddress().contains(postcode)) {
                    included = true;
                    break;
                }
            }
            if (!included) {
                DialogUtils.showErrorDialog(getContext(), getString(R.string.lp_inform_too_far));
                return;
            }
        }

        // An address found by reverse geocoding must be confirmed; one chosen in the picker is
        // sent directly.
        if (address != null && sheet.getAddress() != null && !sheet.isAddressSetByUser()) {
            showAddressConfirmationAlert();
        } else {
            send();
        }
    }

    public void showAddressConfirmationAlert() {
        // Confirm sends the address as it is. Update opens the picker, and the user must press
        // send again afterwards, since the picker result only updates the sheet.
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.lp_inform_check_address_title)
                .setMessage(sheet.getAddress())
                .setPositiveButton(R.string.lp_inform_check_address_confirm, (dialog, which) -> this.send())
                .setNegativeButton(R.string.lp_inform_check_address_update, (dialog, which) -> this.modifyAddress())
                .create().show();
    }

    private void send() {
        ArrayList<InformCategory> categories = configuration.getCategories(sheet.getCategory());
        // Ids are sent as strings, with an empty string when a level is absent. Example: a list
        // holding only the category gives its id, and subCategoryId is empty.
        String categoryId = categories.size() >= 1 ? String.valueOf(categories.get(0).getId()) : "";
        String subCategoryId = categories.size() >= 2 ? String.valueOf(categories.get(1).getId()) : "";

        UiUtils.hideKeyboard(getView());

        // The non-cancelable spinner blocks further taps on send while the request runs; both
        // callbacks cancel it.
        final ProgressDialog progressDialog = new ProgressDialog(getContext());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getString(R.string.lp_inform_sending_in_progress));
        progressDialog.setCancelable(false);
        progressDialog.show();
        manager.reportIssue(categoryId, subCategoryId, sheet, profile, new ApiCache.Callback<Boolean>() {
            @Override
            public void onDataRetrieved(Boolean result, boolean fromCache, Exception ex) {
                // Any retrieved response clears the draft here and in the manager, while the
                // profile is stored for reuse; UI changes are posted through runOnUiThread.
                sheet = null;
                manager.setCurrentSheet(null);
                manager.setProfile(profile);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // removeFragment(3) runs before the success screen is started, carrying
                        // the source id and the configuration's message and show-issues flag.
                        removeFragment(3);
                        startFragment(SuccessFragment_.builder()
                                .sourceId(sourceId)
                                .successMessage(configuration.getSuccessMessage())
                                .showUserIssues(configuration.isShowUserIssues()));
                        progressDialog.cancel();
                    }
                });
            }

            @Override
            public void onDataNotRetrieved(Exception ex) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtils.showErrorDialog(getContext(), getString(R.string.rest_errorGeneric));
                        progressDialog.cancel();
                    }
                });
            }
        });
    }

    private void localizeUser() {
        // Looks up its own LocationManager. Removing the listener first cancels any earlier
        // pending request for it, so only one single update is outstanding.
        LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
            if (checkLocationPermission()) {
                try {
                    Criteria criteria = new Criteria();
                    criteria.setHorizontalAccuracy(Criteria.ACCURACY_MEDIUM);
                    // Requests a single update at medium horizontal accuracy; a null looper
                    // delivers the callback on the calling thread. Any exception is swallowed, and
                    // the position simply stays unset.
                    locationManager.requestSingleUpdate(criteria, locationListener, null);
                } catch (Throwable ignore) {
                }
            }
        }
    }

    @Override
    protected void onRequestLocationPermissionResult(boolean granted) {
        if (granted) {
            localizeUser();
        }
    }

    private final LocationListener locationListener = new LocationListener() {

        @Override
        public void onLocationChanged(final Location location) {
            // Only the first reading is used: a sheet that already has a point, from the picker or
            // an earlier reading, keeps it.
            if (location != null && sheet.getLatLng() == null) {
                sheet.setLatLng(new LatLng(location.getLatitude(), location.getLongitude()));

                // reverse geocoding runs off the main thread
                new Thread() {
                    @Override
                    public void run() {
                        // Geocoder.getFromLocation blocks on I/O, hence the worker thread; only
                        // the best match is requested.
                        Geocoder geocoder = new Geocoder(getActivity());
                        try {
                            List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                            if (CollectionUtils.hasItems(addresses)) {
                                sheet.setAddress(AddressAdapter.getCompleteAddress(addresses.get(0)));
                                // Marks the address as automatic, which makes validate ask for
                                // confirmation.
                                sheet.setAddressSetByUser(false);
                            }
                        } catch (IOException ignored) {
                        }
                        // Runs even when geocoding fails or finds nothing, so the screen still
                        // shows that a point exists without an address.
                        runOnUiThread(() -> refreshPosition());
                    }
                }.start();
            }
        }

        @Override
        public void onProviderDisabled(String provider) {

            // Posted to the UI thread because it builds a dialog.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
                    // Prompts when either the GPS or the network provider is off, but only while
                    // the sheet has no address yet.
                    if (locationManager != null && (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))) {
                        if (sheet.getAddress() == null) {
                            AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                            dialog.setMessage(R.string.lp_inform_gps_disabled_message).setCancelable(false)
                                    .setPositiveButton(getActivity().getString(android.R.string.yes), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface d, int id) {
                                            d.cancel();
                                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                            // NO_HISTORY keeps the settings screen out of the back
                                            // stack once the user leaves it.
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                            startActivity(intent);
                                        }
                                    })
                                    .setNegativeButton(getActivity().getString(android.R.string.no), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface d, int id) {
                                            d.cancel();
                                        }
                                    });
                            dialog.create().show();
                        }
                    }
                }
            });
        }

        @Override
        public void onProviderEnabled(String provider) {}

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {}
    };

    /**
     * Offers two items by index: 0 is the camera and 1 the library. Missing permissions trigger a
     * request whose answer is handled in onRequestPermissionsResult, which resumes the same path.
     */
    public void getPhoto() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setItems(new CharSequence[]{getString(R.string.lp_inform_photo_from_camera), getString(R.string.lp_inform_photo_from_library)}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        if (checkPermissions(WRITE_EXTERNAL_STORAGE) && checkPermissions(CAMERA))
                            requestPhotoFromCamera();
                        else
                            requestPermissions(new String[]{WRITE_EXTERNAL_STORAGE, CAMERA}, REQUEST_PERMISSION_FROM_CAMERA_CODE);
                        dialog.cancel();
                        break;
                    case 1:
                        if (checkPermissions(READ_EXTERNAL_STORAGE))
                            requestPhotoFromGallery();
                        else
                            requestPermissions(new String[]{READ_EXTERNAL_STORAGE}, REQUEST_PERMISSION_FROM_GALLERY_CODE);
                        dialog.cancel();
                        break;
                }
            }
        });

        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setTitle(getString(R.string.lp_inform_select_photo));
        builder.show();
    }

    private static final int REQUEST_PERMISSION_FROM_CAMERA_CODE = 1657;
    private static final int REQUEST_PERMISSION_FROM_GALLERY_CODE = 1658;

    private void requestPhotoFromCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Without an app able to handle the capture intent, nothing happens and mCurrentPhoto is
        // left unchanged.
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            ContentValues values = new ContentValues(1);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpg");
            // An empty media-store entry is created first so the camera has a content URI to write
            // the full-size picture to.
            mCurrentPhoto = getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCurrentPhoto);
            // Grants the camera app read and write access to that URI.
            takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
        }
    }

    private void requestPhotoFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_PICK_IMAGE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_IMAGE_CAPTURE) {
            if (resultCode == Activity.RESULT_OK && mCurrentPhoto != null) {
                // The inserted URI is turned back into a file path through getRealPathFromUri
                // before it joins the sheet's photo list.
                sheet.getPhotos().add(getRealPathFromUri(getContext(), mCurrentPhoto));
                mCurrentPhoto = null;
                refreshPhotos();
                // Scrolls to the newly added photo at the end of the list.
                photos.scrollToPosition(photoAdapter.getItemCount() - 1);
            }
        } else if (requestCode == REQUEST_PICK_IMAGE) {
            // isAdded guards against a result arriving while the fragment is detached, since
            // getContext is needed next.
            if (resultCode == Activity.RESULT_OK && isAdded()) {
                Uri fullPhotoUri = data.getData();

                if (fullPhotoUri != null) {
                    String path = getRealPathFromUri(getContext(), fullPhotoUri);
                    if (path != null) {
                        File file = new File(path);
                        // Only a path that resolves to an existing file is added.
                        if (file.exists()) {
                            sheet.getPhotos().add(file.getAbsolutePath());
                            refreshPhotos();
                            photos.scrollToPosition(photoAdapter.getItemCount() - 1);
                        }
                    }
                }
            }
        } else if (requestCode == REQUEST_POSITION) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    // The picker result overrides both point and address and marks the address as
                    // user-set, so no confirmation is asked at send time.
                    sheet.setLatLng((LatLng) data.getExtras().get(PositionActivity.RESULT_LATLNG));
                    sheet.setAddress(data.getExtras().getString(PositionActivity.RESULT_ADDRESS));
                    sheet.setAddressSetByUser(true);
                    refreshPosition();
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Resolves a content URI to a file path by reading the media DATA column of the first row. A
     * null cursor gives null; an empty cursor makes getString throw, which is caught and also
     * gives null. The cursor is closed in every case.
     */
    public static String getRealPathFromUri(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            if (cursor != null) {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                return cursor.getString(column_index);
            }
            return null;
        } catch (Throwable ignore) {
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    public void refreshPhotos() {
        photoAdapter.notifyDataSetChanged();
        // Shows the count against a fixed 4, for example 2 / 4.
        joinedPhotoNumber.setText(sheet.getPhotos().size() + " / 4");
    }

    /**
     * The text shows the address when there is one; otherwise it tells apart having no point at
     * all from having a point without an address.
     */
    public void refreshPosition() {
        if (StringUtils.hasLength(sheet.getAddress())) {
            address.setText(sheet.getAddress());
        } else {
            if (sheet.getLatLng() == null) {
                address.setText(R.string.lp_inform_no_position);
            } else {
                address.setText(R.string.lp_inform_no_position_for_address);
            }
        }
        if (map != null) {
            if (sheet.getLatLng() != null) {
                // Clearing first keeps exactly one marker after repeated refreshes.
                map.clear();
                MarkerOptions markerOptions = new MarkerOptions().position(sheet.getLatLng()).icon(MapUtils.getPrimaryColoredLocationIcon(getContext()));
                map.addMarker(markerOptions);
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(sheet.getLatLng(), MapUtils.DEFAULT_ZOOM_LEVEL));
            } else {
                // Without a point, the camera falls back to the client zoom from MapUtils.
                map.moveCamera(MapUtils.getZoomOnClient());
            }
        }
    }

    private void refreshDescriptionNumber() {
        // A null description counts as 0; for example, 120 characters show 120 / 500.
        descriptionNumber.setText((sheet.getDescription() == null ? 0 : sheet.getDescription().length()) + " / 500");
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Map loading is asynchronous, so the activity may already be finishing when this runs.
        if (isActivityFinished()) {
            return;
        }
        map = googleMap;

        // On an editable sheet any map tap opens the position picker; otherwise taps are consumed
        // with no action.
        if (sheet != null && editable) {
            // activer click google map
            map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    modifyAddress();
                }
            });
        } else {
            // figer click google map
            map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    // No action to perform on click
                }
            });
        }

        refreshPosition();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Permissions are checked again directly instead of reading grantResults, and a refusal
        // ends the photo flow silently. Other request codes go to the base class.
        if (requestCode == REQUEST_PERMISSION_FROM_CAMERA_CODE) {
            if (checkPermissions(WRITE_EXTERNAL_STORAGE) && checkPermissions(CAMERA)) {
                requestPhotoFromCamera();
            }
        } else if (requestCode == REQUEST_PERMISSION_FROM_GALLERY_CODE) {
            if (checkPermissions(READ_EXTERNAL_STORAGE)) {
                requestPhotoFromGallery();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

}
