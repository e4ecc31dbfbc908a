package peldevik.details;

import org.jetbrains.annotations.NotNull;

import presenter.PageView;

/**
 * Screen driven by PeldeVikDetailsPresenter. The id arguments carry the presenter's controllerId.
 */
public interface PeldeVikControllerView extends PageView {

    void showControllerName(@NotNull String id);

    void showControllerError(@NotNull String id);

    void showControllerWarning(@NotNull String id);

    void showFirstControllerName(@NotNull String id);

    void showState(@NotNull PeldeVikDetailsState state);

    void showLoadPortError();

    void showSaveSuccess();
}
