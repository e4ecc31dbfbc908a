/*
 * Final subclass of SessionCommands that passes both suppliers unchanged.
 */
package app.connection;

import java.util.function.Supplier;

final class FinalSessionCommands extends SessionCommands {

	FinalSessionCommands(Supplier sessionSupplier, Supplier deviceIdSupplier) {
		super(sessionSupplier, deviceIdSupplier);

	}
}
