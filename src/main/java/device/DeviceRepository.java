package device;

/**
 * The repository of physical devices and their links to logical ids, under the name the app
 * uses. Its members stand in IPhysicalDeviceRepository.
 */
public interface DeviceRepository extends IPhysicalDeviceRepository {
}
