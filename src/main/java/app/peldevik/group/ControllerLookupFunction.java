/*
 * Adapts the presenter's status-store lookup to a Function, so canAddPeldevik can map each
 * multiplexer controller to its optional hosted device.
 */
package app.peldevik.group;

import app.braromex.PeldevikController;

import java.util.function.Function;

public final class ControllerLookupFunction implements Function {
    public final PeldevikGroupPresenter presenter;

    public ControllerLookupFunction(PeldevikGroupPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final Object apply(Object obj) {
        return PeldevikGroupPresenter.findController(this.presenter, (PeldevikController) obj);
    }

}
