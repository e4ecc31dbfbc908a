/*
 * Adapts a ProfileDao to the ProfileRepository contract. Reads go to the DAO and come back as
 * ProfileSummary objects through ProfileSummaryMapper. Writes go to the DAO first and are then
 * announced to registered listeners: onProfileAdded after an insert, onProfileRenamed after an
 * update, and onProfileRemoved after a delete. updateProfile picks insert or update by comparing
 * the incoming id with WorkspaceProfileId.UNSET.
 */
package com.gallarex.btbattery.dao;

import mapping.ProfileSummaryMapper;
import app.profile.ProfileRepository;
import app.profile.ProfileSummary;
import app.profile.WorkspaceProfileId;
import app.workspace.Profile;
import app.workspace.ProfileConverter;
import app.workspace.ProfileDao;

import java.util.Optional;
import java.util.stream.Collectors;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

final class CachedEntityStore implements ProfileRepository {
    private final ProfileDao cache;
    /**
     * The copy-on-write list lets a notification loop walk a snapshot while listeners are added or
     * removed. Duplicates are kept, so a listener added twice is called twice per event.
     */
    private final Collection<ProfileRepository.ProfileListener> listeners;

    CachedEntityStore(ProfileDao profileDao) {
        this.cache = profileDao;
        this.listeners = new CopyOnWriteArrayList();
    }

    @Override
    public Collection<ProfileSummary> getAllProfiles() {
        // Each call returns a freshly collected list, so editing it does not touch the DAO. The
        // raw cast bridges the untyped mapper result.
        return (Collection) this.cache.getAll().stream().map(new ProfileSummaryMapper()).collect(Collectors.toList());
    }

    @Override
    public Optional<ProfileSummary> findProfile(WorkspaceProfileId profileId) {
        Profile task = this.cache.getByUuid(profileId.getIId());
        // getByUuid signals absence with null, which becomes an empty Optional here.
        return Optional.ofNullable(task)
                .map(new ProfileSummaryMapper());
    }

    @Override
    public void addListener(ProfileRepository.ProfileListener listener) {
        this.listeners.add(listener);
    }

    @Override
    public void removeProfile(WorkspaceProfileId profileId) {
        this.cache.delete(new ProfileDao.ProfileKey(profileId.getIId()));
        // The outcome of delete is not checked, so listeners are told even when no row matched the
        // id.
        notifyDeleted(profileId);
    }

    @Override
    public boolean hasProfiles() {
        return this.cache.hasProfiles();
    }

    private void notifyCreated(WorkspaceProfileId profileId) {
        for (ProfileRepository.ProfileListener listener : this.listeners) {
            listener.onProfileAdded(profileId);
        }
    }

    @Override
    public ProfileSummary updateProfile(ProfileSummary profile) {
        boolean created;
        ProfileSummary summary;
        WorkspaceProfileId profileId = profile.getProfileId();
        // UNSET marks a profile that was never stored, so it takes the insert path.
        if (profileId.equals(WorkspaceProfileId.UNSET)) {
            created = true;
            Profile entity = ProfileConverter.toProfile(profile);
            // Any id carried by the converted entity is cleared to 0. The id returned by insert
            // then replaces it, so the summary built next carries the stored id.
            entity.uuid = 0;
            entity.uuid = this.cache.insert(entity);
            summary = ProfileConverter.toEntity(entity);
        } else {
            created = false;
            Profile task = this.cache.getByUuid(profileId.getIId());
            // An unknown non-UNSET id throws rather than inserting, and no listener is called.
            if (task == null) {
                throw new IllegalArgumentException("No entity found with ID: " + profileId.getIId());
            }
            Profile copy = ProfileConverter.copyInto(task, profile);
            this.cache.update(copy);
            // No name comparison is made, so the rename event fires on every successful update.
            notifyUpdated(profileId, profile.getName());
            // On update the caller's own object is returned, not one re-read from the DAO.
            summary = profile;
        }
        // Creation is announced only after the summary is built, so listeners get the inserted id
        // rather than UNSET.
        if (created) {
            notifyCreated(summary.getProfileId());
        }
        return summary;
    }

    private void notifyUpdated(WorkspaceProfileId profileId, String name) {
        for (ProfileRepository.ProfileListener listener : this.listeners) {
            listener.onProfileRenamed(profileId, name);
        }
    }

    @Override
    public void removeListener(ProfileRepository.ProfileListener listener) {
        this.listeners.remove(listener);
    }

    private void notifyDeleted(WorkspaceProfileId profileId) {
        for (ProfileRepository.ProfileListener listener : this.listeners) {
            listener.onProfileRemoved(profileId);
        }
    }

    @Override
    public boolean containsProfile(WorkspaceProfileId profileId) {
        return this.cache.getByUuid(profileId.getIId()) != null;
    }

    @Override
    public int getCount() {
        return this.cache.count();
    }
}
