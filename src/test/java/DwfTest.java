/*
 * End-to-end tests that run dwf as a separate java process against the stub instance, which is
 * started once for the class on a free port. Each test works in a fresh temporary folder; write
 * builds model files from single-quoted JSON, and init and commit build a git history with main
 * and side branches for the diff and merge tests. Assertions check printed output and the
 * resulting files or repository state.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Scanner;

import org.eclipse.jgit.api.Git;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import utils.WorkspaceUtil;

class DwfTest {
    static final String JAVA = System.getProperty("java.home") + "/bin/java";
    /**
     * One stub process serves every test, so models and packages stored by one test stay visible
     * to the others.
     */
    static Process instance;
    static String port;

    @TempDir
    File dir;

    @BeforeAll
    static void startInstance() throws Exception {
        instance = new ProcessBuilder(JAVA, "stubs/Instance.java", "0").start();
        // The stub's first output line reports its port, and stripping the non-digits leaves just
        // the number.
        port = new Scanner(instance.getInputStream()).nextLine().replaceAll("\\D", "");
    }

    @AfterAll
    static void stopInstance() {
        instance.destroy();
    }

    static String dwf(File cwd, String... args) throws Exception {
        // The property aims dwf at the stub, the test's class path is passed through CLASSPATH so
        // class Dwf is found, and stderr is merged so error messages can be asserted.
        ProcessBuilder builder = new ProcessBuilder(JAVA, "-Ddwf.instance=http://localhost:" + port, "Dwf");
        builder.command().addAll(List.of(args));
        builder.environment().put("CLASSPATH", System.getProperty("java.class.path"));
        return new String(builder.directory(cwd).redirectErrorStream(true).start().getInputStream().readAllBytes());
    }

    static void write(File dir, String name, String... components) throws Exception {
        dir.mkdirs();
        // Single quotes become double quotes inside a JSON array; with no components the file is
        // an empty array.
        Files.writeString(new File(dir, name).toPath(), "[\n" + String.join(",\n", components).replace('\'', '"') + "\n]");
    }

    static String read(File dir, String name) throws Exception {
        return Files.readString(new File(dir, name).toPath());
    }

    @Test
    void usageListsTheCommands() throws Exception {
        // The bare command prints usage, which must name the package command and match --help
        // exactly.
        String usage = dwf(dir);
        assertTrue(usage.contains("Command for package"), usage);
        assertEquals(usage, dwf(dir, "--help"));
    }

    @Test
    void modelsGoToTheInstanceAndBack() throws Exception {
        File local = new File(dir, "local");
        File other = new File(dir, "other");
        write(local, "w1.json", "{'id':'a','props':{'n':1}}", "{'id':'b'}");
        write(local, "w2.json", "{'id':'c'}");
        dwf(local, "workspace", "--deploy");
        // --install runs from the parent folder with the folder name other.
        assertTrue(other.mkdir() && dwf(dir, "workspace", "--install", "other").contains("Success"));
        assertEquals(read(local, "w2.json"), read(other, "w2.json"));
        write(local, "w1.json", "{'id':'a','props':{'n':2}}");
        dwf(local, "workspace", "--update");
        write(other, "stale.json");
        dwf(other, "mcommit");
        // Expects mcommit to bring in the updated w1 and remove stale.json, which the instance
        // never received.
        assertTrue(read(other, "w1.json").contains("\"n\":2") && !new File(other, "stale.json").exists());
        write(other, "notes.txt");
        dwf(other, "workspace", "--clean");
        // --clean must leave only the non-.json file.
        assertEquals(List.of("notes.txt"), List.of(other.list()));
    }

    @Test
    void integrityNamesBrokenLinksAndUnreadableModels() throws Exception {
        write(dir, "i1.json", "{'type':'T','id':'a','links':[{'type':'T','id':'b'},{'type':'U','id':'a'}]}");
        write(dir, "i2.json", "{'type':'T','id':'b','links':[{'type':'T','id':'a'}]}");
        write(dir, "i3.json", "x");
        // The unreadable i3 comes first because read failures are gathered before the link check;
        // T b exists in i2, while U a exists nowhere.
        assertEquals("\n\nmodel i3: cannot be read\nmodel i1, component a: link to missing U a\n",
                dwf(dir, "workspace", "--integrity"));
    }

    @Test
    void packagesGoThroughTheirLife() throws Exception {
        write(new File(dir, "pack"), "p1.json", "{'id':'p'}");
        dwf(dir, "package", "--create", "pack");
        // Upload prints "oid: N", so the second token is the oid.
        String oid = dwf(dir, "package", "--upload", "pack.zip").split("\\s")[1];
        assertTrue(dwf(dir, "package", "--list").contains(oid + " pack.zip uploaded"));
        dwf(dir, "package", "--release", oid);
        assertTrue(dwf(dir, "package", "--list").contains(oid + " pack.zip released"));
        // Releasing copied the zip's entries into the stub's models, so this install fetches
        // p1.json, checked at the end.
        dwf(dir, "workspace", "--install");
        dwf(dir, "package", "--download", oid);
        // mismatch returns -1 only when both files have identical bytes.
        assertEquals(-1, Files.mismatch(new File(dir, "pack.zip").toPath(), new File(dir, oid + ".zip").toPath()));
        dwf(dir, "package", "--delete", oid);
        // After deletion the stub answers 404, so the command reports the failed download.
        assertTrue(dwf(dir, "package", "--download", oid).contains("failed to download model package"));
        assertTrue(read(dir, "p1.json").contains("\"p\""));
    }

    static void commit(Git git, String branch, String name, String... components) throws Exception {
        git.checkout().setName(branch).call();
        write(git.getRepository().getWorkTree(), name, components);
        git.add().addFilepattern(".").call();
        git.commit().setMessage(name).call();
    }

    static Git init(File dir) throws Exception {
        Git git = Git.init().setDirectory(dir).setInitialBranch("main").call();
        // The initial commit gives HEAD something to point at so side can be branched from it.
        git.commit().setMessage("start").call();
        git.branchCreate().setName("side").call();
        return git;
    }

    @Test
    void diffComparesCommitsAndBranches() throws Exception {
        Git git = init(dir);
        commit(git, "main", "d.json", "{'id':'a','props':{'s':{'w':1},'k':0}}", "{'id':'b'}");
        String first = git.getRepository().resolve("HEAD").name();
        // side forks from the start commit, so against main's commit a changes s.w, b is deleted
        // and c is added; k is equal and omitted.
        commit(git, "side", "d.json", "{'id':'a','props':{'s':{'w':2},'k':0}}", "{'id':'c'}");
        String expected = "model d, component a: modified, s.w: 1 -> 2\nmodel d, component b: deleted\n"
                + "model d, component c: added\n";
        assertEquals(expected, dwf(dir, "diff", "-c", first, "HEAD"));
        // With one commit the other side is HEAD, which is side after the last checkout.
        assertEquals(expected, dwf(dir, "diff", "-c", first));
        assertEquals(expected, dwf(dir, "diff", "-b", "main", "side"));
        // -b main compares the current branch side with main, so the change reads in reverse.
        assertTrue(dwf(dir, "diff", "-b", "main").contains("s.w: 2 -> 1"));
        // side against HEAD is the same tree, so the null result prints "No difference".
        assertEquals("No difference\n", dwf(dir, "diff", "-c", "side"));
    }

    @Test
    void mergeCommitsOrStopsOnConflicts() throws Exception {
        Git git = init(dir);
        File info = new File(WorkspaceUtil.getMergeInfoFilePath(git));
        commit(git, "side", "n.json", "{'id':'n'}");
        commit(git, "main", "m.json", "{'v':1}");
        // side's n.json merges into main without conflict, leaving no info file.
        dwf(dir, "merge", "side");
        assertTrue(new File(dir, "n.json").exists() && !info.exists());
        commit(git, "side", "m.json", "{'v':2}");
        git.checkout().setName("main").call();
        // side never got main's m.json, so both branches adding it with different content
        // conflicts and the info file must remain.
        assertTrue(dwf(dir, "merge", "side").contains("Conflicting model files:\nm.json") && info.exists());
        dwf(dir, "merge", "--abort");
        // Abort must restore main's version and leave a clean tree without the info file.
        assertTrue(read(dir, "m.json").contains("\"v\":1") && git.status().call().isClean() && !info.exists());
        dwf(dir, "merge", "side");
        write(dir, "m.json", "{'v':3}");
        // After mending m.json, continue commits with a message built from the branch names in the
        // info file.
        dwf(dir, "merge", "--continue");
        assertEquals("Merge branch 'side' into main", git.log().call().iterator().next().getFullMessage());
        assertTrue(git.status().call().isClean() && !info.exists());
    }
}
