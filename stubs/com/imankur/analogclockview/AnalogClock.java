// Stand-in for AnalogClockView's AnalogClock: the framework's android.widget.AnalogClock,
// whose inherited setTimeZone(String) (API 31+) shows the current time of that zone.
package com.imankur.analogclockview;

import android.content.Context;
import android.util.AttributeSet;

public class AnalogClock extends android.widget.AnalogClock {
    public AnalogClock(Context context) {
        super(context);
    }

    public AnalogClock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
