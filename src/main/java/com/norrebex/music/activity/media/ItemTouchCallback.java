/*
 * Lets a RecyclerView reorder rows by vertical drag while handing each decision and each view to a
 * TouchHandler. ItemTouchHelper calls onMove for every swap, which goes straight to
 * handler.moveItem. The selection, per-frame drawing and reset hooks apply the default
 * raise-and-translate effect to the view the handler returns for a holder, not to the holder's own
 * item view. When a PositionPredicate is set and matches a holder's adapter position, the drawing,
 * reset and swipe hooks return early. After a dragged view is restored, onClearFinished tells the
 * handler the gesture has ended.
 */
package com.norrebex.music.activity.media;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

public class ItemTouchCallback extends ItemTouchHelper.SimpleCallback {

    private TouchHandler handler;
    private PositionPredicate filter;

    public ItemTouchCallback(TouchHandler handler) {
        // Drag flags UP|DOWN and swipe flags 0, so rows move only vertically and swiping is off.
        super(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
        this.handler = handler;
    }

    @Override
    public boolean onMove(RecyclerView rv, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Returning false rejects the swap; ItemTouchHelper counts the move as done only when this
        // returns true.
        return handler.moveItem(source, target);
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // A null holder arrives when a drag ends, so only the newly selected row gets the raised
        // look; clearView undoes it.
        if (viewHolder != null) {
            View view = handler.getItemView(viewHolder);
            if (view != null) getDefaultUIUtil().onSelected(view);
        }
    }

    @Override
    public void onChildDrawOver(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (filter != null && filter.test(viewHolder.getAdapterPosition())) return;
        View view = handler.getItemView(viewHolder);
        if (view != null) {
            getDefaultUIUtil().onDrawOver(c, recyclerView, view,
                    dX, dY, actionState, isCurrentlyActive);
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        if (filter != null && filter.test(viewHolder.getAdapterPosition())) return;
        View view = handler.getItemView(viewHolder);
        if (view != null) getDefaultUIUtil().clearView(view);
        // Runs even when getItemView returned null, but not for positions the filter matches.
        handler.onClearFinished();
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView,
                            RecyclerView.ViewHolder viewHolder, float dX, float dY,
                            int actionState, boolean isCurrentlyActive) {
        if (filter != null && filter.test(viewHolder.getAdapterPosition())) return;
        View view = handler.getItemView(viewHolder);
        if (view != null) {
            getDefaultUIUtil().onDraw(c, recyclerView, view,
                    dX, dY, actionState, isCurrentlyActive);
        }
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        if (filter != null && filter.test(viewHolder.getAdapterPosition())) return;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return super.isLongPressDragEnabled();
    }

    @Override
    public int convertToAbsoluteDirection(int flags, int layoutDirection) {
        return super.convertToAbsoluteDirection(flags, layoutDirection);
    }

    public interface TouchHandler {
        View getItemView(RecyclerView.ViewHolder viewHolder);

        boolean moveItem(RecyclerView.ViewHolder from, RecyclerView.ViewHolder to);

        void onClearFinished();
    }

    public interface PositionPredicate {
        boolean test(int position);
    }
}
