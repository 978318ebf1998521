package cydarex.ejipt;

import java.io.Serializable;

/**
 * Describes one property of a local resource (a home or a data source); no resource gives any
 * (_LocalResource._descriptors is null).
 */
public final class Descriptor implements Serializable
{
}
