/*
 * RecyclerView adapter that keeps the very list it is given rather than a copy, so the caller
 * changes that list and then notifies the adapter. Row and edit clicks go to the listener with the
 * row's current position.
 */
package com.welvelio.callshow.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvelio.callshow.R;
import com.welvelio.callshow.util.CallBlockerManager;

import java.util.List;

import app.common.ContactInfo;

/**
 * The blacklist rows: name (if any), number and an edit button. Shows the list it is given, as
 * that list changes.
 */
public class BlackNameAdapter extends RecyclerView.Adapter<BlackNameAdapter.BlackNameHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onEditClick(View view, int position);
    }

    private final List<ContactInfo> mBlackNames;
    private final OnItemClickListener mListener;
    private final LayoutInflater mInflater;

    public BlackNameAdapter(Context context, CallBlockerManager callBlockerManager, List<ContactInfo> blackNames,
                            OnItemClickListener listener, LayoutInflater inflater) {
        mBlackNames = blackNames;
        mListener = listener;
        mInflater = inflater;
    }

    @Override
    public BlackNameHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BlackNameHolder(mInflater.inflate(R.layout.item_black_name, parent, false));
    }

    @Override
    public void onBindViewHolder(BlackNameHolder holder, int position) {
        ContactInfo entry = mBlackNames.get(position);
        holder.name.setText(entry.getName());
        // A null or empty name hides the name view, leaving only the number. Visibility is set on
        // every bind because a recycled row may come from an entry that had a name.
        holder.name.setVisibility(TextUtils.isEmpty(entry.getName()) ? View.GONE : View.VISIBLE);
        holder.number.setText(entry.getNumber());
        // getAdapterPosition is read at click time rather than at bind time, so a row that moved
        // since binding reports where it is now. It can be RecyclerView.NO_POSITION (-1) while a
        // change is pending, so listeners must allow for that.
        holder.itemView.setOnClickListener(v -> mListener.onItemClick(v, holder.getAdapterPosition()));
        holder.edit.setOnClickListener(v -> mListener.onEditClick(v, holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return mBlackNames.size();
    }

    static class BlackNameHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView number;
        final View edit;

        BlackNameHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_black_name);
            number = itemView.findViewById(R.id.tv_black_number);
            edit = itemView.findViewById(R.id.iv_black_edit);
        }
    }
}
