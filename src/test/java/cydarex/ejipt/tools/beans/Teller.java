package cydarex.ejipt.tools.beans;

import java.rmi.RemoteException;
import javax.ejb.EJBObject;

/**
 * Remote interface of the stateless session bean that works on accounts (AccountHome, its ejb reference). The
 * deposit methods differ only by their transaction attribute; each gives the transaction it ran in ("none").
 */
public interface Teller extends EJBObject {
  String required(String id, int amount) throws RemoteException;

  String requiresNew(String id, int amount) throws RemoteException;

  String mandatory(String id, int amount) throws RemoteException;

  String notSupported(String id, int amount) throws RemoteException;

  /** Deposits, then marks the transaction rollback-only. */
  String failing(String id, int amount) throws RemoteException;

  /** Bean-managed: deposits in its own UserTransaction (java:comp/UserTransaction), commits or rolls back. */
  String own(String id, int amount, boolean commit) throws RemoteException;

  /** The caller's name and whether it is in the role staff, after waiting millis. */
  String who(int millis) throws RemoteException;

  /** who(0), only for the identities the descriptor allows. */
  String audit() throws RemoteException;

  /** Calls audit() of another teller (run as the descriptor's identity). */
  String auditAs() throws RemoteException;

  /** The bean's environment: an entry, the data source of the accounts, the rows it counts. */
  String env() throws RemoteException;
}
