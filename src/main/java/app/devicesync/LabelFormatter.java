/*
 * Declares label, description, unit and long-value formatting lookups keyed by numbers.
 */
package app.devicesync;

public interface LabelFormatter {
    String getLabel(int index);

    String getDescription(int index);

    String getUnit(int value);

    String formatLong(long difference);
}
