/*
 * Checks the emoticon keyboard as the app uses it under Robolectric. Before each test a new
 * AppHost is built, the emoticon database is filled, and the setup waits until the library reports
 * it ready. One test reads the stored sets and emoticons back through the database helper and both
 * builders. The other types emoticon text into an EmoticonsEditText and checks which parts become
 * ImageSpans, before and after an edit.
 */
package com.drarora.clashfox.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.text.Editable;
import android.text.style.ImageSpan;

import com.drarora.clashfox.AppHost;
import com.pelredex.emoticonskeyboard.bean.EmoticonBean;
import com.pelredex.emoticonskeyboard.bean.EmoticonSetBean;
import com.pelredex.emoticonskeyboard.db.EmoticonDBHelper;
import com.pelredex.emoticonskeyboard.utils.EmoticonsUtils;
import com.pelredex.emoticonskeyboard.utils.Utils;
import com.pelredex.emoticonskeyboard.view.EmoticonsEditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The emoticon keyboard: its seeded database and how emoticon text shows in the text field. */
@RunWith(RobolectricTestRunner.class)
public class EmoticonsRexgexUtilsTest {

    private final Context context = AppHost.context();

    @Before
    public void seedDatabase() throws Exception {
        new AppHost(null);
        EmoticonsUtils.initEmoticonsDB(context);
        // Waits at most 400 rounds of 25 ms, about 10 seconds, since the database may finish
        // filling after initEmoticonsDB returns; the assertion below fails the setup if it never
        // does.
        for (int i = 0; i < 400 && !Utils.isInitDb(context); i++) Thread.sleep(25);
        assertTrue(Utils.isInitDb(context));
    }

    @Test
    public void databaseHoldsTheSetsWithTheirEmoticonTexts() {
        EmoticonsUtils.initEmoticonsDB(context); // already filled: adds nothing
        List<EmoticonSetBean> sets = EmoticonDBHelper.getInstance(context).queryAllEmoticonSet();
        // Five sets after a second init call shows that the repeat did not insert them again.
        assertEquals(5, sets.size());
        List<EmoticonSetBean> simple = EmoticonsUtils.getSimpleBuilder(context).getEmoticonSetBeanList();
        assertEquals(2, simple.size());
        assertEquals("emoticon_expression", simple.get(0).getSetId());
        assertEquals("Expression_1.png", simple.get(0).getIcon());
        assertEquals(100, simple.get(0).getBeanList().size());
        assertEquals("sticker_snoopy_mood", EmoticonsUtils.getBuilder(context).getEmoticonSetBeanList().get(4).getSetId());

        EmoticonBean sob = null;
        for (EmoticonBean bean : EmoticonDBHelper.getInstance(context).queryAllEmoticonBeans()) {
            // A prefix match, so the next assertion also checks that the stored text is exactly
            // the bracketed word; with several matches the last one is kept.
            if (bean.getContent().startsWith("[Sob")) sob = bean;
        }
        assertEquals("[Sob]", sob.getContent());
        assertEquals("assets://emoticon_expression/Expression_6.png", sob.getIconUri());
    }

    @Test
    public void emoticonTextInTheFieldBecomesImages() {
        EmoticonsEditText field = new EmoticonsEditText(context);
        // Three bracketed words, but spans are expected only for the two known emoticons; the
        // third stays plain text.
        field.setText("Hi [Smile] and [Drool] [Nope]");
        Editable text = field.getText();
        List<String> covered = new ArrayList<>();
        for (ImageSpan span : text.getSpans(0, text.length(), ImageSpan.class)) {
            covered.add(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString());
        }
        assertEquals(2, covered.size());
        assertTrue(covered.contains("[Smile]") && covered.contains("[Drool]"));

        // Offsets 3 to 10 are exactly "[Smile]", after the three characters "Hi ", so the field
        // now reads "Hi [Shy] and ..." and should still hold two spans.
        field.getText().replace(3, 10, "[Shy]"); // edited text is scanned again
        assertEquals(2, field.getText().getSpans(0, field.getText().length(), ImageSpan.class).length);
        // Offsets 0 to 8 cover "Hi [Shy]", so the one span found there must start at 3, where the
        // new word begins.
        assertEquals(3, field.getText().getSpanStart(field.getText().getSpans(0, 8, ImageSpan.class)[0]));
    }
}
