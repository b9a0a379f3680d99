/*
 * Binds a list of UserMessage to rows inflated from item_message. A sender of "_self_" puts the
 * row at the end with the own-message colour and no icon. Any other sender puts it at the start
 * beside the shared icon, on light grey. Every bind sets visibility, image and text for each view,
 * because holders are reused for different messages.
 */
package com.evbetia.chatheads.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evbetia.chatheads.R;
import com.evbetia.chatheads.models.UserMessage;
import com.evbetia.chatheads.utils.HelixDevUtils;

import java.util.List;

/**
 * A row per message: the user's own (sender "_self_") on the right, the chat's on the left beside
 * the chat's icon, each with its text, its picture if it is an image, and its time.
 */
public class MessageListAdapter extends RecyclerView.Adapter<MessageListAdapter.MessageHolder> {
    private final Context mContext;
    private final List<UserMessage> mMessageList;
    /**
     * One drawable shared by every incoming row, since all rows belong to one chat.
     */
    private final Drawable mIcon;

    public MessageListAdapter(Context context, List<UserMessage> messageList, Drawable icon) {
        mContext = context;
        mMessageList = messageList;
        mIcon = icon;
    }

    @NonNull
    @Override
    public MessageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MessageHolder(LayoutInflater.from(mContext).inflate(R.layout.item_message, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MessageHolder holder, int position) {
        UserMessage message = mMessageList.get(position);
        // Calling equals on the constant also works for a null sender, which counts as not self.
        boolean self = "_self_".equals(message.getSender());
        ((LinearLayout) holder.itemView).setGravity(self ? Gravity.END : Gravity.START);
        holder.icon.setVisibility(self ? View.GONE : View.VISIBLE);
        holder.icon.setImageDrawable(mIcon);
        holder.body.setBackgroundResource(self ? R.color.own_message : R.color.lightgrey);

        holder.text.setText(message.getMessage());
        // The picture shows only when the type is TYPE_IMAGE and a bitmap is present; an
        // image-typed message without a bitmap shows as text only.
        boolean image = UserMessage.TYPE_IMAGE.equals(message.getType()) && message.getImg() != null;
        holder.image.setVisibility(image ? View.VISIBLE : View.GONE);
        // Setting null on non-image rows clears a picture left behind by the holder's previous
        // message.
        holder.image.setImageBitmap(image ? message.getImg() : null);
        // The time label is formatted from createdAt by HelixDevUtils.getTime.
        holder.time.setText(HelixDevUtils.getTime(message.getCreatedAt()));
    }

    @Override
    public int getItemCount() {
        return mMessageList.size();
    }

    static class MessageHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final View body;
        final TextView text;
        final ImageView image;
        final TextView time;

        MessageHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.message_icon);
            body = itemView.findViewById(R.id.message_body);
            text = itemView.findViewById(R.id.message_text);
            image = itemView.findViewById(R.id.message_image);
            time = itemView.findViewById(R.id.message_time);
        }
    }
}
