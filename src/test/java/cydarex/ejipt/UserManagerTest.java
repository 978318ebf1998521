package cydarex.ejipt;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import compat.java.security.acl.Group;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.Principal;
import java.util.HashSet;
import java.util.Set;
import org.junit.jupiter.api.Test;

/** Users and roles as the container checks them (allowed identities, run-as, isCallerInRole). */
class UserManagerTest {

  @Test
  void rolesHoldUsersAndRoles() {
    // Users and roles stay registered in UserManager for the rest of the JVM. Only e4staff is
    // removed here.
    Principal ann = UserManager.addUser("e4ann"), bob = UserManager.addUser("e4bob");
    Group staff = UserManager.addRole("e4staff"), all = UserManager.addRole("e4all");
    // Adding an existing role name returns the same role.
    assertSame(staff, UserManager.addRole("e4staff"));

    assertTrue(staff.addMember(ann));
    // Adding a member twice returns false, and so does adding null.
    assertFalse(staff.addMember(ann));
    assertFalse(staff.addMember(UserManager.getPrincipal("e4nobody")));   // an unknown name gives null
    assertTrue(all.addMember(staff));
    // Roles may hold each other; the cycle is accepted here and must not hang isMember.
    assertTrue(staff.addMember(all));
    assertTrue(all.isMember(ann));                                         // through the member role
    assertFalse(all.isMember(bob));                                        // the cycle ends the search

    // A name is a role first, then a user.
    assertSame(staff, UserManager.getPrincipal("e4staff"));
    assertSame(ann, UserManager.getPrincipal("e4ann"));
    assertSame(staff, _Role._lookupUser("e4staff"));
    assertSame(bob, _Role._lookupUser("e4bob"));
    assertSame(_User._SYSTEM, _Role._lookupUser("system"));
    assertNull(_Role._lookupUser("e4nobody"));

    // Removal returns true once, then false.
    assertTrue(UserManager.removeRole("e4staff"));
    assertFalse(UserManager.removeRole("e4staff"));
    assertNull(UserManager.getPrincipal("e4staff"));
  }

  /** A copy of the system user, as a client gets it among a role's members, hashes as the original. */
  @Test
  void aCopyOfTheSystemUserIsFoundInAHashSet() throws Exception {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    new ObjectOutputStream(bytes).writeObject(_User._SYSTEM);
    Object copy = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
    // The round trip gives a new object. HashSet.contains finds it only if it is equal to _SYSTEM
    // and has the same hash.
    assertTrue(new HashSet<>(Set.of(_User._SYSTEM)).contains(copy));
  }
}
