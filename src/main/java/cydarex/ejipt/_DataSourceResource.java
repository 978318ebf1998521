package cydarex.ejipt;

import cydarex.ejipt._ejb._DataSource;

/**
 * The settings of a data source as a local resource: a value is the source's own (name.key) or,
 * without one, the shared one (key); a value set is the source's own.
 */
final class _DataSourceResource extends _LocalResource {

    _DataSourceResource(_DataSource source) {
        super(source._name, null);
    }

    Object _getValue(String name) {
        return _Runtime._getProperty(_Runtime._getProperties(), _name, name);
    }

    void _setValue(String name, Object value) {
        // Writes always use the prefixed key, keeping the shared value for other sources. Null
        // restores the shared one.
        if (value == null) {
            _Runtime._getProperties().remove(_name + "." + name);
        } else {
            _Runtime._getProperties().put(_name + "." + name, value);
        }
    }
}
