<%@ taglib uri="urn:cydarex:taglib" prefix="t" %>
<%@ page import="cydarex.taglib.QueryTable" %>
<t:sql id="rows" driver="org.h2.Driver" url="jdbc:h2:mem:foreach">select x, 'n' || x as name from system_range(1, 3)</t:sql>
<% QueryTable rows = (QueryTable) pageContext.getAttribute("rows"); %>
table:<t:foreach group="<%= rows %>">[<%= rows.Values[1] %>]</t:foreach>
item:<t:foreach group="<%= rows %>" item="r" type="cydarex.taglib.QueryTable">[<%= r.Values[0] %>]</t:foreach>
list:<t:foreach group="<%= java.util.Arrays.asList(new String[] {\"x\", \"y\"}) %>" item="s" type="java.lang.String">[<%= s.toUpperCase() %>]</t:foreach>
