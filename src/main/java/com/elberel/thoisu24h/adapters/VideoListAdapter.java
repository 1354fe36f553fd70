/*
 * Feeds a RecyclerView with rows built from the caller's list of VideoYoutube items: each null
 * element is shown as a spinner row and every other element as a video card. The constructor adds
 * a scroll listener to the given RecyclerView. That listener asks OnLoadMoreListener for the next
 * page once the user nears the end, but only while a page token is set and no load is marked in
 * progress. The caller drives that cycle by calling setNextPageToken after each page and setLoaded
 * once a page has arrived. Row clicks move a single highlighted selection and report the position
 * to OnItemClickListener.
 */
package com.elberel.thoisu24h.adapters;

import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elberel.thoisu24h.R;
import com.elberel.thoisu24h.entries.youtube.VideoYoutube;
import com.elberel.thoisu24h.listeners.OnItemClickListener;
import com.squareup.picasso.Picasso;

import java.util.List;

public class VideoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int ITEM_PROGRESS = 0;
    private static final int ITEM_VIEW = 1;
    /**
     * Adapter position of the highlighted row; -1 means none. Row clicks set it and resetData
     * restores -1.
     */
    private int mCurrentSelected = -1;
    /**
     * mLastVisibleItem and mTotalItemCount are scratch values for the scroll listener only;
     * VISIBLE_THRESOLD is how many positions short of the end a load may start.
     */
    private int mLastVisibleItem, mTotalItemCount, VISIBLE_THRESOLD = 2;
    /**
     * True from the moment a load is requested until setLoaded is called; while true, scrolling
     * requests nothing more.
     */
    private boolean mLoading;
    private OnLoadMoreListener mLoadMoreListener;
    /**
     * The caller's list itself, not a copy, so resetData also clears the caller's list.
     */
    private List<VideoYoutube> mVideoYoutubes;
    private OnItemClickListener mItemClickListener;
    /**
     * Null means there is no further page, which keeps the scroll listener from requesting more.
     */
    private String mNextPageToken;

    public VideoListAdapter(List<VideoYoutube> listVideoYoutube,
                            OnItemClickListener itemClickListener,
                            OnLoadMoreListener loadMoreListener,
                            RecyclerView rcvVideo) {
        this.mLoadMoreListener = loadMoreListener;
        this.mVideoYoutubes = listVideoYoutube;
        this.mItemClickListener = itemClickListener;
        // rcvVideo must already have a LinearLayoutManager attached; the listener reads the item
        // count and the last visible position from it on every scroll.
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) rcvVideo.getLayoutManager();
        rcvVideo.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (mNextPageToken != null) {
                    mTotalItemCount = linearLayoutManager.getItemCount();
                    mLastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    // Worked case: with 10 items and last visible index 8, 10 <= 8 + 2 starts a
                    // load; with last visible index 7, 10 <= 9 fails and nothing happens.
                    if (!mLoading
                            && mTotalItemCount <= (mLastVisibleItem + VISIBLE_THRESOLD)) {
                        if (mLoadMoreListener != null) {
                            mLoadMoreListener.onLoadMore();
                        }
                        // Set even when no listener is registered, so loading stays blocked until
                        // setLoaded is called.
                        mLoading = true;
                    }
                }

            }
        });
    }

    public void setNextPageToken(String nextPageToken) {
        this.mNextPageToken = nextPageToken;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType comes from getItemViewType, so a null list element gets the progress layout.
        if (viewType == ITEM_VIEW) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video, parent, false);
            return new ViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_progressbar_load_more, parent, false);
            return new ProgressViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (type == ITEM_VIEW) {
            final ViewHolder viewHolder = (ViewHolder) holder;
            VideoYoutube videoYoutube = mVideoYoutubes.get(position);
            viewHolder.tvTitle.setText(videoYoutube.getTitle());
            // Shrink the max line count until the title fits in its view height
            viewHolder.tvTitle.post(() -> {
                int height = viewHolder.tvTitle.getHeight();
                int lineHeight = viewHolder.tvTitle.getLineHeight();
                int lineCount = viewHolder.tvTitle.getLineCount();
                // Example: height 100, line height 40, 3 lines; 100 < 120 sets max lines to 2,
                // then 100 < 80 fails and the loop stops.
                while (lineCount > 1 && height < lineHeight * lineCount) {
                    viewHolder.tvTitle.setMaxLines(--lineCount);
                }
            });
            viewHolder.tvPublishedAt.setText(videoYoutube.getPublishedAt());
            viewHolder.tvChannelTitle.setText(videoYoutube.getChannelTitle());
            viewHolder.tvDuration.setText(videoYoutube.getDurations());
            // VideoYoutube stores "Live" for a zero duration; that badge is orange and every other
            // duration is grey.
            if (TextUtils.equals("Live", videoYoutube.getDurations())) {
                viewHolder.tvDuration.setBackgroundColor(Color.parseColor("#fff4511e"));
            } else {
                viewHolder.tvDuration.setBackgroundColor(Color.parseColor("#ff808080"));
            }
            viewHolder.tvViewCount.setText(videoYoutube.getViewCount());
            viewHolder.ivPlay.setVisibility(View.GONE);
            Picasso.with(viewHolder.ivThumnail.getContext())
                    .load(videoYoutube.getThumbnailUrl())
                    .placeholder(R.drawable.ic_photo_size_select_actual_white)
                    .into(viewHolder.ivThumnail);
            // Rows are recycled, so both branches must set the background and the play icon: the
            // selected row is grey and hides the icon, and the others are transparent and show it.
            if (mCurrentSelected == position) {
                holder.itemView.setBackgroundColor(Color.LTGRAY);
                viewHolder.ivPlay.setVisibility(View.GONE);
            } else {
                holder.itemView.setBackgroundColor(Color.TRANSPARENT);
                viewHolder.ivPlay.setVisibility(View.VISIBLE);
            }
        } else {
            ProgressViewHolder loadingViewHolder = (ProgressViewHolder) holder;
            loadingViewHolder.progressBar.setIndeterminate(true);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Any null element, wherever it sits in the list, becomes a progress row.
        return mVideoYoutubes.get(position) == null ? ITEM_PROGRESS : ITEM_VIEW;
    }

    /**
     * Clears the shared list and the selection; the load flag and the page token are left as they
     * are.
     */
    public void resetData() {
        mCurrentSelected = -1;
        mVideoYoutubes.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mVideoYoutubes.size();
    }


    /**
     * Call once a requested page has been delivered, so the scroll listener can request the next
     * one.
     */
    public void setLoaded() {
        mLoading = false;
    }

    public boolean isLoading() {
        return mLoading;
    }


    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;
        TextView tvChannelTitle;
        TextView tvPublishedAt;
        TextView tvDuration;
        TextView tvViewCount;
        ImageView ivThumnail;
        ImageView ivPlay;

        ViewHolder(View itemView) {
            super(itemView);
            ivThumnail = itemView.findViewById(R.id.ivThumnail);
            ivPlay = itemView.findViewById(R.id.ivPlay);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvChannelTitle = itemView.findViewById(R.id.tvChannelTitle);
            tvPublishedAt = itemView.findViewById(R.id.tvPublishedAt);
            tvDuration = itemView.findViewById(R.id.tvDuration);
            tvViewCount = itemView.findViewById(R.id.tvViewCount);

            itemView.setOnClickListener((v) -> {
                // NO_POSITION occurs while an item is being removed or before layout; such clicks
                // are ignored.
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    // Notifying the old position and then the new one rebinds both rows, so the
                    // highlight moves in one click; the listener receives the layout position.
                    notifyItemChanged(mCurrentSelected);
                    mCurrentSelected = getAdapterPosition();
                    notifyItemChanged(mCurrentSelected);
                    mItemClickListener.onItemClick(getLayoutPosition());
                }
            });
        }
    }

    public class ProgressViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        public ProgressViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.pbLoadMore);
        }
    }
}
