package ranges;

/**
 * Base of the range helpers; the helpers themselves are static methods of its subclasses.
 */
abstract class RangeBase {
}
