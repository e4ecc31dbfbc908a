package app.device3;

import presenter.ExtendedView;

/**
 * Extended view receiving light control lifecycle callbacks and a busy flag.
 */
public interface LightControlView extends ExtendedView {

   void onCancel();

   void onRetry();

   void onStart();

   void onFinish();

   void onPause();

   void onDestroy();

   void setBusy(boolean busy);

   void onBind();
}
