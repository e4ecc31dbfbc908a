/*
 * Holds the text for the description card: the full description and the part of it that becomes a
 * link. Instances are made through the nested builder and have no setters afterwards. The
 * description doubles as the label that the hubs adapter uses for diffing and stable ids, and
 * equality and hashing use both fields.
 */
package com.gallarex.btbattery.ui.hubs;

import app.common.ItemMatcher;
import app.common.Labeled;

public final class HubsDescriptionEntity implements Labeled, ItemMatcher {
    private final String description;
    private final String linkText;

    public static HubsDescriptionEntityBuilder builder() {
        return new HubsDescriptionEntityBuilder();
    }

    /**
     * The cast requires item to be a HubsDescriptionEntity or null; null yields false through
     * equals.
     */
    @Override
    public boolean matches(Object item) {
        return isEqualTo((HubsDescriptionEntity) item);
    }

    @Override
    public String getLabel() {
        return description;
    }

    /**
     * Delegates to equals, so two entities match exactly when both description and link text are
     * equal, nulls included.
     */
    public boolean isEqualTo(HubsDescriptionEntity entity) {
        return equals(entity);
    }

    public String getDescription() {
        return description;
    }

    public String getLinkText() {
        return linkText;
    }

    HubsDescriptionEntity(String description, String linkText) {
        this.description = description;
        this.linkText = linkText;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof HubsDescriptionEntity)) {
            return false;
        }
        HubsDescriptionEntity other = (HubsDescriptionEntity) o;
        String thisDescription = getDescription();
        String otherDescription = other.getDescription();
        if (thisDescription == null ? otherDescription != null : !thisDescription.equals(otherDescription)) {
            return false;
        }
        String thisLinkText = getLinkText();
        String otherLinkText = other.getLinkText();
        if (thisLinkText == null ? otherLinkText != null : !thisLinkText.equals(otherLinkText)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        String thisDescription = getDescription();
        // Worked example: with both fields null, result is 43 + 59 = 102 and the hash is 102*59 +
        // 43 = 6061. Equal entities always produce equal hashes because both fields feed in.
        int result = (thisDescription == null ? 43 : thisDescription.hashCode()) + 59;
        String thisLinkText = getLinkText();
        return result * 59 + (thisLinkText != null ? thisLinkText.hashCode() : 43);
    }

    public static class HubsDescriptionEntityBuilder {
        private String description;
        private String linkText;

        /**
         * Fields left unset are passed on as null; the builder can be reused, and each build
         * returns a new entity with the current values.
         */
        public HubsDescriptionEntity build() {
            return new HubsDescriptionEntity(description, linkText);
        }

        public HubsDescriptionEntityBuilder setDescription(String str) {
            description = str;
            return this;
        }

        public HubsDescriptionEntityBuilder setLinkText(String str) {
            linkText = str;
            return this;
        }

        HubsDescriptionEntityBuilder() {}

        @Override
        public String toString() {
            return "HubsDescriptionEntity.HubsDescriptionEntityBuilder(description=" + description + ", linkText=" + linkText + ")";
        }
    }
}
