/*
 * Tracks which download batches belong to which publication, in static maps shared by the whole
 * process, and remembers publications that were removed. link adds a batch, and removeAndCheck
 * drops one batch and reports when its publication has none left. removePublication drops every
 * batch of a publication at once and marks the publication removed until it is linked again.
 */
package com.ec.zizera.publications;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ec.zizera.internal.jobs.ZizeraJobManager;
import com.ec.zizera.internal.log.Logger;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * {@hide}
 */
public class PublicationMap {

    /**
     * These maps are inverses: publication to batches and batch to publication. Mutators and
     * the three lookups below are synchronized.
     */
    private static HashMap<String, Set<String>> publicationMap = new HashMap<>();
    private static HashMap<String, String> batchPublicationMap = new HashMap<>();
    /**
     * Publications dropped through removePublication; linking a publication again clears its mark.
     */
    private static HashSet<String> publicationRemovedSet = new HashSet<>();

    public static synchronized void link(@NonNull String publicationId, @NonNull String batchId) {
        Set<String> batch = publicationMap.get(publicationId);

        // The first batch linked to a publication creates its set.
        if (batch == null) {
            batch = new HashSet<String>();
        }
        batch.add(batchId);
        batchPublicationMap.put(batchId, publicationId);
        publicationMap.put(publicationId, batch);
        publicationRemovedSet.remove(publicationId);
    }

    /**
     * Returns true only when this call removed the publication's last batch, and false for an
     * unknown batch; it does not mark the publication as removed.
     */
    public static synchronized boolean removeAndCheck(@NonNull String batchId){
        boolean removed = false;
        if (batchPublicationMap.containsKey(batchId)) {
            Logger.log("Search: publication Removing lnk " + batchId);
            String publicationId = batchPublicationMap.get(batchId);
            batchPublicationMap.remove(batchId);

            Set<String> batchSet = publicationMap.get(publicationId);
            batchSet.remove(batchId);

            if (batchSet.size() == 0) {
                publicationMap.remove(publicationId);
                removed = true;
            } else {
                publicationMap.put(publicationId, batchSet);
            }
        }

        return removed;
    }


    public static synchronized void removePublication(@NonNull String pubId) {
        // listBatch is called while the class lock is already held, which works because Java locks
        // are reentrant; each batch also loses its job listener.
        Set<String> batchs = listBatch(pubId);
        if(batchs != null){
            for(String batch: batchs){
                ZizeraJobManager.removeJobListener(batch);
                batchPublicationMap.remove(batch);
            }

        }

        publicationMap.remove(pubId);
        publicationRemovedSet.add(pubId);
    }


    @Nullable
    public static synchronized Set<String> listBatch(@NonNull String publicationId) {
        return publicationMap.get(publicationId);
    }

    @Nullable
    public static synchronized String getPublication(@NonNull String batchId) {
        return batchPublicationMap.get(batchId);
    }

    public static synchronized boolean isPublicationRemoved(@NonNull String publicationId){
        return publicationRemovedSet.contains(publicationId);
    }
}
