/*
 * Immutable state of the profile edit dialog: the name, whether it is a new profile, whether
 * submit and renaming are allowed, the card size, and whether leaving needs confirmation. Each
 * change goes through toBuilder, a setter and build, which produce a fresh instance.
 */
package app.workspace.profiles;

public class UpdateWorkspaceProfileViewState {
    private final String name;
    private final boolean newProfile;
    private final boolean submitAllowed;
    private final int cardSize;
    private final boolean renamingAllowed;
    private final boolean confirmationRequired;

    /**
     * Takes the card size already resolved by the builder; no field is validated, so a null name
     * is accepted.
     */
    UpdateWorkspaceProfileViewState(String name, boolean newProfile, boolean submitAllowed, int cardSize,
            boolean renamingAllowed, boolean confirmationRequired) {
        this.name = name;
        this.newProfile = newProfile;
        this.submitAllowed = submitAllowed;
        this.cardSize = cardSize;
        this.renamingAllowed = renamingAllowed;
        this.confirmationRequired = confirmationRequired;
    }

    /**
     * Used only by Builder.build when setCardSize was never called.
     */
    private static int defaultCardSize() {
        return 3;
    }

    public static Builder builder() {
        return new Builder();
    }

    public int getCardSize() {
        return cardSize;
    }

    public String getName() {
        return name;
    }

    public boolean isConfirmationRequired() {
        return confirmationRequired;
    }

    /**
     * Unsaved edits exist exactly when leaving needs confirmation; the editor screen asks it so.
     */
    public boolean hasChanges() {
        return confirmationRequired;
    }

    public boolean isNewProfile() {
        return newProfile;
    }

    public boolean isRenamingAllowed() {
        return renamingAllowed;
    }

    public boolean isSubmitAllowed() {
        return submitAllowed;
    }

    /**
     * Always calls setCardSize, so a copy keeps the current size, even 0, instead of falling back
     * to 3.
     */
    public Builder toBuilder() {
        return new Builder()
                .setName(name)
                .setNewProfile(newProfile)
                .setSubmitAllowed(submitAllowed)
                .setCardSize(cardSize)
                .setRenamingAllowed(renamingAllowed)
                .setConfirmationRequired(confirmationRequired);
    }

    public static class Builder {
        private String name;
        private boolean newProfile;
        private boolean submitAllowed;
        /**
         * Records whether setCardSize ran, because a value of 0 on its own cannot tell an unset
         * size from an explicit 0.
         */
        private boolean cardSizeSet;
        private int cardSize;
        private boolean renamingAllowed;
        private boolean confirmationRequired;

        /**
         * Package-private, so only this package can start a builder.
         */
        Builder() {}

        /**
         * For example, builder().build() gives card size 3, while builder().setCardSize(0).build()
         * gives 0; the boolean fields default to false and the name to null.
         */
        public UpdateWorkspaceProfileViewState build() {
            // fall back to the default card size unless one was set
            int cardSize = cardSizeSet ? this.cardSize : defaultCardSize();
            return new UpdateWorkspaceProfileViewState(name, newProfile, submitAllowed, cardSize, renamingAllowed, confirmationRequired);
        }

        public Builder setCardSize(int cardSize) {
            this.cardSize = cardSize;
            cardSizeSet = true;
            return this;
        }

        public Builder setConfirmationRequired(boolean confirmationRequired) {
            this.confirmationRequired = confirmationRequired;
            return this;
        }

        public Builder setNewProfile(boolean newProfile) {
            this.newProfile = newProfile;
            return this;
        }

        public Builder setRenamingAllowed(boolean renamingAllowed) {
            this.renamingAllowed = renamingAllowed;
            return this;
        }

        public Builder setSubmitAllowed(boolean submitAllowed) {
            this.submitAllowed = submitAllowed;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        @Override
        public String toString() {
            // Prints the builder's raw card size field, which can differ from what build uses when
            // no size was set.
            return "UpdateWorkspaceProfileContract.ViewState.ViewStateBuilder(name=" + name + ", isNewProfile=" + newProfile
                    + ", isSubmitAllowed=" + submitAllowed + ", currentCardSize$value=" + cardSize + ", isRenamingAllowed=" + renamingAllowed
                    + ", isConfirmationRequired=" + confirmationRequired + ")";
        }
    }
}
