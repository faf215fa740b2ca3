/*
 * RecyclerView adapter for the exercise rows. It keeps its own per-row repetition counts, which
 * start at 20, and per-row selection flags, parallel to the name, description and preview lists it
 * receives. Tapping a row toggles its selection and shows or hides its counter; the plus and minus
 * buttons change the count. Each change is reported to the ExerciseCounterListener given to
 * setListener, and clicks do nothing while no listener is set.
 */
package com.jaldarel.workoutformen.exercises_dumbbell;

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

public class ExercisesDumbbellAdapter extends RecyclerView.Adapter<ExercisesDumbbellAdapter.ExerciseViewHolder> {

    private ArrayList<String> names, descriptions;
    /**
     * counts keeps each row's value even after the row is unselected, so selecting it again
     * reports the earlier count as defaultCount.
     */
    private ArrayList<Integer> previews, counts;
    /**
     * One flag per name; onBindViewHolder uses it to decide whether the counter is visible.
     */
    private ArrayList<Boolean> selected;
    private Context context;
    private ExerciseCounterListener listener;

    /**
     * position is the adapter row; difference is +1 or -1; defaultCount is the row's current
     * count.
     */
    public interface ExerciseCounterListener {
        void onCountChanged(int position, int difference);

        void onExerciseToggled(int position, int defaultCount);
    }

    //Adapter initialization
    public ExercisesDumbbellAdapter(Context context, ArrayList<String> names, ArrayList<Integer> previews, ArrayList<String> descriptions) {

        // Fifteen starting counts of 20, one per row, matching getItemCount.
        counts = new ArrayList<>(Arrays.asList(20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20));

        this.context = context;
        this.names = names;
        this.previews = previews;
        this.descriptions = descriptions;
        selected = new ArrayList<>();
        for (int i = 0; i < names.size(); i++) {
            selected.add(false);
        }
    }

    //ViewHolder initialization
    @Override
    public ExerciseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_exercises_type_recyclerview, parent, false);

        ExerciseViewHolder viewHolder = new ExerciseViewHolder(view);
        return viewHolder;
    }


    public void setListener(ExerciseCounterListener listener) {
        this.listener = listener;
    }

    //Item count
    @Override
    public int getItemCount() {
        // Fixed at 15, the size of the lists the activity builds and of counts.
        return 15;
    }

    //Binding
    @Override
    public void onBindViewHolder(ExerciseViewHolder holder, int position) {
        // Holders are marked not recyclable, so a holder is not reused for another position.
        holder.setIsRecyclable(false);
        holder.nameView.setText(names.get(position));
        holder.descriptionView.setText(descriptions.get(position));
        Glide.with(context.getApplicationContext())
                .load(previews.get(position))
                .into(holder.previewView);
        if (selected.get(position)) {
            holder.counterLayout.setVisibility(View.VISIBLE);
            holder.countView.setText(counts.get(position).toString());
        } else {
            // INVISIBLE hides the counter but keeps its space, so rows do not change height when
            // toggled.
            holder.counterLayout.setVisibility(View.INVISIBLE);
        }
    }

    //ViewHolder
    public class ExerciseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView previewView;
        TextView nameView;
        TextView descriptionView;
        TextView countView;
        RelativeLayout counterLayout;
        Button minusButton;
        Button plusButton;

        public ExerciseViewHolder(View itemView) {
            super(itemView);
            previewView = (ImageView) itemView.findViewById(R.id.image_view_exercise_preview);
            nameView = (TextView) itemView.findViewById(R.id.text_view_exercise_name);
            descriptionView = (TextView) itemView.findViewById(R.id.text_view_exercise_description);
            counterLayout = (RelativeLayout) itemView.findViewById(R.id.relative_layout_exercise_counter);
            minusButton = (Button) itemView.findViewById(R.id.button_exercise_selected_minus);
            minusButton.setOnClickListener(this);
            plusButton = (Button) itemView.findViewById(R.id.button_exercise_selected_plus);
            plusButton.setOnClickListener(this);
            countView = (TextView) itemView.findViewById(R.id.text_view_exercise_selected_count);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The handler is shared by the plus button, the minus button and the row itself; any
            // click not on a button toggles selection.
            if (v.getId() == plusButton.getId()) {
                // The NO_POSITION guard skips clicks from a holder that currently has no adapter
                // position.
                if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                    int count = counts.get(getAdapterPosition()) + 1;
                    counts.set(getAdapterPosition(), count);
                    listener.onCountChanged(getAdapterPosition(), 1);
                    // The text is updated directly instead of rebinding the row.
                    countView.setText(Integer.toString(count));
                }
            } else if (v.getId() == minusButton.getId()) {
                if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                    int count = counts.get(getAdapterPosition());
                    // The count never drops below 1: at 1 the click is ignored and nothing is
                    // reported.
                    if (count <= 1)
                        return;
                    count -= 1;
                    counts.set(getAdapterPosition(), count);
                    listener.onCountChanged(getAdapterPosition(), -1);
                    countView.setText(Integer.toString(count));
                }
            } else {
                if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                    // The listener receives the current count before the flag flips.
                    // notifyDataSetChanged then rebinds the rows to show or hide the counter.
                    listener.onExerciseToggled(getAdapterPosition(), counts.get(getAdapterPosition()));
                    if (!selected.get(getAdapterPosition())) {
                        selected.set(getAdapterPosition(), true);
                    } else {
                        selected.set(getAdapterPosition(), false);
                    }
                    notifyDataSetChanged();
                }
            }
        }
    }
}
