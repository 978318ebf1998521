/*
 * Base for named resources that carry descriptors and values read or written by name. _init fills
 * the static _resources array with one _BeanResource per home, followed by one _DataSourceResource
 * per data source. loadPropertyValues collects one property's value at each level of a chain of
 * named property sets.
 */
package cydarex.ejipt;

import cydarex.ejipt._ejb._DataSource;
import cydarex.ejipt._util.RB;

import java.util.Properties;

abstract class _LocalResource implements _Constants {

      final String        _name;
      final Descriptor[]  _descriptors;

    static _LocalResource[] _resources;

    static void _init(_AbstractHomeObject[] homes, _DataSource[] sources) {

        // Homes take the first indices and sources follow; for example, 2 homes and 3 sources fill
        // indices 0-1 and 2-4.
        _resources = new _LocalResource[ homes.length + sources.length];

        int i = 0;
        for (; i < homes.length; i++) {
            _resources[i] = new _BeanResource(homes[i]);
        }

        for (int j = 0; j < sources.length; j++, i++) {
            _resources[i] = new _DataSourceResource(sources[j]);
        }
    }

    _LocalResource(String name, Descriptor[] descriptors) {
        _name        = name;
        _descriptors = descriptors;
    }

    abstract Object _getValue(String name);
    abstract void   _setValue(String name, Object value);

    /**
     * Walks from system up through parents, expecting level i to be named _PROPERTY$LEVELS$MAP[i].
     * A mismatch logs a warning and leaves that slot null. Every set in the chain must be a
     * _NamedProperties.
     */
    protected Object[] loadPropertyValues(Properties system, String name) {

        Object[]    values   = new Object[_PROPERTY$LEVELS$MAP.length];
        Properties  props    = system;

        for (int i = 0; (i < values.length) && (props != null); props = ((_NamedProperties)props)._getParent(), i++) {

            String propLevel = ((_NamedProperties)props)._name;

            if (propLevel.equals(_PROPERTY$LEVELS$MAP[i])) {
                values[i] = props.getProperty(name);
            } else {
                _Runtime._logWarning(RB.getString(this, "_LocalResource.unknownProperties",
                                                  propLevel));
            }
        }

        // Clears a slot whose value is the same reference as the next level's, so a value is kept
        // only at the last level in a run; for example, [a, a, b] becomes [null, a, b] and [a, a,
        // a] becomes [null, null, a].
        for (int i = 0; i < values.length - 1; i++) {
            if (values[i] == values[i + 1]) {
                values[i] = null;
            }
        }

        return values;
    }
}
