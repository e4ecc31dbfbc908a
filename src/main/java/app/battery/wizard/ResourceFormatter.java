/*
 * Implements LabelFormatter by filling Android string resources with a number. Labels,
 * descriptions and units take an index, and formatLong takes a long value.
 */
package app.battery.wizard;

import android.content.res.Resources;

import app.devicesync.LabelFormatter;
import app.ids.StringResourceIds;

public final class ResourceFormatter implements LabelFormatter {
    private final Resources resources;

    public ResourceFormatter(final Resources resources) {
        this.resources = resources;
    }

    @Override
    public String getLabel(int index) {
        // Labels and descriptions pass index + 1, so index 0 shows as 1. getUnit passes the raw
        // index.
        return this.resources.getString(StringResourceIds.LABEL_FORMAT, index + 1);
    }

    @Override
    public String getDescription(int index) {
        return this.resources.getString(StringResourceIds.DESCRIPTION_FORMAT, index + 1);
    }

    @Override
    public String getUnit(int index) {
        return this.resources.getString(StringResourceIds.UNIT_FORMAT, index);
    }

    @Override
    public String formatLong(long value) {
        return this.resources.getString(StringResourceIds.LONG_VALUE_FORMAT, value);
    }

}
