/*
 * Shows one image in a zoomable PhotoView and lets the user save it to local storage. onCreate
 * reads the remote URI, folder name and file name from the launching intent, builds the local
 * cache path from the file name, loads the picture and prepares a progress dialog. Loading prefers
 * the cached local file over the remote URI. The download menu action asks clashService to fetch
 * the image into localPath, and the OnStorageUpdate callbacks close the dialog and report the
 * result; the upload callbacks are ignored.
 */
package com.drarora.clashfox.ui.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.firebase.auth.FirebaseUser;
import com.drarora.clashfox.R;
import com.drarora.clashfox.model.Account;
import com.drarora.clashfox.service.ClashService;
import com.drarora.clashfox.utils.DialogUtils;
import com.drarora.clashfox.utils.FileUtils;
import com.drarora.clashfox.utils.NetworkUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;

import uk.co.senab.photoview.PhotoView;

public class PhotoViewActivity extends ClashProActivity implements
        ClashService.OnStorageUpdate {

    private static final String TAG = PhotoViewActivity.class.getSimpleName();

    private PhotoView photoView;

    private Uri downloadUri;
    private String folderName;
    private String fileName;
    private String localPath;

    private Account mAccount;

    private MaterialDialog proDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_view);

        setupToolbar(
                getString(R.string.toolbar_title_photo_view_activity), true);

        setupBannerAd();

        initResources();

        downloadUri = getIntent().getData();
        Log.e(TAG, "downloadUri : " + downloadUri);

        folderName = getIntent().getStringExtra("folder_name");
        fileName = getIntent().getStringExtra("img_name");

        Log.d(TAG, "folderName : " + folderName +
                "fileName : " + fileName);

        // The cache path is CURRENT_PATH + CACHE_IMAGE_SUFFIX + fileName, so "a.jpg" gives
        // CURRENT_PATH + CACHE_IMAGE_SUFFIX + "a.jpg". If the "img_name" extra is absent, Java
        // string concatenation inserts the text "null" into the path.
        localPath = FileUtils.CURRENT_PATH
                + FileUtils.CACHE_IMAGE_SUFFIX
                + fileName;

        loadPhoto();

        // The dialog is built once and reused: downloadPhoto shows it and both download callbacks
        // hide it. progress(true, 0) makes it indeterminate, since no byte count is tracked.
        proDialog = new MaterialDialog.Builder(this)
                .title(R.string.pro_dialog_image_download_title)
                .content(R.string.pro_dialog_image_download_content)
                .progress(true, 0)
                .progressIndeterminateStyle(true)
                .build();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_ac_photo_view, menu);
        return true;
    }

    private void initResources() {
        photoView = findViewById(R.id.iv_ac_photo_view_image);
    }

    private void loadPhoto() {
        RequestCreator requestCreator;

        // A file already at localPath, from an earlier download, is shown from disk. Otherwise the
        // image comes from the intent's data URI.
        if (FileUtils.isFileExist(localPath)) {

            Log.d(TAG, "loadPhoto : file exists");
            Uri uri = Uri.fromFile(new File(localPath));
            requestCreator = Picasso.get().load(uri);

        } else {

            Log.d(TAG, "loadPhoto : not found");
            requestCreator = Picasso.get().load(downloadUri);
        }

        // fit() waits until photoView has been measured and then resizes to its bounds.
        // centerInside keeps the aspect ratio. The same drawable serves as placeholder and error
        // image, so a failed load looks like an empty image.
        requestCreator.fit()
                .centerInside()
                .placeholder(R.drawable.ic_image_empty)
                .error(R.drawable.ic_image_empty)
                .into(photoView);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                break;

            case R.id.action_menu_download_image:

                downloadPhoto();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Checks run in order: network, then whether the file already exists, then permission. Only
     * when all pass does a download start. Each failing check picks its own toast text, and only
     * the permission case uses LENGTH_LONG.
     */
    private void downloadPhoto() {

        String message;
        int duration = Toast.LENGTH_SHORT;

        if (NetworkUtils.hasConnectivity(this)) {

            if (!FileUtils.isFileExist(localPath)) {

                if (isPermissionGranted()) {

                    DialogUtils.showDialog(proDialog);
                    clashService.downloadImageFromFirebase(
                            localPath,
                            folderName,
                            fileName);
                    // Returning here skips the toast; success or failure is reported later through
                    // onImageDownloaded or onImageDownloadFailed.
                    return;

                } else {

                    duration = Toast.LENGTH_LONG;
                    message = getString(R.string.permission_not_granted);
                }

            } else {

                message = getString(R.string.toast_chat_image_already_downloaded_text);
            }

        } else {

            message = getString(R.string.toast_network_disabled_text);
        }

        Toast.makeText(this, message, duration).show();
    }

    @Override
    public void onBackendConnected() {

        mAccount = clashService.getAccount();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }

    @Override
    public void onSilentSignIn(FirebaseUser firebaseUser) {
    }

    @Override
    public void onImageDownloaded() {

        // Once the file exists, a later tap on download shows the "already downloaded" toast.
        // loadPhoto is not rerun, so the image on screen keeps its current source.
        DialogUtils.hideDialog(proDialog);
        FileUtils.scanFile(this,localPath);

        Log.e(TAG, "onImageDownloaded : called");
        Toast.makeText(this,
                getString(R.string.toast_chat_image_download_success_text),
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onImageDownloadFailed() {

        DialogUtils.hideDialog(proDialog);

        Log.e(TAG, "onImageDownloadedFailed : called");
        Toast.makeText(this,
                getString(R.string.toast_chat_image_download_error_text),
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onImageUploaded(Uri uri) {

        // Do nothing
    }

    @Override
    public void onImageUploadFailed() {

        // Do nothing
    }
}
