package app.image;

import app.databinding.AutoCompleteInputBinding;
import app.profile.ProfileSummary;
import results.ProfileResultsView;
import app.workspace.profile.ProfilePresenter;

import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Objects;

import java.util.function.Function;

/**
 * A view holder bound to a filter string; it shows the results of the presenter that
 * {@link #queryMapper} returns for that filter while the view is attached.
 */
public class FilterViewHolder extends RecyclerView.ViewHolder {
    // Dependencies
    private final AutoCompleteInputBinding binding;
    /**
     * Called only when the filter text changes, so one presenter is reused across rebinds to the
     * same filter.
     */
    private final Function<String, ProfilePresenter> queryMapper;
    private final ViewListener listener;

    // State
    /**
     * The last filter this view holder was bound to; the presenter is only replaced when the
     * filter changes.
     */
    @Nullable
    private String currentFilter;
    /**
     * The presenter for {@link #currentFilter}, retrieved by the {@link #queryMapper}.
     */
    @Nullable
    private ProfilePresenter dataSource;
    /**
     * Whether {@link #listener} is currently attached to {@link #dataSource}.
     */
    private boolean registered;

    /**
     * Creates a new view holder for the given view binding.
     *
     * @param queryMapper {@link #queryMapper}
     */
    public FilterViewHolder(@NonNull AutoCompleteInputBinding binding,
                            Function<String, ProfilePresenter> queryMapper) {
        super(binding.getRoot());
        this.binding = binding;
        this.queryMapper = queryMapper;

        listener = new ViewListener(binding);

        // Attach while the view is in a window, once a presenter is bound
        binding.getRoot().addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                if (dataSource != null) {
                    attachListener();
                }
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
                // Detaching off-screen stops results from reaching a view that is not shown. The
                // next attach event registers the listener again.
                detachListener();
            }
        });
    }

    // Listener registration/deregistration

    private void attachListener() {
        // The registered flag keeps repeated attach calls from registering twice. This requires
        // dataSource to be set.
        if (!registered) {
            dataSource.attachView(listener);
            registered = true;
        }
    }

    private void detachListener() {
        if (registered) {
            dataSource.detachView(listener);
            registered = false;
        }
    }

    /**
     * Re-binds this view holder to the given filter.
     */
    public void bind(@NonNull String filterText) {
        // Detaching must come first, so the listener leaves the old presenter before dataSource
        // may be replaced. Done later, the flag would refer to the new presenter and the old
        // registration would remain.
        detachListener();

        if (!Objects.equals(currentFilter, filterText)) {
            dataSource = queryMapper.apply(filterText);
        }
        currentFilter = filterText;

        // This registers even if the view is not yet in a window. The attach event then finds
        // registered already true.
        attachListener();
    }

    /**
     * Shows errors and forwards selected profiles to the presenter.
     */
    private class ViewListener extends ProfileResultsView {

        protected ViewListener(AutoCompleteInputBinding binding) {
            super(binding);
        }

        @Override
        public void showError(String errorMessage) {
            Toast.makeText(binding.getRoot().getContext(), errorMessage, Toast.LENGTH_LONG)
                    .show();
        }

        @Override
        public void showLoading() {
            // Intentionally empty
        }

        @Override
        protected void onProfileSelected(ProfileSummary selectedSummary) {
            // Selections go to whichever presenter is bound when the profile is selected, not when
            // the listener was created.
            FilterViewHolder.this.dataSource.selectProfile(selectedSummary);
        }

        @Override
        public void showEmptyResult() {
            // Intentionally empty
        }
    }
}
