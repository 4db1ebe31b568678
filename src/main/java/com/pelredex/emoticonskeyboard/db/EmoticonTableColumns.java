/*
 * Holds the column names for the two emoticon tables, grouped by table; the class itself cannot be
 * instantiated.
 */
package com.pelredex.emoticonskeyboard.db;

import android.provider.BaseColumns;

public final class EmoticonTableColumns {

    private EmoticonTableColumns() {
    }

    /**
     * Columns from the Emoticon table
     */
    public interface EmoticonColumns extends BaseColumns {

        String SET_ID = "set_id";
        String CONTENT = "content";
        String BEAN_TYPE_ID = "bean_type_id";
        String TYPE_ID = "type_id";
        String BEAN_NAME = "bean_name";

    }

    /**
     * Columns from the EmoticonSet table
     **/
    public interface EmoticonSetColumns extends BaseColumns {

        String SET_ID = "set_id";
        String SET_TYPE_ID = "set_type_id";
        String SET_NAME = "set_name";
        /**
         * Same value as EmoticonColumns.TYPE_ID; EmoticonDBHelper uses that constant for both
         * tables, so the two must stay equal.
         */
        String TYPE_ID = "type_id";
        String ICON = "icon";
        String VISIBILITY = "visibility";
        String MENU_POSITION = "menu_position";
        String VERSION = "version";

    }

}
