package cydarex.ejipt;


/**
 * The properties of a loaded home as a local resource: a value is read through every layer of its
 * properties (bean, container, runtime, system, defaults) and set in the bean's own layer.
 */
final class _BeanResource extends _LocalResource {

    private final _AbstractHomeObject _home;

    _BeanResource(_AbstractHomeObject home) {
        // The home's key must be a String; it names this resource.
        super((String)home._key, null);
        _home = home;
    }

    Object _getValue(String name) {
        return loadPropertyValues(_home._properties, name);
    }

    void _setValue(String name, Object value) {
        // Null removes only the bean layer's value, so a container or lower value shows through
        // again.
        if (value == null) {
            _home._properties.remove(name);
        } else {
            _home._properties.put(name, value);
        }
    }
}
