/*
 * Immutable reading that stores a timestamp, source, level, measure, index and limit, and exposes
 * the measure and level through Provider.
 */
package app.reading;

public class Reading implements Provider {

	public final long timestamp;
	public final Source source;
	public final Level level;
	public final Measure measure;
	public final int index;
	public final int limit;

	public Reading(long timestamp, Source source, Level level,
			Measure measure, int index, int limit) {
		this.timestamp = timestamp;
		this.source = source;
		this.level = level;
		this.measure = measure;
		this.index = index;
		this.limit = limit;
	}

	@Override
	public Measure getMeasure() {
		return measure;
	}

	@Override
	public Level getLevel() {
		return level;
	}

	public Source getSource() {
		return source;
	}

	public long getTimestamp() {
		return timestamp;
	}

	/**
	 * Strict comparison: a reading whose timestamp equals aTimestamp is not older, so 1000 against
	 * 1000 returns false.
	 */
	public boolean isOlderThan(long aTimestamp) {
		return timestamp < aTimestamp;
	}

}
