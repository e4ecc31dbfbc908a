package app.switcher;

import app.devices5.Switcher;

import java.util.function.Function;

/**
 * The two timed actions of a switcher channel as one schedule window. Input other than a
 * Switcher fails the cast.
 */
final class ScheduleWindowFunction implements Function<Object, SwitcherScheduler.ScheduleWindow> {

    @Override
    public SwitcherScheduler.ScheduleWindow apply(Object switcher) {
        return SwitcherScheduler.ScheduleWindow.fromSettings((Switcher) switcher);
    }
}
