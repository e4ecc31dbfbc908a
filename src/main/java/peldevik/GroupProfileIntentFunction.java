/*
 * Maps a group id to the tap intent for an updated-profile notice. apply casts its input to String
 * and hands it, with the stored notifier and controller id, to PeldevikNotifier.createGroupIntent.
 * That call builds a stack through group details that ends at the profile screen.
 */
package peldevik;


import java.util.function.Function;

public final class GroupProfileIntentFunction implements Function {
    public final PeldevikNotifier notifier;
    public final String controllerId;

    public GroupProfileIntentFunction(PeldevikNotifier notifier, String controllerId) {
        this.notifier = notifier;
        this.controllerId = controllerId;
    }

    public Function andThen(Function function) {
        return Function.super.andThen(function);
    }

    @Override
    public final Object apply(Object groupId) {
        return PeldevikNotifier.createGroupIntent(notifier, controllerId, (String) groupId);
    }

    public Function compose(Function function) {
        return Function.super.compose(function);
    }
}
