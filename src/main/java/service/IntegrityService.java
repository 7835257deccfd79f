/*
 * Checks that each link in a folder's model files points to a component defined in some model file
 * of that folder. checkIntegrity first parses every .json file, reporting unreadable ones, then
 * gathers type-and-id of all parsed components and reports each link not among them;
 * outputIntegrityFailures prints the list one per line.
 */
package service;

import domain.IntegrityFailure;
import domain.ModelComponent;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import utils.WorkspaceUtil;

public class IntegrityService {
    public static List<IntegrityFailure> checkIntegrity(File dir) {
        List<IntegrityFailure> failures = new ArrayList<>();
        Map<String, List<ModelComponent>> models = new LinkedHashMap<>();
        for (File file : WorkspaceUtil.listModelFiles(dir)) {
            // Drops the ".json" suffix that listModelFiles filters on.
            String name = file.getName().substring(0, file.getName().length() - 5);
            try {
                models.put(name, WorkspaceUtil.readModel(Files.readAllBytes(file.toPath())));
            } catch (Exception e) {
                failures.add(new IntegrityFailure(name, null, "cannot be read"));
            }
        }
        Set<String> components = new HashSet<>();
        // Type and id joined by a space form the lookup key, e.g. "T a", so a link matches a
        // component in any file of the folder.
        models.values().forEach(model -> model.forEach(component -> components.add(component.getType() + " " + component.getId())));
        for (Map.Entry<String, List<ModelComponent>> model : models.entrySet()) {
            for (ModelComponent component : model.getValue()) {
                // A null link list counts as no links.
                for (ModelComponent link : component.getLinks() == null ? List.<ModelComponent>of() : component.getLinks()) {
                    if (!components.contains(link.getType() + " " + link.getId())) {
                        failures.add(new IntegrityFailure(model.getKey(), component.getId(),
                                "link to missing " + link.getType() + " " + link.getId()));
                    }
                }
            }
        }
        return failures;
    }

    public static void outputIntegrityFailures(List<IntegrityFailure> failures) {
        for (IntegrityFailure failure : failures) {
            System.out.println(failure);
        }
    }
}
