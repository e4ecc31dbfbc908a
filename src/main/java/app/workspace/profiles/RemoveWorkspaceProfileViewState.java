/*
 * Immutable holder for the profile name shown in the removal dialog; the builder and toBuilder
 * produce modified copies, and a builder that is never given a name builds a state with a null
 * name.
 */
package app.workspace.profiles;

public class RemoveWorkspaceProfileViewState {
    private final String name;

    RemoveWorkspaceProfileViewState(String name) {
        this.name = name;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getName() {
        return name;
    }

    public Builder toBuilder() {
        return new Builder().setName(name);
    }

    public static class Builder {
        private String name;

        /**
         * Package-private, so only this package creates builders.
         */
        Builder() {}

        public RemoveWorkspaceProfileViewState build() {
            return new RemoveWorkspaceProfileViewState(name);
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        @Override
        public String toString() {
            return "RemoveWorkspaceProfileContract.ViewState.ViewStateBuilder(name=" + name + ")";
        }
    }
}
