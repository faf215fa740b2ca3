/*
 * Shows saved trainings as rows with a title and a preview image, where row i binds entry i of two
 * parallel lists that the caller passes in and the adapter keeps by reference. Tapping a row
 * reports its position to the ItemActionListener. The delete button goes through removeItem, which
 * notifies the RecyclerView, then tells the listener, then shrinks both lists. A listener must be
 * set with setListener before clicks or removals are reported.
 */
package com.jaldarel.workoutformen.training_saved;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaldarel.workoutformen.R;

import java.util.ArrayList;

public class SavedTrainingsAdapter extends RecyclerView.Adapter<SavedTrainingsAdapter.SavedTrainingViewHolder> {

    /**
     * Drives getItemCount, so previews must hold at least as many entries, aligned by index.
     */
    private ArrayList<String> names;
    private ArrayList<Integer> previews;
    private ItemActionListener listener;

    public SavedTrainingsAdapter(ArrayList<String> names, ArrayList<Integer> previews) {
        this.names = names;
        this.previews = previews;
    }

    @Override
    public SavedTrainingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_saved_training_recyclerview,parent,false);

        SavedTrainingViewHolder vh = new SavedTrainingViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(SavedTrainingViewHolder holder, int position) {

        TextView title = holder.titleView;
        ImageView preview = holder.previewView;

        title.setText(names.get(position));
        // Each preview entry is a drawable resource id, not image data.
        preview.setImageResource(previews.get(position));
    }

    @Override
    public int getItemCount() {
        return names.size();
    }

    public class SavedTrainingViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView titleView;
        ImageView previewView;
        ImageButton deleteButton;

        public SavedTrainingViewHolder(View v) {
            super(v);

            titleView = (TextView) v.findViewById(R.id.text_view_saved_training_name);
            previewView = (ImageView) v.findViewById(R.id.image_view_saved_training_preview);
            deleteButton = (ImageButton) v.findViewById(R.id.button_saved_training_delete);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Deletion goes through the adapter so its lists and the listener stay in
                    // step. A row already on its way out has no position and is not removed again.
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) getOwner().removeItem(getAdapterPosition());
                }
            });
            // The whole row view uses the holder's own onClick below, while the delete button has
            // its own handler.
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Skips taps during a removal animation, when the holder no longer maps to an adapter
            // position.
            if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                listener.onItemClicked(getAdapterPosition());
            }
        }
        final SavedTrainingsAdapter getOwner() {
            return SavedTrainingsAdapter.this;
        }
    }
    public interface ItemActionListener{
        void onItemRemoved(int position);
        void onItemClicked(int position);
    }
    public void setListener(ItemActionListener listener) {
        this.listener = listener;
    }
    public void removeItem(int position) {
        notifyItemRemoved(position);
        // The listener is called before the lists shrink, so it can still read the entry at that
        // position: for example, TrainingSavedActivity looks up names.get(position) to delete the
        // database row.
        if (listener != null && position != RecyclerView.NO_POSITION) {
            listener.onItemRemoved(position);
        }
        // The entry is removed from names and previews at the same index, so the two lists stay
        // aligned for later binds.
        names.remove(position);
        previews.remove(position);
    }
}
