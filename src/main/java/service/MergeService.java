/*
 * Merges a named branch with JGit and keeps a merge-info file in the git directory while conflicts
 * wait to be mended. merge checks out the target branch if one is given, merges, and deletes the
 * info file unless the merge reported conflicts; mergeContinue reads the two branch names from it,
 * stages and commits, then deletes it; abort hard-resets and deletes it. mergeContinue needs the
 * file that writeMergeInfo writes.
 */
package service;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.MergeResult;
import org.eclipse.jgit.api.ResetCommand;

import utils.WorkspaceUtil;

public class MergeService {
    public static void writeMergeInfo(String path, String currentBranch, String mergedBranch) throws Exception {
        // Line one is the current branch and line two the merged one, the order mergeContinue
        // reads.
        Files.write(Path.of(path), List.of(currentBranch, mergedBranch));
    }

    public static void merge(Git git, String branch, String mergedBranch) throws Exception {
        if (branch != null) {
            git.checkout().setName(branch).call();
        }
        MergeResult result = null;
        try {
            result = git.merge().include(git.getRepository().findRef(mergedBranch)).call();
        } finally {
            // The finally also removes the file when the merge throws and result stays null; it
            // survives only when conflicts are reported.
            if (result == null || result.getConflicts() == null) {
                Files.deleteIfExists(Path.of(WorkspaceUtil.getMergeInfoFilePath(git)));
            }
        }
        System.out.println("merge " + mergedBranch + ": " + result.getMergeStatus());
        if (result.getConflicts() != null) {
            System.out.println("Conflicting model files:");
            result.getConflicts().keySet().forEach(System.out::println);
            System.out.println("Mend them, then run merge --continue, or merge --abort");
        }
    }

    public static void mergeContinue(Git git) throws Exception {
        Path info = Path.of(WorkspaceUtil.getMergeInfoFilePath(git));
        List<String> branches = Files.readAllLines(info);
        // setUpdate(true) stages changes and deletions of tracked files only, so new untracked
        // files are not committed.
        git.add().addFilepattern(".").setUpdate(true).call();
        git.commit().setMessage("Merge branch '" + branches.get(1) + "' into " + branches.get(0)).call();
        Files.delete(info);
        System.out.println("merged " + branches.get(1) + " into " + branches.get(0));
    }

    public static void abort(Git git) throws Exception {
        // The hard reset to HEAD discards the conflicted index and working tree.
        git.reset().setMode(ResetCommand.ResetType.HARD).call();
        Files.deleteIfExists(Path.of(WorkspaceUtil.getMergeInfoFilePath(git)));
    }
}
