/*
 * Shows a source image in a CropImageView, lets the user rotate and crop it, and returns the
 * outcome to the caller as an activity result. onCreate reads the source Uri, crop options,
 * square-ratio flag and output name from the launching intent, and initResources then loads either
 * the bitmap held in ChatRoomActivity.mImage or the Uri asynchronously. When a Uri load finishes,
 * the source MIME type picks the output compress format. Done saves the crop asynchronously, and
 * the crop-complete callback scans the file or stores the bitmap before setResult packs the crop
 * geometry into the result intent and finishes. Both view listeners are set in onStart and cleared
 * in onStop, so the view holds no listener while the activity is stopped.
 */
package com.drarora.clashfox.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.drarora.clashfox.R;
import com.drarora.clashfox.utils.FileUtils;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageOptions;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.IOException;

/**
 * Crop Image Activity.
 * Provides UI to perform crop operation on an image.
 */

public class CropImageActivity extends ClashBaseActivity
        implements CropImageView.OnCropImageCompleteListener,
        CropImageView.OnSetImageUriCompleteListener {

    private static final String TAG = CropImageActivity.class.getSimpleName();

    /**
     * Intent extra key for a boolean; when true and the image comes from a Uri, the crop frame is
     * locked to a 1:1 aspect ratio.
     */
    public static final String EXTRA_IS_ASPECT_RATIO_EQUAL = "EXTRA_IS_ASPECT_RATIO_EQUAL";
    /**
     * Intent extra key for the base file name of the cropped output, inserted between the cache
     * path prefix and the extension in getOutputUri.
     */
    public static final String EXTRA_CROPPED_IMAGE_NAME = "EXTRA_CROPPED_IMAGE_NAME";

    // region: INSTANCES
    private CropImageView mCropImageView;
    // endregion

    // region: VIEWS
    private Button btnDone;
    private Button btnCancel;
    // endregion

    // region: FIELDS
    private Uri imageUri;
    /**
     * Options parceled in by the caller; checkImageProperty overwrites outputCompressFormat, which
     * cropImage and getOutputUri read later, so the saved format follows the source image.
     */
    private CropImageOptions mOptions;
    private boolean isAspectRatioEqual = false;
    private String croppedImageName = "";
    // endregion

    // region: PRIVATE_METHODS
    private void checkImageProperty(Context context, Uri uri) {

        // Creates a .nomedia marker in the temp cache folder so the Android media scanner skips
        // the images written there.
        FileUtils.createFile(FileUtils.CURRENT_PATH + FileUtils.CACHE_TEMP_SUFFIX + ".nomedia");

        try {
            String path = FileUtils.getPath(context, uri);
            Log.d(TAG, "Source path: " + path);

            File file = new File(path);
            if (file != null && file.exists()) {

                // Decode only the bounds to read the MIME type of the source image.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                // inJustDecodeBounds makes decodeFile fill only the size and MIME fields without
                // allocating pixels, so even a large image is probed cheaply.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                String mimeType = options.outMimeType;
                Log.d(TAG, "Image : MIME : " + mimeType);

                // JPEG and PNG sources keep their own format; any other type, for example GIF, is
                // saved as WEBP.
                if (mimeType.equalsIgnoreCase("image/jpeg")) {
                    mOptions.outputCompressFormat = Bitmap.CompressFormat.JPEG;
                } else if (mimeType.equalsIgnoreCase("image/png")) {
                    mOptions.outputCompressFormat = Bitmap.CompressFormat.PNG;
                } else {
                    mOptions.outputCompressFormat = Bitmap.CompressFormat.WEBP;
                }

            } else {
                Log.d(TAG, "File : Not Found");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On success, a result with a Uri is passed to the media scanner, while a bitmap-only result
     * is stored in ChatRoomActivity.mImage, clipped to an oval first when the crop shape is oval;
     * either way setResult then finishes the activity. On error it only logs and the screen stays
     * open.
     */
    private void handleCropResult(CropImageView.CropResult result) {
        if (result.getError() == null) {

            Log.i(TAG, "handleCropResult : SAMPLE_SIZE: " + result.getSampleSize());

            if (result.getUri() != null) {
                FileUtils.scanFile(CropImageActivity.this, FileUtils.getPath(CropImageActivity.this, result.getUri()));
            } else {
                Log.e(TAG, "handleCropResult : URI: Null");
                ChatRoomActivity.mImage = (mCropImageView.getCropShape() == CropImageView.CropShape.OVAL) ?
                        CropImage.toOvalBitmap(result.getBitmap()) : result.getBitmap();
            }

            // The error is null in this branch, so setResult reports RESULT_OK.
            setResult(result.getUri(), result.getError(), result.getSampleSize());

        } else {
            Log.e("AIC", "Failed to crop image", result.getError());
        }
    }

    private void initResources() {
        mCropImageView = findViewById(R.id.iv_ac_crop_image);

        btnDone = findViewById(R.id.btn_ac_crop_image_done);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Done crops only when isPermissionGranted passes; otherwise a long toast appears
                // and the user stays on this screen.
                if (isPermissionGranted()) {
                    cropImage();
                } else {
                    Toast.makeText(CropImageActivity.this,
                            getString(R.string.permission_not_granted), Toast.LENGTH_LONG).show();
                }
            }
        });

        btnCancel = findViewById(R.id.btn_ac_crop_image_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResultCancel();
            }
        });

        // A bitmap already held in ChatRoomActivity.mImage takes priority over the Uri. The
        // Uri-load callback, and with it the format check, follows only setImageUriAsync, and the
        // square-ratio flag is applied only on that path.
        if (ChatRoomActivity.mImage != null) {
            mCropImageView.setImageBitmap(ChatRoomActivity.mImage);
        } else if (imageUri != null) {
            mCropImageView.setImageUriAsync(imageUri);

            if (isAspectRatioEqual) {
                mCropImageView.setAspectRatio(1, 1);
            }
        } else {
            Toast.makeText(this, "No image is set to show",
                    Toast.LENGTH_LONG).show();
        }
    }
    // endregion

    /**
     * Execute crop image and save the result bitmap to output uri.<br>
     * When complete either {@link #setResult(Uri, Exception, int)} will be called or
     * {@link CropImageView.OnCropImageCompleteListener} is called if set.
     */
    protected void cropImage() {
        // With noOutputImage set no file is written: the result carries a null Uri and sample size
        // 1, and the activity finishes at once.
        if (mOptions.noOutputImage) {
            setResult(null, null, 1);
        } else {
            // saveCroppedImageAsync reports back through onCropImageComplete, so the result is set
            // only after the save finishes.
            Uri outputUri = getOutputUri();
            mCropImageView.saveCroppedImageAsync(outputUri,
                    mOptions.outputCompressFormat,
                    mOptions.outputCompressQuality);
        }
    }

    /**
     * Get Android uri to save the cropped image into.<br>
     * Use the given in options or create a temp file.
     */
    protected Uri getOutputUri() {
        // A file is created only when the options Uri equals Uri.EMPTY; any other Uri is returned
        // unchanged.
        Uri outputUri = mOptions.outputUri;
        if (outputUri.equals(Uri.EMPTY)) {
            try {
                // Extension follows the chosen format, e.g. PNG gives ".png", and any format other
                // than JPEG or PNG gives ".webp".
                String ext =
                        mOptions.outputCompressFormat == Bitmap.CompressFormat.JPEG
                                ? ".jpg"
                                : mOptions.outputCompressFormat == Bitmap.CompressFormat.PNG ? ".png" : ".webp";

                // Name is path prefix + temp suffix + croppedImageName + ext; with name "photo1"
                // and PNG format the file ends in "photo1.png".
                File file = FileUtils.getCreatedFile(FileUtils.CURRENT_PATH +
                        FileUtils.CACHE_TEMP_SUFFIX + croppedImageName + ext);

                if (file != null) {
                    outputUri = Uri.fromFile(file);
                } else {
                    // Fallback when getCreatedFile returns null: a uniquely named "cropped…" file
                    // in the app cache directory.
                    outputUri = Uri.fromFile(File.createTempFile(
                            "cropped",
                            ext,
                            getCacheDir()));
                }

            } catch (IOException e) {
                // Turns the checked IOException into an unchecked one; cropImage does not catch
                // it.
                throw new RuntimeException("Failed to create temp file for output image", e);
            }
        }

        return outputUri;
    }

    /**
     * Builds the result intent with the cropped image data or the error if failed.
     */
    protected Intent getResultIntent(Uri uri, Exception error, int sampleSize) {
        // The first argument is left null; crop points, rectangles and rotation are read from the
        // view at call time, so they include any rotation done before saving.
        CropImage.ActivityResult result = new CropImage.ActivityResult(
                null,
                uri,
                error,
                mCropImageView.getCropPoints(),
                mCropImageView.getCropRect(),
                mCropImageView.getRotatedDegrees(),
                mCropImageView.getWholeImageRect(),
                sampleSize);
        Intent intent = new Intent();
        // The caller reads the result back under CropImage.CROP_IMAGE_EXTRA_RESULT.
        intent.putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, result);
        return intent;
    }

    // region: LIFECYCLE_EVENTS
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image);

        setupToolbar(getString(R.string.toolbar_title_crop_image_activity), true);

        Intent intent = getIntent();

        imageUri = intent.getParcelableExtra(CropImage.CROP_IMAGE_EXTRA_SOURCE);
        // cropImage, getOutputUri, checkImageProperty and the rotate menu item all dereference
        // mOptions, so callers must supply this extra.
        mOptions = intent.getParcelableExtra(CropImage.CROP_IMAGE_EXTRA_OPTIONS);
        isAspectRatioEqual = intent.getBooleanExtra(EXTRA_IS_ASPECT_RATIO_EQUAL, false);
        croppedImageName = intent.getStringExtra(EXTRA_CROPPED_IMAGE_NAME);

        // Must run after the extras are read, because it branches on imageUri and
        // isAspectRatioEqual.
        initResources();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_ac_crop_image, menu);
        return true;
    }

    @Override
    public void onCropImageComplete(CropImageView view, CropImageView.CropResult result) {
        Log.i(TAG, "onCropImageComplete : URI : " + result.getUri());
        handleCropResult(result);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                setResultCancel();
                break;
            case R.id.action_menu_rotate_image:
                // Each press rotates by mOptions.rotationDegrees on top of the current rotation.
                rotateImage(mOptions.rotationDegrees);
                break;
            default:
                break;
        }
        return true;
    }

    // region: CALLBACKS

    @Override
    public void onSetImageUriComplete(CropImageView view, Uri uri, Exception error) {

        Log.i(TAG, "onSetImageUriComplete : URI : " + uri);
        // Uses the imageUri field rather than the callback's uri and runs whatever the error
        // value, so the format check follows every Uri load.
        checkImageProperty(this, imageUri);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mCropImageView.setOnSetImageUriCompleteListener(this);
        mCropImageView.setOnCropImageCompleteListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mCropImageView.setOnSetImageUriCompleteListener(null);
        mCropImageView.setOnCropImageCompleteListener(null);
    }
    // endregion

    /**
     * Rotate the image in the crop image view.
     */
    protected void rotateImage(int degrees) {
        mCropImageView.rotateImage(degrees);
    }

    /**
     * Set the result to be returned to the caller.
     */
    protected void setResult(Uri uri, Exception error, int sampleSize) {
        // A null error maps to RESULT_OK, anything else to the library's error code; finish
        // follows immediately.
        int resultCode = error == null ? RESULT_OK : CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE;
        setResult(resultCode, getResultIntent(uri, error, sampleSize));
        finish();
    }

    /**
     * User cancelled the crop request.
     */
    protected void setResultCancel() {
        // Cancel returns no intent, only RESULT_CANCELED.
        setResult(RESULT_CANCELED);
        finish();
    }
    // endregion

}
