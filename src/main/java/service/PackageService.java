/*
 * Thin wrappers over the instance's package endpoints (list, upload, release, download, delete),
 * each one HTTP call through WorkspaceUtil.request, which throws on any answer outside 2xx.
 */
package service;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import utils.WorkspaceUtil;

public class PackageService {
    public static void printAllModelPackage() throws Exception {
        System.out.print(new String(WorkspaceUtil.request("GET", "/packages", null), StandardCharsets.UTF_8));
    }

    public static void uploadModelPackage(File file) throws Exception {
        // Encoding keeps names with spaces or ampersands as one query value.
        String name = URLEncoder.encode(file.getName(), StandardCharsets.UTF_8);
        byte[] oid = WorkspaceUtil.request("POST", "/packages?name=" + name, Files.readAllBytes(file.toPath()));
        // The answer body is the new oid; trim removes surrounding whitespace before it is
        // printed.
        System.out.println("oid: " + new String(oid, StandardCharsets.UTF_8).trim());
    }

    public static void releaseModelPackage(String oid) throws Exception {
        WorkspaceUtil.request("POST", "/packages/" + oid + "/release", null);
    }

    public static void downloadModelPackage(String oid, File dir) throws Exception {
        // Saved as <oid>.zip in dir, replacing any file of that name.
        Files.write(new File(dir, oid + ".zip").toPath(), WorkspaceUtil.request("GET", "/packages/" + oid, null));
    }

    public static void deleteModelPackage(String oid) throws Exception {
        WorkspaceUtil.request("DELETE", "/packages/" + oid, null);
    }
}
