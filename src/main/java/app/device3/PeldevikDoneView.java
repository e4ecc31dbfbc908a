package app.device3;

import presenter.ViewContract;

/**
 * Contract whose finish ends the flow after a peldevik is assigned.
 */
public interface PeldevikDoneView extends ViewContract {

   @Override
   void finish();
}
