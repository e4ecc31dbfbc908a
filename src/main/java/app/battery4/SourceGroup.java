/*
 * Combines the readings of several named sources, held in an immutable map, into one StatsSource
 * view. Signal, level, temperature and time figures are folded over all readings. Sources without
 * a signal have their charge filled in from offsets the UsageTracker holds against sources that do
 * have one. isUsable decides which readings count toward the average time and the hottest
 * temperature. getCount turns getPeak, getErrors and getLevel into a minutes figure, while several
 * other interface values are fixed constants for a group.
 */
package app.battery4;

import app.device4.ServiceLevel;
import app.reflect.ChargeState;
import app.reflect.SignalAggregate;
import app.reflect.SignalStrength;
import app.reflect.Temperature;
import component.ConnectionType;
import com.google.common.collect.ImmutableMap;

import java.util.Objects;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.stream.Collectors;

import java.util.Map;

abstract class SourceGroup implements StatsSource {
  protected final Map<String, SourceReading> sources;
  private final UsageTracker estimator;
  protected SourceGroup(Map<String, SourceReading> sources, UsageTracker estimator) {
    // ImmutableMap.copyOf takes a snapshot of the caller's map, so later changes to that map do
    // not reach this group; it throws on null keys or values.
    this.sources = ImmutableMap.copyOf(sources);
    this.estimator = estimator;
  }
  /**
   * Mean of the offsets the tracker holds from this source to each other source that has a signal.
   * Integer division truncates: offsets 5 and 8 give 13 / 2 = 6. The result is 0 when no such
   * offset exists.
   */
  private int averageEstimateFromOthers(String name) {
    int totalOffset = 0;
    int count = 0;
    // Average the offsets to every other source that has a signal.
    for (Map.Entry entry : this.sources.entrySet()) {
        String otherName = (String) entry.getKey();
        SourceReading sourceValue = (SourceReading) entry.getValue();
        if (sourceValue
                .getSignalStrength()
                != SignalStrength.NoSignal
                && !Objects.equals(otherName, name)) {
            Optional<Integer> optOffset = this.estimator.getOffset(name, otherName);
            if (optOffset.isPresent()) {
                totalOffset += optOffset.get();
                count++;
            }
        }
    }

    return count == 0 ? 0 : totalOffset / count;
  }
  private static boolean isNonZero(Long millis) {
    return millis != 0L;
  }
  @Override
  public long getUptime() {
    // Smallest nonzero remaining time among the mapped readings. Zeros are dropped so that a
    // source without a figure cannot win the minimum, and 0 is returned when no source has one.
    return this.sources.values().stream()
            .map(new RemainingTimeMapper())
            .filter(SourceGroup::isNonZero)
            .min(Long::compareTo)
            .orElse(0L);
  }
  @Override
  public ConnectionType getLinkKind() {
    // Group abstraction has no specific connection type, return Unknown.
    return ConnectionType.Unknown;
  }
  @Override
  public SignalStrength getPrimarySignal() {
    if (this.sources.isEmpty()) {
      return SignalStrength.NoSignal;
    } else {
      // Keep the signal strength that orders first among all sources.
      SignalStrength currentMax = null;
      for (SourceReading source : this.sources.values()) {
        if (currentMax == null || currentMax.compareTo(source.getSignalStrength()) > 0) {
          currentMax = source.getSignalStrength();
        }
      }
      return currentMax == null ? SignalStrength.NoSignal : currentMax;
    }
  }
  @Override
  public SignalAggregate getPrimaryState() {
     // Each reading is mapped by StatusMapper, and SignalAggregate.fromSignals decides the
     // combined state from that list.
     return SignalAggregate.fromSignals(this.sources.values().stream()
            .map(new StatusMapper())
            .collect(Collectors.toList()));
  }
  /**
   * Here and in the constant accessors below, the group reports fixed values: no secondary signal,
   * inactive, disabled, normal mode, not charging, unknown health and an empty history.
   */
  @Override
  public SignalStrength getSecondarySignal() {
    return SignalStrength.NoSignal;
  }
  @Override
  public SignalAggregate getSecondaryState() {
    return SignalAggregate.Establishing;
  }
  @Override
  public boolean isActive() {
      return false;
  }
  @Override
  public boolean isEnabled() {
      return false;
  }
  @Override
  public ServiceLevel getMode() {
      return ServiceLevel.Normal;
  }
  @Override
  public OptionalInt getOptionalCode() {
      // Calculate average estimated time (TTL) across all valid sources.
      int timeTotal = 0;
      int count = 0;

      for (SourceReading sourceValue : this.sources.values()) {
          // -1 is the SourceReading default for an unreported time, so it is left out of the mean.
          // For example, times of 10 and 15 average to 12.5, which the cast cuts down to 12.
          if (this.isUsable(sourceValue) && sourceValue.getTimeRemaining() != -1) {
              timeTotal += sourceValue.getTimeRemaining();
              count++;
          }
      }
      return count != 0
              ? OptionalInt.of((int) ((float) timeTotal / (float) count))
              : OptionalInt.empty();
  }
  @Override
  public int getCount() {
    // StandBy, judged from the peak current, means no time estimate, which is reported as
    // Integer.MAX_VALUE.
    int current = this.getPeak();
    ChargeState state = ChargeState.fromCurrent(current);
    if (state == ChargeState.StandBy) {
      return Integer.MAX_VALUE;
    } else {
      int capacity = this.getErrors();
      if (capacity == 0) {
          // Capacity unknown or not reported.
          return Integer.MAX_VALUE;
      } else {
          // Calculate remaining capacity.
          // Takes max(0) to avoid negative values if charge > capacity.
          int remaining = Math.max(0, capacity - this.getLevel());
          // With capacity 3000 and level 3200, the clamp above gives remaining 0. The charging
          // branch passes the full capacity as well, while the discharging branch uses remaining
          // alone.
          if (state == ChargeState.Charging) {
              return TimeEstimator.remainingMinutes(capacity, remaining, current);
          } else {
              return TimeEstimator.minutesFor(remaining, current);
          }
      }
    }
  }
  @Override
  public boolean isCharging() {
    return false;
  }
  @Override
  public ControlState getHealth() {
    return ControlState.Unknown;
  }
  @Override
  public int getCycleCount() {
      int cycles = 0;
      for (SourceReading sourceValue : this.sources.values()) {
          // Sum of every reading's energy value; 0 for an empty group.
          cycles += sourceValue.getEnergy();
      }
      return cycles;
  }
  @Override
  public int getLevel() {
    int actual = 0;
    int estimated = 0;
    // Accumulate known levels and estimate missing ones.
    for (Map.Entry<String, SourceReading> entry : this.sources.entrySet()) {
      // For example, A has a signal and charge counter 1000, and B has no signal, counter 400 and
      // an average offset of 50. Together they give 1000 + 450 = 1450.
      if (entry.getValue().getSignalStrength() != SignalStrength.NoSignal) {
        actual += entry.getValue().getChargeCounter();
      } else {
        estimated += entry.getValue().getChargeCounter()
            + this.averageEstimateFromOthers(entry.getKey());
      }
    }
    return actual + estimated;
  }
  @Override
  public int[] getHistory() {
      return new int[0];
  }
  @Override
  public Temperature getReading() {
      // Return the maximum temperature observed across all sources.
      SourceReading maxSource = null;

      for (SourceReading source : this.sources.values()) {
          if (this.isUsable(source)) {
              // A negative compareKelvin result means the candidate is hotter, so it replaces the
              // current maximum; on a tie, the first reading found is kept.
              if (maxSource == null 
                      || maxSource.getTemperature().compareKelvin(source.getTemperature()) < 0) {
                  maxSource = source;
              }
          }
      }
      // When no source is usable, the result is 0 °C rather than null.
      return maxSource == null
              ? Temperature.fromCelsius(0F)
              : maxSource.getTemperature();
  }
  /**
   * Shared by getOptionalCode and getReading, so this test decides which readings count for both
   * the average time and the hottest temperature.
   */
  protected final boolean isUsable(SourceReading source) {
      // Filter out sources with no signal and non-network connections.
      if (source.getSignalStrength() != SignalStrength.NoSignal) {
          return true;
      } else {
          return source.getDataSourceType() == ConnectionType.Network;
      }
  }
}
