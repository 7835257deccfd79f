/*
 * One component that differs between two revisions; changes maps a property path to an old/new
 * pair, so toString gives e.g. "model d, component a: modified, s.w: 1 -> 2".
 */
package domain;

import java.util.Map;

public record Difference(String model, String component, String kind, Map<String, Object[]> changes) {
    @Override
    public String toString() {
        StringBuilder line = new StringBuilder("model " + model + ", component " + component + ": " + kind);
        for (Map.Entry<String, Object[]> change : changes.entrySet()) {
            line.append(", ").append(change.getKey()).append(": ")
                    .append(change.getValue()[0]).append(" -> ").append(change.getValue()[1]);
        }
        return line.toString();
    }
}
