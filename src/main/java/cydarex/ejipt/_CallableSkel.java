/*
 * Hand-written RMI skeleton that serves a single operation and forwards it to
 * _CallableObject.call. dispatch first checks the hash: a negative opnum identifies the method by
 * its hash alone, which maps to operation 0, and otherwise the hash must equal the interface hash.
 * It then reads the method id, hash, object id, method argument and parameter array in that order,
 * releases the input and calls the server. The result is written as a normal return.
 */
package cydarex.ejipt;

import cydarex.ejipt._util.RB;

import java.rmi.Remote;

public abstract 
class _CallableSkel implements java.rmi.server.Skeleton
{

    public final
    java.rmi.server.Operation[] getOperations() {
        // Returns a copy, so callers cannot alter the shared operations table.
        return _CallableStub._operations.clone();
    }

    public final 
    void dispatch(
        Remote obj,
        java.rmi.server.RemoteCall c,
        int opnum,
        long hash
    ) throws Exception {
        if (opnum < 0) 
        {
            // Only this one method hash is accepted; any other raises UnmarshalException.
            if (hash == -902553518940878149L) 
            {
                opnum = 0;
            } 
            else 
            {
                throw new java.rmi.UnmarshalException(
	        	    RB.getString(this, "_CallableSkel.invalidHash")
				);
            }
        } 
        else 
        {
            // For a non-negative opnum the interface hash must match exactly, or a
            // SkeletonMismatchException is raised.
            if (hash != -3897284981832096866L) 
            {
                throw new java.rmi.server.SkeletonMismatchException(
				    RB.getString(this, "_CallableSkel.invalidHash")
				);
            }
        }

        _CallableObject server = (_CallableObject) obj;
        switch (opnum) 
        {
        case 0: 
          {
            Object hash1 = null;
            Object oid = null;
            Object mid = null;
            Object[] params = null;
            Long methodIdentity;
            try 
            {
                // The read order must match the stub's write order and the parameter order of
                // call.
                java.io.ObjectInput in = c.getInputStream();
                methodIdentity = (Long)in.readObject();
                hash1 = in.readObject();
                oid = in.readObject();
                mid = in.readObject();
                params = (Object[])in.readObject();
            } 
            catch (java.io.IOException e) 
            {
                throw new java.rmi.UnmarshalException(
				    RB.getString(this, "_CallableSkel.unmarshallingArgumentsError"), e
				);
            } 
            catch (java.lang.ClassNotFoundException e) 
            {
                throw new java.rmi.UnmarshalException(RB.getString(
                    this,
                    "_CallableSkel.unmarshallingArgumentsError"
                ), e);
            } 
            finally 
            {
                // Released whether reading succeeded or failed, and always before the server call
                // runs.
                c.releaseInputStream();
            }
            // Exceptions from call leave dispatch unchanged, since it declares throws Exception.
            Object $result = 
                server.call(methodIdentity, hash1, oid, mid, params);
            try 
            {
                // Passing true marks the result stream as a normal return rather than an
                // exceptional one.
                java.io.ObjectOutput out = c.getResultStream(true);
                out.writeObject($result);
            } 
            catch (java.io.IOException e) 
            {
                throw new java.rmi.MarshalException(RB.getString(
                    this,
                    "_CallableSkel.marshallingReturnError"
                ), e);
            }
            break;
          }

        // Only operation 0 exists; every other opnum is rejected.
        default:
            throw new java.rmi.UnmarshalException(RB.getString(
                this,
                "_CallableSkel.invalidOperation"
            ));
        }
    }

}
