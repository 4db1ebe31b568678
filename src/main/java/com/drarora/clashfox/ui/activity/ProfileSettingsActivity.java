/*
 * Shows the signed-in player's profile in a pull-to-zoom scroll view and lets them change their
 * avatar and their mode text. Once the backend connects, updateUI finds the player's User and
 * Village in the account's clan, fills the header and binds the click handlers. A new avatar comes
 * from one of two paths. A default avatar from the chooser dialog is stored as type 1. A gallery
 * image goes through a storage-permission check, then the crop screen (request 203), then an
 * upload through clashService; onImageUploaded then stores it as type 2 with the returned URL.
 * Both avatar and mode changes write into the user's Profile, copy it onto the village's user and
 * pass the user to clashService.sendProfileToFirebaseDatabase.
 */
package com.drarora.clashfox.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ecloud.pulltozoomview.PullToZoomScrollViewEx;
import com.google.android.gms.common.ConnectionResult;
import com.google.firebase.auth.FirebaseUser;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.materialdrawer.view.BezelImageView;
import com.drarora.clashfox.R;
import com.drarora.clashfox.adapter.AvatarChooseRecyclerAdapter;
import com.drarora.clashfox.model.Account;
import com.drarora.clashfox.model.Clan;
import com.drarora.clashfox.model.Profile;
import com.drarora.clashfox.model.User;
import com.drarora.clashfox.model.Village;
import com.drarora.clashfox.service.ClashService;
import com.drarora.clashfox.typeface.ClashFont;
import com.drarora.clashfox.utils.DialogUtils;
import com.drarora.clashfox.utils.DisplayUtils;
import com.drarora.clashfox.utils.FileUtils;
import com.drarora.clashfox.utils.NetworkUtils;
import com.drarora.clashfox.utils.PermissionUtil;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageOptions;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.io.File;

/**
 * Receives the photo upload and download callbacks from ClashService through OnStorageUpdate;
 * user, village, tvMode, headerAvatar and cpbProfile stay null until updateUI has run.
 */
public class ProfileSettingsActivity extends ClashProActivity implements ClashService.OnStorageUpdate {
    private static final String TAG = "ProfileSettingsActivity";

    private PullToZoomScrollViewEx scrollView;
    private CircularProgressBar cpbProfile;
    private BezelImageView headerAvatar;
    private Picasso picasso;
    /**
     * Set in onBackendConnected; updateUI dereferences it, so updateUI must not run before the
     * backend is connected.
     */
    private Account mAccount;
    private User user;
    private Village village;
    private Profile profile;
    private TextView tvMode;

    private Uri uri = null;
    /**
     * avatarText is handed to the default avatar dialog and modeText is the starting text of the
     * edit mode dialog; updateUserMode keeps modeText current.
     */
    private String avatarText, modeText;
    /**
     * True from the start of an upload until either upload callback fires; while it is set,
     * tapping the avatar only shows a toast.
     */
    private  boolean isUploading = false;
    /**
     * checkImage sets fileExt from the last dot of the file path, and uploadUserAvatar builds
     * fileName from it. For example, a path ending "photo.jpg" and tag "ABC123" give "ABC123.jpg".
     */
    private String fileName = "", fileExt = "";

    // The URI of an image uploaded by the user.
    private Uri mCropImageUri;
    /**
     * Holds a picked image while the read permission is requested, so onRequestPermissionsResult
     * can still send it to cropping.
     */
    private Uri mSourceImageUri;
    /**
     * Created in setupPullZoomView, then validated and passed to the crop screen on each crop.
     */
    private CropImageOptions mOptions;

    @Override
    @SuppressLint("NewApi")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Codes 100 and 101 are treated as image picker results and 203 as the result of
    // gotoCropImageScreen; any result that is not RESULT_OK is ignored.
    Log.e(TAG, "onActivityResult : requestCode : " + requestCode + " resultCode : " + resultCode);

        if (resultCode == Activity.RESULT_OK) {
            // start picker to get image for cropping and then use the image in cropping activity
            if (requestCode == 100 || requestCode == 101) {
                Uri imageUri = CropImage.getPickImageResultUri(this, data);
                Log.e(TAG, "onActivityResult : 1 URI : " + imageUri.toString());

                // Reading the picked URI may require the external storage permission.
                if (CropImage.isReadExternalStoragePermissionsRequired(this, imageUri)) {
                    Log.e(TAG, "onActivityResult : 2");

                    // request permissions and handle the result in onRequestPermissionsResult()
                    mSourceImageUri = imageUri;
                    // Request code 0 is the code the first branch of onRequestPermissionsResult
                    // checks for.
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
                }
                else {
                    Log.e(TAG, "onActivityResult : 3");
                    // no permissions required or already granted, can start crop image activity
                   gotoCropImageScreen(imageUri);
                }
            }
            else if (requestCode == 203) {
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                // If there is no connectivity, the cropped image is dropped with a toast and
                // mCropImageUri keeps its previous value.
                if (result.getUri() != null) {
                    Log.e(TAG, "onActivityResult : URI : "+ result.getUri());
                    if (NetworkUtils.hasConnectivity(this)) {
                        mCropImageUri = result.getUri();
                        uploadUserAvatar();
                    }
                    else {
                        Toast.makeText(this, getString(R.string.toast_network_disabled_text),  Toast.LENGTH_SHORT).show();
                    }

                }
            }
        }
    }

    @Override
    public void onBackendConnected() {
        // clashService is usable from here on, so the account is read now and the whole UI is
        // filled from it.
        mAccount = clashService.getAccount();
        updateUI();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onSilentSignIn(FirebaseUser user) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_settings);
        setupToolbar(getString(R.string.toolbar_title_profile_settings), true);
        // Must run before updateUI, which looks up every view through the scroll view's root; it
        // also creates mOptions.
        setupPullZoomView();

        setupBannerAd();
        // Builds the activity's own Picasso instance, used only for the uploaded avatar; the other
        // image loads go through Picasso.get().
        setupPicasso();
        recordScreenView(TAG);
    }

    @Override
    protected void onDestroy() {
        // Shuts down only the instance built in setupPicasso.
        picasso.shutdown();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // This check runs first. While a picked image is pending, a granted first permission for
        // the read request made in onActivityResult goes on to cropping.
        if (requestCode == 0 && mSourceImageUri != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.d("TAG", "onRequestPermissionsResult ");
            gotoCropImageScreen(mSourceImageUri);
        } else if (requestCode == REQUEST_CODE_EXTERNAL_STORAGE) {
            Log.i(TAG, "Received response for external storage permissions request.");

            // We have requested multiple permissions, so all of them need to be
            // checked.
            int id;
            if (PermissionUtil.verifyPermissions(grantResults)) {
                // All required permissions have been granted, open the gallery picker.
                showGalleryAvatarChooseOption();
                id = R.string.permission_external_storage_granted;
            } else {
                Log.i(TAG, "Contacts permissions were NOT granted.");
                id = R.string.permission_not_granted;
            }

            Toast.makeText(this, getString(id), Toast.LENGTH_LONG).show();

        } else {
            // Reached for any other code, including code 0 when the permission was refused or no
            // picked image is pending.
            Toast.makeText(this, "Cancelling, required permissions are not granted", Toast.LENGTH_LONG).show();
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onImageDownloaded() {
        Log.i(TAG, "onImageDownloaded : called");
    }

    @Override
    public void onImageDownloadFailed() {
        Log.e(TAG, "onImageDownloadedFailed : called");
    }

    @Override
    public void onImageUploaded(Uri downloadUrl) {
        Log.i(TAG, "onImageUploaded : called");
        // Clears the flag and hides the progress bar first, so the avatar can be tapped again even
        // before the profile write.
        isUploading = false;
        cpbProfile.setVisibility(View.GONE);
        // Uploaded photos are stored as type 2 with an empty name and the download URL; default
        // avatars use type 1 with a name and an empty URL.
        updateUserAvatar(2, "", downloadUrl.toString());
        // Shows the local cropped file instead of fetching the download URL again.
        picasso
                .load(mCropImageUri)
                .placeholder(R.drawable.pro_default)
                .fit()
                .centerCrop()
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE) // to prevent caching
                .into(headerAvatar);
    }

    @Override
    public void onImageUploadFailed() {
        Log.e(TAG, "onImageUploadedFailed : called");
        // On failure the profile is left untouched; only the busy state is cleared.
        isUploading = false;
        cpbProfile.setVisibility(View.GONE);
        Toast.makeText(this, getString(R.string.toast_profile_photo_upload_error_text),  Toast.LENGTH_SHORT).show();
    }


    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The home arrow finishes the activity, and the item is still passed on to super.
        if (item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Show the default avatar choose dialog.
     */
    public void showDefaultAvatarChooseOption() {
        // The dialog gets the current avatar name. If there is connectivity, a pick loads that
        // avatar into the header at once and saves it as type 1; if not, nothing changes apart
        // from a toast.
        DialogUtils.showAvatarChooseDialog(this, avatarText, new AvatarChooseRecyclerAdapter.AvatarClickListener() {
            @Override
            public void onAvatarClicked(String name) {
                if (NetworkUtils.hasConnectivity(ProfileSettingsActivity.this)) {
                    Uri uri = DisplayUtils.getAvatarUri(ProfileSettingsActivity.this, name);
                    Picasso.get().load(uri).fit().centerCrop().into(headerAvatar);
                    updateUserAvatar(1, name, "");
                }
                else {
                    Toast.makeText(ProfileSettingsActivity.this, getString(R.string.toast_network_disabled_text),  Toast.LENGTH_SHORT).show();
                }


            }
        });
    }

    /**
     * Start the gallery image picker.
     */
    public void showGalleryAvatarChooseOption() {
        CropImage.startGalleryImagePickActivity(this);
    }

    /**
     * Does nothing until updateUI has found the user. If the user has no Profile, one is created
     * with avatar type 1 named "pro_default" and no URL. The profile is then copied onto the
     * village's user: only the profile is replaced if that user exists, otherwise the whole user
     * is attached. Last, the user is sent.
     */
    public void updateUserMode(String mode) {
        if (user != null) {
            tvMode.setText(mode);
            modeText = mode;
            // This local variable shadows the profile field, which keeps the value read in
            // updateUI.
            Profile profile = user.getProfile();
            if (profile != null) {
                profile.setMode(mode);
            }
            else {
                profile = new Profile(user.getUserId(), user.getUserTag(),
                            mode, 1, "pro_default", "");
                user.setProfile(profile);

            }

            User temp = village.getUser();
            if (temp != null) {
                temp.setProfile(profile);
            }
            else {
                village.setUser(user);
            }
            clashService.sendProfileToFirebaseDatabase(user);
        }
    }

    private void setupPicasso() {
        Picasso.Builder builder = new Picasso.Builder(this);
        // The listener only logs load failures for this instance.
        builder.listener(new Picasso.Listener() {
            @Override
            public void onImageLoadFailed(Picasso picasso, Uri uri, Exception e) {
                Log.e(TAG, "onImageLoadFailed : called");
                e.printStackTrace();
            }
        });
        picasso = builder.build();
    }

    private void setupPullZoomView() {
        // Inflates header, zoom and content layouts into the pull-to-zoom view. The header height
        // is six ninths of the screen width; for example, a screen 1080 pixels wide gives a
        // 720-pixel header.
        scrollView = findViewById(R.id.pullzoom_sv_profile);
        // Create header view
        View headView = LayoutInflater.from(this).inflate(R.layout.profile_head_view, null, false);
        // Create zoom view
        View zoomView = LayoutInflater.from(this).inflate(R.layout.profile_zoom_view, null, false);
        // Create un-zoom view
        View contentView = LayoutInflater.from(this).inflate(R.layout.profile_content_view, null, false);

        scrollView.setHeaderView(headView);
        scrollView.setZoomView(zoomView);
        scrollView.setScrollContentView(contentView);

        // Init zoom view height
        DisplayMetrics localDisplayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(localDisplayMetrics);
        int mScreenHeight = localDisplayMetrics.heightPixels;
        int mScreenWidth = localDisplayMetrics.widthPixels;
        LinearLayout.LayoutParams localObject = new LinearLayout.LayoutParams(mScreenWidth, (int) (6.0F * (mScreenWidth / 9.0F)));
        scrollView.setHeaderLayoutParams(localObject);

        mOptions = new CropImageOptions();

        // Creates a .nomedia marker under the profile photo cache path and has it scanned, so
        // media scanners skip the cached photos.
        String nomedia = FileUtils.CURRENT_PATH + FileUtils.CACHE_PROFILE_PHOTO_SUFFIX + ".nomedia";
        FileUtils.createFile(nomedia);
        FileUtils.scanFile(this, nomedia);
    }

    /**
     * Every view is looked up from the scroll view's pull root, where setupPullZoomView placed the
     * inflated layouts. If the clan, user or village is missing, only the backdrop is loaded and
     * the user fields stay unbound.
     */
    private void updateUI() {
        ImageView ivZoom = scrollView.getPullRootView().findViewById(R.id.iv_pa_zoom_view);

        Picasso.get()
                .load(DisplayUtils.getDetailsBackdropDrawable())
                .fit()
                .into(ivZoom);

        // Header Views
        cpbProfile = scrollView.getPullRootView().findViewById(R.id.cpb_profile_photo);
        headerAvatar = scrollView.getPullRootView().findViewById(R.id.iv_pa_header_avatar);
        TextView tvName = scrollView.getPullRootView().findViewById(R.id.tv_pa_header_name);
        TextView tvTag = scrollView.getPullRootView().findViewById(R.id.tv_pa_header_tag);
        TextView tvRole = scrollView.getPullRootView().findViewById(R.id.tv_pa_header_role);

        Clan clan = mAccount.getClan();
        if (clan != null) {
            user = clan.getUserById(mAccount.getUserId());
            village = clan.getVillageByTag(mAccount.getUserTag());

        if (user != null && village != null) {
            // Concatenating with "" shows a null value as the text "null" instead of throwing.
            tvName.setText("" + user.getVillageName());
            tvTag.setText("#" + user.getUserTag());
            tvRole.setText("" + user.getUserRole());

            profile = user.getProfile();

            if (profile != null) {
                uri = DisplayUtils.getAvatarUri(this, profile);
                avatarText = profile.getAvatarName();
                modeText = profile.getMode();
            }
            else {
                // These defaults match the ones used when a new Profile is created in
                // updateUserMode and updateUserAvatar.
                uri = DisplayUtils.getDefaultAvatarUri(this);
                avatarText = "pro_default";
                modeText = "I am angry now.";

            }
            Picasso.get()
                    .load(uri)
                    .placeholder(R.drawable.pro_default)
                    .fit()
                    .centerCrop()
                    .into(headerAvatar);


            // Opening the chooser is blocked while an upload is in progress, so a second upload
            // cannot start over the first.
            headerAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!isUploading) {
                        recordEvent("btn_profile_avatar", "Avatar Choose");
                        DialogUtils.showAvatarChooseOptionsDialog(ProfileSettingsActivity.this, ProfileSettingsActivity.this);
                    } else {
                        Toast.makeText(ProfileSettingsActivity.this, getString(R.string.toast_chat_image_uploading_text), Toast.LENGTH_SHORT).show();
                    }

                }
            });

            // Content View
            tvMode = scrollView.getPullRootView().findViewById(R.id.tv_ac_profile_mode);
            // modeText comes either from the stored profile or from the default set above.
            tvMode.setText("" + modeText);

            ImageView ivModeEdit = scrollView.getPullRootView().findViewById(R.id.iv_ac_profile_edit_mode);
            ivModeEdit.setImageDrawable(new IconicsDrawable(this).icon(ClashFont.Icon.cff_edit2).color(getResources().getColor(R.color.grey600)).sizeDp(16));

            FrameLayout modeBtnContainer = scrollView.getPullRootView().findViewById(R.id.fl_ac_profile_mode_btn_container);
            modeBtnContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    recordEvent("btn_mode_edit", "Mode Edit");
                    // The dialog starts from the current modeText, with this activity passed in as
                    // its listener.
                    DialogUtils.showEditModeDialog(ProfileSettingsActivity.this, getString(R.string.profile_mode_hint_text), modeText, ProfileSettingsActivity.this);
                }
            });

            String[] modes = getResources().getStringArray(R.array.user_mode);
            LinearLayout llmodeContainer = scrollView.getPullRootView().findViewById(R.id.ll_profile_mode_container);
            // Clearing first keeps a repeated updateUI call from adding a second set of mode rows.
            llmodeContainer.removeAllViews();
            for (int i = 0; i < modes.length; i++) {
                View modeLayout = LayoutInflater.from(this).inflate(R.layout.list_item_mode, null, false);
                // Row ids start at 1; for example, the third mode in the array gets id 3.
                modeLayout.setId(i+1);
                modeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        recordEvent("list_item_mode", "Default Mode");
                        // The chosen mode is read back from the row's label, so it is exactly the
                        // string array entry that was set below.
                        TextView tvModeText = view.findViewById(R.id.tv_li_mode);
                        if (NetworkUtils.hasConnectivity(ProfileSettingsActivity.this)) {
                            updateUserMode(tvModeText.getText().toString());
                        }
                        else {
                            Toast.makeText(ProfileSettingsActivity.this, getString(R.string.toast_network_disabled_text),  Toast.LENGTH_SHORT).show();
                        }

                    }
                });
                TextView tvLabel = modeLayout.findViewById(R.id.tv_li_mode);
                tvLabel.setText(modes[i]);
                llmodeContainer.addView(modeLayout);
            }

          }
        }
    }

    private void updateUserAvatar(int type, String name, String url) {
        if (user != null) {
            Profile profile = user.getProfile();
            if (profile != null) {
                profile.setAvatarType(type);
                profile.setAvatarName(name);
                profile.setAvatarUrl(url);
            }
            else {
                profile = new Profile(user.getUserId(), user.getUserTag(),
                        "I am angry now.", type, name, url);
                user.setProfile(profile);

            }

            User temp = village.getUser();
            if (temp != null) {
                temp.setProfile(profile);
            }
            else {
                village.setUser(user);
            }

            clashService.sendProfileToFirebaseDatabase(user);
        }

    }

    /**
     * Runs only when checkImage finds the cropped file on disk. checkImage also sets fileExt, so
     * it must run before fileName is built. If the check fails, nothing happens and isUploading
     * stays false.
     */
    private void uploadUserAvatar() {
        if (checkImage(mCropImageUri)) {
            isUploading = true;
            cpbProfile.setVisibility(View.VISIBLE);
            fileName = mAccount.getUserTag() + fileExt;
            clashService.uploadProfilePhotoToFirebase(mCropImageUri, fileName);
        }
    }

    /**
     * Resolves the URI to a file path with FileUtils.getPath and takes the extension from the last
     * dot. Returns true only when that file exists; a null URI gives false.
     */
    private boolean checkImage(Uri uri) {
        Log.e(TAG, "checkImage : URI : " + uri );
        if (uri != null) {
            String imagePath = FileUtils.getPath(this, uri);
            fileExt = imagePath.substring(imagePath.lastIndexOf("."));

            Log.e(TAG, "checkImage : PATH : " + imagePath);

            File file = new File(imagePath);
            if (file != null) {
                if (file.exists()) {
                    Log.e(TAG, "checkImage : URI : Exist");
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Options are validated before being placed in the intent. The extras ask the crop screen for
     * an equal aspect ratio and a fixed output name, and its result returns to onActivityResult
     * under request code 203.
     */
    private void gotoCropImageScreen(Uri uri) {
        mOptions.validate();
        Intent intent = new Intent(this, CropImageActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("CROP_IMAGE_EXTRA_SOURCE", uri);
        intent.putExtra("CROP_IMAGE_EXTRA_OPTIONS", mOptions);
        intent.putExtra("EXTRA_IS_ASPECT_RATIO_EQUAL", true);
        intent.putExtra("EXTRA_CROPPED_IMAGE_NAME", "profile_cropped_img");
        startActivityForResult(intent, 203);
    }

    /**
     * The gallery picker opens right away only when both read and write storage permissions are
     * held. Otherwise the permissions are requested, and onRequestPermissionsResult opens the
     * picker once every result is granted.
     */
    public void ifNeedPermissions() {

        Log.i(TAG, "checkPermission : called");

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            showGalleryAvatarChooseOption();
        } else {
            Log.i(TAG, "checkPermission : Storage permissions has NOT been granted. Requesting permissions.");

                // Storage permissions have not been granted yet. Request them directly.
                requestExternalStoragePermissions();


        }
    }
}
