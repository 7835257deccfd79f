/*
 * Shared helpers for where the working directory and merge-info file are, which files make up a
 * model folder, how a model file is parsed and how HTTP calls reach the instance.
 */
package utils;

import com.fasterxml.jackson.databind.ObjectMapper;

import domain.ModelComponent;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jgit.api.Git;

public class WorkspaceUtil {
    public static String getCurrentDir() {
        return System.getProperty("user.dir");
    }

    public static String getMergeInfoFilePath(Git git) {
        // The file lives inside the repository's .git directory, so git neither tracks nor reports
        // it.
        return new File(git.getRepository().getDirectory(), "dwf-merge-info").getPath();
    }

    public static File[] listModelFiles(File dir) {
        File[] files = dir.listFiles((parent, name) -> name.endsWith(".json"));
        // Sorting by path gives a fixed name order for reading, deploying and zipping.
        Arrays.sort(files);
        return files;
    }

    public static List<ModelComponent> readModel(byte[] json) throws IOException {
        // A model file must be a JSON array of components; a bare object fails to parse.
        return Arrays.asList(new ObjectMapper().readValue(json, ModelComponent[].class));
    }

    public static byte[] request(String method, String path, byte[] body) throws IOException, InterruptedException {
        // The dwf.instance system property sets the base URL; the tests point it at the stub.
        String instance = System.getProperty("dwf.instance", "http://localhost:8080");
        HttpRequest request = HttpRequest.newBuilder(URI.create(instance + path))
                .method(method, HttpRequest.BodyPublishers.ofByteArray(body == null ? new byte[0] : body)).build();
        HttpResponse<byte[]> response = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofByteArray());
        // Any status outside 2xx throws, e.g. a 404 gives "instance answered 404 to GET
        // /packages/7".
        if (response.statusCode() / 100 != 2) {
            throw new IOException("instance answered " + response.statusCode() + " to " + method + " " + path);
        }
        return response.body();
    }
}
