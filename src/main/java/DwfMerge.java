import java.io.File;
import java.util.concurrent.Callable;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jgit.api.Git;

import picocli.CommandLine;

import service.GitService;
import service.MergeService;

import utils.WorkspaceUtil;

/**
 * Picocli subcommand that starts, continues or aborts a merge in the Git repository of the current
 * directory through MergeService.
 */
@CommandLine.Command(name = "merge", header = "Command for merge.")
public class DwfMerge implements Callable<Integer> {
    @CommandLine.Parameters(index = "0", description = "Merged branch name", arity = "0..1")
    String mergedBranch;

    @CommandLine.Option(names = "--continue", description = "continue the current in-progress merge")
    boolean continueFlag;

    @CommandLine.Option(names = "--abort", description = "abort the current in-progress merge")
    boolean abortFlag;

    @Override
    public Integer call() {
        try (Git git = GitService.getGit(new File(WorkspaceUtil.getCurrentDir()))) {
            // Merge info, made up of the current branch and the named branch, is written whenever
            // a branch name is given. This happens even with --continue or --abort, and before
            // either of those runs.
            if (mergedBranch != null) {
                MergeService.writeMergeInfo(WorkspaceUtil.getMergeInfoFilePath(git),
                        git.getRepository().getBranch(), mergedBranch);
            }
            // Only one action runs: --continue beats --abort, which beats starting a new merge. A
            // blank branch name writes merge info but starts nothing.
            if (continueFlag) {
                MergeService.mergeContinue(git);
            } else if (abortFlag) {
                MergeService.abort(git);
                System.out.println("merge abort");
            } else if (StringUtils.isNoneBlank(mergedBranch)) {
                MergeService.merge(git, null, mergedBranch);
            }
        } catch (Exception e) {
            System.out.println("failed to merge");
            e.printStackTrace();
        }
        return 0;
    }
}
