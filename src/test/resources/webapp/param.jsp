<%@ taglib uri="urn:cydarex:taglib" prefix="t" %>
<% request.setAttribute("given", "kept"); %>
<t:param id="p1" default="world"/>
<t:param id="given" scope="request" default="lost"/>
<t:param id="n" type="java.lang.Integer" default="<%= new Integer(7) %>"/>
p1=<%= p1 %> given=<%= request.getAttribute("given") %> n+1=<%= n.intValue() + 1 %>
