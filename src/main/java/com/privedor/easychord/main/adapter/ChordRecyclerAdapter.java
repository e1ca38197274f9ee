/*
 * Drives the chord sequence RecyclerView as a passive view for the presenter. The row count, view
 * types, labels and selection state are all read from the presenter. The presenter calls back
 * through the SequenceView methods to request change, insert, move and remove notifications. There
 * are two kinds of row: type 1 is a chord card with four text lines and a colored indicator, and
 * type 2 is an add tile. Taps on either kind, and calls to swapChords and deleteChord, are
 * forwarded to the presenter, and no data is changed here.
 */
package com.privedor.easychord.main.adapter;

import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.privedor.easychord.R;
import com.privedor.easychord.main.MainActivity;
import com.privedor.easychord.main.MainContract;

public class ChordRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements MainContract.SequenceView {

    private MainContract.MainPresenter presenter;
    private MainActivity activity;

    public ChordRecyclerAdapter(MainContract.MainPresenter presenter, MainActivity activity) {
        this.presenter = presenter;
        this.activity = activity;
        // Registering in the constructor ties the presenter's view callbacks to this instance from
        // the moment it is created.
        presenter.attachView(this);
    }

    @Override
    public int getItemCount() {
        return presenter.getSequenceCount();
    }

    @Override
    public void onItemMoved(int fromPosition, int toPosition) {
        // Lets the RecyclerView animate the row to its new place without rebinding the other rows.
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The type comes from the presenter for each position, so the cast in each case matches
        // the holder that onCreateViewHolder built for that same type.
        switch (getItemViewType(position)) {
            case 1: {
                final ChordViewHolder chordHolder = (ChordViewHolder) holder;
                chordHolder.primaryText.setText(presenter.getChordLabel(position));
                chordHolder.secondaryText.setText(presenter.getChordTitle(position));
                chordHolder.tertiaryText.setText(presenter.getChordMeter(position));
                chordHolder.quaternaryText.setText(presenter.getChordRhythm(position));

                // The indicator uses the primary color on the selected chord and grey on every
                // other chord.
                int iconColor = presenter.isSelected(position) ? ContextCompat.getColor(activity, R.color.colorPrimary) : ContextCompat.getColor(activity, R.color.colorGreyIndicator);
                chordHolder.indicator.setColorFilter(iconColor);

                chordHolder.card.setTag(chordHolder);
                chordHolder.card.setSoundEffectsEnabled(false);
                chordHolder.card.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ChordViewHolder holder = (ChordViewHolder) view.getTag();
                        // The position is read at tap time, which keeps it correct after moves,
                        // because a move does not rebind this row.
                        presenter.onSequenceSelected(holder.getAdapterPosition());
                    }
                });
                break;
            }
            case 2: {
                final AddViewHolder addHolder = (AddViewHolder) holder;
                addHolder.frameLayout.setTag(addHolder);
                addHolder.frameLayout.setSoundEffectsEnabled(false);
                addHolder.frameLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AddViewHolder holder = (AddViewHolder) view.getTag();
                        presenter.onSequenceSelected(holder.getAdapterPosition());
                    }
                });

                // The add tile's icon is white when its position is selected and grey otherwise,
                // so the selection shows on both kinds of row.
                int iconColor = presenter.isSelected(position) ? Color.WHITE : ContextCompat.getColor(activity, R.color.colorGreyAddIcon);
                addHolder.addIcon.setColorFilter(iconColor);
                break;
            }
        }
    }

    // Refreshes the item on the UI thread, so it can be called from any thread.
    @Override
    public void onItemChanged(final int position) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // notifyItemChanged must run on the main thread, and this wrapper lets the
                // presenter trigger it from a background thread.
                notifyItemChanged(position);
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // The presenter's value decides both which layout is inflated and which bind branch runs.
        // Only the values 1 and 2 are handled.
        return presenter.getSequenceType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;

        // Type 1 inflates the chord card layout and type 2 inflates the add tile layout. Each
        // layout must contain the ids that its holder looks up.
        if (viewType == 1) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_chord_item, parent, false);
            return new ChordViewHolder(itemView);
        }

        else if (viewType == 2) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_chord_add, parent, false);
            return new AddViewHolder(itemView);
        }

        return null;
    }

    @Override
    public void onDataSetChanged() {
        // Rebinds every visible row and skips item-level animations.
        notifyDataSetChanged();
    }

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount) {
        notifyItemRangeChanged(positionStart, itemCount);
    }

    @Override
    public void onItemInserted(int position) {
        notifyItemInserted(position);
    }

    public void swapChords (int fromPosition, int toPosition) {
        // Only forwards the move to the presenter; the row moves on screen when onItemMoved is
        // called.
        presenter.moveSequence(fromPosition, toPosition);
    }

    @Override
    public void onItemRemoved(int position) {
        notifyItemRemoved(position);
    }

    @Override
    public void scrollToPosition(int position) {
        notifyItemRemoved(position);
    }

    public void deleteChord (int position) {
        // Only forwards the removal to the presenter; the rows on screen change when onItemRemoved
        // or another notify callback runs.
        presenter.onSequenceRemoved(position);
    }

    /**
     * Holds the views of a chord card, found once when the card is inflated. The four text views
     * are filled with the label, title, meter and rhythm during binding.
     */
    public static class ChordViewHolder extends RecyclerView.ViewHolder {
        ImageView indicator;
        CardView card;
        TextView primaryText;
        TextView secondaryText;
        TextView quaternaryText;
        TextView tertiaryText;

        ChordViewHolder(View itemView) {
            super(itemView);

            indicator = itemView.findViewById(R.id.image_indicator);
            card = itemView.findViewById(R.id.card_chord);
            primaryText = itemView.findViewById(R.id.text_chord_primary);
            secondaryText = itemView.findViewById(R.id.text_chord_secondary);
            tertiaryText = itemView.findViewById(R.id.text_chord_tertiary);
            quaternaryText = itemView.findViewById(R.id.text_chord_quaternary);
        }
    }

    /**
     * Holds the tappable frame and the icon of the add tile. The icon's tint marks whether the
     * tile is selected.
     */
    public static class AddViewHolder extends RecyclerView.ViewHolder {
        FrameLayout frameLayout;
        ImageView addIcon;

        AddViewHolder(View itemView) {
            super(itemView);
            frameLayout = itemView.findViewById(R.id.frame_layout);
            addIcon = itemView.findViewById(R.id.image_add);
        }
    }
}
