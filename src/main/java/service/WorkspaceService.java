/*
 * Moves model files between a local folder and the instance, and packs them. installAllModels
 * reads a newline-separated name list from /models and saves each model as name.json;
 * deployAllModels PUTs each local .json under its name without extension; cleanFolder deletes the
 * local .json files; createModelPackage zips them. Only .json files at the folder's top level take
 * part.
 */
package service;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import utils.WorkspaceUtil;

public class WorkspaceService {
    public static void installAllModels(File dir) {
        try {
            String names = new String(WorkspaceUtil.request("GET", "/models", null), StandardCharsets.UTF_8);
            // Blank entries, such as the single empty string an empty list splits into, are
            // skipped.
            for (String name : names.split("\n")) {
                if (!name.isBlank()) {
                    Files.write(new File(dir, name + ".json").toPath(), WorkspaceUtil.request("GET", "/models/" + name, null));
                }
            }
        } catch (IOException | InterruptedException e) {
            // Checked failures are rethrown unchecked with a fixed message and the cause attached.
            throw new IllegalStateException("failed to install models", e);
        }
    }

    public static void deployAllModels(File dir) {
        try {
            for (File file : WorkspaceUtil.listModelFiles(dir)) {
                String name = file.getName().substring(0, file.getName().length() - 5);
                WorkspaceUtil.request("PUT", "/models/" + name, Files.readAllBytes(file.toPath()));
            }
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("failed to deploy models", e);
        }
    }

    public static void cleanFolder(File dir) {
        for (File file : WorkspaceUtil.listModelFiles(dir)) {
            file.delete();
        }
    }

    public static void createModelPackage(File dir) throws IOException {
        File[] files = WorkspaceUtil.listModelFiles(dir);
        // The canonical file gives the real folder name even for "."; e.g. folder pack becomes
        // pack.zip in the working directory, not inside the folder.
        File zip = new File(WorkspaceUtil.getCurrentDir(), dir.getCanonicalFile().getName() + ".zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (File file : files) {
                out.putNextEntry(new ZipEntry(file.getName()));
                out.write(Files.readAllBytes(file.toPath()));
            }
        }
    }
}
