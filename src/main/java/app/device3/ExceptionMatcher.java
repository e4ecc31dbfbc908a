/*
 * Raw Function returning whether a Throwable is an instance of the held class, so subclasses match
 * and null gives false.
 */
package app.device3;

import java.util.function.Function;

public final class ExceptionMatcher implements Function {

   public final Class exceptionType;

   public ExceptionMatcher(Class exceptionType) {
      this.exceptionType = exceptionType;
   }

   @Override
   public final Object apply(Object obj) {
      return this.exceptionType.isInstance((Throwable)obj);
   }
}
