<%@ taglib uri="urn:cydarex:taglib" prefix="t" %>
<%-- The container's naming, by its ContextFactory and by the default provider (the host's naming). --%>
<% String url = "ejipt://127.0.0.1:" + request.getParameter("port");
   pageContext.setAttribute("none", "stale"); %>
<t:jndi id="names" action="list" name="" provider="cydarex.ejipt.ContextFactory" url="<%= url %>"/>
<t:jndi id="home" action="lookup" name="TxnHome" url="<%= url %>"/>
<t:jndi id="none" action="lookup" name="NoSuchHome" url="<%= url %>"/>
<% cydarex.taglib.NameTable names = (cydarex.taglib.NameTable) pageContext.getAttribute("names");
   while (names.next()) { %>name=<%= names.Name %> <% } %>
home=<%= pageContext.getAttribute("home") instanceof cydarex.taglib.ejb.TxnHome %> none=<%= pageContext.getAttribute("none") %>
