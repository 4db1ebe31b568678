/*
 * Drives the chat room end to end on a seeded host: it seeds one chat by another member, opens the
 * room from the home FAB, then sends text, two stickers and a picked image, checking each against
 * the Firestore chats collection. docs, doc and ofType read that collection back, and each settles
 * the host before reading the query result. ofType keeps only chats whose sender_tag is the
 * signed-in user's, so the seeded chat is never counted among sent ones. All steps share one
 * ChatRoomActivity and its RecyclerView, so their order matters: the row count of 4 holds only
 * after the text and both stickers.
 */
package com.drarora.clashfox.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.drarora.clashfox.AppHost;
import com.drarora.clashfox.R;
import com.drarora.clashfox.ui.activity.ChatRoomActivity;
import com.drarora.clashfox.ui.activity.ViewImageActivity;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageMetadata;
import com.pelredex.emoticonskeyboard.bean.StickerBean;
import com.pelredex.emoticonskeyboard.utils.EmoticonsUtils;
import com.pelredex.emoticonskeyboard.utils.Utils;
import com.theartofdev.edmodo.cropper.CropImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The chat room shows the clan's chats, marks them seen, keeps the user online, and sends text, stickers
 * (still and animated) and an image, which goes through ViewImageActivity and into the Storage stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ClanChatTest {

    /**
     * Collection path of the clan's common room chats, read by every helper below; the image's
     * Storage metadata later expects room_name common.
     */
    static final String CHATS = "all_clans/PQ8VLL2Y/chatroom/common/chats";

    @Test
    public void chatsAreShownAndTextStickersAndImageAreSent() throws Exception {
        AppHost host = new AppHost("stubs/seed.json");
        // The intro fills the emoticon database on a first launch; this seeded start comes after it.
        EmoticonsUtils.initEmoticonsDB(AppHost.context());
        // Polls every 25 ms for at most 400 tries, about 10 seconds, until the emoticon database
        // reports ready, since the sticker pages opened later are built from it. On timeout the
        // loop just ends, and the later sticker lookup then throws.
        for (int i = 0; i < 400 && !Utils.isInitDb(AppHost.context()); i++) Thread.sleep(25);
        // Written before launch so the room opens with one chat to render and to mark as read.
        FirebaseFirestore.getInstance().collection(CHATS).document("c1").set(Steps.chat("c1", "Who is up for war?"));

        host.launch().findViewById(R.id.fab_ac_home_chatroom).performClick();
        // settle returns an Activity, checked here to be the chat room the FAB opened.
        Activity room = host.settle();
        assertTrue(room instanceof ChatRoomActivity);
        assertTrue(host.describe().contains("Borin\n  Who is up for war?"));
        // Opening the room adds the user's tag to the seeded chat's readers list.
        assertTrue(((List<?>) doc(host, CHATS, "c1").get("readers")).contains("#2GRJ9QYC"));
        // The room also sets is_online under the presence node for user 101.
        assertEquals(Boolean.TRUE, ((Map<?, ?>) Steps.node(host, "presences/101")).get("is_online"));

        TextView field = room.findViewById(R.id.emoticons_bar_et_chat);
        field.setText("Hello clan");
        room.findViewById(R.id.emoticons_bar_btn_send).performClick();
        host.settle();
        // An empty field after settling shows the send path ran to its end.
        assertEquals("", field.getText().toString());
        // Type 1 is a text chat; this is the only one this user has sent so far, so index 0 is the
        // message just typed.
        Map<String, Object> text = ofType(host, 1).get(0).getData();
        assertEquals("Hello clan", ((Map<?, ?>) text.get("chat_body")).get("text"));
        assertEquals("#2GRJ9QYC", text.get("sender_tag"));
        assertTrue(text.get("timestamp") instanceof Date);
        assertTrue(host.describe().contains("You\n  Hello clan"));

        // Opens the emoticon panel so the sticker tabs and pages exist for the lookup below.
        room.findViewById(R.id.emoticons_bar_btn_face).performClick();
        host.settle();
        // Position 1 of the still set; the check below expects its name clashfox_2.png.
        stickers(room, "sticker_clashfox").performItemClick(null, 1, 1);
        host.settle();
        // Position 0 of the animated set; the check below expects its set id.
        stickers(room, "sticker_clashfox_anim").performItemClick(null, 0, 0);
        host.settle();
        List<DocumentSnapshot> sent = ofType(host, 2);
        assertEquals(2, sent.size());
        // Joining both bodies lets the check pass whichever of the two sticker documents the query
        // returns first.
        String sets = "" + sent.get(0).get("chat_body") + sent.get(1).get("chat_body");
        assertTrue(sets.contains("stk_name=clashfox_2.png") && sets.contains("stk_set_id=sticker_clashfox_anim"));
        RecyclerView list = room.findViewById(R.id.rv_ac_chatroom);
        // Four rows: the seeded chat, the text and the two stickers.
        assertEquals(4, list.getAdapter().getItemCount());

        // Granting both storage permissions up front lets the gallery button go on to start the
        // pick intent checked below.
        shadowOf(room.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        room.findViewById(R.id.emoticons_bar_btn_multimedia).performClick();
        room.findViewById(R.id.iv_gallery).performClick();
        host.settle();
        // The intent the gallery button started must be a GET_CONTENT pick.
        Intent pick = Steps.lastOutside(host);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // A real 64 by 48 PNG in the cache directory gives the app a decodable image; its file Uri
        // is returned as the pick result.
        File png = new File(room.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(room).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        Activity preview = host.settle();
        assertTrue(preview instanceof ViewImageActivity);
        CropImageView crop = preview.findViewById(R.id.iv_ac_view_image);
        // Waits until the crop view has a whole-image rect, that is until the bitmap has loaded,
        // before pressing Done.
        Steps.waitFor(host, 1000, 10, () -> crop.getWholeImageRect() != null);
        preview.findViewById(R.id.btn_ac_view_image_done).performClick();
        // waitFor returns whether the condition came true, so this asserts that Done returned to
        // the chat room.
        assertTrue(Steps.waitFor(host, 1000, 10, () -> host.front() == room));

        room.findViewById(R.id.btn_send_image).performClick();
        host.settle();
        // Type 3 is an image chat; the one sent here is at index 0.
        DocumentSnapshot image = ofType(host, 3).get(0);
        Map<?, ?> body = (Map<?, ?>) image.get("chat_body");
        // is_done stays false until the server marks the upload finished.
        assertEquals(Boolean.FALSE, body.get("is_done"));
        // The image is kept under the files directory at
        // storage/PQ8VLL2Y/image_message/<folder_name>; exactly one file, ending with the user's
        // tag without '#' and .jpg.
        File folder = new File(room.getFilesDir(), "storage/PQ8VLL2Y/image_message/" + body.get("folder_name"));
        String[] files = folder.list();
        assertEquals(1, files.length);
        assertTrue(files[0].endsWith("_2GRJ9QYC.jpg"));
        // The Storage metadata ties the file to the room, the chat document's id, the user's tag
        // and the file's own name.
        Task<StorageMetadata> stored = FirebaseStorage.getInstance().getReference()
                .child("PQ8VLL2Y/image_message/" + body.get("folder_name") + "/" + files[0]).getMetadata();
        assertEquals("common", stored.getResult().getCustomMetadata("room_name"));
        assertEquals(image.getId(), stored.getResult().getCustomMetadata("key"));
        assertEquals("2GRJ9QYC", stored.getResult().getCustomMetadata("user_tag"));
        assertEquals(files[0], stored.getResult().getCustomMetadata("avatar_name"));
        // Until the server marks the image done, its row shows the upload label.
        View last = list.getChildAt(list.getChildCount() - 1);
        assertEquals(View.VISIBLE, last.findViewById(R.id.message_process).getVisibility());
    }

    /**
     * Runs a one-shot get and settles the host so the task is complete before getResult, which
     * throws on an unfinished task.
     */
    static List<DocumentSnapshot> docs(AppHost host, String collection) {
        Task<QuerySnapshot> task = FirebaseFirestore.getInstance().collection(collection).get();
        host.settle();
        return task.getResult().getDocuments();
    }

    /**
     * Linear search by id over the whole collection; returns null when no document matches.
     */
    static DocumentSnapshot doc(AppHost host, String collection, String id) {
        for (DocumentSnapshot doc : docs(host, collection)) if (doc.getId().equals(id)) return doc;
        return null;
    }

    /**
     * Filters by chat_type and this user's sender tag. getLong returns a Long that is unboxed for
     * ==, so every chat in the collection must carry chat_type.
     */
    private static List<DocumentSnapshot> ofType(AppHost host, long type) {
        List<DocumentSnapshot> found = new ArrayList<>();
        for (DocumentSnapshot doc : docs(host, CHATS)) {
            if (doc.getLong("chat_type") == type && "#2GRJ9QYC".equals(doc.getString("sender_tag"))) found.add(doc);
        }
        return found;
    }

    /**
     * Clicks each toolbar tab in turn and scans the shown pages for a GridView whose first item is
     * a StickerBean of the wanted set. Every page must be a GridView with at least one item for
     * the cast and getItem(0) to work; an AssertionError is thrown when no tab shows the set.
     */
    private static GridView stickers(Activity room, String setId) {
        ViewGroup pages = room.findViewById(R.id.emoticons_page_view);
        ViewGroup tabs = (ViewGroup) ((ViewGroup) room.findViewById(R.id.emoticons_toolbar_view)).getChildAt(0);
        for (int tab = 0; tab < tabs.getChildCount(); tab++) {
            tabs.getChildAt(tab).performClick();
            for (int i = 0; i < pages.getChildCount(); i++) {
                GridView grid = (GridView) pages.getChildAt(i);
                Object first = grid.getAdapter().getItem(0);
                if (first instanceof StickerBean && ((StickerBean) first).getBeanSetId().equals(setId)) return grid;
            }
        }
        throw new AssertionError("no sticker page " + setId);
    }
}
