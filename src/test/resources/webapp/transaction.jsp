<%@ taglib uri="urn:cydarex:taglib" prefix="t" %>
<%-- Given id, two rows go in one transaction through the Txn bean; with fail, the second repeats the first's key (caught: the page goes on). --%>
<% String db = request.getParameter("db"), id = request.getParameter("id"); %>
<t:sql url="<%= db %>">create table if not exists item (id int primary key, name varchar(20))</t:sql>
<% if (id != null) { %><t:transaction>
<t:sql>insert into item values (<t:sqlparam value="<%= id %>"/>, 'pen')</t:sql>
<% try { %><t:sql>insert into item values (<t:sqlparam value='<%= request.getParameter("fail") == null ? id + "1" : id %>'/>, <t:sqlparam value="ink"/>)</t:sql>
<% } catch (javax.servlet.jsp.JspException e) { if (request.getParameter("caught") == null) throw e; } %>
</t:transaction><% } %>
<t:sql id="rows" url="<%= db %>">select id, name from item order by id</t:sql>
<% cydarex.taglib.QueryTable rows = (cydarex.taglib.QueryTable) pageContext.getAttribute("rows");
   while (rows.next()) { %>row=<%= rows.Values[0] %>:<%= rows.Values[1] %> <% } %>
