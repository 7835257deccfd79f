/*
 * Picocli subcommand that wipes a target folder, reinstalls every model into it through
 * WorkspaceService, and can then run an integrity check on the same folder.
 */
import domain.IntegrityFailure;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.commons.collections4.CollectionUtils;

import picocli.CommandLine;

import service.IntegrityService;
import service.WorkspaceService;

@CommandLine.Command(name = "mcommit", header = "Command for mcommit.")
public class DwfMcommit implements Callable<Integer> {
    /**
     * Defaults to "." both when -t is absent and when it is given without a value, so dir is never
     * null.
     */
    @CommandLine.Option(names = "-t", arity = "0..1", defaultValue = ".", fallbackValue = ".",
            description = "Commit all models of instance")
    File dir;

    @CommandLine.Option(names = "--integrity", description = "check integrity")
    boolean integrityFlag;

    @Override
    public Integer call() {
        System.out.println("");
        if (dir.exists() && dir.isDirectory()) {
            System.out.println("mcommit all models to local repo");
            // Cleaning runs first, so the install fills an emptied folder.
            WorkspaceService.cleanFolder(dir);
            WorkspaceService.installAllModels(dir);

            if (integrityFlag) {
                System.out.println("");
                List<IntegrityFailure> failures = IntegrityService.checkIntegrity(dir);
                // When failures exist they are printed and the method returns early, so "Finished"
                // is not printed.
                if (CollectionUtils.isNotEmpty(failures)) {
                    System.out.println("");
                    IntegrityService.outputIntegrityFailures(failures);
                    return 0;
                } else {
                    System.out.println("");
                }
            }
            System.out.println("Finished");
        } else {
            System.out.println("Error: invalid path");
        }
        return 0;
    }
}
