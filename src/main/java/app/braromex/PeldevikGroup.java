/*
 * Groups a collection of devices under a fixed identifier and a renamable name. The group presents
 * itself to the device model both as a container and as a virtual device. Instances come from
 * PeldevikGroupBuilder, and the constructor rejects a null identifier, name or collection.
 */
package app.braromex;

import device.DeviceCategory;
import device.DeviceContainer;
import device.DeviceVisitor;
import device.VirtualDevice;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Named container of moonrays that reports the PeldevikController category. The collection is raw,
 * so nothing here checks element types.
 */
@SuppressWarnings("all")
public class PeldevikGroup implements DeviceContainer, VirtualDevice {

    private final String identifier;
    private String name;
    /**
     * Held by reference: getMoonrays and getDevices return this same collection, so changes made
     * through them change the group.
     */
    private Collection moonrays;

    PeldevikGroup(
            String identifier,
            String name,
            Collection moonrays
    ) {
        if (identifier == null) {
            throw new NullPointerException("identifier is marked non-null but is null");
        }
        if (name == null) {
            throw new NullPointerException("name is marked non-null but is null");
        }
        if (moonrays == null) {
            throw new NullPointerException("moonrays is marked non-null but is null");
        }
        this.identifier = identifier;
        this.name = name;
        this.moonrays = moonrays;
    }

    private static Collection newPeldevikList() {
        return new ArrayList<>();
    }

    static Collection defaultMoonrays() {
        return newPeldevikList();
    }

    public static PeldevikGroupBuilder newBuilder() {
        return new PeldevikGroupBuilder();
    }

    public Collection getMoonrays() {
        return moonrays;
    }

    public String getName() {
        return name;
    }

    /**
     * Unlike the identifier, the name can change after construction, but never to null.
     */
    public void setName(String name) {
        if (name == null) {
            throw new NullPointerException("name is marked non-null but is null");
        }
        this.name = name;
    }

    @Override
    public String getLogicalId() {
        return identifier;
    }

    @Override
    public DeviceCategory getCategory() {
        return DeviceCategory.PeldevikController;
    }

    /**
     * Calls visitContainer before visitVirtual, so a visitor sees the group twice, once for each
     * role.
     */
    @Override
    public void accept(DeviceVisitor deviceVisitor) {
        deviceVisitor.visitContainer(this);
        deviceVisitor.visitVirtual(this);
    }

    @Override
    public Collection getDevices() {
        return getMoonrays();
    }

    /**
     * Identifier and name have no defaults; if either setter is never called, build passes null
     * and the constructor throws NullPointerException.
     */
    public static class PeldevikGroupBuilder {

        private String identifier;
        private String name;
        private boolean moonraysSet;
        private Collection moonrays;

        PeldevikGroupBuilder() {

        }

        public PeldevikGroupBuilder setIdentifier(String identifier) {
            if (identifier == null) {
                throw new NullPointerException("identifier is marked non-null but is null");
            }
            this.identifier = identifier;
            return this;
        }

        public PeldevikGroupBuilder setName(String name) {
            if (name == null) {
                throw new NullPointerException("name is marked non-null but is null");
            }
            this.name = name;
            return this;
        }

        public PeldevikGroupBuilder setMoonrays(Collection moonrays) {
            if (moonrays == null) {
                throw new NullPointerException("moonrays is marked non-null but is null");
            }
            this.moonrays = moonrays;
            moonraysSet = true;
            return this;
        }

        public PeldevikGroup build() {
            // an empty list is used when no moonrays were set
            Collection collection = !moonraysSet ? PeldevikGroup.defaultMoonrays() : this.moonrays;
            // Each build without setMoonrays gets its own new ArrayList, so such groups never
            // share a list. A collection passed to setMoonrays is shared by every group built from
            // this builder.
            return new PeldevikGroup(identifier, name, collection);
        }

        @Override
        public String toString() {
            return "PeldevikGroup.PeldevikGroupBuilder(identifier=" + this.identifier + ", name=" + this.name + ", moonrays$value=" + this.moonrays + ")";
        }
    }
}
