/*
 * A countdown timer that ticks every 1000 ms and emits a TimerTick with the whole seconds left,
 * then emits StateReducer.INSTANCE when it finishes.
 */
package ui;

import android.os.CountDownTimer;

import app.tracing.StateReducer;

public final class CountdownTicker extends CountDownTimer {
    public final EventSink sink;

    public CountdownTicker(long j10, EventSink eventSink) {
        super(j10, 1000);
        this.sink = eventSink;
    }

    @Override
    public final void onFinish() {
        this.sink.emit(StateReducer.INSTANCE);
    }

    @Override
    public final void onTick(long j10) {
        EventSink eventSink = this.sink;
        // Integer division truncates, so 2999 ms left gives 2.
        eventSink.emit(new TimerTick(j10 / 1000, eventSink));
    }
}
