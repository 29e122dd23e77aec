/*
 * Picks output paths during extraction so existing files are not overwritten. resolveEntry
 * remembers each top-level name per instance: nameMap holds renamed roots, and missingNames holds
 * roots that did not exist when first seen. As a result, every later entry under the same root
 * lands in the same place. Every path resolveEntry returns is checked to lie inside the
 * destination.
 */
package com.melsavio.filemanager.archive;

import com.melsavio.filemanager.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class PathResolver {
    private Map<String, String> nameMap = new HashMap<>();
    private Set<String> missingNames = new HashSet<>();

    /**
     * If path exists, this returns null when ignoreConflict is true, and otherwise parentPath plus
     * a non-conflicting name. A path that does not exist is returned unchanged.
     */
    public String resolveExisting(String path, String parentPath, boolean ignoreConflict) {
        String dest = path;
        if (new File(path).exists()) {
            String newName = FileUtils.getNonConflictingName(path);
            if (ignoreConflict) {
                dest = null;
            } else {
                dest = parentPath + File.separator + newName;
            }
        }
        return dest;
    }

    /**
     * Returns parentPath/name, or a non-conflicting sibling name when that file already exists.
     */
    public File resolveFile(String parentPath, String name) {
        String findName = parentPath + File.separator + name;
        File dest = null;
        if (new File(findName).exists()) {
            name = FileUtils.getNonConflictingName(findName);
            dest = new File(parentPath, name);
        } else {
            dest = new File(parentPath, name);
        }
        return dest;
    }

    /**
     * Example with parent /d: for entry a/b.txt where /d/a exists, the new name for a is stored,
     * and the result is /d/<new>/b.txt; a later a/c.txt reuses it. If /d/a is absent at first
     * sight, a is recorded as missing, so later entries under a keep their default paths even
     * after a has been created.
     */
    public File resolveEntry(String defaultPathName, String parentPathName, String entryPath) {
        File dest = new File(defaultPathName);
        String[] names = entryPath.split("/");
        if (new File(parentPathName, names[0]).exists()) {
            if (nameMap.containsKey(names[0])) {
                String newName = nameMap.get(names[0]);
                StringBuilder newEntryName = new StringBuilder(parentPathName
                        + File.separator + newName);
                for (int i = 1; i < names.length; i++) {
                    newEntryName.append(File.separator).append(names[i]);
                }
                dest = new File(newEntryName.toString());
            } else {
                if (!missingNames.contains(names[0])) {
                    String newName = FileUtils.getNonConflictingName(parentPathName
                            + File.separator + names[0]);
                    nameMap.put(names[0], newName);
                    StringBuilder newEntryName = new StringBuilder(parentPathName
                            + File.separator + newName);
                    for (int i = 1; i < names.length; i++) {
                        newEntryName.append(File.separator).append(names[i]);
                    }
                    dest = new File(newEntryName.toString());
                }
            }
        } else {
            missingNames.add(names[0]);
        }
        // Paths that resolve outside parentPathName give null, and callers skip those entries.
        return isWithin(parentPathName, dest) ? dest : null;
    }

    /**
     * Compares canonical paths. The trailing separator keeps a sibling such as /d2 from matching
     * /d. Any IOException counts as outside.
     */
    private static boolean isWithin(String parentPathName, File dest) {
        try {
            String base = new File(parentPathName).getCanonicalPath();
            String target = dest.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.equals(base) || target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }
}
