/*
 * Holds the view state for the switcher details screen. It is exposed through getters only and
 * changed by copying with toBuilder. The constructor is package-private, and profiles default to
 * an empty list when the builder leaves them unset.
 */
package app.switcher2;

import app.fenvivio.SmartSwitcherDeviceEntity;

import util.ListUtils;

import java.util.List;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;

public interface SmartSwitcherDetailsContract {

    @AllArgsConstructor(access = AccessLevel.PACKAGE)
    @Getter
    @Builder(toBuilder = true)
    class ViewState {

        private final SmartSwitcherDeviceEntity controllerEntity;

        private final String controllerName;

        private final boolean isMultiplexed;

        private final boolean isConfirmationRequiredForTriggering;

        private final boolean isProfileSet;

        @Builder.Default
        private List profiles = ListUtils.emptyList();

    }
}
