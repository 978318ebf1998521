package cydarex.ejipt;

import java.rmi.server.RemoteRef;

import javax.naming.Reference;
import javax.naming.Referenceable;

/**
 * Base of the generated home stubs: a home is bound in naming by its Reference.
 */
public abstract class _ReferenceableStub extends _CallableStub implements Referenceable
{
  Reference _reference;
  boolean _isLocal;

  /**
   * Fixed so stubs serialized by other builds of this class still read back.
   */
  private static final long serialVersionUID = 2L;

  protected _ReferenceableStub()
  {
  }

  protected _ReferenceableStub(RemoteRef ref)
  {
    super(ref);
  }

  public Reference getReference()
  {
    // Null until _reference is set, and then nothing can be bound.
    return _reference;
  }
}
