/*
 * Binds a list of ChatInstance to rows inflated from item_chat. Each row shows the chat name, the
 * last entry of its messages and its icon, with the app icon when there is none. Every row shares
 * the one click listener passed in, which must work out the tapped row from the view it receives.
 * The list is held by reference, so the owner must notify the adapter after changing it.
 */
package com.evbetia.chatheads.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evbetia.chatheads.R;
import com.evbetia.chatheads.models.ChatInstance;

import java.util.List;

/**
 * A row per chat with its name, last message and picture; a tap on a row goes to the given
 * listener.
 */
public class ChatListAdapter extends RecyclerView.Adapter<ChatListAdapter.ChatHolder> {
    private final Context mContext;
    private final List<ChatInstance> mChatList;
    private final View.OnClickListener mOnClickListener;

    public ChatListAdapter(Context context, List<ChatInstance> chatList, View.OnClickListener onClickListener) {
        mContext = context;
        mChatList = chatList;
        mOnClickListener = onClickListener;
    }

    @NonNull
    @Override
    public ChatHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_chat, parent, false);
        // Every row gets the same listener, so the listener has to identify the chat from the
        // clicked view, for example through its adapter position.
        view.setOnClickListener(mOnClickListener);
        return new ChatHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ChatHolder holder, int position) {
        ChatInstance chat = mChatList.get(position);
        holder.name.setText(chat.chatname);
        // Shows the last element, so each chat's messages list must hold at least one entry when
        // it is bound.
        holder.lastMessage.setText(chat.messages.get(chat.messages.size() - 1));
        // Both branches set the image, so a recycled holder never keeps the previous chat's
        // bitmap.
        if (chat.icon != null) {
            holder.image.setImageBitmap(chat.icon);
        } else {
            holder.image.setImageResource(R.mipmap.icon_round);
        }
    }

    @Override
    public int getItemCount() {
        return mChatList.size();
    }

    static class ChatHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView lastMessage;
        final ImageView image;

        ChatHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.chat_name);
            lastMessage = itemView.findViewById(R.id.chat_last_message);
            image = itemView.findViewById(R.id.chat_image);
        }
    }
}
