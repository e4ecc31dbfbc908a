package app.battery4;

/**
 * Whether a feature is enabled, disabled or not known.
 */
public enum ControlState {
  /**
   * Default state for a SourceReading until another value is set.
   */
  Unknown,
  Enabled,
  Disabled;
  
}
