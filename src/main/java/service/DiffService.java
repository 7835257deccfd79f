/*
 * Compares the model JSON files of two git revisions component by component. readModels parses
 * every top-level .json file of a revision into components keyed by [file name without .json,
 * component id]. compareByCommitIds marks each key added, deleted or modified, and for modified
 * ones flattens nested props into dotted paths via addKeys and keeps only differing paths. Results
 * are grouped by model, then component, both sorted; the other compare methods only choose the two
 * revisions.
 */
package service;

import com.google.common.collect.Sets;

import domain.Difference;
import domain.ModelComponent;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.treewalk.TreeWalk;

import utils.WorkspaceUtil;

public class DiffService {
    public static Map<String, Map<String, Difference>> compareByCommitIds(Git git, String oldCommit, String newCommit)
            throws IOException {
        Map<List<String>, ModelComponent> oldModels = readModels(git.getRepository(), oldCommit);
        Map<List<String>, ModelComponent> newModels = readModels(git.getRepository(), newCommit);
        Map<String, Map<String, Difference>> differences = new TreeMap<>();
        // The union covers keys in either revision; a key missing on the old side is added, one
        // missing on the new side is deleted.
        for (List<String> key : Sets.union(oldModels.keySet(), newModels.keySet())) {
            ModelComponent oldComponent = oldModels.get(key);
            ModelComponent newComponent = newModels.get(key);
            String kind = oldComponent == null ? "added" : newComponent == null ? "deleted" : "modified";
            Map<String, Object[]> changes = new TreeMap<>();
            if (kind.equals("modified")) {
                Set<String> props = new TreeSet<>();
                // Paths come from both sides so a property present on only one side still counts;
                // e.g. old {s:{w:1},k:0} and new {s:{w:2},k:0} give paths k and s.w, and only s.w
                // is recorded.
                addKeys(props, "", oldComponent.getProps());
                addKeys(props, "", newComponent.getProps());
                for (String prop : props) {
                    if (!Objects.equals(oldComponent.getProp(prop), newComponent.getProp(prop))) {
                        changes.put(prop, new Object[] {oldComponent.getProp(prop), newComponent.getProp(prop)});
                    }
                }
            }
            // A modified component whose compared values all match is left out.
            if (!kind.equals("modified") || !changes.isEmpty()) {
                differences.computeIfAbsent(key.get(0), name -> new TreeMap<>())
                        .put(key.get(1), new Difference(key.get(0), key.get(1), kind, changes));
            }
        }
        // No differences yields null rather than an empty map, so callers must check for null.
        return differences.isEmpty() ? null : differences;
    }

    public static Map<String, Map<String, Difference>> compareByCommitId(Git git, String commit) throws IOException {
        // The given commit is the old side and HEAD the new one.
        return compareByCommitIds(git, commit, "HEAD");
    }

    public static Map<String, Map<String, Difference>> compareByBranches(Git git, String oldBranch, String newBranch)
            throws IOException {
        return compareByCommitIds(git, oldBranch, newBranch);
    }

    public static Map<String, Map<String, Difference>> compareByBranch(Git git, String branch) throws IOException {
        // The checked-out branch is the old side, so the result shows what the given branch
        // changes relative to it.
        return compareByBranches(git, git.getRepository().getBranch(), branch);
    }

    /**
     * Leaves add their dotted path and nested maps recurse with a longer prefix; null props and
     * empty nested maps add nothing.
     */
    private static void addKeys(Set<String> keys, String prefix, Map<String, Object> props) {
        for (Map.Entry<String, Object> prop : props == null ? Set.<Map.Entry<String, Object>>of() : props.entrySet()) {
            if (prop.getValue() instanceof Map) {
                addKeys(keys, prefix + prop.getKey() + ".", (Map<String, Object>) prop.getValue());
            } else {
                keys.add(prefix + prop.getKey());
            }
        }
    }

    private static Map<List<String>, ModelComponent> readModels(Repository repository, String revision)
            throws IOException {
        Map<List<String>, ModelComponent> models = new HashMap<>();
        try (TreeWalk walk = new TreeWalk(repository)) {
            walk.addTree(repository.resolve(revision + "^{tree}"));
            // The walk is not recursive, so only .json files at the top of the tree are read;
            // subfolders come up as single entries.
            while (walk.next()) {
                String path = walk.getPathString();
                if (path.endsWith(".json")) {
                    for (ModelComponent component : WorkspaceUtil.readModel(repository.open(walk.getObjectId(0)).getBytes())) {
                        // Cutting five characters drops ".json"; two components with the same id
                        // in one file share a key, so the later one replaces the earlier.
                        models.put(List.of(path.substring(0, path.length() - 5), component.getId()), component);
                    }
                }
            }
        }
        return models;
    }
}
