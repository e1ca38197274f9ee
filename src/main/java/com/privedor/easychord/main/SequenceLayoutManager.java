package com.privedor.easychord.main;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.a.a_2;

import com.privedor.easychord.main.adapter.ChordRecyclerAdapter;

public class SequenceLayoutManager extends LinearLayoutManager {

    private RecyclerView recyclerView;
    private MainContract.MainPresenter presenter;

    public SequenceLayoutManager(RecyclerView recyclerView, MainContract.MainPresenter presenter) {
        // horizontal orientation, not reversed
        super(recyclerView.getContext(), 0, false);
        setup(recyclerView, presenter);
    }

    private void setup(RecyclerView recyclerView, MainContract.MainPresenter
            presenter) {
        this.recyclerView = recyclerView;
        this.presenter = presenter;
        // Attaches drag and swipe handling; the adapter is cast to ChordRecyclerAdapter, so the
        // view must already have that adapter set.
        new a_2(new SequenceTouchCallback((ChordRecyclerAdapter) recyclerView.getAdapter()))
                .a(recyclerView);
    }

    /**
     * Maps drag and swipe gestures in the sequence strip to chord moves and deletions on the
     * adapter.
     */
    public class SequenceTouchCallback extends a_2.a_3 {

        private ChordRecyclerAdapter adapter;

        SequenceTouchCallback(ChordRecyclerAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public int a(RecyclerView recyclerView, RecyclerView.x viewHolder) {

            // View type 2 is the trailing add slot, and nothing may be dragged or swiped while
            // playback runs.
            if (viewHolder.h() == 2 || presenter.isPlaying2()) {
                return a_2.a_3.b(0, 0);
            } else {
                // drag in all four directions, swipe up or down
                return a_2.a_3.b(15, 3);
            }
        }

        @Override
        public void a(RecyclerView.x viewHolder, int direction) {
            // A finished swipe in either allowed direction deletes the chord at that adapter
            // position.
            adapter.deleteChord(viewHolder.e());
        }

        @Override
        public boolean b(RecyclerView recyclerView, RecyclerView.x viewHolder,
                         RecyclerView.x target) {

            // The trailing add slot never takes part in a move, either as the dragged item or as
            // the drop target.
            if (viewHolder.h() == 2 || target.h() == 2) {
                return false;
            }

            int fromPosition = viewHolder.e();
            int toPosition = target.e();
            adapter.swapChords(fromPosition, toPosition);
            return true;
        }
    }

}
