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
import com.hookedonplay.decoviewlib.b.d_2;
import com.hookedonplay.decoviewlib.b.i;
import com.hookedonplay.decoviewlib.b.j;
import com.jaldarel.workoutformen.R;
import com.jaldarel.workoutformen.main_screen.MainActivity;
import com.jaldarel.workoutformen.utils.NotificationPublisher;

import java.util.Calendar;

/**
 * Summary screen after a training. It animates the abs, arms and chest repeat counts on a
 * DecoView, may show an interstitial ad, and offers a daily reminder once.
 */
public class EndTrainingActivity extends AppCompatActivity{

    private int absCount = 0;
    private int armsCount = 0;
    private int chestCount = 0;

    private final int absColor = Color.parseColor("#AA66CC");
    private final int armsColor = Color.parseColor("#99CC00");
    private final int chestColor = Color.parseColor("#FFBB33");
    private final int edgeColor = Color.parseColor("#22000000");

    private TextView absRepeatsView;
    private TextView armsRepeatsView;
    private TextView chestRepeatsView;

    private DecoView decoView;

    private int backgroundSeriesIndex;
    private int absSeriesIndex;
    private int armsSeriesIndex;
    private int chestSeriesIndex;

    /**
     * 24 × 3,600,000 = 86,400,000 ms, which fits in an int before it is widened to long.
     */
    private long oneDayMillis = 24 * 3600000;

    private SharedPreferences preferences;
    private InterstitialAd interstitialAd;

    private boolean adShown = false;

    private void initBackgroundSeries(){
        i.b_2 backgroundSeries = new i.b_2(Color.parseColor("#b2ecff"));
        backgroundSeries.z(0f, 100f, 0f);
        backgroundSeries.y(dpToPx(32f));
        backgroundSeries.v(false);
        backgroundSeries.w(i.c_2.STYLE_PIE);
        backgroundSeries.x(true);

        i backgroundSeriesItem = backgroundSeries.u();
        // The returned index is kept so that playAnimations can pass it to s() for this series'
        // events.
        backgroundSeriesIndex = decoView.c(backgroundSeriesItem);
    }

    private void initAbsSeries(){
        i.b_2 absSeries = new i.b_2(absColor);
        absSeries.z(0f,100f,0f);
        absSeries.x(false);
        absSeries.y(dpToPx(32f));
        absSeries.v(false);
        absSeries.t(new com.hookedonplay.decoviewlib.b.e(com.hookedonplay.decoviewlib.b.e.a_2.EDGE_INNER, edgeColor, 0.3f));

        j absLabel = new j.b_2(getString(R.string.results_abs)).g();
        absSeries.A(absLabel);

        absSeries.B(false);

        i absSeriesItem = absSeries.u();
        absSeriesIndex = decoView.c(absSeriesItem);
    }

    private void initArmsSeries(){
        i.b_2 armsSeries = new i.b_2(armsColor);
        armsSeries.z(0f,100f,0f);
        armsSeries.x(false);
        armsSeries.y(dpToPx(32f));
        armsSeries.v(false);
        armsSeries.t(new com.hookedonplay.decoviewlib.b.e(com.hookedonplay.decoviewlib.b.e.a_2.EDGE_INNER,edgeColor,0.3f));

        j armsLabel = new j.b_2(getString(R.string.results_arms)).g();
        armsSeries.A(armsLabel);

        armsSeries.B(false);

        i armsSeriesItem = armsSeries.u();
        armsSeriesIndex = decoView.c(armsSeriesItem);
    }

    private void initChestSeries(){
        i.b_2 chestSeries = new i.b_2(chestColor);
        chestSeries.z(0f,100f,0f);
        chestSeries.x(false);
        chestSeries.y(dpToPx(32f));
        chestSeries.v(false);
        chestSeries.t(new com.hookedonplay.decoviewlib.b.e(com.hookedonplay.decoviewlib.b.e.a_2.EDGE_INNER,edgeColor,0.3f));

        j chestLabel = new j.b_2(getString(R.string.results_chest)).g();
        chestSeries.A(chestLabel);

        chestSeries.B(false);

        i chestSeriesItem = chestSeries.u();
        chestSeriesIndex = decoView.c(chestSeriesItem);

    }

    /**
     * The percent values below use integer division, so they truncate. With abs 20, arms 10 and
     * chest 10 (total 40) they are: abs 50, abs+arms 75, arms 25, arms+chest 50, chest 25. The
     * values given to p() rise in the order the events are added: 100, 1150, 2450, 3700, 4800,
     * 4800, 5900, 7000, 7000, 7000.
     */
    private void playAnimations(){
        decoView.i();

        com.hookedonplay.decoviewlib.c.a_2.b_2 setBackground = new com.hookedonplay.decoviewlib.c.a_2.b_2(100f);
        setBackground.s(backgroundSeriesIndex);
        setBackground.q(1000);
        setBackground.p(100);
        decoView.b(setBackground.o());

        com.hookedonplay.decoviewlib.c.a_2.b_2 setAbsEffect = new com.hookedonplay.decoviewlib.c.a_2.b_2(d_2.b_2.EFFECT_SPIRAL_OUT);
        setAbsEffect.s(absSeriesIndex);
        setAbsEffect.q(1300);
        setAbsEffect.p(1150);
        decoView.b(setAbsEffect.o());

        com.hookedonplay.decoviewlib.c.a_2.b_2 setAbsSeries = new com.hookedonplay.decoviewlib.c.a_2.b_2((absCount*100)/(absCount+armsCount+chestCount));
        setAbsSeries.s(absSeriesIndex);
        setAbsSeries.q(1000);
        setAbsSeries.p(2450);
        setAbsSeries.t(new com.hookedonplay.decoviewlib.c.a_2.d_2() {
            @Override
            public void a(com.hookedonplay.decoviewlib.c.a_2 animation) {
                animateCounter(0,absCount,absRepeatsView);
            }

            @Override
            public void b(com.hookedonplay.decoviewlib.c.a_2 animation) {

            }
        });

        decoView.b(setAbsSeries.o());

        com.hookedonplay.decoviewlib.c.a_2.b_2 setArmsEffect = new com.hookedonplay.decoviewlib.c.a_2.b_2(d_2.b_2.EFFECT_SPIRAL_OUT);
        setArmsEffect.s(armsSeriesIndex);
        setArmsEffect.q(1100);
        setArmsEffect.r(1);
        setArmsEffect.p(3700);
        decoView.b(setArmsEffect.o());

        com.hookedonplay.decoviewlib.c.a_2.b_2 setAbsSeriesMult = new com.hookedonplay.decoviewlib.c.a_2.b_2(((armsCount+absCount)*100)/(absCount+armsCount+chestCount));
        setAbsSeriesMult.s(absSeriesIndex);
        setAbsSeriesMult.q(1000);
        setAbsSeriesMult.t(new com.hookedonplay.decoviewlib.c.a_2.d_2() {
            @Override
            public void a(com.hookedonplay.decoviewlib.c.a_2 animation) {
                animateCounter(0,armsCount,armsRepeatsView);
            }

            @Override
            public void b(com.hookedonplay.decoviewlib.c.a_2 animation) {

            }
        });
        setAbsSeriesMult.p(4800);
        decoView.b(setAbsSeriesMult.o());

        com.hookedonplay.decoviewlib.c.a_2.b_2 setArmsSeries = new com.hookedonplay.decoviewlib.c.a_2.b_2((armsCount*100)/(absCount+armsCount+chestCount));
        setArmsSeries.s(armsSeriesIndex);
        setArmsSeries.q(1000);
        setArmsSeries.p(4800);
        decoView.b(setArmsSeries.o());


        com.hookedonplay.decoviewlib.c.a_2.b_2 setChestEffect = new com.hookedonplay.decoviewlib.c.a_2.b_2(d_2.b_2.EFFECT_SPIRAL_OUT);
        setChestEffect.s(chestSeriesIndex);
        setChestEffect.q(1100);
        setChestEffect.r(1);
        setChestEffect.p(5900);
        decoView.b(setChestEffect.o());


        com.hookedonplay.decoviewlib.c.a_2.b_2 setAbsSeriesComplete = new com.hookedonplay.decoviewlib.c.a_2.b_2(100f);
        setAbsSeriesComplete.s(absSeriesIndex);
        setAbsSeriesComplete.q(1000);
        setAbsSeriesComplete.t(new com.hookedonplay.decoviewlib.c.a_2.d_2() {
            @Override
            public void a(com.hookedonplay.decoviewlib.c.a_2 animation) {
                animateCounter(0,chestCount,chestRepeatsView);
            }

            @Override
            public void b(com.hookedonplay.decoviewlib.c.a_2 animation) {

            }
        });
        setAbsSeriesComplete.p(7000);
        decoView.b(setAbsSeriesComplete.o());

        com.hookedonplay.decoviewlib.c.a_2.b_2 setArmsSeriesComplete = new com.hookedonplay.decoviewlib.c.a_2.b_2(((armsCount+chestCount)*100)/(absCount+armsCount+chestCount));
        setArmsSeriesComplete.s(armsSeriesIndex);
        setArmsSeriesComplete.q(1000);
        setArmsSeriesComplete.t(new com.hookedonplay.decoviewlib.c.a_2.d_2() {
            @Override
            public void a(com.hookedonplay.decoviewlib.c.a_2 animation) {
                animateCounter(0,armsCount,armsRepeatsView);
            }

            @Override
            public void b(com.hookedonplay.decoviewlib.c.a_2 animation) {

            }
        });
        setArmsSeriesComplete.p(7000);
        decoView.b(setArmsSeriesComplete.o());

        com.hookedonplay.decoviewlib.c.a_2.b_2 setChestSeriesComplete = new com.hookedonplay.decoviewlib.c.a_2.b_2((chestCount*100)/(absCount+armsCount+chestCount));
        setChestSeriesComplete.s(chestSeriesIndex);
        setChestSeriesComplete.q(1000);
        setChestSeriesComplete.p(7000);
        decoView.b(setChestSeriesComplete.o());

    }

    /**
     * Missing extras read as 0 and false. preferences is also set here, so this must run before
     * initAds and before any reminder code reads it.
     */
    private void readIntentExtras(){
        absCount = getIntent().getIntExtra("total_exercise_abs", 0);
        armsCount = getIntent().getIntExtra("total_exercise_arms",0);
        chestCount = getIntent().getIntExtra("total_exercise_chest",0);

        adShown = getIntent().getBooleanExtra("is_ad_showed", false);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
    }

    private void initAds(){
        // The ad object is created even for purchasers, so onBackPressed can query it without a
        // null check. Only the unit id, the listener and the load are skipped.
        boolean isPurchased= preferences.getBoolean("isPurchased", false);
        interstitialAd = new InterstitialAd(this);

        if(!isPurchased){
            interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void f() {
                    // Goes to the main screen the same way as the fallback in onBackPressed:
                    // CLEAR_TOP with after_training set to true.
                    Intent intent = new Intent(EndTrainingActivity.this, MainActivity.class);
                    intent.putExtra("after_training", true);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }

                @Override
                public void k() {
                }
            });

            // When the caller passes is_ad_showed as true, no ad is loaded here.
            if(!adShown){
                AdRequest ad = new AdRequest.Builder().build();

                interstitialAd.loadAd(ad);
            }
        }

    }


    /**
     * Counts the text from beg to target over 1000 ms, setting it on every frame, so the last
     * value shown is target.
     */
    public void animateCounter(int beg, int target, final TextView textView){
        ValueAnimator va = ValueAnimator.ofInt(beg, target);
        int mDuration = 1000;
        va.setDuration(mDuration);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {

                textView.setText(animation.getAnimatedValue().toString());
            }
        });
        va.start();
    }

    /**
     * Converts dp to pixels for the current screen density; for example, 32 dp at density 2.0
     * gives 64 px.
     */
    protected float dpToPx(float dp){
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    void initViews(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarEndTraining);
        setSupportActionBar(toolbar);
        getSupportActionBar().v("");

        decoView = (DecoView) findViewById(R.id.dynamicArcView);

        absRepeatsView = (TextView) findViewById(R.id.text_view_end_training_abs_repeats);
        armsRepeatsView = (TextView) findViewById(R.id.text_view_end_training_arms_repeats);
        chestRepeatsView = (TextView) findViewById(R.id.text_view_end_training_chest_repeats);
    }


    @Override
    public void onBackPressed(){
        // super.onBackPressed is never called, so this activity is not finished here. Leaving
        // depends on the ad path or on starting MainActivity with CLEAR_TOP.
        if(interstitialAd.b()){
            interstitialAd.i();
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


        // Order matters. initViews assigns decoView for the series setup. readIntentExtras
        // supplies the counts for playAnimations and preferences for initAds. Each series must be
        // added before playAnimations uses its index.
        initViews();

        readIntentExtras();

        initBackgroundSeries();
        initAbsSeries();
        initArmsSeries();
        initChestSeries();

        playAnimations();

        initAds();
    }

    /**
     * Schedules a daily, inexact, wake-up broadcast to NotificationPublisher at the given time of
     * day.
     */
    private void scheduleReminder(Calendar calendar){
        Intent notificationIntent = new Intent(this, NotificationPublisher.class);
        notificationIntent.putExtra(NotificationPublisher.EXTRA_NOTIFICATION_ID, 1);
        // The request code and intent are the same on every call, so with FLAG_UPDATE_CURRENT the
        // PendingIntent is reused and AlarmManager replaces the earlier alarm instead of adding a
        // second.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

        // A time already past today moves to tomorrow: picking 07:00 at 09:30 fires first at 07:00
        // the next day. One day is enough because the calendar starts from today's date.
        if(calendar.getTimeInMillis()-System.currentTimeMillis()<0) {
            calendar.setTimeInMillis(calendar.getTimeInMillis()+oneDayMillis);
        }

        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);

        preferences.edit().putBoolean("isReminderAdded", true).apply();
        // Leaves the screen by the same path as the back button.
        this.onBackPressed();
    }

    private void askReminderTime(){
        // The dialog opens preset to the current time in 24-hour form.
        Calendar currentTime = Calendar.getInstance();
        currentTime.setTimeInMillis(System.currentTimeMillis());

        int hour = currentTime.get(Calendar.HOUR_OF_DAY);
        int minute = currentTime.get(Calendar.MINUTE);


        TimePickerDialog timePickerDialog = new TimePickerDialog(this, R.style.TimePicker,
                new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Only the hour and minute are set; seconds and milliseconds keep their current
                // values.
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

        // Marked as asked as soon as the dialog shows, so even if the dialog is cancelled the
        // prompt is never offered again.
        preferences.edit().putBoolean("isRemindMeAsked", true).apply();
    }

    /**
     * The first completion offers the reminder picker; later completions go straight to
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
