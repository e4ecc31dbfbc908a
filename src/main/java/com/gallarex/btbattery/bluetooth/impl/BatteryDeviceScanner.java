/*
 * Turns BLE scan results into typed physical devices. createAllTargets or getMultiplexerTargets
 * first clears a shared map from device type to ScanTarget and refills it, then returns the map's
 * filters for the scanner. findMatchingDevice later tests each result against that same map and
 * builds a BluetoothPhysicalDevice for the first target that passes. Some targets rely on a
 * service UUID filter alone. Others add a predicate on the name or on manufacturer data. The
 * SmartLi name check asks the PatternSelector at match time which pattern to use.
 */
package com.gallarex.btbattery.bluetooth.impl;

import android.os.ParcelUuid;
import android.util.SparseArray;

import collections.MapFactory;
import device.BluetoothPhysicalDevice;
import device.DeviceIdentifier;
import device.PhysicalDevice;
import device.PhysicalDeviceType;
import bluetooth.gatt.GattUuids;
import app.peldevik.CharacteristicUuids;
import valbevex.BleConstants;
import bms.ble.SmartLiConstants;
import app.bluetooth.switcher.BleUuids;
import text.StringUtils;

import java.util.Optional;
import java.util.stream.Collectors;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import no.nordicsemi.android.support.v18.scanner.ScanFilter;
import no.nordicsemi.android.support.v18.scanner.ScanRecord;
import no.nordicsemi.android.support.v18.scanner.ScanSettings;

public final class BatteryDeviceScanner {

	/**
	 * Read on every call of matchesPeldevikName, so switching patterns affects the next result
	 * without rebuilding the targets.
	 */
	private final PatternSelector modeSelector;
	/**
	 * Device type to ScanTarget, shared by the target builders and findMatchingDevice. It is empty
	 * until createAllTargets or getMultiplexerTargets runs, and each of those clears it first, so
	 * only the latest set of types can be recognised.
	 */
	private final Map scanTargets;

	// A Black Peldevik advertises a single manufacturer entry of six bytes ending in 0xE4 0x55
	private static boolean matchesBlackPeldevikData(no.nordicsemi.android.support.v18.scanner.ScanResult scanResult) {
		byte[] val;

		boolean bValid = false;

		ScanRecord scanRecord = scanResult.getScanRecord();
		if ((scanRecord != null) && (scanResult.getScanRecord().getManufacturerSpecificData() != null))
		{
			SparseArray mfrData_ISLG = scanResult.getScanRecord().getManufacturerSpecificData();

			// Any other count of manufacturer entries, none included, rejects the result; the
			// company id of the single entry is not checked.
			if (mfrData_ISLG.size() == 1)
			{
				val = (byte[])mfrData_ISLG.get(mfrData_ISLG.keyAt(0));
				if (val.length == 6)
				{
					// Masking with 0xFF turns the signed byte into 0-255; without it 0xE4 would
					// read as -28 and never equal 228.
					int Id1 = val[4] & 0xFF;
					int Id2 = val[5] & 0xFF;
					if ((Id1 == 228) && (Id2 == 85))
						bValid = true;
				}
			}
		}

		return bValid;
	}

	private static boolean matchesVoltmeterName(no.nordicsemi.android.support.v18.scanner.ScanResult scanResult) {
		String displayName = BluetoothUtils.getDisplayName(scanResult);
		// A device with neither an advertised nor a cached name can't match.
		if (displayName == null)
			return false;

		// matches() requires the whole name to fit the pattern, not just a substring of it.
		return app.voltmeter2.BleConstants.NAME_PATTERN.matcher(displayName).matches();
	}

	public final Optional<PhysicalDevice> findMatchingDevice(no.nordicsemi.android.support.v18.scanner.ScanResult scanResult) {
		PhysicalDeviceType deviceType = null;
		// Targets are tried in the map's iteration order, and the first whose filter and matcher
		// both pass decides the type. A filter built with no criteria passes every result, so for
		// those targets the matcher alone decides.
		Iterator iterator = scanTargets.entrySet().iterator();

		while (iterator.hasNext()) {
			Map.Entry entry = (Map.Entry) iterator.next();
			ScanTarget target = (ScanTarget) entry.getValue();
			boolean filterMatch = target.getFilter().matches(scanResult);
			if (!filterMatch)
				continue;

			boolean matcherMatch = true;
			// A null matcher means the filter is enough.
			if (target.getMatcher() != null)
				matcherMatch = target.getMatcher().test(scanResult);

			if (matcherMatch) {
				deviceType = (PhysicalDeviceType) entry.getKey();
				break;
			}
		}

		// Also reached when no target set has been built yet, because the map is then empty.
		if (deviceType == null)
			return Optional.empty();

		// The address comes from the scan result and the identifier is left as
		// DeviceIdentifier.NONE; the name comes from getDeviceName, so it is never null.
		BluetoothPhysicalDevice device = BluetoothPhysicalDevice.builder()
				.identifier(DeviceIdentifier.NONE)
				.deviceAddress(scanResult.getDevice().getAddress())
				.name(getDeviceName(deviceType, scanResult))
				.type(deviceType)
				.build();

		return Optional.of(device);
	}

	/**
	 * Replaces any earlier targets with the multiplexer alone, so findMatchingDevice afterwards
	 * reports only that type, and the returned list holds one filter.
	 */
	public final List getMultiplexerTargets() {
		scanTargets.clear();
		scanTargets.put(PhysicalDeviceType.Multiplexer, createMultiplexerTarget());
		return (List) scanTargets.values().stream()
				.map(target -> ((ScanTarget) target).getFilter())
				.collect(Collectors.toList());
	}

	/**
	 * Replaces the targets with the full set of nine types, each under its own key; the returned
	 * filters follow the map's iteration order.
	 */
	public final List createAllTargets() {
		scanTargets.clear();
		scanTargets.put(PhysicalDeviceType.ValbeVex, createValbeVexTarget());
		scanTargets.put(PhysicalDeviceType.Peldevik, createPeldevikTarget());
		scanTargets.put(PhysicalDeviceType.BlackPeldevik, createBlackPeldevikTarget());
		scanTargets.put(PhysicalDeviceType.SmartLiBms, createSmartLiBmsTarget());
		scanTargets.put(PhysicalDeviceType.SmartSwitcher, createSmartSwitcherTarget());
		scanTargets.put(PhysicalDeviceType.Voltmeter, createVoltmeterTarget());
		scanTargets.put(PhysicalDeviceType.Multiplexer, createMultiplexerTarget());
		scanTargets.put(PhysicalDeviceType.ZalrevelPir, createZalrevelPirTarget());
		scanTargets.put(PhysicalDeviceType.PeldevikBoost, createPeldevikBoostTarget());
		return (List) scanTargets.values().stream()
				.map(target -> ((ScanTarget) target).getFilter())
				.collect(Collectors.toList());
	}

	private ScanTarget createValbeVexTarget() {
		no.nordicsemi.android.support.v18.scanner.ScanFilter scanFilter = new ScanFilter.Builder()
				.setServiceUuid(new ParcelUuid(BleConstants.serviceUuid))
				.build();
		return new ScanTarget(scanFilter, (Predicate<no.nordicsemi.android.support.v18.scanner.ScanResult>) BatteryDeviceScanner::matchesValbeVexName);
	}

	/**
	 * No criteria are set, so this filter passes every result and recognition rests on the
	 * manufacturer-data check.
	 */
	private ScanTarget createBlackPeldevikTarget() {
		no.nordicsemi.android.support.v18.scanner.ScanFilter scanFilter = new ScanFilter.Builder()
				.build();
		return new ScanTarget(scanFilter, (Predicate<no.nordicsemi.android.support.v18.scanner.ScanResult>) BatteryDeviceScanner::matchesBlackPeldevikData);
	}

	private ScanTarget createSmartLiBmsTarget() {
		no.nordicsemi.android.support.v18.scanner.ScanFilter scanFilter = new ScanFilter.Builder()
				.setServiceUuid(new ParcelUuid(SmartLiConstants.SERVICE_UUID))
				.build();
		// This reuses matchesPeldevikName, which checks SmartLi name patterns.
		return new ScanTarget(scanFilter, (Predicate<no.nordicsemi.android.support.v18.scanner.ScanResult>) this::matchesPeldevikName);
	}

	private ScanTarget createZalrevelPirTarget() {
		no.nordicsemi.android.support.v18.scanner.ScanFilter scanFilter = new ScanFilter.Builder()
				.setServiceUuid(new ParcelUuid(app.zalrevel.GattUuids.LEGACY_SERVICE_UUID))
				.build();
		// No matcher: the service UUID alone identifies this type.
		return new ScanTarget(scanFilter, null);
	}

	/**
	 * No criteria are set, so this filter passes every result and only the manufacturer-data
	 * lookup decides.
	 */
	private ScanTarget createPeldevikBoostTarget() {
		no.nordicsemi.android.support.v18.scanner.ScanFilter scanFilter = new ScanFilter.Builder()
				.build();
		return new ScanTarget(scanFilter, (Predicate<no.nordicsemi.android.support.v18.scanner.ScanResult>) BatteryDeviceScanner::matchesTaggedServiceData);
	}

	private ScanTarget createPeldevikTarget() {
		no.nordicsemi.android.support.v18.scanner.ScanFilter scanFilter = new ScanFilter.Builder()
				.setServiceUuid(new ParcelUuid(CharacteristicUuids.BATTERY_SERVICE_UUID))
				.build();
		return new ScanTarget(scanFilter, null);
	}

	private ScanTarget createMultiplexerTarget() {
		no.nordicsemi.android.support.v18.scanner.ScanFilter scanFilter = new ScanFilter.Builder()
				.setServiceUuid(new ParcelUuid(GattUuids.mainServiceUuid))
				.build();
		return new ScanTarget(scanFilter, null);
	}

	private ScanTarget createSmartSwitcherTarget() {
		// The service UUID and the service-data UUID are both filter criteria; no expected data
		// bytes are given.
		ScanFilter.Builder builder = new ScanFilter.Builder();
		no.nordicsemi.android.support.v18.scanner.ScanFilter scanFilter = builder
				.setServiceUuid(new ParcelUuid(BleUuids.serviceUuid))
				.setServiceData(new ParcelUuid(BleUuids.legacyServiceUuid), null)
				.build();
		return new ScanTarget(scanFilter, null);
	}

	private ScanTarget createVoltmeterTarget() {
		no.nordicsemi.android.support.v18.scanner.ScanFilter scanFilter = new ScanFilter.Builder()
				.setServiceUuid(new ParcelUuid(app.voltmeter2.BleConstants.SERVICE_UUID))
				.build();
		return new ScanTarget(scanFilter, (Predicate<no.nordicsemi.android.support.v18.scanner.ScanResult>) BatteryDeviceScanner::matchesVoltmeterName);
	}

	private static boolean matchesValbeVexName(no.nordicsemi.android.support.v18.scanner.ScanResult scanResult) {
	    String displayName = BluetoothUtils.getDisplayName(scanResult);
	    if (displayName == null)
	        return false;

	    return BleConstants.namePattern.matcher(displayName).matches();
	}

	private boolean matchesPeldevikName(no.nordicsemi.android.support.v18.scanner.ScanResult scanResult) {
	    String displayName = BluetoothUtils.getDisplayName(scanResult);
	    if (displayName == null)
	        return false;

	    // Chosen on each call from modeSelector.
	    java.util.regex.Pattern pattern = modeSelector.useAlternatePatterns()
	        ? SmartLiConstants.ALT_NAME_PATTERN
	        : SmartLiConstants.NAME_PATTERN;

	    return pattern.matcher(displayName).matches();
	}

	// Matches devices advertising manufacturer data under company id 22618
	private static boolean matchesTaggedServiceData(no.nordicsemi.android.support.v18.scanner.ScanResult scanResult) {
	    ScanRecord scanRecord = scanResult.getScanRecord();
	    // A result without a scan record is rejected before the lookup.
	    if (scanRecord == null)
	        return false;

	    byte[] data = scanResult.getScanRecord().getManufacturerSpecificData(22618);
	    return data != null;
	}

	/**
	 * Never returns null; a missing name becomes an empty string. Only a nameless BlackPeldevik
	 * gets a generated name.
	 */
	public String getDeviceName(PhysicalDeviceType deviceType, no.nordicsemi.android.support.v18.scanner.ScanResult scanResult) {
	    String sName = StringUtils.nullToEmpty(BluetoothUtils.getDisplayName(scanResult));
	    if ((deviceType == PhysicalDeviceType.BlackPeldevik) && (sName.isEmpty()))
	    {
	        String macAddr = scanResult.getDevice().getAddress();
	        int addrLen = macAddr.length();
	        // The generated name uses the last two octets of a colon-separated 17-character
	        // address, at indices 12-13 and 15-16, with the colon dropped. For example, an address
	        // ending ":3A:7F" gives "PeldevikB-3A7F". An address shorter than 5 characters would
	        // throw.
	        sName = "PeldevikB-" + macAddr.substring(addrLen - 5, addrLen - 3) + macAddr.substring(addrLen - 2);
	    }
	    return sName;
	}

	/**
	 * Chooses at match time between the normal and alternate SmartLi name patterns.
	 */
	public interface PatternSelector {
	    boolean useAlternatePatterns();
	}

	/**
	 * Pairs the filter handed to the scanner with an optional extra check applied in
	 * findMatchingDevice.
	 */
	public static final class ScanTarget {
        private final no.nordicsemi.android.support.v18.scanner.ScanFilter filter;
	    private final Predicate matcher;

	    public final Predicate getMatcher() { return matcher; }

	    public final no.nordicsemi.android.support.v18.scanner.ScanFilter getFilter() { return filter; }

	    /**
	     * The filter is required. A null matcher is allowed and means the filter alone decides.
	     */
	    public ScanTarget(no.nordicsemi.android.support.v18.scanner.ScanFilter filter, Predicate matcher) {
	        if (filter == null)
	            throw new NullPointerException("scanFilter is marked non-null but is null");
	        this.filter = filter;
	        this.matcher = matcher;
	    }
	}

	/**
	 * The selector is not checked for null and is used only by matchesPeldevikName; the target map
	 * starts empty.
	 */
	public BatteryDeviceScanner(PatternSelector modeSelector) {
	    this.modeSelector = modeSelector;
	    this.scanTargets = MapFactory.newMap();
	}

	/**
	 * Each call builds fresh settings. Extended, non-legacy advertisements are reported, and
	 * results are batched with a 500 ms report delay. The scanner library handles batching and
	 * callback types instead of the hardware.
	 */
	public no.nordicsemi.android.support.v18.scanner.ScanSettings createScanSettings() {
	    return new ScanSettings.Builder()
	        .setLegacy(false)
	        .setScanMode(2)
	        .setReportDelay(500L)
	        .setUseHardwareBatchingIfSupported(false)
	        .setUseHardwareCallbackTypesIfSupported(false)
	        .build();
	}
}
