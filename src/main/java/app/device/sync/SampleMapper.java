package app.device.sync;

import app.braromex.PeldevikControllerProfile;

import java.util.function.Function;

/**
 * Casts each input to PeldevikControllerProfile and passes it, with the fixed offset, to
 * DeviceManager.chargeStateOf. Other types fail the cast.
 */
public final class SampleMapper implements Function {
    public final int offset;

    public SampleMapper(int anOffset) {
        offset = anOffset;
    }

    public Function andThen(Function function) {
        return Function.super.andThen(function);
    }

    @Override
    public final Object apply(Object profile) {
        return DeviceManager.chargeStateOf(offset, (PeldevikControllerProfile) profile);
    }

    public Function compose(Function function) {
        return Function.super.compose(function);
    }
}
