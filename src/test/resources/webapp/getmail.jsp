<%@ taglib uri="urn:cydarex:taglib" prefix="t" %>
<t:getmail id="mails" protocol='<%= request.getParameter("protocol") %>' host="127.0.0.1" port='<%= request.getParameter("port") %>'
    timeout="3000" username="reader" password="pwd"><% if (request.getParameter("bad") == null) { %>
  select Subject, Sender from INBOX where Subject contains 'Order' and Size > 10<% } else { %>select Subject INBOX<% } %>
</t:getmail>
<% cydarex.taglib.EMailTable mails = (cydarex.taglib.EMailTable) pageContext.getAttribute("mails");
   while (mails.next()) { %>[<%= mails.Subject %> from <%= mails.Sender %>]<% } %>
