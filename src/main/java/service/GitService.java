/*
 * Opens the existing git repository at the given directory through JGit.
 */
package service;

import java.io.File;
import java.io.IOException;

import org.eclipse.jgit.api.Git;

public class GitService {
    public static Git getGit(File dir) throws IOException {
        return Git.open(dir);
    }
}
