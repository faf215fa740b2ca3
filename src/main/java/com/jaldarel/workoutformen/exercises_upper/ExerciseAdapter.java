/*
 * Shows the seven upper-body exercises as RecyclerView rows and keeps, for each row, a selected
 * flag and a count that starts at 20. Tapping a row first reports the row and its current count to
 * the ExerciseListener, then flips the flag and rebinds every row so the counter area shows or
 * hides. The plus and minus buttons change the stored count, report the difference and update the
 * visible number at once. Until a listener is set, clicks change nothing.
 */
package com.jaldarel.workoutformen.exercises_upper;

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
import java.util.List;

public class ExerciseAdapter extends RecyclerView.Adapter<ExerciseAdapter.ExerciseViewHolder> {
    private Context context;

    private ArrayList<String> names;
    private ArrayList<String> descriptions;

    private ArrayList<Integer> previews;

    /**
     * One count per row, indexed by adapter position. Seven entries of 20 are created whatever the
     * size of names, which matches the fixed item count.
     */
    private ArrayList<Integer> counts;
    /**
     * One flag per name, all false at first. onBindViewHolder reads it to decide whether the
     * counter area is visible.
     */
    private ArrayList<Boolean> selected;

    /**
     * Receives count and selection changes. While it is null, every branch of
     * ExerciseViewHolder.onClick returns before touching any state.
     */
    private ExerciseListener listener;

    public ExerciseAdapter(Context context, ArrayList<String> names, ArrayList<Integer> previews, ArrayList<String> descriptions) {
        List<Integer> countsList = Arrays.asList(20, 20, 20, 20, 20, 20, 20);
        counts = new ArrayList<>(countsList);
        this.context = context;
        this.names = names;
        this.previews = previews;
        this.descriptions = descriptions;
        selected = new ArrayList<>();
        for (int i = 0; i < names.size(); i++) {
            selected.add(false);
        }
    }

    @Override
    public ExerciseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_exercises_type_recyclerview, parent, false);
        return new ExerciseViewHolder(v);
    }

    public interface ExerciseListener {
        void onCountChanged(int position, int difference);

        void onSelectionToggled(int position, int count);
    }

    public void setListener(ExerciseListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(ExerciseViewHolder holder, int position) {
        // Keeps this holder out of the recycle pool, so a row scrolled back into view gets a new
        // holder instead of one still showing another position's counter.
        holder.setIsRecyclable(false);

        holder.nameView.setText(names.get(position));
        holder.descriptionView.setText(descriptions.get(position));
        // Glide loads the drawable resource id into the preview, tied to the application context
        // rather than to the context passed in.
        Glide.with(context.getApplicationContext())
                .load(previews.get(position))
                .into(holder.previewView);

        // Only selected rows show the counter, with their stored count. INVISIBLE keeps the
        // counter's space in the layout, so the row height does not change on toggle.
        if (selected.get(position)) {
            holder.counterLayout.setVisibility(View.VISIBLE);
            holder.countView.setText(counts.get(position).toString());
        } else {
            holder.counterLayout.setVisibility(View.INVISIBLE);
        }
    }

    // Fixed number of upper-body exercises
    @Override
    public int getItemCount() {
        return 7;
    }

    public class ExerciseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nameView;
        TextView descriptionView;

        ImageView previewView;

        RelativeLayout counterLayout;
        Button minusButton;
        Button plusButton;
        TextView countView;

        public ExerciseViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.text_view_exercise_name);
            descriptionView = itemView.findViewById(R.id.text_view_exercise_description);
            previewView = itemView.findViewById(R.id.image_view_exercise_preview);
            counterLayout = itemView.findViewById(R.id.relative_layout_exercise_counter);
            minusButton = itemView.findViewById(R.id.button_exercise_selected_minus);
            minusButton.setOnClickListener(this);
            plusButton = itemView.findViewById(R.id.button_exercise_selected_plus);
            plusButton.setOnClickListener(this);
            countView = itemView.findViewById(R.id.text_view_exercise_selected_count);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int newCount;
            // Plus has no upper bound: a count of 20 becomes 21 and the listener receives +1.
            if (view.getId() == plusButton.getId()) {
                if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                    newCount = counts.get(getAdapterPosition()) + 1;
                    counts.set(getAdapterPosition(), newCount);
                    listener.onCountChanged(getAdapterPosition(), 1);
                } else {
                    return;
                }
            } else if (view.getId() == minusButton.getId()) {
                if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                    // Minus stops at 1. A count of 2 becomes 1 and reports -1, while a count of 1
                    // returns with nothing changed and nothing reported.
                    if (counts.get(getAdapterPosition()) > 1) {
                        newCount = counts.get(getAdapterPosition()) - 1;
                        counts.set(getAdapterPosition(), newCount);
                        listener.onCountChanged(getAdapterPosition(), -1);
                    } else {
                        return;
                    }
                } else {
                    return;
                }
            } else {
                // Any other click is on the row itself. The listener is called with the current
                // count before the flag flips.
                if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onSelectionToggled(getAdapterPosition(), counts.get(getAdapterPosition()));

                    if (!selected.get(getAdapterPosition())) {
                        selected.set(getAdapterPosition(), true);
                    } else {
                        selected.set(getAdapterPosition(), false);
                    }
                    // Rebinds all rows so onBindViewHolder shows or hides this row's counter
                    // according to the new flag.
                    notifyDataSetChanged();
                }
                return;
            }

            // Reached only after plus or minus has changed the count. It writes the new value
            // straight into this row's view instead of rebinding.
            countView.setText(Integer.toString(newCount));
        }
    }
}
