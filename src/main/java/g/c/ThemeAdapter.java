/*
 * Binds ThemeBean lists to cells inflated from item_theme. Each cell gets the theme's background
 * as its preview and the user name as its label, plus a mark when the theme is current or
 * ThemeManager lists it as downloading. The adapter keeps its own copy of the list, which setData
 * replaces and removeAll empties, each followed by a full refresh. Marks are computed only at bind
 * time, so the caller must notify the adapter after the current theme or the downloading set
 * changes. Clicks go to the listener until onDestroy drops it.
 */
package g.c;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvelio.callshow.R;
import com.welvelio.callshow.bean.ThemeBean;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * The gallery's grid: each theme's preview (its background) and name, with the current theme and
 * the ones being downloaded marked.
 */
public class ThemeAdapter extends RecyclerView.Adapter<ThemeAdapter.ThemeHolder> {

    public interface OnThemeClickListener {
        void onThemeClick(ThemeBean bean, int pos);
    }

    private final ThemeManager mThemeManager;
    private final List<ThemeBean> mData = new ArrayList<>();
    private OnThemeClickListener mListener;

    @Inject
    public ThemeAdapter(ThemeManager themeManager) {
        mThemeManager = themeManager;
    }

    public void setOnThemeClickListener(OnThemeClickListener listener) {
        mListener = listener;
    }

    public void setData(List<ThemeBean> data) {
        mData.clear();
        // Copies the list, so later changes to the caller's list don't show until the next
        // setData.
        mData.addAll(data);
        notifyDataSetChanged();
    }

    public void removeAll() {
        mData.clear();
        notifyDataSetChanged();
    }

    public void onDestroy() {
        mListener = null;
    }

    @Override
    public ThemeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ThemeHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_theme, parent, false));
    }

    @Override
    public void onBindViewHolder(ThemeHolder holder, int position) {
        ThemeBean theme = mData.get(position);
        // Every bind starts a new load. An empty background URL leaves the image the recycled cell
        // already had.
        ImageLoader.loadBackground(holder.itemView.getContext(), theme.getBackgroundUrl(), holder.preview);
        holder.name.setText(theme.getUserName());
        ThemeBean current = mThemeManager.getCurrentTheme();
        // Compared by id, so a stored copy of the current theme still matches.
        if (current != null && current.getThemeId() == theme.getThemeId()) {
            holder.mark.setText(R.string.theme_current);
            holder.mark.setVisibility(View.VISIBLE);
        } else if (mThemeManager.isDownloading(theme.getThemeId())) {
            holder.mark.setText(R.string.theme_downloading);
            holder.mark.setVisibility(View.VISIBLE);
        } else {
            // Hidden explicitly because a recycled cell may still show an earlier theme's mark.
            holder.mark.setVisibility(View.GONE);
        }
        // The listener is read at click time, so clicks after onDestroy do nothing.
        // getAdapterPosition gives the position at click time, which can differ from the bound
        // position and is -1 while a change is pending.
        holder.itemView.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onThemeClick(theme, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Looks up the three views once per cell rather than on every bind.
     */
    static class ThemeHolder extends RecyclerView.ViewHolder {
        final ImageView preview;
        final TextView name;
        final TextView mark;

        ThemeHolder(View itemView) {
            super(itemView);
            preview = itemView.findViewById(R.id.iv_theme_preview);
            name = itemView.findViewById(R.id.tv_theme_name);
            mark = itemView.findViewById(R.id.tv_theme_mark);
        }
    }
}
