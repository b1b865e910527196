/*
 * Adapter for call-log rows that keeps its own list: setItems copies the given items in and
 * clearItems empties it, and both redraw every row. getItems exposes that same list, so a caller
 * can append to it and then notify. Each row shows the name or, failing that, the number, then the
 * date and time and a call-type label.
 */
package com.welvelio.callshow.ui.adapter;

import android.content.Context;
import android.provider.CallLog;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvelio.callshow.R;
import com.welvelio.callshow.util.CallBlockerManager;

import java.util.ArrayList;
import java.util.List;

import app.common.CallLogItem;

/**
 * The call-log rows: name or number, time and call type.
 */
public class CallLogAdapter extends RecyclerView.Adapter<CallLogAdapter.CallLogHolder> {

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    private final Context mContext;
    private final ItemClickListener mListener;
    private final FragmentActivity mOwner;
    /**
     * Owned by the adapter. setItems copies into it, so later changes to the caller's list do not
     * show here.
     */
    private final List<CallLogItem> mItems = new ArrayList<>();

    public CallLogAdapter(Context context, CallBlockerManager callBlockerManager, ItemClickListener listener,
                          FragmentActivity owner) {
        mContext = context;
        mListener = listener;
        mOwner = owner;
    }

    public void setItems(List<CallLogItem> items) {
        mItems.clear();
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * The list the rows show; changes to it show after notifyDataSetChanged.
     */
    public List<CallLogItem> getItems() {
        return mItems;
    }

    public void clearItems() {
        mItems.clear();
        notifyDataSetChanged();
    }

    @Override
    public CallLogHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows are inflated through the owner activity, so they take that activity's theme.
        return new CallLogHolder(LayoutInflater.from(mOwner).inflate(R.layout.item_call_log, parent, false));
    }

    @Override
    public void onBindViewHolder(CallLogHolder holder, int position) {
        CallLogItem item = mItems.get(position);
        // A null or empty name shows the number instead.
        holder.name.setText(TextUtils.isEmpty(item.getName()) ? item.getNumber() : item.getName());
        // getDate is taken as epoch milliseconds and shown as date plus time in the device's
        // locale.
        holder.time.setText(DateUtils.formatDateTime(mContext, item.getDate(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME));
        switch (item.getType()) {
            case CallLog.Calls.INCOMING_TYPE:
                holder.type.setText(R.string.call_incoming);
                break;
            case CallLog.Calls.OUTGOING_TYPE:
                holder.type.setText(R.string.call_outgoing);
                break;
            // Any type other than incoming or outgoing, such as rejected, blocked or voicemail, is
            // labelled missed.
            default:
                holder.type.setText(R.string.call_missed);
                break;
        }
        // The position is read at click time, since the row may have moved since binding.
        holder.itemView.setOnClickListener(v -> mListener.onItemClick(v, holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    static class CallLogHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView time;
        final TextView type;

        CallLogHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_call_name);
            time = itemView.findViewById(R.id.tv_call_time);
            type = itemView.findViewById(R.id.tv_call_type);
        }
    }
}
