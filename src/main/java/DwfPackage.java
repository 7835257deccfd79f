/*
 * Picocli subcommand that lists, creates, uploads, releases, downloads and deletes model packages
 * through PackageService and WorkspaceService. The options are independent, so several may be
 * given at once. They then run in the fixed order list, create, upload, release, download, delete.
 * Each step has its own try block, so a failure is logged, the later steps still run, and call
 * returns 0 regardless.
 */
import java.io.File;
import java.util.concurrent.Callable;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import picocli.CommandLine;

import service.PackageService;
import service.WorkspaceService;

import utils.WorkspaceUtil;

@CommandLine.Command(name = "package", header = "Command for package.")
public class DwfPackage implements Callable<Integer> {

    /**
     * Failures go to this logger, while success messages go to standard output.
     */
    private static final Logger logger = LogManager.getLogger(DwfPackage.class);

    @CommandLine.Option(names = "--list", description = "List all model package")
    boolean isList;

    /**
     * When the option is absent, the "_NULL_" default leaves this null and creation is skipped.
     * When it is given with no value, the fallback "." creates the package from the current
     * directory.
     */
    @CommandLine.Option(names = "--create", arity = "0..1", defaultValue = "_NULL_", fallbackValue = ".",
            description = "Create model package")
    File createDir;

    /**
     * The file options are checked only for null. The oid options below use isNotBlank, so an
     * empty or whitespace-only oid is skipped rather than sent.
     */
    @CommandLine.Option(names = "--upload", arity = "1", defaultValue = "_NULL_",
            description = "Upload model package")
    File uploadPath;

    @CommandLine.Option(names = "--release", arity = "1", defaultValue = "_NULL_",
            description = "Release model package")
    String releaseOid;

    @CommandLine.Option(names = "--download", arity = "1", defaultValue = "_NULL_",
            description = "Download model package")
    String downloadOid;

    @CommandLine.Option(names = "--delete", arity = "1", defaultValue = "_NULL_",
            description = "Delete model package")
    String deleteOid;

    @Override
    public Integer call() {
        if (isList) {
            try {
                System.out.println("List model packages:");
                PackageService.printAllModelPackage();
            } catch (Exception e) {
                logger.error("failed to list model packages", e);
            }
        }
        if (createDir != null) {
            try {
                WorkspaceService.createModelPackage(createDir);
                System.out.println("create model package successfully!");
            } catch (Exception e) {
                logger.error("failed to create model package", e);
            }
        }
        if (uploadPath != null) {
            try {
                PackageService.uploadModelPackage(uploadPath);
                System.out.println("upload model package successfully!");
            } catch (Exception e) {
                logger.error("failed to upload model package", e);
            }
        }
        if (StringUtils.isNotBlank(releaseOid)) {
            try {
                PackageService.releaseModelPackage(releaseOid);
                System.out.println("release model package successfully!");
            } catch (Exception e) {
                logger.error("failed to release model package", e);
            }
        }
        if (StringUtils.isNotBlank(downloadOid)) {
            try {
                // The package is downloaded into the current working directory, not into a folder
                // chosen by an option.
                PackageService.downloadModelPackage(downloadOid, new File(WorkspaceUtil.getCurrentDir()));
                System.out.println("download model package successfully!");
            } catch (Exception e) {
                logger.error("failed to download model package", e);
            }
        }
        if (StringUtils.isNotBlank(deleteOid)) {
            try {
                PackageService.deleteModelPackage(deleteOid);
                System.out.println("delete model package successfully!");
            } catch (Exception e) {
                logger.error("failed to delete model package", e);
            }
        }
        return 0;
    }
}
