/*
 * Maps battery voltages in millivolts to charge percents using one of four fixed tables, chosen by
 * type 0 to 3. levelFor returns the highest percent whose threshold the voltage reaches.
 * stepTowards caps how many table levels the reported percent may move per call, using
 * AscendingStepFilter and DescendingStepFilter to select the levels in between.
 */
package app.battery3;

import com.google.common.base.Preconditions;

import com.google.common.collect.ImmutableSortedMap;

import com.google.common.primitives.Ints;

import java.util.Arrays;

import java.util.Map;
import java.util.SortedMap;

final class ChargeCurve {

    // Charge percent mapped to the minimum voltage in millivolts, highest percent first
    private final SortedMap<Integer, Integer> levels;

    private final int type;

    private ChargeCurve(SortedMap<Integer, Integer> map, int type) {
        // An empty table is refused, so maxLevel's firstKey and levelFor's loop always have
        // entries.
        Preconditions.checkArgument(!map.isEmpty());
        this.levels = map;
        this.type = type;
    }

    public static boolean isInRangeUp(int from, int to, int value) {
        return from < value && value <= to;
    }

    public static boolean isInRangeDown(int from, int to, int value) {
        return from > value && value >= to;
    }

    public static ChargeCurve forType(int type) {
        ImmutableSortedMap map;
        if (type == 0) {
            // reverseOrder makes iteration start at 100, which levelFor relies on to return the
            // highest level reached.
            map = ImmutableSortedMap.reverseOrder().put(100, 12700).put(90, 12600).put(75, 12450).put(50, 12250).put(25, 12100).put(10, 12000).put(0, 11800).build();
        } else if (type == 1) {
            map = ImmutableSortedMap.reverseOrder().put(100, 12850).put(90, 12750).put(75, 12650).put(50, 12350).put(25, 12000).put(10, 11900).put(0, 11800).build();
        } else if (type == 2) {
            map = ImmutableSortedMap.reverseOrder().put(100, 12800).put(90, 12700).put(75, 12600).put(50, 12300).put(25, 12000).put(10, 11900).put(0, 11800).build();
        } else if (type != 3) {
            throw new IllegalStateException("Unexpected value: " + type);
        } else {
            // Type 3 uses its own thresholds, from 11500 mV at 0 up to 13400 mV at 100.
            map = ImmutableSortedMap.reverseOrder().put(100, 13400).put(90, 13320).put(75, 13230).put(50, 13130).put(25, 12950).put(10, 12200).put(0, 11500).build();
        }
        return new ChargeCurve(map, type);
    }

    public int levelFor(int voltage) {
        for (Map.Entry<Integer, Integer> entry : this.levels.entrySet()) {
            // With type 0, a reading of 12300 mV fails 12700, 12600 and 12450, then first meets
            // 12250, giving 50.
            if (voltage >= entry.getValue().intValue()) {
                return entry.getKey().intValue();
            }
        }
        // Below the 0 percent threshold the result is still 0, for example 11700 mV on type 0.
        return 0;
    }

    // Moves from the current level towards the level of the given voltage by at most the given number of steps
    public int stepTowards(int current, int voltage, int steps) {
        Preconditions.checkArgument(steps > 0, "Steps: " + steps);
        int minValue = levelFor(voltage);
        if (minValue > current) {
            // Levels above current and up to the target, in table (descending) order; for type 0,
            // current 10 and target 75 give [75, 50, 25].
            int[] array = this.levels.keySet().stream().mapToInt(Integer::intValue).filter(new AscendingStepFilter(current, minValue)).toArray();
            if (array.length == 0) {
                return minValue;
            }
            // A single level is returned whatever the step count, which is at least 1.
            if (array.length == 1) {
                return array[0];
            }
            // Once ascending, limit keeps the nearest steps and max takes the farthest of them:
            // [25, 50, 75] gives 25 with 1 step and 50 with 2.
            Ints.reverse(array);
            return Arrays.stream(array).limit(steps).max().orElse(minValue);
        } else if (minValue >= current) {
            return minValue;
        } else {
            // Levels below current and down to the target, highest first, so limit then min gives
            // the lowest within reach: type 0, current 90 and target 25 give [75, 50, 25], and 2
            // steps yield 50.
            return this.levels.keySet().stream().mapToInt(Integer::intValue).filter(new DescendingStepFilter(current, minValue)).limit(steps).min().orElse(minValue);
        }
    }

    /**
     * Returns the voltage threshold of the highest percent, not a percent: 12700 mV for type 0.
     */
    public int maxLevel() {
        return this.levels.get(this.levels.firstKey()).intValue();
    }
}
