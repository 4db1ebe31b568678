/*
 * Renders war bases as list rows showing number, name, tag, town hall level, achieved stars and
 * destruction, plus optional booking/hint buttons and an overflow menu. getView builds or reuses a
 * row through a ViewHolder, fills it from the Base at that position, and wires click handlers that
 * report back through OnBaseChildItemClickListener. Two flags shape each row: abVisibility shows
 * the overflow menu, and isOwn hides the booking and hint buttons. Both flags are read during
 * binding, so changing them affects only rows bound afterwards. The list passed to the constructor
 * is held and changed directly by addAll and clear.
 */
package com.drarora.clashfox.adapter;

import android.content.Context;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mikepenz.iconics.IconicsDrawable;
import com.drarora.clashfox.R;
import com.drarora.clashfox.model.Base;
import com.drarora.clashfox.typeface.ClashFont;

import java.util.Collection;
import java.util.List;

public class WarBaseAdapter extends ArrayAdapter<Base> {
    /**
     * Callbacks for row actions; the menu entries pass only the base, while the count buttons also
     * pass the tapped view so the receiver can anchor its own UI to it.
     */
    public interface OnBaseChildItemClickListener {
        void onBaseBookClicked(Base base);
        void onHintMakeClicked(Base base);
        void onBookingCountClicked(View anchor, Base base);
        void onHintCountClicked(View anchor, Base base);
    }

    private static final String TAG = WarBaseAdapter.class.getSimpleName();

    private Context context;
    private LayoutInflater inflater;
    private List<Base> baseList;
    private OnBaseChildItemClickListener listener;
    /**
     * Whether each row shows the overflow icon with its booking/hint menu; set by the constructor
     * and by setAbVisibility.
     */
    private boolean abVisibility = false;
    /**
     * When true, rows hide the booking and hint count buttons; it stays false until setOwn is
     * called.
     */
    private boolean isOwn = false;

    /**
     * Caches a row's child views so a recycled row skips the findViewById lookups; it is stored on
     * the row itself via setTag.
     */
    class ViewHolder
    {
        TextView number;
        TextView name;
        TextView tag;
        TextView level;
        TextView achivedStar;
        TextView achivedDestruction;
        TextView bookingCount;
        TextView hintCount;
        ImageView starIcon;
        ImageView destructionIcon;
        ImageView bookIcon;
        ImageView hintIcon;
        ImageView moreIcon;
        LinearLayout llBook;
        LinearLayout llHint;
    }

    /**
     * Resource id 0 is passed because getView inflates its own layout rather than using
     * ArrayAdapter's default text binding.
     */
    public WarBaseAdapter(Context context, List<Base> objects, boolean abVisibility) {
        super(context, 0, objects);
        this.context = context;
        this.baseList = objects;
        this.abVisibility = abVisibility;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void addAll(Collection<? extends Base> collection) {
        this.baseList.addAll(collection);
    }

    @Override
    public void clear() {
        this.baseList.clear();
    }

    @Override
    public int getCount() {
        return this.baseList.size();
    }

    @Override
    public Base getItem(int position) {
        return this.baseList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Log.i(TAG, "getView position = " + position);
        ViewHolder holder = null;
        Base base = getItem(position);
        // A null convertView means no row is available for reuse, so one is inflated and each
        // child is looked up once; otherwise the holder saved on that earlier row is read back
        // from its tag.
        if(convertView == null) {
            holder = new ViewHolder();
            convertView = this.inflater.inflate(R.layout.list_item_war_base, parent, false);
            holder.number = convertView.findViewById(R.id.tv_li_base_number);
            holder.name = convertView.findViewById(R.id.tv_li_base_name);
            holder.tag = convertView.findViewById(R.id.tv_li_base_tag);
            holder.level = convertView.findViewById(R.id.tv_li_base_level);
            holder.achivedStar = convertView.findViewById(R.id.tv_li_base_achieved_star);
            holder.achivedDestruction = convertView.findViewById(R.id.tv_li_base_achieved_destruction);
            holder.bookingCount = convertView.findViewById(R.id.tv_li_base_booking);
            holder.hintCount = convertView.findViewById(R.id.tv_li_base_hint);
            holder.starIcon = convertView.findViewById(R.id.iv_li_base_achieved_star_icon);
            holder.destructionIcon = convertView.findViewById(R.id.iv_li_base_achieved_destruction_icon);
            holder.bookIcon = convertView.findViewById(R.id.iv_li_base_book_icon);
            holder.hintIcon = convertView.findViewById(R.id.iv_li_base_hint_icon);
            holder.moreIcon = convertView.findViewById(R.id.iv_li_base_more_icon);
            holder.llBook = convertView.findViewById(R.id.ll_li_base_book);
            holder.llHint= convertView.findViewById(R.id.ll_li_base_hint);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder)convertView.getTag();
        }

        // Zero-pads to at least two digits: base number 7 shows "07.", 12 shows "12." and 123
        // shows "123.".
        holder.number.setText(String.format("%02d.", base.getBaseNumber()));
        // Concatenating with "" makes a null name show as the text "null" instead of failing.
        holder.name.setText("" + base.getBaseName());
        // A null or empty tag shows the fixed "########" text; otherwise the tag gets a "#"
        // prefix, so "ABC" shows "#ABC".
        holder.tag.setText(!TextUtils.isEmpty(base.getBaseTag())? "#" + base.getBaseTag() : "########");
        holder.level.setText(context.getString(R.string.recruitment_th_level_hint) + ": " + base.getTownhallLevel());

        holder.achivedStar.setText(String.format(context.getResources().getString(R.string.base_star_achieved_text), base.getAchievedStar()));
        holder.achivedDestruction.setText(String.format(context.getResources().getString(R.string.base_destruction_achieved_text), base.getAchievedDestruction()));
        holder.starIcon.setImageDrawable(new IconicsDrawable(context).icon(ClashFont.Icon.cff_star).color(context.getResources().getColor(R.color.grey700)).sizeDp(15));
        holder.destructionIcon.setImageDrawable(new IconicsDrawable(context).icon(ClashFont.Icon.cff_castle_broken).color(context.getResources().getColor(R.color.grey700)).sizeDp(15));
        // Each branch sets visibility explicitly because a recycled row may still hold the state
        // of the base it showed before.
        if (abVisibility) {
            holder.moreIcon.setVisibility(View.VISIBLE);
            // The base is stored on the icon's tag and the click handler reads it back from the
            // view, so a recycled icon always reports the base it was last bound to.
            holder.moreIcon.setTag(base);
            holder.moreIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final Base base = (Base)view.getTag();
                    PopupMenu popup = new PopupMenu(context, view);
                    MenuInflater inflater = popup.getMenuInflater();
                    inflater.inflate(R.menu.menu_list_item_base, popup.getMenu());
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            switch (menuItem.getItemId()) {
                                case R.id.menu_li_base_booking:
                                    if (listener != null) listener.onBaseBookClicked(base);
                                    break;
                                case R.id.menu_li_base_hint:
                                    if (listener != null) listener.onHintMakeClicked(base);
                                    break;
                            }
                            // Returning true marks every menu click as handled, including ids the
                            // switch does not match.
                            return true;
                        }
                    });
                    popup.show();
                }
            });
        }
        else {
            // INVISIBLE keeps the icon's space, so rows line up whether or not the menu is
            // offered.
            holder.moreIcon.setVisibility(View.INVISIBLE);
        }

        if (!isOwn()) {
            holder.llBook.setVisibility(View.VISIBLE);
            holder.llHint.setVisibility(View.VISIBLE);
            holder.llBook.setTag(base);
            holder.llHint.setTag(base);

            holder.bookingCount.setText(String.format(context.getResources().getString(R.string.base_bookings_count_text), base.getBookingCount()));
            holder.hintCount.setText(String.format(context.getResources().getString(R.string.base_hints_count_text), base.getHintCount()));
            // A nonzero count highlights the button: 0 bookings uses bg_base_button, while 1 or
            // more uses bg_base_button_colored; hints below follow the same rule.
            if (base.getBookingCount() > 0)
                holder.llBook.setBackgroundResource(R.drawable.bg_base_button_colored);
            else
                holder.llBook.setBackgroundResource(R.drawable.bg_base_button);
            if (base.getHintCount() > 0)
                holder.llHint.setBackgroundResource(R.drawable.bg_base_button_colored);
            else
                holder.llHint.setBackgroundResource(R.drawable.bg_base_button);
            holder.bookIcon.setImageDrawable(new IconicsDrawable(context).icon(ClashFont.Icon.cff_clip_board).color(context.getResources().getColor(R.color.grey700)).sizeDp(12));
            holder.hintIcon.setImageDrawable(new IconicsDrawable(context).icon(ClashFont.Icon.cff_list2).color(context.getResources().getColor(R.color.grey700)).sizeDp(12));
            // Both count listeners read the base from the view tags set above rather than
            // capturing it, for the same recycling reason as the overflow icon.
            holder.llBook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Base base = (Base)view.getTag();
                    if (listener != null) listener.onBookingCountClicked(view, base);
                }
            });
            holder.llHint.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Base base = (Base)view.getTag();
                    if (listener != null) listener.onHintCountClicked(view, base);
                }
            });
        }
        else {
            // GONE, unlike INVISIBLE, removes the buttons from the layout so they take no space in
            // own-base rows.
            holder.llBook.setVisibility(View.GONE);
            holder.llHint.setVisibility(View.GONE);
        }

        return convertView;
    }

    public boolean isAbVisibility() {
        return abVisibility;
    }

    public boolean isOwn() {
        return isOwn;
    }

    public void setAbVisibility(boolean visibility) {
        this.abVisibility = visibility;
    }

    public void setListener(OnBaseChildItemClickListener listener) {
        this.listener = listener;
    }

    public void setOwn(boolean own) {
        isOwn = own;
    }
}
