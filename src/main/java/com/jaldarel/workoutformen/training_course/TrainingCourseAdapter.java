/*
 * Adapter for the course list. It always shows 30 rows, labels each with its one-based day number
 * and draws a circular progress with that day's percent from the list it was given. Rows at 100
 * percent and rest-day rows hide the progress and show an icon instead. Taps are passed back
 * through OnDayClickListener with the row's adapter position.
 */
package com.jaldarel.workoutformen.training_course;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.synetro.progressviews.CircleProgressBar;
import com.jaldarel.workoutformen.R;

import java.util.ArrayList;

public class TrainingCourseAdapter extends RecyclerView.Adapter<TrainingCourseAdapter.DayViewHolder>  {

    /**
     * The same list object the activity refills. It needs an entry for each of the 30 positions,
     * because onBindViewHolder reads it with get(position).
     */
    private ArrayList<Integer> percentDone;
    /**
     * Set in onCreateViewHolder, which runs before any holder is bound, so binding always sees it
     * set.
     */
    private int doneColor;
    private Context context;

    private OnDayClickListener listener;

    public TrainingCourseAdapter(Context context, ArrayList<Integer> percentDone) {
        this.context = context;
        this.percentDone = percentDone;
    }

    public class DayViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        CircleProgressBar progressView;
        ImageView dayImage;
        TextView dayText;
        CardView cardView;

        public DayViewHolder(View itemView) {
            super(itemView);

            progressView = (CircleProgressBar) itemView.findViewById(R.id.circle_progress_row);
            dayImage = (ImageView) itemView.findViewById(R.id.image_view_training_item);
            dayText = (TextView) itemView.findViewById(R.id.text_view_training_day);
            cardView = (CardView) itemView.findViewById(R.id.card_view_training_list);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Taps are ignored until a listener is registered.
            if(listener != null)
                listener.onDayClick(getAdapterPosition());
        }
    }

    public interface OnDayClickListener{
        void onDayClick(int day);
    }

    @Override
    public void onBindViewHolder(DayViewHolder holder, int position) {

        // Binding only ever hides the progress view and swaps the image and never restores them,
        // so a reused holder could carry a done or rest look onto another day. Turning recycling
        // off avoids that.
        holder.setIsRecyclable(false);

        // Position 0 reads as the course-day string followed by " 1".
        holder.dayText.setText(context.getString(R.string.training_course_day)+" "+Integer.toString(position+1));
        holder.progressView.setTextColor(doneColor);

        holder.progressView.setText(String.valueOf(percentDone.get(position))+"%");
        holder.progressView.setTextSize(30);
        holder.progressView.setProgress(percentDone.get(position));

        // The 100 percent check comes first, so a rest day that is fully done shows the done icon,
        // not the rest icon. All other days keep the layout's default image with the progress
        // visible.
        if(percentDone.get(position) == 100){
            holder.progressView.setVisibility(View.INVISIBLE);
            holder.dayImage.setImageResource(R.drawable.day_done);
        }
        else if(position == 3 || position == 7 || position == 11 || position == 15 || position == 22 || position == 27){
            holder.progressView.setVisibility(View.INVISIBLE);
            holder.dayImage.setImageResource(R.drawable.day_rest);
        }
    }


    @Override
    public DayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_training_course_recyclerview, parent, false);
        DayViewHolder viewHolder = new DayViewHolder(view);

        doneColor = Color.parseColor("#11abfe");
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        // A fixed course length, independent of how many percent values were loaded.
        return 30;
    }

    public void setOnDayClickListener(OnDayClickListener listener){
        this.listener = listener;
    }
}
