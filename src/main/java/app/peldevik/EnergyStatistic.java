/*
 * Holds one snapshot of energy counters as longs: consumed and generated energy for the day,
 * month, year and total, plus a timestamp. Instances are immutable and are created only through
 * EnergyStatisticBuilder, whose chained setters fill in values and whose build() passes them to
 * the private constructor. Lombok's @Getter supplies the read side, and toString prints every
 * field for logs.
 */
package app.peldevik;

import lombok.Getter;

@Getter
public class EnergyStatistic {

    /**
     * The timestamp is carried unchanged from the builder. This class neither sets nor checks it,
     * so a builder that never calls timestamp() yields 0.
     */
    private final long timestamp;

    private final long consumedDayEnergy;
    private final long consumedMonthEnergy;
    private final long consumedTotalEnergy;
    private final long consumedYearEnergy;

    private final long generatedDayEnergy;
    private final long generatedMonthEnergy;
    private final long generatedTotalEnergy;
    private final long generatedYearEnergy;

    /**
     * Each group of parameters runs day, month, year, total, while the fields declare total before
     * year. All nine parameters are long, so a swapped argument in build() compiles cleanly and
     * silently mixes counters; keep build() in this exact order.
     */
    private EnergyStatistic(long timestamp,
                            long consumedDayEnergy,
                            long consumedMonthEnergy,
                            long consumedYearEnergy,
                            long consumedTotalEnergy,
                            long generatedDayEnergy,
                            long generatedMonthEnergy,
                            long generatedYearEnergy,
                            long generatedTotalEnergy) {
        this.timestamp = timestamp;


        this.consumedDayEnergy = consumedDayEnergy;
        this.consumedMonthEnergy = consumedMonthEnergy;
        this.consumedYearEnergy = consumedYearEnergy;
        this.consumedTotalEnergy = consumedTotalEnergy;

        this.generatedDayEnergy = generatedDayEnergy;
        this.generatedMonthEnergy = generatedMonthEnergy;
        this.generatedYearEnergy = generatedYearEnergy;
        this.generatedTotalEnergy = generatedTotalEnergy;


    }

    /**
     * The builder's constructor is package-private, so outside this package this method is the
     * only way to obtain one.
     */
    public static EnergyStatisticBuilder builder() {
        return new EnergyStatisticBuilder();
    }

    @Override
    public String toString() {
        // Log output uses the label PeldevikEnergyStatistic rather than the class name.
        return "PeldevikEnergyStatistic(timestamp=" + getTimestamp() + ", consumedDayEnergy=" + getConsumedDayEnergy()
                + ", consumedMonthEnergy=" + getConsumedMonthEnergy() + ", consumedYearEnergy=" + getConsumedYearEnergy()
                + ", consumedTotalEnergy=" + getConsumedTotalEnergy() + ", generatedDayEnergy=" + getGeneratedDayEnergy()
                + ", generatedMonthEnergy=" + getGeneratedMonthEnergy() + ", generatedYearEnergy=" + getGeneratedYearEnergy()
                + ", generatedTotalEnergy=" + getGeneratedTotalEnergy() + ")";
    }

    /**
     * Holds mutable copies of the nine values, and any value not set is still 0 at build(). Each
     * build() makes a new instance from the current values, so later setter calls on a reused
     * builder do not affect statistics already built.
     */
    public static class EnergyStatisticBuilder {
        private long timestamp;
        private long consumedDayEnergy;
        private long consumedMonthEnergy;
        private long consumedYearEnergy;
        private long consumedTotalEnergy;
        private long generatedDayEnergy;
        private long generatedMonthEnergy;
        private long generatedYearEnergy;
        private long generatedTotalEnergy;

        EnergyStatisticBuilder() {}

        /**
         * No value is checked, so negative or zero counters pass through as given.
         */
        public EnergyStatistic build() {
            return new EnergyStatistic(timestamp, consumedDayEnergy, consumedMonthEnergy, consumedYearEnergy,
                    consumedTotalEnergy, generatedDayEnergy, generatedMonthEnergy, generatedYearEnergy,
                    generatedTotalEnergy);
        }

        /**
         * Each setter overwrites the previous value and returns this for chaining. For example,
         * builder().consumedDayEnergy(5).consumedDayEnergy(7).build() gives a consumed day energy
         * of 7.
         */
        public EnergyStatisticBuilder consumedDayEnergy(long consumedDayEnergy) {
            this.consumedDayEnergy = consumedDayEnergy;
            return this;
        }

        public EnergyStatisticBuilder consumedMonthEnergy(long consumedMonthEnergy) {
            this.consumedMonthEnergy = consumedMonthEnergy;
            return this;
        }

        public EnergyStatisticBuilder consumedTotalEnergy(long consumedTotalEnergy) {
            this.consumedTotalEnergy = consumedTotalEnergy;
            return this;
        }

        public EnergyStatisticBuilder consumedYearEnergy(long consumedYearEnergy) {
            this.consumedYearEnergy = consumedYearEnergy;
            return this;
        }

        public EnergyStatisticBuilder generatedDayEnergy(long generatedDayEnergy) {
            this.generatedDayEnergy = generatedDayEnergy;
            return this;
        }

        public EnergyStatisticBuilder generatedMonthEnergy(long generatedMonthEnergy) {
            this.generatedMonthEnergy = generatedMonthEnergy;
            return this;
        }

        public EnergyStatisticBuilder generatedTotalEnergy(long generatedTotalEnergy) {
            this.generatedTotalEnergy = generatedTotalEnergy;
            return this;
        }

        public EnergyStatisticBuilder generatedYearEnergy(long generatedYearEnergy) {
            this.generatedYearEnergy = generatedYearEnergy;
            return this;
        }

        public EnergyStatisticBuilder timestamp(long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        /**
         * Prints the builder's current values, including fields still at 0 because they were never
         * set.
         */
        @Override
        public String toString() {
            return "PeldevikEnergyStatistic.PeldevikEnergyStatisticBuilder(timestamp=" + timestamp + ", consumedDayEnergy=" + consumedDayEnergy
                    + ", consumedMonthEnergy=" + consumedMonthEnergy + ", consumedYearEnergy=" + consumedYearEnergy + ", consumedTotalEnergy=" + consumedTotalEnergy
                    + ", generatedDayEnergy=" + generatedDayEnergy + ", generatedMonthEnergy=" + generatedMonthEnergy + ", generatedYearEnergy=" + generatedYearEnergy
                    + ", generatedTotalEnergy=" + generatedTotalEnergy + ")";
        }
    }

}
