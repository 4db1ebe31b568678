/*
 * Shows a chat room as a RecyclerView list in which each message is drawn as text, a sticker or an
 * image inside a sent or received layout, with sticky section headers above groups of messages.
 * The base class supplies the message and section lists, the account and the click callback, and
 * this class turns them into views. getHeaderId decides the grouping: adjacent positions with
 * equal ids share one header, whose text is the section string at that position. onBindViewHolder
 * picks a display method by chat type, then fills in the time, the sender's name and avatar, and
 * tags the avatar and image frame with the chat so their click listeners can report it.
 */
package com.drarora.clashfox.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mikepenz.materialdrawer.view.BezelImageView;
import com.pelredex.emoticonskeyboard.utils.EmoticonsRexgexUtils;
import com.pelredex.emoticonskeyboard.utils.imageloader.ImageLoader;
import com.drarora.clashfox.R;
import com.drarora.clashfox.model.Chat;
import com.drarora.clashfox.model.Clan;
import com.drarora.clashfox.model.ImageChatBody;
import com.drarora.clashfox.model.Profile;
import com.drarora.clashfox.model.StickerChatBody;
import com.drarora.clashfox.model.User;
import com.drarora.clashfox.model.Village;
import com.drarora.clashfox.utils.DisplayUtils;
import com.squareup.picasso.Picasso;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.io.IOException;
import java.util.ArrayList;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class ChatroomHeaderRecyclerAdapter extends ChatroomRecyclerAdapter<RecyclerView.ViewHolder>
        implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {

    private static final String TAG = ChatroomHeaderRecyclerAdapter.class.getSimpleName();

    /**
     * Used for resources, assets and screen measurements; displayTextChat shadows it with a local
     * of the same name.
     */
    private Context context;

    class ChatViewHolder extends RecyclerView.ViewHolder {
        protected LinearLayout message_box;
        protected LinearLayout message_box_inside;
        protected LinearLayout llTimestampContainer;
        public BezelImageView avatar;
        public GifImageView chatSticker;
        public ImageView chatImage;
        public TextView chatImageProcess;
        public TextView chatBody;
        public TextView chatTime;
        public TextView name;
        public FrameLayout imageFrame;

        public ChatViewHolder(View view) {
            super(view);
            this.message_box = view.findViewById(R.id.message_box);
            this.message_box_inside = view.findViewById(R.id.message_box_inside);
            this.llTimestampContainer = view.findViewById(R.id.message_timestamp_container);
            this.avatar = view.findViewById(R.id.message_photo);
            this.chatSticker = view.findViewById(R.id.message_sticker);
            this.chatImage = view.findViewById(R.id.message_image);
            this.chatImageProcess = view.findViewById(R.id.message_process);
            this.chatBody = view.findViewById(R.id.message_body);
            this.chatTime = view.findViewById(R.id.message_time);
            this.name = view.findViewById(R.id.message_sender_name);
            this.imageFrame = view.findViewById(R.id.message_image_frame);

            // Each listener is attached once per holder and reads the chat from the view tag,
            // which onBindViewHolder replaces on every bind, so a recycled holder reports the
            // message it currently shows.
            imageFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Chat chat = (Chat) v.getTag();
                    if (callback != null) callback.onPhotoClicked(chat);
                }
            });

            avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Chat chat = (Chat) v.getTag();
                    if (callback != null) callback.onAvatarClicked(chat);
                }
            });
        }
    }

    class SectionViewHolder extends RecyclerView.ViewHolder {
        public TextView section;

        public SectionViewHolder(View view) {
            super(view);
            this.section = view.findViewById(R.id.tv_chat_section);
        }
    }

    public ChatroomHeaderRecyclerAdapter(Context context, ArrayList<Chat> items, ArrayList<String> sections) {
        super(items, sections);
        this.context = context;
    }

    @Override
    public long getHeaderId(int position) {
        // Sections are read by item position, so the sections list needs one entry for each chat
        // item.
        String sectionTmp = getSection(position);
        // A section containing slashes becomes a numeric id with the slashes removed, e.g. "1/2/3"
        // gives 123; Long.parseLong throws NumberFormatException if anything other than digits and
        // a leading sign remains. Any other section uses its string hash code, so equal strings
        // group together.
        if (sectionTmp.contains("/")) {
            long sectionStamp = Long.parseLong(sectionTmp.replace("/", ""));
            return sectionStamp;
        } else {
            return sectionTmp.hashCode();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_header, parent, false);
        RecyclerView.ViewHolder holder = new SectionViewHolder(view);
        return holder;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;

        // 1 = outgoing, 2 = incoming
        switch (viewType) {
            // getItemViewType in the base class only ever returns these two types.
            case 1:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_chat_sent, parent, false);
                break;
            case 2:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_chat_received, parent, false);
                break;
        }

        RecyclerView.ViewHolder holder = new ChatViewHolder(view);
        return holder;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewholder, int position) {
        SectionViewHolder holder = (SectionViewHolder) viewholder;
        // The header shows the raw section string, even when getHeaderId parsed it into a number.
        holder.section.setText(getSection(position));
    }

    public void displayTextChat(ChatViewHolder holder, Chat chat) {
        // Each display method sets the visibility of all three content views, because a recycled
        // holder may last have shown a different kind of message.
        holder.chatBody.setVisibility(View.VISIBLE);
        holder.chatSticker.setVisibility(View.GONE);
        holder.imageFrame.setVisibility(View.GONE);

        // The bubble gets 8 dp of padding at the sides and 4 dp at the top and bottom, converted
        // to pixels for this screen.
        int bubblePaddingHorizontal = DisplayUtils.dip2px(context, 8);
        int bubblePaddingVertical = DisplayUtils.dip2px(context, 4);

        holder.message_box.setPadding(bubblePaddingHorizontal, bubblePaddingVertical, bubblePaddingHorizontal, bubblePaddingVertical);
        // The bubble background depends on whether the signed-in user sent the message, so account
        // must be set before binding.
        if (chat.getSenderId() == account.getUserId()) {
            holder.message_box.setBackgroundResource(R.drawable.bg_chat_bubble_sent);
        } else {
            holder.message_box.setBackgroundResource(R.drawable.bg_chat_bubble_received);
        }
        int messageTextPadding = DisplayUtils.dip2px(context, 2);
        holder.message_box_inside.setPadding(messageTextPadding, messageTextPadding, messageTextPadding, messageTextPadding);
        // Text bubbles give the timestamp a transparent background, while stickers and images,
        // which have no bubble behind them, give it a background of its own.
        holder.llTimestampContainer.setBackgroundResource(R.color.app_transparent);

        // The plain text goes in first so the view's text can seed the builder; the builder is
        // stripped of spans, passed with the raw text and wrap-content sizes to
        // EmoticonsRexgexUtils.setTextFace, and then replaces the displayed text.
        holder.chatBody.setText(chat.getChatBody().getText());

        // This local shadows the context field, which is why the call below uses this.context.
        CharSequence context = holder.chatBody.getText();
        SpannableStringBuilder ssb = new SpannableStringBuilder(context);
        ssb.clearSpans();
        EmoticonsRexgexUtils.setTextFace(
                this.context,
                holder.chatBody,
                chat.getChatBody().getText(),
                ssb,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        holder.chatBody.setText(ssb);
    }

    private void displayStickerChat(ChatViewHolder holder, Chat chat) {
        holder.chatBody.setVisibility(View.GONE);
        holder.chatSticker.setVisibility(View.VISIBLE);
        holder.imageFrame.setVisibility(View.GONE);

        // A sticker has no bubble, so padding is removed and the background is made transparent.
        holder.message_box.setPadding(0, 0, 0, 0);
        holder.message_box.setBackgroundResource(R.color.app_transparent);
        holder.message_box_inside.setPadding(0, 0, 0, 0);
        holder.llTimestampContainer.setBackgroundResource(R.drawable.bg_chat_time);

        int deviceWidth = DisplayUtils.getDeviceScreenWidth(context);
        // Integer division runs before the multiplication: a 1080-pixel-wide screen gives 1080 / 5
        // = 216, then 432, and the sticker becomes a 432-pixel square with 4 dp above and below.
        deviceWidth = Math.round(deviceWidth / 5 * 2);
        int itemPadding = DisplayUtils.dip2px(context, 4);
        LinearLayout.LayoutParams frame = new LinearLayout.LayoutParams(deviceWidth, deviceWidth);
        frame.setMargins(0, itemPadding, 0, itemPadding);
        holder.chatSticker.setLayoutParams(frame);

        try {
            StickerChatBody stickerChatBody = (StickerChatBody) chat.getChatBody();
            // Only this sticker set is loaded as an animated GIF from assets at "set id/sticker
            // name"; every other set is loaded by ImageLoader from the sticker's URI.
            if (stickerChatBody.getStickerSetId().equals("sticker_clashfox_anim")) {
                final GifDrawable gifStkFromAssets = new GifDrawable(
                        context.getAssets(),
                        stickerChatBody.getStickerSetId() + "/" + stickerChatBody.getStickerName()
                );
                holder.chatSticker.setImageDrawable(gifStkFromAssets);
                // Tapping an animated sticker toggles it between playing and stopped.
                holder.chatSticker.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (gifStkFromAssets.isPlaying()) {
                            gifStkFromAssets.stop();
                        } else {
                            gifStkFromAssets.start();
                        }
                    }
                });
            } else {
                ImageLoader.getInstance(context).displayImage(stickerChatBody.getStickerUri(), holder.chatSticker);
            }
        } catch (IOException | LinkageError e) {
            // Without GifDrawable's native library (LinkageError) the animated sticker is shown still.
            e.printStackTrace();
            // The same URI fallback also covers an asset that cannot be opened or read, which
            // GifDrawable reports as an IOException.
            ImageLoader.getInstance(context).displayImage(((StickerChatBody) chat.getChatBody()).getStickerUri(), holder.chatSticker);
        }
    }

    private void displayImageChat(ChatViewHolder holder, Chat chat) {
        holder.chatBody.setVisibility(View.GONE);
        holder.chatSticker.setVisibility(View.GONE);
        holder.imageFrame.setVisibility(View.VISIBLE);

        holder.message_box.setPadding(0, 0, 0, 0);
        holder.message_box.setBackgroundResource(R.color.app_transparent);
        holder.message_box_inside.setPadding(0, 0, 0, 0);
        holder.llTimestampContainer.setBackgroundResource(R.drawable.bg_chat_time);

        int deviceWidth = DisplayUtils.getDeviceScreenWidth(context);
        deviceWidth = Math.round(deviceWidth / 5 * 3); // 3/5 of the device screen
        int percentage = DisplayUtils.dip2px(context, 4);
        // The image view becomes a square of that width; on a 1080-pixel screen that is 216 * 3 =
        // 648 pixels.
        FrameLayout.LayoutParams frame = new FrameLayout.LayoutParams(deviceWidth, deviceWidth);
        holder.chatImage.setLayoutParams(frame);

        ImageChatBody imageChatBody = (ImageChatBody) chat.getChatBody();
        // With a null body nothing is loaded, so the image view keeps whatever the recycled holder
        // last showed.
        if (imageChatBody != null) {
            // Loading Bitmap
            holder.chatImageProcess.setVisibility(imageChatBody.isDone() ? View.INVISIBLE : View.VISIBLE);
            // The thumbnail URL, not the full image, fills the square by center cropping, and the
            // default image shows both while loading and if the load fails.
            Picasso.get().load(imageChatBody.getThumbUrl())
                    .fit().centerCrop()
                    .placeholder(R.drawable.image_default)
                    .error(R.drawable.image_default)
                    .into(holder.chatImage);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewholder, int position) {
        ChatViewHolder holder = (ChatViewHolder) viewholder;
        Chat chat = getItem(position);

        // 1 = text, 2 = sticker, 3 = image
        switch (chat.getChatType()) {
            // Any other chat type skips all three display methods, leaving the views as the holder
            // last had them.
            case 1:
                displayTextChat(holder, chat);
                break;
            case 2:
                displayStickerChat(holder, chat);
                break;
            case 3:
                displayImageChat(holder, chat);
                break;
        }

        // The time text is derived by DisplayUtils from the chat's timestamp.
        String time = DisplayUtils.readableTimeDifferenceAsTime(context, chat.getTimestamp());
        holder.chatTime.setText(time);

        // Without an account no name or avatar is set; with one, its clan must be non-null because
        // it is used without a check.
        if (account != null) {
            Clan clan = account.getClan();
            Uri avatarUri = null;
            // The sender is looked up first as a clan user by id, which gives a profile avatar,
            // and failing that as a village by sender tag, which gives the default avatar; if
            // neither matches, the name keeps its previous text and avatarUri stays null.
            User user = clan.getUserById(chat.getSenderId());
            if (user != null) {
                Profile profile = user.getProfile();
                avatarUri = DisplayUtils.getAvatarUri(context, profile);
                if (chat.getSenderId() != account.getUserId()) {
                    holder.name.setText(user.getVillageName());
                } else {
                    holder.name.setText("You");
                }
            } else {
                Village village = clan.getVillageByTag(chat.getSenderTag());
                if (village != null) {
                    avatarUri = DisplayUtils.getDefaultAvatarUri(context);
                    if (chat.getSenderId() != account.getUserId()) {
                        holder.name.setText(village.getVillageName());
                    } else {
                        holder.name.setText("You");
                    }
                }
            }

            // With avatarUri still null, Picasso makes no request and shows the placeholder.
            Picasso.get().load(avatarUri)
                    .placeholder(R.drawable.pro_default)
                    .fit().centerCrop()
                    .into(holder.avatar);
        }
        // The tags are set whether or not an account exists, so the click listeners always receive
        // the chat at this position.
        holder.avatar.setTag(chat);
        holder.imageFrame.setTag(chat);
    }
}
