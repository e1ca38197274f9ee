/*
 * Lays out the progression cards in a horizontal row and attaches drag-and-swipe handling to the
 * same RecyclerView. Drags swap cards through ChordRecyclerAdapter.swapChords, and swipes delete
 * them through deleteChord. The trailing add slot, view type 2 from getSequenceType, can neither
 * move nor take a drop, and all gestures are disabled while the presenter reports playback.
 */
package com.privedor.easychord.main;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.privedor.easychord.main.adapter.ChordRecyclerAdapter;

public class SequenceLayoutManager extends LinearLayoutManager {

    private RecyclerView recyclerView;
    private MainContract.MainPresenter presenter;

    public SequenceLayoutManager(RecyclerView recyclerView, MainContract.MainPresenter presenter) {
        // horizontal orientation, not reversed
        super(recyclerView.getContext(), HORIZONTAL, false);
        setup(recyclerView, presenter);
    }

    private void setup(RecyclerView recyclerView, MainContract.MainPresenter
            presenter) {
        this.recyclerView = recyclerView;
        this.presenter = presenter;
        // The RecyclerView must already hold its ChordRecyclerAdapter, since the cast runs here.
        new ItemTouchHelper(new SequenceTouchCallback((ChordRecyclerAdapter) recyclerView.getAdapter()))
                .attachToRecyclerView(recyclerView);
    }

    public class SequenceTouchCallback extends ItemTouchHelper.Callback {

        private ChordRecyclerAdapter adapter;

        SequenceTouchCallback(ChordRecyclerAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {

            // Zero flags turn off both dragging and swiping for this card.
            if (viewHolder.getItemViewType() == 2 || presenter.isPlaying()) {
                return ItemTouchHelper.Callback.makeMovementFlags(0, 0);
            } else {
                // drag in all four directions, swipe up or down
                return ItemTouchHelper.Callback.makeMovementFlags(
                        ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT,
                        ItemTouchHelper.UP | ItemTouchHelper.DOWN);
            }
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            // Direction is ignored, so a swipe up or down deletes the card.
            adapter.deleteChord(viewHolder.getAdapterPosition());
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                         RecyclerView.ViewHolder target) {

            // Refusing a move onto or from the add slot keeps it last.
            if (viewHolder.getItemViewType() == 2 || target.getItemViewType() == 2) {
                return false;
            }

            int fromPosition = viewHolder.getAdapterPosition();
            int toPosition = target.getAdapterPosition();
            // Returning true tells ItemTouchHelper the move was applied through the adapter.
            adapter.swapChords(fromPosition, toPosition);
            return true;
        }
    }

}
