package app.battery4;

import j$.util.function.Function$_CC;

import java.util.function.Function;

public final class SourceNameLookup implements Function {
	public final BatteryManager owner;

	public SourceNameLookup(final BatteryManager owner) {
		this.owner = owner;
	}

	public Function andThen(Function function) {
		return Function$_CC.$default$andThen(this, function);
	}

	/**
	 * The argument must be a String, or the cast throws ClassCastException. Lookup goes through
	 * the owner's history.
	 */
	@Override
	public final Object apply(final Object o) {
		return BatteryManager.getHistory(this.owner, (String) o);

	}

	public Function compose(Function function) {
		return Function$_CC.$default$compose(this, function);
	}
}
