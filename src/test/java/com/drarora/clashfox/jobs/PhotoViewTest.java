/*
 * Sets up a finished image chat as the server would leave it: a small PNG is uploaded to Firebase
 * Storage, its download URL is captured, and a chat document of type 3 with is_done set is
 * written. The test then opens the chat room, taps the image to reach PhotoViewActivity, waits for
 * the bitmap to load, grants storage permissions and uses the download menu twice. It checks that
 * the saved bytes match the upload and that the second save is refused as already downloaded.
 */
package com.drarora.clashfox.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.drarora.clashfox.AppHost;
import com.drarora.clashfox.R;
import com.drarora.clashfox.ui.activity.PhotoViewActivity;
import com.drarora.clashfox.utils.FileUtils;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.UploadTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/** A done image chat opens in PhotoViewActivity, which shows the image and saves it from Storage. */
@RunWith(RobolectricTestRunner.class)
public class PhotoViewTest {

    @Test
    public void chatImageIsShownAndSaved() throws Exception {
        AppHost host = new AppHost("stubs/seed.json");
        // Borin's image, uploaded and marked done (the server's part after an upload).
        File png = new File(AppHost.context().getCacheDir(), "raid.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A 40 by 30 bitmap compressed at quality 100 gives real PNG bytes to compare with the
            // saved copy later.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A one-element array lets the anonymous listener hand back the URL, since the listener
        // may only capture effectively final locals.
        final String[] url = new String[1];
        FirebaseStorage.getInstance().getReference().child("PQ8VLL2Y/image_message/2025-11/raid.png")
                .putFile(Uri.fromFile(png), new StorageMetadata.Builder().build())
                .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot snapshot) {
                        url[0] = snapshot.getDownloadUrl().toString();
                    }
                });
        // settle is called before url[0] is read, so the success listener has had its chance to
        // run.
        host.settle();
        Map<String, Object> chat = Steps.chat("c1", null);
        Map<String, Object> body = new HashMap<>();
        // The folder and image name match the Storage path above, and the saved copy checked below
        // is named after img_name.
        body.put("folder_name", "2025-11");
        body.put("img_name", "raid.png");
        body.put("img_url", url[0]);
        body.put("img_thumb_url", url[0]);
        body.put("is_done", true);
        chat.put("chat_type", 3L);
        chat.put("chat_body", body);
        FirebaseFirestore.getInstance().collection(ClanChatTest.CHATS).document("c1").set(chat);

        host.launch().findViewById(R.id.fab_ac_home_chatroom).performClick();
        RecyclerView list = host.settle().findViewById(R.id.rv_ac_chatroom);
        list.getChildAt(0).findViewById(R.id.message_image_frame).performClick();
        Activity photo = host.settle();
        assertTrue(photo instanceof PhotoViewActivity);
        ImageView image = photo.findViewById(R.id.iv_ac_photo_view_image);
        // The image view is polled through Steps.waitFor within the limits passed, because the
        // image loads asynchronously; a BitmapDrawable means it has arrived.
        assertTrue(Steps.waitFor(host, 1000, 10, () -> image.getDrawable() instanceof BitmapDrawable));

        // Both storage permissions are granted before the download action, which writes the file
        // outside the app's cache.
        shadowOf(photo.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Steps.menu(host, photo, R.id.action_menu_download_image);
        assertEquals(photo.getString(R.string.toast_chat_image_download_success_text), ShadowToast.getTextOfLatestToast());
        // The expected path joins FileUtils.CURRENT_PATH, CACHE_IMAGE_SUFFIX and the image name
        // with no separator added here.
        File saved = new File(FileUtils.CURRENT_PATH + FileUtils.CACHE_IMAGE_SUFFIX + "raid.png");
        assertArrayEquals(Files.readAllBytes(png.toPath()), Files.readAllBytes(saved.toPath()));

        Steps.menu(host, photo, R.id.action_menu_download_image);
        assertEquals(photo.getString(R.string.toast_chat_image_already_downloaded_text), ShadowToast.getTextOfLatestToast());
    }
}
