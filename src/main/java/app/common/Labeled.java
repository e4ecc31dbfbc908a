package app.common;

/**
 * Supplies a textual label.
 */
public interface Labeled {

    /**
     * Provides the label value.
     *
     * @return label text
     */
    String getLabel();

}
