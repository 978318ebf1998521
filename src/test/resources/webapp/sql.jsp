<%@ taglib uri="urn:cydarex:taglib" prefix="t" %>
<% String db = "jdbc:h2:mem:sql;DB_CLOSE_DELAY=-1"; %>
<t:sql driver="org.h2.Driver" url="<%= db %>">drop table if exists item</t:sql>
<t:sql url="<%= db %>">create table item(id int primary key, name varchar(20))</t:sql>
<t:sql id="n" url="<%= db %>">insert into item values (<t:sqlparam value="<%= new Integer(1) %>"/>, <t:sqlparam value="pen" sqltype="VARCHAR"/>),
  (<t:sqlparam value="2" sqltype="INTEGER"/>, <t:sqlparam value="<%= \"ink\" %>"/>)</t:sql>
inserted=<%= pageContext.getAttribute("n") %>
<t:sql id="rows" scope="request" url="<%= db %>">select id, name from item where id > <t:sqlparam value="<%= new Integer(0) %>"/> order by id</t:sql>
<% cydarex.taglib.QueryTable rows = (cydarex.taglib.QueryTable) request.getAttribute("rows");
   while (rows.next()) { %>row=<%= rows.Values[0] %>:<%= rows.Values[1] %> <% } %>
<% if (request.getParameter("bad") != null) { %><t:sql url="<%= db %>">selec nothing</t:sql><% } %>
