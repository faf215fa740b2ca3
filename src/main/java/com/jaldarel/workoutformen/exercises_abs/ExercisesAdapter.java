/*
 * Binds the eight exercise rows and tracks, per row, whether it is selected and what its
 * repetition count is. A tap on the row toggles the selection. Plus and minus change the count,
 * which cannot go below 1. Each change is reported to the SelectionListener with the row position,
 * so the activity's TrainingDay stays in step with the adapter's own state.
 */
package com.jaldarel.workoutformen.exercises_abs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import com.jaldarel.workoutformen.R;

import java.util.ArrayList;
import java.util.Arrays;

public class ExercisesAdapter extends RecyclerView.Adapter<ExercisesAdapter.ViewHolder> {

    private Context context;
    private ArrayList<String> names;
    private ArrayList<String> descriptions;
    private ArrayList<Integer> previews;
    /**
     * One flag per row. It decides whether the counter controls are visible.
     */
    private ArrayList<Boolean> selected;
    /**
     * One count per row, kept when a row is deselected. Reselecting the row passes the last count
     * back to the listener.
     */
    private ArrayList<Integer> counts;

    private SelectionListener listener;

    /**
     * counts always has eight entries, while selected is sized from names. getItemCount assumes
     * both lists cover eight rows.
     */
    public ExercisesAdapter(Context context, ArrayList<String> names, ArrayList<Integer> previews, ArrayList<String> descriptions) {
        // Every exercise starts with a count of 20
        Integer c = 20;
        counts = new ArrayList<>(Arrays.asList(c, c, c, c, c, c, c, c));

        this.context = context;
        this.names = names;
        this.previews = previews;
        this.descriptions = descriptions;
        selected = new ArrayList<>();

        for (int i = 0; i < names.size(); i++) {
            selected.add(false);
        }
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView preview;
        TextView name;
        TextView description;
        RelativeLayout counterLayout;
        TextView countText;
        Button plusButton;
        Button minusButton;

        public ViewHolder(View itemView) {
            super(itemView);
            preview = itemView.findViewById(R.id.image_view_exercise_preview);
            name = itemView.findViewById(R.id.text_view_exercise_name);
            description = itemView.findViewById(R.id.text_view_exercise_description);
            counterLayout = itemView.findViewById(R.id.relative_layout_exercise_counter);
            minusButton = itemView.findViewById(R.id.button_exercise_selected_minus);
            minusButton.setOnClickListener(this);
            plusButton = itemView.findViewById(R.id.button_exercise_selected_plus);
            plusButton.setOnClickListener(this);
            countText = itemView.findViewById(R.id.text_view_exercise_selected_count);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == plusButton.getId()) {
                // Nothing changes without a listener or while the holder has no adapter position.
                // This keeps the adapter's count and the activity's count from drifting apart.
                if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                    int c = counts.get(getAdapterPosition());
                    c += 1;
                    counts.set(getAdapterPosition(), c);
                    countText.setText(Integer.toString(c));
                    listener.onCountChanged(getAdapterPosition(), 1);
                }
            } else if (v.getId() == minusButton.getId()) {
                if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                    int c = counts.get(getAdapterPosition());
                    // Stops at 1, so a count never reaches 0. Example: at 1, minus does nothing
                    // and sends no callback.
                    if (c <= 1) {
                        return;
                    }
                    c -= 1;
                    counts.set(getAdapterPosition(), c);
                    countText.setText(Integer.toString(c));
                    listener.onCountChanged(getAdapterPosition(), -1);
                }
            } else {

                if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                    // The listener receives the current count before the flag flips. The activity
                    // decides between select and deselect from its own id list.
                    listener.onItemToggled(getAdapterPosition(), counts.get(getAdapterPosition()));

                    if (!selected.get(getAdapterPosition())) {
                        selected.set(getAdapterPosition(), true);
                    } else {
                        selected.set(getAdapterPosition(), false);
                    }

                    // Rebinds every row, so the counter section of the toggled row shows or hides.
                    notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_exercises_type_recyclerview, parent, false);

        ViewHolder vh = new ViewHolder(view);
        return vh;
    }

    @Override
    public int getItemCount() {
        // Fixed at eight rows, which matches the eight entries in counts.
        return 8;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Holders are never recycled, so each row keeps its own views and click listener state.
        holder.setIsRecyclable(false);

        holder.name.setText(names.get(position));
        holder.description.setText(descriptions.get(position));
        Glide.with(context.getApplicationContext())
                .load(previews.get(position))
                .into(holder.preview);

        // The count is written only for selected rows. Unselected rows hide the counter with
        // INVISIBLE, which keeps its layout space.
        if (selected.get(position)) {
            holder.counterLayout.setVisibility(View.VISIBLE);
            holder.countText.setText(counts.get(position).toString());
        } else {
            holder.counterLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Positions are 0-based adapter positions. The delta passed to onCountChanged is always +1 or
     * -1.
     */
    public interface SelectionListener {
        void onItemToggled(int position, int count);
        void onCountChanged(int position, int delta);
    }
}
