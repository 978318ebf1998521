/*
 * Declares an empty package-private class with no members.
 */
package cydarex.ejipt;

class _LocalCaller$1 {
}
