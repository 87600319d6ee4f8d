/*
 * Lists verify entries and reports which one the user taps. The adapter only builds holders and
 * forwards each entry to UserVerifySelectHolder.bind, which does all the drawing. Selection is
 * reported as a position; this adapter never changes which entry is selected.
 */
package com.quavatro.cyvozo.business.user.portrait.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.common.plugin.model.UserModel;

import java.util.ArrayList;

public class UserVerifySelectAdapter extends RecyclerView.Adapter {
    public interface OnVerifySelectListener {
        void onVerifySelected(int position);
    }

    // region members
    private LayoutInflater inflater;
    private ArrayList<UserModel.VerifyInfo> verifyInfos;

    private UserVerifySelectAdapter.OnVerifySelectListener listener;
    // endregion

    public UserVerifySelectAdapter(Context context, ArrayList<UserModel.VerifyInfo> verifyInfoArray) {
        inflater = LayoutInflater.from(context);
        verifyInfos = verifyInfoArray;
    }

    @NonNull
    @Override
    public UserVerifySelectHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
        final UserVerifySelectHolder holder = new UserVerifySelectHolder(inflater.inflate(R.layout.cell_select_verify, parent, false));
        // The click handler is attached once per holder at creation time rather than on each bind.
        // It reads getAdapterPosition when the tap happens, so the position reported is current
        // even after the list has shifted.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is checked at click time, so taps before setOnItemClickListener is
                // called are ignored.
                if (listener != null) {
                    listener.onVerifySelected(holder.getAdapterPosition());
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        UserVerifySelectHolder verifyHolder = (UserVerifySelectHolder)holder;
        verifyHolder.bind(verifyInfos.get(position));
    }

    @Override
    public int getItemCount() {
        // The list is used by reference, so it must not be null, and changes to it show only after
        // the adapter is notified.
        return verifyInfos.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    public void setOnItemClickListener(UserVerifySelectAdapter.OnVerifySelectListener listener) {
        this.listener = listener;
    }
}
