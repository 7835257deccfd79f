/*
 * Serializable node of a model, holding a type, an id, child components in links and a property
 * map that getProp can read by a dotted path.
 */
package domain;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class ModelComponent implements Serializable {
    private String type;
    private String id;
    /**
     * Neither constructor sets this field, so it stays null until setLinks is called.
     */
    private List<ModelComponent> links;
    private Map<String, Object> props;

    public ModelComponent(String type, String id, Map<String, Object> props) {
        this.type = type;
        this.id = id;
        this.props = props;
    }

    public Object getProp(String keyPath) {
        String[] keys = keyPath.split("\\.");
        return findValueRecursive(props, keys, 0);
    }

    /**
     * Each step looks up keys[index] and descends only while the value is a Map and keys remain.
     * For props {"a": {"b": 5}}, "a.b" gives 5, "a" gives the inner map, and "x.b" gives null
     * because "x" is absent.
     */
    private Object findValueRecursive(Map<String, Object> map, String[] keys, int index) {
        if (map == null || index >= keys.length) {
            return null;
        }

        Object value = map.get(keys[index]);

        if (value instanceof Map && index < keys.length - 1) {
            return findValueRecursive((Map<String, Object>) value, keys, index + 1);
        } else {
            return value;
        }
    }

    public String getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public List<ModelComponent> getLinks() {
        return links;
    }

    public Map<String, Object> getProps() {
        return props;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLinks(List<ModelComponent> links) {
        this.links = links;
    }

    public void setProps(Map<String, Object> props) {
        this.props = props;
    }

    public ModelComponent() {
    }
}
