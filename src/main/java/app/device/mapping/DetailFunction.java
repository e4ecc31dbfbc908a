/*
 * Adapts ControllerStateBuilder.toFailure to a Function by casting each input to FaultCode and
 * passing it along with the held stateBuilder.
 */
package app.device.mapping;

import app.braromex.FaultCode;

import java.util.function.Function;

public final class DetailFunction implements Function {
    public final ControllerStateBuilder stateBuilder;

    public DetailFunction(ControllerStateBuilder controllerStateBuilder) {
        this.stateBuilder = controllerStateBuilder;
    }

    @Override
    public final Object apply(Object obj) {
        return ControllerStateBuilder.toFailure(this.stateBuilder, (FaultCode) obj);
    }
}
