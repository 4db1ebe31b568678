/*
 * An icon font for the Iconics library. The Icon enum maps each icon name to a glyph character in
 * the bundled font, and ClashFont exposes those names, the characters and the font itself through
 * ITypeface. Each Icon's getTypeface returns one shared ClashFont. getTypeface(Context) loads
 * fonts/clash.ttf from assets once and keeps it in a static field for all instances.
 */
package com.drarora.clashfox.typeface;

import android.content.Context;
import android.graphics.Typeface;

import com.mikepenz.iconics.typeface.IIcon;
import com.mikepenz.iconics.typeface.ITypeface;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;

public class ClashFont implements ITypeface {

    private static final String TTF_FILE = "clash.ttf";
    /**
     * If loading fails this stays null, so the next call tries again.
     */
    private static Typeface typeface = null;
    /**
     * Built once from the enum and shared by every ClashFont instance.
     */
    private static HashMap<String, Character> mChars;

    @Override
    public IIcon getIcon(String key) {
        // Icon.valueOf throws IllegalArgumentException unless the key is an exact constant name;
        // for example "cff_home" works but "home" does not.
        return Icon.valueOf(key);
    }

    @Override
    public HashMap<String, Character> getCharacters() {
        if (mChars == null) {
            // The map is filled completely before it is assigned, so callers never see a partly
            // built map.
            HashMap<String, Character> aChars = new HashMap<String, Character>();
            for (Icon v : Icon.values()) {
                aChars.put(v.name(), v.character);
            }
            mChars = aChars;
        }
        return mChars;
    }

    @Override
    public String getMappingPrefix() {
        return "cff";
    }

    @Override
    public String getFontName() {
        return "ClashFont";
    }

    @Override
    public String getVersion() {
        return "1.0.0";
    }

    @Override
    public int getIconCount() {
        // Counts map keys, which equals the number of constants because enum names are unique.
        return getCharacters().size();
    }

    @Override
    public Collection<String> getIcons() {
        // Builds a new list on each call, in declaration order, so changing it does not affect the
        // enum.
        Collection<String> icons = new LinkedList<String>();
        for (Icon value : Icon.values()) {
            icons.add(value.name());
        }
        return icons;
    }

    @Override
    public String getAuthor() {
        return "DraroRa";
    }

    @Override
    public String getUrl() {
        return "";
    }

    @Override
    public String getDescription() {
        return "";
    }

    @Override
    public String getLicense() {
        return "";
    }

    @Override
    public String getLicenseUrl() {
        return "";
    }

    /**
     * The markup key for each constant is its name in braces, and its character is the glyph code
     * in clash.ttf. A new icon needs a constant whose character matches a glyph in that file.
     */
    public enum Icon implements IIcon {

    	cff_help('\ue900'),
    	cff_shoutbox('\ue901'),
    	cff_globe_1('\ue902'),
    	cff_activity('\ue903'),
    	
    	cff_signout('\ue904'),
    	cff_notification('\ue905'),
    	cff_castle_broken('\ue906'),
    	cff_more('\ue908'),
    	
    	cff_shield('\ue909'),
    	cff_star('\ue90a'),
    	cff_chatroom('\ue90b'),
    	cff_trophy('\ue90c'),
    	
    	cff_user('\ue90d'),
    	cff_star_badge('\ue90e'),
    	cff_chat('\ue90f'),
    	cff_search('\ue910'),
    	
    	
    	cff_message('\ue911'),
    	cff_home('\ue912'),
    	cff_globe_2('\ue913'),
    	cff_settings('\ue914'),
    	
    	
    	cff_signout_2('\ue915'),
    	cff_leave('\ue916'),
    	cff_join('\ue917'),
    	cff_lock('\ue918'),
    	
    	
    	cff_lock2('\ue939'),
    	cff_key('\ue91a'),
    	cff_castle('\ue919'),
    	cff_plus_n_minus('\ue91d'),
    	
    	
    	cff_list2('\ue91b'),
    	cff_id_card('\ue91c'),
    	cff_edit('\ue91e'),
    	cff_edit2('\ue91f'),
    	
    	
    	cff_tick('\ue921'),
    	cff_tick_circle('\ue920'),
    	cff_circle('\ue923'),
    	cff_dot_circle('\ue922'),
    	
    	
    	cff_question_circle('\ue924'),
    	cff_question_circle2('\ue926'),
    	cff_info_circle('\ue927'),
    	cff_info_circle2('\ue925'),
    	
    	cff_tower_signal('\ue928'),
    	cff_social_facebook('\ue92b'),
    	cff_share('\ue92a'),
    	cff_share2('\ue929'),
    	
    	
    	cff_message_plus('\ue931'),
    	cff_troops_donated('\ue92e'),
    	cff_troops_received('\ue92d'),
    	cff_trophy_lost('\ue92c'),
    	
    	cff_trophy_won('\ue900'),
    	cff_kicked_out('\ue934'),
    	cff_person_full('\ue933'),
    	cff_man_and_target('\ue932'),
    	
    	
    	cff_man_and_target_plus('\ue918'),
    	cff_clip_board('\ue936'),
    	cff_clock('\ue935'),
    	cff_castle2('\ue92f'),
    	
    	
    	cff_cross_circle('\ue937'),
    	cff_plus_circle('\ue930'),
    	cff_minus_circle('\ue938'),
    	cff_door('\ue93a'),
    	
    	cff_maintenance('\ue93b'),
    	cff_bag_full('\ue93d'),
    	cff_portfolio('\ue93c'),
    	cff_tick_circle_empty('\ue93e'),
    	
    	
    	cff_reorder('\ue93f'),
    	cff_feed('\ue941'),
    	cff_chart_line('\ue940'),
    	cff_chart_bar('\ue942'),
    	
    	cff_leaders_room('\ue907'),
    	
    	
    	
    	cff_notification_settings('\ue915');

        char character;

        Icon(char character) {
            this.character = character;
        }

        /**
         * A ClashFont created lazily and shared by all constants, separate from any ClashFont
         * created elsewhere.
         */
        private static ITypeface typeface;

        @Override
        public String getFormattedName() {
            // For example, cff_home becomes "{cff_home}".
            return "{" + name() + "}";
        }

        @Override
        public char getCharacter() {
            return character;
        }

        @Override
        public String getName() {
            return name();
        }

        @Override
        public ITypeface getTypeface() {
            if (typeface == null) {
                typeface = new ClashFont();
            }
            return typeface;
        }
    }

    @Override
    public Typeface getTypeface(Context context) {
        // context is used only until the first successful load; after that the cached font is
        // returned.
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + TTF_FILE);
            } catch (Exception e) {
                return null;
            }
        }
        return typeface;
    }
   
    
}
