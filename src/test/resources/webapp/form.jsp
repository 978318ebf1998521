<%@ taglib uri="urn:cydarex:taglib" prefix="t" %>
<t:sql id="colors" driver="org.h2.Driver" url="jdbc:h2:mem:form">select x, 'c' || x as name from system_range(1, 2)</t:sql>
<t:sql id="spares" driver="org.h2.Driver" url="jdbc:h2:mem:form">select 3 as x, null as name</t:sql>
<% java.util.Hashtable sizes = new java.util.Hashtable(); sizes.put("S", "small"); %>
<% java.util.Hashtable codes = new java.util.Hashtable(); codes.put(new Integer(4), "d4"); %>
<t:form name="f" action="save.jsp" method="post">
<t:input name="age" type="integer" required="yes" maxlength="3"/>
<t:input name="when" type="date" class="wide"/>
<t:input name="color" type="radio" value="red" required="true"/>
<t:input name="color" type="radio" value="blue" required="true"/>
<t:select name="size" hashtable="<%= sizes %>" required="yes" class="short"/>
<t:select name="pick" query="colors" value="X" display="NAME" selected="2"><option value="">none</option></t:select>
<t:select name="spare" query="spares" value="X" display="NAME"/>
<t:select name="code" hashtable="<%= codes %>"/>
</t:form>
