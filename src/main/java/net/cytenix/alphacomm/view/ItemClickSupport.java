package net.cytenix.alphacomm.view;

import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import net.cytenix.alphacomm.R;

/**
 * Item click listener for a RecyclerView. A click listener is put on each child when it is
 * attached and reports the child's adapter position. One instance is kept per RecyclerView, as the
 * view's tag with the id item_click_support.
 */
public class ItemClickSupport {

    private final RecyclerView mRecyclerView;
    @Nullable
    private OnItemClickListener mOnItemClickListener;

    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mOnItemClickListener == null) {
                return;
            }
            int position = mRecyclerView.getChildViewHolder(v).getAdapterPosition();
            // NO_POSITION while the adapter data is being changed; such a click is dropped.
            if (position != RecyclerView.NO_POSITION) {
                mOnItemClickListener.onItemClicked(mRecyclerView, position, v);
            }
        }
    };

    private final RecyclerView.OnChildAttachStateChangeListener mAttachListener =
            new RecyclerView.OnChildAttachStateChangeListener() {
                @Override
                public void onChildViewAttachedToWindow(View view) {
                    view.setOnClickListener(mOnClickListener);
                }

                @Override
                public void onChildViewDetachedFromWindow(View view) {
                }
            };

    private ItemClickSupport(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        mRecyclerView.setTag(R.id.item_click_support, this);
        mRecyclerView.addOnChildAttachStateChangeListener(mAttachListener);
    }

    /**
     * Returns the instance already attached to the RecyclerView, or attaches a new one.
     */
    public static ItemClickSupport addTo(RecyclerView recyclerView) {
        ItemClickSupport support = (ItemClickSupport) recyclerView.getTag(R.id.item_click_support);
        if (support == null) {
            support = new ItemClickSupport(recyclerView);
        }
        return support;
    }

    public ItemClickSupport setOnItemClickListener(@Nullable OnItemClickListener listener) {
        mOnItemClickListener = listener;
        return this;
    }

    public interface OnItemClickListener {

        void onItemClicked(RecyclerView recyclerView, int position, View v);
    }
}
