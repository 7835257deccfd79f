/*
 * Picocli subcommand that compares either two commits or two branches of the Git repository in the
 * current directory and prints each difference found. The call opens the repository, asks
 * DiffService for a map of maps of Difference objects, and hands that map to outputDiffs, which
 * walks both levels and prints every non-null value. Commits win over branches: when both options
 * are given, only the commit comparison runs.
 */
import com.google.common.base.Preconditions;

import domain.Difference;

import java.io.File;
import java.util.Map;
import java.util.concurrent.Callable;

import org.eclipse.jgit.api.Git;

import picocli.CommandLine;

import service.DiffService;
import service.GitService;

import utils.WorkspaceUtil;

@CommandLine.Command(name = "diff", header = "Command for diff.")
public class DwfDiff implements Callable<Integer> {
    /**
     * The "_NULL_" default makes picocli leave this field null when the option is absent, which is
     * how call tells the two modes apart. Arity 1..2 means a present option holds one or two ids.
     */
    @CommandLine.Option(names = {"-c", "--commit"}, arity = "1..2", defaultValue = "_NULL_",
            description = "Generate diff")
    String[] commits;

    @CommandLine.Option(names = {"-b", "--branch"}, arity = "1..2", defaultValue = "_NULL_",
            description = "Generate diff")
    String[] branches;

    @Override
    public Integer call() {
        if (commits != null) {
            try (Git git = GitService.getGit(new File(WorkspaceUtil.getCurrentDir()))) {
                Preconditions.checkNotNull(git);
                Map<String, Map<String, Difference>> differences = null;
                // With two ids DiffService compares them to each other; with one id the single-id
                // form is used.
                if (commits.length == 2) {
                    differences = DiffService.compareByCommitIds(git, commits[0], commits[1]);
                } else if (commits.length == 1) {
                    differences = DiffService.compareByCommitId(git, commits[0]);
                }
                outputDiffs(differences);
            } catch (Exception e) {
                System.out.println("failed to diff commits");
                e.printStackTrace();
            }
        } else if (branches != null) {
            try (Git git = GitService.getGit(new File(WorkspaceUtil.getCurrentDir()))) {
                Preconditions.checkNotNull(git);
                Map<String, Map<String, Difference>> differences = null;
                if (branches.length == 2) {
                    differences = DiffService.compareByBranches(git, branches[0], branches[1]);
                } else if (branches.length == 1) {
                    differences = DiffService.compareByBranch(git, branches[0]);
                }
                outputDiffs(differences);
            } catch (Exception e) {
                System.out.println("failed to diff branches");
                e.printStackTrace();
            }
        } else {
            System.out.println("Please use --commits/--branches option.");
        }
        return 0;
    }

    private void outputDiffs(Map<String, Map<String, Difference>> differences) {
        // A null map prints this message, but an empty map prints nothing at all.
        if (differences == null) {
            System.out.println("No difference");
            return;
        }
        for (Map.Entry<String, Map<String, Difference>> entry : differences.entrySet()) {
            Map<String, Difference> innerMap = entry.getValue();
            if (innerMap == null) {
                continue;
            }

            for (Map.Entry<String, Difference> innerEntry : innerMap.entrySet()) {
                if (innerEntry.getValue() == null) {
                    continue;
                }

                System.out.println(innerEntry.getValue());
            }
        }
    }
}
