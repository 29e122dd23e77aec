package com.melsavio.filemanager.manager;

/**
 * Held by NavigationFragment; the collection (favourites) itself is kept by
 * sidebar.CollectionStore.
 */
public class CollectionHelper {
}
