/*
 * One integrity problem in a model; a null component leaves the component out of the text.
 */
package domain;

public record IntegrityFailure(String model, String component, String problem) {
    @Override
    public String toString() {
        return "model " + model + (component == null ? "" : ", component " + component) + ": " + problem;
    }
}
