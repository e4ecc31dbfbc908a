package app.peldevik.group;

import app.fenvivio.VisitableDevice;

import java.util.function.Function;

/**
 * Sort key for group members: the device entity's name. It throws for any type other than the two
 * peldevik entities.
 */
public final class PeldevikDescriptionFunction implements Function {
    public final PeldevikGroupPresenter presenter;

    public PeldevikDescriptionFunction(PeldevikGroupPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final Object apply(Object obj) {
        return PeldevikGroupPresenter.describePeldevik(this.presenter, (VisitableDevice) obj);
    }

}
