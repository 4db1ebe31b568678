package com.drarora.clashfox.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.drarora.clashfox.R;
import com.drarora.clashfox.utils.FileUtils;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.IOException;

/**
 * The chat room's image step. Shows the picked image (extra "CROP_IMAGE_EXTRA_SOURCE", a Uri) in a
 * crop view so the user can frame it, then saves the framed part as a JPEG file and returns
 * RESULT_OK with a CropImage.ActivityResult (under CropImage.CROP_IMAGE_EXTRA_RESULT) whose Uri
 * is that file. The file always has the same name, so each new image replaces the last one.
 * Cancel or Up returns RESULT_CANCELED.
 */
public class ViewImageActivity extends ClashBaseActivity implements CropImageView.OnCropImageCompleteListener {

    private static final String TAG = ViewImageActivity.class.getSimpleName();

    private static final String CHAT_IMAGE_NAME = "chat_selected_img.jpg";
    private static final int CHAT_IMAGE_QUALITY = 90;

    private CropImageView mCropImageView;
    private Uri imageUri;

    /**
     * The file the framed image is written to: in the app's temp folder, or, when that cannot be
     * created, a new file in the cache directory. Null when neither can be made.
     */
    private Uri getOutputUri() {
        // Keeps the media scanner out of the temp folder, as the crop screen does.
        FileUtils.createFile(FileUtils.CURRENT_PATH + FileUtils.CACHE_TEMP_SUFFIX + ".nomedia");
        File file = FileUtils.getCreatedFile(FileUtils.CURRENT_PATH + FileUtils.CACHE_TEMP_SUFFIX + CHAT_IMAGE_NAME);
        if (file == null) {
            try {
                file = File.createTempFile("chat", ".jpg", getCacheDir());
            } catch (IOException e) {
                Log.e(TAG, "getOutputUri : no file for the image", e);
                return null;
            }
        }
        return Uri.fromFile(file);
    }

    private void saveImage() {
        Uri outputUri = getOutputUri();
        if (outputUri != null) {
            mCropImageView.saveCroppedImageAsync(outputUri, Bitmap.CompressFormat.JPEG, CHAT_IMAGE_QUALITY);
        } else {
            Toast.makeText(this, getString(R.string.toast_view_image_save_error_text), Toast.LENGTH_SHORT).show();
        }
    }

    private void setResultCancel() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_image);

        setupToolbar(getString(R.string.toolbar_title_view_image), true);
        recordScreenView(TAG);

        imageUri = getIntent().getParcelableExtra(CropImage.CROP_IMAGE_EXTRA_SOURCE);

        mCropImageView = findViewById(R.id.iv_ac_view_image);

        Button btnDone = findViewById(R.id.btn_ac_view_image_done);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The file is written to shared storage, which needs the storage permission.
                if (imageUri == null) {
                    Toast.makeText(ViewImageActivity.this,
                            getString(R.string.toast_chat_image_not_found_error_text), Toast.LENGTH_SHORT).show();
                } else if (isPermissionGranted()) {
                    saveImage();
                } else {
                    Toast.makeText(ViewImageActivity.this,
                            getString(R.string.permission_not_granted), Toast.LENGTH_LONG).show();
                }
            }
        });

        Button btnCancel = findViewById(R.id.btn_ac_view_image_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResultCancel();
            }
        });

        if (imageUri != null) {
            mCropImageView.setImageUriAsync(imageUri);
        } else {
            Toast.makeText(this, getString(R.string.toast_chat_image_not_found_error_text), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        setResultCancel();
    }

    @Override
    public void onCropImageComplete(CropImageView view, CropImageView.CropResult result) {
        Log.i(TAG, "onCropImageComplete : URI : " + result.getUri());
        if (result.getError() == null && result.getUri() != null) {
            CropImage.ActivityResult activityResult = new CropImage.ActivityResult(
                    imageUri,
                    result.getUri(),
                    null,
                    view.getCropPoints(),
                    view.getCropRect(),
                    view.getRotatedDegrees(),
                    view.getWholeImageRect(),
                    result.getSampleSize());
            Intent intent = new Intent();
            intent.putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, activityResult);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            // The screen stays open, so the user can try again or cancel.
            Log.e(TAG, "onCropImageComplete : failed", result.getError());
            Toast.makeText(this, getString(R.string.toast_view_image_save_error_text), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            setResultCancel();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mCropImageView.setOnCropImageCompleteListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mCropImageView.setOnCropImageCompleteListener(null);
    }
}
