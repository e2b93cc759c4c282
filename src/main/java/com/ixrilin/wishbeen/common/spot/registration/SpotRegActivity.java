/*
 * Registers a new spot: the user centers a map under a fixed marker, picks a category, enters a
 * name and optional details, attaches gallery images and submits. onCreate only requests the map,
 * and nearly all views and listeners are bound in onMapReady, so those fields stay null until the
 * map is ready. Reverse geocoding of the map center and forward geocoding of a searched keyword
 * both store a JSON address in the address TextView's tag, while the category picker stores a JSON
 * category node in the category TextView's tag. Submitting checks these tags, sends the user to a
 * manual address screen when country code, city or address is missing, uploads any images through
 * ImageUploader, then sends the registration request and opens the new spot's detail.
 */
package com.ixrilin.wishbeen.common.spot.registration;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import androidx.core.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.base.actionBar.WishBeenDefaultActionBar;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.adapter.SpinnerKeyTextAdapter;
import com.ixrilin.wishbeen.common.common.dialog.OnDialogBtnClickListener;
import com.ixrilin.wishbeen.common.common.gallery.ImageGalleryActivity;
import com.ixrilin.wishbeen.common.common.image.fresco.FrescoHelper;
import com.ixrilin.wishbeen.common.common.map.MapHelper;
import com.ixrilin.wishbeen.common.common.map.WishbeenLocationClient;
import com.ixrilin.wishbeen.common.common.search.CommonSearchActivity;
import com.ixrilin.wishbeen.common.requester.SpotRequester;
import com.ixrilin.wishbeen.common.requester.core.ImageUploader;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;
import com.ixrilin.wishbeen.common.spot.detail.SpotDetailActivity;
import com.ixrilin.wishbeen.common.spot.search.list.SpotParam;
import com.ixrilin.wishbeen.common.utils.GeocoderHelper;
import com.ixrilin.wishbeen.common.utils.PrevEventFilter;
import com.ixrilin.wishbeen.common.utils.Utils;
import com.ixrilin.wishbeen.common.utils.WishBeenUtils;
import com.ixrilin.wishbeen.common.view.FitGridLayout;
import com.ixrilin.wishbeen.common.view.TouchableWrapper;
import com.ixrilin.wishbeen.common.view.WorkaroundMapFragment;

import org.apache.commons.lang3.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

/**
 * State passes between steps through view tags rather than fields: mTxtAddress's tag holds an
 * ObjectNode with lat, lng and, when known, cc, city and address, and mTxtCategory's tag holds
 * category1 and category2. Each image child of mLayoutSpotImages is tagged with its local file
 * path.
 */
public class SpotRegActivity extends BaseActivity implements OnMapReadyCallback {
    /**
     * The four request codes let onActivityResult tell apart results from the gallery, the
     * category picker, the address search and the manual address screen.
     */
    private static final int REQUEST_TAKE_GALERY_IMAGES = 11;
    private static final int REQUEST_SELECT_CATEGORY = 12;
    private static final int REQUEST_SEARCH_ADDRESS = 15;
    private static final int REQUEST_INPUT_MANUAL_ADDRESS = 16;

    /**
     * Map
     */
    private GoogleMap mMap;

    /**
     * Google map helper
     */
    private MapHelper mMapHelper;

    /**
     * Geocoding helper to get address from LatLng
     */
    private GeocoderHelper mGeocoderAddressHelper;

    /**
     * Geocoding helper to get LatLng from address
     */
    private GeocoderHelper mGeocoderLatLngHelper;

    /**
     * Image uploader
     */
    private ImageUploader mImageUploader;

    /**
     * Layout image to added
     */
    private FitGridLayout mLayoutSpotImages;

    /**
     * Still searching adddress from Lat long
     */
    private boolean isSearchingAddress;

    /**
     * Edit spot name
     */
    private EditText mEditSpotName;

    /**
     * Category
     */
    private TextView mTxtCategory;

    /**
     * Address
     */
    private TextView mTxtAddress;

    /**
     * Edit desc
     */
    private EditText mEditLineDescription;

    /**
     * Expense
     */
    private EditText mEditExpense;

    /**
     * Direction
     */
    private EditText mEditDirection;

    /**
     * Hours
     */
    private EditText mEditHours;

    /**
     * Holiday
     */
    private EditText mEditHoliday;

    /**
     * Contact
     */
    private EditText mEditContact;

    /**
     * Website
     */
    private EditText mEditWebsite;

    /**
     * Select est time
     */
    private Spinner mSpinnerEstTime;

    /**
     * Image uploaded completed
     */
    private DefaultEventListener<ArrayNode> mImageUploadCompletedListener = new DefaultEventListener<ArrayNode>() {
        // Runs once ImageUploader has uploaded every queued image. It closes the upload dialog and
        // passes the array of uploaded image nodes to saveContents2, so images always go up before
        // the registration request is sent.
        @Override
        public void onEvent(ArrayNode spotImages) {
            mImageUploader.closeDialog();
            showLoadingView();
            saveContents2(spotImages);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spot_reg);

        // Set action bar
        setActionBar();

        // Map initialize
        WorkaroundMapFragment mapFragment = (WorkaroundMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.fragment_map);
        // A touch on the map stops the enclosing ScrollView from intercepting the gesture, so a
        // vertical drag pans the map instead of scrolling the form.
        mapFragment.setListener(new WorkaroundMapFragment.OnTouchListener() {
            @Override
            public void onTouch() {
                ((ScrollView) findViewById(R.id.layout_content)).requestDisallowInterceptTouchEvent(true);
            }
        });

        // The uploader is created here, before the map is ready, so the completion listener is in
        // place before any save can start.
        mImageUploader = new ImageUploader(this, R.string.message_105);
        mImageUploader.setOnUploadCompleted(mImageUploadCompletedListener);

        // Requested last. Every view lookup happens in onMapReady, so nothing else in the form is
        // usable until this callback fires.
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        String spotName = getIntent().getStringExtra("spotName");

        // Shared by all touch events on the map holder. Each ACTION_UP pushes the current camera
        // target, and the filter is built with a 500 value.
        final PrevEventFilter eventFilter = new PrevEventFilter(500);

        mMap = googleMap;

        // Geocoding function (Lat long --> address)
        mGeocoderAddressHelper = new GeocoderHelper(this, new GeocoderHelper.OnAddressResultListener() {
            @Override
            public void onResult(GeocoderHelper.Address address) {
                if (address != null) {
                    mTxtAddress.setText(address.getAddress());
                    setAddressTag(address);
                } else {
                    // When geocoding fails, the tag is cleared along with the text, so the next
                    // save opens the manual address screen instead of reusing a stale location.
                    mTxtAddress.setText(R.string.message_054);
                    mTxtAddress.setTag(null);
                }

                isSearchingAddress = false;
            }
        });

        // Geocoding function (address --> Lat long)
        mGeocoderLatLngHelper = new GeocoderHelper(this, new GeocoderHelper.OnAddressResultListener() {
            @Override
            public void onResult(GeocoderHelper.Address address) {
                if (address != null) {
                    CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(
                            new LatLng(address.getLatitude(), address.getLongitude()),
                            18.0F
                    );
                    mMap.animateCamera(cameraUpdate);
                    setAddressTag(address);
                } else {
                    mTxtAddress.setText(R.string.message_054);
                    mTxtAddress.setTag(null);
                }
            }
        });

        // Google map helper
        mMapHelper = new MapHelper(this);
        mMapHelper.setMap(mMap, true);

        // Add 'on dispatch touch listener' for map is touched
        TouchableWrapper layoutMapHolder = (TouchableWrapper) findViewById(R.id.map_holder);
        layoutMapHolder.setOnDispatchTouchEvent(new DefaultEventListener<MotionEvent>() {
            @Override
            public void onEvent(MotionEvent event) {
                // Only the release of a touch starts a lookup. isSearchingAddress becomes true at
                // once, so a save attempted before the geocoder answers shows a toast instead of
                // using an outdated address.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    isSearchingAddress = true;
                    LatLng curLatLng = mMap.getCameraPosition().target;

                    // Look up the address of the map center once the touches settle
                    eventFilter.push(new PrevEventFilter.EventListener() {
                        @Override
                        public void onEvent(Object param) {
                            LatLng latLng = (LatLng) param;
                            mGeocoderAddressHelper.getAddress(latLng);
                        }
                    }, curLatLng);
                }
            }
        });

        mEditSpotName = (EditText)findViewById(R.id.edit_spot_name);
        mTxtCategory = (TextView)findViewById(R.id.txt_category);
        mTxtAddress = (TextView)findViewById(R.id.txt_address);
        // Starts blank. The text is filled only by geocoding, search or manual input.
        mTxtAddress.setText("");
        mEditLineDescription = (EditText)findViewById(R.id.edit_line_description);
        mEditExpense = (EditText)findViewById(R.id.edit_expense);
        mEditDirection = (EditText)findViewById(R.id.edit_direction);
        mEditHours = (EditText)findViewById(R.id.edit_hours);
        mEditHoliday = (EditText)findViewById(R.id.edit_holiday);
        mEditContact = (EditText)findViewById(R.id.edit_contact);
        mEditWebsite = (EditText)findViewById(R.id.edit_website);

        mSpinnerEstTime = (Spinner)findViewById(R.id.spinner_est_time);

        SpinnerKeyTextAdapter adapter = new SpinnerKeyTextAdapter(this, R.layout.spinner_item_spot_reg);

        if (spotName != null) {
            mEditSpotName.setText(spotName);
        }

        adapter.setItems(WishBeenUtils.getEstTimeMap(getResources().getString(R.string.est_time) + " : "));
        mSpinnerEstTime.setAdapter(adapter);
        // Preselects the entry that adapter.getIndex returns for 2. saveContents2 sends the
        // selected item's toString() as the default duration.
        mSpinnerEstTime.setSelection(adapter.getIndex(2));

        // Pad the center marker layout by the marker's height once it is measured
        final ImageView imgMarkerCenter = (ImageView) findViewById(R.id.img_marker_center);
        imgMarkerCenter.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Utils.removeOnGlobalLayoutListener(mLayoutSpotImages, this);

                        // The marker's measured height is known only after a layout pass. That is
                        // why the bottom padding of the marker container is set from inside the
                        // global layout callback and not right after findViewById.
                        int drawableHeight = imgMarkerCenter.getMeasuredHeight();
                        findViewById(R.id.layout_marker_center).setPadding(0, 0, 0, drawableHeight);
                    }
                });

        // Set input text
        setInputText();

        mLayoutSpotImages = (FitGridLayout) findViewById(R.id.layout_spot_images);

        // Add 'on click listener' for 'select category' click
        final View layoutCategory = findViewById(R.id.layout_category);
        // The category picker opens both on click and when the row gains focus. Its result sets
        // the category tag, which saveContents requires.
        layoutCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(SpotRegActivity.this, SelectCategory1Activity.class);
                startActivityForResult(intent, REQUEST_SELECT_CATEGORY);
            }
        });

        layoutCategory.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    final Intent intent = new Intent(SpotRegActivity.this, SelectCategory1Activity.class);
                    startActivityForResult(intent, REQUEST_SELECT_CATEGORY);
                }
            }
        });

        // Add 'on click listener' for selecting address;
        findViewById(R.id.layout_address).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search screen is offered a single type, 1 with the place title. It returns a
                // keyword that onActivityResult forward-geocodes.
                ArrayList<CommonSearchActivity.Type> listType = new ArrayList<>();

                listType.add(new CommonSearchActivity.Type(1, R.string.search_title_place));

                final Intent intent = new Intent(SpotRegActivity.this, CommonSearchActivity.class);
                intent.putExtra("screen_type", SpotRegActivity.this.getClass());
                intent.putExtra("listType", listType);
                startActivityForResult(intent, REQUEST_SEARCH_ADDRESS);
            }
        });

        // Add 'on click listener' for current position button
        findViewById(R.id.btn_my_position).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCurrentLocation(true);
            }
        });

        // Add 'on click listener' for refreshing button
        findViewById(R.id.btn_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads nearby spots around the current camera target and redraws their markers.
                getSpotsNearBy();
            }
        });

        // Add 'on click listener' for 'add spot image' button
        findViewById(R.id.layout_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(SpotRegActivity.this, ImageGalleryActivity.class);
                intent.putExtra("screen_type", SpotRegActivity.this.getClass());
                intent.putExtra("selectType", ImageGalleryActivity.SelectType.MULTI);
                // The grid's first child is not a picked image, so the count of images already
                // chosen is the child count minus one. For example, a grid with 4 children reports
                // 3 selected.
                intent.putExtra("alreadySelectedCnt", mLayoutSpotImages.getChildCount() - 1);
                startActivityForResult(intent, REQUEST_TAKE_GALERY_IMAGES);
            }
        });

        // Set current location
        setCurrentLocation(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_TAKE_GALERY_IMAGES:    // Draw up images in layout if image selected in image gallery
                if (resultCode == RESULT_OK) {
                    // The gallery returns local file paths, and addImages turns each one into a
                    // thumbnail child of the grid.
                    ArrayList<String> listPathImage = data.getStringArrayListExtra("listImagePath");

                    // Add images to layout
                    addImages(listPathImage);
                }
                break;

            case REQUEST_SELECT_CATEGORY:
                if (resultCode != RESULT_OK) {
                    break;
                }

                String category1 = data.getStringExtra("category1");
                String category2 = data.getStringExtra("category2");

                // Both category levels must be non-empty. Otherwise the earlier tag and text are
                // left as they were.
                if (!StringUtils.isEmpty(category1) && !StringUtils.isEmpty(category2)) {
                    ObjectNode nodeCategory = new ObjectMapper().createObjectNode();
                    nodeCategory.put("category1", category1);
                    nodeCategory.put("category2", category2);

                    mTxtCategory.setTag(nodeCategory);

                    mTxtCategory.setText(data.getStringExtra("name"));
                    // Restores the default color after saveContents may have turned this text to
                    // the warning color.
                    mTxtCategory.setTextColor(ContextCompat.getColor(this, R.color.font_default));
                }

                break;

            case REQUEST_SEARCH_ADDRESS:
                if (resultCode != RESULT_OK) {
                    break;
                }

                String keyword = data.getStringExtra("keyword");

                mTxtAddress.setText(keyword);
                // The keyword is shown at once, and the camera and address tag change only when
                // the forward geocoder returns.
                mGeocoderLatLngHelper.getAddress(keyword);

                break;

            case REQUEST_INPUT_MANUAL_ADDRESS:
                if (resultCode != RESULT_OK) {
                    break;
                }

                // The manual screen returns only text fields, so the coordinates come from the
                // current map center. Only non-empty fields are stored, as in setAddressTag.
                LatLng curLatLng = mMap.getCameraPosition().target;
                String cc = data.getStringExtra("cc");
                String city = data.getStringExtra("city");
                String address = data.getStringExtra("address");

                ObjectNode jsonAddress = new ObjectMapper().createObjectNode();
                jsonAddress.put("lat", curLatLng.latitude);
                jsonAddress.put("lng", curLatLng.longitude);

                if (!StringUtils.isEmpty(cc))
                    jsonAddress.put("cc", cc);
                if (!StringUtils.isEmpty(city))
                    jsonAddress.put("city", city);
                if (!StringUtils.isEmpty(address))
                    jsonAddress.put("address", address);

                mTxtAddress.setText(address);
                mTxtAddress.setTag(jsonAddress);

                // Save spot
                saveContents();

                break;
        }
    }

    /**
     * Add selected images to the image layout
     * @param listPathImage : Local paths of the images
     */
    private void addImages(ArrayList<String> listPathImage) {
        // mLayoutSpotImages is bound in onMapReady. Until then no images are added.
        if (mLayoutSpotImages == null) {
            return;
        }

        for (int i = 0; i < listPathImage.size(); i++) {
            String imagePath = listPathImage.get(i);

            final View layoutImage = LayoutInflater.from(this)
                    .inflate(R.layout.layout_spot_reg_img, mLayoutSpotImages, false);
            SimpleDraweeView imgPicture = (SimpleDraweeView) layoutImage.findViewById(R.id.img_picture);
            ImageView imgDelPicture = (ImageView) layoutImage.findViewById(R.id.img_del_picture);

            // The path stored in the tag is what saveContents reads back to build one upload
            // request per image.
            layoutImage.setTag(imagePath);

            String imageUri = "file://" + imagePath;
            int size = Utils.getPixelFormDp(this, 100.0F);
            new FrescoHelper.Builder(imgPicture, imageUri).setSizeOptions(new ResizeOptions(size, size)).build()
                    .displayImage();

            // Remove the image after confirmation
            imgDelPicture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogs.showConfirmDialog(R.string.message_055, new OnDialogBtnClickListener() {
                        @Override
                        public void onClick() {
                            mLayoutSpotImages.removeView(layoutImage);
                            // Sizing is applied again after every removal and after each batch of
                            // additions, because the grid's child count has changed.
                            mLayoutSpotImages.setSize(2.0F, -1.0F, true);
                        }
                    });
                }
            });

            mLayoutSpotImages.addView(layoutImage);
        }

        mLayoutSpotImages.setSize(2.0F, -1.0F, true);
    }

    /**
     * Get spots nearby
     */
    private void getSpotsNearBy() {
        // Queries around the camera target with a radius value of 100, asking for the first page
        // (offset 0) of at most 50 spots.
        LatLng curLatLng = mMap.getCameraPosition().target;

        SpotParam param = new SpotParam();
        param.setLatLng(curLatLng, 100);
        param.setOffset(0);
        param.setSize(50);

        showLoadingView();
        new SpotRequester.List(this, param.toMap()).req(new Requester.OnRequestFinishListener() {
            @Override
            public void onSuccess(Response res) {
                hideLoadingView();
                // Existing markers are cleared before the new list is set, so the markers from a
                // previous refresh are replaced, not piled up.
                mMapHelper.clearMarkers();
                ArrayNode listSpot = (ArrayNode) res.nodeData.get("spots");
                mMapHelper.setSpots(listSpot);
                mMapHelper.showMarkers(MapHelper.TYPE_MARKER_IMAGE);
            }
        });
    }

    /**
     * Save contents
     */
    private void saveContents() {
        // If still finding address
        if (isSearchingAddress) {
            Toast.makeText(SpotRegActivity.this, R.string.message_079, Toast.LENGTH_SHORT).show();
            return;
        }

        boolean enabled = true;
        String spotName = mEditSpotName.getText().toString();
        // Validation reads the tags, not the visible text. The category text shows a placeholder
        // from setInputText until a category is chosen.
        JsonNode nodeCategory = (JsonNode) mTxtCategory.getTag();
        JsonNode addressNode = (JsonNode) mTxtAddress.getTag();

        if (StringUtils.isEmpty(spotName)) {
            // A missing name or category turns that field to the warning color, and one dialog
            // then reports both problems together.
            mEditSpotName.setHintTextColor(ContextCompat.getColor(this, R.color.font_warn));
            enabled = false;
        }

        if (nodeCategory == null) {
            mTxtCategory.setTextColor(ContextCompat.getColor(this, R.color.font_warn));
            enabled = false;
        }

        if (!enabled) {
            dialogs.showSimpleDialog(R.string.message_056);
            return;
        }

        // Check address
        if (addressNode == null
                || StringUtils.isEmpty(addressNode.path("cc").asText())
                || StringUtils.isEmpty(addressNode.path("city").asText())
                || StringUtils.isEmpty(addressNode.path("address").asText())) {

            final Intent intent = new Intent(SpotRegActivity.this, InputManualAddressActivity.class);
            if (addressNode != null) {
                intent.putExtra("jsonAddress", addressNode.toString());
            }
            startActivityForResult(intent, REQUEST_INPUT_MANUAL_ADDRESS);
        } else {
            dialogs.showConfirmDialog(R.string.message_059, new OnDialogBtnClickListener() {
                @Override
                public void onClick() {
                    // Subtracting one for the grid's first child gives the number of images. With
                    // none, the form is saved directly and no upload is made.
                    int imgCount = mLayoutSpotImages.getChildCount() - 1;
                    if (imgCount <= 0) {
                        saveContents2(null);
                        return;
                    }

                    ArrayList<ImageUploader.ImageUploadRequester> listRequesters = new ArrayList<>();
                    // Get upload file paths
                    for (int i = 1; i < mLayoutSpotImages.getChildCount(); i++) {
                        String imagePath = (String) mLayoutSpotImages.getChildAt(i).getTag();

                        HashMap<UUID, Object> params = new HashMap<>();
                        params.put(SpotRequester.ImageUpload.PARAM_FILE, new File(imagePath));

                        listRequesters.add(new SpotRequester.ImageUpload(getBaseActivity(), params));
                    }

                    mImageUploader.setRequesters(listRequesters);
                    // Finishes asynchronously. When every upload is done,
                    // mImageUploadCompletedListener calls saveContents2 with the results.
                    mImageUploader.upload();
                }
            });
        }
    }

    /**
     * Save contents2
     */
    private void saveContents2(ArrayNode spotImages) {
        JsonNode jsonAddress = (JsonNode) mTxtAddress.getTag();
        JsonNode nodeCategory = (JsonNode) mTxtCategory.getTag();
        Object objSpotTime = mSpinnerEstTime.getSelectedItem();

        // The visible text goes into the location node, while PARAM_ADDRESS takes the address
        // field stored in the tag. After a search the two can differ.
        String address = mTxtAddress.getText().toString();

        ObjectNode nodeAddress = new ObjectMapper().createObjectNode();
        ObjectNode nodeLoc = new ObjectMapper().createObjectNode();

        // Coordinates go in longitude-then-latitude order, the order a GeoJSON Point uses. For
        // example lat 37.5 and lng 127.0 give coordinates [127.0, 37.5] with type Point.
        ArrayNode nodeCoors = new ObjectMapper().createArrayNode();
        nodeCoors.add(jsonAddress.get("lng"));
        nodeCoors.add(jsonAddress.get("lat"));

        nodeLoc.put("coordinates", nodeCoors);
        nodeLoc.put("type", "Point");

        // The location node ends up as {address, cc, city, loc:{coordinates:[lng,lat],
        // type:"Point"}} and is sent whole as PARAM_LOCATION.
        nodeAddress.put("address", address);
        nodeAddress.put("cc", jsonAddress.get("cc"));
        nodeAddress.put("city", jsonAddress.get("city"));
        nodeAddress.put("loc", nodeLoc);

        HashMap<UUID, Object> params = new HashMap<>();
        params.put(SpotRequester.Registeration.PARAM_NAME, mEditSpotName.getText().toString());
        params.put(SpotRequester.Registeration.PARAM_ADDRESS, jsonAddress.get("address").asText());
        params.put(SpotRequester.Registeration.PARAM_CATEGORY, nodeCategory.get("category1").asText());
        params.put(SpotRequester.Registeration.PARAM_CATEGORY2, nodeCategory.get("category2").asText());
        params.put(SpotRequester.Registeration.PARAM_CITY, nodeAddress.get("city").asText());
        params.put(SpotRequester.Registeration.PARAM_LOCATION, nodeAddress);
        // The optional text fields are always sent, as empty strings when left blank.
        params.put(SpotRequester.Registeration.PARAM_CLOSE, mEditHoliday.getText().toString());
        params.put(SpotRequester.Registeration.PARAM_COST, mEditExpense.getText().toString());
        params.put(SpotRequester.Registeration.PARAM_DEFAULT_DURATION, objSpotTime.toString());
        params.put(SpotRequester.Registeration.PARAM_LINK, mEditWebsite.getText().toString());
        params.put(SpotRequester.Registeration.PARAM_OPEN, mEditHours.getText().toString());
        params.put(SpotRequester.Registeration.PARAM_PHONE, mEditContact.getText().toString());
        params.put(SpotRequester.Registeration.PARAM_SHORT_DESC, mEditLineDescription.getText().toString());
        params.put(SpotRequester.Registeration.PARAM_WAY, mEditDirection.getText().toString());

        // Images are attached only when the upload produced at least one. A save without images
        // passes null, and the parameter is then left out.
        if (spotImages != null && spotImages.size() > 0) {
            params.put(SpotRequester.Registeration.PARAM_SPOT_IMAGES, spotImages);
        }

        showLoadingView();
        new SpotRequester.Registeration(this, params).req(new Requester.OnRequestFinishListener() {
            @Override
            public void onSuccess(Response res) {
                // The new spot's id from the response opens its detail screen. finish() removes
                // this form from the back stack, so going back does not return to a form that was
                // already submitted.
                String spotId = res.nodeData.get("_id").asText();

                final Intent intent = new Intent(SpotRegActivity.this, SpotDetailActivity.class);
                intent.putExtra("screen_type", SpotDetailActivity.TYPE_NORMAL_SPOT);
                intent.putExtra("onOffType", 1);
                intent.putExtra("spotId", spotId);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Set action bar
     */
    private void setActionBar() {
        WishBeenDefaultActionBar actionBar = setDefaultTopActionBar(false);
        actionBar.showLeftBackBtn();
        actionBar.showTitle(R.string.title_add_spot);
        actionBar.showRightBtn(R.drawable.ico_top_select_00, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving is ignored until onMapReady has bound the views, since mEditSpotName is
                // null before that. It also needs Utils.enableKey() to return true.
                if (mEditSpotName != null && Utils.enableKey()) {
                    saveContents();
                }
            }
        });
    }

    /**
     * Set address tag
     * @param address
     */
    private void setAddressTag(GeocoderHelper.Address address) {
        // lat and lng are always written. cc, city and address are written only when non-empty,
        // and a missing one makes saveContents open the manual address screen.
        ObjectNode jsonAddress = new ObjectMapper().createObjectNode();
        jsonAddress.put("lat", address.getLatitude());
        jsonAddress.put("lng", address.getLongitude());

        if (!StringUtils.isEmpty(address.getCountryCode()))
            jsonAddress.put("cc", address.getCountryCode());
        if (!StringUtils.isEmpty(address.getCity()))
            jsonAddress.put("city", address.getCity());
        if (!StringUtils.isEmpty(address.getAddress()))
            jsonAddress.put("address", address.getAddress());

        mTxtAddress.setTag(jsonAddress);
    }

    /**
     * Set input hints
     */
    private void setInputText() {
        String required = getResources().getString(R.string.required);
        String optional = getResources().getString(R.string.optional);

        // The spot name gets a hint marked as required. The category row gets text marked as
        // required, not a hint, so it stays until a category result replaces it.
        String strSpotName = getResources().getString(R.string.spot_reg_spot_name) + " " + required;
        mEditSpotName.setHint(strSpotName);

        String strCategory = getResources().getString(R.string.spot_reg_category) + " " + required;
        mTxtCategory.setText(strCategory);
    }

    /**
     * Set current location
     * @param isAnimating : Is animating while setting current location
     */
    private void setCurrentLocation(final boolean isAnimating) {
        // Does nothing if location permission is not granted or no location is returned. The
        // camera then keeps its initial position and the address stays blank.
        permissionRequester.getLocationPermission(new DefaultEventListener<Boolean>() {
            @Override
            public void onEvent(Boolean isSucc) {
                if (!isSucc) {
                    return;
                }

                WishbeenLocationClient.getLocation(SpotRegActivity.this, new DefaultEventListener<Location>() {
                    @Override
                    public void onEvent(Location location) {
                        if (location != null) {
                            LatLng curLatLng = new LatLng(location.getLatitude(), location.getLongitude());

                            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(
                                    curLatLng,
                                    18
                            );

                            // The button path animates to the position. The first load moves
                            // instantly, so the map opens already centered.
                            if (isAnimating) {
                                mMap.animateCamera(cameraUpdate);
                            } else {
                                mMap.moveCamera(cameraUpdate);
                            }

                            // 현재위치가 설정되면 자기의 주소를 고정시켜준다.
                            mGeocoderAddressHelper.getAddress(curLatLng);
                        }
                    }
                });
            }
        });
    }
}
