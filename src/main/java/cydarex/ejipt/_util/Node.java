package cydarex.ejipt._util;

/**
 * Marks the keys of a composite tree that can hold children; any other key is a leaf.
 */
public interface Node
{
}
