/*
 * Holds the desired actions of a switcher session, keyed first by switcher index and then by
 * action position. createSwitcherList turns them into exactly two Switcher objects, for indices 1
 * and 2. A missing slot or entry becomes action type 3 with no time set. A present entry gives its
 * type and its time of day in milliseconds since midnight. The start time is stored and returned
 * but is not read by createSwitcherList.
 */
package app.bluetooth.switcher;

import app.devices5.Switcher;

import java.time.LocalDateTime;
import java.time.LocalTime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;

/**
 * Desired switcher configuration data.
 */
public final class SwitcherSessionConfig {

    private LocalDateTime startTime;

    /**
     * getActions returns this map itself, so whatever is put through it is what createSwitcherList
     * reads.
     */
    private final Map<Integer, SwitcherSlot> actions = new HashMap<>();

    public LocalDateTime getStartTime() {
        return startTime;
    }

    public Map<Integer, SwitcherSlot> getActions() {
        return actions;
    }

    public void setStartTime(LocalDateTime dateTime) {
        startTime = dateTime;
    }

    /**
     *  @return List of switchers to build actions
     */
    public List<Switcher> createSwitcherList() {
        List<Switcher> switchers = new ArrayList<>();
        // Only these two indices are built; slots stored under any other key are ignored.
        int[] indices = new int[]{1, 2};
        Map<Integer, SwitcherSlot> actions = getActions();
        for (int switcherIndex : indices) {
            Switcher.SwitchBuilder builder = Switcher.builder()
                    .setIdentifier("dummy-switcher")
                    .setSwitcherIndex(switcherIndex);

            SwitcherSlot slot = actions.get(switcherIndex);
            if (slot == null) {
                // A switcher with no slot gets type 3 in both positions and no action times.
                builder.setAction1(3)
                        .setAction2(3);
            } else {
                Map<Integer, SwitcherActionEntry> entries = slot.getEntries();

                SwitcherActionEntry action1 = entries.get(1);
                if (action1 == null) {
                    builder.setAction1(3);
                } else {
                    // Only entry keys 1 and 2 are read. For example, 07:30:15 is 27015 seconds of
                    // the day, giving 27015000 ms as a long.
                    builder.setAction1(action1.getType())
                            .setActionTime1(action1.getTime().toSecondOfDay() * 1000L);
                }

                SwitcherActionEntry action2 = entries.get(2);
                if (action2 == null) {
                    builder.setAction2(3);
                } else {
                    builder.setAction2(action2.getType())
                            .setActionTime2(action2.getTime().toSecondOfDay() * 1000L);
                }
            }

            switchers.add(builder.build());
        }

        return switchers;
    }

    public static final class SwitcherSlot {

        public final int index;

        public final Map<Integer, SwitcherActionEntry> entries = new HashMap<>();

        public SwitcherSlot(int index) {
            this.index = index;
        }

        public Map<Integer, SwitcherActionEntry> getEntries() {
            return entries;
        }

        public int getIndex() {
            return index;
        }

        /**
         * Equality depends on the index and on the entries map's content; entries is set at
         * construction, so its null branch does not occur here.
         */
        @Override
        public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof SwitcherSlot)) return false;
            final SwitcherSlot other = (SwitcherSlot)o;
            if (this.getIndex() != other.getIndex()) return false;
            final Object this$entries = this.getEntries();
            final Object other$entries = other.getEntries();
            if (this$entries == null ? other$entries != null : !this$entries.equals(other$entries)) return false;
            return true;
        }

        @Override
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            result = result * PRIME + this.getIndex();
            final Object $entries = this.getEntries();
            result = result * PRIME + ($entries == null ? 43 : $entries.hashCode());
            return result;
        }
    }

    /**
     * Lombok supplies the all-args constructor, getters, value equality and a builder whose
     * setters are withIndex, withType and withTime. The entry's own index is not read by
     * createSwitcherList; its key in the slot's map decides the position.
     */
    @AllArgsConstructor
    @Getter
    @EqualsAndHashCode
    @Builder(setterPrefix = "with")
    public static final class SwitcherActionEntry {

        private final int index;
        private final int type;

        /**
         * Lombok adds a null check, so building an entry without a time throws
         * NullPointerException.
         */
        @NonNull
        private final LocalTime time;
    }

}
