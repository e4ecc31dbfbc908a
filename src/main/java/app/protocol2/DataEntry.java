/*
 * Tags data with the device it came from and an integer source, in two kinds: a physical device
 * alone, or a physical device paired with a logical one. Callers branch on the kind through accept
 * and EntryVisitor.
 */
package app.protocol2;

import device.Device;
import device.HostedDevice;
import device.PhysicalDevice;

public abstract class DataEntry {

	protected final int source;

	/**
	 * Private, so only the nested classes here can extend DataEntry.
	 */
	private DataEntry(final int aSource) {
		source = aSource;
	}

	public abstract void accept(EntryVisitor aV);

	public int getSource() {
		return source;
	}

	public static class LogEntry extends DataEntry {

		private final PhysicalDevice phys;
		private final Device log;

		private LogEntry(final int aSource, final PhysicalDevice aPhys, final Device aLog) {
			super(aSource);
			phys = aPhys;
			log = aLog;
		}

		public static LogEntry create(final int aSource, final PhysicalDevice aPhys, final Device aLog) {
			return new LogEntry(aSource, aPhys, aLog);
		}

        /**
         * The record itself serves as the logical device, and its physical device supplies phys.
         */
        public static LogEntry fromRecord(final int aSource, final HostedDevice aRec) {
            return LogEntry.create(aSource, aRec.getPhysicalDevice(), aRec);
        }

		@Override
		public void accept(final EntryVisitor aV) {
			aV.visitLog(this);
		}

		public Device getLog() {
			return log;
		}

		public PhysicalDevice getPhys() {
			return phys;
		}

		@Override
		public String toString() {
			// Both devices must be non-null, since their accessors are called here.
			return "{log:" + log.getLogicalId()
					+ ", phys:" + phys.deviceAddress() +
					", type:" + phys.type() +
					", source:" + source +
					"}";
		}
	}

	public static class PhysEntry extends DataEntry {

		private final PhysicalDevice phys;

		private PhysEntry(final int aSource, final PhysicalDevice aPhys) {
			super(aSource);
			phys = aPhys;
		}

		public static PhysEntry create(final int aSource, final PhysicalDevice aPhys) {
			return new PhysEntry(aSource, aPhys);
		}

		public static PhysEntry fromPhys(final PhysicalDevice aPhys) {
			// Uses source 1.
			return create(1, aPhys);
		}

		@Override
		public void accept(final EntryVisitor aV) {
			aV.visitPhys(this);
		}

		public PhysicalDevice getPhys() {
			return phys;
		}

		@Override
		public String toString() {
			return "{phys:" + phys.deviceAddress() +
					", type:" + phys.type() +
					", source:" + source +
					"}";
		}
	}

	/**
	 * accept makes one call: visitLog for a LogEntry, visitPhys for a PhysEntry.
	 */
	public interface EntryVisitor {

		void visitLog(LogEntry aEntry);
		void visitPhys(PhysEntry aEntry);

	}
}
