/*
 * Adapts a BatteryManager into a raw Function that maps a source name to
 * BatteryManager.obtainHistory for that manager.
 */
package app.battery4;


import java.util.function.Function;

public final class SourceNameLookup implements Function {
	public final BatteryManager owner;

	public SourceNameLookup(final BatteryManager owner) {
		this.owner = owner;
	}

	public Function andThen(Function function) {
		return Function.super.andThen(function);
	}

	@Override
	public final Object apply(final Object o) {
		// The input must be a String; any other type fails the cast with ClassCastException.
		return BatteryManager.obtainHistory(this.owner, (String) o);

	}

	public Function compose(Function function) {
		return Function.super.compose(function);
	}
}
