/*
 * Shows the repeat counts of a finished training as an animated ring chart with counters, then
 * returns to the main screen, possibly through an interstitial ad and after offering a daily
 * reminder. onCreate sets the order: views are looked up, the three counts and the ad flag are
 * read from the intent, one background and three coloured series are added to the DecoView, the
 * timed events are queued, and the ad is prepared. Leaving always goes through onBackPressed. That
 * either shows a loaded ad, whose close handler then opens MainActivity, or opens MainActivity
 * directly with "after_training" set. Preferences record whether the reminder was already offered
 * and whether one was added.
 */
package com.jaldarel.workoutformen.training_end;

import android.animation.ValueAnimator;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.hookedonplay.decoviewlib.DecoView;
import com.hookedonplay.decoviewlib.charts.DecoDrawEffect;
import com.hookedonplay.decoviewlib.charts.EdgeDetail;
import com.hookedonplay.decoviewlib.charts.SeriesItem;
import com.hookedonplay.decoviewlib.charts.SeriesLabel;
import com.hookedonplay.decoviewlib.events.DecoEvent;
import com.jaldarel.workoutformen.R;
import com.jaldarel.workoutformen.main_screen.MainActivity;
import com.jaldarel.workoutformen.utils.NotificationPublisher;

import java.util.Calendar;

public class EndTrainingActivity extends AppCompatActivity{

    /**
     * Repeats per muscle group from the intent extras. They set both the chart proportions and the
     * counter texts.
     */
    private int absCount = 0;
    private int armsCount = 0;
    private int chestCount = 0;

    private final int absColor = Color.parseColor("#AA66CC");
    private final int armsColor = Color.parseColor("#99CC00");
    private final int chestColor = Color.parseColor("#FFBB33");
    /**
     * Shading drawn on the inner edge of each coloured series, covering 0.3 of its line width.
     */
    private final int edgeColor = Color.parseColor("#22000000");

    private TextView absRepeatsView;
    private TextView armsRepeatsView;
    private TextView chestRepeatsView;

    private DecoView decoView;

    /**
     * Indices returned by DecoView.addSeries. playAnimations targets each series through them, so
     * the init methods must run first.
     */
    private int backgroundSeriesIndex;
    private int absSeriesIndex;
    private int armsSeriesIndex;
    private int chestSeriesIndex;

    /**
     * One day, the same span as the reminder's repeat interval.
     */
    private long oneDayMillis = AlarmManager.INTERVAL_DAY;

    private SharedPreferences preferences;
    private InterstitialAd interstitialAd;

    /**
     * Comes from the "is_ad_showed" extra. When true no ad is requested, so back navigation goes
     * straight to MainActivity.
     */
    private boolean adShown = false;

    private void initBackgroundSeries(){
        SeriesItem.Builder backgroundSeries = new SeriesItem.Builder(Color.parseColor("#b2ecff"));
        // Every series uses the 0 to 100 range, so event values are percentages of the total
        // count.
        backgroundSeries.setRange(0f, 100f, 0f);
        backgroundSeries.setLineWidth(dpToPx(32f));
        backgroundSeries.setInitialVisibility(false);
        backgroundSeries.setChartStyle(SeriesItem.ChartStyle.STYLE_PIE);
        backgroundSeries.setCapRounded(true);

        SeriesItem backgroundSeriesItem = backgroundSeries.build();
        // The returned index is kept so that playAnimations can pass it to setIndex() for this series'
        // events.
        backgroundSeriesIndex = decoView.addSeries(backgroundSeriesItem);
    }

    /**
     * The three coloured series differ only in colour, label and stored index. Each starts hidden
     * with a value of 0 and uses a flat rather than rounded cap.
     */
    private void initAbsSeries(){
        SeriesItem.Builder absSeries = new SeriesItem.Builder(absColor);
        absSeries.setRange(0f,100f,0f);
        absSeries.setCapRounded(false);
        absSeries.setLineWidth(dpToPx(32f));
        absSeries.setInitialVisibility(false);
        absSeries.addEdgeDetail(new EdgeDetail(EdgeDetail.EdgeType.EDGE_INNER, edgeColor, 0.3f));

        SeriesLabel absLabel = new SeriesLabel.Builder(getString(R.string.results_abs)).build();
        absSeries.setSeriesLabel(absLabel);

        absSeries.setShowPointWhenEmpty(false);

        SeriesItem absSeriesItem = absSeries.build();
        absSeriesIndex = decoView.addSeries(absSeriesItem);
    }

    private void initArmsSeries(){
        SeriesItem.Builder armsSeries = new SeriesItem.Builder(armsColor);
        armsSeries.setRange(0f,100f,0f);
        armsSeries.setCapRounded(false);
        armsSeries.setLineWidth(dpToPx(32f));
        armsSeries.setInitialVisibility(false);
        armsSeries.addEdgeDetail(new EdgeDetail(EdgeDetail.EdgeType.EDGE_INNER, edgeColor, 0.3f));

        SeriesLabel armsLabel = new SeriesLabel.Builder(getString(R.string.results_arms)).build();
        armsSeries.setSeriesLabel(armsLabel);

        armsSeries.setShowPointWhenEmpty(false);

        SeriesItem armsSeriesItem = armsSeries.build();
        armsSeriesIndex = decoView.addSeries(armsSeriesItem);
    }

    private void initChestSeries(){
        SeriesItem.Builder chestSeries = new SeriesItem.Builder(chestColor);
        chestSeries.setRange(0f,100f,0f);
        chestSeries.setCapRounded(false);
        chestSeries.setLineWidth(dpToPx(32f));
        chestSeries.setInitialVisibility(false);
        chestSeries.addEdgeDetail(new EdgeDetail(EdgeDetail.EdgeType.EDGE_INNER, edgeColor, 0.3f));

        SeriesLabel chestLabel = new SeriesLabel.Builder(getString(R.string.results_chest)).build();
        chestSeries.setSeriesLabel(chestLabel);

        chestSeries.setShowPointWhenEmpty(false);

        SeriesItem chestSeriesItem = chestSeries.build();
        chestSeriesIndex = decoView.addSeries(chestSeriesItem);

    }

    /**
     * The percent values below use integer division, so they truncate. With abs 20, arms 10 and
     * chest 10 (total 40) they are: abs 50, abs+arms 75, arms 25, arms+chest 50, chest 25. The
     * values given to setDelay() rise in the order the events are added: 100, 1150, 2450, 3700, 4800,
     * 4800, 5900, 7000, 7000, 7000.
     */
    private void playAnimations(){
        // Clears earlier events and series positions before the new sequence is queued.
        decoView.executeReset();
        // At least 1, so a training with no counts shows 0 everywhere.
        int total = Math.max(1, absCount+armsCount+chestCount);

        DecoEvent.Builder setBackground = new DecoEvent.Builder(100f);
        setBackground.setIndex(backgroundSeriesIndex);
        setBackground.setDuration(1000);
        setBackground.setDelay(100);
        decoView.addEvent(setBackground.build());

        DecoEvent.Builder setAbsEffect = new DecoEvent.Builder(DecoDrawEffect.EffectType.EFFECT_SPIRAL_OUT);
        setAbsEffect.setIndex(absSeriesIndex);
        setAbsEffect.setDuration(1300);
        setAbsEffect.setDelay(1150);
        decoView.addEvent(setAbsEffect.build());

        // The abs series first moves to its own share. At 4800 ms it grows to abs+arms while arms
        // moves to its share. At 7000 ms abs reaches 100, arms reaches arms+chest and chest
        // reaches its own share. So the final values are running sums, not single shares.
        DecoEvent.Builder setAbsSeries = new DecoEvent.Builder((absCount*100)/total);
        setAbsSeries.setIndex(absSeriesIndex);
        setAbsSeries.setDuration(1000);
        setAbsSeries.setDelay(2450);
        setAbsSeries.setListener(new DecoEvent.ExecuteEventListener() {
            @Override
            public void onEventStart(DecoEvent animation) {
                // Each counter starts together with the chart event that brings in its group: abs
                // at 2450 ms, arms at 4800 ms, and chest when the abs series completes at 7000 ms.
                animateCounter(0,absCount,absRepeatsView);
            }

            @Override
            public void onEventEnd(DecoEvent animation) {

            }
        });

        decoView.addEvent(setAbsSeries.build());

        DecoEvent.Builder setArmsEffect = new DecoEvent.Builder(DecoDrawEffect.EffectType.EFFECT_SPIRAL_OUT);
        setArmsEffect.setIndex(armsSeriesIndex);
        setArmsEffect.setDuration(1100);
        // Arms and chest spiral in with one rotation, while the abs effect keeps the library's
        // default.
        setArmsEffect.setEffectRotations(1);
        setArmsEffect.setDelay(3700);
        decoView.addEvent(setArmsEffect.build());

        DecoEvent.Builder setAbsSeriesMult = new DecoEvent.Builder(((armsCount+absCount)*100)/total);
        setAbsSeriesMult.setIndex(absSeriesIndex);
        setAbsSeriesMult.setDuration(1000);
        setAbsSeriesMult.setListener(new DecoEvent.ExecuteEventListener() {
            @Override
            public void onEventStart(DecoEvent animation) {
                animateCounter(0,armsCount,armsRepeatsView);
            }

            @Override
            public void onEventEnd(DecoEvent animation) {

            }
        });
        setAbsSeriesMult.setDelay(4800);
        decoView.addEvent(setAbsSeriesMult.build());

        DecoEvent.Builder setArmsSeries = new DecoEvent.Builder((armsCount*100)/total);
        setArmsSeries.setIndex(armsSeriesIndex);
        setArmsSeries.setDuration(1000);
        setArmsSeries.setDelay(4800);
        decoView.addEvent(setArmsSeries.build());


        DecoEvent.Builder setChestEffect = new DecoEvent.Builder(DecoDrawEffect.EffectType.EFFECT_SPIRAL_OUT);
        setChestEffect.setIndex(chestSeriesIndex);
        setChestEffect.setDuration(1100);
        setChestEffect.setEffectRotations(1);
        setChestEffect.setDelay(5900);
        decoView.addEvent(setChestEffect.build());


        DecoEvent.Builder setAbsSeriesComplete = new DecoEvent.Builder(100f);
        setAbsSeriesComplete.setIndex(absSeriesIndex);
        setAbsSeriesComplete.setDuration(1000);
        setAbsSeriesComplete.setListener(new DecoEvent.ExecuteEventListener() {
            @Override
            public void onEventStart(DecoEvent animation) {
                animateCounter(0,chestCount,chestRepeatsView);
            }

            @Override
            public void onEventEnd(DecoEvent animation) {

            }
        });
        setAbsSeriesComplete.setDelay(7000);
        decoView.addEvent(setAbsSeriesComplete.build());

        DecoEvent.Builder setArmsSeriesComplete = new DecoEvent.Builder(((armsCount+chestCount)*100)/total);
        setArmsSeriesComplete.setIndex(armsSeriesIndex);
        setArmsSeriesComplete.setDuration(1000);
        setArmsSeriesComplete.setListener(new DecoEvent.ExecuteEventListener() {
            @Override
            public void onEventStart(DecoEvent animation) {
                animateCounter(0,armsCount,armsRepeatsView);
            }

            @Override
            public void onEventEnd(DecoEvent animation) {

            }
        });
        setArmsSeriesComplete.setDelay(7000);
        decoView.addEvent(setArmsSeriesComplete.build());

        DecoEvent.Builder setChestSeriesComplete = new DecoEvent.Builder((chestCount*100)/total);
        setChestSeriesComplete.setIndex(chestSeriesIndex);
        setChestSeriesComplete.setDuration(1000);
        setChestSeriesComplete.setDelay(7000);
        decoView.addEvent(setChestSeriesComplete.build());

    }

    /**
     * Missing extras count as 0 and as ad not shown. Preferences are fetched here, so this must
     * run before initAds, and before trainingCompleted or the reminder methods read them.
     */
    private void readIntentExtras(){
        absCount = getIntent().getIntExtra("total_exercise_abs", 0);
        armsCount = getIntent().getIntExtra("total_exercise_arms",0);
        chestCount = getIntent().getIntExtra("total_exercise_chest",0);

        adShown = getIntent().getBooleanExtra("is_ad_showed", false);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
    }

    private void initAds(){
        // When "isPurchased" is true the ad object is still created but never given a unit id or
        // loaded, so isLoaded stays false and onBackPressed navigates directly.
        boolean isPurchased= preferences.getBoolean("isPurchased", false);
        interstitialAd = new InterstitialAd(this);

        if(!isPurchased){
            interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    Intent intent = new Intent(EndTrainingActivity.this, MainActivity.class);
                    intent.putExtra("after_training", true);
                    // FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing MainActivity in
                    // the task, so the training screens are not left on the back stack.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }

                @Override
                public void onAdLoaded() {
                }
            });

            if(!adShown){
                AdRequest ad = new AdRequest.Builder().build();

                interstitialAd.loadAd(ad);
            }
        }

    }


    /**
     * Animates the text from beg to target over one second and writes the current integer on each
     * frame. With beg 0 and target 12 the text counts from 0 up to 12.
     */
    public void animateCounter(int beg, int target, final TextView textView){
        ValueAnimator va = ValueAnimator.ofInt(beg, target);
        va.setDuration(1000);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {

                textView.setText(animation.getAnimatedValue().toString());
            }
        });
        va.start();
    }

    /**
     * Scales by the screen density: 32 dp on a display of density 2.0 gives 64 px.
     */
    protected float dpToPx(float dp){
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    void initViews(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarEndTraining);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");

        decoView = (DecoView) findViewById(R.id.dynamicArcView);

        absRepeatsView = (TextView) findViewById(R.id.text_view_end_training_abs_repeats);
        armsRepeatsView = (TextView) findViewById(R.id.text_view_end_training_arms_repeats);
        chestRepeatsView = (TextView) findViewById(R.id.text_view_end_training_chest_repeats);
    }


    @Override
    public void onBackPressed(){
        // interstitialAd is created in initAds, so this relies on onCreate having finished.
        if(interstitialAd.isLoaded()){
            interstitialAd.show();
        }
        else{
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("after_training", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_end_training);


        // initViews comes first because the series setup and playAnimations use decoView and the
        // counter views.
        initViews();

        readIntentExtras();

        initBackgroundSeries();
        initAbsSeries();
        initArmsSeries();
        initChestSeries();

        playAnimations();

        // Runs last because it needs preferences and adShown from readIntentExtras.
        initAds();
    }

    /**
     * Registers a daily, inexact repeating wake-up alarm that broadcasts to NotificationPublisher
     * with notification id 1. It then records that a reminder exists and leaves through
     * onBackPressed.
     */
    private void scheduleReminder(Calendar calendar){
        Intent notificationIntent = new Intent(this, NotificationPublisher.class);
        notificationIntent.putExtra(NotificationPublisher.EXTRA_NOTIFICATION_ID, 1);
        // Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent each time, so
        // scheduling again replaces the earlier alarm instead of adding a second one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

        // A time already past moves to the next day. At 18:00, choosing 07:30 gives today's 07:30,
        // which has passed, so the first alarm fires tomorrow at 07:30.
        if(calendar.getTimeInMillis()-System.currentTimeMillis()<0) {
            calendar.setTimeInMillis(calendar.getTimeInMillis()+oneDayMillis);
        }

        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);

        preferences.edit().putBoolean("isReminderAdded", true).apply();
        this.onBackPressed();
    }

    /**
     * Opens a 24-hour time picker preset to the current time, with a custom title in the primary
     * colour. A chosen time is passed to scheduleReminder.
     */
    private void askReminderTime(){
        Calendar currentTime = Calendar.getInstance();
        currentTime.setTimeInMillis(System.currentTimeMillis());

        int hour = currentTime.get(Calendar.HOUR_OF_DAY);
        int minute = currentTime.get(Calendar.MINUTE);


        TimePickerDialog timePickerDialog = new TimePickerDialog(this, R.style.TimePicker,
                new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Only hour and minute are replaced. The date, seconds and milliseconds stay those
                // of the moment the time was set.
                Calendar alarm = Calendar.getInstance();
                alarm.set(Calendar.HOUR_OF_DAY, hourOfDay);
                alarm.set(Calendar.MINUTE, minute);

                scheduleReminder(alarm);
            }
        }, hour, minute, true);

        TextView titleView = new TextView(this);
        titleView.setText(getString(R.string.main_screen_set_reminder_time_title));
        titleView.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        titleView.setPadding(0,10,0,0);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(16);

        timePickerDialog.setCustomTitle(titleView);
        timePickerDialog.show();

        // Set as soon as the dialog is shown, so cancelling it still counts as asked and the
        // picker is not offered again. A cancelled dialog leaves the user on this screen.
        preferences.edit().putBoolean("isRemindMeAsked", true).apply();
    }

    /**
     * Offers the reminder once. When the stored flag is already true, this only leaves through
     * onBackPressed.
     */
    public void trainingCompleted(View view) {
        if(preferences.getBoolean("isRemindMeAsked", false)){
            this.onBackPressed();
        }
        else {
            askReminderTime();
        }
    }
}
