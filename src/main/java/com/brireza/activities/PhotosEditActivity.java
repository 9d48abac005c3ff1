/*
 * Lets the user manage their profile photos. It loads the current list from the server and shows
 * it with delete and make-main buttons on each row. It uploads new photos from the camera, the
 * gallery, the Facebook picker, or images shared into the activity by another app. Each source
 * decodes a Bitmap with Glide off the main thread, and uploadBitmap then compresses it to JPEG and
 * hands it to SnapUploadTask. onResult handles the replies by request type: it refetches after an
 * upload, rebuilds the shared snaps list behind the adapter, and shows or hides the add buttons
 * against the server's photo limit. A shared intent is processed only after a successful list
 * load.
 */
package com.brireza.activities;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bumptech.glide.Glide;
import com.brireza.ActivitiesSuper.ProgressBaseActivity;
import com.brireza.R;
import com.brireza.account.ApiRequests;
import com.brireza.account.SnapUploadTask;
import com.brireza.api.RequestType;
import com.brireza.api.Response;
import com.brireza.api.ResultStatus;
import com.brireza.helper.AppUtils;
import com.brireza.helper.CrashLogger;
import com.brireza.helper.PreferenceStore;
import com.brireza.helper.ResourceUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;

import ly.kite.facebookphotopicker.FacebookPhotoPicker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotosEditActivity extends ProgressBaseActivity {

    private TextView maxLimitText;
    private ListView photoList;
    private PhotoAdapter adapter;
    /**
     * Backing list of the adapter; ArrayAdapter edits the list it was given in place, so
     * adapter.clear() and adapter.remove() change this list too.
     */
    private ArrayList<PhotoItem> snaps;
    /**
     * Maximum number of photos, read from the server reply, where 0 becomes 20; it stays 0 until
     * the first list load.
     */
    private int photoLimit;
    private ToggleButton visibilityToggle;
    /**
     * When true, the next refreshList scrolls to the last row; it is set from the scroll_to_last
     * extra or after an upload, and cleared once used.
     */
    private boolean scrollToLast = false;
    /**
     * File URI the camera app writes to; it is also kept in the image_path preference so it
     * survives the activity being recreated while the camera is open.
     */
    private Uri imageUri = null;
    private ImageButton galleryButton;
    private ImageButton cameraButton;
    /**
     * True when the is_notapproved_shown preference is false or missing; while true, the adapter
     * shows thumbnails of unapproved photos as well.
     */
    private boolean notApproved = false;
    /**
     * The launching intent, kept until handleSharedIntent has processed a shared image once.
     */
    private Intent pendingIntent = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.photos_edit_layout);

        setActionBarTitle(getString(R.string.profile_photos));
        enableHomeUp();

        // isSnapload returns false in this class, so the signup hint appears only if a subclass
        // overrides it; otherwise only the gender check can change the text.
        if (isSnapload()) {
            TextView snapload_txt = (TextView) findViewById(R.id.snapload_txt);
            snapload_txt.setText(getString(R.string.signup_photos));
        } else if (!AppUtils.isMale(this)) {
            TextView snapload_txt = (TextView) findViewById(R.id.snapload_txt);
            snapload_txt.setText(getString(R.string.snapload_msg_f));
        }

        galleryButton = (ImageButton) findViewById(R.id.gallery_btn);
        cameraButton = (ImageButton) findViewById(R.id.camera_btn);
        visibilityToggle = (ToggleButton) findViewById(R.id.photos_visability_toggle);
        ButtonListener listener = new ButtonListener();
        galleryButton.setOnClickListener(listener);
        cameraButton.setOnClickListener(listener);
        findViewById(R.id.fb_photos_btn).setOnClickListener(listener);

        photoList = (ListView) findViewById(R.id.list_view);
        maxLimitText = (TextView) findViewById(R.id.max_limit_reached);
        visibilityToggle.setTextOn(getString(R.string.toggle_on_txt));
        visibilityToggle.setTextOff(getString(R.string.toggle_off_txt));
        // The toggle starts off with no listener; onResult sets the server value first and
        // attaches the listener afterwards.
        visibilityToggle.setChecked(false);

        if (getIntent().getExtras() != null) {
            scrollToLast = getIntent().getExtras().getBoolean("scroll_to_last", false);
        }

        snaps = new ArrayList<>();
        notApproved = !PreferenceStore.getBoolean(this, "is_notapproved_shown", false);

        // Restores the camera target after recreation, so a code 1 result in onActivityResult can
        // still find the file.
        try {
            String s = PreferenceStore.getString(this, "image_path", null);
            if (s != null)
                imageUri = Uri.parse(s);
        } catch (Exception e) {
            CrashLogger.logCameraFourth(e);
        }

        pendingIntent = getIntent();

        showProgress();
        ApiRequests.getMySnaps(this);
    }

    /**
     * One handler for the three add-photo buttons, the per-row delete and make-main buttons, and
     * the visibility toggle; getView creates a new instance for every row it binds.
     */
    private class ButtonListener implements View.OnClickListener, android.widget.CompoundButton.OnCheckedChangeListener {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.gallery_btn) {
                // The gallery needs only storage permission. While the request is pending, the
                // button is dimmed and disabled, and onRequestPermissionsResult restores it and
                // continues.
                if (android.support.v4.content.ContextCompat.checkSelfPermission(PhotosEditActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    galleryButton.setEnabled(false);
                    galleryButton.setAlpha(0.5f);
                    ActivityCompat.requestPermissions(PhotosEditActivity.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            0);
                } else {
                    pickPhoto();
                }
            } else if (v.getId() == R.id.camera_btn) {
                // The camera needs both camera and storage permission because the photo file is
                // created in the public Pictures folder.
                if (android.support.v4.content.ContextCompat.checkSelfPermission(PhotosEditActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                        && android.support.v4.content.ContextCompat.checkSelfPermission(PhotosEditActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    takePhoto();
                } else {
                    cameraButton.setEnabled(false);
                    cameraButton.setAlpha(0.5f);
                    ActivityCompat.requestPermissions(PhotosEditActivity.this,
                            new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            0);
                }
            } else if (v.getId() == R.id.fb_photos_btn) {
                AppUtils.logEvent(getContext2(), "photo_fb");
                FacebookPhotoPicker.startPhotoPickerForResult(PhotosEditActivity.this, 10, 3);
            } else {
                // Any other view is a row button whose tag holds the snap id as a numeric string
                // set in getView; a non-numeric tag would throw NumberFormatException here.
                final int snapId = Integer.parseInt((String) v.getTag());
                if (v.getId() == R.id.delete_btn) {
                    AppUtils.showConfirmDialog(PhotosEditActivity.this, getString(R.string.delete_pic_confirm)
                            , getString(R.string.yes_txt), getString(R.string.no_txt), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deletePhoto(snapId);
                        }
                    });

                } else if (v.getId() == R.id.make_main_btn) {
                    makeMainPhoto(snapId);
                }
            }
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Each change sends one visibility request with the progress indicator shown; the
            // toggle's new state is not reverted here if the request fails.
            if (isChecked) {
                showProgress();
                ApiRequests.turnPhotoVisibilityOn(PhotosEditActivity.this);
            } else {
                showProgress();
                ApiRequests.turnPhotoVisibilityOff(PhotosEditActivity.this);
            }
        }
    }

    /**
     * Both permission requests use code 0, so the requested set decides the action: camera plus
     * storage leads to takePhoto, and storage alone leads to pickPhoto. The buttons are always
     * re-enabled first. Any denied entry returns without acting, and an empty result, as when the
     * dialog is cancelled, does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        cameraButton.setEnabled(true);
        cameraButton.setAlpha(1f);
        galleryButton.setEnabled(true);
        galleryButton.setAlpha(1f);
        if (requestCode == 0 && grantResults.length > 0 && permissions.length > 0) {
            for (int permission : grantResults)
                if (permission != PackageManager.PERMISSION_GRANTED)
                    return;
            List<String> list = Arrays.asList(permissions);
            if (list.contains(Manifest.permission.CAMERA) && list.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                takePhoto();
            } else if (list.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                pickPhoto();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return false;
    }

    /**
     * Request code 1 is the camera, 2 the gallery and 3 the Facebook picker. Other codes and any
     * result that is not RESULT_OK fall through to the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // The camera returns no usable data, so the image is read from imageUri; it can be
            // null if takePhoto failed before setting it and nothing was restored in onCreate.
            if (imageUri == null) {
                hideProgress();
                return;
            }
            final Context context = getContext2();

            showProgress();
            new AsyncTask<Void, Integer, Bitmap>() {

                protected Bitmap doInBackground(Void... unused) {
                    if (Looper.myLooper() == null) {
                        Looper.prepare();
                    }
                    try {
                        // submit().get() blocks this background thread until Glide has decoded the
                        // full bitmap or failed.
                        return Glide.with(context).asBitmap().load(imageUri).submit().get();
                    } catch (ExecutionException e) {
                        CrashLogger.logCamera(e);
                        hideProgress();
                    } catch (InterruptedException e) {
                        CrashLogger.logCameraSecond(e);
                        hideProgress();
                    }

                    return null;
                }

                protected void onPostExecute(Bitmap bitmap) {
                    // A null bitmap means the load failed and was logged, so nothing is uploaded.
                    if (bitmap != null) {
                        uploadBitmap(bitmap);
                    }
                }
            }.execute();

        } else if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            // On API 23 and later a multi-select returns ClipData. At most ten items are taken,
            // walked from the highest index down; for example, 15 picks load items 9 down to 0 and
            // drop the rest. Each item starts its own load and upload.
            if (isSupportsMultiSelect() && data.getClipData() != null) {
                ClipData clipData = data.getClipData();
                int max = Math.min(clipData.getItemCount(), 10) - 1;
                for (int i = max; i >= 0; i--) {
                    loadImageFromUri(clipData.getItemAt(i).getUri());
                }
            } else {
                // A single pick, or an older device, delivers one URI in getData.
                loadImageFromUri(data.getData());
            }

        } else if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
            // Each returned string is parsed as a URI and loaded the same way as a gallery pick.
            List<String> resutlPhotos = FacebookPhotoPicker.getResultPhotos(data);
            for (int i = 0; i < resutlPhotos.size(); i++) {
                loadImageFromUri(Uri.parse(resutlPhotos.get(i)));
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Decodes the image at uri on a background thread with Glide, then uploads it from
     * onPostExecute on the main thread. Each call starts its own task and shows the progress
     * indicator.
     */
    private void loadImageFromUri(Uri uri) {
        final Context context = getContext2();
        showProgress();
        new AsyncTask<Void, Integer, Bitmap>() {

            protected Bitmap doInBackground(Void... unused) {
                if (Looper.myLooper() == null) {
                    Looper.prepare();
                }
                try {
                    return Glide.with(context).asBitmap().load(uri).submit().get();
                } catch (ExecutionException e) {
                    CrashLogger.logPhotos(e);
                    hideProgress();
                } catch (InterruptedException e) {
                    CrashLogger.logPhotosSecond(e);
                    hideProgress();
                } catch (Exception e) {
                    CrashLogger.logPhotosThird(e);
                    hideProgress();
                }
                return null;
            }

            protected void onPostExecute(Bitmap bitmap) {
                if (bitmap != null) {
                    uploadBitmap(bitmap);
                }
            }
        }.execute();
    }

    /**
     * Compresses the bitmap to JPEG in memory and starts the upload on the thread pool rather than
     * AsyncTask's default serial executor. Quality is 100 up to 1300 px wide, then 120000 / width:
     * 1301 px gives 92, 2000 px gives 60, and 4000 px gives 30.
     */
    private void uploadBitmap(Bitmap bitmap) {
        int quality = 100;
        if (bitmap.getWidth() > 1300) {
            quality = 120000 / bitmap.getWidth();
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        byte[] byteData = baos.toByteArray();
        ByteArrayInputStream bs = new ByteArrayInputStream(byteData);

        showProgress();
        SnapUploadTask uploadTask = new SnapUploadTask(this, bs);
        uploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Multiple selection is requested only on API 23 (M) and later, matching the ClipData check in
     * onActivityResult.
     */
    private boolean isSupportsMultiSelect() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    private void pickPhoto() {
        AppUtils.logEvent(this, "photo_photo");
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        if (isSupportsMultiSelect())
            photoPickerIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);

        photoPickerIntent.setType("image/*");
        startActivityForResult(photoPickerIntent, 2);
    }


    /**
     * Creates a uniquely named file in the public Pictures folder, then deletes the empty file so
     * the camera app writes a new one at that path. The path is stored in preferences after the
     * camera is launched. If createImageFile returns null, Uri.fromFile throws, the exception is
     * logged, and the camera never opens.
     */
    private void takePhoto() {
        try {
            AppUtils.logEvent(this, "photo_camera");
            Intent photoPickerIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File file = createImageFile("picture", ".jpg");
            imageUri = Uri.fromFile(file);
            file.delete();
            photoPickerIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(photoPickerIntent, 1);

            PreferenceStore.setString(this, "image_path", imageUri.toString());
        } catch (Exception e) {
            CrashLogger.logCameraThird(e);
        }
    }

    /**
     * Makes sure the app-named folder under public Pictures exists, then creates an empty temp
     * file there with a generated part between prefix and suffix. If anything fails, it logs the
     * attempted path and returns null.
     */
    private File createImageFile(String prefix, String suffix) {

        String path = "";

        try {
            path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/" + ResourceUtils.getAppName(this) + "/";
            File tempFile = new File(path);
            if (!tempFile.exists())
                tempFile.mkdirs();

            return File.createTempFile(prefix, suffix, tempFile);

        } catch (Exception e) {
            CrashLogger.logTempFile(path + "" + prefix + "" + suffix, e);
        }

        return null;
    }


    private class PhotoAdapter extends ArrayAdapter<PhotoItem> {

        PhotoAdapter(Context context, ArrayList<PhotoItem> array) {
            super(context, R.layout.photo_edit_list_item, array);
        }


        /**
         * Rows are recycled, so every visibility and the image are set again on each call. The
         * image is cleared first so a reused row never shows the previous photo while the new
         * thumbnail loads.
         */
        @Override
        public View getView(int position, View rowView, ViewGroup parent) {
            if (rowView == null) {
                rowView = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.photo_edit_list_item, parent, false);
            }

            PhotoItem item = getItem(position);

            Button deleteBtn = (Button) rowView.findViewById(R.id.delete_btn);
            Button makeMainBtn = (Button) rowView.findViewById(R.id.make_main_btn);

            // Only an approved photo that is not already the main one can be made main.
            if (!item.isDefault && item.approved)
                makeMainBtn.setVisibility(View.VISIBLE);
            else
                makeMainBtn.setVisibility(View.INVISIBLE);

            TextView mainTxt = (TextView) rowView.findViewById(R.id.main_txt);
            if (item.isDefault)
                mainTxt.setVisibility(View.VISIBLE);
            else
                mainTxt.setVisibility(View.GONE);

            TextView notAprovedtxt = (TextView) rowView.findViewById(R.id.not_aproved_txt);
            TextView notAprovedImgtxt = (TextView) rowView.findViewById(R.id.not_approved_img_txt);

            if (!item.approved)
                notAprovedtxt.setVisibility(View.VISIBLE);
            else
                notAprovedtxt.setVisibility(View.GONE);

            ImageView image = (ImageView) rowView.findViewById(R.id.snap_image);

            image.setImageDrawable(null);
            image.setVisibility(View.INVISIBLE);

            // An unapproved photo shows its thumbnail only while notApproved is true; otherwise
            // the not-approved image text is shown in its place.
            if (item.approved || notApproved) {
                notAprovedImgtxt.setVisibility(View.GONE);
                image.setVisibility(View.VISIBLE);
                AppUtils.loadImage(item.thumbUrl, image);
            } else {
                notAprovedImgtxt.setVisibility(View.VISIBLE);
            }

            // The tags carry the snap id string, which ButtonListener parses back to an int.
            deleteBtn.setTag(item.id);
            makeMainBtn.setTag(item.id);
            ButtonListener listener = new ButtonListener();
            deleteBtn.setOnClickListener(listener);
            makeMainBtn.setOnClickListener(listener);
            return rowView;
        }
    }

    /**
     * One snap from the server list; id keeps the string value read from JSON and is parsed to an
     * int only when comparing or sending it.
     */
    private class PhotoItem {
        String id;
        String thumbUrl;
        boolean approved;
        boolean isDefault;
    }

    /**
     * Creates the adapter on the first call and afterwards only notifies it, since it already
     * wraps snaps.
     */
    private void refreshList() {
        if (adapter == null) {
            adapter = new PhotoAdapter(this, snaps);
            photoList.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

        if (scrollToLast)
            scrollToBottom();

    }

    /**
     * Clears the flag first so the scroll happens once, and posts the selection so it runs after
     * the list has laid out the new rows.
     */
    private void scrollToBottom() {
        scrollToLast = false;
        photoList.post(new Runnable() {
            @Override
            public void run() {
                photoList.setSelection(adapter.getCount() - 1);
            }
        });

    }

    /**
     * Any non-success status returns right after hiding the progress, leaving the list and buttons
     * unchanged. An upload triggers a fresh list fetch and returns early. The list and set-main
     * replies rebuild every row, and a delete reply removes one row. The final check hides the add
     * buttons once the list holds photoLimit or more photos, for example 20 of 20.
     */
    @Override
    public void onResult(Response response, JSONObject data) {

        hideProgress();
        if (response.status != ResultStatus.SUCCESS) {
            return;
        }

        if (response.requestType == RequestType.UPLOAD_SNAP) {
            this.scrollToLast = true;
            showProgress();
            ApiRequests.getMySnaps(this);
            return;

        } else if (response.requestType == RequestType.GET_MY_SNAPS || response.requestType == RequestType.SET_DEFAULT_SNAP) {
            try {

                int fav_option = data.getInt("fav_option");
                visibilityToggle.setChecked(fav_option > 0);
                // On the first load the listener is attached only after setChecked, so showing the
                // server value does not send a visibility request.
                visibilityToggle.setOnCheckedChangeListener(new ButtonListener());

                photoLimit = data.getInt("limit");
                if (photoLimit == 0)
                    photoLimit = 20;//Set default
                if (snaps == null) {
                    snaps = new ArrayList<>();
                } else {
                    // Clearing through the adapter also empties snaps, since the adapter wraps
                    // that list.
                    if (adapter != null)
                        adapter.clear();
                }

                if (data.has("snaps")) {
                    JSONArray jSnaps = data.getJSONArray("snaps");
                    for (int i = 0; i < jSnaps.length(); i++) {
                        JSONObject jo = jSnaps.getJSONObject(i);
                        PhotoItem photoItem = new PhotoItem();
                        photoItem.id = jo.getString("");
                        photoItem.thumbUrl = jo.getString("tnpicture");

                        photoItem.approved = jo.getString("active").equalsIgnoreCase("");
                        photoItem.isDefault = jo.getBoolean("default_pic");
                        snaps.add(photoItem);
                    }
                }

                refreshList();

                // A non-empty last_upload_snap_error is shown in a dialog instead of handling a
                // shared intent; pendingIntent stays set, so the share waits for a later
                // successful load.
                if (data.has("last_upload_snap_error") && data.getString("last_upload_snap_error").length() > 0)
                    AppUtils.showConfirmDialog(this, AppUtils.replaceBreaks(data.getString("last_upload_snap_error")),
                            null,getString(R.string.ok_txt),null);
                else
                    handleSharedIntent();

            } catch (JSONException jex) {
            }
        } else if (response.requestType == RequestType.DELETE_SNAP) {
            try {
                // Matches by parsing each stored id to an int. Only the first match is removed,
                // and removal goes through the adapter so snaps shrinks too.
                int delId = data.getInt("deleted_snap");
                for (int i = 0; i < snaps.size(); i++) {
                    if (Integer.parseInt(snaps.get(i).id) == delId) {
                        if (adapter != null)
                            adapter.remove(snaps.get(i));
                        break;
                    }
                }

                refreshList();

            } catch (JSONException e) {
                AppUtils.logException(e);
            }
        }

        if (snaps.size() >= photoLimit) {
            findViewById(R.id.buttons_container).setVisibility(View.GONE);
            findViewById(R.id.snapload_txt).setVisibility(View.GONE);
            maxLimitText.setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.buttons_container).setVisibility(View.VISIBLE);
            findViewById(R.id.snapload_txt).setVisibility(View.VISIBLE);
            maxLimitText.setVisibility(View.GONE);
        }
    }

    /**
     * Handles images shared by another app: one image for ACTION_SEND, and up to ten for
     * ACTION_SEND_MULTIPLE, each loaded and uploaded. It returns early, keeping pendingIntent,
     * when the intent has no action or type. Otherwise it clears pendingIntent so later list loads
     * do not upload the same share again.
     */
    private void handleSharedIntent() {
        if(pendingIntent == null)
            return;
        String action = pendingIntent.getAction();
        if(action == null)
            return;
        String type = pendingIntent.getType();
        if(type == null)
            return;

        if (Intent.ACTION_SEND.equals(action)) {
            if (type.startsWith("image/")) {
                Uri imageUri = pendingIntent.getParcelableExtra(Intent.EXTRA_STREAM);
                loadImageFromUri(imageUri);
            }
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
            if (type.startsWith("image/")) {
                ArrayList<Uri> imageUris = pendingIntent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                if (imageUris != null) {
                    int max = Math.min(10, imageUris.size());
                    for (int i=0; i<max; i++) {
                        loadImageFromUri(imageUris.get(i));
                    }
                }
            }
        }

        pendingIntent = null;
    }

    /**
     * The row disappears only when the DELETE_SNAP reply reaches onResult.
     */
    private void deletePhoto(int photoid) {
        showProgress();
        ApiRequests.deleteSnap(this, photoid);
    }

    /**
     * onResult treats a SET_DEFAULT_SNAP reply like a full list load and rebuilds every row, which
     * moves the main marker.
     */
    private void makeMainPhoto(int photoid) {
        showProgress();
        ApiRequests.setDefaultSnap(this, photoid);
    }

    @Override
    public String getAuthUrl() {
        return "PhotosEditActivity";
    }

    /**
     * Package-private, so a subclass in this package can override it to show the signup text in
     * onCreate.
     */
    boolean isSnapload() {
        return false;
    }

}
