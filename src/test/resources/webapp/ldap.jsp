<%@ taglib uri="urn:cydarex:taglib" prefix="t" %>
<% String url = "ldap://127.0.0.1:" + request.getParameter("port") + "/dc=example,dc=com";
   java.util.Hashtable match = new java.util.Hashtable(); match.put("departmentNumber", "7");
   pageContext.setAttribute("who", "stale"); %>
<t:jndi id="found" action="search" name="ou=people" attributes="<%= match %>" provider="com.sun.jndi.ldap.LdapCtxFactory" url="<%= url %>"/>
<t:jndi id="ann" action="attribute" name="uid=ann,ou=people" provider="com.sun.jndi.ldap.LdapCtxFactory" url="<%= url %>"/>
<t:jndi id="who" action="lookup" name="uid=nobody,ou=people" provider="com.sun.jndi.ldap.LdapCtxFactory" url="<%= url %>"/>
<% cydarex.taglib.DirSearchTable found = (cydarex.taglib.DirSearchTable) pageContext.getAttribute("found");
   while (found.next()) { %>found=<%= found.Name %> mail=<%= found.Attributes.get("mail").get() %> <% }
   cydarex.taglib.AttributeTable ann = (cydarex.taglib.AttributeTable) pageContext.getAttribute("ann");
   while (ann.next()) { %><%= ann.ID %>=<%= ann.Values[0] %> <% } %>
who=<%= pageContext.getAttribute("who") %>
