package prirefen.rt6620;

import android.os.Handler;

/**
 * The screen's tick: while isRunningFlg is set, sends message 8 to handler every TICK_MS and
 * counts the tick into the activity's "past" counters. timeCount runs 0..19 and wraps, so the
 * hint gets 2 s hidden from 0 (its 800 ms fade-out) and 2 s shown from 10 (its 1800 ms
 * fade-in), and every fourth tick (800 ms) is a full refresh.
 */
public class MyTimer extends Thread {
    private static final int TICK_MS = 200;
    private static final int CYCLE = 20;

    /** Beep gaps in ticks. */
    public static int beepShortInterval = 2;
    public static int beepLongInterval = 10;

    public Handler handler;
    public volatile boolean isRunningFlg;
    public volatile int timeCount, runningPast, popTextShowPast, soundPlayPast, userOperationTimePast;

    @Override
    public void run() {
        while (isRunningFlg) {
            handler.sendEmptyMessage(8);
            try {
                Thread.sleep(TICK_MS);
            } catch (InterruptedException e) {
                return;
            }
            runningPast++;
            popTextShowPast++;
            soundPlayPast++;
            userOperationTimePast++;
            timeCount = (timeCount + 1) % CYCLE;
        }
    }
}
