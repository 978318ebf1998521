<%@ taglib uri="urn:cydarex:taglib" prefix="t" %>
<t:sql id="rows" driver="org.h2.Driver" url="jdbc:h2:mem:xml">select x as id, 'n' || x as name from system_range(1, 2)</t:sql>
<t:query2xml query="rows" id="text" type="TEXT"/>
<t:query2xml query="rows" id="dom" type="DOM"/>
text=<%= ((java.io.BufferedReader) pageContext.getAttribute("text")).readLine() %><%= ((java.io.BufferedReader) pageContext.getAttribute("text")).readLine() %>
dom=<%= ((org.w3c.dom.Document) pageContext.getAttribute("dom")).getElementsByTagName("NAME").item(1).getTextContent() %>
<t:xslt xsl="rows.xsl"><t:query2xml query="rows"/></t:xslt>
<t:xslt xsl="rows.xsl" xml="data.xml"/>
<t:sql id="marks" driver="org.h2.Driver" url="jdbc:h2:mem:xml">select 'pen & ink' as name</t:sql>
<t:xslt xsl="rows.xsl"><t:query2xml query="marks"/></t:xslt>
