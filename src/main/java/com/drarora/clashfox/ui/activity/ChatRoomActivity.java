/*
 * Runs a clan chat room screen. It lists the clan's chats under date headers and sends text,
 * sticker and image messages to the "common" room through the bound ClashService. It also reacts
 * to that service's callbacks. Once the backend connects, the account is fetched and the list is
 * built from the clan's chats, and each chatroom update rebuilds it and scrolls to the end. Images
 * go through a chain: a gallery or camera tap checks storage permissions, CropImage picks the
 * image, ViewImageActivity edits it under request code 203, and the returned URI is previewed
 * until Send uploads it. The isUploading flag blocks the image buttons and photo taps from the
 * start of an upload until an upload callback clears it.
 */
package com.drarora.clashfox.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.nuptboyzhb.lib.SuperSwipeRefreshLayout;
import com.google.android.gms.common.ConnectionResult;
import com.google.firebase.auth.FirebaseUser;
import com.pelredex.emoticonskeyboard.EmoticonsKeyBoardBar;
import com.pelredex.emoticonskeyboard.bean.Bean;
import com.pelredex.emoticonskeyboard.bean.StickerBean;
import com.pelredex.emoticonskeyboard.utils.EmoticonsUtils;
import com.pelredex.emoticonskeyboard.view.EmoticonsEditText;
import com.pelredex.emoticonskeyboard.view.EmoticonsToolBarView;
import com.pelredex.emoticonskeyboard.view.I.IView;
import com.drarora.clashfox.R;
import com.drarora.clashfox.adapter.ChatroomHeaderRecyclerAdapter;
import com.drarora.clashfox.adapter.ChatroomRecyclerAdapter;
import com.drarora.clashfox.model.Account;
import com.drarora.clashfox.model.Chat;
import com.drarora.clashfox.model.Clan;
import com.drarora.clashfox.model.ImageChatBody;
import com.drarora.clashfox.model.Village;
import com.drarora.clashfox.persistence.PreferenceBackend;
import com.drarora.clashfox.service.ClashService;
import com.drarora.clashfox.utils.DialogUtils;
import com.drarora.clashfox.utils.DisplayUtils;
import com.drarora.clashfox.utils.FileUtils;
import com.drarora.clashfox.utils.NetworkUtils;
import com.drarora.clashfox.utils.PermissionUtil;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.io.File;
import java.util.ArrayList;

/**
 * Implements the service listener interfaces so ClashService can deliver account, chatroom, user
 * and storage events to this screen.
 */
public class ChatRoomActivity extends ClashProActivity
    implements ClashService.OnAccountUpdate, ClashService.OnChatroomUpdate,
    ClashService.OnUserUpdate, ClashService.OnStorageUpdate {

  private static final String TAG = ChatRoomActivity.class.getSimpleName();
  private static final String MEMBER_TAG = "MEMBER_TAG";
  /**
   * Shared bitmap that onActivityResult shows as a fallback preview when the crop result has no
   * URI, and only logs when a result is not OK.
   */
  public static Bitmap mImage;
  /**
   * True from the start of an image upload until onImageUploaded or onImageUploadFailed runs.
   * While it is set, the image buttons show a toast and photo taps are ignored.
   */
  private boolean isUploading = false;
  /**
   * Room name passed to every send call on the service.
   */
  private String roomName = "common";
  private SuperSwipeRefreshLayout swipeRefreshLayout;
  private RecyclerView rvChatroom;
  private ChatroomHeaderRecyclerAdapter adapter;
  private EmoticonsKeyBoardBar mEmoticonsKeyBoardBar;
  private StickyRecyclerHeadersDecoration headersDecor;
  private EmoticonsEditText mEmoticonsEditText;
  private ChatroomRecyclerAdapter.ChatCallback callback = new ChatroomRecyclerAdapter.ChatCallback() {
    @Override public void onPhotoClicked(Chat chat) {
      if (!isUploading) {
        // Opens the viewer only for image bodies whose isDone() is true. The cast assumes a tapped
        // photo always carries an ImageChatBody.
        if (chat.getChatBody() != null && ((ImageChatBody) chat.getChatBody()).isDone()) {
          gotoPhotoViewScreen(chat);
        }
      }
    }

    @Override public void onAvatarClicked(Chat chat) {
      // Avatar taps look up the sender tag in the account's clan. Nothing happens without a clan
      // or a matching village.
      Clan clan = mAccount.getClan();
      if (clan != null) {
        Village village = clan.getVillageByTag(chat.getSenderTag());
        if (village != null) {
          gotoVillageDetailsScreen(village);
        }
      }
    }
  };
  private Account mAccount;
  // For image upload
  private int screenWidth;
  /**
   * Size in kilobytes and extension, with its leading dot, of the chosen image. checkImage(Uri)
   * fills both, and sendImage passes them to sendImageChat.
   */
  int fileSize = 0;
  String fileExt = "";
  private ImageView ivSelectedImage;
  private LinearLayout pbContainer;
  private ImageView ivGallery, ivCamera;
  private Button btnClearImage, btnSendImage;
  private Uri finalImageUri;

  /**
   * Uses the most precise size API for each platform level: allocation size from KitKat, byte
   * count from Honeycomb MR1, otherwise row bytes times height. For example, 4320 row bytes by
   * 1920 rows gives 8,294,400.
   */
  public static int byteSizeOf(Bitmap bitmap) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      return bitmap.getAllocationByteCount();
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
      return bitmap.getByteCount();
    }
    return bitmap.getRowBytes() * bitmap.getHeight();
  }

  private boolean checkImage(Bitmap mImage) {
    // Aspect ratio truncated to one decimal: 1080x1920 gives 10800/1920 = 5.625, which is cast to
    // 5 and then divided to 0.5.
    double ratio = (int) ((10 * mImage.getWidth()) / (double) mImage.getHeight()) / 10.0;
    int kiloBytes = 0;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
      // On platforms older than Honeycomb MR1, kiloBytes stays 0, so the check below always
      // passes.
      kiloBytes = mImage.getByteCount() / 1024;
    }

    String info = "(" + mImage.getWidth() + ", " + mImage.getHeight() + ")" + ", Ratio: " + ratio
        + ", Bytes: " + kiloBytes + "K";
    Log.e("TAG", "checkImage : BITMAP : INFO : " + info);

    // Accepts bitmaps up to 1024 KB. A 1080x1920 bitmap at 4 bytes per pixel is 8100 KB, so it
    // fails.
    return kiloBytes <= 1024;
  }

  /**
   * Resolves the URI to a file path, records the extension and size, and returns true only if the
   * file exists. A null URI returns false and leaves fileSize and fileExt unchanged.
   */
  private boolean checkImage(Uri uri) {
    Log.e(TAG, "checkImage : URI : " + uri);
    if (uri != null) {
      String path = FileUtils.getPath(this, uri);
      File file;
      // Keeps the text from the last dot onward, e.g. "/sdcard/a/photo.jpg" gives ".jpg".
      fileExt = path.substring(path.lastIndexOf("."));
      Log.e(TAG, "checkImage : PATH : " + path);
      file = new File(path);
      if (file != null && file.exists()) {
        Log.e(TAG, "checkImage : URI : Exist");
        // Stores whole kilobytes, rounded down: a 2,500,000-byte file gives 2441.
        fileSize = (int) (file.length() / 1024);
        return true;
      }
    }

    return false;
  }

  /**
   * Handles both steps of the image chain. A pick result is forwarded to the editor, and the
   * editor's result becomes the staged upload URI shown in the preview.
   */
  @SuppressLint("NewApi") @Override protected void onActivityResult(int requestCode,
      int resultCode, Intent data) {
    Log.e(TAG, "onActivityResult : requestCode : " + requestCode + " resultCode : " + resultCode);
    if (resultCode == Activity.RESULT_OK) {
      // Request codes 100 and 101 are treated as pick results. CropImage resolves the picked URI,
      // the source flags are reset, and the URI goes on to ViewImageActivity.
      if (requestCode == 100 || requestCode == 101) {
        Uri imageUri = CropImage.getPickImageResultUri(this, data);
        Log.e(TAG, "onActivityResult : 1 URI : " + imageUri.toString());
        isFromGallery = false;
        isFromCamera = false;
        gotoViewImageScreen(imageUri);
      } else if (requestCode == 203) {
        CropImage.ActivityResult result = CropImage.getActivityResult(data);
        if (result.getUri() != null) {
          Log.e(TAG, "onActivityResult : URI : " + result.getUri());
          // This staged URI is what the Send button later checks and uploads.
          finalImageUri = result.getUri();
          // Memory caching is switched off both for lookup and for storing, so an image at a
          // reused URI is loaded afresh.
          Picasso.get().load(finalImageUri).fit().centerInside()
              .placeholder(R.drawable.ic_image_empty).error(R.drawable.ic_image_empty)
              .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(ivSelectedImage);
        } else if (mImage != null) {
          // Without a URI, the shared bitmap is shown instead, if present, and its size is logged.
          Log.e(TAG, "onActivityResult : BITMAP : FOUND");
          ivSelectedImage.setImageBitmap(mImage);
          double ratio = (int) ((10 * mImage.getWidth()) / (double) mImage.getHeight()) / 10.0;
          int kiloBytes = 0;
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            kiloBytes = mImage.getByteCount() / 1024;
          }

          String info =
              "(" + mImage.getWidth() + ", " + mImage.getHeight() + ")" + ", Ratio: " + ratio
                  + ", Bytes: " + kiloBytes + "K";
          Log.e(TAG, "onActivityResult : BITMAP : INFO : " + info);
        }
      }
    } else {
      // Results that are not OK only log the shared bitmap's details; nothing is staged.
      if (mImage != null) {
        double ratio = (int) ((10 * mImage.getWidth()) / (double) mImage.getHeight()) / 10.0;
        int kiloBytes = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
          kiloBytes = mImage.getByteCount() / 1024;
        }

        String info =
            "(" + mImage.getWidth() + ", " + mImage.getHeight() + ")" + ", Ratio: " + ratio
                + ", Bytes: " + kiloBytes + "K";
        Log.d("TAG", "onActivityResult : OLD BITMAP : INFO : " + info);
      }
    }
  }

  /**
   * Passes the remote image URL as the intent data, with the folder and image names as extras, to
   * PhotoViewActivity.
   */
  private void gotoPhotoViewScreen(Chat chat) {
    Intent intent = new Intent(this, PhotoViewActivity.class);
    ImageChatBody chatBody = (ImageChatBody) chat.getChatBody();
    intent.setData(Uri.parse(chatBody.getImageUrl()));
    intent.putExtra("folder_name", chatBody.getFolderName());
    intent.putExtra("img_name", chatBody.getImageName());
    startActivity(intent);
  }

  /**
   * Launches the image viewer for a result; onActivityResult matches its request code 203.
   */
  private void gotoViewImageScreen(@NonNull Uri uri) {
    Intent intent = new Intent(this, ViewImageActivity.class);
    intent.putExtra("CROP_IMAGE_EXTRA_SOURCE", uri);
    startActivityForResult(intent, 203);
  }

  /**
   * Binds every view and listener. It must run after setContentView, because it calls findViewById
   * throughout.
   */
  private void initResources() {
    screenWidth = DisplayUtils.getDeviceScreenWidth(this);

    swipeRefreshLayout = findViewById(R.id.swipe_refresh);
    // Each pull raises chunk by one and rebuilds the list from clan.getChats(chunk). The spinner
    // is stopped at once because the rebuild runs synchronously.
    swipeRefreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
      @Override
      public void onRefresh() {
        Log.i(TAG, "swipeRefreshLayout : onRefresh");
        chunk = chunk + 1;
        updateChatList(chunk);
        swipeRefreshLayout.setRefreshing(false);
      }

      @Override
      public void onPullDistance(int distance) {
        Log.i(TAG, "swipeRefreshLayout : onPullDistance");
      }

      @Override
      public void onPullEnable(boolean enable) {
        Log.i(TAG, "swipeRefreshLayout : onPullEnable");
      }
    });
    rvChatroom = findViewById(R.id.rv_ac_chatroom);
    // Starts with empty item and section lists; updateChatList fills both in step.
    adapter = new ChatroomHeaderRecyclerAdapter(this, new ArrayList<Chat>(), new ArrayList<String>());
    adapter.setCallbackListener(callback);
    rvChatroom.setAdapter(adapter);
    LinearLayoutManager llm = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
    rvChatroom.setLayoutManager(llm);
    // Add the sticky headers decoration
    headersDecor = new StickyRecyclerHeadersDecoration(adapter);
    rvChatroom.addItemDecoration(headersDecor);

    mEmoticonsKeyBoardBar = findViewById(R.id.kv_bar);
    mEmoticonsKeyBoardBar.setBuilder(EmoticonsUtils.getBuilder(this));
    mEmoticonsEditText = mEmoticonsKeyBoardBar.getEt_chat();

    // For image upload
    LayoutInflater layoutInflater =
        (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // The image chooser panel is inflated without a parent and then added into the keyboard bar.
    View addView = layoutInflater.inflate(R.layout.view_image_chooser, null);
    mEmoticonsKeyBoardBar.add(addView);

    // Each chooser icon is a square a quarter of the screen wide, minus 12 dp in pixels. On a
    // 1080-pixel screen that is 270 pixels less the margin.
    int itemWidth = screenWidth / 4;
    itemWidth = itemWidth - DisplayUtils.dip2px(this, 2 * 6);
    LinearLayout.LayoutParams layoutParams =
        new LinearLayout.LayoutParams(itemWidth, itemWidth);

    ivGallery = addView.findViewById(R.id.iv_gallery);
    ivGallery.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        if (!isUploading) {
          // The source flags tell ifNeedPermissions and onRequestPermissionsResult which picker to
          // launch.
          isFromGallery = true;
          isFromCamera = false;
          ifNeedPermissions();
        } else {
          Toast.makeText(ChatRoomActivity.this,
              getString(R.string.toast_chat_image_uploading_text), Toast.LENGTH_SHORT).show();
        }
      }
    });
    ivGallery.setLayoutParams(layoutParams);

    ivCamera = addView.findViewById(R.id.iv_camera);
    ivCamera.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        if (!isUploading) {
          isFromCamera = true;
          isFromGallery = false;
          ifNeedPermissions();
        } else {
          Toast.makeText(ChatRoomActivity.this,
              getString(R.string.toast_chat_image_uploading_text), Toast.LENGTH_SHORT).show();
        }
      }
    });
    ivCamera.setLayoutParams(layoutParams);

    btnClearImage = addView.findViewById(R.id.btn_delete_image);
    btnClearImage.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        if (!isUploading) {
          // Clearing drops the staged URI, so a later Send finds no image and shows the not-found
          // toast.
          ivSelectedImage.setImageResource(R.drawable.ic_image_empty);
          finalImageUri = null;
        } else {
          Toast.makeText(ChatRoomActivity.this,
              getString(R.string.toast_chat_image_uploading_text), Toast.LENGTH_SHORT).show();
        }
      }
    });

    btnSendImage = addView.findViewById(R.id.btn_send_image);
    btnSendImage.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        if (!isUploading) {
          // The upload is attempted only when isPermissionGranted() returns true; otherwise a long
          // toast explains why.
          if (isPermissionGranted()) {
            sendImage();
          } else {
            Toast.makeText(ChatRoomActivity.this, getString(R.string.permission_not_granted),
                Toast.LENGTH_LONG).show();
          }
        } else {
          Toast.makeText(ChatRoomActivity.this,
              getString(R.string.toast_chat_image_uploading_text), Toast.LENGTH_SHORT).show();
        }
      }
    });

    ivSelectedImage = addView.findViewById(R.id.iv_selected_image);
    pbContainer = addView.findViewById(R.id.ll_progressbar_container);

    mEmoticonsKeyBoardBar.getEmoticonsToolBarView()
        .setOnToolBarItemClickListener(new EmoticonsToolBarView.OnToolBarItemClickListener() {
          @Override public void onToolBarItemClick(int position) {
            // Only toolbar positions 0 to 2 switch the emoticon page; any other position is
            // ignored.
            if (position <= 2) {
              mEmoticonsKeyBoardBar.getEmoticonsPageView().setPageSelect(position);
            }
          }
        });
    mEmoticonsKeyBoardBar.getEmoticonsPageView().addIViewListener(new IView() {
      @Override public void onItemClick(Bean bean) {
        switch (bean.getBeanType()) {
          case EMOTICON: // emoticon view
            break;
          // A sticker is sent as soon as it is tapped, if there is connectivity. Emoticon taps do
          // nothing here.
          case STICKER:
            if (NetworkUtils.hasConnectivity(ChatRoomActivity.this)) {
              StickerBean stickerBean = (StickerBean) bean;
              sendStickerChat(stickerBean);
            } else {
              DialogUtils.showNetworkConnectivityDialog(ChatRoomActivity.this);
            }
          default:
            break;
        }
      }

      @Override public void onItemDisplay(Bean bean) {

      }

      @Override public void onPageChangeTo(int position) {

      }
    });

    mEmoticonsKeyBoardBar.setOnKeyBoardBarViewListener(new EmoticonsKeyBoardBar.KeyBoardBarViewListener() {
      @Override public void OnMultimediaBtnClick() {

      }

      @Override public void OnSendBtnClick(String text) {
        Log.e(TAG, "CHAT : " + text);
        sendChat(text);
      }

      @Override public void OnVideoBtnClick() {

      }

      // Last keyboard state flag, scroll to the last chat when it changes
      int flag = 0;

      // The anonymous listener's own flag field shadows the parameter. Only a change in flag
      // triggers a scroll to the last chat, and the scroll is posted so it runs on a later UI
      // pass.
      @Override public void OnKeyBoardStateChange(int state, int flag) {
        if (this.flag != flag) {
          this.flag = flag;
          rvChatroom.post(new Runnable() {
            @Override public void run() {
              rvChatroom.getLayoutManager().scrollToPosition(adapter.getItemCount() - 1);
            }
          });
        }
      }
    });

    mEmoticonsEditText.setKeyboardListener(keyboardListener);
    mEmoticonsEditText.setOnEditorActionListener(mEditorActionListener);
    setupIme();
  }

  /**
   * Launches the chosen picker at once when both read and write storage are granted; otherwise it
   * requests the permissions. onRequestPermissionsResult then resumes the same choice.
   */
  public void ifNeedPermissions() {
    Log.i(TAG, "checkPermission : called");
    // Check that the Storage permission has been granted for this app.
    int permissionRead = ActivityCompat.checkSelfPermission(this,
        Manifest.permission.READ_EXTERNAL_STORAGE);
    int permissionWrite = ActivityCompat.checkSelfPermission(this,
        Manifest.permission.WRITE_EXTERNAL_STORAGE);

    if (permissionRead == PackageManager.PERMISSION_GRANTED
        && permissionWrite == PackageManager.PERMISSION_GRANTED) {
      if (isFromGallery) {
        CropImage.startGalleryImagePickActivity(this);
      } else if (isFromCamera) {
        CropImage.startCameraImagePickActivity(this);
      }
    } else {
      Log.i(TAG,
          "checkPermission : Storage permissions has NOT been granted. Requesting permissions.");
      requestExternalStoragePermissions();
    }

  }

  /**
   * Uploads the staged image only with connectivity and an existing file. It sets isUploading and
   * shows the progress panel before handing the URI, size and extension to the service.
   */
  private void sendImage() {
    if (NetworkUtils.hasConnectivity(ChatRoomActivity.this)) {
      if (checkImage(finalImageUri)) {
        isUploading = true;
        pbContainer.setVisibility(View.VISIBLE);
        // The outcome arrives through onImageUploaded or onImageUploadFailed, which clear
        // isUploading and hide the progress panel.
        clashService.sendImageChat(roomName, finalImageUri, fileSize, fileExt);
      } else {
        Toast.makeText(ChatRoomActivity.this, getString(R.string.toast_chat_image_not_found_error_text),
            Toast.LENGTH_SHORT).show();
      }

    } else {
      DialogUtils.showNetworkConnectivityDialog(this);
    }
  }

  private void sendStickerChat(StickerBean stickerBean) {
    clashService.sendStickerChat(roomName, stickerBean);
  }

  private void sendTextChat(String chat) {
    clashService.sendTextChat(roomName, chat);
  }

  /**
   * Rebuilds the whole list. Both adapter lists are cleared, then each chat adds its date header
   * and then itself, so there is one section entry per chat in the same order. Without a clan
   * nothing changes.
   */
  private void updateChatList(int chunk) {
    Clan clan = mAccount.getClan();

    if (clan != null) {
      ArrayList<Chat> chats = clan.getChats(chunk);
      if (adapter != null) {
        adapter.clearSections();
        adapter.clearItems();

        for (Chat chat : chats) {
          adapter.addSection(DisplayUtils.getHeaderSectionDate(this, chat.getTimestamp()));
          adapter.addItem(chat);
        }

        if (scrollLast) {
          rvChatroom.getLayoutManager().scrollToPosition(adapter.getItemCount() - 1);
        }
      }
    }
  }

  /**
   * Called once the service is bound. mAccount must be set here before updateChatList, which
   * dereferences it. Marking the chatroom screen open pairs with onStop marking it closed.
   */
  @Override public void onBackendConnected() {
    Log.d(TAG, "onBackendConnected");
    mAccount = clashService.getAccount();
    clashService.updateChatroomScreenStatus(true);
    clashService.updateChatStatus();
    if (adapter != null) {
      adapter.setAccount(mAccount);
    }
    updateChatList(chunk);
  }

  /**
   * Chunk number passed to clan.getChats. It starts at 1 and grows by one on each pull to refresh.
   */
  private int chunk = 1;
  private boolean scrollLast = true;

  /**
   * Each service update rebuilds the list at the current chunk, scrolls to the newest chat, and
   * then reports the chat status back to the service.
   */
  @Override public void onChatroomUpdated() {
    scrollLast = true;
    updateChatList(chunk);
    clashService.updateChatStatus();
  }

  /**
   * setContentView must come before initResources, which looks up views from this layout.
   */
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_chatroom);
    incrementAdShowCounter();
    setupToolbar(getString(R.string.toolbar_title_chatroom_activity), true);
    initResources();
  }

  @Override protected void onDestroy() {

    super.onDestroy();
  }

  @Override protected void onResume() {
    super.onResume();

    // Set screen name.
    recordScreenView(TAG);
  }

  /**
   * The service may not be bound yet, hence the null check before the screen is marked closed.
   */
  @Override protected void onStop() {
    super.onStop();
    if (clashService != null) {
      clashService.updateChatroomScreenStatus(false);
    }
  }

  /**
   * setOkIntent runs before super.onBackPressed, so it happens before the activity finishes.
   */
  @Override public void onBackPressed() {
    setOkIntent();
    super.onBackPressed();
  }

  /**
   * Home hides the keyboard and then goes back the same way as the back key. True is returned for
   * every item, so no item reaches the base handling.
   */
  @Override public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      hideKeyboard();
      onBackPressed();
    }

    return true;
  }

  @Override public void onAccountUpdated() {

  }

  /**
   * Being removed from the account closes the screen.
   */
  @Override public void onAccountKicked() {
    finish();
  }

  @Override public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

  }

  @Override public void onSilentSignIn(FirebaseUser user) {

  }

  /**
   * User changes only rebind the existing rows; the chat items are not reloaded.
   */
  @Override public void onUserUpdated() {
    if (adapter != null) {
      adapter.notifyDataSetChanged();
    }
  }

  @Override public void onImageDownloaded() {

  }

  @Override public void onImageDownloadFailed() {

  }

  /**
   * Only Enter is handled. The typing, deletion and Tab events are ignored, and Tab returns false
   * so the edit text treats it normally.
   */
  EmoticonsEditText.KeyboardListener keyboardListener = new EmoticonsEditText.KeyboardListener() {
    @Override public void onTypingStarted() {
    }

    @Override public void onTextDeleted() {
    }

    @Override public void onTypingStopped() {
    }

    @Override public boolean onEnterPressed() {
      // With the enter_is_send preference on, Enter sends the current text and returns true to
      // consume the key; otherwise false lets the edit text insert a line break.
      if (PreferenceBackend.getBooleanValueOf(ChatRoomActivity.this, "enter_is_send", false)) {
        Log.e(TAG, "onEnterPressed : called");
        sendChat(mEmoticonsEditText.getText().toString());
        return true;
      }
      return false;
    }

    @Override public boolean onTabPressed(boolean isShift) {
      return false;
    }
  };

  /**
   * Shared send path for the send button, Enter and the IME action. It requires connectivity and
   * non-empty text, and clears the edit text only after handing the chat to the service.
   */
  private void sendChat(String text) {
    if (NetworkUtils.hasConnectivity(ChatRoomActivity.this)) {
      if (!TextUtils.isEmpty(text)) {
        sendTextChat(text);
        mEmoticonsKeyBoardBar.clearEditText();
      } else {
        // Empty chat !
        Toast.makeText(ChatRoomActivity.this, getString(R.string.toast_chat_empty_text), Toast.LENGTH_SHORT).show();
      }

    } else {
      DialogUtils.showNetworkConnectivityDialog(ChatRoomActivity.this);
    }
  }

  // Sends the chat on the IME send action.
  private TextView.OnEditorActionListener mEditorActionListener = new TextView.OnEditorActionListener() {
    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
      // Only the IME send action is consumed; any other action returns false for default handling.
      if (actionId == EditorInfo.IME_ACTION_SEND) {
        Log.e(TAG, "onEditorAction : called");
        InputMethodManager inputManager =
            (InputMethodManager) textView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        // In fullscreen input mode the soft keyboard is hidden first, then the text is sent.
        if (inputManager.isFullscreenMode()) {
          inputManager.hideSoftInputFromWindow(textView.getWindowToken(), 0);
        }
        sendChat(mEmoticonsEditText.getText().toString());
        return true;
      }
      return false;
    }
  };

  /**
   * Reads the same enter_is_send preference as onEnterPressed. When it is on, the multi-line flag
   * bits and the short-message variation bits are cleared from the input type, so the IME no
   * longer sets up for multi-line input.
   */
  public void setupIme() {
    boolean enterIsSend = PreferenceBackend
        .getBooleanValueOf(this, "enter_is_send", false);
    if (enterIsSend) {
      mEmoticonsEditText.setInputType(mEmoticonsEditText.getInputType() & ~InputType.TYPE_TEXT_FLAG_MULTI_LINE);
      mEmoticonsEditText.setInputType(
          mEmoticonsEditText.getInputType() & ~InputType.TYPE_TEXT_VARIATION_SHORT_MESSAGE);
    }
  }

  /**
   * On success the panel is reset: the flag is cleared, the progress panel hidden, the preview
   * emptied and the staged URI dropped.
   */
  @Override public void onImageUploaded(Uri imageUri) {
    isUploading = false;
    pbContainer.setVisibility(View.GONE);
    ivSelectedImage.setImageResource(R.drawable.ic_image_empty);
    finalImageUri = null;
  }

  /**
   * On failure finalImageUri is kept, so pressing Send again retries the same image.
   */
  @Override public void onImageUploadFailed() {
    isUploading = false;
    pbContainer.setVisibility(View.GONE);
    Toast.makeText(ChatRoomActivity.this, getString(R.string.toast_chat_image_uploading_error_text),
        Toast.LENGTH_SHORT).show();
  }

  /**
   * Id to identify the external storage permission request.
   */
  private static final int REQUEST_EXTERNAL_STORAGE = 111;

  /**
   * Remembers which picker the user chose across the permission request so the callback can resume
   * it. onActivityResult clears both flags.
   */
  private boolean isFromGallery = false;
  private boolean isFromCamera = false;

  /**
   * Callback received when a permissions request has been completed.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    // Only results for REQUEST_EXTERNAL_STORAGE can start a picker; other codes show a toast and
    // go to the base implementation.
    if (requestCode == REQUEST_EXTERNAL_STORAGE) {
      Log.i(TAG, "Received response for external storage permissions request.");

      // Multiple permissions were requested, so all of them need to be checked.
      if (PermissionUtil.verifyPermissions(grantResults)) {
        // All required permissions have been granted, continue with the picked source.
        if (isFromGallery) {
          // Same picker choice as in ifNeedPermissions. If neither flag is set, nothing launches,
          // but the granted toast still shows.
          CropImage.startGalleryImagePickActivity(this);
        } else if (isFromCamera) {
          CropImage.startCameraImagePickActivity(this);
        }

        Toast.makeText(this, getString(R.string.permission_external_storage_granted), Toast.LENGTH_LONG).show();

      } else {
        // Storage permissions have not been granted.
        Log.i(TAG, "Contacts permissions were NOT granted.");
        Toast.makeText(this, getString(R.string.permission_not_granted), Toast.LENGTH_LONG).show();
      }

    } else {
      Toast.makeText(this, "Cancelling, required permissions are not granted",
          Toast.LENGTH_LONG).show();
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }
}
