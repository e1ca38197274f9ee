/*
 * Shows a list of named chord progressions as single-choice rows, each with a radio button and a
 * remove icon. The adapter keeps the list it was given and a selectedPosition. Tapping a row
 * redraws the old and new selected rows, so only the row at selectedPosition shows as checked.
 * Tapping remove deletes the item from the list and passes its position to the presenter.
 * getSelectedPosition lets callers read the current choice.
 */
package com.privedor.easychord.main.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.privedor.easychord.R;
import com.privedor.easychord.main.MainContract;

import java.util.List;

public class ChordListAdapter extends RecyclerView.Adapter {
    private List<ChordItem> chords;
    /**
     * NO_POSITION means no row is chosen, and every removal resets the selection to this value.
     */
    private int selectedPosition = RecyclerView.NO_POSITION;
    private MainContract.MainPresenter listener;

    public ChordListAdapter(List<ChordItem> chords, MainContract.MainPresenter listener) {
        // The list is stored by reference, so removals made here also change the list the caller
        // passed in.
        this.chords = chords;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return chords.size();
    }

    public ChordViewHolder createHolder(ViewGroup parent, int viewType) {

        View itemView;

        itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_load_item, parent, false);
        return new ChordViewHolder(itemView);
    }

    public void bindChord(ChordViewHolder holder, int position) {

        holder.nameText.setText(chords.get(position).name);
        // The check state is recomputed on every bind, so a recycled row view never keeps the
        // check from a different row.
        holder.radioButton.setChecked(position == selectedPosition);
        holder.progressionText.setText(chords.get(position).progression);

        // The holder is stored as the view's tag so the listener reads the adapter position at
        // click time, not the position captured when the row was bound.
        holder.frameLayout.setTag(holder);
        holder.frameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChordListAdapter.ChordViewHolder holder = (ChordListAdapter.ChordViewHolder) view.getTag();
                // Redraws the previously selected row so its radio button clears, then redraws the
                // newly selected row so it shows as checked.
                notifyItemChanged(selectedPosition);
                selectedPosition = holder.getAdapterPosition();
                notifyItemChanged(selectedPosition);
            }
        });

        holder.removeIcon.setTag(holder);
        holder.removeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChordViewHolder _holder = (ChordViewHolder) view.getTag();
                // The item is removed from the list before the presenter and the RecyclerView are
                // notified.
                chords.remove(_holder.getAdapterPosition());
                listener.onProgressionDeleted(_holder.getAdapterPosition());
                notifyItemChanged(selectedPosition);
                notifyItemRemoved(_holder.getAdapterPosition());
                // A removal clears the selection even when a different row was chosen.
                selectedPosition = RecyclerView.NO_POSITION;
            }
        });
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Caches the child views of one inflated row so each bind avoids looking them up again.
     */
    public static class ChordViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView progressionText;
        FrameLayout frameLayout;
        RadioButton radioButton;
        ImageView removeIcon;

        ChordViewHolder(View itemView) {
            super(itemView);

            nameText = itemView.findViewById(R.id.text_name);
            progressionText = itemView.findViewById(R.id.text_chordprog);
            frameLayout = itemView.findViewById(R.id.frame_layout);
            radioButton = itemView.findViewById(R.id.radio_button);
            removeIcon = itemView.findViewById(R.id.image_remove);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindChord((ChordViewHolder) holder, position);
    }

    public static class ChordItem {
        public String name;
        public String progression;

        public ChordItem(String name, String progression) {
            this.name = name;
            this.progression = progression;
        }
    }
}
