package injection;

/**
 * A Hilt-injected fragment that hands out its generated component (Hilt's GeneratedComponentManager under the name the voltmeter screens use).
 */
public interface GeneratedComponentSource extends dagger.hilt.internal.GeneratedComponentManager<Object> {
}
