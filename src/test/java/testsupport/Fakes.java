/*
 * Each call on a proxy first asks the Answer with the method name and arguments, and falls back to
 * a default picked from the method's return type only when that gives null or no Answer is given.
 */
package testsupport;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Optional;

/**
 * Interface fakes for the tests: a proxy that answers what the given function answers, otherwise
 * empty collections and optionals, false, 0 and null.
 */
public final class Fakes {

    public interface Answer {
        Object answer(String name, Object[] args);
    }

    private Fakes() {
    }

    @SuppressWarnings("unchecked")
    public static <T> T proxy(Class<T> type, Answer answer) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (self, method, args) -> {
            // A null result cannot force null for collection or Optional return types; those
            // always get empty values.
            Object result = answer == null ? null : answer.answer(method.getName(), args);
            if (result != null) {
                return result;
            }
            Class<?> returned = method.getReturnType();
            if (Collection.class.isAssignableFrom(returned)) {
                return new ArrayList<>();
            }
            if (returned == Optional.class) {
                return Optional.empty();
            }
            if (returned == boolean.class) {
                return false;
            }
            // int yields 0; any other return type not handled above gets null.
            return returned == int.class ? 0 : null;
        });
    }
}
