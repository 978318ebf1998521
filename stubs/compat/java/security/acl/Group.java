/*
 * Stand-in for java.security.acl.Group, which JDK 14 removed: the same interface, for the
 * container's roles (cydarex.ejipt._Role) and the beans that use them.
 */
package compat.java.security.acl;

import java.security.Principal;
import java.util.Enumeration;

/**
 * A principal that holds other principals as its members.
 */
public interface Group extends Principal {

    /** Adds a member; false if it was one already. */
    boolean addMember(Principal user);

    /** Removes a member; false if it was none. */
    boolean removeMember(Principal user);

    /** Tells whether the principal is a member, directly or through a member group. */
    boolean isMember(Principal member);

    /** The members of this group. */
    Enumeration<? extends Principal> members();
}
