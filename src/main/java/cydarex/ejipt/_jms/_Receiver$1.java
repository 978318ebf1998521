/*
 * Declares an empty package-private class with no fields or methods.
 */
package cydarex.ejipt._jms;

class _Receiver$1 {
}
