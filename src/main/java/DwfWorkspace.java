/*
 * Picocli subcommand that installs models from a remote instance into a folder, deploys local
 * models back, checks integrity and cleans the workspace, all through WorkspaceService and
 * IntegrityService. The steps run in the order install, deploy, update, integrity, clean, and
 * several can run in one call. Install, deploy and update each check first that their folder
 * exists and is a directory.
 */
import domain.IntegrityFailure;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.commons.collections4.CollectionUtils;

import picocli.CommandLine;

import service.IntegrityService;
import service.WorkspaceService;

import utils.WorkspaceUtil;

@CommandLine.Command(name = "workspace", header = "Command for workspace.")
public class DwfWorkspace implements Callable<Integer> {
    /**
     * The "_NULL_" default keeps the folder null when the option is absent. Given bare, the
     * fallback "." means the current directory.
     */
    @CommandLine.Option(names = "--install", arity = "0..1", defaultValue = "_NULL_", fallbackValue = ".",
            description = "Download all models of remote instance")
    File installDir;

    @CommandLine.Option(names = "--deploy", arity = "0..1", defaultValue = "_NULL_", fallbackValue = ".",
            description = "Deploy local models to remote instance")
    File deployDir;

    @CommandLine.Option(names = "--update", arity = "0..1", defaultValue = "_NULL_", fallbackValue = ".",
            description = "Update models to remote instance")
    File updateDir;

    @CommandLine.Option(names = "--clean", arity = "0", defaultValue = "_NULL_", fallbackValue = ".",
            description = "Clean local workspace")
    File cleanDir;

    @CommandLine.Option(names = "--integrity", description = "check integrity")
    boolean integrityFlag;

    @Override
    public Integer call() {
        if (installDir != null) {
            if (installDir.exists() && installDir.isDirectory()) {
                System.out.println("Installing all models of instance...");
                WorkspaceService.installAllModels(installDir);
                System.out.println("Success");
            } else {
                System.out.println("Error: invalid path");
            }
        }
        if (deployDir != null) {
            if (deployDir.exists() && deployDir.isDirectory()) {
                System.out.println("Deploying all local models...");
                WorkspaceService.deployAllModels(deployDir);
                System.out.println("Success");
            } else {
                System.out.println("Error: invalid path");
            }
        }
        if (updateDir != null) {
            // --update runs the same deployAllModels call and prints the same message as --deploy,
            // on its own folder.
            if (updateDir.exists() && updateDir.isDirectory()) {
                System.out.println("Deploying all local models...");
                WorkspaceService.deployAllModels(updateDir);
                System.out.println("Success");
            } else {
                System.out.println("Error: invalid path");
            }
        }

        if (integrityFlag) {
            System.out.println("");
            // Integrity is always checked against the current directory, not against any folder
            // given above.
            List<IntegrityFailure> failures = IntegrityService.checkIntegrity(new File(WorkspaceUtil.getCurrentDir()));
            // Failures end the call here, so a requested clean is skipped when integrity fails.
            if (CollectionUtils.isNotEmpty(failures)) {
                System.out.println("");
                IntegrityService.outputIntegrityFailures(failures);
                return 0;
            } else {
                System.out.println("");
            }
        }

        // Unlike the other folders, cleanDir is not checked for existence before cleanFolder runs.
        if (cleanDir != null) {
            System.out.println("Clean local workspace");
            WorkspaceService.cleanFolder(cleanDir);
        }

        return 0;
    }
}
