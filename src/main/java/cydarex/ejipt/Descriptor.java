package cydarex.ejipt;

import java.io.Serializable;

/**
 * Describes one property of a local resource (a home or a data source): its name and what it
 * holds.
 */
public final class Descriptor implements Serializable
{
    final String _name;
    final String _description;

    public Descriptor(String name, String description) {
        _name = name;
        _description = description;
    }
}
